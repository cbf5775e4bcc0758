/*
 * Records a user's consent choice by inserting one row into a fixed content provider without
 * blocking the caller. recordAgreement first acquires and releases a provider client only to test
 * that the provider exists, and returns early when it does not. It then builds the row and hands
 * it to a RecordInsertHandler, which runs the insert asynchronously. The handler logs completion
 * and, when given query results, reports through AgreeCallback whether the row for the fixed
 * package name has agree equal to 1. The instance is a lazily created singleton, and the static
 * handler is replaced on every recordAgreement call.
 */
package app.privacy;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;

import app.util.LogUtils;

public class PrivacyRecorder {
    private static PrivacyRecorder instance;
    private AgreeCallback callback;
    private static final Uri contentUri = Uri.parse("content://com.vivo.abe.user.conset.record.provider");
    private static String openIdKey = "openid";
    private static String openStateKey = "openState";
    private static String stateKey = "state";
    private static String logTag = "PrivacyContract";

    private static RecordInsertHandler recordHandler;

    /**
     * Returns the standard-time (non-daylight) display name of the default zone, using the
     * java.util class below API 24 and the ICU class from API 24 on.
     */
    private static String currentTimeZoneName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return java.util.TimeZone.getDefault().getDisplayName(false, java.util.TimeZone.SHORT);
        }
        return TimeZone.getDefault().getDisplayName(false, 0);
    }

    public static PrivacyRecorder getInstance() {
        if (instance == null) {
            synchronized (PrivacyRecorder.class) {
                instance = new PrivacyRecorder();
            }
        }
        return instance;
    }

    private PrivacyRecorder() {
    }

    public void recordAgreement(Context context, int agree) {
        ContentResolver contentResolver = context.getContentResolver();
        // The client is acquired only to check that the provider exists; a null result means no
        // provider is registered for the URI, so nothing is written.
        ContentProviderClient client = contentResolver.acquireContentProviderClient(contentUri);
        if (null == client) {
            return;
        } else {
            // ContentProviderClient.close arrived in API 24; older releases only offer release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                client.close();
            } else {
                client.release();
            }
        }

        recordHandler = new RecordInsertHandler(context.getContentResolver());

        ContentValues contentValues = new ContentValues();
        contentValues.put("package_name", "com.vivo.notes");
        contentValues.put("version", 20210701);
        contentValues.put("timestamp", System.currentTimeMillis());
        contentValues.put("type", 19280);
        contentValues.put("timezone", currentTimeZoneName());
        contentValues.put("agree", agree);
        // agree is stored as passed, and state is always 1 for a new record.
        contentValues.put(stateKey, 1);

        // Token 0 and a null cookie are passed, so completion callbacks cannot tell one call from
        // another.
        recordHandler.startInsert(0, null,
                contentUri, contentValues);
    }

    class RecordInsertHandler extends AsyncQueryHandler {

        public RecordInsertHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            LogUtils.debug(logTag, "onInsertComplete()");
        }

        @SuppressLint("Range")
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor produces no callback at all, unlike an empty cursor, which reports
            // false below.
            if (cursor == null) {
                return;
            }

            if (cursor.getCount() > 0) {
                int count = 0;
                // The first row whose package name matches reports agree == 1 and stops the loop;
                // if no row matches, false is reported when count reaches the row total. Example:
                // three non-matching rows raise count to 1, 2, 3, and at 3 the callback gets
                // false.
                while (cursor.moveToNext()) {
                    if ("com.vivo.notes".equals(cursor.getString(cursor.getColumnIndex("package_name")))) {
                        int agree = cursor.getInt(cursor.getColumnIndex("agree"));
                        if (callback != null) {
                            callback.onResult(agree == 1);
                        }
                        break;
                    }
                    count++;
                    if (cursor.getCount() == count) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
                return;
            }

            if (cursor.getCount() == 0) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }

    public interface AgreeCallback {
        void onResult(boolean agree);
    }
}
