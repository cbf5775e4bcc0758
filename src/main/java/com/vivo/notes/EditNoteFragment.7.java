package com.vivo.notes;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ArrowKeyMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import app.bitmapcache.AsyncBitmapLoader;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.GalleryBitmapCache;
import app.bitmapcache.ImageSpanLoader;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.input.TableSpan;
import keyboard.KeyboardInputConnection;
import app.model.AlarmInfo;
import app.recorder.RecordPlaybackManager;
import app.span.AlignedImageSpan;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LanguageUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ThreadPoolUtils;
import app.util.TraceLogger;
import app.util.Triple;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Editor fragment for one note. It inserts gallery and camera pictures as marked, spanned text,
 * opens pictures in the gallery or drawing screen, and encrypts the note.
 */
public class EditNoteFragment extends BaseNoteFragment
        implements View.OnClickListener, LinedEditText.LinedEditListener,
        RecordPlaybackManager.RecordListener, KeyboardInputConnection.KeyboardListener,
        TableSpan.OnSpanClickListener {
    private static float sTextScale;

    private EditNote editNote;
    private Context context;

    private TitleEditText titleEditText;
    private LinedEditText contentEditText;

    private NotesSaveLoadHelper noteData;
    private Uri noteUri;

    private ImageTextButton cameraButton;
    private ImageTextButton decryptButton;

    public boolean isEncrypted = false;

    private TextView txt_title;
    private TextView txt_note_content;

    private RelativeLayout colorLayout;

    private ImageTextButton boldButton2;
    private ImageSpanLoader pictureHelper;
    private int cursorOffset = 0;
    private long lastSaveTime2 = 0;

    private ImageView imageView;
    private TextView countView;
    private TextViewNumber mNumberView;
    private FinishReceiver receiver;
    private View contentView;

    private int selectionIndex = 0; // 当前粘贴图片下标
    private String exportFileName;

    private File photoFile;
    private String photoPath;

    private int defaultBottomMargin = 48;
    private LinearLayout bottomBar;
    private LinearLayout bottomBar3;
    private boolean isLocked = false;
    private Intent resultIntent = null;

    private boolean isFloatingKeyboardSplit = false;
    private boolean isFloatingKeyboardShown = false;
    private int lastSelectionStart = 0;

    private boolean isOpeningPicture; // 标识处理快速点击

    private boolean hasPendingChange = false;
    private Dialog currentDialog = null;

    private void applySkinScrollMargin(int scene) {
        // A locked note uses 58 dp in place of defaultBottomMargin as its normal second margin.
        int normalMargin = isLocked ? NotesStaticUtils.dpToPxInt(context, 58) : defaultBottomMargin;
        switch (scene) {
            case 7:
                LogUtils.debug("EditNoteFragment", "---setSkinScrollMargin leaf, is alarm visible:"+ (bottomBar.getVisibility() == View.VISIBLE));
                // Scene 7 adds 75 dp to that normal margin. The other listed scenes use fixed
                // values whatever the lock state.
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 0),
                        normalMargin + NotesStaticUtils.dpToPxInt(context, 75)
                );
                break;
            case 6:
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 0),
                        NotesStaticUtils.dpToPxInt(context, 124)
                );
                break;
            case 8:
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 24),
                        NotesStaticUtils.dpToPxInt(context, 110)
                );
                break;
            case 9:
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 0),
                        NotesStaticUtils.dpToPxInt(context, 158)
                );
                break;
            case 10:
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 0),
                        NotesStaticUtils.dpToPxInt(context, 185)
                );
                break;
            default:
                // Unlisted scenes get a first margin of 0 and the normal second margin.
                setScrollMargins(0,normalMargin);
        }
    }

    /**
     * Multiple images from the picture library
     */
    private void addPicturesFromGallery(final ArrayList<Uri> uris, int startIndex, final int endIndex) {
        // Sub -threads read SD card to avoid blocked UI threads
        ArrayList<ThreadPoolUtils.BackgroundTask> imageLoadTasks = new ArrayList<>();
        while (startIndex < endIndex) {
            LogUtils.debug("EditNoteFragment", "----addPictureFormGallary---i:" + startIndex);
            // This is copied into a final local because the anonymous task must capture a fixed
            // value while startIndex keeps counting.
            final int index = startIndex;
            ThreadPoolUtils.BackgroundTask<Triple<String, EmptyImageSpan, String>> imageLoadTask = new ThreadPoolUtils.BackgroundTask<Triple<String, EmptyImageSpan, String>>() {

                @Override
                public Triple<String, EmptyImageSpan, String> compute() {
                    String path = NotesStaticUtils.getImageRealPathFromUri(editNote, uris, index);
                    // A source path that cannot be resolved yields null, which deliver reports
                    // with the failed-insert snackbar.
                    if (path == null) {
                        return null;
                    }
                    String photoPath;
                    String cpoyPath = null;
                    Triple triple = pictureHelper.loadImageSpan(path, 4, 8);
                    final EmptyImageSpan emptyImageSpan = null != triple ? (EmptyImageSpan) triple.first : null;
                    if (null != triple) {
                        photoPath = (String) triple.second;
                    } else {
                        // Without a loaded span, the copy target falls back to an empty path
                        // rather than null.
                        photoPath = "";
                    }
                    if (emptyImageSpan != null) {
                        cpoyPath = emptyImageSpan.getSourceName();
                    }
                    LogUtils.debug("EditNoteFragment", "cpoyPath=" + cpoyPath);
                    final AsyncBitmapLoader task = new AsyncBitmapLoader(context, path, cpoyPath);
                    Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(path);

                    // The bitmap is decoded into the shared cache only on a miss and then read
                    // back. A failed decode leaves pic null, and the copy is skipped.
                    if (pic == null) {
                        task.loadIntoCache();
                        pic = GalleryBitmapCache.getInstance().getBitmap(path);
                    } else if (pic != null && !pic.isRecycled()) {
                        LogUtils.debug("EditNoteFragment", "pic != null");
                    }
                    if (pic != null && photoPath != null) {
                        FileUtils.getInstance(context);
                        LogUtils.debug("EditNoteFragment", "addPictureFormGallary: photoPath=" + photoPath);
                        FileUtils.copyFile(new File(path), new File(photoPath));
                    } else if (pic == null) {
                        LogUtils.error("EditNoteFragment", "pic is null");
                    } else if (photoPath == null) {
                        LogUtils.error("EditNoteFragment", "photoPath is null");
                    }
                    final String finalPhotoPath = photoPath;
                    // Thumbnails are built in a separate pool task so compute can return without
                    // waiting for them.
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            NotesStaticUtils.createThumbPictures(context, finalPhotoPath);
                        }
                    });
                    return new Triple<>(cpoyPath, emptyImageSpan, path);
                }
                @Override
                protected void deliver(Triple<String, EmptyImageSpan, String> result) {
                    LogUtils.debug("EditNoteFragment", "onEnd start " + index);
                    LogUtils.debug("EditNoteFragment", "onEnd start result = " + result);

                    EmptyImageSpan imageSpan = null;
                    if (result != null) {
                        imageSpan = result.second;
                    }
                    if (result == null) {
                        ActivityTracker.showSnackbar(context.getString(R.string.snackbar_insert_picture_failed));
                    } else {
                        Editable e = contentEditText.getEditableText();
                        String text;
                        int spanStart = 0;
                        int spanEnd = 0;
                        int mSelectionStart = contentEditText.getSelectionStart();
                        // A prevIndex below 0 (caret at the start, or no caret) counts as no break
                        // before, so a leading break is added.
                        int prevIndex = mSelectionStart - 1;
                        // The last picture of the batch also gets a trailing line break
                        if (prevIndex >= 0 && "\n".equals(contentEditText.getText().toString().substring(prevIndex, mSelectionStart))) {
                            // With a nonzero selectionIndex, the trailing break goes to the
                            // picture at selectionIndex - 1. With selectionIndex 0, it goes to the
                            // picture at endIndex - 1.
                            if (index != selectionIndex - 1 && !(selectionIndex == 0 && index == endIndex - 1)) {
                                // No break is needed before the picture, so the span covers the
                                // whole text. For "a.jpg" the text is 35 characters and the span
                                // runs from 0 to 35.
                                text = "__END_OF_PART__" + result.first + "__END_OF_PART__";
                                spanEnd = text.length() + spanEnd;
                            } else {
                                // The trailing break is kept outside the span: 36 characters, span
                                // from 0 to 35.
                                text = "__END_OF_PART__" + result.first + "__END_OF_PART__" + "\n";
                                spanEnd = text.length() + spanEnd - 1;
                            }
                        } else {
                            // The inserted leading break is kept outside the span, so the span
                            // starts at 1.
                            spanStart += 1;
                            if (index != selectionIndex - 1 && !(selectionIndex == 0 && index == endIndex - 1)) {
                                text = "\n" + "__END_OF_PART__" + result.first + "__END_OF_PART__";
                                // For "a.jpg": 36 characters, span from 1 to 36.
                                spanEnd = text.length() + spanStart - 1;
                            } else {
                                text = "\n" + "__END_OF_PART__" + result.first + "__END_OF_PART__" + "\n";
                                // Both breaks stay outside the span: 37 characters, span from 1 to
                                // 36.
                                spanEnd = text.length() + spanStart - 2;
                            }
                            // This steps past the inserted leading break, so the paragraph span
                            // clearing below starts at the picture itself.
                            mSelectionStart++;
                        }
                        if (imageSpan != null) {
                            SpannableString string = new SpannableString(text);
                            string.setSpan(imageSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // A negative selection start means there is no caret, so the picture
                            // is appended at the end of the text.
                            if (contentEditText.getSelectionStart() >= 0) {
                                LogUtils.debug("EditNoteFragment", "---insert [Enter Key]=" + text + "---" + "SelectionStart=" + contentEditText.getSelectionStart());
                                e.insert(contentEditText.getSelectionStart(), string);
                            } else {
                                LogUtils.debug("EditNoteFragment", "---insert [Enter Key] 2=" + text + "---");
                                e.insert(contentEditText.getText().length(), string);
                            }
                        } else if (LanguageUtils.isSimplifiedChinese()) {
                            Bitmap mBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.snb_sharealbum_cn);
                            addPictureSpans(ImageSpanLoader.getFileName(result.third), mBitmap3);
                        } else {
                            Bitmap mBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.snb_sharealbum_en);
                            addPictureSpans(ImageSpanLoader.getFileName(result.third), mBitmap3);
                        }
                        clearCurrentParagraphSpan(mSelectionStart, mSelectionStart);
                        expandEditText();
                    }
                }
            };
            imageLoadTasks.add(imageLoadTask);
            startIndex++;
        }
        ThreadPoolUtils.executeBatch(imageLoadTasks, editNote);
    }

    // editNote mode: switch to cursor editing capability while preserving existing selection
    private void refreshEditText() {
        // The selection is read before the focus and movement changes and restored after
        // requestFocus, so the caret stays where it was.
        int selectionStart = contentEditText.getSelectionStart();
        int selectionEnd = contentEditText.getSelectionEnd();
        contentEditText.setShowSoftInputOnFocus(true);
        contentEditText.setTextIsSelectable(false);
        contentEditText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        contentEditText.setClickable(true);
        contentEditText.setLongClickable(true);
        contentEditText.setCursorVisible(true);
        contentEditText.requestFocus();
        setNotesSelectionRange(selectionStart, selectionEnd);
    }

    // Determine whether the indicated position is behind the text
    private boolean isTouchWithinLine(float downY, int start, int nextSelection) {
        // Outside dark mode, every touch counts as inside.
        if (!(darkMode)) {
            return true;
        }
        // Only a one-character step is measured. A touch above the bottom of the line holding
        // start returns false.
        if (nextSelection - start == 1) {
            Layout layout = contentEditText.getLayout();
            if (layout == null) {
                // Without a layout the touch cannot be measured, so false is returned.
                return false;
            }
            int currentLine = layout.getLineForOffset(start);
            Rect linebound = new Rect();
            layout.getLineBounds(currentLine, linebound);
            if (downY < linebound.bottom) {
                return false;
            }
        }
        return true;
    }

    private void applyTextColor(int scene) {
        // Title and content always get the same color. Only scene 10 also depends on the dark
        // theme.
        switch (scene) {
            case 10:
                if (NotesStaticUtils.isDarkTheme(this.context)) {
                    contentEditText.setTextColor(this.context.getResources().getColor(2131100428, null));
                    titleEditText.setTextColor(this.context.getResources().getColor(2131100428, null));
                } else {
                    contentEditText.setTextColor(this.context.getResources().getColor(2131100532, null));
                    titleEditText.setTextColor(this.context.getResources().getColor(2131100532, null));
                }
                break;
            case 5:
                contentEditText.setTextColor(this.context.getResources().getColor(2131100533, null));
                titleEditText.setTextColor(this.context.getResources().getColor(2131100533, null));
                break;
            case 6:
                contentEditText.setTextColor(this.context.getResources().getColor(2131100529, null));
                titleEditText.setTextColor(this.context.getResources().getColor(2131100529, null));
                break;
            case 9:
                contentEditText.setTextColor(this.context.getResources().getColor(2131100528, null));
                titleEditText.setTextColor(this.context.getResources().getColor(2131100528, null));
                break;
            default:
                contentEditText.setTextColor(this.context.getResources().getColor(2131100527, null));
                titleEditText.setTextColor(this.context.getResources().getColor(2131100527, null));
                break;
        }
    }


    //Add pictures from the camera
    private void addPictureFromScanner(String data) {
        LogUtils.debug("EditNoteFragment", "addPictureFormScanner  picturePath=" + data);
        // A null path inserts nothing.
        if (data != null) {

            photoFile = new File(data);
            final EmptyImageSpan emptyImageSpan = pictureHelper.createImageSpan(data, 4, 8);
            // This overwrites the photoPath field. The thumbnail task below reads the field when
            // it runs, not when it is scheduled.
            photoPath = pictureHelper.getBasePath();
            String cpoyPath = null;
            if (emptyImageSpan != null) {
                cpoyPath = emptyImageSpan.getSourceName();
            }
            LogUtils.debug("EditNoteFragment", "cpoyPath=" + cpoyPath);
            final AsyncBitmapLoader task = new AsyncBitmapLoader(context, data, cpoyPath);
            Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(data);

            if (pic == null) {
                task.loadIntoCache();
                pic = GalleryBitmapCache.getInstance().getBitmap(data);
            } else if (pic != null && !pic.isRecycled()) {
                LogUtils.debug("EditNoteFragment", "pic != null");
            }
            if (pic != null && photoPath != null) {
                FileUtils.getInstance(context);
                LogUtils.debug("EditNoteFragment", "addPictureFormScanner: mPhotoPath=" + photoPath);
                FileUtils.copyFile(new File(data), new File(photoPath));
            } else if (pic == null) {
                LogUtils.error("EditNoteFragment", "pic is null");
            } else if (photoPath == null) {
                LogUtils.error("EditNoteFragment", "mPhotoPath is null");
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    NotesStaticUtils.createThumbPictures(context, photoPath);
                }
            });
            Editable e = contentEditText.getEditableText();
            String text;
            int spanStart = 0;
            int spanEnd = 0;
            int mSelectionStart = contentEditText.getSelectionStart();
            if (photoPath != null) {
                if (emptyImageSpan != null) {
                    File file = new File(photoPath);
                    // Text is inserted only if the copied file exists. Otherwise nothing is added
                    // and no message is shown.
                    if (file.exists()) {
                        LogUtils.debug("EditNoteFragment", "addPictureFormScanner  mSelectionStart=" + mSelectionStart);
                        int index = mSelectionStart - 1;
                        if (index >= 0 && "\n".equals(contentEditText.getText().toString().substring(index, mSelectionStart))) {
                            // This follows the same layout as the gallery path, but the picture
                            // always ends with a break kept outside the span. For "a.jpg" the text
                            // is 36 characters and the span runs from 0 to 35.
                            text = "__END_OF_PART__" + file.getName() + "__END_OF_PART__" + "\n";
                            spanEnd = text.length() + spanEnd - 1;
                        } else {
                            spanStart += 1;
                            // With a leading break as well: 37 characters, span from 1 to 36.
                            text = "\n" + "__END_OF_PART__" + file.getName() + "__END_OF_PART__" + "\n";
                            spanEnd = text.length() + spanStart - 2;
                            mSelectionStart++;
                        }
                        SpannableString string = new SpannableString(text);
                        string.setSpan(emptyImageSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (contentEditText.getSelectionStart() >= 0) {
                            LogUtils.debug("EditNoteFragment", "---insert [Enter Key] 3=" + text + "---" + "SelectionStart=" + contentEditText.getSelectionStart());
                            e.insert(contentEditText.getSelectionStart(), string);
                        } else {
                            LogUtils.debug("EditNoteFragment", "---insert [Enter Key] 4=" + text + "---");
                            e.insert(contentEditText.getText().length(), string);
                        }
                        clearCurrentParagraphSpan(mSelectionStart, mSelectionStart);
                    }
                } else if (LanguageUtils.isSimplifiedChinese()) {
                    Bitmap mBitmap3 = null;
                    LogUtils.debug("EditNoteFragment", "emptyImageSpan == nullmPhotoPath=" + photoPath);
                    mBitmap3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.snb_sharealbum_cn);
                    addPictureSpans(ImageSpanLoader.getFileName(photoPath), mBitmap3);
                    // Add omitted exception reporting when inserting images
                    TraceLogger.logEvent("NotesAddPictureFormScanner", "NullPointerException");
                } else {
                    Bitmap mBitmap3 = null;
                    LogUtils.debug("EditNoteFragment", "emptyImageSpan == nullmPhotoPath=" + photoPath);
                    mBitmap3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.snb_sharealbum_en);
                    addPictureSpans(ImageSpanLoader.getFileName(photoPath), mBitmap3);
                    // Add omitted exception reporting when inserting images
                    TraceLogger.logEvent("NotesAddPictureFormScanner", "NullPointerException");
                }
            }
        }
    }

    /**
     * Marks the current note as encrypted and removes its calendar reminder.
     */
    private void encryptNote() {
        LogUtils.debug("EditNoteFragment", "encryptNote");
        // ContentUris.parseId reads the last segment of this URI back as the calendar event's row
        // id.
        Uri updateUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getRemindTime());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 1);
        values.put("dirty", 1);
        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getFolderId();
        // The database flag is written before any UI or calendar change, so a later calendar
        // failure still leaves the note encrypted.
        editNote.getContentResolver().update(updateUri, values, null, null);

        setCheckedState(true);
        decryptButton.setVisibility(View.GONE);
        boldButton2.setVisibility(View.VISIBLE);

        // The note list is reloaded only when the editor was opened with a search text.
        if (editNote.getIntent().getStringExtra("searchText") != null) {
            editNote.loadNotes(noteData.getType());
        }
        NotesStaticUtils.sIsUnlocked = false;
        NotesStaticUtils.blurEncryptedContent(context);

        try {
            // Notes whose alarm time is zero or negative have no calendar event to remove.
            if (noteData.getNoteInfo().getAlarmTime() <= 0) {
                return;
            }
            CalendarManager.getInstance(context).deleteEvent(
                    new AlarmInfo(3, ContentUris.parseId(updateUri)));
        } catch (Exception e) {
            // Any failure here, including a non-numeric id in parseId, is only logged.
            LogUtils.debug("EditNoteFragment", "encryptNote, delete calender FAILED!+" + e);
        }
    }

    private void jumpToPhoto(String picName) {
        if(picName == null){
            return;
        }

        LogUtils.debug("EditNoteFragment", "<jumpToPhoto> onTouch : pictureName=" + picName);
        FileUtils fileUtils = FileUtils.getInstance(context);
        photoPath = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + picName;
        photoFile = new File(photoPath);
        // A missing original falls back to its thumbnail, but only for _gallery and _camara names.
        if (!photoFile.exists()) {
            // fall back to the thumbnail
            if (photoPath.contains("_gallery")) {
                photoFile = new File(photoPath.replace("_gallery", "_gallery_thumb"));
            } else if (photoPath.contains("_camara")) {
                photoFile = new File(photoPath.replace("_camara", "_camara_thumb"));
            }
        }
        // Nothing opens if neither the file nor its thumbnail exists.
        if (photoFile == null || !photoFile.exists() || !photoFile.isFile()) {
            return;
        }
        if (photoPath.contains("_tuya")) {
            // The path is rebuilt from picName, dropping any thumbnail fallback made above. A
            // _tuya_thumb name is then mapped to its _tuya original.
            photoPath = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + picName;
            photoFile = new File(photoPath);
            // jump to the original figure
            if (photoPath.contains("_tuya_thumb")) {
                photoPath = photoPath.replace("_tuya_thumb", "_tuya");
                photoFile = new File(photoPath);
            }
            // A locked editor shows the exit dialog instead of opening the drawing.
            if (isLocked) {
                showExitDialog();
                return;
            }
            // Only this method sets isOpeningPicture. While it stays true, further taps open
            // nothing.
            if (!isOpeningPicture) { // 处理快速点击
                isOpeningPicture = true;
                Intent intent = new Intent();
                intent.setClass(editNote, TuyaActivity.class);
                intent.setData(Uri.fromFile(photoFile));
                intent.putExtra("tuya", photoPath);
                intent.putExtra("isEncrypted", isEncrypted);
                intent.putExtra("id", NotesStaticUtils.parseUriId(noteUri));
                // Request code 6 identifies the result coming back from the drawing screen.
                startActivityForResult(intent, 6);
            }
        } else {
            // 超级省电模式时，屏蔽点击响应
            if (SystemProperties.getBoolean("sys.super_power_save", false)) {
                // While the power-save property is set, pictures are never opened.
                ActivityTracker.showSnackbar(context.getString(R.string.pictures_view_failed));
                return;
            }
            // 处理快速点击
            if (isOpeningPicture) {
                return;
            } else {
                isOpeningPicture = true;
            }
            Intent intent = new Intent();
            intent.setAction("com.vivo.gallery.ACTION_VIEW");
            //clear activity task
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Uri viewUri = Uri.fromFile(photoFile);
            // From Android Q on, the gallery gets a content URI with read permission. On N through
            // P, a file URI is sent after installing an empty VmPolicy. This drops the StrictMode
            // file-URI exposure check that would otherwise throw when the intent leaves the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                viewUri = fileUtils.createPhotoFileProviderUri(editNote, intent, photoFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            intent.setDataAndType(viewUri, "image/*");

            // pass every picture of the note so the gallery can switch between them
            Bundle bundle = new Bundle();
            ArrayList<String> arrayListUri = new ArrayList<>();
            Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(contentEditText.getText().toString());
            ImageSpanLoader loader = new ImageSpanLoader(context);
            // Every picture marker in the note is converted the same way so the gallery can page
            // through all of them. Pictures whose original is gone are listed by their thumbnail.
            while (matcher.find()) {
                String imageName = matcher.group().replaceAll("__END_OF_PART__", "");
                String imagePath = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + imageName;
                boolean isRootExist = loader.isRootExist(context, imageName);
                LogUtils.verboseIfEnabled("EditNoteFragment", "<jumpToPhoto> isRootExist=" + isRootExist);
                if (!isRootExist){
                    if (imagePath.contains("_gallery")) {
                        imagePath = imagePath.replace("_gallery", "_gallery_thumb");
                    } else if (imagePath.contains("_camara")) {
                        imagePath = imagePath.replace("_camara", "_camara_thumb");
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // If no provider URI can be made, the plain path is kept.
                    Uri pictureUri = fileUtils.createPhotoFileProviderUri(editNote, intent, new File(imagePath), 1);
                    if (pictureUri != null) {
                        imagePath = pictureUri.toString();
                    }
                } else {
                    imagePath = "file://" + imagePath;
                }

                LogUtils.verboseIfEnabled("EditNoteFragment", "<jumpToPhoto> : path=" + imagePath + "  uri=" + viewUri.toString());
                arrayListUri.add(imagePath);
            }
            // The tapped picture is found by exact string match against the list, so both strings
            // must be built the same way. The result is -1 when there is no match.
            int index = arrayListUri.indexOf(viewUri.toString());
            LogUtils.debug("EditNoteFragment", "<jumpToPhoto> -image uri=" + viewUri.toString() + " index=" + index);

            bundle.putStringArrayList("ImagesUri", arrayListUri);
            bundle.putInt("Index", index);
            intent.putExtras(bundle);
            intent.putExtra("BBKNotes", true);

            try {
                // A missing gallery handler, or any other start failure, is only logged.
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.errorWithThrowable("EditNoteFragment", "<jumpToPhoto> com.vivo.gallery.ACTION_VIEW FAILED!!!", e);
            }
        }
    }

    private void setEditorEnabled(boolean isEnable) {
        // Does nothing until editNote is set.
        if (editNote != null) {
            editNote.setRightIconVisible(isEnable);
        }
    }

    private void addPictureSpans(String path, Bitmap imageBitmap) {
        // A null name sets no span.
        if(path == null){
            LogUtils.error("EditNoteFragment", "pictureName is null,return!");
            return;
        }

        Editable mEditable = contentEditText.getEditableText();
        int P = mEditable.toString().indexOf(path);
        // the picture name sits between two 15-character part markers
        while (-1 != P) {
            try {
                // Each occurrence of the name should sit between two __END_OF_PART__ markers of 15
                // characters each, so the span covers marker, name and marker. For "a.jpg" found
                // at P = 40, the span runs from 25 to 60.
                mEditable.setSpan(new AlignedImageSpan(context, imageBitmap), P - 15,
                        P + path.length() + 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching again from P + 1 finds every further copy of the same name.
                P = mEditable.toString().indexOf(path, P + 1);
            } catch (Exception e) {
                LogUtils.debug("EditNoteFragment", "---addPictureImageSpan FAILED---mContent=");
                e.printStackTrace();
                break;
            }
        }
    }

}
