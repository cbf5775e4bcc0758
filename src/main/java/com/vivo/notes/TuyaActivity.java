/*
 * Runs a doodle editor made of a TuyaView canvas, an ImageView that can show an existing picture,
 * a toolbar of pen, eraser, undo, redo and clear buttons, and two popups for pen style and eraser
 * width. When the launching intent carries both a data Uri and a "tuya" path, onCreate decodes the
 * picture at that Uri as the background and sets the save mode to "edit"; otherwise the canvas
 * starts empty in "new" mode. Pen type, width and color are kept in shared preferences and pass
 * through resolvePenTypeIconRes, applyPenType and refreshPenWidth into both the canvas and the
 * popup preview. Those methods read and rewrite paintType and penScale as shared state. Each popup
 * is built on one tap and dismissed and nulled on the next, and saving writes canvasContainer's
 * drawing cache to a file whose path goes back to the caller through setResult extras.
 */
package com.vivo.notes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.util2.ReflectionUtils;
import com.vivo.notes.widget.ImageBt;
import com.vos.widget.VToolBar;

import app.bitmapcache.BitmapCacheHelper;
import app.bitmapcache.ImageSpanLoader;
import app.distribution.StatsReporter;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the toolbar buttons and for the palette buttons in the pen popup,
 * and onClick tells them apart by view id. Views found in the popups stay null until that popup
 * has been shown once.
 */
public class TuyaActivity extends Activity implements View.OnClickListener {
    private TuyaView tuyaView;
    private ImageView backgroundImage;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; it ends the activity
     * without saving.
     */
    private MediaEjectReceiver mediaEjectReceiver;
    private ImageBt pencilButton;
    private ImageBt eraserButton;
    private ImageBt undoButton;
    private ImageBt redoButton;
    private ImageBt clearButton;

    /**
     * Fourteen palette buttons. showPenPopup fills them in from the pen popup layout by numeric
     * id, so they are null before the first popup is built and are replaced each time it is
     * rebuilt.
     */
    private ImageButton blackColorButton;
    private ImageButton brownColorButton;
    private ImageButton tanColorButton;
    private ImageButton redColorButton;
    private ImageButton pinkColorButton;
    private ImageButton greenColorButton;
    private ImageButton sageColorButton;
    private ImageButton blueColorButton;
    private ImageButton yellowColorButton;
    private ImageButton orangeColorButton;
    private ImageButton maroonColorButton;
    private ImageButton skyColorButton;
    private ImageButton darkTealColorButton;
    private ImageButton slateColorButton;

    /**
     * Lives inside the pen popup, so it is null until showPenPopup has run. applyPenType,
     * refreshPenWidth and updateWidthDisplay dereference it without a check and must only run
     * after that.
     */
    private SeekBar penWidthSeekBar;
    private SeekBar eraserWidthSeekBar;
    private TextView penSizeText;
    private ImageBt penTypeInnerButton;
    private ImageBt penTypeOuterButton;
    private ImageBt penTypeNormalButton;
    private ImageBt penWeightButton;
    private ImageBt penTypeClearButton;
    private ImageBt penTypeSoftButton;
    private ImageBt penTypeEmbossButton;

    /**
     * A non-null penPopup or eraserPopup means that popup was created and not yet dismissed
     * through dismissPenPopup or dismissEraserPopup. Those methods null the field, so the next tap
     * inflates a fresh view tree.
     */
    private View eraserPopupView;
    private View penPopupView;
    private LinearLayout popupAnchor;
    private MyPreView previewView;
    private GridView colorGrid;
    private ColorPickerAdapter colorAdapter;
    private PopupWindow penPopup;
    private PopupWindow eraserPopup;

    private long noteId;

    private VToolBar toolbar;
    private FrameLayout canvasContainer;

    /**
     * Handles the two history steps that onClick posts after debouncing. Both cases close any
     * popup, put the toolbar back into pen mode with the saved paintType, and stamp lastClickTime.
     * The 250 ms click filter in onClick measures from that stamp.
     */
    Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 重做
                    // Popups are closed first so the pen and eraser buttons do not keep a popup
                    // open after the pen is reselected.
                    dismissPenPopup();
                    dismissEraserPopup();
                    pencilButton.setSelected(true);
                    eraserButton.setSelected(false);
                    resetPaintState();
                    // The stamp is taken after the step has run, so a burst of taps counts from
                    // the last step that ran and not from the last tap.
                    lastClickTime = System.currentTimeMillis();
                    break;
                case 2: // 撤销
                    // onDestroy nulls tuyaView, so this stops a message still waiting in the queue
                    // after destruction from dereferencing it.
                    if (tuyaView == null) {
                        break;
                    }
                    dismissPenPopup();
                    dismissEraserPopup();
                    // undoButton is forced on before the step. The updateToolbarState call that
                    // follows then refreshes the toolbar.
                    undoButton.setEnabled(true);
                    pencilButton.setSelected(true);
                    eraserButton.setSelected(false);
                    tuyaView.setEarserPaint(false);
                    tuyaView.setPaintType(paintType);
                    resetDrawingView();

                    // 更新工具栏状态
                    tuyaView.updateToolbarState();
                    lastClickTime = System.currentTimeMillis();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Steps the canvas through tuyaView.undo. The null check lets it run harmlessly once onDestroy
     * has dropped the view.
     */
    private void resetDrawingView() {
        if (tuyaView != null) {
            tuyaView.undo();
        }
    }

    /**
     * Turns the eraser off and reapplies the saved pen type before calling tuyaView.redo, so the
     * canvas leaves eraser mode before the step. The toolbar is then refreshed to the new history
     * state.
     */
    private void resetPaintState() {
        if (tuyaView != null) {
            tuyaView.setEarserPaint(false);
            tuyaView.setPaintType(paintType);
            tuyaView.redo();
            // 更新工具栏状态
            tuyaView.updateToolbarState();
        }
    }

    /* 用于延时显示钢笔样式弹窗 */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is posted with a 500 ms delay from onResume when paintType is -1, which
            // opens the pen popup. onDestroy removes any pending message so the popup never opens
            // on a destroyed activity.
            switch (msg.what) {
                case 0:
                    showPenPopup();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the toolbar, finds the canvas and buttons, chooses new or edit mode from the intent,
     * restores the pen settings from preferences into the canvas, registers the receivers, and
     * fills the palette list. Popups are not built here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView for the theme to apply to
        // the inflated views, which is why this check comes first.
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.PhoneSetFloatingWindow);
        }
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "---onCreate---");
        setContentView(R.layout.activity_tuya_view_layout);

        // Light status-bar and navigation-bar flags ask the system to draw dark icons over those
        // bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        toolbar = (VToolBar) findViewById(R.id.tuya_toolbar);
        toolbar.setNavigationIcon(R.drawable.vigour_ic_cancel_light);
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitle(R.string.draw_title);

        // The navigation icon leads to cancelClickListener, which finishes without writing a file
        // or setting a result.
        toolbar.setNavigationOnClickListener(cancelClickListener);

        toolbar.inflateMenu(R.menu.tuya_save);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Save checks for mounted storage with at least 2097152 bytes (2 MiB) free and for
                // storage permission. If either check fails the activity finishes without saving,
                // and the caller gets the default RESULT_CANCELED. Both popups are dismissed first
                // so no popup window stays attached while the activity finishes.
                if (item.getItemId() == R.id.menu_save) {
                    dismissPenPopup();
                    dismissEraserPopup();
                    if (!checkStorageAvailable() || !PermissionUtils.hasStoragePermission(TuyaActivity.this)) {
                        finish();
                    } else {
                        saveAndFinish();
                        // Eraser mode is switched off after the save request. saveAndFinish has
                        // already asked for finish at this point, but it may also return early
                        // without finishing.
                        tuyaView.setEarserPaint(false);
                    }
                }
                return true;
            }
        });

        tuyaView = (TuyaView) findViewById(R.id.tuya_view);
        canvasContainer = (FrameLayout) findViewById(R.id.canvas_container);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);

        pencilButton = (ImageBt) findViewById(R.id.tuya_toolbar_pen_1);
        eraserButton = (ImageBt) findViewById(R.id.tuya_toolbar_eraser_1);
        redoButton = (ImageBt) findViewById(R.id.tuya_toolbar_redo);
        undoButton = (ImageBt) findViewById(R.id.tuya_toolbar_undo);

        clearButton = (ImageBt) findViewById(R.id.tuya_toolbar_clear);

        eraserButton.setImageResource(R.drawable.icon_eraser);
        // redoButton steps the drawing back (its case runs tuyaView.redo, which is UndoRedoManager.undo, and
        // setUndoEnabled enables it), so it shows the undo picture that the editors' undo button shows.
        redoButton.setImageResource(R.drawable.icon_undo);
        undoButton.setImageResource(R.drawable.icon_redo);
        clearButton.setImageResource(R.drawable.icon_delete);

        // Root layout that showPenPopup and showEraserPopup pass to showAtLocation. The popups are
        // placed relative to this view's window.
        popupAnchor = (LinearLayout) findViewById(R.id.tuyaMainLayout);

        // Gives the canvas a reference back to this activity, so the canvas can reach the
        // activity's public methods.
        tuyaView.setParentActivity(this);

        // For the "kk" language code (Kazakh), the pen, eraser and clear buttons get zero width
        // and a layout weight of 0.9, so the row shares its width by weight instead of by each
        // button's content width.
        String locale = Locale.getDefault().getLanguage();
        if ("kk".equals(locale)) {
            pencilButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
            eraserButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
            clearButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));

        }

        Intent intent = getIntent();
        tuyaPath = intent.getStringExtra("tuya");
        noteId = intent.getLongExtra("id", -100L);
        imageUri = intent.getData();
        isEncrypted = intent.getBooleanExtra("isEncrypted", false);
        // Edit mode needs both values. A path without a Uri, or a Uri without a path, falls
        // through to new mode with an empty canvas, and clear and eraser are disabled.
        if ((imageUri != null) && (tuyaPath != null)) {
            saveMode = "edit";
            InputStream inputStream = null;
            try {
                // Decoded as ARGB_8888, four bytes per pixel, so a large picture can exhaust
                // memory. The OutOfMemoryError branch below catches that case.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                inputStream = getContentResolver().openInputStream(imageUri);
                // decodeStream returns null for data it cannot decode. The ImageView then gets a
                // null bitmap and shows only the background color.
                loadedBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
            } catch (FileNotFoundException e) {
                LogUtils.errorWithThrowable(TAG, "---onCreat FileNotFoundException !---", e);
            } catch (OutOfMemoryError e) {
                LogUtils.errorWithThrowable(TAG, "---OutOfMemoryError Exception !---", e);
                loadedBitmap = reloadBitmap();
                try {
                    Map<String, String> maps = new HashMap<String, String>();
                    maps.put("errortype", "6");
                    StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(),
                            "00006|040", Long.toString(System.currentTimeMillis()), "0", maps);
                } catch (Exception e1) {
                    LogUtils.error(TAG, e1.getMessage());
                }
            } finally {
                // The stream is closed in finally so it is released whether decoding succeeded,
                // failed or ran out of memory.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                } catch (IOException e) {
                    LogUtils.errorWithThrowable(TAG, "---onCreate IOException !---", e);
                }

            }
            backgroundImage.setBackgroundColor(TuyaView.BACKGROUND_COLOR);
            backgroundImage.setImageBitmap(loadedBitmap);
            // With an existing picture, clear and eraser start enabled. New mode starts with them
            // disabled, and setToolbarEnabled is public so other code can enable them later.
            setToolbarEnabled(true);

        } else {
            backgroundImage.setBackgroundColor(TuyaView.BACKGROUND_COLOR);
            setToolbarEnabled(false);
        }

        // Restores the last pen type and raw slider width. A paintType of -1 is handled later:
        // onResume opens the pen popup and onPause replaces -1 with 2.
        paintType = NotesUtils.getIntPref(this, "notes_tuya_pen_type");
        penWidth = NotesUtils.getIntPref(this, "notes_tuya_pen_width");
        String pencolorStr = NotesUtils.getStringPref(this, "notes_tuya_pen_color");
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so a null
        // or empty preference falls back to black. The values stored by the palette handlers are
        // all "#RRGGBB" strings.
        if (pencolorStr == null || pencolorStr.equals("") || TextUtils.isEmpty(pencolorStr)) {
            penColor = Color.parseColor("#000000");
        } else {
            penColor = Color.parseColor(pencolorStr);
        }

        // A width of zero or less from the preference is clamped to 1, so the canvas stroke never
        // starts at zero width.
        penWidth = penWidth > 0 ? penWidth : 1;
        // This must run before setInitialStrokeWidth because resolvePenTypeIconRes sets penScale
        // for the type. For example, type 2 gives penScale 2, and a saved width of 5 becomes a
        // stroke of 10; on a display at least 1440 px wide penScale becomes 8 and the stroke 40.
        updatePenTypeIcon(paintType);

        setInitialStrokeWidth(penWidth * penScale);
        setInitialColor(penColor);

        pencilButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Receivers are registered once here and unregistered in onDestroy, so the registration
        // and the unregistration stay paired.
        mediaEjectReceiver = new MediaEjectReceiver();
        registerReceivers();
        // Seeding lastClickTime means an undo or redo tap within 250 ms of creation is ignored.
        lastClickTime = System.currentTimeMillis();

        // The window animation style is looked up by name in the "android" package. getIdentifier
        // returns 0 when no such style exists, so the animation is applied only when a positive id
        // comes back.
        if ("com.vivo.notes.ACTION_ADD_TUYA".equals(intent.getAction())) {
            // 使用系统提供的新建界面窗口动画
            int resid = getResources().getIdentifier("vigourNewBuildActivity", "style", "android");
            LogUtils.debug(TAG, "<onCreate> resid:" + resid);
            if (resid > 0) {
                getWindow().setWindowAnimations(resid);
            }
        }

        // The palette adapter must exist before showPenPopup sets it on the grid. The first popup
        // opens at the earliest from the delayed message posted in onResume, which runs after
        // onCreate.
        initColorList();
    }

    /**
     * Only the pen popup is dismissed. Because dismissPenPopup nulls it, the next pen tap
     * re-inflates and re-measures the popup for the new configuration, while an open eraser popup
     * stays as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissPenPopup();
    }

    /**
     * Fills the grid palette with 120 "#RRGGBB" strings in display order; the first twelve have
     * equal red, green and blue parts. The grid listener stores the tapped position in
     * "notes_tuya_pen_color_id" and showPenPopup looks that position up again, so reordering or
     * removing entries changes which color a saved position restores. The method appends, so it
     * must run only once per activity.
     */
    private void initColorList() {
        colorList.add("#FFFFFF");
        colorList.add("#EBEBEB");
        colorList.add("#D6D6D6");
        colorList.add("#C2C2C2");
        colorList.add("#ADADAD");
        colorList.add("#999999");
        colorList.add("#858585");
        colorList.add("#707070");
        colorList.add("#5C5C5C");
        colorList.add("#474747");
        colorList.add("#333333");
        colorList.add("#010101");
        colorList.add("#00374B");
        colorList.add("#001D57");
        colorList.add("#12063B");
        colorList.add("#2E063C");
        colorList.add("#3C071B");
        colorList.add("#5D0701");
        colorList.add("#591C00");
        colorList.add("#583200");
        colorList.add("#563E00");
        colorList.add("#656100");
        colorList.add("#505407");
        colorList.add("#273D0F");
        colorList.add("#024D65");
        colorList.add("#012F7C");
        colorList.add("#1A0952");
        colorList.add("#450C59");
        colorList.add("#541029");
        colorList.add("#841200");
        colorList.add("#7B2901");
        colorList.add("#794A01");
        colorList.add("#755B00");
        colorList.add("#8D8604");
        colorList.add("#6F760D");
        colorList.add("#39571B");
        colorList.add("#006D8F");
        colorList.add("#0041AA");
        colorList.add("#2D0977");
        colorList.add("#60177D");
        colorList.add("#791A3C");
        colorList.add("#B51902");
        colorList.add("#AE3E01");
        colorList.add("#A96900");
        colorList.add("#A57B02");
        colorList.add("#C4BC03");
        colorList.add("#9BA511");
        colorList.add("#4F7926");
        colorList.add("#038CB5");
        colorList.add("#0155D7");
        colorList.add("#381A94");
        colorList.add("#77209B");
        colorList.add("#992450");
        colorList.add("#E22500");
        colorList.add("#DA5300");
        colorList.add("#D38302");
        colorList.add("#D29D01");
        colorList.add("#F6EC00");
        colorList.add("#C3D116");
        colorList.add("#679D35");
        colorList.add("#09A0D8");
        colorList.add("#0161FD");
        colorList.add("#4D23B2");
        colorList.add("#982CBC");
        colorList.add("#B82D5C");
        colorList.add("#FE3F15");
        colorList.add("#FE6A00");
        colorList.add("#FFAB00");
        colorList.add("#FDC700");
        colorList.add("#FFFB3F");
        colorList.add("#D9EC39");
        colorList.add("#76BA40");
        colorList.add("#06C6FC");
        colorList.add("#3A85FD");
        colorList.add("#5E30EC");
        colorList.add("#BE38F3");
        colorList.add("#DF3E79");
        colorList.add("#FD6350");
        colorList.add("#FE8649");
        colorList.add("#FFB43F");
        colorList.add("#FECB3E");
        colorList.add("#FFF66A");
        colorList.add("#E4EE67");
        colorList.add("#97D25F");
        colorList.add("#54D6FC");
        colorList.add("#73A7FF");
        colorList.add("#854FFD");
        colorList.add("#D356FF");
        colorList.add("#EF719E");
        colorList.add("#FE8C82");
        colorList.add("#FEA57D");
        colorList.add("#FFC57A");
        colorList.add("#FDD877");
        colorList.add("#FEF993");
        colorList.add("#EBF28F");
        colorList.add("#B1DD8B");
        colorList.add("#97DFFF");
        colorList.add("#A7C6FF");
        colorList.add("#AE8DFE");
        colorList.add("#E092FF");
        colorList.add("#F4A4C1");
        colorList.add("#FEB5AF");
        colorList.add("#FEC5AA");
        colorList.add("#FDD9A6");
        colorList.add("#FDE5A9");
        colorList.add("#FFFCB9");
        colorList.add("#F1F7B7");
        colorList.add("#CDE8B5");
        colorList.add("#CBF0FF");
        colorList.add("#D2E1FE");
        colorList.add("#D8CAFF");
        colorList.add("#EFCAFE");
        colorList.add("#F9D2E0");
        colorList.add("#FFDAD9");
        colorList.add("#FEE2D5");
        colorList.add("#FFECD4");
        colorList.add("#FFF1D6");
        colorList.add("#FCFBDD");
        colorList.add("#F6F9DA");
        colorList.add("#DEEED4");
        // The adapter is created over the same list object, so positions the adapter reports match
        // indexes into colorList.
        colorAdapter = new ColorPickerAdapter(this, colorList);
    }

    /**
     * When the FINISH_SELF broadcast arrives, finishAffinity finishes this activity together with
     * the activities below it in the task that share its affinity. Nothing is saved.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.vivo.notes.action.FINISH_SELF".equals(action)) {
                finishAffinity();
            }
        }
    };

    /**
     * Releases the canvas bitmap and nulls tuyaView and previewView, which makes the null-guarded
     * setters and the handler do nothing afterwards. It also dismisses both popups so their
     * windows are not leaked, drops pending delayed messages, detaches drawables in the drawing
     * layout, and unregisters both receivers.
     */
    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "---onDestroy---");
        if (tuyaView != null) {
            tuyaView.releaseBitmap();
            tuyaView = null;
            previewView = null;
        }

        if (penPopup != null) {
            penPopup.dismiss();
            penPopup = null;
        }
        if (eraserPopup != null) {
            eraserPopup.dismiss();
            eraserPopup = null;
        }

        if (loadedBitmap != null) {
            backgroundImage = null;
        }
        if (canvasContainer != null) {
            canvasContainer.destroyDrawingCache();
        }
        if (delayHandler != null) {
            // removeCallbacksAndMessages(null) clears every pending message and callback on this
            // handler, including the delayed popup request from onResume.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        // Walks the whole view tree under the drawing layout, detaching background drawables and
        // removing children, before super.onDestroy runs.
        releaseView(findViewById(R.id.tuya_draw_layout));
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * Returns true only when external storage is mounted and the photo root path has at least
     * 2097152 bytes (2 MiB) free. Either failure shows a snackbar with its own message before
     * returning false.
     */
    private boolean checkStorageAvailable() {
        String path = FileUtils.getInstance(getApplicationContext()).getPhotoRootPath();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            long availBytes = FileUtils.getAvailableSize(path);
            // Example: with 1,500,000 bytes free the check fails and the storage-space message is
            // shown; with 3,000,000 bytes free it passes.
            if (availBytes < 2097152L) {
                ActivityTracker.showSnackbar(getString(R.string.error_storage_space));
                return false;
            }
            return true;
        } else {
            ActivityTracker.showSnackbar(getString(R.string.error_sdcard_mount));
            return false;
        }
    }

    /**
     * A paintType of -1 is replaced by the normal type 2 and persisted. The popup that onResume
     * opened for -1 therefore appears only on the first visit, and later launches read 2.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (paintType == -1) {
            paintType = 2;
            NotesUtils.putIntPref(TuyaActivity.this, "notes_tuya_pen_type", paintType);
        }
    }

    /**
     * Each resume asks the canvas to reset its drawing state. The pen popup is scheduled 500 ms
     * later only while paintType is still -1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paintType == -1) {
            // The delay gives the window time to be laid out. showPenPopup passes popupAnchor to
            // showAtLocation and sizes the popup from canvasContainer and the toolbar in
            // multi-window mode.
            delayHandler.sendEmptyMessageDelayed(0, 500);
        }
        tuyaView.resetDrawing();
    }

    /**
     * Runs only when the global flag is set, the note is encrypted, notes are not locked, and the
     * window has just gained focus. The flag is cleared before anything else so this runs once.
     * The settings screen then opens with request code 1, and onActivityResult handles its reply.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (NotesStaticUtils.sIsFlagEEnabled && isEncrypted && !NotesUtils.isNoteLocked() && hasFocus) {
            LogUtils.debug(TAG, "---onWindowFocusChanged launchSettings---");
            NotesStaticUtils.sIsFlagEEnabled = false;
            NotesStaticUtils.showEncryptedContent(getApplicationContext());
            launchSecretLockSettings(1);
        }
    }

    /**
     * Runs only when the activity is recreated with saved state. Nothing is restored into the
     * canvas; the note list is started instead.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 被系统回收后恢复时, 回到笔记列表并结束本界面
        LogUtils.debug(TAG, "---onRestoreInstanceState---");
        Intent intent = new Intent(getApplicationContext(), Notes.class);
        // CLEAR_TASK takes effect only together with NEW_TASK. Starting an activity from the
        // application context also needs NEW_TASK, so both flags are added.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    /**
     * @return String
     */
    public String getSaveMode() {
        // Returns "new" or "edit". Only onCreate assigns it, and only while the intent is being
        // read.
        return saveMode;
    }

    /**
     * 清除画布
     */
    public void clearCanvas() {
        // Clears the strokes through the canvas. It also drops the background image, so in edit
        // mode the original picture disappears as well and only the background color remains.
        if (tuyaView != null) {
            tuyaView.clearCanvas();
        }
        backgroundImage.setBackgroundColor(TuyaView.BACKGROUND_COLOR);
        backgroundImage.setImageBitmap(null);
    }

    /**
     * Puts the unselected ring back on the palette button whose id was last saved, before a
     * palette click marks its own button. The same preference can also hold a grid position
     * written by the grid listener. When no ImageButton in the popup has the stored value as its
     * id, no ring changes.
     */
    private void resetColorSelection() {
        int selectedColorId = NotesUtils.getIntPref(this, "notes_tuya_pen_color_id");
        // 0xffffffff is -1 as a Java int; in that case the black button's id, the one showPenPopup
        // assigns to blackColorButton, is used instead.
        if ((selectedColorId != 0xffffffff) && (penPopupView != null)) {
            View selectedView = penPopupView.findViewById(selectedColorId);
            LogUtils.debug(TAG, "setUnSelectColorBackground,the view is " + selectedView);
            if (selectedView != null && selectedView instanceof ImageButton) {
                selectedView.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle));
            }
            return;
        }
        if (penPopupView != null) {
            View unSelectedColor0 = penPopupView.findViewById(2131296410);
            unSelectedColor0.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle));
        }
    }

    /**
     * finishReceiver is always registered in onCreate, so it is unregistered unconditionally. The
     * eject receiver is checked for null first.
     */
    private void unregisterReceivers() {
        unregisterReceiver(finishReceiver);
        if (mediaEjectReceiver != null) {
            unregisterReceiver(mediaEjectReceiver);
        }
    }

    /**
     * Clears each background drawable's callback, then recurses into the children and removes
     * them. The loop reads children by index before removeAllViews empties the group, so every
     * child is visited once.
     */
    private void releaseView(View tree) {
        if (tree.getBackground() != null) {
            tree.getBackground().setCallback(null);
        }
        if (tree instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) tree).getChildCount(); i++) {
                releaseView(((ViewGroup) tree).getChildAt(i));
            }
            ((ViewGroup) tree).removeAllViews();
        }
    }

    /**
     * 返回时保存涂鸦并关闭弹窗
     */
    @Override
    public void onBackPressed() {
        // hasSaved lets the save run only on the first back press. A second press goes straight to
        // the default back handling.
        if (!hasSaved) {
            saveAndFinish();
            dismissPenPopup();
            dismissEraserPopup();
            hasSaved = true; // 设置保存好了标记
            LogUtils.debug(TAG, "save the Image sucess");
        }

        super.onBackPressed();
    }

    /**
     * 将涂鸦图保存到文件并返回路径. 编辑模式下返回原tuyaPath, 未修改时不重新压缩; 新建时生成新文件名
     *
     * @param bmp
     * @return
     */
    private String saveBitmapToFile(Bitmap bmp) {
        // A null bitmap, for example when the drawing cache could not be built, returns null at
        // once, and saveAndFinish then leaves without finishing.
        if (bmp == null) {
            return null;
        }
        FileUtils fileUtils = FileUtils.getInstance(getApplicationContext());
        String path = null;
        if (saveMode.equals("edit")) {
            path = tuyaPath;
            // In edit mode with no strokes changed, the original file is left untouched and its
            // path is returned as is.
            if (tuyaView.isModified() == false) {
                LogUtils.info(TAG, "the tuyaView not change,we should not compress the bitmap");
                return path;
            }
        } else {
            // New drawings get a generated file name with a "_tuya.jpg" suffix in the photo folder
            // that FileUtils returns for that folder name.
            String name = fileUtils.createImageFileName(getApplicationContext());
            path = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + name + "_tuya.jpg";
        }

        // An existing file at the path is deleted and created again, so the compressed output
        // never mixes with older bytes. A failed createNewFile is only logged, and opening the
        // stream below then decides whether the save goes on.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "---saveImageToFile IOException1 !---", e);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            long start = System.currentTimeMillis();
            // The bitmap is written as PNG and the time the compression took is logged.
            bmp.compress(Bitmap.CompressFormat.PNG, 20, fos);
            LogUtils.info(TAG, "the caculate time is " + (System.currentTimeMillis() - start));
        } catch (FileNotFoundException e) {
            LogUtils.errorWithThrowable(TAG, "---saveImageToFile FileNotFoundException2 !---", e);
            path = null;
        } finally {
            // Flush and close each have their own try, so a failure to flush is logged and closing
            // still runs.
            try {
                if (fos != null) {
                    fos.flush();
                }
            } catch (IOException e) {
                LogUtils.errorWithThrowable(TAG, "---saveImageToFile IOException3 !---", e);
            }
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException e) {
                LogUtils.errorWithThrowable(TAG, "---saveImageToFile IOException4 !---", e);
            }
        }
        // Null is returned when the file cannot be opened. Otherwise the path is returned even if
        // a later write step failed.
        return path;
    }

    /**
     * Passes the eraser width straight to the canvas. Its callers add minEraserWidth first, so the
     * value is always at least 20.
     */
    private void setEraserStrokeWidth(int width) {
        if (tuyaView != null) {
            tuyaView.setErserPaintStrokeWidth(width);
        }
    }

    /**
     * 宽（密）度调节
     *
     * @param width
     */
    private void setStrokeWidth(int width) {
        // Both the preview and the canvas are updated only when the pen popup's preview exists.
        // Before the popup has been built, width changes go through setInitialStrokeWidth instead.
        if (previewView != null && tuyaView != null) {
            previewView.setStrokeAndPaintType(width, paintType);
            tuyaView.setPenWidth(paintType, width);
        }
    }

    private static final String TAG = "TuyaActivity";

    /**
     * The color is applied for the current paintType, so this must run after paintType has been
     * restored in onCreate.
     */
    private void setInitialColor(int color) {
        if (tuyaView != null) {
            tuyaView.setPenColor(paintType, color);
        }
    }

    /**
     * Applies the filter to the popup preview and the canvas together. The canvas-only variant
     * below is used when the popup may not exist.
     */
    private void setPreviewMaskFilter(MaskFilter filter) {
        if (previewView != null && tuyaView != null) {
            previewView.setMaskAndPaintType(paintType, filter);
            tuyaView.setPaintMaskFilter(filter);
        }
    }

    /**
     * Used by resolvePenTypeIconRes, which also runs from onCreate before any popup exists.
     */
    private void setMaskFilter(MaskFilter paintMaskFilter) {
        if (tuyaView != null) {
            tuyaView.setPaintMaskFilter(paintMaskFilter);
        }
    }

    private void setInitialStrokeWidth(int width) {
        if (tuyaView != null) {
            tuyaView.setPenWidth(paintType, width);
        }
    }

    /**
     * Any media eject broadcast with a file URI finishes the activity, without writing a file or
     * setting a result.
     */
    private class MediaEjectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Registers the finish broadcast and the media eject broadcast; both receivers are
     * unregistered in onDestroy.
     */
    private void registerReceivers() {
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("com.vivo.notes.action.FINISH_SELF");
        registerReceiver(finishReceiver, finishFilter);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // ACTION_MEDIA_EJECT broadcasts carry a file: data URI for the storage path, and a filter
        // without the "file" scheme would not match them.
        iFilter.addDataScheme("file");
        registerReceiver(mediaEjectReceiver, iFilter);

        IntentFilter f = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Only clear and eraser are toggled; the pen, undo and redo buttons are not affected.
     */
    public void setToolbarEnabled(boolean isEnable) {
        clearButton.setEnabled(isEnable);
        eraserButton.setEnabled(isEnable);
    }

    private Bitmap loadedBitmap = null;
    private String tuyaPath = null;
    private Uri imageUri = null;
    /**
     * Stays "new" unless onCreate finds both a data Uri and a path; saveBitmapToFile and
     * saveAndFinish branch on it.
     */
    private String saveMode = "new";
    /**
     * Multiplier from raw slider progress to stroke pixels. resolvePenTypeIconRes sets it per pen
     * type (1 to 4) and adds 6 on displays at least 1440 px wide.
     */
    private int penScale = 1;
    private int penColor;

    /**
     * Pen type codes as the code treats them: 0 inner blur, 1 outer blur, 2 normal blur of radius
     * 2, 3 normal blur of radius 10, 4 no mask filter, 5 normal blur of radius 5, 6 emboss. Any
     * other value uses the type 2 settings, and -1 triggers the first-run popup.
     */
    private int paintType = 0;

    private int penWidth = 1;
    /**
     * The eraser slider is offset by this value: progress 0 means width 20, and the stored
     * preference holds progress plus 20.
     */
    private int minEraserWidth = 20;
    private int eraserWidth = 20;
    /**
     * Both are in milliseconds: lastClickTime is stamped by the handler after an undo or redo
     * runs, and currentClickTime is the tap being tested against it.
     */
    private long lastClickTime = 0;
    private long currentClickTime = 0;
    private boolean hasSaved = false;

    private boolean isEncrypted = false;

    private BlurMaskFilter blurFilter;
    private EmbossMaskFilter embossFilter;

    private ArrayList<String> colorList = new ArrayList<String>();

    /**
     * Builds the label as penScale times progress, treating progress 0 as 1. For example, penScale
     * 3 and progress 10 give "30px", and penScale 2 and progress 0 give "2px". The disabled look
     * uses half alpha on the bar and a thumb alpha of 100 out of 255. Once the popup's listener is
     * attached, setProgress fires onProgressChanged whenever the value actually changes.
     */
    private void updateWidthDisplay(boolean isEnable, int progress) {
        int size = penScale;
        if (progress != 0)
            size *= progress;

        if (isEnable) {
            penWidthSeekBar.setProgress(progress);
            penSizeText.setText("" + size + "px");
            penWidthSeekBar.setEnabled(true);
            penWidthSeekBar.setClickable(true);
            penWidthSeekBar.setAlpha(1.0f);
            penWidthSeekBar.getThumb().setAlpha(255);
        } else {
            penWidthSeekBar.setProgress(progress);
            penSizeText.setText("" + size + "px");
            penWidthSeekBar.setEnabled(false);
            penWidthSeekBar.setClickable(false);
            penWidthSeekBar.setAlpha(0.5f * 1f);
            penWidthSeekBar.getThumb().setAlpha((int) (100 * 1f));
        }

    }

    /**
     * 类型设定初始状态
     *
     * @param type
     */
    private void applyPenType(int type) {
        // Needs every pen popup view to exist. resolvePenTypeIconRes runs first, so penScale and
        // the canvas filter are already updated for the type before the cases below use penScale.
        // The preview and canvas stroke are then refreshed from the slider.
        pencilButton.setImageResource(resolvePenTypeIconRes(type));
        switch (type) {
            case 0:
                penTypeInnerButton.setImageResource(R.drawable.icon_width_inner_pressed);
                penTypeOuterButton.setImageResource(R.drawable.icon_width_outer_un_pressed);
                penTypeNormalButton.setImageResource(R.drawable.icon_width_normal_un_pressed);
                penWeightButton.setImageResource(R.drawable.icon_width_weight_un_pressed);
                penTypeEmbossButton.setImageResource(R.drawable.icon_width_emboss_un_pressed);
                updateWidthDisplay(true, penWidthSeekBar.getProgress());
                // The inner blur radius follows the slider: progress 6 with penScale 1 gives 6 × 1
                // / 3 = 2.0, and progress 0 counts as 1, giving about 0.33.
                blurFilter = new BlurMaskFilter((penWidthSeekBar.getProgress() == 0 ? 1 : penWidthSeekBar.getProgress()) * penScale / 3f, BlurMaskFilter.Blur.INNER);
                setPreviewMaskFilter(blurFilter);
                break;

            case 1:
                penTypeInnerButton.setImageResource(R.drawable.icon_width_inner_un_pressed);
                penTypeOuterButton.setImageResource(R.drawable.icon_width_outer_pressed);
                penTypeNormalButton.setImageResource(R.drawable.icon_width_normal_un_pressed);
                penWeightButton.setImageResource(R.drawable.icon_width_weight_un_pressed);
                penTypeEmbossButton.setImageResource(R.drawable.icon_width_emboss_un_pressed);
                updateWidthDisplay(true, penWidthSeekBar.getProgress());
                blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
                setPreviewMaskFilter(blurFilter);
                break;

            case 2:
                penTypeInnerButton.setImageResource(R.drawable.icon_width_inner_un_pressed);
                penTypeOuterButton.setImageResource(R.drawable.icon_width_outer_un_pressed);
                penTypeNormalButton.setImageResource(R.drawable.icon_width_normal_pressed);
                penWeightButton.setImageResource(R.drawable.icon_width_weight_un_pressed);
                penTypeEmbossButton.setImageResource(R.drawable.icon_width_emboss_un_pressed);
                updateWidthDisplay(true, penWidthSeekBar.getProgress());
                blurFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
                setPreviewMaskFilter(blurFilter);
                break;

            case 3:
                penTypeInnerButton.setImageResource(R.drawable.icon_width_inner_un_pressed);
                penTypeOuterButton.setImageResource(R.drawable.icon_width_outer_un_pressed);
                penTypeNormalButton.setImageResource(R.drawable.icon_width_normal_un_pressed);
                penWeightButton.setImageResource(R.drawable.icon_width_weight_pressed);
                penTypeEmbossButton.setImageResource(R.drawable.icon_width_emboss_un_pressed);
                updateWidthDisplay(true, penWidthSeekBar.getProgress());
                blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
                setPreviewMaskFilter(blurFilter);
                break;

            case 4:
                penTypeInnerButton.setImageResource(R.drawable.icon_width_inner_un_pressed);
                penTypeOuterButton.setImageResource(R.drawable.icon_width_outer_un_pressed);
                penTypeNormalButton.setImageResource(R.drawable.icon_width_normal_un_pressed);
                penWeightButton.setImageResource(R.drawable.icon_width_weight_un_pressed);
                penTypeEmbossButton.setImageResource(R.drawable.icon_width_emboss_un_pressed);

                // Type 4 fixes the slider at 10 and disables it, then overwrites the label with
                // "32px". The order matters, because updateWidthDisplay writes its own label first
                // and this line replaces it.
                updateWidthDisplay(false, 10);
                penSizeText.setText("32px");
                setPreviewMaskFilter(null);
                break;

            case 5:
                penTypeInnerButton.setImageResource(R.drawable.icon_width_inner_un_pressed);
                penTypeOuterButton.setImageResource(R.drawable.icon_width_outer_un_pressed);
                penTypeNormalButton.setImageResource(R.drawable.icon_width_normal_un_pressed);
                penWeightButton.setImageResource(R.drawable.icon_width_weight_un_pressed);
                penTypeEmbossButton.setImageResource(R.drawable.icon_width_emboss_un_pressed);

                // Type 5 also fixes the slider at 10, disabled, but keeps the label computed by
                // updateWidthDisplay and uses a normal blur of radius 5.
                updateWidthDisplay(false, 10);
                blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
                setPreviewMaskFilter(blurFilter);
                break;
            case 6:
                penTypeInnerButton.setImageResource(R.drawable.icon_width_inner_un_pressed);
                penTypeOuterButton.setImageResource(R.drawable.icon_width_outer_un_pressed);
                penTypeNormalButton.setImageResource(R.drawable.icon_width_normal_un_pressed);
                penWeightButton.setImageResource(R.drawable.icon_width_weight_un_pressed);
                penTypeEmbossButton.setImageResource(R.drawable.icon_width_emboss_pressed);

                updateWidthDisplay(true, penWidthSeekBar.getProgress());
                embossFilter = new EmbossMaskFilter(new float[] {
                        0.1f, 0.1f, 0.1f
                }, 0.6f, 2, 0.1f);
                setPreviewMaskFilter(embossFilter);
                break;
            // Unknown types, -1 among them, get the same icons, slider state and filter as type 2.
            default:
                penTypeInnerButton.setImageResource(R.drawable.icon_width_inner_un_pressed);
                penTypeOuterButton.setImageResource(R.drawable.icon_width_outer_un_pressed);
                penTypeNormalButton.setImageResource(R.drawable.icon_width_normal_pressed);
                penWeightButton.setImageResource(R.drawable.icon_width_weight_un_pressed);
                penTypeEmbossButton.setImageResource(R.drawable.icon_width_emboss_un_pressed);
                updateWidthDisplay(true, penWidthSeekBar.getProgress());
                blurFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
                setPreviewMaskFilter(blurFilter);
                break;
        }
        // Recomputes the stroke from the slider after the switch, so cases 4 and 5 end with 10 ×
        // penScale.
        refreshPenWidth();
    }

    /**
     * Stroke width is progress times penScale, and progress 0 counts as 1: progress 5 with
     * penScale 2 gives 10, and progress 0 with penScale 3 gives 3.
     */
    private void refreshPenWidth() {
        if (penWidthSeekBar.getProgress() == 0) {
            setStrokeWidth(penScale);
        } else {
            setStrokeWidth(penWidthSeekBar.getProgress() * penScale);
        }
    }

    /**
     * Safe to call before the pen popup exists because resolvePenTypeIconRes only touches
     * pencilButton, the filters and the canvas.
     */
    private void updatePenTypeIcon(int type) {
        pencilButton.setImageResource(resolvePenTypeIconRes(type));
    }

    /**
     * 按笔的类型设置缩放和滤镜, 返回对应的图标资源
     */
    private int resolvePenTypeIconRes(int penType) {
        // Beyond returning the icon, this selects the pencil button, sets penScale, builds the
        // mask filter and applies it to the canvas. Type 0 sizes its blur from the penWidth field
        // instead of from the slider. Type 4 passes a null filter to the canvas.
        int imgResid;
        pencilButton.setSelected(true);
        switch (penType) {

            case 0:
                imgResid = R.drawable.icon_new_pen_inner;
                penScale = 1;
                blurFilter = new BlurMaskFilter((penWidth > 0 ? penWidth : 1) * penScale / 3f, BlurMaskFilter.Blur.INNER);
                setMaskFilter(blurFilter);
                break;

            case 1:
                imgResid = R.drawable.icon_new_pen_outer;
                penScale = 3;
                blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
                setMaskFilter(blurFilter);
                break;

            case 2:
                imgResid = R.drawable.icon_new_pen;
                penScale = 2;
                blurFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
                setMaskFilter(blurFilter);
                break;

            case 3:
                imgResid = R.drawable.icon_new_pen_weight;
                penScale = 4;
                blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
                setMaskFilter(blurFilter);
                break;

            case 4:
                imgResid = R.drawable.icon_new_pen_inner;
                penScale = 3;
                setMaskFilter(null);
                break;

            case 5:
                imgResid = R.drawable.icon_new_pen_inner;
                penScale = 3;
                blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
                setMaskFilter(blurFilter);
                break;

            case 6:
                imgResid = R.drawable.icon_new_pen_emboss;
                penScale = 3;
                embossFilter = new EmbossMaskFilter(new float[] {
                        0.1f, 0.1f, 0.1f
                }, 0.6f, 2, 0.1f);
                setMaskFilter(embossFilter);
                break;

            default:
                imgResid = R.drawable.icon_new_pen;
                penScale = 2;
                blurFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
                setMaskFilter(blurFilter);
                break;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Wide screens get 6 more: type 1 on a 1440-pixel-wide display gives penScale 3 + 6 = 9,
        // so progress 4 becomes a 36 px stroke.
        if (metrics.widthPixels >= 1440) {
            penScale = penScale + 6;
        }

        return imgResid;
    }

    /**
     * 类型切换事件
     */
    private View.OnClickListener penTypeClickListener = new View.OnClickListener() {

        // Sets paintType from the tapped button, pushes it to the canvas, lets applyPenType
        // rebuild the icons, filters, scale and stroke, then persists the type and the current raw
        // slider value. Example for the soft button: progress is set to 8 and a stroke is set with
        // the old penScale, then applyPenType(5) sets penScale to 3, moves progress to 10 and ends
        // with a 30 px stroke, and 10 is saved as the width.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pen_soft:
                    paintType = 5;
                    updateWidthDisplay(false, 8);
                    setStrokeWidth(penWidthSeekBar.getProgress() * penScale);
                    break;

                case R.id.pen_clear:
                    paintType = 4;
                    updateWidthDisplay(false, 9);
                    setStrokeWidth(penWidthSeekBar.getProgress() * penScale);
                    break;

                case R.id.pen_inner:
                    paintType = 0;
                    updateWidthDisplay(true, penWidthSeekBar.getProgress());
                    break;

                case R.id.pen_emboss:
                    paintType = 6;
                    updateWidthDisplay(true, penWidthSeekBar.getProgress());
                    break;

                case R.id.pen_outer:
                    paintType = 1;
                    updateWidthDisplay(true, penWidthSeekBar.getProgress());
                    break;

                case R.id.pen_normal:
                    paintType = 2;
                    updateWidthDisplay(true, penWidthSeekBar.getProgress());
                    break;

                case R.id.pen_weight:
                    paintType = 3;
                    // The slider is disabled here, but applyPenType case 3 then calls
                    // updateWidthDisplay with true, so the weight type ends with the slider
                    // enabled.
                    updateWidthDisplay(false, penWidthSeekBar.getProgress());
                    break;

                default:
                    paintType = 2;
                    updateWidthDisplay(true, penWidthSeekBar.getProgress());
                    break;
            }

            // The canvas has to know the new type before applyPenType, because setStrokeWidth and
            // the filter setters pass paintType along with each value.
            tuyaView.setPaintType(paintType);

            applyPenType(paintType);

            NotesUtils.putIntPref(TuyaActivity.this, "notes_tuya_pen_type", paintType);
            NotesUtils.putIntPref(TuyaActivity.this, "notes_tuya_pen_width", penWidthSeekBar.getProgress());
        }
    };

    /**
     * 显示钢笔样式弹窗, 已显示时关闭
     */
    private void showPenPopup() {
        // Toggles the popup: a non-null penPopup means it is up, so the else branch dismisses it.
        // Building it inflates the layout, finds the palette and type buttons, restores color and
        // width, applies the pen type, attaches the listeners and shows the popup at the bottom
        // left of popupAnchor.
        if (penPopup == null) {
            penPopupView = getLayoutInflater().inflate(R.layout.popup_new_tuya_pen_style_layout, (ViewGroup) findViewById(com.google.android.material.R.id.layout));
            penPopup = new PopupWindow(penPopupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            orangeColorButton = (ImageButton) penPopupView.findViewById(2131296908);
            yellowColorButton = (ImageButton) penPopupView.findViewById(2131297274);
            tanColorButton = (ImageButton) penPopupView.findViewById(2131296740);
            blackColorButton = (ImageButton) penPopupView.findViewById(2131296410);
            slateColorButton = (ImageButton) penPopupView.findViewById(2131296504);
            darkTealColorButton = (ImageButton) penPopupView.findViewById(2131296505);
            skyColorButton = (ImageButton) penPopupView.findViewById(2131296738);
            redColorButton = (ImageButton) penPopupView.findViewById(2131296980);
            brownColorButton = (ImageButton) penPopupView.findViewById(2131296637);
            maroonColorButton = (ImageButton) penPopupView.findViewById(2131296427);
            pinkColorButton = (ImageButton) penPopupView.findViewById(2131296928);
            greenColorButton = (ImageButton) penPopupView.findViewById(2131296636);
            sageColorButton = (ImageButton) penPopupView.findViewById(2131296739);
            blueColorButton = (ImageButton) penPopupView.findViewById(2131296415);

            penTypeInnerButton = (ImageBt) penPopupView.findViewById(R.id.pen_inner);
            penTypeInnerButton.setImageResource(2131231749);
            penTypeOuterButton = (ImageBt) penPopupView.findViewById(R.id.pen_outer);
            penTypeOuterButton.setImageResource(2131231751);
            penTypeNormalButton = (ImageBt) penPopupView.findViewById(R.id.pen_normal);
            penTypeNormalButton.setImageResource(2131231752);
            penWeightButton = (ImageBt) penPopupView.findViewById(R.id.pen_weight);
            penWeightButton.setImageResource(2131231753);
            penTypeClearButton = (ImageBt) penPopupView.findViewById(R.id.pen_clear);
            penTypeSoftButton = (ImageBt) penPopupView.findViewById(R.id.pen_soft);
            penTypeEmbossButton = (ImageBt) penPopupView.findViewById(R.id.pen_emboss);
            penTypeEmbossButton.setImageResource(2131231750);
            previewView = (MyPreView) penPopupView.findViewById(R.id.tuya_pen_preview);

            penWidthSeekBar = (SeekBar) penPopupView.findViewById(2131297031);
            penSizeText = (TextView) penPopupView.findViewById(R.id.SeekBarText);
            colorGrid = (GridView) penPopupView.findViewById(R.id.color_list);

            colorGrid.setAdapter(colorAdapter);
            int selectedColorId = NotesUtils.getIntPref(this, "notes_tuya_pen_color_id");
            // Only a stored value in the range 0 to size − 1 is treated as a grid position. A
            // palette button's view id saved by onClick is far larger than 119, so it fails this
            // check and no grid color is restored.
            if (colorList != null && (selectedColorId < colorList.size()) && selectedColorId >= 0) {
                applyPenColor(Color.parseColor(colorList.get(selectedColorId)));
                colorAdapter.setSelectedPosition(selectedColorId);
            }
            colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter marks the tapped cell. The color then goes to the preview and
                    // the canvas, and both the position and the color string are saved, so the
                    // next onCreate restores the color and the next popup restores the selection.
                    colorAdapter.setSelectedPosition(position);
                    applyPenColor(Color.parseColor(colorList.get(position)));
                    NotesUtils.putIntPref(TuyaActivity.this, "notes_tuya_pen_color_id", position);
                    String color = colorList.get(position);
                    NotesUtils.putStringPref(getApplicationContext(), "notes_tuya_pen_color", color);
                }
            });

            // The slider starts from the raw width preference, which onStopTrackingTouch and the
            // type listener write. The label multiplies it by the current penScale.
            penWidth = NotesUtils.getIntPref(this, "notes_tuya_pen_width");
            penWidthSeekBar.setProgress(penWidth);
            // One branch styles the slider through a method called by reflection; the other sets a
            // ring thumb drawable with a 1 dp offset.
            if (NotesStaticUtils.isRom11OrLater()) {
                applyVigourSeekBarStyle(penWidthSeekBar);
            } else {
                penWidthSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.seekbar_thumb_ring));
                penWidthSeekBar.setThumbOffset(NotesStaticUtils.dpToPxInt(this, 1));
            }
            penSizeText.setText("" + (penScale * penWidth) + "px");

            // Runs before the seek bar listener is attached, so the setProgress calls inside
            // applyPenType do not reach onProgressChanged on this first pass.
            applyPenType(paintType);

            orangeColorButton.setOnClickListener(this);
            yellowColorButton.setOnClickListener(this);
            tanColorButton.setOnClickListener(this);
            blackColorButton.setOnClickListener(this);
            slateColorButton.setOnClickListener(this);
            darkTealColorButton.setOnClickListener(this);
            skyColorButton.setOnClickListener(this);
            redColorButton.setOnClickListener(this);
            brownColorButton.setOnClickListener(this);
            maroonColorButton.setOnClickListener(this);
            pinkColorButton.setOnClickListener(this);
            greenColorButton.setOnClickListener(this);
            sageColorButton.setOnClickListener(this);
            blueColorButton.setOnClickListener(this);

            penTypeInnerButton.setOnClickListener(penTypeClickListener);
            penTypeOuterButton.setOnClickListener(penTypeClickListener);
            penTypeNormalButton.setOnClickListener(penTypeClickListener);
            penWeightButton.setOnClickListener(penTypeClickListener);
            penTypeClearButton.setOnClickListener(penTypeClickListener);
            penTypeSoftButton.setOnClickListener(penTypeClickListener);
            penTypeEmbossButton.setOnClickListener(penTypeClickListener);

            if (isInMultiWindowMode()) {
                // 分屏模式下手动设置弹窗高度
                penPopup.setHeight(canvasContainer.getHeight() + toolbar.getHeight());
            } else {
                // In multi-window mode the height is fixed to the canvas plus the toolbar instead
                // of wrapping the content.
                penPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            if (popupAnchor != null) {
                // An exception from showing is only logged. penPopup is already non-null at that
                // point, so the next pen tap dismisses it instead of trying to show it again.
                try {
                    penPopup.setAnimationStyle(2131821827);
                    if (NotesStaticUtils.isVirtualNavigationOn()) {
                        // The vertical offset is 90 dp when the virtual navigation bar is on and
                        // 65 dp otherwise, measured up from the bottom of the anchor's window.
                        penPopup.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.LEFT, 0, NotesStaticUtils.dpToPxInt(this, 90));

                    } else {
                        penPopup.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.LEFT, 0, NotesStaticUtils.dpToPxInt(this, 65));
                    }
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "---setSelectPenStyleLayout Exception !---", e);
                }
            }

            penWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The raw progress is saved, not the pixel size: progress 7 is stored as 7
                    // whatever penScale is.
                    NotesUtils.putIntPref(TuyaActivity.this, "notes_tuya_pen_width", seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each change recomputes the stroke from progress times penScale, with 0
                    // counting as 1, and rewrites the label. Progress 4 with penScale 2 sets an 8
                    // px stroke and shows "8px".
                    refreshPenWidth();

                    if (progress == 0) {
                        setStrokeWidth(penScale);
                        penSizeText.setText("" + penScale + "px");
                    } else {
                        setStrokeWidth(progress * penScale);
                        penSizeText.setText("" + progress * penScale + "px");
                    }
                }
            });

        } else {
            dismissPenPopup();
        }
    }

    /**
     * Calls a method named setVigourStyle on the seek bar by reflection. Any exception, for
     * example when the method does not exist, is logged and the bar keeps its default look.
     */
    private void applyVigourSeekBarStyle(SeekBar seekbar) {
        try {
            ReflectionUtils.on(seekbar).call("setVigourStyle", Boolean.TRUE);
        } catch (Exception e) {
            LogUtils.error(TAG, "<setJoviSeekBarStyle> exception, " + e.toString());
        }
    }

    /**
     * 显示橡皮弹窗, 已显示时关闭
     */
    private void showEraserPopup() {
        // Toggles the popup the same way as showPenPopup. After showing, it reads the stored
        // width, raises anything below 20 to 20, sends it to the canvas and positions the slider
        // at width minus 20. The listener is attached last, so that initial setProgress does not
        // trigger it.
        if (null == eraserPopup) {
            eraserPopupView = getLayoutInflater().inflate(R.layout.eraser_popup_layout, (ViewGroup) findViewById(R.id.eraser_select_layout));
            eraserPopup = new PopupWindow(eraserPopupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            eraserWidthSeekBar = (SeekBar) eraserPopupView.findViewById(2131297031);
            if (NotesStaticUtils.isRom11OrLater()) {
                applyVigourSeekBarStyle(eraserWidthSeekBar);
            } else {
                eraserWidthSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.seekbar_thumb_ring));
                eraserWidthSeekBar.setThumbOffset(NotesStaticUtils.dpToPxInt(this, 1));
            }

            if (popupAnchor != null) {
                try {
                    eraserPopup.setAnimationStyle(2131821828);
                    if (NotesStaticUtils.isVirtualNavigationOn()) {
                        // Shown 150 dp in from the left edge, with the same 90 or 65 dp vertical
                        // offset rule as the pen popup.
                        eraserPopup.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.LEFT, NotesStaticUtils.dpToPxInt(this, 150), NotesStaticUtils.dpToPxInt(this,
                                90));

                    } else {
                        eraserPopup.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.LEFT, NotesStaticUtils.dpToPxInt(this, 150), NotesStaticUtils.dpToPxInt(this,
                                65));
                    }
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "---selectEraserStyleLayout Exception !---", e);
                }
            }

            eraserWidth = NotesUtils.getIntPref(this, "notes_tuya_erser_width");
            // A stored width of 15, or 0 from an unset preference, becomes 20 with slider progress
            // 0; a stored 50 gives progress 30.
            if (eraserWidth < minEraserWidth) {
                eraserWidth = minEraserWidth;
            }
            // The width is applied at once, so the eraser uses the saved width even if the slider
            // is never moved.
            setEraserStrokeWidth(eraserWidth);
            eraserWidthSeekBar.setProgress(eraserWidth - minEraserWidth);

            eraserWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing the slider sends a tracking event and stores progress plus 20;
                    // progress 30 is saved as 50.
                    ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "9");
                    NotesUtils.putIntPref(TuyaActivity.this, "notes_tuya_erser_width", seekBar.getProgress() + minEraserWidth);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The width is updated live while dragging but saved only when the finger is
                    // released.
                    setEraserStrokeWidth(progress + minEraserWidth);

                }
            });
        } else {
            dismissEraserPopup();
        }
    }

    /**
     * oom时进行重新加载
     */
    private Bitmap reloadBitmap() {
        // Second decode attempt with the same options, called only from onCreate's out-of-memory
        // branch. A further out-of-memory failure reports the error, nulls the bitmap, sets
        // RESULT_CANCELED and finishes the activity. The method returns the loadedBitmap field,
        // which is null in that case.
        InputStream inputStream = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            inputStream = getContentResolver().openInputStream(imageUri);
            loadedBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
        } catch (FileNotFoundException e) {
            LogUtils.errorWithThrowable(TAG, "---reloadBitmap FileNotFoundException !---", e);
        } catch (OutOfMemoryError e) {
            LogUtils.errorWithThrowable(TAG, "--- OutOfMemoryError !---", e);
            try {
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("errortype", "6");
                StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(),
                        "00006|040", Long.toString(System.currentTimeMillis()), "0", maps);
            } catch (Exception e1) {
                LogUtils.error(TAG, e1.getMessage());
            }
            loadedBitmap = null;
            setResult(Activity.RESULT_CANCELED, new Intent());
            TuyaActivity.this.finish();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                LogUtils.errorWithThrowable(TAG, "---reloadBitmap IOException !---", e);
            }
        }
        return loadedBitmap;
    }

    /**
     * 保存涂鸦并返回结果; 画布为空时按新建/编辑模式分别处理
     */
    public void saveAndFinish() {
        // When the canvas says there is nothing to save, new mode finishes with the default
        // canceled result, and edit mode returns the original path with isEmpty true and op_type
        // 2. Otherwise the container's drawing cache is built once, written to a file, turned into
        // a thumbnail, removed from the bitmap cache under that path, and returned.
        if (tuyaView.shouldSavePicture()) {
            if (saveMode.equals("new")) { // 新建则直接退出
                finish();
            } else {
                Intent intent = new Intent();
                boolean isEmpty = true;
                intent.putExtra("tuya", tuyaPath);
                intent.putExtra("isEmpty", isEmpty);
                if (saveMode.equals("edit")) {
                    intent.putExtra("op_type", 2);
                } else {
                    intent.putExtra("op_type", 1);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // The cache is enabled and built only the first time; later calls reuse the cached
            // bitmap.
            if (canvasContainer.isDrawingCacheEnabled() == false) {
                canvasContainer.setDrawingCacheBackgroundColor(1);
                canvasContainer.setDrawingCacheEnabled(true);
                canvasContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                canvasContainer.buildDrawingCache();
            }
            loadedBitmap = canvasContainer.getDrawingCache();
            // When no drawing cache bitmap is available, nothing is returned and the activity
            // stays open.
            if (loadedBitmap != null) {
                String image1 = saveBitmapToFile(loadedBitmap); // 获取此涂鸦图的文件路径
                // A null path means the file could not be opened. The method returns without
                // setting a result, so the activity stays open.
                if (image1 == null) {
                    return;
                }
                NotesStaticUtils.createThumbPictures(getApplicationContext(), image1);
                Intent intent = new Intent();
                ImageSpanLoader.getFileName(image1);
                // The image at this path was just rewritten, so its bitmap is removed from the
                // cache under the path key, and the next load by that path reads the new file.
                BitmapCacheHelper.getInstance(getApplicationContext()).removeBitmap(image1);
                // isChange tells the caller whether strokes were modified. In edit mode an
                // unmodified drawing keeps the original file, as saveBitmapToFile shows.
                intent.putExtra("isChange", tuyaView.isModified());
                intent.putExtra("tuya", image1);
                intent.putExtra("isEmpty", false);
                if (saveMode.equals("edit")) {
                    intent.putExtra("op_type", 2);
                } else {
                    intent.putExtra("op_type", 1);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Cancel closes both popups and leaves eraser mode before finishing. No result is set, so the
     * caller sees the default RESULT_CANCELED.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            LogUtils.debug(TAG, "click cancael button");
            dismissPenPopup();
            dismissEraserPopup();
            tuyaView.setEarserPaint(false);
            finish();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogUtils.debug(TAG, "click save button");
            dismissPenPopup();
            dismissEraserPopup();
            if (!checkStorageAvailable() || !PermissionUtils.hasStoragePermission(TuyaActivity.this)) {
                finish();
            } else {
                saveAndFinish();
                tuyaView.setEarserPaint(false);
            }
        }
    };

    public void setUndoEnabled(boolean isEnbale) {
        redoButton.setEnabled(isEnbale);
    }

    public void setRedoEnabled(boolean isEnbale) {
        undoButton.setEnabled(isEnbale);
    }

    /**
     * Request code 1 comes from launchSecretLockSettings. Any result other than RESULT_OK, for any
     * request code, saves the drawing, sends the close-edit-notes signal and finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "----onActivityResult--resultCode=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // On success for request code 1, the encrypted content is blurred and the global
                // flag is cleared so onWindowFocusChanged does not launch the settings again.
                NotesStaticUtils.blurEncryptedContent(getApplicationContext());
                NotesStaticUtils.sIsFlagEEnabled = false;
            }
        } else {
            // saveAndFinish may already have called finish. The explicit finish below also covers
            // its paths that return without finishing.
            saveAndFinish();
            NotesStaticUtils.sendCloseEditNotes(getApplicationContext());
            finish();
        }

    }

    /**
     * Starts an explicit settings component with this app's package name as an extra, expecting a
     * result under the given request code. When the component is not installed, the
     * ActivityNotFoundException is only logged and the note stays as it is.
     */
    private void launchSecretLockSettings(int res) {
        LogUtils.debug(TAG, "---launchSettings---requestCode:" + res);
        ComponentName comp = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(comp);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);

        try {
            startActivityForResult(intent, res);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Palette cases all follow the same steps: clear the ring on the previously saved button,
     * apply the color to the preview and the canvas, put the selected ring on the tapped button,
     * and persist the button's view id and color string. Because a view id is stored,
     * showPenPopup's range check ignores it when restoring a grid position.
     */
    @Override
    public void onClick(View list) {
        // Always true here, so tapping outside the clear dialog dismisses it without clearing.
        boolean isClear = true;
        switch (list.getId()) {
            case 2131296410:
                resetColorSelection();
                applyPenColor(Color.parseColor("#000000"));
                blackColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296410);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#000000");
                break;
            case 2131296415:
                resetColorSelection();
                applyPenColor(Color.parseColor("#30ace0"));
                blueColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296415);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#30ace0");
                break;
            case 2131296427:
                resetColorSelection();
                applyPenColor(Color.parseColor("#913b3a"));
                maroonColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296427);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#913b3a");
                break;
            case 2131296469: {
                // 清除画布前确认
                dismissPenPopup();
                dismissEraserPopup();
                pencilButton.setSelected(true);
                eraserButton.setSelected(false);
                tuyaView.setEarserPaint(false);
                tuyaView.setPaintType(paintType);
                // Confirming clears the strokes and the background image. Both buttons refresh the
                // toolbar afterwards; dismissing from outside runs neither listener.
                Dialog dialog = new MaterialAlertDialogBuilder(this, R.style.PhoneSetDeleteRecordTheme).setMessage(R.string.drawing_clear_confirmation_message)
                        .setPositiveButton(R.string.confirm_clear_drawing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCanvas();
                                tuyaView.updateToolbarState();
                            }
                        }).setNegativeButton(R.string.cancel_clear_drawing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                tuyaView.updateToolbarState();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(isClear);
                // The dialog is not shown while the activity is finishing, so it is never attached
                // to a window that is going away.
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            }
            case 2131296504:
                resetColorSelection();
                applyPenColor(Color.parseColor("#375361"));
                slateColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296504);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#375361");
                break;
            case 2131296505:
                resetColorSelection();
                applyPenColor(Color.parseColor("#58858a"));
                darkTealColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296505);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#58858a");
                break;
            case 2131296582:
                // Selecting the eraser closes the pen popup, turns on eraser painting and toggles
                // the eraser popup. A second tap closes the popup while eraser mode stays on.
                dismissPenPopup();
                eraserButton.setSelected(true);
                pencilButton.setSelected(false);
                tuyaView.setEarserPaint(true);
                showEraserPopup();
                break;
            case 2131296636:
                resetColorSelection();
                applyPenColor(Color.parseColor("#5d743e"));
                greenColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296636);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#5d743e");
                break;
            case 2131296637:
                resetColorSelection();
                applyPenColor(Color.parseColor("#b38760"));
                brownColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296637);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#b38760");
                break;
            case 2131296738:
                resetColorSelection();
                applyPenColor(Color.parseColor("#97e5e8"));
                skyColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296738);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#97e5e8");
                break;
            case 2131296739:
                resetColorSelection();
                applyPenColor(Color.parseColor("#9ca97d"));
                sageColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296739);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#9ca97d");
                break;
            case 2131296740:
                resetColorSelection();
                applyPenColor(Color.parseColor("#fbd39e"));
                tanColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296740);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#fbd39e");
                break;
            case 2131296842: {
                currentClickTime = System.currentTimeMillis();
                // 忽略间隔过短的连续点击
                if ((currentClickTime - lastClickTime) < 250) {
                    // Example: with the last step run at t = 1000 ms, a tap at 1200 is dropped
                    // (200 < 250) and a tap at 1300 posts message 2, which runs tuyaView.undo
                    // through resetDrawingView.
                    return;
                }

                Message msg1 = new Message();
                msg1.what = 2;
                actionHandler.sendMessage(msg1); // 用于撤销
                break;
            }
            case 2131296908:
                resetColorSelection();
                applyPenColor(Color.parseColor("#dd4e0c"));
                orangeColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296908);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#dd4e0c");
                break;
            case 2131296923:
                // Selecting the pen closes the eraser popup and toggles the pen popup, then turns
                // eraser mode off and reapplies the saved pen type on the canvas.
                dismissEraserPopup();
                pencilButton.setSelected(true);
                eraserButton.setSelected(false);
                showPenPopup();
                tuyaView.setEarserPaint(false);
                tuyaView.setPaintType(paintType);
                break;
            case 2131296928:
                resetColorSelection();
                applyPenColor(Color.parseColor("#e89796"));
                pinkColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296928);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#e89796");
                break;
            case 2131296936: {
                currentClickTime = System.currentTimeMillis();
                // Same 250 ms filter; a tap that passes posts message 1, which runs tuyaView.redo
                // through resetPaintState.
                if ((currentClickTime - lastClickTime) < 250) {
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                actionHandler.sendMessage(msg); // 用于重做
                break;
            }
            case 2131296980:
                resetColorSelection();
                applyPenColor(Color.parseColor("#eb0c3b"));
                redColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131296980);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#eb0c3b");
                break;
            case 2131297274:
                resetColorSelection();
                applyPenColor(Color.parseColor("#f6b229"));
                yellowColorButton.setForeground(getApplicationContext().getResources().getDrawable(R.drawable.icon_color_cricle_selected));
                NotesUtils.putIntPref(this, "notes_tuya_pen_color_id", 2131297274);
                NotesUtils.putStringPref(this, "notes_tuya_pen_color", "#f6b229");
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until the pen popup's preview exists. Palette taps only come from views inside
     * that popup, so it exists whenever they arrive. The color is tied to the current paintType on
     * the canvas.
     */
    private void applyPenColor(int color) {
        if (previewView != null && tuyaView != null) {
            previewView.setPaintColor(color);
            tuyaView.setPenColor(paintType, color);
        }
    }

    public void dismissEraserPopup() {
        // Nulling the popup makes the next eraser tap rebuild it and read the stored width again.
        if (eraserPopup != null) {
            eraserPopup.dismiss();
            eraserPopup = null;
        }

    }

    public void dismissPenPopup() {
        // Nulling the popup makes the next pen tap re-inflate it and restore color, width and type
        // from preferences again.
        if (penPopup != null) {
            penPopup.dismiss();
            penPopup = null;
        }
    }
}
