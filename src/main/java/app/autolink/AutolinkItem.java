/*
 * Plain holder for one row of the link action sheet: the entries it applies to, its category, its
 * action code, optional text and a contact id.
 */
package app.autolink;

import com.vivo.notes.autolink.NotesSpanCategory;

import java.util.ArrayList;

public class AutolinkItem {
    // 0 call, 1/2 call on SIM slot 0/1, 3 message, 4 e-mail, 5 add contact, 7 copy, 8 open url, 9 edit contact
    int action;
    public NotesSpanCategory category;
    /**
     * -1 means no contact; Web rows built by the handler use 0.
     */
    public long contactId;
    public ArrayList<String> phoneNumbers;
    public String text = null;

    public AutolinkItem() {
        this.contactId = -1L;
    }

    public AutolinkItem(ArrayList<String> phoneNumbers, NotesSpanCategory category, int action, String text, long contactid) {
        this.contactId = -1L;
        this.phoneNumbers = phoneNumbers;
        this.category = category;
        this.action = action;
        this.text = text;
        this.contactId = contactid;
    }
}
