/*
 * Sets fixed dip text sizes on an AppCompat AlertDialog: 14 for the positive and negative buttons,
 * 16 for the title and, when isMsgShow is true, 14 for the message. The title and message views
 * are reached by reflection into the dialog's alert controller.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;

public class DialogStyleUtils {

    /**
     * Call this after show(), since the buttons are used here without a null check.
     */
    public static void applyDialogStyle(Context context, AlertDialog dialog, boolean isMsgShow) {
        //设置dialog按钮字体大小
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);

        try {
            //设置dialog标题字体大小
            Field mAlert = AlertDialog.class.getDeclaredField("b");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mTitleTv = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitleTv.setAccessible(true);
            TextView mTitleView = (TextView) mTitleTv.get(mAlertController);
            if (mTitleView != null) {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            }
            //设置dialog提示文字字体大小
            if (isMsgShow) {
                Field mMessageTv = mAlertController.getClass().getDeclaredField("mMessageView");
                mMessageTv.setAccessible(true);
                TextView mMsgTextView = (TextView) mMessageTv.get(mAlertController);
                if (mMsgTextView != null) {
                    mMsgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                }
            }
        } catch (NoSuchFieldException e) {
            LogUtils.errorWithThrowable("ContentValues", "setVosDialogStyle no Such Field Exception", e);
        } catch (IllegalAccessException e) {
            LogUtils.errorWithThrowable("ContentValues", "setVosDialogStyle illegal Access Exception", e);
        }
    }
}
