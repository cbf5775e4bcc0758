/*
 * Receives an SMS-derived intent and hands it to EditWidget as a new note, closing itself either
 * way. Only data_type 2 is forwarded: content, tips_time and come_from are copied, with the time
 * moved an hour later when all three are present. Other types, or no extras, just finish.
 * getIntent wraps the intent in SecurityWrappedIntent once, so onCreate reads the extras through
 * that wrapper.
 */
package com.vivo.notes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.editor.EditAction;
import app.util.LogUtils;

import com.vivo.notes.security.SecurityWrappedIntent;

public class SmsHandlerActivity extends BaseActivity {
    private static final String TAG = "SmsHandlerActivity";
    private String content;
    private long tipsTime;
    private String comeFrom;
    private int smsType;

    /**
     * With tips_time 1000 and complete data, EditWidget receives 3601000. Incomplete data is
     * forwarded unchanged, with null or 0 values.
     */
    private void handleSmsIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (null != extras) {
            smsType = extras.getInt("data_type");
            LogUtils.debug(TAG, "mSmsType:" + smsType);
            if (2 == smsType) {
                content = extras.getString("content");
                tipsTime = extras.getLong("tips_time");
                comeFrom = extras.getString("come_from");
                if (TextUtils.isEmpty(content) || tipsTime == 0 || TextUtils.isEmpty(comeFrom)) {
                    LogUtils.debug(TAG, "sms incomplete express data");
                    startEditWidget();
                } else {
                    // one hour in milliseconds
                    tipsTime += 3600000L;
                    startEditWidget();
                }
            } else {
                LogUtils.debug(TAG, "sms data type error");
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the editor in its own task, and finish removes this activity
     * from the stack.
     */
    private void startEditWidget() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, EditWidget.class);
        intent.setAction(EditAction.ACTION_ADD);
        intent.putExtra("content", content);
        intent.putExtra("tips_time", tipsTime);
        intent.putExtra("come_from", comeFrom);
        intent.putExtra("operation", 5);
        startActivity(intent);
        finish();
    }

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        // The instanceof check stops repeat calls from wrapping twice, and setIntent makes later
        // calls return the same wrapper.
        if (!(intent instanceof SecurityWrappedIntent)) {
            intent = new SecurityWrappedIntent(intent);
            setIntent(intent);
        }
        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate");
        Intent intent = getIntent();
        handleSmsIntent(intent);
    }
}
