package com.vivo.notes.widget;

import android.text.style.URLSpan;

/**
 * Link in preference texts: a tap opens its URI (an app-internal scheme such as
 * notes_user_instructions://com.vivo.notes) with ACTION_VIEW.
 */
public class LinkSpan extends URLSpan {
    public LinkSpan(String uri) {
        super(uri);
    }
}
