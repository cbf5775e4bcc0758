/*
 * Holds the appearance of one swipe menu item (icon, text, background, font, title colour, and
 * size, weight and padding values) and exposes each through a getter.
 */
package ui.swipemenu;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class MenuItemStyle {
    private Drawable icon;
    /**
     * text is a CharSequence and may carry spans, while title is a plain String.
     */
    private CharSequence text;
    private Drawable background;
    private int textSize;
    private Typeface typeface;
    /**
     * Being a ColorStateList, the title colour can differ by view state, such as pressed or
     * disabled.
     */
    private ColorStateList titleColor;
    private String title;
    private int height;
    private int width;
    private int weight;
    private int padding;

    public Drawable getIcon() {
        return this.icon;
    }

    public CharSequence getText() {
        return this.text;
    }

    public int getPadding() {
        return this.padding;
    }

    public Drawable getBackground() {
        return this.background;
    }

    public String getTitle() {
        return this.title;
    }

    public int getHeight() {
        return this.height;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public ColorStateList getTitleColor() {
        return this.titleColor;
    }

    public int getWeight() {
        return this.weight;
    }

    public int getWidth() {
        return this.width;
    }
}
