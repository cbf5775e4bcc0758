package com.vivo.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.bitmapcache.AsyncBitmapLoader;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.GalleryBitmapCache;
import app.bitmapcache.ImageSpanLoader;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.StyleButton;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import input.KeyboardInputConnection;
import recorder.RecordManager;
import app.span.AlignedImageSpan;
import app.notes.StyleSpanRenderer;
import app.input.TableSpan;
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
import java.util.regex.Pattern;

/**
 * Edit fragment for a widget note. It inserts gallery or scanner pictures as parts wrapped in
 * "__END_OF_PART__" and covered by image spans, and adds checkbox bullets to lines. It also
 * switches backgrounds and toolbar icons by style and edit mode.
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, LinedEditText.LinedEditListener, RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    private static final String TAG = "EditWidgetFragment";
    public static int charLimitState;
    private EditWidget editWidget;
    private RelativeLayout editItemRoot;
    private RelativeLayout editBottomRoot;
    private Context context;
    private CustomScrollView scrollView;

    private LinedEditText contentEditor;
    private ImageTextButton alarmButton, btnBold, recordButton, btnBullet, btnIndent, btnLink;
    private ImageTextButton alarmButton2, encryptButton, decryptButton, addButton, btnFont, btnDrawing;

    private StyleButton checkButton;
    private RelativeLayout backgroundLayout;
    private LinearLayout bottomLayout, bottomExtra, alignLayout;

    private TextView titleView, dateView, dateView2;
    private ImageView checkIcon, closeIcon, bulletIcon;
    private NotesSaveLoadHelper noteData;
    private LinearLayout bodyLayout;
    private int lastEditPosition;

    private boolean isEditing = false;
    private String photoPath, tempPhotoPath;
    private File currentFile;
    private int scrollOffset = 0;
    EditReceiver broadcastReceiver;
    private int lastCursorPosition = 0;
    private ImageSpanLoader attachmentCache;
    private StyleSpanRenderer attachmentLoader;
    private int totalParts = 0;
    private boolean isRecording2 = false;

    private int bottomBarHeight = 48;

    private boolean isInsertingCheckbox = false;

    private boolean isPlaying = false;
    private String attachmentPath = null;

    private boolean isEditable = true;
    private String recordPath = null;
    private int recordMode = -1;

    private void addPicturesFromGallery(ArrayList<Uri> uris, int index, int count) {
        ArrayList<ThreadPoolUtils.Task> tasks = new ArrayList<>();
        for (; index < count; index++) {
            LogUtils.debug(TAG, "----addPictureFormGallary---i:" + index);
            // The loop advances the index parameter itself, so each task captures its own copy.
            int finalIndex = index;
            // Each picture is copied in the background, then inserted into the editor on completion
            tasks.add(new ThreadPoolUtils.Task<Triple<String, EmptyImageSpan, String>>() {
                @Override
                public Triple<String, EmptyImageSpan, String> doInBackground() {
                    String picturePath = NotesStaticUtils.getPicturePath(EditWidgetFragment.this.editWidget, uris, finalIndex);
                    LogUtils.debug(TAG, "addPictureFormGallary: finalI = " + finalIndex + " path=" + picturePath);
                    String copyPath = null;
                    if (picturePath != null) {
                        // A null result leaves imageSpan null and targetPath "", so onEnd falls
                        // back to addPictureSpan.
                        Triple result = EditWidgetFragment.this.attachmentCache.createImageSpanWithPhotoPath(picturePath, 4, 8);
                        EmptyImageSpan imageSpan;
                        if (result != null) {
                            imageSpan = (EmptyImageSpan) result.first;
                        } else {
                            imageSpan = null;
                        }
                        String targetPath;
                        if (result != null) {
                            targetPath = (String) result.second;
                        } else {
                            targetPath = "";
                        }
                        if (imageSpan != null) {
                            copyPath = imageSpan.getSourceName();
                        }
                        LogUtils.debug(TAG, "cpoyPath=" + copyPath);
                        AsyncBitmapLoader bitmapUtils = new AsyncBitmapLoader(EditWidgetFragment.this.context, picturePath, copyPath);
                        // The bitmap only decides whether the file is copied. loadIntoCache fills
                        // GalleryBitmapCache when the picture is not there yet.
                        Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(picturePath);
                        if (pic == null) {
                            bitmapUtils.loadIntoCache();
                            pic = GalleryBitmapCache.getInstance().getBitmap(picturePath);
                        } else if (pic != null && !pic.isRecycled()) {
                            LogUtils.debug(TAG, "pic != null");
                        }
                        if (pic != null && targetPath != null) {
                            FileUtils.getInstance(EditWidgetFragment.this.context);
                            LogUtils.debug(TAG, "addPictureFormGallary: photoPath=" + targetPath);
                            FileUtils.copyFile(new File(picturePath), new File(targetPath));
                        } else if (pic == null) {
                            LogUtils.error(TAG, "pic is null");
                        } else if (targetPath == null) {
                            LogUtils.error(TAG, "photoPath is null");
                        }
                        // Held in a local so the thumbnail job uses this picture's target path.
                        String thumbPath = targetPath;
                        ThreadPoolUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                NotesStaticUtils.createThumbPictures(EditWidgetFragment.this.context, thumbPath);
                            }
                        });
                        return new Triple<>(copyPath, imageSpan, picturePath);
                    }
                    return null;
                }

                @Override
                protected void onEnd(Triple<String, EmptyImageSpan, String> result) {
                    LogUtils.debug(TAG, "onEnd start " + finalIndex);
                    LogUtils.debug(TAG, "onEnd start result = " + result);
                    if (result != null) {
                        String copyPath = result.first;
                        EmptyImageSpan imageSpan = result.second;
                        String picturePath = result.third;
                        Editable editable = EditWidgetFragment.this.contentEditor.getEditableText();
                        int spanStart = 0;
                        int selectionStart = EditWidgetFragment.this.contentEditor.getSelectionStart();
                        // A line break is put in front unless the character before the cursor is
                        // already "\n". In that case the span starts at 1 and selectionStart moves
                        // past that break.
                        int previousPos = selectionStart - 1;
                        String partText;
                        int partEnd;
                        // The last picture of the batch also gets a trailing line break
                        if (previousPos >= 0 && "\n".equals(EditWidgetFragment.this.contentEditor.getText().toString().substring(previousPos, selectionStart))) {
                            // totalParts decides which index counts as last. Only when it is 0
                            // does count - 1 of this batch serve.
                            if (finalIndex != EditWidgetFragment.this.totalParts - 1 && (EditWidgetFragment.this.totalParts != 0 || finalIndex != count - 1)) {
                                partText = "__END_OF_PART__" + copyPath + "__END_OF_PART__";
                                partEnd = partText.length();
                            } else {
                                partText = "__END_OF_PART__" + copyPath + "__END_OF_PART__\n";
                                // partEnd leaves the trailing "\n" outside the span. For copyPath
                                // "IMG_1.jpg" with a leading break, the text is 41 chars and the
                                // span runs 1..40.
                                partEnd = partText.length() - 1;
                            }
                        } else {
                            if (finalIndex != EditWidgetFragment.this.totalParts - 1 && (EditWidgetFragment.this.totalParts != 0 || finalIndex != count - 1)) {
                                partText = "\n__END_OF_PART__" + copyPath + "__END_OF_PART__";
                                partEnd = partText.length();
                            } else {
                                partText = "\n__END_OF_PART__" + copyPath + "__END_OF_PART__\n";
                                partEnd = partText.length() - 1;
                            }
                            selectionStart++;
                            spanStart = 1;
                        }
                        if (imageSpan != null) {
                            SpannableString spannable = new SpannableString(partText);
                            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge
                            // stays outside the picture span.
                            spannable.setSpan(imageSpan, spanStart, partEnd, 33);
                            // With no selection (-1), the picture is appended at the end of the
                            // text.
                            if (EditWidgetFragment.this.contentEditor.getSelectionStart() >= 0) {
                                LogUtils.debug(TAG,
                                        "---insert [Enter Key]=" + partText + "---SelectionStart="
                                        + EditWidgetFragment.this.contentEditor.getSelectionStart());
                                editable.insert(EditWidgetFragment.this.contentEditor.getSelectionStart(), spannable);
                            } else {
                                LogUtils.debug(TAG, "---insert [Enter Key] 2=" + partText + "---");
                                editable.insert(EditWidgetFragment.this.contentEditor.getText().length(), spannable);
                            }
                        } else if (LanguageUtils.isSimplifiedChinese()) {
                            EditWidgetFragment.this.addPictureSpan(ImageSpanLoader.getFileName(picturePath), BitmapFactory.decodeResource(EditWidgetFragment.this.getResources(), 2131231256));
                        } else {
                            EditWidgetFragment.this.addPictureSpan(ImageSpanLoader.getFileName(picturePath), BitmapFactory.decodeResource(EditWidgetFragment.this.getResources(), 2131231257));
                        }
                        // selectionStart was read before the insert, so it points at the first
                        // marker character of the inserted part.
                        EditWidgetFragment.this.clearCurrentParagraphSpan(selectionStart, selectionStart);
                        EditWidgetFragment.this.refreshContentState();
                    } else {
                        // doInBackground returns null only when no path could be resolved for this
                        // URI.
                        ActivityTracker.showSnackbar(EditWidgetFragment.this.context.getString(2131755408));
                    }
                }
            });
        }
        ThreadPoolUtils.executeTasks(tasks, editWidget);
    }

    private String getSpannedText(int start, int end, Editable editable) {
        return attachmentLoader.getAllStyleSpanPosition(start, end, editable);
    }

    /**
     * Counts picture markers. The lazy .*? keeps adjacent markers apart, and '.' does not cross
     * line breaks. With 50 or more present it shows the limit message and refuses; otherwise
     * checkDiskSpace(msg) decides. The count is left in scrollOffset.
     */
    private boolean canInsertPicture(int msg) {
        String htmlStr = contentEditor.getText().toString();
        Pattern pattern = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(htmlStr);
        scrollOffset = 0;
        while (matcher.find()) {
            ++scrollOffset;
        }

        if (scrollOffset >= 50) {
            ActivityTracker.showSnackbar(context.getString(2131755498, 50));
            return false;
        }
        return checkDiskSpace(msg);
    }

    /**
     * A negative top or bottom leaves that margin as it is, so -1 changes only the other side.
     */
    private void setScrollMargins(int top, int bottom) {
        LogUtils.debug(TAG, "<setScrollMargin> top:" + top + ", bottom:" + bottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (top >= 0) {
            layoutParams.topMargin = top;
        }
        if (bottom >= 0) {
            layoutParams.bottomMargin = bottom;
        }
        scrollView.setLayoutParams(layoutParams);
    }

    /**
     * Runs on the calling thread: it loads the bitmap, copies the file to attachmentCache's base
     * path and inserts the picture part at the cursor. Only thumbnail creation goes to the pool.
     */
    private void addPictureFromScanner(String path) {
        LogUtils.debug(TAG, "addPictureFormScanner  picturePath=" + path);
        if (path != null) {
            String pictureName = path;
            currentFile = new File(path);
            EmptyImageSpan emptyImageSpan = attachmentCache.createImageSpan(pictureName, 4, 8);
            photoPath = attachmentCache.getBasePath();
            String cpoyPath = null;
            if (emptyImageSpan != null) {
                cpoyPath = emptyImageSpan.getSourceName();
            }
            LogUtils.debug(TAG, "cpoyPath=" + cpoyPath);
            AsyncBitmapLoader bitmapUtils = new AsyncBitmapLoader(context, pictureName, cpoyPath);
            Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(pictureName);
            if (pic == null) {
                bitmapUtils.loadIntoCache();
                pic = GalleryBitmapCache.getInstance().getBitmap(pictureName);
            } else if (pic != null && !pic.isRecycled()) {
                LogUtils.debug(TAG, "pic != null");
            }
            if (pic != null && photoPath != null) {
                FileUtils.getInstance(context);
                LogUtils.debug(TAG, "addPictureFormScanner: mPhotoPath=" + photoPath);
                FileUtils.copyFile(new File(pictureName), new File(photoPath));
            } else if (pic == null) {
                LogUtils.error(TAG, "pic is null");
            } else if (photoPath == null) {
                LogUtils.error(TAG, "mPhotoPath is null");
            }
            // The runnable reads the photoPath field when it runs, not when it is queued.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    NotesStaticUtils.createThumbPictures(context, photoPath);
                }
            });
            Editable editable = contentEditor.getEditableText();
            int selectionStart = 0;
            int selectionEnd = contentEditor.getSelectionStart();
            String fileName;
            if (photoPath != null) {
                if (emptyImageSpan != null) {
                    File file = new File(photoPath);
                    // Nothing is inserted unless the copied file exists at photoPath.
                    if (file.exists()) {
                        LogUtils.debug(TAG, "addPictureFormScanner  mSelectionStart=" + selectionEnd);
                        SpannableString imageSpan;
                        int partEnd;
                        // Both forms end in "\n" and the span leaves it out. After a "\n" the span
                        // covers 0..length-1; otherwise it covers 1..length-1 to skip the leading
                        // break.
                        if (selectionEnd - 1 >= 0 && "\n".equals(contentEditor.getText().toString().substring(selectionEnd - 1, selectionEnd))) {
                            fileName = file.getName();
                            String tempText = "__END_OF_PART__" + fileName + "__END_OF_PART__" + "\n";
                            imageSpan = new SpannableString(tempText);
                            partEnd = tempText.length() + selectionStart - 1;
                        } else {
                            fileName = file.getName();
                            String tempText = "\n__END_OF_PART__" + fileName + "__END_OF_PART__" + "\n";
                            imageSpan = new SpannableString(tempText);
                            partEnd = tempText.length() + selectionStart + 1 - 2;
                            ++selectionEnd;
                            selectionStart = 1;
                        }

                        imageSpan.setSpan(emptyImageSpan, selectionStart, partEnd, 33);
                        if (contentEditor.getSelectionStart() >= 0) {
                            LogUtils.debug(TAG, "---insert [Enter Key] 3=---SelectionStart=" + contentEditor.getSelectionStart());
                            editable.insert(contentEditor.getSelectionStart(), imageSpan);
                        } else {
                            LogUtils.debug(TAG, "---insert [Enter Key] 4=---");
                            editable.insert(contentEditor.getText().length(), imageSpan);
                        }

                        // selectionEnd was moved past the leading break, so it points at the first
                        // marker character.
                        clearCurrentParagraphSpan(selectionEnd, selectionEnd);
                    }
                } else {
                    if (LanguageUtils.isSimplifiedChinese()) {
                        LogUtils.debug(TAG, "emptyImageSpan == nullmPhotoPath=" + photoPath);
                        addPictureSpan(ImageSpanLoader.getFileName(photoPath), BitmapFactory.decodeResource(this.getResources(), 2131231256));
                        TraceLogger.logEvent("WidgetAddPictureFormScanner", "NullPointerException");
                    } else {
                        LogUtils.debug(TAG, "emptyImageSpan == nullmPhotoPath=" + photoPath);
                        addPictureSpan(ImageSpanLoader.getFileName(photoPath), BitmapFactory.decodeResource(this.getResources(), 2131231257));
                        TraceLogger.logEvent("WidgetAddPictureFormScanner", "NullPointerException");
                    }
                }
            }
        }
    }

    private Bitmap createCheckboxBitmap(boolean checked) {
        return attachmentLoader.getCheckBitmap(checked);
    }

    /**
     * Stores styleType as the note color and sets matching backgrounds. Styles 1, 3 and 4 change
     * backgroundLayout; the rest change bottomExtra. Any other value, including 2, is stored as 5
     * with style 5's background.
     */
    private void applyStyleBackground(int styleType) {
        switch (styleType) {
            case 1:
                noteData.setColor(1);
                backgroundLayout.setBackgroundResource(2131231513);
                break;
            case 3:
                noteData.setColor(3);
                backgroundLayout.setBackgroundResource(2131231512);
                break;
            case 4:
                noteData.setColor(4);
                backgroundLayout.setBackgroundResource(2131231246);
                break;
            case 5:
                noteData.setColor(5);
                // Styles 5 and 11 choose their background by NotesStaticUtils.sIsApi33Allowed.
                if (NotesStaticUtils.sIsApi33Allowed) {
                    bottomExtra.setBackgroundResource(2131231518);
                } else {
                    bottomExtra.setBackgroundResource(2131231516);
                }
                break;
            case 6:
                noteData.setColor(6);
                bottomExtra.setBackgroundResource(2131231523);
                break;
            case 7:
                noteData.setColor(7);
                bottomExtra.setBackgroundResource(2131231514);
                bulletIcon.setBackgroundResource(2131231524);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bulletIcon.getLayoutParams();
                // bottomBarHeight is applied as a raw pixel margin, not scaled by display density.
                params.bottomMargin = bottomBarHeight;
                bulletIcon.setLayoutParams(params);
                break;
            case 8:
                noteData.setColor(8);
                bottomExtra.setBackgroundResource(2131231513);
                checkIcon.setBackgroundResource(2131231532);
                closeIcon.setBackgroundResource(2131231528);
                bulletIcon.setBackgroundResource(2131231527);
                break;
            case 9:
                noteData.setColor(9);
                closeIcon.setBackgroundResource(2131231522);
                bulletIcon.setBackgroundResource(2131231521);
                break;
            case 10:
                noteData.setColor(10);
                bottomExtra.setBackgroundResource(2131231534);
                break;
            case 11:
                noteData.setColor(11);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    bottomExtra.setBackgroundResource(2131231519);
                } else {
                    bottomExtra.setBackgroundResource(2131231517);
                }
                break;
            case 12:
                noteData.setColor(12);
                bottomExtra.setBackgroundResource(2131231510);
                break;
            case 13:
                noteData.setColor(13);
                bottomExtra.setBackgroundResource(2131231509);
                break;
            case 14:
                noteData.setColor(14);
                bottomExtra.setBackgroundResource(2131231511);
                break;
            case 15:
                noteData.setColor(15);
                bottomExtra.setBackgroundResource(2131231508);
                break;
            default:
                noteData.setColor(5);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    bottomExtra.setBackgroundResource(2131231518);
                } else {
                    bottomExtra.setBackgroundResource(2131231516);
                }
                break;
        }
    }

    /**
     * Covers every occurrence of iconName, overlapping ones included, since the search resumes at
     * a + 1. Example: a marker at 0 whose name "IMG_1.jpg" is found at 15 gets a span 0..39.
     */
    private void addPictureSpan(String iconName, Bitmap bitmap) {
        if (iconName == null) {
            LogUtils.error(TAG, "pictureName is null,return!");
            return;
        }
        Editable diaryEditable = contentEditor.getEditableText();
        int a = diaryEditable.toString().indexOf(iconName);
        while (-1 != a) {
            try {
                // The span also covers the surrounding "__END_OF_PART__" markers (15 chars each)
                AlignedImageSpan alignedImageSpan = new AlignedImageSpan(context, bitmap);
                diaryEditable.setSpan(alignedImageSpan, a - 15, iconName.length() + a + 15,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                a = diaryEditable.toString().indexOf(iconName, a + 1);
            } catch (Exception e) {
                LogUtils.debug(TAG, "---addPictureImageSpan FAILED---mContent=");
                e.printStackTrace();
                break;
            }
        }
    }


    /**
     * True only when the touch is right of 85% of the screen width, compatTouchMode is on, exactly
     * one character is selected, and y is more than 30 px below the bottom of the line holding
     * cursorStart. With widthPixels 1080, x must exceed 918.
     */
    private boolean isTapBelowLastLine(float x, float y, int cursorStart, int cursorEnd) {
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        if (x <= (double) d.widthPixels * 0.85 || !compatTouchMode
                || cursorEnd - cursorStart != 1) {
            return false;
        } else {
            TextView widget = contentEditor;
            Layout layout = widget.getLayout();
            // Before the first layout pass there is no Layout, so the tap is not treated as below.
            if (layout == null) {
                return false;
            } else {
                Rect boundsOfLastLine = new Rect();
                int topOfLastCursorLine = layout.getLineForOffset(cursorStart);
                layout.getLineBounds(topOfLastCursorLine, boundsOfLastLine);
                return y > (float) (boundsOfLastLine.bottom + 30);
            }
        }
    }

    /**
     * On a device for which isSpecialDevice holds, mode 5 is handled as mode 9. Mode 9 selects the
     * alternate icons and text color and sets isPlaying. Every other mode uses the default set,
     * and mode 5 only changes the bar backgrounds.
     */
    private void applyEditMode(int editMode) {
        if (NotesStaticUtils.isSpecialDevice(context) && 5 == editMode) {
            editMode = 9;
        }
        if (9 != editMode) {
            isPlaying = false;
            alarmButton2.setImgResource(2131231650);
            checkButton.setImageResource(2131231570);
            btnBold.setImgResource(NotesStaticUtils.sIsApi33Allowed
                    ? 2131231633
                    : 2131231634);
            alarmButton.setImgResource(NotesStaticUtils.sIsApi33Allowed
                    ? 2131231572
                    : 2131231573);
            encryptButton.setImgResource(2131231581);
            decryptButton.setImgResource(2131231601);
            addButton.setImgResource(2131231604);
            btnFont.setImgResource(2131231626);
            // The negated test picks the same icon as alarmButton above.
            btnBullet.setImgResource(!NotesStaticUtils.sIsApi33Allowed
                    ? 2131231573
                    : 2131231572);
            btnDrawing.setImgResource(2131231644);
            btnIndent.setImgResource(2131231614);
            recordButton.setImgResource(2131231636);
            btnLink.setImgResource(2131231643);
            if (5 == editMode) {
                bottomLayout.setBackgroundResource(2131231678);
                alignLayout.setBackgroundResource(2131231678);
            } else {
                bottomLayout.setBackgroundResource(2131231677);
                alignLayout.setBackgroundResource(2131231677);
            }
            btnDrawing.setTextColor(context.getResources().getColor(2131100496, null));
            decryptButton.setTextColor(context.getResources().getColor(2131100496, null));
            encryptButton.setTextColor(context.getResources().getColor(2131100496, null));
            btnFont.setTextColor(context.getResources().getColor(2131100496, null));
            alarmButton2.setTextColor(context.getResources().getColor(2131100496, null));
            alarmButton.setTextColor(context.getResources().getColor(2131100496, null));
            btnBold.setTextColor(context.getResources().getColor(2131100496, null));
            btnBullet.setTextColor(context.getResources().getColor(2131100496, null));
            btnIndent.setTextColor(context.getResources().getColor(2131100496, null));
            recordButton.setTextColor(context.getResources().getColor(2131100496, null));
            addButton.setTextColor(context.getResources().getColor(2131100496, null));
            btnLink.setTextColor(context.getResources().getColor(2131100496, null));
        } else {
            isPlaying = true;
            alarmButton2.setImgResource(2131231651);
            checkButton.setImageResource(2131231571);
            btnBold.setImgResource(2131231635);
            alarmButton.setImgResource(2131231574);
            encryptButton.setImgResource(2131231582);
            decryptButton.setImgResource(2131231602);
            addButton.setImgResource(2131231605);
            btnFont.setImgResource(2131231627);
            btnBullet.setImgResource(2131231574);
            btnDrawing.setImgResource(2131231645);
            btnIndent.setImgResource(2131231615);
            recordButton.setImgResource(2131231637);
            btnLink.setImgResource(2131231631);
            bottomLayout.setBackgroundResource(2131231679);
            alignLayout.setBackgroundResource(2131231679);
            btnDrawing.setTextColor(context.getResources().getColor(2131100528, null));
            decryptButton.setTextColor(context.getResources().getColor(2131100528, null));
            encryptButton.setTextColor(context.getResources().getColor(2131100528, null));
            btnFont.setTextColor(context.getResources().getColor(2131100528, null));
            alarmButton2.setTextColor(context.getResources().getColor(2131100528, null));
            alarmButton.setTextColor(context.getResources().getColor(2131100528, null));
            btnBold.setTextColor(context.getResources().getColor(2131100528, null));
            btnBullet.setTextColor(context.getResources().getColor(2131100528, null));
            btnIndent.setTextColor(context.getResources().getColor(2131100528, null));
            recordButton.setTextColor(context.getResources().getColor(2131100528, null));
            addButton.setTextColor(context.getResources().getColor(2131100528, null));
            btnLink.setTextColor(context.getResources().getColor(2131100528, null));
        }
    }


    /**
     * Puts an unchecked bullet at the head of every line the selection touches. Lines that already
     * start with an empty or filled bullet are skipped. isInsertingCheckbox is true only while
     * these inserts run.
     */
    private void addSelectionCheckboxes(int selectionStart, int selectionEnd) {
        Bitmap subScriptChar = createCheckboxBitmap(false);
        isInsertingCheckbox = true;
        int previousPos = selectionStart - 1;
        int searchPos = 2;
        // With two or more characters before the cursor, the search starts at the newline that
        // ends the previous line, so the loop handles the cursor's own line. A result of -1 means
        // the cursor is on the first line.
        if (previousPos > 0) {
            searchPos = contentEditor.getEditableText().toString().lastIndexOf("\n", previousPos);
        } else if (selectionStart == 1 && contentEditor.getEditableText().toString().charAt(0) == '\n') {
            LogUtils.debug(TAG, "---insert TAG_UNCHECKED, addSelectionCheckbox---");
            contentEditor.getEditableText().insert(1, NoteInfo.BULLET_EMPTY);
            contentEditor.getEditableText().setSpan(new AlignedImageSpan(editWidget, subScriptChar, 1), 1, 2, 33);
        } else {
            searchPos = -1;
        }

        LogUtils.debug(TAG, "---addSelectionCheckbox---searchStart=" + searchPos + " selectionEnd=" + selectionEnd);
        // First-line case: the bullet goes at offset 0 and the scan resumes after it.
        if (searchPos == -1) {
            LogUtils.debug(TAG, "---insert TAG_UNCHECKED, addSelectionCheckbox 2---");
            contentEditor.getEditableText().insert(0, NoteInfo.BULLET_EMPTY);
            contentEditor.getEditableText().setSpan(new AlignedImageSpan(editWidget, subScriptChar, 1), 0, 1, 33);
            searchPos = 1;
        }

        // Example: for "a\nb\nc" selected 0..5, bullets land at 0, then 3, then 6, since each
        // insert shifts the rest right. The scan stops when no newline follows offset 7.
        int beginLine;
        // Every inserted or skipped checkbox shifts the selection end by one character
        for (; searchPos < selectionEnd; searchPos = beginLine + 1, selectionEnd++) {
            beginLine = contentEditor.getEditableText().toString().indexOf("\n", searchPos) + 1;
            // Stops when no newline is left, or when the next line starts past the selection.
            if (beginLine <= 0 || beginLine > selectionEnd) {
                break;
            }

            // A trailing newline gives beginLine == length, which still gets a bullet at the very
            // end.
            if (beginLine < contentEditor.length()) {
                // Bullets are compared as one-character substrings and their spans cover one
                // character, so BULLET_EMPTY and BULLET_FILLED must each stay a single character.
                String lineHead = contentEditor.getText().toString().substring(beginLine, beginLine + 1);
                if (NoteInfo.BULLET_EMPTY.equals(lineHead) || NoteInfo.BULLET_FILLED.equals(contentEditor.getText().toString().substring(beginLine, beginLine + 1))) {
                    continue;
                }
            }
            LogUtils.debug(TAG, "---insert TAG_UNCHECKED, addSelectionCheckbox 3---");
            contentEditor.getEditableText().insert(beginLine, NoteInfo.BULLET_EMPTY);
            contentEditor.getEditableText().setSpan(new AlignedImageSpan(editWidget, subScriptChar, 1), beginLine, beginLine + 1, 33);
        }

        isInsertingCheckbox = false;
    }

    /**
     * Returns the first TableSpan, in getSpans order, whose range holds the character offset under
     * the touch. Returns null when none does.
     */
    private TableSpan findTableSpanAt(MotionEvent ev) {
        TableSpan[] spans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), TableSpan.class);
        int pntOffset = contentEditor.getOffsetForPosition(ev.getX(), ev.getY());

        for (TableSpan span : spans) {
            int start = contentEditor.getEditableText().getSpanStart(span);
            int end = contentEditor.getEditableText().getSpanEnd(span);
            boolean lenient = compatTouchMode;
            // A span matches when the touch offset lies in [start, end]. In compatTouchMode the
            // offset just before the span also counts (pntOffset + 1 in range), so for a span at
            // 10..20 an offset of 9 matches. Without that mode a negative offset never matches.
            if ((lenient || pntOffset < 0 || pntOffset < start || pntOffset > end)
                    && (!lenient || pntOffset + 1 < start || pntOffset + 1 > end)
                    && (!lenient || pntOffset < start || pntOffset > end)) {
                continue;
            }
            LogUtils.debug(TAG, "is click on table");
            return span;
        }
        return null;
    }
}
