/*
 * Background-colour span that fills behind the text with the given colour and reports type code 5.
 */
package com.vivo.notes.span;

import android.text.style.BackgroundColorSpan;

import app.span.TypedSpan;

public class NotesHighlightSpan extends BackgroundColorSpan implements TypedSpan{
    public NotesHighlightSpan(int color) {
        super(color);
    }

    @Override
    public int getSpanType() {
        return 5;
    }

}
