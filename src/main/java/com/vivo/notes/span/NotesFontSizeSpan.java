/*
 * Relative text-size span scaled by the given proportion. It stores a caller-supplied level, which
 * getLevel returns unchanged, and reports type code 6.
 */
package com.vivo.notes.span;

import android.text.style.RelativeSizeSpan;

import app.span.TypedSpan;

public class NotesFontSizeSpan extends RelativeSizeSpan implements TypedSpan{

    private int level = 1;

    public NotesFontSizeSpan(float proportion, int level) {
        super(proportion);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int getSpanType() {
        return 6;
    }
}
