/*
 * Hosts a swipeable pager of note editor pages, one EditWidgetFragment per NotePageInfo, and runs
 * the shared title bar, auto-save timer and launch handling around those pages. onCreate reads the
 * launch intent (share, voice, alarm, widget, Upnp and other extras) into fields. initViewPage
 * then either queries the notes provider to build one page per note for viewing, or calls addNotes
 * to build a single new-note page. NotePagerAdapter turns each NotePageInfo into a fragment, and
 * pageChangeListener keeps editFragment, currentPosition and the title bar matched to the visible
 * page. An auto-save loop runs on a HandlerThread between onResume and onPause and hands each save
 * to a single-thread executor; onDestroy releases receivers, caches, the thread and the executor.
 */
package com.vivo.notes;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.autolink.TelephonyConfig;
import app.bitmapcache.BitmapCacheHelper;
import app.bitmapcache.HalfBitmapCache;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.compat.ActivityCompatHelper;
import app.distribution.StatsReporter;
import app.editor.EditAction;
import app.recorder.RecordSpan;
import app.undo.CommandQueue;
import app.util.ActivityTracker;
import app.util.BitmapCache;
import app.util.IntentExtras;
import app.util.LaunchFromUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.ResUtils;
import app.util.StatusBarUtils;
import app.util.ThreadPoolUtils;

import com.vivo.notes.common.ImeInsetsListener;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.security.SecurityWrappedIntent;
import app.util2.ReflectionUtils;
import com.vivo.notes.widget.CustomViewPager;
import com.vivo.notes.widget.NotesEditTitleView;
import com.vivo.notes.widget.PrivacyAgreementHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditWidget extends FragmentActivity {
    private static final String TAG = "EditWidget";

    /**
     * Bundle keys written by onSaveInstanceState in floating or multi-window mode and read back by
     * onRestoreInstanceState to rebuild the note through a broadcast.
     */
    private static final String STATE_CONTENT = "saved_content";
    private static final String STATE_TITLE = "saved_title";
    private static final String STATE_URI = "saved_uri";

    /**
     * Static flag set to true in onCreate when the home package check matches; nothing in this
     * class sets it back to false.
     */
    public static boolean isSimpleLauncher = false;

    /**
     * Fragments the pager has instantiated. instantiateItem adds to it, destroyItem removes the
     * first entry with a matching getWidgetMode(), and onPageSelected searches it to find the
     * fragment for a position.
     */
    private ArrayList<EditWidgetFragment> fragments = new ArrayList();
    /**
     * Fragment of the page treated as current. Title bar buttons, key events, back presses and
     * broadcasts are routed to it. It stays null until the adapter instantiates the page at
     * currentPosition.
     */
    private EditWidgetFragment editFragment;
    /**
     * Index into pageInfos of the selected page. instantiateItem compares against it to pick
     * editFragment, so it must be set before an adapter is attached.
     */
    private int currentPosition;
    /**
     * Source list for the pager: getCount returns its size and getItem builds a fragment from the
     * entry at the requested index.
     */
    private ArrayList<NotePageInfo> pageInfos = new ArrayList();
    private NotePagerAdapter pagerAdapter;
    private RelativeLayout rootLayout;// root_layout in activity_edit_widget.xml
    private CustomViewPager viewPager;

    private AlertDialog accessTipsDialog;
    HomeKeyReceiver homeKeyReceiver;
    private AutoSaveHandler timerHandler;

    private HandlerThread handlerThread;
    private NotesEditTitleView titleView;

    private LocalBroadcastManager localBroadcastManager;
    private ScreenOffReceiver screenOffReceiver;

    /**
     * Stays -1 until a page has been selected. onPageSelected skips showEncryptedContent while it
     * is still -1, so only later selections trigger that call.
     */
    private int lastSelectedPosition = -1;
    /**
     * Set from the launch "position" extra in onCreate and from setFragmentLists through
     * setSavedPosition.
     */
    private int savedPosition;
    /**
     * Set true on any pager scroll-state change and reset to false when setFragmentLists rebuilds
     * the pages.
     */
    private boolean userScrolled = false;

    private boolean isNewNoteMode = true;
    public boolean isAlarmDialog = false;
    public boolean isAlarmNotification = false;
    public boolean isEncrypted = false;

    /**
     * Process-wide bitmap cache singleton, cleared in onDestroy.
     */
    BitmapCache sharedState = BitmapCache.getInstance();
    /**
     * Makes the counted scroll statistic go out at most once per activity instance.
     */
    private boolean hasReportedScroll = false;

    /**
     * From the "operation" extra, default -1. A value of -1 enables the encrypted-content handling
     * in onCreate. Values 4 and 5 run editFragment.handleQuickAction once the access tips dialog
     * is answered.
     */
    private int operationType = -1;

    private boolean isFromAppWidgetConfig = false;
    private String voiceCreateTitle = null;
    private String voiceCreateContent = null;
    private String voiceCreateAlarm = null;
    private String voiceCreateUri = null;
    private String comeFrom = null;
    /**
     * Voice-create alarm time read with getLong, so it becomes 0 rather than -1 when the extras
     * bundle exists without that key.
     */
    private long createAlarmMillis = -1l;
    private String expressContent = null;
    private long tipsTime = -1L;
    private String sourceFrom = null;
    /**
     * Set in onCreate when NotesUtils.shouldShowAccessTips is true and cleared by either tips
     * dialog button. onResume shows the dialog again while it stays true.
     */
    private boolean needTips = false;
    public boolean isRecycle = false;
    /**
     * Cleared by onSaveInstanceState in floating mode. When it is false, onDestroy leaves the
     * application's floating flag set.
     */
    public boolean needSaveTempNote = true;

    /**
     * Computed in onCreate from whether this activity is on top, then copied into every
     * NotePageInfo this class builds.
     */
    private boolean showInputKeyboard = true;

    private String currentAction;
    /**
     * Tells the save runnable on the executor whether to schedule the next tick. startTimerTask
     * clears it and stopTimerTask sets it.
     */
    private boolean timerStopped = false;

    /**
     * One worker thread, so queued saves run one at a time in submission order. onDestroy calls
     * shutdownNow, after which autoSaveNote submits nothing.
     */
    private ExecutorService saveExecutor = Executors.newSingleThreadExecutor();

    private boolean isFromShare = false;

    private String shareTitle;
    private String shareText;
    private Uri shareStreamUri;
    /**
     * Collects image URIs from ACTION_SEND or ACTION_SEND_MULTIPLE. addNotes passes this same list
     * object into the page info.
     */
    private ArrayList<Uri> shareImageUris = new ArrayList();
    public boolean isFromHiboard = false;

    public boolean isFromUpnp = false;
    private String upnpDocumentTitle;
    /**
     * Replaced in onCreate by the "upnpDocumentImageUri" extra, which can leave it null when the
     * extras bundle exists without that key.
     */
    private ArrayList<Uri> upnpImageUris = new ArrayList();

    /**
     * Exhibition widget id. It stays -1 unless the launch extras set "isFromExhibition"; addNotes
     * treats -1 as not from an exhibition widget.
     */
    private int widgetId = -1;

    /**
     * True for launches flagged by the agreement activity or redirected to it. It suppresses the
     * delayed permission request and reduces onDestroy to releasing receivers and the handler
     * thread.
     */
    private boolean needFinish = false;
    private final PrivacyAgreementHelper keyHandler = new PrivacyAgreementHelper(this);

    /**
     * Per-page launch and state snapshot. initViewPage, addNotes, reloadNotes and setFragmentLists
     * build these, and NotePagerAdapter.getItem passes each one to
     * EditWidgetFragment.restoreState. Unset fields keep their defaults: action VIEW, position,
     * operationType and widgetId -1, isFromSetList true.
     */
    public static class NotePageInfo {
        public String action = EditAction.ACTION_VIEW;
        public boolean showInputKeyboard = true;
        public int position = -1;
        public int operationType = -1;
        public boolean isFromAppWidgetConfig;
        public String voiceCreateTitle;
        public String voiceCreateContent;
        public String voiceCreateAlarm;
        public long createAlarmMillis = -1L;
        public String comeFrom;
        public String expressContent;
        public long tipsTime = -1L;
        public boolean isFromShare;
        public String shareTitle;
        public String shareText;
        public Uri shareStreamUri;
        public ArrayList<Uri> shareImageUris;
        public boolean isFromUpnp = false;
        public String upnpDocumentTitle;
        public ArrayList<Uri> upnpImageUris;
        public int widgetId = -1;
        public boolean isRecycle;
        public boolean hideTitleButtons;
        public boolean isFromSetList = true;
        public int noteId;
        public boolean encrypted;
    }

    /**
     * Runs auto-save ticks on the HandlerThread's looper. It holds the activity only through a
     * WeakReference, so a queued delayed message does not keep a destroyed activity reachable.
     */
    private static class AutoSaveHandler extends Handler {
        private WeakReference<EditWidget> editWidgetRef;

        AutoSaveHandler(Looper looper, EditWidget editWidget) {
            super(looper);
            editWidgetRef = new WeakReference<>(editWidget);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditWidget editWidget = editWidgetRef.get();
            // Only message 0 triggers a save. Ticks that arrive after the activity is finishing or
            // has been collected are dropped.
            if (editWidget != null && !editWidget.isFinishing() && msg.what == 0) {
                editWidget.autoSaveNote();
            }
        }
    }

    /**
     * Used for pages whose NotePageInfo has hideTitleButtons set.
     */
    private void resetTitleBar() {
        titleView.hideRightButtons();
    }

    /**
     * The title view's top margin is the status bar height, or 0 in multi-window mode where the
     * status bar is not drawn above the window. The layout params are cast to
     * RelativeLayout.LayoutParams, so the title must stay a direct child of a RelativeLayout.
     */
    private void updateTitleTopMargin() {
        int statusBarHeight = NotesStaticUtils.getStatusBarHeight(this);
        if (NotesStaticUtils.isInMultiWindowModeReflect(this)) {
            statusBarHeight = 0;
        }
        if (titleView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            lp.topMargin = statusBarHeight;
            titleView.setLayoutParams(lp);
        }
    }

    /**
     * Recycle-mode title bar: the right icon and button 1 are hidden, and the more/done button
     * uses moreOrDoneListener.
     */
    private void showRecycleTitleBar() {
        titleView.setRightIconVisiable(View.GONE);
        titleView.setButtonVisibility(1, View.GONE);
        titleView.setMoreOrDoneButtonClickListener(moreOrDoneListener);
        titleView.updateIcons();
    }

    /**
     * Shows a non-cancelable tips dialog, so the user must pick one of the two buttons. Each
     * button clears a different stored preference and sets needTips to false. For operationType 4
     * or 5, either button then runs the quick action on editFragment. On API 31 and later the
     * method returns without building a dialog.
     */
    private void showAccessTipsDialog() {
        LogUtils.debug("EditWidget", "---showAccessTipsDialog---");
        if (NotesStaticUtils.isApi31OrLater()) {
            LogUtils.debug("EditWidget", "---showAccessTipsDialog---return");
            return;
        }

        accessTipsDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.deny_notes_internet_tips)
                .setPositiveButton(R.string.dont_remind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotesUtils.clearAccessTipsPref(NotesApplication.getInstance().getApplicationContext());
                        dismissDialog(accessTipsDialog);
                        needTips = false;
                        if (4 == operationType || 5 == operationType) {
                            editFragment.handleQuickAction(operationType);
                        }
                    }
                })
                .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(accessTipsDialog);
                        NotesUtils.clearDenyInternetPermissionPref(NotesApplication.getInstance().getApplicationContext());
                        needTips = false;

                        if (4 == operationType || 5 == operationType) {
                            editFragment.handleQuickAction(operationType);
                        }
                    }
                })
                .create();
        accessTipsDialog.setCancelable(false);
        showDialog(accessTipsDialog);

        // Looks up the platform "titleDivider" view by name and hides it. Any failure along the
        // way, including a lookup that finds nothing, is caught and printed, so the dialog stays
        // shown.
        try {
            int resId = accessTipsDialog.getContext().
                    getResources().getIdentifier("titleDivider", "id", "android");
            View v = accessTipsDialog.getWindow().getDecorView().findViewById(resId);
            v.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null dialogs, dialogs already showing, and calls made while the activity is finishing
     * or destroyed, where showing a window is not allowed.
     */
    private void showDialog(Dialog dialog) {
        if (dialog == null) return;
        if (!dialog.isShowing() && !isFinishing() && !isDestroyed()) dialog.show();
    }

    /**
     * Creates the HandlerThread and AutoSaveHandler only on the first call; later calls reuse
     * them. Removing any pending message 0 first keeps a single tick queued, so the first save
     * runs 4000 ms after each resume no matter how often this is called.
     */
    private void startTimerTask() {
        LogUtils.debug("EditWidget", "start startTimerTask-----------");
        if (handlerThread == null) {
            handlerThread = new HandlerThread("notes_handler_thread");
            handlerThread.start();
            timerHandler = new AutoSaveHandler(handlerThread.getLooper(), this);
        }
        timerStopped = false;
        timerHandler.removeMessages(0);
        timerHandler.sendEmptyMessageDelayed(0, 4000);
    }

    /**
     * Each receiver is skipped if it was never created. The API 31 agreement path in onCreate
     * returns before any receiver is created, and this keeps onDestroy's needFinish path from
     * unregistering one that was never registered.
     */
    private void unregisterReceivers() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(innerFinishReceiver);
        }
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS keeps the whole window out of
     * autofill. Any reflection failure is only logged.
     */
    @TargetApi(26)
    private void disableAutoFill() {
        LogUtils.debug("EditWidget", "disableAutoFill");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = getWindow().getDecorView();
            try {
                Method method = decor.getClass().getMethod("setImportantForAutofill", new Class[]{Integer.TYPE});
                method.setAccessible(true);
                method.invoke(decor, new Object[]{Integer.valueOf(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)});
            } catch (Exception e) {
                LogUtils.errorWithThrowable("EditWidget", "disableAutoFill e:" + e.getClass().toString() + "; ", e);
            }
        }
    }

    /**
     * Mirrors showDialog: only a dialog that is showing, on an activity that is neither finishing
     * nor destroyed, is dismissed.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing() && !isFinishing() && !isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Called on the handler thread and moves the save to the executor thread. The next tick is
     * sent only after saveNoteTask returns, so each interval of 4000 ms is measured from the end
     * of the previous save and saves never overlap. If the executor rejects the task, the
     * exception is logged and no further tick is scheduled.
     */
    private void autoSaveNote() {
        if (saveExecutor != null && !saveExecutor.isShutdown()) {
            try {
                saveExecutor.execute(new Runnable() {
                    public void run() {
                        if (editFragment != null) {
                            editFragment.saveNoteTask();
                            // 任务完成后如果没有停止自动保存，则重新开始定时器
                            if (!timerStopped && timerHandler != null) {
                                timerHandler.sendEmptyMessageDelayed(0, 4000);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                LogUtils.error("EditWidget", "handleDoSaveMsg exception, " + e.toString());
            }
        }
    }

    private void handleShareIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        isFromShare = Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
        LogUtils.debug("EditWidget", "<handleShareIntent> mIsFromShareIntent: " + isFromShare + ", type: " + type);

        if (isFromShare) {
            // A null MIME type shows a toast and returns before currentAction is changed, while
            // isFromShare stays true.
            if (type == null) {// 检测到外部分享文件类型为 null 的情况，新增异常情况处理
                LogUtils.debug("EditWidget",  "<handleShareIntent>, type is null.");
                Toast.makeText(NotesApplication.getInstance().getApplicationContext(), NotesApplication.getInstance().getString(R.string.bad_share), Toast.LENGTH_SHORT).show();
                return;
            }

            // Every share with a type, even an unsupported one that only gets a toast, switches
            // the launch to add mode.
            currentAction = EditAction.ACTION_ADD;
            if (Intent.ACTION_SEND.equals(action)) {
                // The title falls back from EXTRA_TITLE to EXTRA_SUBJECT when the title is empty.
                shareTitle = IntentExtras.getStringExtra(intent, Intent.EXTRA_TITLE, "");
                if (TextUtils.isEmpty(shareTitle)) {
                    shareTitle = IntentExtras.getStringExtra(intent, Intent.EXTRA_SUBJECT, "");
                }
                shareText = IntentExtras.getStringExtra(intent, Intent.EXTRA_TEXT, "");
                LogUtils.debug("EditWidget", "<handleShareIntent> mExternalShareTitle: " + shareTitle);
                LogUtils.debug("EditWidget", "<handleShareIntent> mExternalShareText: " + shareText);

                if (type.startsWith("text/")) {
                    // A text share carries its data either inline in EXTRA_TEXT or as a stream
                    // URI. The stream is read only when the inline text is empty.
                    if (TextUtils.isEmpty(shareText)) {
                        shareStreamUri = IntentExtras.getParcelableExtra(intent, Intent.EXTRA_STREAM, null);
                        LogUtils.debug("EditWidget", "<handleShareIntent> mExternalShareTXTUri: " + shareStreamUri);
                    }

                } else if (type.startsWith("image/")) {
                    Uri uri = IntentExtras.getParcelableExtra(intent, Intent.EXTRA_STREAM, null);
                    if (uri != null) {
                        shareImageUris.add(uri);
                    }

                } else {
                    // 检测到外部分享文件类型不支持，新增异常情况处理
                    LogUtils.debug("EditWidget", "<handleShareIntent> SEND share failed, type: " + type);
                    Toast.makeText(NotesApplication.getInstance().getApplicationContext(), NotesApplication.getInstance().getString(R.string.bad_share), Toast.LENGTH_SHORT).show();
                }

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (type.startsWith("image/")) {
                    ArrayList<Uri> imageUris = IntentExtras.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, null);
                    if (imageUris != null) {
                        for (Uri dbgUri : imageUris) {
                            LogUtils.debug("EditWidget", "share uri:" +dbgUri);
                        }
                        shareImageUris.addAll(imageUris);
                    }
                } else {
                    // 检测到外部分享文件类型不支持，新增异常情况处理
                    LogUtils.debug("EditWidget",  "<handleShareIntent> MULTIPLE share failed, type: " + type);
                    Toast.makeText(NotesApplication.getInstance().getApplicationContext(), NotesApplication.getInstance().getString(R.string.rebel_bad_share), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Pager adapter whose pages come from pageInfos. It keeps the fragments list and editFragment
     * up to date as pages are created and destroyed.
     */
    private class NotePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        NotePagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged destroys and rebuilds
         * all pages. The callers that clear pageInfos before calling it depend on this.
         */
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        /**
         * Removes only the first held fragment whose getWidgetMode() matches the destroyed one,
         * then stops, which avoids modifying the list while the loop continues over it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            EditWidgetFragment fragment = ((EditWidgetFragment) object);
            LogUtils.debug("EditWidget", "<destroyItem> position:" + position + " mPosition:" + currentPosition + " fragment.getPosition():" + fragment.getWidgetMode());

            for (EditWidgetFragment ws : fragments) {
                if (ws.getWidgetMode() == fragment.getWidgetMode()) {
                    fragments.remove(ws);
                    break;
                }
            }
        }

        /**
         * Always builds a new fragment configured from the page's NotePageInfo.
         * FragmentStatePagerAdapter calls this only when it has no live fragment for the position.
         */
        @Override
        public Fragment getItem(int position) {
            LogUtils.debug("EditWidget", "<getItem> mPosition:" + currentPosition + " position:" + position);
            NotePageInfo info = pageInfos.get(position);

            EditWidgetFragment fragment = new EditWidgetFragment();
            fragment.restoreState(info);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageInfos.size();
        }

        /**
         * Records every fragment the pager attaches. The one at currentPosition becomes
         * editFragment, so the title bar and listeners have a target before any onPageSelected
         * callback.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EditWidgetFragment fragment = (EditWidgetFragment) super.instantiateItem(container, position);
            fragments.add(fragment);

            if (position == currentPosition) {
                editFragment = fragment;
            }
            return fragment;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    public void onPagesReady() {
    }

    public void onPagesCleared() {
    }

    /**
     * Looks up views from activity_edit_widget, so it must run after setContentView.
     */
    private void initViews() {
        titleView = (NotesEditTitleView) findViewById(R.id.edit_title);
        titleView.setBackgroundResource(R.drawable.title_bg);
        titleView.setOnTitleClickListener(titleClickListener);
        titleView.setLeftButtonClickListener(titleLeftListener);

        rootLayout = findViewById(R.id.root_layout);
        viewPager = (CustomViewPager) findViewById(R.id.ContentPager);
    }

    /**
     * Builds the page list for view mode from the notes provider, or a single new-note page
     * through addNotes for any other action. isFromHiboard shows only the first note with
     * is_default=3, or adds a new note when NotesUtils reports none. isFromUpnp shows only the
     * first note whose title matches upnpDocumentTitle. Otherwise every row of the query becomes a
     * page, and recycle mode drops the has_passwd filter.
     */
    private void initViewPage(long id) {
        if (EditAction.ACTION_VIEW.equals(currentAction)) {
            Cursor cur = null;
            try {
                if (isFromHiboard) {
                    if (NotesUtils.getHiboardNoteCount() > 0) {
                        cur = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id", "is_default"},
                                "dirty<2 AND has_passwd<2 AND is_default=3", null, NotesUtils.getIdSortOrder());
                        if (cur != null && cur.moveToNext()) {
                            NotePageInfo info = new NotePageInfo();
                            info.action = currentAction;
                            info.position = cur.getPosition();
                            info.showInputKeyboard = showInputKeyboard;
                            info.noteId = cur.getInt(cur.getColumnIndex("_id"));
                            pageInfos.add(info);
                            // The selection already requires is_default=3, so the row found here
                            // also becomes the current page.
                            if (cur.getLong(cur.getColumnIndex("is_default")) == 3L) {
                                currentPosition = cur.getPosition();
                                LogUtils.debug("EditWidget", "onCreate current position: " + currentPosition);
                            }
                        }
                    } else {
                        addNotes(currentPosition);
                    }
                } else if (isFromUpnp) {
                    LogUtils.debug("EditWidget", "<initViewPage> UpnpDocTitle: " + upnpDocumentTitle);
                    cur = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"},
                            "dirty<2 AND has_passwd<2 AND note_title like ?",
                            new String[]{String.valueOf(upnpDocumentTitle)}, NotesUtils.getNoteSortOrder());
                    // No note matches the Upnp title, so a new note is added instead. The return
                    // skips the second adapter setup below.
                    if (cur != null && cur.getCount() > 0) {
                        cur.moveToFirst();
                        NotePageInfo info = new NotePageInfo();
                        info.action = currentAction;
                        info.position = cur.getPosition();
                        info.showInputKeyboard = showInputKeyboard;
                        info.noteId = cur.getInt(cur.getColumnIndex("_id"));
                        info.isFromUpnp = isFromUpnp;
                        info.upnpDocumentTitle = upnpDocumentTitle;
                        info.upnpImageUris = upnpImageUris;
                        pageInfos.add(info);
                        currentPosition = cur.getPosition();
                    } else {
                        addNotes(currentPosition);
                        return;
                    }
                } else {
                    String selection = isRecycle ? "dirty<2" : "dirty<2 AND has_passwd<2";
                    cur = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"},
                            selection, null, NotesUtils.getNoteSortOrder());
                    if (cur != null && cur.getCount() > 0) {
                        while (cur.moveToNext()) {
                            NotePageInfo info = new NotePageInfo();
                            info.action = currentAction;
                            info.position = cur.getPosition();
                            info.showInputKeyboard = showInputKeyboard;
                            info.noteId = cur.getInt(cur.getColumnIndex("_id"));
                            pageInfos.add(info);
                            // An id of 0 means no target note, and currentPosition keeps the
                            // launch "position" extra. Example: id 42 on the third row makes
                            // currentPosition 2.
                            if (id != 0) {
                                if (cur.getLong(cur.getColumnIndex("_id")) == id) {
                                    currentPosition = cur.getPosition();
                                    LogUtils.debug("EditWidget", "onCreate current position: " + currentPosition);
                                    // When the note was opened from an alarm notification, its
                                    // "state" column is written back to 0 through the note's own
                                    // URI.
                                    if (isAlarmNotification) {
                                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
                                        ContentValues values = new ContentValues();
                                        values.put("state", Integer.valueOf(0));
                                        int num = NotesApplication.getInstance().getContentResolver().update(uri, values, null, null);
                                        LogUtils.debug("EditWidget", "launch from dialog or notification, update alarm state to 0, id=" + id + ", num=" + num);
                                    }
                                }
                            }
                        }
                    } else {
                        addNotes(currentPosition);
                        return;
                    }
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            // Clamps an out-of-range launch position to the last page. Example: position 7 with 3
            // pages becomes 2.
            if (currentPosition >= pageInfos.size()) {
                currentPosition = pageInfos.size() - 1;
            }
            // Starting on the first page marks it as already selected, so the first selection
            // there does not count as -1.
            if (currentPosition == 0) {
                lastSelectedPosition = 0;
            }
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            pagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager.setCurrentItem(currentPosition);
        } else {
            addNotes(currentPosition);
        }
    }

    /**
     * True when the current fragment is in stateNew or stateEdit2. refreshTitleBar then shows the
     * undo/redo title bar, and the save, undo and redo button updates apply only in this state.
     */
    private boolean isInSpecialState() {
        return editFragment != null &&
                (EditWidgetFragment.stateNew.equals(editFragment.getFragmentState()) ||
                        EditWidgetFragment.stateEdit2.equals(editFragment.getFragmentState()));
    }

    /**
     * Marks the launch as recycle mode when the note's has_passwd is 2. Recycle mode locks swiping
     * and shows the recycle title bar. A query that returns no row makes getLong throw; the
     * exception is caught and logged and isRecycle keeps its earlier value.
     */
    private void judgeIsRecycleNote(long id) {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
        Cursor myCursor = null;
        try {
            myCursor = getContentResolver().query(uri, new String[]{"has_passwd"}, null, null, null);
            if (myCursor != null) {
                myCursor.moveToFirst();
                long hasPasswd = myCursor.getLong(myCursor.getColumnIndex("has_passwd"));
                if (hasPasswd == 2) {
                    isRecycle = true;
                } else {
                    isRecycle = false;
                }
            }
            LogUtils.debug("EditWidget", "judgeIsRecycleNote mIsRecyle: " + isRecycle);
            if (isRecycle) {
                resetPager();
                updateTitleBar();
            }
        } catch (Exception e) {
            LogUtils.error("EditWidget", "judgeIsRecycleNote find hasPasswd failed! : " + e);
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }
    }

    /**
     * Starts an explicit settings screen for a result, passing this app's package name. The
     * request code comes back to onActivityResult; onCreate passes 100.
     */
    private void launchSettings(int requestCode) {
        LogUtils.debug("EditWidget", "---launchSettings---requestCode:" + requestCode);
        ComponentName cn = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(cn);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Registers three receivers: close-system-dialogs for the home key, an in-app local finish
     * action, and screen off. unregisterReceivers undoes all three.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);

        IntentFilter filterInner = new IntentFilter();
        filterInner.addAction("com.vivo.notes.inner.finish");
        localBroadcastManager.registerReceiver(innerFinishReceiver, filterInner);

        IntentFilter filterScreenOff = new IntentFilter();
        filterScreenOff.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filterScreenOff);
    }

    /**
     * Sets up the status bar and title margin, then pads the root layout's bottom by the IME inset
     * so content stays above the keyboard.
     */
    private void setupKeyboardListener() {
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.fitStatusBar(titleView);
        updateTitleTopMargin();
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new ImeInsetsListener() {
            @Override
            public void onImeInsetsChanged(boolean imeVisible, int bottomInset) {
                // The callback fires for every insets change. Returning when the bottom padding
                // already equals the inset avoids a needless layout pass.
                if (bottomInset == rootLayout.getPaddingBottom()) {
                    return;
                }
                rootLayout.setPadding(
                        rootLayout.getPaddingLeft(),  // 保持 left 不变
                        rootLayout.getPaddingTop(),   // 保持 top 不变
                        rootLayout.getPaddingEnd(),   // 保持 end 不变
                        bottomInset                   // 设置 bottom padding 为 IME 高度
                );
                rootLayout.requestLayout();
                // The fragment relayouts its content after the padding change, since its available
                // height has changed.
                if (editFragment != null) {
                    editFragment.relayoutContent();
                }
            }
        });
    }

    /**
     * Keeps editFragment, currentPosition, isRecycle and the title bar matched to the selected
     * page, and reports scroll statistics.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (!hasReportedScroll) {
                StatsReporter.reportCounted(getApplicationContext(),
                        "013|002|10|040", StatsReporter.MODE_ONCE, null, null, Boolean.FALSE);
                hasReportedScroll = true;
            }

            userScrolled = true;

            // Sends a weekly error report with errortype 7 when a scroll happens while the current
            // fragment is not in stateEdit. Any exception, such as a null editFragment, is only
            // logged.
            try {
                if (!EditWidgetFragment.stateEdit.equals(editFragment.getFragmentState())) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("errortype", "7");
                    StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(),
                            "00006|040",
                            Long.toString(System.currentTimeMillis()), "0", params);
                }
            } catch (Exception e) {
                LogUtils.error("EditWidget", e.getMessage());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Order matters. First the outgoing fragment is put into its error state. Then the
        // fragment for the new position is looked up, the page's recycle flag and title bar are
        // applied, and currentPosition is updated. Last, the old fragment is told it is
        // unselected. If no held fragment matches the position, editFragment keeps its previous
        // value.
        @Override
        public void onPageSelected(int position) {
            LogUtils.debug("EditWidget", "myOnPagerChangeListener onPageSelected position: " + position + " mPosition:" + currentPosition);
            if (currentPosition != position) {
                if (editFragment != null) {
                    editFragment.setErrorState();
                }
            }

            EditWidgetFragment oldFragment = editFragment;
            for (EditWidgetFragment fragment : fragments) {
                if (fragment.getWidgetMode() == position) {
                    editFragment = fragment;
                    break;
                }
            }

            // Page info for the new position; getCount is pageInfos.size(), so the pager only
            // reports positions inside the list.
            NotePageInfo curInfo = pageInfos.get(position);

            if (currentPosition != position) {
                isRecycle = curInfo.isRecycle;
                LogUtils.debug("EditWidget", "myOnPagerChangeListener onPageSelected mIsRecyle: " + isRecycle);
                // Pages flagged hideTitleButtons get the bare title bar and a fixed navigation bar
                // color. Other pages take the navigation bar color from their note's color.
                if (curInfo.hideTitleButtons) {
                    resetTitleBar();

                    if (NotesStaticUtils.sIsApi33Allowed) {
                        getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.note_color_ffffff));
                    } else {
                        getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.color_transparent));
                    }
                } else {
                    updateTitleBar();
                    if (editFragment != null) {
                        NotesUtils.setNavigationBarColorByStyle(EditWidget.this,
                                editFragment.getEditorHelper().getNoteInfo().getColor());
                    }
                }
            }
            currentPosition = position;

            // Skipped for the very first selection, while lastSelectedPosition is still -1.
            if (-1 != lastSelectedPosition) {
                NotesStaticUtils.showEncryptedContent(getApplicationContext());
            }

            if (oldFragment != null && oldFragment != editFragment) {
                oldFragment.onPageUnselected();
            }
            lastSelectedPosition = position;
        }
    };

    /**
     * Routes the in-app finish broadcast through editFragment.handleBackPressed, so the page
     * closes as if back were pressed instead of the activity finishing directly.
     */
    BroadcastReceiver innerFinishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("EditWidget", "action========" + action);

            if ("com.vivo.notes.inner.finish".equals(action)) {
                LogUtils.debug("EditWidget", "--InnerActionUtils.ACTION_INNER_FINISH--");
                if (editFragment != null) {
                    editFragment.handleBackPressed();
                }
            }
        }
    };

    /**
     * Reacts only when the "reason" extra is "homekey"; String.valueOf turns a null reason into
     * "null", which fails the first test. sIsHomeKeyPressed is set only while the current note is
     * encrypted, and onDestroy then skips showEncryptedContent. Any open permission dialog is
     * dismissed.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            SecurityWrappedIntent wrappedIntent = new SecurityWrappedIntent(intent);
            String reason = IntentExtras.getStringExtra(wrappedIntent, "reason", null);
            LogUtils.debug(EditWidget.TAG, "------function key has been touched------reason=" + reason);
            if (!String.valueOf(reason).equals("null") && reason.equals("homekey")) {
                if (!(editFragment == null || !editFragment.isEncrypted)) {
                    NotesStaticUtils.sIsHomeKeyPressed = true;
                }
                PermissionUtils.dismissPermissionDialogForActivity();
            }
        }
    }

    /**
     * Edit-mode title bar. The right button runs confirmListener (undo), button 1 runs
     * cancelListener (redo) and button 2 runs titleSaveListener. The return button is hidden in
     * multi-window mode. The right icon's saved visibility from showRightIcon is reapplied last,
     * since the button 1 setup above would otherwise override it.
     */
    public void setupNormalTitleBar() {
        if (NotesStaticUtils.isInMultiWindowModeReflect(this)) {
            titleView.hideReturnButton();
        } else {
            titleView.showReturnButton();
        }
        updateStatusBarColor();
        titleView.showEditMode();
        titleView.setRightButtonClickListener(confirmListener);
        titleView.setButtonVisibility(1, View.VISIBLE);
        titleView.setButtonVisibility(2, View.VISIBLE);

        titleView.setButtonClickListener(1, cancelListener);
        titleView.setButtonClickListener(2, titleSaveListener);

        updateSaveButtonState();

        setRightIconVisible(showRightIcon);
    }

    /**
     * View-mode title bar. The right button shows the stamp icon for the current note and toggles
     * the stamp; buttons 1 and 2 are hidden.
     */
    public void setupViewTitleBar() {
        updateStatusBarColor();
        titleView.showRightButtons();
        titleView.setRightButtonIcon(NotesUtils.getNoteIconRes(editFragment));
        titleView.setRightButtonClickListener(markNotesClickListener);

        titleView.setButtonVisibility(1, View.GONE);
        titleView.setButtonVisibility(2, View.GONE);

        titleView.setButtonClickListener(2, markNotesListener);
    }

    /**
     * Chooses the recycle title bar when isRecycle is set, otherwise the view-mode bar.
     */
    public void updateTitleBar() {
        if (isRecycle) {
            updateStatusBarColor();
            showRecycleTitleBar();
        } else {
            setupViewTitleBar();
        }

    }

    /**
     * Does nothing until a current fragment exists. Special note types get white status bar and
     * title icons; all others get dark icons.
     */
    public void updateStatusBarColor() {
        if (editFragment == null) {
            return;
        }
        boolean isLightColor = NotesUtils.isSpecialNoteType(editFragment.getEditorHelper());
        NotesUtils.setStampOverride(isLightColor);
        titleView.setIsUseWhiteIcon(isLightColor);
        if (isLightColor) {
            StatusBarUtils.useWhiteIcons(this);
        } else {
            StatusBarUtils.useDarkIcons(this);
        }
    }

    /**
     * Outside the special state the buttons are left as they are. Inside it, the right (undo)
     * button is enabled only when CommandQueue can undo, and button 1 (redo) only when it can
     * redo.
     */
    public void updateSaveButtonState() {
        if (isInSpecialState()) {
            if (CommandQueue.getInstance().canUndo()) {
                titleView.setRightButtonEnable(true);
            } else {
                titleView.setRightButtonEnable(false);
            }

            if (CommandQueue.getInstance().canRedo()) {
                titleView.setButtonEnabled(1, true);
            } else {
                titleView.setButtonEnabled(1, false);
            }
        }
    }

    /**
     * Remembers the last value given to setRightIconVisible, so setupNormalTitleBar can reapply it
     * after rebuilding the bar.
     */
    private boolean showRightIcon = true;

    /**
     * Switches the right icon and button 1 together.
     */
    public void setRightIconVisible(boolean visible) {
        showRightIcon = visible;
        if (visible) {
            titleView.setRightIconVisiable(View.VISIBLE);
            titleView.setButtonVisibility(1, View.VISIBLE);
        } else {
            titleView.setRightIconVisiable(View.GONE);
            titleView.setButtonVisibility(1, View.GONE);
        }
    }

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (editFragment != null) {
                editFragment.onTitleClick();
            }
        }
    };

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            editFragment.onRightButtonClick();
        }
    };

    /**
     * Ignores rapid repeat clicks, forwards the click to the current fragment, then records a
     * usage event.
     */
    private View.OnClickListener markNotesListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            if (editFragment != null) {
                editFragment.onMarkButtonClick(view);
            }
            ReportUtils.trackEventVarargs("015|000|01|040",
                    true, "module_name", "4");
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (NotesStaticUtils.isFastClick()) {
                return;
            }

            ArrayList<String> strList = new ArrayList();
            strList.add(EditWidget.this.getString(R.string.send_by_other_app));
            strList.add(EditWidget.this.getString(R.string.save_as_file));
            strList.add(EditWidget.this.getString(R.string.save_as_word));
            if (NotesUtils.isStampedNote(editFragment)) {
                strList.add(EditWidget.this.getString(R.string.mark_note_off));
            } else {
                strList.add(EditWidget.this.getString(R.string.mark_note_on));
            }

            editFragment.showMoreOptions();
        }
    };

    private View.OnClickListener moreOrDoneListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (NotesStaticUtils.isFastClick()) {
                return;
            }

            ArrayList<String> strList = new ArrayList();
            strList.add(EditWidget.this.getString(R.string.restore_text));
            strList.add(EditWidget.this.getString(R.string.completely_delete));
        }
    };

    private View.OnClickListener titleLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtils.debug("EditWidget", "---click title left btn---");
            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            if (editFragment != null) {
                editFragment.onTitleLeftClick();
            }
        }
    };

    private View.OnClickListener titleSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug(TAG, "Title right save btn is clicked! ");

            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            editFragment.onTitleSaveClick();
        }
    };

    /**
     * Toggles the note stamp through markCallback and refreshes the title bar at once.
     * markCallback refreshes it again when the toggle reports its result.
     */
    private View.OnClickListener markNotesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("EditWidget", "mark notes btn click");
            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            NotesUtils.toggleNoteStamp(editFragment, markCallback);
            setupViewTitleBar();
            ReportUtils.trackEventVarargs("015|000|01|040",
                    true, "module_name", "2");
        }
    };

    /**
     * Skipped once the activity is finishing. Otherwise the UI work moves to the main thread with
     * runOnUiThread, where the bar is rebuilt and a snackbar says whether the note is now stamped.
     */
    private ThreadPoolUtils.ResultCallback markCallback = new ThreadPoolUtils.ResultCallback<Boolean>() {
        @Override
        public void onResult(final Boolean isMarkNote) {
            if (!EditWidget.this.isFinishing()) {
                EditWidget.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EditWidget.this.setupViewTitleBar();
                        final String noteString = isMarkNote ?
                                NotesApplication.getInstance().getResources().getString(R.string.mark_notes) :
                                NotesApplication.getInstance().getResources().getString(R.string.unmark_notes);
                        ActivityTracker.showSnackbar(noteString);
                    }
                });
            }
        }
    };

    private View.OnClickListener moveNotesListener = new View.OnClickListener() {
        public void onClick(View v) {
            LogUtils.debug("EditWidget", "move notes btn click");
            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            editFragment.startRecording();
        }
    };

    /**
     * Wired to title button 1 in the edit bar. It redoes through CommandQueue and, when something
     * was redone, refreshes the undo/redo buttons and restores record spans. The event is recorded
     * on every click that passes the fast-click check.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            if (CommandQueue.getInstance().redoCommand()) {
                updateSaveButtonState();
                if (editFragment != null) {
                    editFragment.restoreRecordSpans();
                    editFragment.clearMarkedParagraphSpans();
                }
            }
            ReportUtils.trackEventVarargs("006|012|01|040", true, "is_cancel", "false");
        }
    };

    /**
     * Wired to the right title button in the edit bar. When the current command's state.first is
     * true, a snackbar is shown and nothing is undone. Otherwise state.second puts the fragment
     * into its error state before the undo, and a successful undo refreshes the buttons and clears
     * marked paragraph spans.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            Pair<Boolean, Boolean> state = CommandQueue.getInstance().getCurrentCommandState();
            if (state.first) {
                ActivityTracker.showSnackbar(getResources().getString(R.string.checklist_count));
            } else {
                if (state.second) {
                    if (editFragment != null) {
                        editFragment.setErrorState();
                    }
                }
                if (CommandQueue.getInstance().undoCommand()) {
                    updateSaveButtonState();
                    if (editFragment != null) {
                        editFragment.clearMarkedParagraphSpans();
                    }
                }
            }
            ReportUtils.trackEventVarargs("006|012|01|040", true, "is_cancel", "true");
        }
    };

    /**
     * Runs on the UI thread unless the activity is finishing, and sets button 1's icon to the
     * resource id in the result, but only outside the special state.
     */
    private ThreadPoolUtils.ResultCallback progressCallback = new ThreadPoolUtils.ResultCallback<Integer>() {
        @Override
        public void onResult(final Integer result) {
            if (!EditWidget.this.isFinishing()) {
                EditWidget.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInSpecialState()){
                            titleView.setButtonIcon(1, result);
                        }
                    }
                });
            }
        }
    };

    /**
     * Appends one new-note page and attaches a fresh adapter showing it at the given position. The
     * first matching source wins: app widget config, then (when both voice title and content are
     * null) express content, share, Upnp, exhibition widget, and finally a normal add. If either
     * voice field is set, the page carries the voice-create data. Example: an image share with no
     * text gives a page with isFromShare true and only shareImageUris set.
     */
    public void addNotes(int position) {
        LogUtils.debug(TAG, "---addNotes---isInMultiWindowMode=" + NotesStaticUtils.isInMultiWindowModeReflect(this));
        currentAction = EditAction.ACTION_ADD;
        NotePageInfo info = new NotePageInfo();
        info.action = currentAction;
        if (isFromAppWidgetConfig) {
            LogUtils.debug(TAG, "<addNotes> 1: FromAppWidget --");
            info.position = 0;
            info.isFromAppWidgetConfig = isFromAppWidgetConfig;
            info.showInputKeyboard = showInputKeyboard;
        } else if (voiceCreateContent == null && voiceCreateTitle == null) {
            if (expressContent != null) {
                LogUtils.debug(TAG, "<addNotes> 3: from ExpressCreate --");
                info.position = 0;
                info.operationType = operationType;
                // Express-create pages always open without the keyboard, whatever
                // showInputKeyboard holds.
                info.showInputKeyboard = false;
                info.expressContent = expressContent;
                info.tipsTime = tipsTime;
            } else if (isFromShare) {
                LogUtils.debug(TAG, "<addNotes> 4: from FromShare --");
                getIntent().getExtras();
                info.isFromShare = isFromShare;
                info.position = 0;
                // Empty share fields are left null in the page info rather than copied as empty
                // strings.
                if (!TextUtils.isEmpty(shareTitle)) {
                    info.shareTitle = shareTitle;
                }
                if (!TextUtils.isEmpty(shareText)) {
                    info.shareText = shareText;
                }
                if (shareStreamUri != null) {
                    info.shareStreamUri = shareStreamUri;
                }
                if (!shareImageUris.isEmpty()) {
                    info.shareImageUris = shareImageUris;
                }
            } else if (isFromUpnp) {
                LogUtils.debug(TAG, "<addNotes> 6: from From UpnpService --");
                info.isFromUpnp = isFromUpnp;
                info.position = 0;
                if (!TextUtils.isEmpty(upnpDocumentTitle)) {
                    info.upnpDocumentTitle = upnpDocumentTitle;
                }
                if (!upnpImageUris.isEmpty()) {
                    info.upnpImageUris = upnpImageUris;
                }
            } else if (widgetId != -1) {
                LogUtils.debug(TAG, "<addNotes> 7: from From Exhibition --");
                info.widgetId = widgetId;
            } else {
                LogUtils.debug(TAG, "<addNotes> 5: from normal add --");
                info.action = currentAction;
                info.position = 0;
                info.operationType = operationType;
                info.showInputKeyboard = showInputKeyboard;
            }
        } else {
            LogUtils.debug(TAG, "<addNotes> 2: from VoiceCreate --");
            info.position = 0;
            info.operationType = operationType;
            info.voiceCreateTitle = voiceCreateTitle;
            info.voiceCreateContent = voiceCreateContent;
            info.voiceCreateAlarm = voiceCreateAlarm;
            info.createAlarmMillis = createAlarmMillis;
            info.comeFrom = comeFrom;
            info.showInputKeyboard = showInputKeyboard;
        }
        pageInfos.add(info);
        currentPosition = position;
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Only acts in the special state. The disabled icon variant depends on sIsApi33Allowed, and
     * enableTitleSaveButton mirrors it.
     */
    public void disableTitleSaveButton() {
        LogUtils.debug(TAG, "==disableTitleSaveButton==");
        if (isInSpecialState()) {
            titleView.setButtonEnabled(2, false);
            titleView.setButtonIcon(2,
                    NotesStaticUtils.sIsApi33Allowed ? R.drawable.title_btn_save_disabled_in_om4 :
                            R.drawable.title_btn_save_disabled);
        }
    }

    /**
     * Stops the user from swiping between pages; unlockPager turns swiping back on.
     */
    public void resetPager() {
        viewPager.disableSwipe();
    }

    /**
     * The current fragment gets the first chance at every key event, and the activity handles only
     * what the fragment leaves.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (editFragment != null) {
            if (editFragment.handleKeyEvent(event)) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void enableTitleSaveButton() {
        LogUtils.debug(TAG, "==enableTitleSaveButton==");
        if (isInSpecialState()) {
            titleView.setButtonEnabled(2, true);
            titleView.setButtonIcon(2,
                    NotesStaticUtils.sIsApi33Allowed ? R.drawable.title_btn_save_in_om4 :
                            R.drawable.title_btn_save);
        }
    }

    public void unlockPager() {
        // Recycle mode keeps swiping locked.
        if (!isRecycle) {
            viewPager.enableSwipe();
        }
    }

    /**
     * Sets timerStopped before removing the pending tick, so a save already running on the
     * executor also skips rescheduling. It uses timerHandler directly, which exists only after
     * startTimerTask has run once.
     */
    public void stopTimerTask() {
        LogUtils.debug("EditWidget", "stop startTimerTask-----------");
        timerStopped = true;
        timerHandler.removeMessages(0);
    }

    /**
     * Recolors the status bar, then shows the edit bar in the special state and the view bar
     * otherwise.
     */
    public void refreshTitleBar() {
        updateStatusBarColor();
        if (isInSpecialState()) {
            setupNormalTitleBar();
        } else {
            setupViewTitleBar();
        }
    }

    public int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Wraps the launch intent in SecurityWrappedIntent once and stores it with setIntent, so later
     * calls return that same wrapper.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!(intent instanceof SecurityWrappedIntent)) {
            intent = new SecurityWrappedIntent(intent);
            setIntent(intent);
        }
        return intent;
    }

    public List<NotePageInfo> getPageInfos() {
        return pageInfos;
    }

    public String getCurrentAction() {
        return currentAction;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Compares by identity with editFragment.
     */
    public boolean isCurrentFragmentShowing(NotesBaseFragment fragment) {
        boolean fragmentShow = fragment == editFragment;
        LogUtils.debug(TAG, "isCurrentFragmentShowing isFragmentShowing:" + fragmentShow);
        return fragmentShow;
    }

    /**
     * Request 100 comes from launchSettings(100). On RESULT_OK (-1), content is blurred again and
     * isFromHiboard notes are saved. On RESULT_CANCELED (0), the screen is treated as off. Notes
     * is then restarted as a fresh task, using FLAG_ACTIVITY_CLEAR_TASK and
     * FLAG_ACTIVITY_NEW_TASK, or the activity simply finishes for isFromHiboard
     * launches.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 100:
                LogUtils.debug(TAG, "----resultCode---" + resultCode);
                if (resultCode == -1) {
                    NotesStaticUtils.sIsScreenOff = false;
                    NotesStaticUtils.blurEncryptedContent(getApplicationContext());
                    if (isFromHiboard && editFragment != null) {
                        editFragment.saveNoteTaskAsync();
                    }
                } else if (resultCode == 0) {
                    NotesStaticUtils.sIsScreenOff = true;
                    if (isFromHiboard) {
                        finish();
                    } else {
                        Intent i = new Intent(this, Notes.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.debug(TAG, "-----onBackPressed-----");
        // The activity's default back handling runs only when there is no current fragment or the
        // fragment does not consume the press.
        if (editFragment == null || !editFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Every held fragment saves through onPauseSave before the title margin is recomputed for the
     * new window state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug(TAG, "onConfigurationChanged");
        LogUtils.debug(TAG, "<onConfigurationChanged> isInMultiWindowModeReflect: " + NotesStaticUtils.isInMultiWindowModeReflect(this));
        for (EditWidgetFragment fragment : fragments) {
            if (fragment != null) {
                fragment.onPauseSave();
            }
        }
        // multiwindow statebar hide
        updateTitleTopMargin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "------onCreate------savedInstanceState=" + savedInstanceState);
        // The theme must be set before super.onCreate and setContentView to take effect.
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.SetActivityThemeNoActionBarWithStatusBar);
        }
        Intent intent = getIntent();
        if (intent != null) {
            needFinish = IntentExtras.getBooleanExtra(intent, AgreementActivity.FROM_AGREEMENT_KEY, false);
            currentAction = intent.getAction();
        }

        // On API 31 and later without the accepted agreement, this shows a disclaimer layout,
        // starts the agreement screen and finishes. No receivers, pages or timers are created, and
        // needFinish sends onDestroy down its short path.
        if (NotesStaticUtils.isApi31OrLater() && !NotesUtils.isAgreementAccepted(this)) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.disclaimer);
            needFinish = true;
            AgreementActivity.start(this, 2);
            finish();
            return;
        }
        keyHandler.checkAgreementVersion();

        if (NotesStaticUtils.sNeedAgreementUpdate) {
            keyHandler.showAgreementDialog();
        }
        // Widget launch actions are mapped to the editor's view and add actions; initViewPage only
        // builds the full note list for the view action.
        if ("WIDGET_VIEW_NOTE".equals(currentAction)) {
            currentAction = EditAction.ACTION_VIEW;
        } else if ("WIDGET_ADD_NOTE".equals(currentAction)) {
            currentAction = EditAction.ACTION_ADD;
        }

        Bundle extras = intent.getExtras();
        int flags = intent.getFlags();

        // Receivers are created and registered before any launch data is parsed.
        homeKeyReceiver = new HomeKeyReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        screenOffReceiver = new ScreenOffReceiver();
        registerReceivers();

        handleShareIntent(intent);

        // On multi-display devices the id of the display this activity runs on is stored in the
        // application.
        if (NotesStaticUtils.isApi28OrLater() && NotesStaticUtils.isMultiDisplay()) {
            Display display = (Display) ReflectionUtils.on(this).call("getDisplay").get();
            int displayId = display.getDisplayId();
            NotesApplication.setDisplayScreen(displayId);
            LogUtils.debug(TAG, "is Multi Display, display id =" + displayId);
        }

        // A multi-window (floating) launch always opens a new note and marks the application as
        // floating.
        if (NotesStaticUtils.isInMultiWindowModeReflect(this)) {
            LogUtils.debug(TAG, "is Floating Window, setFloatingFlag true");
            NotesApplication.setFloating(true);
            currentAction = EditAction.ACTION_ADD;
        }
        LaunchFromUtils.recordWidgetSource(this, getIntent());
        
        long id = 0;
        // Share launches skip these extras, so they keep the field defaults, such as operationType
        // -1 and widgetId -1.
        if (extras != null && !isFromShare) {
            extras.getBoolean("isNoteAppLocked");
            isAlarmDialog = extras.getInt("alarmDialog") == 1 ? true : false;
            isEncrypted = extras.getBoolean("isEncrypted");
            operationType = extras.getInt("operation", -1);
            isFromAppWidgetConfig = extras.getBoolean("isFromAppWidgetConfig");
            voiceCreateTitle = extras.getString("voice_create_title");
            voiceCreateContent = extras.getString("voice_create_content");
            voiceCreateAlarm = extras.getString("voice_create_alarm");
            voiceCreateUri = extras.getString("voice_create_uri");
            comeFrom = extras.getString("come_from");
            createAlarmMillis = extras.getLong("create_alarm_millis");
            isFromHiboard = extras.getBoolean("isFromHiboard", false);
            // 添加Upnp相关内容
            isFromUpnp = extras.getBoolean("isFromUpnp", false);
            upnpDocumentTitle = extras.getString("upnpDocumentTitle", "");
            upnpImageUris = extras.getParcelableArrayList("upnpDocumentImageUri");
            // An alarm-dialog launch sends one broadcast to cancel the alarm notification and
            // another to close the alarm dialog activity.
            if (isAlarmDialog) {
                Intent alarmIntent = new Intent();
                alarmIntent.setComponent(new ComponentName("com.vivo.notes",
                        "com.vivo.notes.receiver.AlarmBroadcastReceiver"));
                alarmIntent.setAction("com.vivo.notes.AlarmNotification.CANCEL");
                sendBroadcast(alarmIntent);

                Intent closeIntent = new Intent();
                closeIntent.setAction("com.vivo.notes.AlarmDialogActivity.FINISH");
                closeIntent.setPackage("com.vivo.notes");
                sendBroadcast(closeIntent);
            }
            isAlarmNotification = extras.getInt("alarmNotification") == 1 ? true : false;
            // A launch from the alarm notification also closes the alarm dialog; initViewPage
            // later resets the note's alarm state.
            if (isAlarmNotification) {
                Intent closeIntent = new Intent();
                closeIntent.setAction("com.vivo.notes.AlarmDialogActivity.FINISH");
                closeIntent.setPackage("com.vivo.notes");
                sendBroadcast(closeIntent);
            }
            expressContent = extras.getString("content");
            tipsTime = extras.getLong("tips_time");
            sourceFrom = extras.getString("come_from");
            boolean isFromExhibition = extras.getBoolean("isFromExhibition");
            if (isFromExhibition) {
                widgetId = extras.getInt("widgetId");
            }
        }
        LogUtils.debug(TAG, "the flags is " + flags);
        LogUtils.debug(TAG, "the recent and launcher is 16384---1048576");
        // Runs only when no operation was requested. Encrypted launches call showEncryptedContent
        // and open settings with request 100, whose result onActivityResult handles. Other
        // launches call showEncryptedContent unless they come from the alarm dialog.
        if (-1 == operationType) {
            if (isEncrypted) {
                LogUtils.debug(TAG, "----------isFromWidget----------");
                NotesStaticUtils.showEncryptedContent(getApplicationContext());
                launchSettings(100);
            } else if (!isAlarmDialog) {
                NotesStaticUtils.showEncryptedContent(getApplicationContext());
            }
        }

        // super.onCreate runs only after the intent has been parsed and the receivers registered,
        // and the content view is set after it.
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        setContentView(R.layout.activity_edit_widget);

        initViews();

        TelephonyConfig.getInstance().init(this);

        LaunchFromUtils.reportLaunchSource(getApplicationContext(), intent, NotesStaticUtils.getReflectReferrer(this));

        boolean accessEnable = NotesUtils.shouldShowAccessTips(
                NotesApplication.getInstance().getApplicationContext());
        if (accessEnable) {
            needTips = true;
        }

        // Page position and note id come from the extras; an id of 0 tells initViewPage there is
        // no target note.
        currentPosition = 0;
        if (extras != null) {
            currentPosition = extras.getInt("position");
            id = extras.getLong("id");
        }
        LogUtils.debug(TAG, "onCreate bundle position: " + currentPosition + ", id: " + id);
        savedPosition = currentPosition;

        // Launches with come_from "globalsearch" check whether the target note is in the recycle
        // bin before the pages are built.
        if (IntentExtras.hasExtra(intent, "come_from", false) && "globalsearch".equals(IntentExtras.getStringExtra(intent, "come_from", ""))) {
            LaunchFromUtils.whereComeFromNotes = "com.vivo.globalsearch";
            judgeIsRecycleNote(id);
        }

        if (NotesStaticUtils.isHomePackage("com.vivo.simplelauncher")) {
            isSimpleLauncher = true;
        }
        try {
            // If the top-activity check throws, showInputKeyboard keeps its default of true.
            this.showInputKeyboard = NotesStaticUtils.isActivityTop(this, getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.debug(TAG, "showInputKeyboard: " + showInputKeyboard + ",mAction:" + currentAction);

        // The title bar is set up before the pages exist, so steps that need editFragment, such as
        // updateStatusBarColor, return early here.
        updateTitleBar();

        initViewPage(id);

        // Running-permission requests are posted 100 ms later and skipped for encrypted launches
        // and needFinish instances.
        if (!isEncrypted && !needFinish) {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    PermissionUtils.requestRunningPermissions(EditWidget.this);
                }
            }, 100);
        }

        NotesUtils.startDailyDataCollection();

        disableAutoFill();

        // The status bar and IME insets are set up last, after initViews has found titleView and
        // rootLayout.
        setupKeyboardListener();
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "-----onDestroy-----isNeedSaveTempNote=" + needSaveTempNote);
        // An instance marked needFinish only releases its receivers and handler thread, and skips
        // every other cleanup step below.
        if (needFinish) {
            unregisterReceivers();
            if (handlerThread != null) {
                handlerThread.quit();
            }
            super.onDestroy();
            return;
        }
        // Left set when onSaveInstanceState saved a floating note, so the floating state survives
        // this destroy.
        if (needSaveTempNote) {
            NotesApplication.setFloating(false);
        }

        // Skipped after a home key press on an encrypted note, flagged by HomeKeyReceiver.
        if (!NotesStaticUtils.sIsHomeKeyPressed) {
            NotesStaticUtils.showEncryptedContent(getApplicationContext());
        }

        CommandQueue.getInstance().clear();

        // Clearing the pages and notifying the adapter detaches every page before the caches and
        // threads go away.
        pageInfos.clear();
        fragments.clear();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        if (BitmapCacheHelper.getInstance(getApplicationContext()) != null) {
            BitmapCacheHelper.getInstance(getApplicationContext()).clearAll();
            BitmapCacheHelper.getInstance(getApplicationContext()).closeThreadPool();
        }
        if (HalfBitmapCache.getInstance() != null) {
            HalfBitmapCache.getInstance().clearAll();
        }

        unregisterReceivers();
        sharedState.clear();

        // Quitting the handler thread stops any further ticks; nulling timerHandler also makes a
        // save that finishes later skip rescheduling, since the runnable checks for null.
        if (handlerThread != null) {
            handlerThread.quit();
        }

        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }

        // shutdownNow interrupts a save in progress and drops queued saves; autoSaveNote checks
        // isShutdown and submits nothing more.
        if (saveExecutor != null) {
            saveExecutor.shutdownNow();
        }
        RecordSpan.clearCache();
        // Clears the stored intent's action.
        Intent intent = getIntent();
        intent.setAction(null);
        setIntent(intent);
        // 跟随Activity销毁组件
        ComponentManager.destroyAll();
        super.onDestroy();
    }

    /**
     * Content delivered by the scanner through a new intent (note_content text, image_path or
     * both) is added to the current fragment. Intents carrying neither extra are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.debug(TAG, "---onNewIntent---");
        super.onNewIntent(intent);
        if (intent != null) {
            String text = IntentExtras.getStringExtra(intent, "note_content", null);
            String imagePath = IntentExtras.getStringExtra(intent, "image_path", null);
            boolean added = text != null || imagePath != null;
            if (added && editFragment != null) {
                editFragment.addContentFromScanner(text, imagePath);
            }
        }
    }

    /**
     * The tips dialog is dismissed but needTips stays true, so onResume shows it again. The
     * auto-save timer stops here and startTimerTask restarts it on resume.
     */
    protected void onPause() {
        if (editFragment != null) {
            LogUtils.debug(TAG, "---onPause---mEditNoteFragment.getState()=" + editFragment.getFragmentState());
        }

        super.onPause();
        if (accessTipsDialog != null && accessTipsDialog.isShowing()) {
            accessTipsDialog.dismiss();
        }

        stopTimerTask();
    }

    /**
     * Only records that the screen went off. onWindowFocusChanged and onActivityResult read and
     * reset this flag.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug(TAG, "---ScreenOff---");
            NotesStaticUtils.sIsScreenOff = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.debug(TAG, "---onRequestPermissionsResult---requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
        // An empty result array, as when a request is cancelled, is ignored.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // Request 126: once granted, view mode rebuilds its pages from the provider through
            // reloadNotes and permissionRequested is cleared; a denial shows denied dialog 0.
            case 126:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (EditAction.ACTION_VIEW.equals(currentAction)) {
                        reloadNotes(currentPosition);
                    }

                    PermissionUtils.permissionRequested = false;
                    LogUtils.verbose(TAG, "===onRequestPermissionsResult == get the permission!");
                } else {
                    LogUtils.verbose(TAG, "===onRequestPermissionsResult == permission denied");
                    PermissionUtils.showPermissionDeniedDialog(this, 0);
                }
                break;
            // Request 127: the denied dialog appears only when the permission was denied and no
            // rationale would be shown.
            case 127:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
                        ActivityCompatHelper.shouldShowRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    break;
                } else {
                    PermissionUtils.showPermissionDeniedDialog(this, 1);
                    break;
                }
            case 128:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    PermissionUtils.showPermissionDeniedDialog(this, 2);
                }
                break;
            // Request 129: the denied dialog appears only when the permission was denied and a
            // rationale would be shown.
            case 129:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
                        !ActivityCompatHelper.shouldShowRationale(this, Manifest.permission.READ_CALENDAR)) {
                } else {
                    PermissionUtils.showPermissionDeniedDialog(this, 3);
                }
                break;
            // Request 131: a grant starts the fragment's speech SDK; a denial shows the dialog
            // only when a rationale would be shown.
            case 131:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    editFragment.initSpeechSdk();
                } else {
                    if (ActivityCompatHelper.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        PermissionUtils.showPermissionDeniedDialog(this, 3);
                    }
                }
                break;
            case 132:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    PermissionUtils.showPermissionDeniedDialog(this, 4);
                }
                break;
        }
    }

    protected void onRestart() {
        LogUtils.debug(TAG, "-----onRestart-----");
        super.onRestart();
    }

    /**
     * When the saved state holds content or title, which onSaveInstanceState writes only in
     * floating or multi-window mode, that note data goes out in a create-new-note broadcast to
     * this package with a fixed from_package value. Without it, multi-window mode only logs.
     * Otherwise the main Notes activity is restarted as a new task and this activity finishes.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "---onRestoreInstanceState---savedInstanceState=" + savedInstanceState);
        if (savedInstanceState != null &&
                (savedInstanceState.containsKey(STATE_CONTENT) ||
                        savedInstanceState.containsKey(STATE_TITLE))) {
            // The floating flag is cleared only when this activity is no longer in multi-window
            // mode.
            if (!NotesStaticUtils.isInMultiWindowModeReflect(this)) {
                NotesApplication.setFloating(false);
            }
            Intent intent = new Intent("vivo.intent.action.CREATE_NEW_NOTE");
            Bundle bundle = new Bundle();
            if (savedInstanceState.containsKey(STATE_TITLE)) {
                bundle.putString("note_title",
                        savedInstanceState.getString(STATE_TITLE));
            }
            if (savedInstanceState.containsKey(STATE_CONTENT)) {
                bundle.putString("note_content",
                        savedInstanceState.getString(STATE_CONTENT));
            }
            if (savedInstanceState.containsKey(STATE_URI)) {
                bundle.putString("note_uri",
                        savedInstanceState.getString(STATE_URI));
            }
            bundle.putString("from_package", "com.android.floatingball");
            intent.putExtras(bundle);
            intent.setPackage("com.vivo.notes");
            getApplicationContext().sendBroadcast(intent);
        } else if (NotesStaticUtils.isInMultiWindowModeReflect(this)) {
            LogUtils.debug(TAG, "isInMultiWindowMode()");
        } else {
            LogUtils.debug(TAG, "not isInMultiWindowMode()");
            try {
                Intent intent = new Intent(getApplicationContext(), Notes.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "onRestoreInstanceState:", e);
            }
            finish();
        }
    }

    protected void onResume() {
        LogUtils.debug(TAG, "---onResume---");
        super.onResume();
        // Forces a fresh layout pass of the root on every resume.
        rootLayout.requestLayout();

        NotesApplication.setEditWidgetActive(true);
        PermissionUtils.settingsOpened = false;

        // While the tips dialog is already showing, the return also skips startTimerTask for this
        // resume.
        if (needTips) {
            LogUtils.debug(TAG, "---need show tips---");
            if (accessTipsDialog != null && accessTipsDialog.isShowing()) {
                return;
            }

            showAccessTipsDialog();
        }

        startTimerTask();
    }

    /**
     * Only floating or multi-window mode saves anything: content, title and media URI, each only
     * when non-null, then super's state. In other modes nothing is written, and
     * onRestoreInstanceState then restarts the main activity instead.
     */
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.debug(TAG, "---onSaveInstanceState---isInMultiWindowMode()=" + NotesStaticUtils.isInMultiWindowModeReflect(this));
        if (NotesStaticUtils.isInMultiWindowModeReflect(this) || NotesApplication.isFloating()) {
            LogUtils.debug(TAG, "is floating window, save content, null != mEditWidgetFragment:" +
                    (editFragment != null));
            // Without a current fragment, nothing is saved and super.onSaveInstanceState is not
            // called.
            if (editFragment == null) {
                return;
            }
            if (editFragment.getContentText() != null) {
                outState.putString(STATE_CONTENT, editFragment.getContentText());
            }
            if (editFragment.getTitleText() != null) {
                outState.putString(STATE_TITLE, editFragment.getTitleText());
            }
            if (editFragment.getMediaUri() != null) {
                outState.putString(STATE_URI, editFragment.getMediaUri().toString());
            }
            // Tells onDestroy to leave the floating flag set, since the note continues through the
            // saved state.
            needSaveTempNote = false;
            super.onSaveInstanceState(outState);
        }
    }

    protected void onStop() {
        LogUtils.debug(TAG, "---onStop---");
        super.onStop();

        requestRootLayout();
        NotesApplication.setEditWidgetActive(false);
    }

    /**
     * Locks the note again after the screen went off. When the current note is encrypted, the app
     * lock is not on, the window gains focus and the note chooser does not hold focus, the flag is
     * reset and the fragment opens settings with request 10. Every focus change is then forwarded
     * to the fragment.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (editFragment == null) {
            return;
        }
        LogUtils.debug(TAG, "-----StaticUtils.isScreenOff=" + NotesStaticUtils.sIsScreenOff + "    isEncrypted="
                + editFragment.isEncrypted + "    hasFocus=" + hasFocus + "    !StaticUtils.isNoteChooserActivityFocus=" + !NotesStaticUtils.sIsNoteChooserActivityFocus);
        if (NotesStaticUtils.sIsScreenOff && editFragment.isEncrypted
                && !NotesUtils.isNoteLocked() && hasFocus && !NotesStaticUtils.sIsNoteChooserActivityFocus) {
            LogUtils.debug(TAG, "---onWindowFocusChanged launchSettings---");
            NotesStaticUtils.sIsScreenOff = false;
            NotesStaticUtils.showEncryptedContent(getApplicationContext());
            editFragment.launchSettings(10);
        }
        // Gaining focus means the note chooser no longer holds it, so its flag is cleared.
        if (hasFocus) {
            NotesStaticUtils.sIsNoteChooserActivityFocus = false;
        }
        editFragment.setPendingFocus(hasFocus);
    }

    public void requestRootLayout() {
        rootLayout.requestLayout();
    }

    /**
     * Rebuilds the pages from every note matching dirty<2 and has_passwd<2 and shows the given
     * position clamped to range. Example: position 5 with 3 notes shows page 2, and -1 shows page
     * 0. When no note matches, the activity finishes. Exceptions are printed and the cursor is
     * always closed.
     */
    public void reloadNotes(int position) {
        pageInfos.clear();
        fragments.clear();
        // Notifying after the clear makes the old adapter drop its pages (getItemPosition returns
        // POSITION_NONE) before the new adapter is attached.
        pagerAdapter.notifyDataSetChanged();
        Cursor cur = null;
        try {
            String selection = "dirty<2 AND has_passwd<2";
            cur = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"},
                    selection, null, NotesUtils.getNoteSortOrder());
            if (cur == null || cur.getCount() <= 0) {
                pagerAdapter.notifyDataSetChanged();
                finish();
            } else {
                while (cur.moveToNext()) {
                    NotePageInfo info = new NotePageInfo();
                    info.action = currentAction;
                    info.position = cur.getPosition();
                    info.showInputKeyboard = showInputKeyboard;
                    info.noteId = cur.getInt(cur.getColumnIndex("_id"));
                    pageInfos.add(info);
                }
                if (position > cur.getCount() - 1) {
                    position = cur.getCount() - 1;
                } else if (position < 0) {
                    position = 0;
                }
                currentPosition = position;

                pagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPosition);
                // Each rebuilt page keeps the default isRecycle of false, so this leaves recycle
                // mode.
                isRecycle = pageInfos.get(currentPosition).isRecycle;
                updateTitleBar();
                if (pageInfos.get(currentPosition).hideTitleButtons) {
                    resetTitleBar();
                } else {
                    updateTitleBar();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    public void setSavedPosition(int position) {
        savedPosition = position;
    }

    /**
     * 允许/不允许父视图拦截触摸事件
     */
    public void requestDisallowIntercept(boolean disallowIntercept) {
        ViewGroup parent = viewPager;
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * 根据编辑列表的情况，设置页码
     *
     */
    public void setFragmentLists(int viewPosition, long id, boolean isFromSetList) {
        // The page stays 0 when no note has the given id. Example: id 42 on the third row sets
        // position, savedPosition and lastSelectedPosition to 2. viewPosition is only logged.
        int position = 0;
        userScrolled = false;
        Cursor cur = null;
        try {
            // 查询条件：未被标为脏数据，且未被加密
            String selection = "dirty<2 AND has_passwd<2";
            cur = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"},
                    selection, null, NotesUtils.getNoteSortOrder());
            // The old pages are cleared and the adapter notified only after the new query has run,
            // and the action switches to view mode.
            pageInfos.clear();
            fragments.clear();
            pagerAdapter.notifyDataSetChanged();
            currentAction = EditAction.ACTION_VIEW;
            if (cur != null && cur.getCount() > 0) {
                LogUtils.debug(TAG, "setFragmentLists==getCount:" + cur.getCount() + " viewPosition:" + viewPosition + " id:" + id);
                while (cur.moveToNext()) {
                    if (cur.getLong(cur.getColumnIndex("_id")) == id) {
                        position = cur.getPosition();
                        setSavedPosition(position);
                        lastSelectedPosition = position;
                        LogUtils.debug(TAG, "---setFragmentLists positionAfterSave=" + position);
                    }
                    NotePageInfo info = new NotePageInfo();
                    info.action = EditAction.ACTION_VIEW;
                    info.position = cur.getPosition();
                    info.showInputKeyboard = showInputKeyboard;
                    // Every rebuilt page records the caller's isFromSetList value.
                    info.isFromSetList = isFromSetList;
                    info.noteId = cur.getInt(cur.getColumnIndex("_id"));
                    pageInfos.add(info);
                }
            }
            // With no notes, the pager is reattached empty at position 0.
            currentPosition = position;
            viewPager.setOffscreenPageLimit(1);
            pagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager.setCurrentItem(currentPosition);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
}
