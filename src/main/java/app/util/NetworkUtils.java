/*
 * Process-wide singleton that classifies the active network and builds two dialogs: one asking to
 * allow network access and one sending the user to system settings. Each dialog method returns
 * null when the context is not an Activity. When a dialog is passed in, it is returned unchanged,
 * so a caller can keep one instance and pass it back instead of creating a new one.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

public final class NetworkUtils {

    private static final String TAG = "NetWorkUtils";

    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static final NetworkUtils INSTANCE = new NetworkUtils();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean dialogShown = false;

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 2:MOBILE  1:WIFI  -1:NONE
     */
    public int getNetworkType() {
        // Wi-Fi is checked first, so a network reporting both Wi-Fi and cellular transports yields
        // 1. A network with neither transport, or no active network at all (null capabilities),
        // yields -1.
        ConnectivityManager connectivityManager = (ConnectivityManager) NotesApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        int type = -1;
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                type = 1;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                type = 2;
            }
        }
        LogUtils.d(TAG, "checkNetworkType type:" + type);
        return type;
    }

    public Dialog createInterNetPermissionDialog(final Context context, final  Dialog dialog,  DialogInterface.OnClickListener onPositiveClickListener ) {

        // On API 31 and later no dialog is built and null is returned, the same as for a
        // non-Activity context.
        if (context == null || !(context instanceof Activity) || NotesStaticUtils.isApi31OrLater()) {
            LogUtils.d(TAG, "<showInterNetPermissionDialog> context == null && not instanceof Activity");
            return null;
        }

        if (dialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            // The positive action is supplied by the caller. The negative action dismisses the
            // dialog and clears a stored internet-permission preference through NotesUtils.
            builder.setTitle(R.string.access_network_prompt).setMessage(R.string.access_network_content)
                    .setPositiveButton(R.string.confirm_contacts_button, onPositiveClickListener)
                    .setNegativeButton(R.string.notes_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            NotesUtils.clearDenyInternetPermissionPref(context);
                        }
                    });
            return builder.create();
        } else {
            return dialog;
        }
    }

    /**
     * Unlike the permission dialog, this one is built on every API level.
     */
    public AlertDialog createSettingsDialog(Context context ,final AlertDialog dialog) {
        if (context == null || !(context instanceof Activity)) {
            LogUtils.d(TAG, "context == null && not instanceof Activity");
            return null;
        }

        if (dialog == null) {
            // system alert dialog theme
            AlertDialog.Builder builder = new AlertDialog.Builder(context, 51314692);
            builder.setTitle(R.string.notecontent_settings_internet).setMessage(R.string.notecontent_settings_message)
                    .setPositiveButton(R.string.notecontent_settings_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent intentSettings = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            // Starting the settings screen only when some activity resolves the
                            // intent avoids ActivityNotFoundException.
                            if (context.getPackageManager().resolveActivity(intentSettings,
                                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                context.startActivity(intentSettings);
                            }
                        }
                    }).setNegativeButton(R.string.notecontent_setting_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
            return builder.create();
        } else {
            return dialog;
        }
    }

}
