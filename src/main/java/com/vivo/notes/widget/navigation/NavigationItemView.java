/*
 * A single navigation entry: a title plus either an animated Lottie icon for ordinary items or a
 * static image for the functional button. Styled attributes set the text, size, colour, icon
 * resources, animation source and functional flag, and then the child layout is inflated.
 * playRange and setColor drive the Lottie icon. setTextColor fades the title from its last colour
 * to the new one.
 */
package com.vivo.notes.widget.navigation;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.R;
import com.vivo.notes.NotesApplication;

import app.util.LottieUtils;

public class NavigationItemView extends LinearLayout {
    private TextView titleView;
    private LottieAnimationView iconView;
    private ImageView imageView;
    private boolean isFunctionalButton;
    private int iconResId;
    private int selectedIconResId;
    private int textColor;

    /**
     * This constructor skips initAttributes, so every child view stays null; of the methods that
     * use them, only playRange checks for null.
     */
    public NavigationItemView(Context context) {
        super(context);
    }

    public NavigationItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public NavigationItemView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public NavigationItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Reads attributes by index in the NavigationItemView styleable. Each read has a fallback
     * resource; the selected icon falls back to -1 instead.
     */
    private void initAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, com.vivo.notes.R.styleable.NavigationItemView);
        String title = a.getString(4);
        float titleSize = a.getDimension(6, getResources().getDimension(2131165980));
        int titleColor = a.getColor(5, getResources().getColor(2131100423, null));

        iconResId = a.getResourceId(2, 2131231998);
        selectedIconResId = a.getResourceId(3, -1);
        int animateSource = a.getResourceId(1, 2131689476);

        isFunctionalButton = a.getBoolean(0, false);
        // Recycled once every value has been read and before any view work, as TypedArray
        // requires.
        a.recycle();
        // Inflates the item layout as children of this view, so the findViewById calls below can
        // resolve the title, icon and image.
        inflate(context, 2131493003, this);

        titleView = this.findViewById(R.id.title);
        iconView = this.findViewById(R.id.icon);
        imageView = this.findViewById(com.vivo.notes.R.id.btn_record_new_bottom);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setTextColor(titleColor);
        // Stores the starting colour for the first setTextColor animation.
        textColor = titleColor;
        if(!isFunctionalButton){
            iconView.setImageResource(iconResId);
            iconView.setAnimation(animateSource);
            // Scales the composition by the inverse of the display density; for example, density 3
            // gives about 0.33.
            iconView.setScale(1.0f / NotesApplication.getInstance().getResources().getDisplayMetrics().density);
            imageView.setVisibility(GONE);
        }else {
            imageView.setImageResource(iconResId);
            iconView.setVisibility(GONE);
        }
    }

    public void playRange(float from, float to){
        // Functional buttons and hidden icons ignore the request.
        if(iconView != null && iconView.getVisibility() == VISIBLE && !isFunctionalButton) {
            // Limits playback to that fraction of the animation; for example, 0 to 0.7 plays the
            // first 70%.
            iconView.setMinAndMaxProgress(from, to);
            iconView.playAnimation();
        }
    }

    public boolean getIsFunctionalButton() {
        return isFunctionalButton;
    }

    public CharSequence getItemText() {
        return titleView.getText();
    }

    public void setColor(int color){
        // Passes layer indices 0 through 4, the layer name string and the colour to
        // LottieUtils.applyColor.
        LottieUtils.applyColor(iconView, 0,
                new int[] {0, 1, 2, 3, 4}, "填充 1", color
        );
        iconView.playAnimation();
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setItemText(String text) {
        titleView.setText(text);
    }

    public void setTextColor(int colorTo) {
        // Sets the target at once, then animates from the previous colour. ArgbEvaluator blends
        // each channel, whereas ofInt alone would interpolate the packed int and pass through
        // unrelated colours.
        titleView.setTextColor(colorTo);
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(titleView, "textColor", textColor, colorTo);
        colorAnimation.setDuration(300);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.start();
        // The next animation starts from this target, even if this 300 ms animation has not
        // finished yet.
        textColor = colorTo;
    }

    public void setTextSize(float size) {
        // Uses the one-argument setTextSize, which takes scaled sp, unlike the pixel size set in
        // initAttributes.
        titleView.setTextSize(size);
    }
}
