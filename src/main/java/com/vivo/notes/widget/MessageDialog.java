/*
 * Wraps a Material alert dialog whose only content is a message text view. The dialog and the view
 * are built in the constructor, so setMessage works before or after show. show skips a dialog that
 * is already showing, and dismiss checks for null.
 */
package com.vivo.notes.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.R;

public class MessageDialog {
    private Dialog dialog;
    private TextView messageView;

    public MessageDialog(Context context) {
        createDialog(context);
    }

    private void createDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        this.messageView = (TextView) view.findViewById(R.id.message);
        this.dialog = new MaterialAlertDialogBuilder(context).setView(view).create();
        // Outside touches do not close the dialog, but it stays cancelable, so the back key still
        // can.
        this.dialog.setCanceledOnTouchOutside(false);
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public boolean isShowing() {
        if (this.dialog != null) {
            return this.dialog.isShowing();
        }
        return false;
    }

    public void setMessage(int resId) {
        // Takes a string resource id; the String overload sets literal text.
        this.messageView.setText(resId);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    public void show() {
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }
}
