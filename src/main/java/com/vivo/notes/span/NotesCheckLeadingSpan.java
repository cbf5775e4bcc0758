/*
 * Leading-margin span with separate first-line and other-line indents that reports type code 9.
 */
package com.vivo.notes.span;

import android.text.style.LeadingMarginSpan;

import app.span.TypedSpan;

public class NotesCheckLeadingSpan extends LeadingMarginSpan.Standard implements TypedSpan {
    public NotesCheckLeadingSpan(int first, int rest) {
        super(first, rest);
    }

    @Override
    public int getSpanType() {
        return 9;
    }
}
