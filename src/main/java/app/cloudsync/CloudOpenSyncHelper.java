/*
 * Drives a notes sync through an external cloud app over AIDL, using dialogs when setup,
 * mobile-data use or membership needs the user's decision. A caller builds the helper with an
 * Activity and a SyncListener and calls startSync. startSync checks the cloud package's meta-data
 * and a global setting, then opens the account settings screen, shows a toast or dialog, or
 * reaches openCloudService, which binds the service first when no binder is held. Once connected,
 * onServiceConnected chooses between opening sync and starting a manual sync according to mState,
 * and the service reports back through the ISyncCallback overrides, which post numbered messages
 * to a main-thread Handler that forwards them to the listener. release dismisses dialogs, unbinds
 * and drops the activity, after which methods that check for a null activity return early.
 */
package app.cloudsync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.cloud.aidl.IBBKCloudOpenSyncInterface;
import com.evmerel.cloud.aidl.ISyncCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.Notes;
import com.vivo.notes.R;

import app.distribution.StatsReporter;
import app.util.AppInfoCache;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import app.util.SharedPrefsUtil;

/**
 * 云服务同步接口工具类
 */
public class CloudOpenSyncHelper extends ISyncCallback.Stub {

    private static final String TAG = "CloudOpenSyncHelper";

    private AlertDialog alertDialog;

    private Dialog dataNetworkDialog; //流量提示框

    private CheckBox noLongerTipCheckBox;

    private Dialog syncConfirmDialog;//同步确认框

    /**
     * Context for dialogs, preferences, intents and binding; release sets it to null.
     */
    private Activity activity;

    private Dialog openServiceDialog; //开启云服务的提示框

    private Dialog vipDialog;//是否是会员提示框

    private SyncListener listener; // 回调

    private boolean mIsEncryptedContentAllowed = false; //是否允许同步加密内容

    /**
     * Set only in onServiceConnected and cleared on unbind or disconnect; while it is null,
     * openCloudService binds instead of calling the service.
     */
    private IBBKCloudOpenSyncInterface syncService; //aidl接口

    private SpannableString openServiceMessage; //openServiceDialog message

    private SpannableString confirmMessage; // syncConfirmDialog message

    /**
     * Set by startSync and cleared by every reset path; onServiceDisconnected reads it to decide
     * whether the listener hears about the lost connection.
     */
    private boolean syncInProgress = false; //同步线程状态

    private int retryCount = 0;

    private boolean mDataNetworkTips = false;

    private boolean mIsNoLongerTipsChecked = false;

    private View dataNetworkView;

    /**
     * In use, mState == 2 makes openCloudService call startSyncByManual, and in onServiceConnected
     * only 1 triggers openSingleSync while any other value starts a manual sync.
     */
    private int mState = 0;//0 表示初始状态 ,1 表示先开启同步再同步，2 表示手动同步

    private boolean mIsNetworkPermission = false;

    private boolean mIsBound = false; //bindService 已成功且尚未解绑

    /**
     * Bound to the main looper so listener callbacks and the VIP dialog run on the UI thread,
     * although the ISyncCallback overrides post from the binder thread that calls them. Codes: 1
     * failure, 2 success, 3 progress, 4 start, 5 disconnect; only 1 and 2 end the sync and unbind.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    int code1 = msg.arg1;
                    if (listener != null) {
                        listener.onFail(msg.arg1, (String) msg.obj);
                    }
                    // 会员校验失败
                    if (code1 == 10041) {
                        // The listener hears the failure first; the dialog then offers the
                        // membership page or giving up.
                        showVipDialog();
                    }
                    // Runs right after the dialog is shown, so the binding is released before the
                    // user answers; the dialog buttons reset again harmlessly because unbinding is
                    // guarded by mIsBound.
                    resetSyncState();
                    break;

                case 2:
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    resetSyncState();
                    break;

                // Progress travels in arg1 and leaves sync state untouched.
                case 3:
                    if (listener != null) {
                        listener.onProgress(msg.arg1);
                    }
                    break;

                case 4:
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;
                // Posted only by onServiceDisconnected, and only while syncInProgress is still
                // true.
                case 5:
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Views and messages are prepared at once, so the Activity must be able to inflate layouts
     * when this runs.
     */
    public CloudOpenSyncHelper(Activity activity, SyncListener listener) {
        this.activity = activity;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        // Returns before reading preferences or inflating anything when the cloud package lacks
        // open-sync support, leaving dataNetworkView, the checkbox and both messages null and the
        // encryption flag false.
        if (!isCloudSupportOpenSync()) {
            return;
        }

        // This flag later decides whether sync goes straight to openCloudService or through
        // CloudSyncTask; allowEncryptSync writes the same key.
        mIsEncryptedContentAllowed = NotesUtils.getPrefs(activity, "sync_preferences")
                .getBoolean("allow_sync_encrypt_content", false);
        mIsNetworkPermission = (boolean) SharedPrefsUtil.get(activity, "cloud_service_network_permission", false);
        // Inflated once and reused as the data-network dialog's body; its checkbox is read when
        // that dialog is confirmed.
        dataNetworkView = View.inflate(activity, R.layout.layout_checkbox, null);
        TextView dataNetworkTip = dataNetworkView.findViewById(R.id.network_tips);
        if (NotesStaticUtils.isOverseasRom()) {
            dataNetworkTip.setText(activity.getResources().getString(R.string.cloud_data_service_dialog_tips_no_longer_tip_oversea));
        } else {
            dataNetworkTip.setText(activity.getResources().getString(R.string.cloud_data_service_dialog_tips_no_longer_tip));
        }

        noLongerTipCheckBox = dataNetworkView.findViewById(R.id.nlt_checkbox);
        buildMessages();
    }

    private void buildMessages() {
        String openServicePart1 = NotesStaticUtils.exchangeVivoBrand(activity.getResources().getString(R.string.cloud_credit_note) + "\n\n");
        String openServicePart2 = (NotesStaticUtils.exchangeVivoBrand(activity.getResources().getString(R.string.cloud_credit_suffix)));
        openServiceMessage = new SpannableString(openServicePart1 + openServicePart2);
        // Both spans run from the last newline to the end, so only the second string is shrunk to
        // 0.8 and greyed; for "A\n\nB" the last newline is at index 2 and the span covers "\nB".
        // If the second string held a newline itself, only text after that newline would be
        // styled.
        openServiceMessage.setSpan(new RelativeSizeSpan(0.8f), openServiceMessage.toString().lastIndexOf("\n"), openServiceMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   //设置下行文字大小
        openServiceMessage.setSpan(new ForegroundColorSpan(0xff818181), openServiceMessage.toString().lastIndexOf("\n"), openServiceMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String confirmPart1 = (activity.getResources().getString(R.string.cloud_note_descripion) + "\n\n");
        String confirmPart2 = (activity.getResources().getString(R.string.not_use_encryption));
        confirmMessage = new SpannableString(confirmPart1 + confirmPart2);
        confirmMessage.setSpan(new RelativeSizeSpan(0.8f), confirmMessage.toString().lastIndexOf("\n"), confirmMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   //设置下行文字大小
        confirmMessage.setSpan(new ForegroundColorSpan(0xff818181), confirmMessage.toString().lastIndexOf("\n"), confirmMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private boolean isCloudSupportOpenSync() {
        boolean isSupport = false;
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo("com.evmerel.cloud", PackageManager.GET_META_DATA);
            // Any exception, such as a missing package or an absent meta-data bundle, leaves
            // isSupport false.
            int valueInt = appInfo.metaData.getInt("bbkcloud_support_boot");
            LogUtils.debug(TAG, "isCloudSupportOpenSync valueInt:" + valueInt);
            // Support needs a value of at least 2; an absent key reads as 0 and means no support.
            isSupport = valueInt >= 2;
        } catch (Exception e) {
            // 云服务未安装或无该配置时视为不支持
        }
        LogUtils.debug(TAG, "isCloudSupportOpenSync isSupport:" + isSupport);
        return isSupport;
    }

    private boolean isNoteAutoOpen() {
        // Any value other than 1, including the default 0 when the setting is missing, counts as
        // auto sync off.
        boolean noteState = Settings.Global.getInt(activity.getContentResolver(), "com.evmerel.cloud.spkey.NOTE_AUTO_SYNC_STATE", 0) == 1;
        LogUtils.debug(TAG, "isNoteAutoOpen: " + noteState);
        return noteState;
    }

    /**
     * Same meta-data lookup as isCloudSupportOpenSync for a different key; only exactly 1 counts,
     * a failed lookup gives false, and the result is read afresh at each call rather than cached.
     */
    private boolean isSupportManualSync() {
        boolean isSupportManualSync;
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo("com.evmerel.cloud", PackageManager.GET_META_DATA);
            int valueInt = appInfo.metaData.getInt("manual_sync");//ManualSync  1 > 支持   0 > 不支持
            isSupportManualSync = valueInt == 1;
            LogUtils.debug(TAG, "isSupportManualSync valueInt:" + valueInt);
        } catch (Exception e) {
            LogUtils.debug(TAG, "isSupportManualSync " + e);
            isSupportManualSync = false;
        }

        LogUtils.debug(TAG, "isSupportManualSync isSupportManualSync:" + isSupportManualSync);
        return isSupportManualSync;
    }

    /**
     * Opens the cloud app's account settings in a new task, with source_id 8 in the extras.
     */
    private void jumpToCloudAccountSettings() {
        Intent intent = new Intent("com.evmerel.cloud.ACTION_ACCOUNT_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("source_id", 8);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // A failed launch is reported through AppInfoCache and logged but not rethrown, so
            // callers carry on.
            AppInfoCache.ensureInitializedWithSuffix("10065_6", 2, 1, "10065_6_4",
                    "com.evmerel.cloud", 4, "Start Cloud Fail! " + ReportUtils.getErrorMessage(e));
            LogUtils.debug(TAG, "---jump to BBKCloud FAILED---" + e);
            e.printStackTrace();
        } finally {
            // The reset runs whether or not the launch worked, so a caller's own resetSyncState
            // afterwards finds nothing bound.
            resetSyncState();
        }
    }

    /**
     * Same settings action with source_id 124 and JUMPPAY_MSG 20; failures are only logged and
     * state is reset either way.
     */
    private void jumpToCloudVip() {
        Intent intent = new Intent("com.evmerel.cloud.ACTION_ACCOUNT_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("source_id", 124);
        bundle.putInt("JUMPPAY_MSG", 20);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.debug(TAG, "---jump to BBKCloudVip FAILED---" + e);
            e.printStackTrace();
        } finally {
            resetSyncState();
        }
    }

    /**
     * abortSync, resetSyncState and cancelSync have the same effect. Unbinding depends on
     * mIsBound, set by a successful bindService and cleared right after, so repeated calls
     * unbind only once. Unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private void abortSync() {
        syncInProgress = false;
        mState = 0;
        if (activity != null && mIsBound) {
            activity.unbindService(serviceConnection);
            LogUtils.debug(TAG, "unbindService");
            syncService = null;
            mIsBound = false;
        }
    }

    /**
     * Called by the handler on success or failure, by both jump helpers, by the network,
     * disconnect and startSync paths, and by the VIP dialog's negative button.
     */
    private void resetSyncState() {
        syncInProgress = false;
        mState = 0;
        if (activity != null && mIsBound) {
            activity.unbindService(serviceConnection);
            LogUtils.debug(TAG, "unbindService");
            syncService = null;
            mIsBound = false;
        }
    }

    /**
     * On a held binder the flag picks the call: true starts a manual sync and tells the listener
     * it started, false asks openSingleSync to enable sync and sends the user to settings if that
     * returns false. Callers pass mState == 2.
     */
    private void openCloudService(boolean autoSync) {
        LogUtils.debug(TAG, "openCloudServiceByInterface manual：" + autoSync);
        if (syncService == null) {
            // With no binder this only starts binding and returns; the real call happens in
            // onServiceConnected, which chooses by mState instead of this flag. A failed bind
            // sends the user to settings.
            if (!bindCloudService()) {
                jumpToCloudAccountSettings();
                resetSyncState();
            }
            return;
        }
        if (autoSync) {
            try {
                // Passing this registers the helper as the ISyncCallback, so progress, success and
                // failure arrive through the overrides below.
                syncService.startSyncByManual(8, this);
                if (listener != null) {
                    listener.onStart();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                // A remote failure abandons the sync and unbinds without telling the listener.
                abortSync();
            }

        } else {
            try {
                if (!syncService.openSingleSync(8, true, false)) {
                    jumpToCloudAccountSettings();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                abortSync();
            }
        }
    }

    /**
     * Returns false, so CloudSyncTask always continues to openCloudService and never shows the
     * confirm dialog.
     */
    private boolean checkSyncNeeded() {
        return false;
    }

    private void showConfirmDialog() {
        if (activity == null) {
            return;
        }

        if (syncConfirmDialog == null) {
            // Built once and cached. Confirm casts the activity to Notes to open its secret
            // settings, so it requires the constructor's activity to be a Notes; cancel aborts the
            // sync.
            syncConfirmDialog = new MaterialAlertDialogBuilder(activity).setTitle(activity.getString(R.string.cloud_credit_title))
                    .setMessage(confirmMessage).setPositiveButton(activity.getString(R.string.confirm),
                            (dialogInterface, i) -> {
                                ((Notes) activity).launchSecretSettings();
                                dialogInterface.dismiss();
                            }).setNegativeButton(activity.getString(R.string.cancel),
                            (dialogInterface, i) -> {
                                abortSync();
                                dialogInterface.dismiss();
                            }).create();
        }
        // Skipped while the activity is finishing, so no window is shown on a closing activity.
        if (activity != null && !activity.isFinishing()) {
            syncConfirmDialog.show();
        }
    }

    private void showDataNetworkDialog() {
        LogUtils.debug(TAG, "showDataNetworkDialog");
        if (activity == null) {
            return;
        }
        // Built once around dataNetworkView; the click handlers read mState and
        // mIsEncryptedContentAllowed at click time, so they see current values.
        if (dataNetworkDialog == null) {
            dataNetworkDialog = new MaterialAlertDialogBuilder(activity)
                    .setTitle(activity.getResources().getString(R.string.cloud_data_service_dialog_title))
                    .setView(dataNetworkView)
                    .setPositiveButton(activity.getResources().getString(R.string.confirm),
                            (dialogInterface, i) -> {
                                SharedPreferences localSharedPreferences = NotesUtils.getPrefs(activity,
                                        "sync_preferences");
                                SharedPreferences.Editor localEditor = localSharedPreferences.edit();
                                // data_network_tip records one confirmation; together with
                                // data_network_no_longer_tip it lets checkNetworkAndSync skip this
                                // dialog later.
                                localEditor.putBoolean("data_network_tip", true);
                                if (noLongerTipCheckBox.isChecked()) {
                                    localEditor.putBoolean("data_network_no_longer_tip", true);
                                    mIsNoLongerTipsChecked = true;
                                }
                                localEditor.apply();
                                // Same branch checkNetworkAndSync takes once mobile-data use is
                                // accepted.
                                if (mIsEncryptedContentAllowed) {
                                    openCloudService(mState == 2);
                                } else {
                                    new CloudSyncTask().execute();
                                }
                                dataNetworkDialog.dismiss();
                            }).setNegativeButton(activity.getResources().getString(R.string.cancel),
                            (dialogInterface, i) -> {
                                // Cancel ends the sync attempt and unbinds if a bind had
                                // succeeded.
                                abortSync();
                                dataNetworkDialog.dismiss();
                            }).create();
        }
        if (!activity.isFinishing()) {
            dataNetworkDialog.show();
        }
    }

    private void showOpenServiceDialog(final boolean directly) {
        LogUtils.debug(TAG, "showOpenCloudServiceDialog");
        if (activity == null) {
            return;
        }

        // The dialog and its click handler are created on the first call only, so the directly
        // value captured then applies to every later show. True goes to CloudSyncTask, false to
        // openCloudService.
        if (openServiceDialog == null) {
            openServiceDialog = new MaterialAlertDialogBuilder(activity).setTitle(activity.getString(R.string.cloud_credit0_title))
                    .setMessage(openServiceMessage).setPositiveButton(activity.getString(R.string.use_title),
                            (dialogInterface, i) -> {
                                if (directly) {
                                    new CloudSyncTask().execute();
                                } else {
                                    openCloudService(mState == 2);
                                }
                                dialogInterface.dismiss();
                            }).setNegativeButton(activity.getString(R.string.cancel),
                            (dialogInterface, i) -> {
                                abortSync();
                                dialogInterface.dismiss();
                            }).create();
        }
        if (activity != null && !activity.isFinishing()) {
            openServiceDialog.show();
        }
    }

    private boolean bindCloudService() {
        LogUtils.debug(TAG, "bind2CloudService");
        Intent intent = new Intent();
        intent.setAction("com.evmerel.cloud.services.BackgroundBackUpService");
        // Setting the package makes the intent explicit, as bindService requires.
        intent.setPackage("com.evmerel.cloud");

        // mIsBound is set only on success, which lets the reset methods unbind exactly once; a
        // false result leaves nothing marked bound.
        boolean bound = this.activity.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        if (bound) {
            mIsBound = true;
        }
        return bound;
    }

    private void checkNetworkAndSync() {
        LogUtils.debug(TAG, "networkChecked");
        // -1 表示无网络
        if (NetworkUtils.getInstance().getNetworkType() == -1) {
            Toast.makeText(activity, activity.getResources().getString(R.string.cloud_failed_network), Toast.LENGTH_SHORT).show();
            resetSyncState();
            return;
        }

        // 2 表示移动数据网络
        if (NetworkUtils.getInstance().getNetworkType() == 2) {
            LogUtils.debug(TAG, "mIsNoLongerTipsChecked" + mIsNoLongerTipsChecked + "  mDataNetworkTips  " + mDataNetworkTips);
            SharedPreferences localSharedPreferences = NotesUtils.getPrefs(activity,
                    "sync_preferences");
            mDataNetworkTips = localSharedPreferences.getBoolean("data_network_tip", false);

            mIsNoLongerTipsChecked = localSharedPreferences.getBoolean("data_network_no_longer_tip", false);
            // The dialog is skipped only when both preferences are true; a user who confirmed once
            // without ticking the box has data_network_tip true but no_longer_tip false and sees
            // it again. If it is already showing, nothing starts.
            if (!(mIsNoLongerTipsChecked && mDataNetworkTips)) {
                if (dataNetworkDialog != null && dataNetworkDialog.isShowing()) {
                    return;
                }

                showDataNetworkDialog();
                return;
            }

            if (mIsEncryptedContentAllowed) {
                openCloudService(mState == 2);
            } else {
                new CloudSyncTask().execute();
            }
        } else {
            // Any other network type needs no prompt; with encrypted content allowed the binder
            // call goes straight through, otherwise via CloudSyncTask.
            if (mIsEncryptedContentAllowed) {
                openCloudService(mState == 2);
            } else {
                new CloudSyncTask().execute();
            }
        }
    }

    /**
     * A worked path: with auto sync on and manual_sync 1, mState becomes 2 and checkNetworkAndSync
     * leads to startSyncByManual, either directly or after binding.
     */
    public void startSync(boolean autoSync) {
        // Set before any check; the reset paths below and the handler's success and failure cases
        // clear it.
        syncInProgress = true;
        StatsReporter.reportCounted(activity, "002|001|01|040",
                StatsReporter.MODE_DAILY, null, null, false);

        if (isCloudSupportOpenSync()) {
            if (!autoSync) {
                // For a non-auto request mState is normally 0 after an earlier reset, so this
                // passes false and asks openSingleSync, or binds first when no binder is held.
                openCloudService(mState == 2);
                return;
            }
            if (!isNoteAutoOpen()) {
                mState = 1;
                // mState 1 marks that sync must be opened first; directly is true only when manual
                // sync is unsupported and encrypted content is not allowed, e.g. manual_sync 0
                // with the preference false.
                showOpenServiceDialog(!(isSupportManualSync() || mIsEncryptedContentAllowed));
            } else {
                if (isSupportManualSync()) {
                    mState = 2;
                    checkNetworkAndSync();
                } else {
                    // Auto sync is on but manual sync is unsupported, so there is nothing to
                    // start; the user is told and state is reset.
                    Toast.makeText(activity, activity.getResources().getString(R.string.data_sync_off_open_tips), Toast.LENGTH_SHORT).show();
                    resetSyncState();
                }
            }
        } else {
            // Without open-sync support the user is sent to account settings; that jump already
            // resets, so this reset finds nothing bound.
            jumpToCloudAccountSettings();
            resetSyncState();
        }
    }

    /**
     * Dismisses each cached dialog that is showing and unbinds if bound; mIsBound is cleared
     * before unbinding so a throw still leaves it false, and the exception is only logged.
     */
    public void release() {
        LogUtils.debug(TAG, "release()");
        if (openServiceDialog != null && openServiceDialog.isShowing()) {
            openServiceDialog.dismiss();
        }
        if ((this.alertDialog != null) && (this.alertDialog.isShowing())) {
            this.alertDialog.dismiss();
        }

        if ((this.vipDialog != null) && (this.vipDialog.isShowing())) {
            this.vipDialog.dismiss();
        }

        if ((this.dataNetworkDialog != null) && (this.dataNetworkDialog.isShowing())) {
            this.dataNetworkDialog.dismiss();
        }

        if ((this.syncConfirmDialog != null) && (this.syncConfirmDialog.isShowing())) {
            this.syncConfirmDialog.dismiss();
        }

        if ((this.activity != null) && this.mIsBound) {
            try {
                this.mIsBound = false;
                this.activity.unbindService(this.serviceConnection);
                LogUtils.debug(TAG, "unbindService");
                this.syncService = null;
            } catch (Exception e) {
                LogUtils.error(TAG, e.getMessage());
            }

        }
        activity = null;
        syncInProgress = false;
    }

    public void allowEncryptSync() {
        SharedPreferences.Editor localEditor = NotesUtils.getPrefs(activity,
                "sync_preferences").edit();
        localEditor.putBoolean("allow_sync_encrypt_content", true);
        localEditor.apply();
        // Persists the permission and updates the in-memory flag so the next sync goes straight to
        // openCloudService; it reads activity, so it must run before release.
        mIsEncryptedContentAllowed = true;
    }

    /**
     * Callbacks arrive on the main thread; onStart may also fire directly after startSyncByManual
     * returns, besides the service's own start report.
     */
    public interface SyncListener {
        void onStart();

        void onProgress(int curProgress);

        void onFail(int errCode, String errMsg);

        void onSuccess();

        void onDisconnected();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.debug(TAG, "onServiceConnected mState:" + mState);
            // Runs on the main thread after a successful bind; asInterface wraps the binder in the
            // remote interface.
            syncService = IBBKCloudOpenSyncInterface.Stub.asInterface(service);
            if (syncService != null) {
                try {

                    if (mState == 1) {
                        // The third argument is true only when manual sync is unsupported; on
                        // success startSync(true) reruns the auto-sync and manual-sync checks from
                        // the top, on failure the user goes to settings.
                        if (!syncService.openSingleSync(8, true, !isSupportManualSync())) {
                            jumpToCloudAccountSettings();
                            resetSyncState();
                        } else {
                            startSync(true);
                        }
                    } else {
                        // Reached for mState 0 from a plain startSync(false) bind as well as for
                        // 2.
                        syncService.startSyncByManual(8, CloudOpenSyncHelper.this);
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A remote failure during connection abandons the sync and unbinds.
                    resetSyncState();
                    LogUtils.debug(TAG, "onServiceConnected" + e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.debug(TAG, "onServiceDisconnected");
            // The listener hears of it only while a sync was running; resetSyncState still unbinds
            // because mIsBound remains true.
            if (syncInProgress) {
                Message message = Message.obtain();
                message.what = 5;
                handler.sendMessage(message);
            }
            resetSyncState();
            syncService = null;
        }
    };

    @Override
    public void onFail(int exception, String reason) {
        LogUtils.debug(TAG, "onFail: " + exception + reason);

        // Called by the service on a binder thread, so nothing touches UI here; code and reason
        // travel in arg1 and obj to handler case 1.
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = exception;
        message.obj = reason;
        handler.sendMessage(message);
    }

    @Override
    public void onProgress(int progress) {
        LogUtils.debug(TAG, "onProgress");
        // The progress value rides in arg1 to handler case 3.
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = progress;
        handler.sendMessage(message);
    }

    @Override
    public void onStart() {
        LogUtils.debug(TAG, "onStart");
        // Handler case 4 forwards this to the listener; no data is carried.
        Message message = Message.obtain();
        message.what = 4;
        handler.sendMessage(message);
    }

    @Override
    public void onSuccess() {
        LogUtils.debug(TAG, "onSuccess");
        // Handler case 2 tells the listener and then resets and unbinds.
        Message message = Message.obtain();
        message.what = 2;
        handler.sendMessage(message);
    }

    @SuppressLint("StaticFieldLeak")
    class CloudSyncTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            // Runs off the main thread; onPostExecute runs on the main thread, where dialogs and
            // binder calls are made.
            return checkSyncNeeded();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is unboxed; with checkSyncNeeded returning false this takes
            // openCloudService(mState == 2).
            if (result) {
                CloudOpenSyncHelper.this.showConfirmDialog();
            } else {
                CloudOpenSyncHelper.this.openCloudService(mState == 2);
            }
        }
    }

    public void showVipDialog() {
        if (activity == null) {
            return;
        }
        // Built once; the buy button opens the membership page, the other button only resets.
        if (vipDialog == null) {
            vipDialog = new MaterialAlertDialogBuilder(activity).setTitle(activity.getResources().getString(R.string.cloud_credit_title))
                    .setMessage(activity.getResources().getString(R.string.auth_vip))
                    .setPositiveButton(activity.getResources().getString(R.string.buy_msg_title),
                            (dialog, which) -> {
                                jumpToCloudVip();
                                vipDialog.dismiss();
                            }).setNegativeButton(activity.getResources().getString(R.string.cloud_credit0_use),
                            (dialog, which) -> {
                                resetSyncState();
                                vipDialog.dismiss();
                            }).create();
        }
        if (activity != null && !activity.isFinishing()) {
            vipDialog.show();
        }
    }

    /**
     * Public stop for callers; unlike release it keeps the activity and leaves any open dialog on
     * screen.
     */
    public void cancelSync() {
        syncInProgress = false;
        mState = 0;
        if (activity != null && mIsBound) {
            activity.unbindService(serviceConnection);
            LogUtils.debug(TAG, "unbindService");
            syncService = null;
            mIsBound = false;
        }
    }
}
