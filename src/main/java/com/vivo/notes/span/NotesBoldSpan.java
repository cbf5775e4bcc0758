/*
 * Bold style span that reports type code 1, which differs from the code of every other span in
 * this package.
 */
package com.vivo.notes.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import app.span.TypedSpan;

public class NotesBoldSpan extends StyleSpan implements TypedSpan{
    public NotesBoldSpan () {
        super(Typeface.BOLD);
    }

    @Override
    public int getSpanType() {
        return 1;
    }

}
