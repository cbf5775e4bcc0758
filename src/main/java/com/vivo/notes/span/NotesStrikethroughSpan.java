/*
 * Strikethrough span whose only addition to the platform span is type code 4.
 */
package com.vivo.notes.span;

import android.text.style.StrikethroughSpan;

import app.span.TypedSpan;

public class NotesStrikethroughSpan extends StrikethroughSpan implements TypedSpan{

    @Override
    public int getSpanType() {
        return 4;
    }
}
