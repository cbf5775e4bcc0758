/*
 * Italic style span built on StyleSpan that reports type code 2.
 */
package com.vivo.notes.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import app.span.TypedSpan;

public class NotesItalicSpan extends StyleSpan implements TypedSpan{
    public NotesItalicSpan () {
        super(Typeface.ITALIC);
    }

    @Override
    public int getSpanType() {
        return 2;
    }

}
