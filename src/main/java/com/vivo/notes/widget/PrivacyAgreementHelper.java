/*
 * Shows a non-cancelable agreement dialog over an activity and records the user's choice.
 * checkAgreementVersion reads the stored agreement version, may set the shared update flag, and
 * upgrades a stored 0 to 1. showAgreementDialog builds the dialog once, wires the agree and
 * disagree buttons, and shows it only while the activity is alive. Agreeing stores version 1 and
 * clears the flag; disagreeing closes the dialog and finishes the activity.
 */
package com.vivo.notes.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.R;
import com.vivo.notes.UserInstructionsActivity;

import app.util.LogUtils;
import app.util.NotesUtils;
import app.util.NotesStaticUtils;

public class PrivacyAgreementHelper {
    private Activity activity;
    private TextView agreeView;
    private TextView disagreeView;
    private Dialog dialog;
    private TextView titleView;

    public PrivacyAgreementHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Also fills the view fields that bindListeners uses, so it must run before bindListeners.
     */
    private View createView(Context context) {
        LogUtils.debug("privacyAgreementHelper", " initView--> ");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_protocol_message, null);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.agreeView = (TextView) view.findViewById(R.id.agree);
        this.disagreeView = (TextView) view.findViewById(R.id.no_agree);
        // The same flag picks the span colour below, so the link and the buttons share one colour.
        if (NotesStaticUtils.sIsApi33Allowed) {
            this.agreeView.setTextColor(context.getResources().getColor(R.color.color_007aff));
            this.disagreeView.setTextColor(context.getResources().getColor(R.color.color_007aff));
        } else {
            this.agreeView.setTextColor(context.getResources().getColor(R.color.color_fd8f09));
            this.disagreeView.setTextColor(context.getResources().getColor(R.color.color_fd8f09));
        }
        String titleStr = context.getResources().getString(R.string.user_agreement_remind);
        String highLightStr = context.getResources().getString(R.string.user_agreement_remind_highlight);
        // The span bounds come from where the highlight occurs in the title, e.g. the title "Read
        // the terms now" with the highlight "terms" gives start 9 and end 14.
        int startIndex = titleStr.indexOf(highLightStr);
        int endIndex = highLightStr.length() + startIndex;
        // With an empty title, no span is set and the title view keeps the text from its layout.
        if (!TextUtils.isEmpty(titleStr)) {
            // The highlighted part of the message links to the user instructions
            SpannableStringBuilder spannableString = new SpannableStringBuilder(titleStr);
            final Context context2 = context;
            // Exclusive-exclusive flags mean text inserted at either edge of the span is not part
            // of the link.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LogUtils.debug("privacyAgreementHelper", "onClick is agree ");
                    Intent intent = new Intent(context2, UserInstructionsActivity.class);
                    // The extra lets the opened screen tell that it was reached from this dialog.
                    intent.putExtra("is_from_user_protocol", true);
                    PrivacyAgreementHelper.this.activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Removes the underline that ClickableSpan draws by default.
                    ds.setUnderlineText(false);
                    if (NotesStaticUtils.sIsApi33Allowed) {
                        ds.setColor(context2.getResources().getColor(R.color.color_007aff));
                    } else {
                        ds.setColor(context2.getResources().getColor(R.color.color_fd8f09));
                    }
                }
            }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.titleView.setText(spannableString);
        }
        // Without a link movement method, the span would not receive taps.
        this.titleView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    private void bindListeners() {
        // The handlers read the dialog field at click time, so this must run after the dialog is
        // created, as showAgreementDialog does.
        this.agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotesStaticUtils.sNeedAgreementUpdate = false;
                // Version 1 is the value checkAgreementVersion treats as up to date.
                NotesUtils.setAgreementVersion(1);
                if (PrivacyAgreementHelper.this.dialog.isShowing()) {
                    PrivacyAgreementHelper.this.dialog.dismiss();
                }
            }
        });
        this.disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrivacyAgreementHelper.this.dialog.isShowing()) {
                    PrivacyAgreementHelper.this.dialog.dismiss();
                }
                // The activity is finished after the dismiss, so the user cannot go on without
                // agreeing.
                PrivacyAgreementHelper.this.activity.finish();
            }
        });
    }

    private void showDialog(Dialog dialog) {
        // Skipped while the activity is finishing or destroyed, because its window is going away.
        if (dialog != null && !dialog.isShowing() && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            dialog.show();
        }
    }

    private MaterialAlertDialogBuilder createDialogBuilder(Context context, Dialog dialog) {
        // A null or non-Activity context yields null, which makes showAgreementDialog return
        // without a dialog.
        if (context != null && (context instanceof Activity)) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            // Non-cancelable, so the back key and outside touches do not close it; only the two
            // buttons do.
            builder.setView(createView(context)).setCancelable(false);
            return builder;
        }
        LogUtils.debug("privacyAgreementHelper", "context == null && not instanceof Activity");
        return null;
    }

    public void checkAgreementVersion() {
        int version = NotesUtils.getAgreementVersion();
        LogUtils.debug("privacyAgreementHelper", "<ifNeedPopAgreementUpdateDialog> version=" + version);
        // Any stored version other than 0 or 1 marks an update as needed; e.g. 2 sets the flag and
        // nothing is written.
        if (!(version == 1 || version == 0)) {
            NotesStaticUtils.sNeedAgreementUpdate = true;
        }
        // A stored 0 is upgraded to 1 only while the flag is still false, so if the flag was
        // already set, 0 is left as is; version 1 is never rewritten.
        if (!NotesStaticUtils.sNeedAgreementUpdate && version != 1) {
            NotesUtils.setAgreementVersion(1);
        }
    }

    public void showAgreementDialog() {
        // The dialog is built once and reused on later calls, so the listeners are bound once.
        if (this.dialog == null) {
            MaterialAlertDialogBuilder builder = createDialogBuilder(this.activity, this.dialog);
            if (builder == null) {
                return;
            }
            this.dialog = builder.create();
            bindListeners();
        }
        if (this.dialog == null) {
            this.activity.finish();
        } else {
            showDialog(this.dialog);
        }
    }
}
