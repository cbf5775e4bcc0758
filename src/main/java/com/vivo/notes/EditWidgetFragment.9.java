package com.vivo.notes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.text.Layout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.TitleEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import app.bitmapcache.ImageSpanLoader;
import input.InputObserver;
import note.NoteData;
import app.editor.NoteInfo;
import observer.StateObserver;
import record.RecordManager;
import record.RecordSpanLeaf;
import app.distribution.StatsReporter;
import app.span.TypedSpan;
import table.TableUtils;
import app.util.ActivityTracker;
import app.util.AppInfoCache;
import app.util.FileUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;

public class EditWidgetFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener,
        RecordManager.Callback, InputObserver.Listener, StateObserver.Listener {
    /**
     * Static, so every instance of this fragment shares the value.
     */
    public static int charLimitState;
    private String cameraThumbPath;
    private RelativeLayout bottomBar3;
    private RelativeLayout edit_item_root;
    private boolean isActivityLaunching;
    NoteBroadcastReceiver broadcastReceiver;
    private EditWidget editWidget;
    private Context context;
    private TextView dateView2;
    private String contentText;
    private LinearLayout toolbarL;
    private Uri imageUri;
    private LinearLayout bottomBarL;
    private NoteData noteData;
    private ImageView checkIcon;
    private PopupWindow popupWindow;
    private File currentFile;
    private RelativeLayout backgroundL;
    private String photoPath;
    private Dialog alarmDialog;
    private RelativeLayout contentLayout;
    private Uri noteUri;
    private LinedEditText contentEditor;
    private TitleEditText headingEditor;
    private CustomScrollView scrollView;
    private boolean isEditing = false;
    private boolean isTakingPhoto = false;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;
    public boolean isEncrypted = false;
    private boolean isRecording2 = false;
    private int bottomBarHeight = 48;
    private boolean isLocked = false;
    private int cursorPosition = -1;
    private String cachedText = null;
    private boolean isPlaying = false;
    private boolean isPicking = false;
    private int llPosition = -1;

    // Data structures and collections
    private HashMap<String, RecordSpanLeaf> recordMap = new HashMap<>();
    private int pendingStart = 0;
    private int pendingEnd = 0;

	private boolean isTouchWithinLine(float touchY, int start, int end) {
		// The check only applies in dark mode to a one-character range; every other range counts
		// as a hit.
		if (darkMode && end - start == 1) {
			Layout layout = this.contentEditor.getLayout();
			if (layout == null) {
				return false;
			}
			Rect rect = new Rect();
			layout.getLineBounds(layout.getLineForOffset(start), rect);
			// A touch above the bottom of that character's line is treated as outside it.
			if (touchY < ((float) rect.bottom)) {
				return false;
			}
		}
		return true;
	}

	private void updateScrollMarginForState(int state) {
		int bottomBarHeight2;
		// A locked note uses 35 dp in place of bottomBarHeight. Example: state 7 at density 3
		// gives 105 + 225 = 330 px.
		if (isLocked) {
			bottomBarHeight2 = NotesStaticUtils.dpToPxInt(context, 35);
		} else {
			bottomBarHeight2 = bottomBarHeight;
		}
		switch (state) {
			case 6:
				// States 6 to 10 use fixed margins. Only state 7 adds the bottom bar height.
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 0), NotesStaticUtils.dpToPxInt(context, 124));
				return;
			case 7:
				LogUtils.debug("EditWidgetFragment", "---setSkinScrollMargin leaf, is alarm visible:" + (toolbarL.getVisibility() == 0));
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 0), bottomBarHeight2 + NotesStaticUtils.dpToPxInt(context, 75));
				return;
			case 8:
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 24), NotesStaticUtils.dpToPxInt(context, 110));
				return;
			case 9:
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 0), NotesStaticUtils.dpToPxInt(context, 158));
				return;
			case 10:
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 0), NotesStaticUtils.dpToPxInt(context, 185));
				return;
			default:
				// bottomBarHeight is passed here without any dp conversion.
				setScrollMargins(0, bottomBarHeight2);
				return;
		}
	}

	private void insertTable() {
		// The dialogs and the keyboard are closed and edit mode is left before the limit checks,
		// so they are gone even if the insert is refused.
		dismissAllDialogs(0);
		hideSoftKeyboard();
		switchToEditMode(false, true);
		if (!canInsertPicture(3)) {
			return;
		}
		if (TableUtils.isTableLimitReached(this.context, this.contentEditor)) {
			LogUtils.debug("EditWidgetFragment", "insert a new NotesTableSpan, exceed 50 tables");
			return;
		}
		// The flag stops a second launch while one is already in progress. cursorPosition is reset
		// so that no stale insert position is used.
		if (!isActivityLaunching) {
			isActivityLaunching = true;
			ComponentManager.getManager(1, this).reset();
			cursorPosition = -1;
		}
	}

	private void jumpToPhoto(String pictureName) {
		if (pictureName == null) {
			return;
		}
		LogUtils.debug("EditWidgetFragment", "<jumpToPhoto> onTouch : pictureName=" + pictureName);
		FileUtils instance = FileUtils.getInstance(this.context);
		this.photoPath = instance.getPhotoFilePath(".vivoNotes") + "/" + pictureName;
		this.currentFile = new File(this.photoPath);
		if (!this.currentFile.exists()) {
			// Fall back to the thumbnail when the original picture is missing
			String str2 = this.photoPath;
			if (str2.contains("_gallery")) {
				this.currentFile = new File(str2.replace("_gallery", "_gallery_thumb"));
			} else if (str2.contains("_camara")) {
				this.currentFile = new File(str2.replace("_camara", "_camara_thumb"));
			}
		}
		File file = this.currentFile;
		if (file != null && file.exists() && this.currentFile.isFile()) {
			// For a drawing, the path is rebuilt from the name, which drops the thumbnail fallback
			// above. A "_tuya_thumb" name is mapped to "_tuya" so the editor opens the full
			// drawing.
			if (this.photoPath.contains("_tuya")) {
				this.photoPath = instance.getPhotoFilePath(".vivoNotes") + "/" + pictureName;
				this.currentFile = new File(this.photoPath);
				if (this.photoPath.contains("_tuya_thumb")) {
					this.photoPath = this.photoPath.replace("_tuya_thumb", "_tuya");
					this.currentFile = new File(this.photoPath);
				}
				// A locked note asks for confirmation instead of opening the drawing editor.
				if (isLocked) {
					showConfirmDialog();
				} else if (!isActivityLaunching) {
					isActivityLaunching = true;
					Intent intent = new Intent();
					intent.setClass(editWidget, TuyaActivity.class);
					intent.setData(Uri.fromFile(this.currentFile));
					intent.putExtra("tuya", this.photoPath);
					intent.putExtra("isEncrypted", this.isEncrypted);
					intent.putExtra("id", NotesStaticUtils.parseUriId(this.noteUri));
					startActivityForResult(intent, 6);
				}
			} else if (SystemProperties.getBoolean("sys.super_power_save", false)) {
				ActivityTracker.showSnackbar(context.getString(R.string.super_power_save_toast));
			} else if (!isActivityLaunching) {
				isActivityLaunching = true;
				Intent intent2 = new Intent();
				intent2.setAction("com.vivo.gallery.ACTION_VIEW");
				intent2.addFlags(32768);
				Uri fromFile = Uri.fromFile(this.currentFile);
				// From API 29 the gallery gets a FileProvider uri with read permission instead of
				// a file uri.
				if (Build.VERSION.SDK_INT >= 29) {
					fromFile = instance.createPhotoFileProviderUri(this.editWidget, intent2, this.currentFile, 1);
					intent2.setFlags(1);
				} else if (Build.VERSION.SDK_INT >= 24) {
					intent2.setFlags(1);
					StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
				}
				intent2.setDataAndType(fromFile, "image/*");
				// Hand the gallery every picture of the note so it can page through them
				Bundle bundle = new Bundle();
				ArrayList<String> arrayList = new ArrayList<>();
				Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(this.contentEditor.getText().toString());
				ImageSpanLoader imageSpanLoader = new ImageSpanLoader(this.context);
				while (matcher.find()) {
					String imageName = matcher.group().replaceAll("__END_OF_PART__", "");
					String imagePath = instance.getPhotoFilePath(".vivoNotes") + "/" + imageName;
					boolean isRootExist = imageSpanLoader.isRootExist(this.context, imageName);
					LogUtils.info("EditWidgetFragment", "isRootExist=" + isRootExist);
					// Each picture falls back to its thumbnail when its original is missing, the
					// same way the tapped picture does.
					if (!isRootExist) {
						if (imagePath.contains("_gallery")) {
							imagePath = imagePath.replace("_gallery", "_gallery_thumb");
						} else if (imagePath.contains("_camara")) {
							imagePath = imagePath.replace("_camara", "_camara_thumb");
						}
					}
					if (Build.VERSION.SDK_INT >= 29) {
						Uri createPhotoFileProviderUri = instance.createPhotoFileProviderUri(this.editWidget, intent2, new File(imagePath), 1);
						// If the provider gives no uri, the raw file path stays in the list.
						if (createPhotoFileProviderUri != null) {
							imagePath = createPhotoFileProviderUri.toString();
						}
					} else {
						imagePath = "file://" + imagePath;
					}
					LogUtils.info("EditWidgetFragment", "<jumpToPhoto> path=" + imagePath + "  uri=" + fromFile.toString());
					arrayList.add(imagePath);
				}
				int indexOf = arrayList.indexOf(fromFile.toString());
				LogUtils.debug("EditWidgetFragment", "<jumpToPhoto> -image uri=" + fromFile.toString() + " index=" + indexOf);
				bundle.putStringArrayList("ImagesUri", arrayList);
				bundle.putInt("Index", indexOf);
				intent2.putExtras(bundle);
				intent2.putExtra("BBKNotes", true);
				try {
					startActivity(intent2);
				} catch (Exception e) {
					LogUtils.exception("EditWidgetFragment", "<jumpToPhoto> com.vivo.gallery.ACTION_VIEW FAILED!!!", e);
				}
			}
		}
	}

	private void applyTextColorForSkin(int skin) {
		int colorRes;
		if (skin != 5) {
			if (skin != 6) {
				if (skin != 9) {
					if (skin != 10) {
						contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_default_color, null));
						headingEditor.setTextColor(context.getResources().getColor(R.color.body_text_default_color, null));
					} else if (NotesStaticUtils.isDarkMode(context)) {
						contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_green_dark_mode_color, null));
						headingEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_green_dark_mode_color, null));
					} else {
						contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_green_color, null));
						headingEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_green_color, null));
					}
				} else {
					contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_blue_color, null));
					headingEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_blue_color, null));
				}
			} else {
				contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_two_color, null));
				headingEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_two_color, null));
			}
		} else {
			// Skin 5 picks its colour according to sIsApi33Allowed.
			if (NotesStaticUtils.sIsApi33Allowed) {
				colorRes = R.color.body_text_color;
			} else {
				colorRes = 2131100535;
			}
			contentEditor.setTextColor(context.getResources().getColor(colorRes, null));
			headingEditor.setTextColor(context.getResources().getColor(colorRes, null));
		}
	}

	/**
	 * Goes through the same picture limit check as tables before opening a blank drawing editor.
	 */
	private void openTuyaEditor() {
		if (!canInsertPicture(3)) {
			return;
		}
		if (!isActivityLaunching) {
			isActivityLaunching = true;
			Intent intent = new Intent();
			intent.putExtra("isEncrypted", this.isEncrypted);
			intent.setClass(editWidget, TuyaActivity.class);
			startActivityForResult(intent, 6);
		}
	}

	private void launchCamera() {
		// In super power save mode the camera is not opened, and a snackbar is shown instead.
		if (SystemProperties.getBoolean("sys.super_power_save", false)) {
			ActivityTracker.showSnackbar(context.getString(R.string.super_power_save_toast));
			return;
		}
		Intent intent = new Intent("android.media.action.VIVO_IMAGE_CAPTURE");
		FileUtils instance = FileUtils.getInstance(this.context);
		this.photoPath = instance.getPhotoFilePath(".vivoNotes") + "/" + instance.createImageFileName(this.editWidget.getApplicationContext()) + "_camara.jpg";
		// Example: "<name>_camara.jpg" gives "<name>_camara_thumb.jpg".
		this.cameraThumbPath = this.photoPath.replace("_camara", "_camara_thumb");
		intent.putExtra("output", instance.grantPhotoUriPermissions(this.editWidget, intent, this.photoPath));
		intent.setFlags(524288);
		// Set before the launch. An exception below does not clear it.
		isTakingPhoto = true;
		try {
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			AppInfoCache.ensureInitializedWithSuffix("10065_6", 2, 1, "10065_6_8", "android.media.action.VIVO_IMAGE_CAPTURE", 8, "Launch Camera Fail! " + ReportUtils.getErrorMessage(e));
			LogUtils.error("EditWidgetFragment", "<launchCamara> can't find app under AFW, Exception e: " + e);
		}
	}

	private void setWidgetState(boolean visible) {
		EditWidget editWidget2 = editWidget;
		// Does nothing when the fragment has no host widget.
		if (editWidget2 != null) {
			editWidget2.setRightIconVisible(visible);
		}
	}

	private void updateTextSizes() {
		CheckBox checkBox;
		RelativeLayout.LayoutParams checkBoxLayoutParams;
		try {
			checkBox = (CheckBox) contentEditor.findViewById(R.id.checkbox);
			float fontScale = NotesStaticUtils.sFontScale;
			float dimension = context.getResources().getDimension(R.dimen.titleedittext_textsize);
			float dimension2 = context.getResources().getDimension(R.dimen.view_header_img_textsize);
			float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
			// The dimensions are in px, and setTextSize takes sp, so they are divided by
			// scaledDensity. Example: 48 px at scale 1.0 and scaledDensity 3 gives 16 sp.
			contentEditor.setTextSize((dimension * fontScale) / scaledDensity);
			headingEditor.setTextSize((dimension2 * fontScale) / scaledDensity);
			if (checkBox == null || checkBox.getVisibility() != View.VISIBLE) {
				return;
			}
			checkBoxLayoutParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
			// Example: with a line height of 60 px the top margin is 27 above scale 1.3 and 21
			// otherwise.
			if (fontScale > 1.3) {
				checkBoxLayoutParams.topMargin = (int) (((double) contentEditor.getLineHeight()) * 0.45d);
			} else {
				checkBoxLayoutParams.topMargin = (int) (((double) contentEditor.getLineHeight()) * 0.35d);
			}
		} catch (Exception ignored) {
		}
	}

	private void launchGallery(Uri uri) {
		if (SystemProperties.getBoolean("sys.super_power_save", false)) {
			ActivityTracker.showSnackbar(context.getString(R.string.super_power_save_toast));
			return;
		}
		try {
			Intent intent = new Intent("com.vivo.gallery.ACTION_PICK_MULTI");
			Bundle bundle = new Bundle();
			// At most 10 per pick, and no more than what is left of the 50 allowed
			if (50 - this.scrollOffset > 10) {
				bundle.putInt("get-multi-limit", 10);
			} else {
				bundle.putInt("get-multi-limit", 50 - this.scrollOffset);
			}
			intent.putExtras(bundle);
			intent.setType("image/*");
			intent.setFlags(524288);
			isTakingPhoto = true;
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			AppInfoCache.ensureInitializedWithSuffix("10065_6", 2, 1, "10065_6_6", "com.vivo.gallery.ACTION_PICK_MULTI", 6, "Launch Gallery Fail! " + ReportUtils.getErrorMessage(e));
			LogUtils.error("EditWidgetFragment", "<launchGallery> ActivityNotFoundException e: " + e);
		}
	}

	private void measureContent() {
		// Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the editor measures its full
		// content size.
		contentEditor.measure(0, 0);
	}

	/**
	 * The bar is hidden first so that the margin update sees it as gone.
	 */
	private void hideBottomBar() {
		bottomBarL.setVisibility(View.GONE);
		setWidgetState(false);
		updateBottomMargin();
	}

	private void updateSpanStyles(int start, int end, boolean skipExternal) {
		TypedSpan[] typedSpanArr = contentEditor.getEditableText().getSpans(start, end, TypedSpan.class);
		SparseArray sparseArray = new SparseArray<>(9);
		for (int i = 1; i <= 9; i++) {
			sparseArray.put(i, 0);
		}
		// Key 6 holds the font size level and defaults to 1; keys 1-5 and 7-9 are on/off flags
		// that default to 0.
		sparseArray.put(6, 1);
		if (typedSpanArr != null && typedSpanArr.length > 0) {
			for (int i3 = 0; i3 < typedSpanArr.length; i3++) {
				int spanType = typedSpanArr[i3].getSpanType();
				int spanFlags = contentEditor.getEditableText().getSpanFlags(typedSpanArr[i3]);
				int spanStart = contentEditor.getEditableText().getSpanStart(typedSpanArr[i3]);
				int spanEnd = contentEditor.getEditableText().getSpanEnd(typedSpanArr[i3]);
				if (spanType <= 5 && spanStart <= start && end <= spanEnd) {
					// A bare cursor at a span edge only counts when the span extends over it
					if (start != end || ((spanStart != start || contentEditor.getEditableText().getSpanFlags(typedSpanArr[i3]) == 18) && (spanEnd != start || contentEditor.getEditableText().getSpanFlags(typedSpanArr[i3]) != 33))) {
						sparseArray.put(spanType, 1);
					}
				} else if (spanType == 6) {
					if (spanStart <= start && end <= spanEnd) {
						// Later spans overwrite earlier ones, so if a partial size span comes
						// after a covering one, the result is -1 rather than the covering level.
						sparseArray.put(spanType, ((NotesFontSizeSpan) typedSpanArr[i3]).getLevel());
					} else {
						// -1 marks a size span that only partly overlaps the selection.
						sparseArray.put(spanType, -1);
					}
				} else if (7 <= spanType && spanType <= 9 && spanStart <= start && end <= spanEnd) {
					sparseArray.put(spanType, 1);
				}
				// This runs for every span in the range, including those that did not change the
				// style state above.
				updateSpanFlag(spanType, spanFlags, spanStart, spanEnd, start, end, typedSpanArr[i3], skipExternal);
			}
		}
		restoreStyleState(sparseArray);
	}

	private void showTitleInfoInEditState() {
		LogUtils.debug("EditWidgetFragment", "<loadTitleInfoLayoutInEditState>");
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar3.getLayoutParams();
		// The rule is removed before the bar moves to edit_item_root, so it no longer lays out
		// against its old sibling.
		layoutParams.removeRule(3);
		bottomBar3.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		layoutParams2.addRule(3, R.id.toolbar_layout);
		scrollView.setLayoutParams(layoutParams2);
		try {
			backgroundL.removeView(bottomBar3);
			// Index 0 puts the bar first among edit_item_root's children. A failed move is logged,
			// and the layout changes still go on.
			edit_item_root.addView(bottomBar3, 0);
		} catch (Exception e) {
			LogUtils.exception("EditWidgetFragment", "---loadTitleInfoLayoutInEditState addView Exception !---", e);
		}
		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) contentEditor.getLayoutParams();
		layoutParams3.addRule(3, 74271);
		contentEditor.setLayoutParams(layoutParams3);
		initTitleInfoViews();
	}

	private void showShareMenu(View view) {
		// Sharing is refused unless external storage is mounted.
		if (!Environment.getExternalStorageState().equals("mounted")) {
			ActivityTracker.showSnackbar(this.context.getString(R.string.saving_to_internal_storage));
			return;
		}
		final PopupMenu popupMenu = new PopupMenu(editWidget, view, 8388613);
		// A record marker selects the record menu even when pictures are present. Pictures alone
		// select the picture menu, and plain text gets the basic one.
		if (contentEditor.getText().toString().contains("__END_OF_PART__") || this.contentEditor.getText().toString().contains("__RECORD__")) {
			if (this.contentEditor.getText().toString().contains("__RECORD__")) {
				popupMenu.getMenuInflater().inflate(R.menu.edit_share_n_record_mode, popupMenu.getMenu());
			} else {
				popupMenu.getMenuInflater().inflate(R.menu.edit_share_n, popupMenu.getMenu());
			}
		} else {
			popupMenu.getMenuInflater().inflate(R.menu.edit_share, popupMenu.getMenu());
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
					case R.id.share_as_plain_text: {
						// Over-long notes are refused with a snackbar, and the menu is closed.
						if (EditWidgetFragment.this.isHeightExceedLimit()) {
							ActivityTracker.showSnackbar(EditWidgetFragment.this.context.getString(R.string.share_limit));
							popupMenu.dismiss();
							return false;
						}
						Intent intent = new Intent();
						intent.setClass(EditWidgetFragment.this.editWidget, NotesSharePreviewActivity.class);
						String charSequence = EditWidgetFragment.this.contentEditor.getText().toString();
						String charSequence2 = EditWidgetFragment.this.headingEditor.getText().toString();
						if (charSequence == null) {
							return false;
						}
						intent.putExtra("modify_time", EditWidgetFragment.this.noteData.getNoteInfo().getServerId());
						intent.putExtra("isForShare", false);
						intent.putExtra("android.intent.extra.TEXT", charSequence);
						if (!TextUtils.isEmpty(charSequence2)) {
							intent.putExtra("note_title", charSequence2);
						}
						intent.putExtra("style_position", EditWidgetFragment.this.getSpannedText(-1, -1, EditWidgetFragment.this.contentEditor.getEditableText()));
						intent.putExtra("skin", EditWidgetFragment.this.noteData.getNoteInfo().getFontSize());
						EditWidgetFragment.this.startActivity(intent);
						StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|003|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
						break;
					}
					case 2131297002:
						EditWidgetFragment.this.shareAsImage();
						StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|005|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
						break;
					case R.id.share_as_share_text: {
						if (EditWidgetFragment.this.isHeightExceedLimit()) {
							ActivityTracker.showSnackbar(EditWidgetFragment.this.context.getString(R.string.share_limit_text));
							popupMenu.dismiss();
							return false;
						}
						Intent intent2 = new Intent();
						intent2.setClass(EditWidgetFragment.this.editWidget, NotesSharePreviewActivity.class);
						String charSequence3 = EditWidgetFragment.this.contentEditor.getText().toString();
						String charSequence4 = EditWidgetFragment.this.headingEditor.getText().toString();
						if (charSequence3 == null) {
							return false;
						}
						intent2.putExtra("modify_time", EditWidgetFragment.this.noteData.getNoteInfo().getServerId());
						intent2.putExtra("isForShare", true);
						intent2.putExtra("android.intent.extra.TEXT", charSequence3);
						if (!TextUtils.isEmpty(charSequence4)) {
							intent2.putExtra("note_title", charSequence4);
						}
						intent2.putExtra("style_position", EditWidgetFragment.this.getSpannedText(-1, -1, EditWidgetFragment.this.contentEditor.getEditableText()));
						intent2.putExtra("skin", EditWidgetFragment.this.noteData.getNoteInfo().getFontSize());
						EditWidgetFragment.this.startActivity(intent2);
						StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|002|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
						break;
					}
					case R.id.share_record:
						// Record URIs are collected off the main thread, and any failure is only
						// logged.
						ThreadPoolUtils.execute(new Runnable() {
							@Override
							public void run() {
								try {
									ArrayList<Parcelable> arrayList = new ArrayList<>();
									Iterator it = EditWidgetFragment.this.recordMap.entrySet().iterator();
									FileUtils instance = FileUtils.getInstance(EditWidgetFragment.this.context);
									while (it.hasNext()) {
										Map.Entry entry = (Map.Entry) it.next();
										StringBuilder sb = new StringBuilder();
										sb.append(instance.getRecordFilePath("/.vivoNotes/record"));
										sb.append("/");
										sb.append(((RecordSpanLeaf) entry.getValue()).getLeafRecordFileName());
										sb.append(LayoutUtils.getRecordSuffix(((RecordSpanLeaf) entry.getValue()).getLeafRecordFileName()));
										String recordPath = sb.toString();
										Uri fromFile = Uri.fromFile(new File(recordPath));
										if (Build.VERSION.SDK_INT >= 29) {
											try {
												// If the FileProvider lookup fails, the file uri
												// built above is shared instead.
												fromFile = FileProvider.getUriForFile(EditWidgetFragment.this.editWidget, "com.vivo.notes.fileprovider", new File(recordPath));
											} catch (Exception e) {
												LogUtils.exception("EditWidgetFragment", "<shareNote> Exception --- ", e);
											}
										}
										LogUtils.debug("EditWidgetFragment", "---share record recordUri=" + fromFile);
										arrayList.add(fromFile);
									}
									NotesStaticUtils.shareAudioList(EditWidgetFragment.this.editWidget, arrayList, EditWidgetFragment.this.getContext());
									StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|004|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
								} catch (Exception e2) {
									LogUtils.exception("EditWidgetFragment", "---share record FAILED---", e2);
								}
							}
						});
						break;
					case R.id.share_text: {
						// This option shares the note's location value, not its body, and does
						// nothing when that value is null.
						String shareContent = EditWidgetFragment.this.noteData.getNoteInfo().getLocation();
						Intent intent3 = new Intent();
						intent3.setAction("android.intent.action.SEND");
						intent3.setType("text/plain");
						if (shareContent == null) {
							return false;
						}
						intent3.putExtra("android.intent.extra.TEXT", shareContent);
						try {
							StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
							EditWidgetFragment.this.startActivity(Intent.createChooser(intent3, EditWidgetFragment.this.context.getString(R.string.share)));
							break;
						} catch (Throwable th) {
							LogUtils.exception("EditWidgetFragment", " shareNote Throwable", th);
							break;
						}
					}
					default:
						break;
				}
				return true;
			}
		});
		// The popup is not shown once the host activity is finishing or destroyed.
		if (!editWidget.isFinishing() && !editWidget.isDestroyed()) {
			popupMenu.show();
		}
	}

	/**
	 * Returns false when no popup has been created yet.
	 */
	private Boolean isPopupShowing() {
		PopupWindow popupWindow1 = popupWindow;
		if (popupWindow1 != null) {
			return popupWindow1.isShowing();
		}
		return Boolean.FALSE;
	}
}
