/*
 * A character span that draws text struck through in a fixed color, where the no-argument
 * constructor reads that color from the application's resources.
 */
package notes.checklist;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.vivo.notes.NotesApplication;

/**
 * Like {@link android.text.style.StrikethroughSpan}, with a text color property.
 */
public class StrikeThroughSpan extends CharacterStyle implements UpdateAppearance {
    /**
     * Set once at construction and applied to the paint on every draw.
     */
    private final int color;

    public StrikeThroughSpan() {
        // strike-through text color resource
        this(NotesApplication.getInstance().getResources().getColor(2131099791, null));
    }

    public StrikeThroughSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setStrikeThruText(true);
    }
}
