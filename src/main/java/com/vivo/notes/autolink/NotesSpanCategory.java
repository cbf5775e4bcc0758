/*
 * Enumerates three span categories, Tel, MailTo and Web, with no other state or behaviour.
 */
package com.vivo.notes.autolink;

public enum NotesSpanCategory {
    Tel, MailTo, Web
}
