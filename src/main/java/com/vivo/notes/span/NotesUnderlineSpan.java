/*
 * Underline span whose only addition is reporting type code 3.
 */
package com.vivo.notes.span;

import android.text.style.UnderlineSpan;

import app.span.TypedSpan;

public class NotesUnderlineSpan extends UnderlineSpan implements TypedSpan {

    @Override
    public int getSpanType() {
        return 3;
    }
}
