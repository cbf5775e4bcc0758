/*
 * Walks the first-start gate in both directions. Notes, and in the second test EditWidget, start
 * AgreementActivity instead of going on. A click on its agree button stores the choice and starts
 * the screen that asked. Neither activity is really launched: each started intent is taken from
 * the Robolectric shadow and passed to the next buildActivity by hand. JobSupport.reset runs
 * before each test so no database or click state carries over.
 */
package com.vivo.notes.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.vivo.notes.AgreementActivity;
import com.vivo.notes.EditWidget;
import com.vivo.notes.Notes;
import com.vivo.notes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.NotesUtils;

/** On first start Notes hands over to the agreement screen; accepting it stores the choice and opens Notes. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    @Before
    public void setUp() throws Exception {
        JobSupport.reset();
    }

    @Test
    public void acceptingTheAgreementOpensNotes() {
        Application app = RuntimeEnvironment.getApplication();
        // The same intent a launcher sends, so Notes takes its normal cold-start path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Notes.class);
        Activity notes = Robolectric.buildActivity(Notes.class, launch).setup().get();
        // Notes does not open the agreement itself; the shadow only records the intent it started,
        // which must name AgreementActivity while no acceptance is stored.
        Intent gate = shadowOf(notes).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), gate.getComponent().getClassName());

        // The recorded intent is reused as is, so the agreement screen receives whatever extras
        // the gate put on it.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, gate).setup().get();
        agreement.findViewById(R.id.agree_button).performClick();

        assertTrue(NotesUtils.isAgreementAccepted(app));
        // After a click on agree, the screen must start Notes again and mark that hand-over with
        // FROM_AGREEMENT_KEY set to true.
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(Notes.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AgreementActivity.FROM_AGREEMENT_KEY, false));
        // The agreement screen must also finish, so it does not remain under Notes.
        assertTrue(agreement.isFinishing());
    }

    /** Opened from the widget editor, the agreement leads back to EditWidget once accepted. */
    @Test
    public void acceptingFromTheWidgetEditorOpensEditWidget() {
        // An activity that finishes in onCreate is not started or resumed by Android.
        EditWidget widget = Robolectric.buildActivity(EditWidget.class).create().get();
        // The intent EditWidget started from onCreate is the gate; it carries what lets the
        // agreement return to the widget editor.
        Intent gate = shadowOf(widget).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, gate).setup().get();
        agreement.findViewById(R.id.agree_button).performClick();
        // The next start must name EditWidget rather than Notes.
        assertEquals(EditWidget.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
    }
}
