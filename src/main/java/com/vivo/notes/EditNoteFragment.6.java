package com.vivo.notes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import click.SpanClickHelper;
import com.vivo.notes.widget.BottomSheetListDialog;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import app.editor.EditAction;
import data.NoteData;
import app.editor.NoteInfo;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import input.KeyboardInputConnection;
import record.RecordInfo;
import record.RecordManager;
import record.RecordSpan;
import app.span.AlignedImageSpan;
import app.notes.StyleSpanRenderer;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LanguageUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;
import app.util.TraceLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNoteFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.OnTextViewScrollChangeListener, RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, SpanClickHelper.OnSpanClickListener {
    private static final String TAG = "EditNoteFragment";
    private static final int MAX_ATTACHMENT_COUNT = 50;
    private String mode;
    private ImageView backIcon;
    private Dialog configDialog;
    private ImageTextButton boldButton;
    private int currentSpanColor;
    private ImageTextButton italicButton;
    private ImageTextButton undoButton;
    private ImageTextButton imageTextButton;
    private ImageTextButton recordButton;
    private ImageTextButton deleteButton;
    private CursorHolder focusState;
    private ImageTextButton fontButton;
    private ImageTextButton extraButton;
    private ImageTextButton cameraButton;
    private ImageSpanLoader imageSpanLoader;
    private ImageTextButton boldButton2;
    private EditNote editNote;
    private ImageTextButton decryptButton;
    private Context context;
    private ImageTextButton checkButton;
    private FinishReceiver finishReceiver;
    private TextView labelView;
    private TextView dateView;
    private ImageTextButton listButton;
    private TextView statusView;
    private ImageTextButton deleteButton2;
    private View rootView;
    private TextViewNumber numberView;
    private LinearLayout bottomBar;
    private LinearLayout contentContainer;
    private LinearLayout bottomBar2;
    private LinearLayout alignLayout;
    private LinearLayout toolLayout;
    private StyleButton checkButton2;
    private LinearLayout extraLayout;
    private ImageView imageView;
    private NoteData noteData;
    private ImageView backgroundImage;
    private ImageView centerIcon;
    private RelativeLayout colorLayout;
    private StyleSpanRenderer mSpanHelper;
    private String photoPath;
    private LinedEditText contentEditText;
    private TitleEditText titleEditText;
    private CustomScrollView scrollView;
    private int cursorOffset = 0;
    private long lastSaveTime = 0;
    private int attachmentCount = 0;
    private int selectionIndex = 0;
    private boolean pendingFlag = false;
    private RecordSpan activeRecordSpan = null;
    private int defaultBottomMargin = 48;
    private boolean isDarkToolbar = false;
    private int lastSelectionStart = 0;
    private boolean handledFlag = false;
    private int beforeCursor = 0;
    private int afterCursor = 0;
    private boolean isExiting = false;
    private Dialog exitDialog = null;

    private class CursorHolder {
        LinedEditText content;
        RelativeLayout container;
        int cursorPosition;

        CursorHolder() {
            // The cursor starts at the end of the focused content editor's text. If the focused
            // child is not the content container, content stays null and the position stays 0.
            container = (RelativeLayout) contentContainer.getFocusedChild();
            if (content == null) {
                if (container != null && container.getId() == com.airbnb.lottie.R.id.content) {
                    content = container.findViewById(2131296744);
                    cursorPosition = content.getText().length();
                }
            } else {
                cursorPosition = content.getSelectionStart();
            }
        }

        public LinedEditText getContent() {
            return content;
        }

        public void setCursorPosition(int cursorPosition) {
            this.cursorPosition = cursorPosition;
        }

        public void setContent(LinedEditText content) {
            this.content = content;
        }

    }

    /**
     * 获取编辑框高度异常，需要对内容进行判断，判断是否为长截图裁剪的超高图片
     *
     * @return true if the content is exceeding limitation.
     */
    private boolean isContentHeightExceeded() {
        // With no editor the content counts as exceeded, so callers take the limited path.
        if (null == contentEditText) {
            LogUtils.error(TAG, "Edittext height content is empty!");
            return true;
        }
        // A ratio of 0 means the ratios are not set up yet. Initialize them before the threshold
        // below uses them.
        if (0.0f == NotesStaticUtils.sRatioEditToShare) {
            NotesStaticUtils.initRatios(context);
        }
        EmptyImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(0,
                contentEditText.getEditableText().length(), EmptyImageSpan.class);
        int heightDiff = 0;
        for (EmptyImageSpan emptyImageSpan : imageSpans) {
            // Only cropped images add height. Each adds its decoded height minus
            // sMaxLongShotHeight, i.e. the part cut off on screen. For example, an image decoded
            // at 5000 px with a 4000 px maximum adds 1000 px.
            if (emptyImageSpan.isCropped()) {
                BitmapFactory.Options options;
                String filePath = FileUtils.getInstance(context).getPhotoFilePath(".vivoNotes");
                String recordName = emptyImageSpan.getSourceName();
                // A gallery thumbnail name is mapped to the full gallery file, so the height
                // measured is that of the original image.
                if (recordName.contains("_gallery")) {
                    recordName = recordName.replace("_gallery_thumb", "_gallery");
                }
                String path = new File(filePath, recordName).getAbsolutePath();
                options = NotesStaticUtils.getBitmapOptions(path, (int) NotesStaticUtils.sContentWidth);
                // An image that cannot be decoded, or has no height, adds nothing to the
                // difference.
                if (options != null && options.outHeight > 0) {
                    heightDiff += options.outHeight - NotesStaticUtils.sMaxLongShotHeight;
                    LogUtils.debug(TAG, "--LinedEditText Height ExceedLimit-- spanName= " + emptyImageSpan.getSourceName()
                            + " options= " + options.outHeight);
                } else {
                    LogUtils.debug(TAG, "--heightExceedLimit-- : image width < 0" + emptyImageSpan.getSourceName());
                }
            }
        }

        LogUtils.debug(TAG, "--LinedEditText Height ExceedLimit-- :" + (contentEditText.getHeight() + heightDiff));
        // The limit is a dimension scaled by sRatioEditToShare. For example, a 2000 px dimension
        // with a ratio of 1.5 gives a 3000 px limit. Equal height is not exceeded.
        if (contentEditText.getHeight() + heightDiff > (int) (context.getResources()
                .getDimensionPixelSize(2131166125) * NotesStaticUtils.sRatioEditToShare)) {
            return true;
        }
        return false;
    }

    private void applySpanColorIndex(int spanColor) {
        if (null == contentEditText) {
            LogUtils.debug(TAG, "mContent is null, return");
            return;
        }
        // Nothing is done for an unchanged color, so repeated theme calls do not rewrite every
        // span.
        if (spanColor == currentSpanColor) {
            return;
        }
        RecordSpan[] recordSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan recordSpan : recordSpans) {
            if (recordSpan != null) {
                RecordInfo recordInfo = recordSpan.getRecord();
                if (recordInfo != null) {
                    recordInfo.colorIndex = spanColor;
                    recordSpan.setRecord(recordInfo);
                    // Each record span is marked inactive and set again over startOffset to
                    // startOffset plus the record tag length. Setting an attached span again moves
                    // it and redraws it with the new color index.
                    recordSpan.setActive(false);
                    String record = getRecordTag();

                    contentEditText.getEditableText().setSpan(recordSpan, recordInfo.startOffset,
                            recordInfo.startOffset + record.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // The current color is stored even when the text holds no record spans.
        currentSpanColor = spanColor;
    }

    private SpannableStringBuilder addSearchHighlight(SpannableStringBuilder spannableStringBuilder, EditText editText) {
        String searchWordText = editNote.getIntent().getStringExtra("searchText");
        // An empty search text must return here. indexOf with an empty needle matches at
        // startIndex every time, so the loop below would never advance or end.
        if (TextUtils.isEmpty(searchWordText)) {
            return spannableStringBuilder;
        }
        if (!TextUtils.isEmpty(spannableStringBuilder.toString())) {
            LogUtils.debug(TAG, "---addHighlight---");

            int lastIndex;
            int startIndex = 0;
            do {
                // The match ignores case by upper-casing both strings on every pass. startIndex
                // moves past the previous hit, so hits never overlap.
                lastIndex = spannableStringBuilder.toString().toUpperCase().indexOf(searchWordText.toUpperCase(), startIndex);
                if (lastIndex != -1 ) {
                    startIndex = lastIndex + searchWordText.length();
                    Spannable spannableString = SpannableString.valueOf(editText.getText());
                    URLSpan[] urlSpans = editText.getUrls();
                    // A hit that starts inside a link has its start moved to the link end. A hit
                    // that ends inside a link has its end pulled back to the link start. Link
                    // offsets come from the editor, so they are assumed to line up with the
                    // builder's text.
                    for (URLSpan urlSpan : urlSpans) {
                        int start = spannableString.getSpanStart(urlSpan);
                        int end = spannableString.getSpanEnd(urlSpan);
                        if (end > start) {
                            if (lastIndex >= start && lastIndex <= end) {
                                lastIndex = end;
                            } else if (startIndex >= start && startIndex <= end) {
                                startIndex = start;
                            }
                        }
                    }
                    // Color is applied only when the adjusted range is still non-empty and fits in
                    // the builder. A hit lying wholly inside a link ends up with lastIndex >=
                    // startIndex and stays uncolored.
                    if (lastIndex >= 0 && lastIndex < startIndex && startIndex <= spannableStringBuilder.length()) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(NotesStaticUtils.sIsApi33Allowed ?
                                        2131099772 : 2131099771)),
                                lastIndex, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } while (lastIndex != -1 );
        }
        return spannableStringBuilder;
    }

    private void resetSpanState() {
        saveNote(false);
    }

    private boolean isMotionOnSpanLine(int position, MotionEvent event) {
        if (null != contentEditText && null != event) {
            Layout layout = contentEditText.getLayout();
            if (null == layout) {
                return false;
            }
            // True only when the event's y lies within the bounds of the line holding position,
            // edges included. With no layout yet it is false.
            int line = layout.getLineForOffset(position);
            Rect recordSpanRect = new Rect();
            layout.getLineBounds(line, recordSpanRect);
            LogUtils.debug(TAG, "isMoveRecordSpan,yPos:" + event.getY() + ",recordSpanRectTop:" + recordSpanRect.top + ",recordSpanRectBottom:" + recordSpanRect.bottom);
            if (event.getY() < recordSpanRect.top || event.getY() > recordSpanRect.bottom) {
                LogUtils.verboseIfEnabled(TAG, "return false;");
                return false;
            } else {
                LogUtils.verboseIfEnabled(TAG, "return true;");
                return true;
            }
        } else {
            return false;
        }
    }

    private void addLoadingImageSpans() {
        // The index starts at 1 and is increased once per match, including matches whose span is
        // null or whose creation throws.
        int i = 1;
        EmptyImageSpan photoSpan;
        Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(noteData.getNoteInfo().getContent());
        while (matcher.find()) {
            try {
                // The delimiters are stripped before the name goes to the loader. The span itself
                // covers the whole match, delimiters included. Offsets come from the stored note
                // content, so that content must equal the editor text.
                photoSpan = imageSpanLoader.createImageSpan(matcher.group().replaceAll("__END_OF_PART__", ""), i++);
                if (photoSpan != null) {
                    LogUtils.debug(TAG, " i = " + i + "  photoSpan = " + photoSpan.getSourceName());
                    contentEditText.getEditableText().setSpan(photoSpan, matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (LanguageUtils.isSimplifiedChinese()) {
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(context,
                                    BitmapFactory.decodeResource(context.getResources(), 2131231256)),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(context,
                                    BitmapFactory.decodeResource(context.getResources(), 2131231257)),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                // One failing picture is logged and reported with the text length, and the loop
                // goes on to the next match. The length is -1 when there is no editor.
                LogUtils.error(TAG, "<addLoadingImageSpan> Exception e: " + e);
                e.printStackTrace();
                int lenth = -1;
                if (null != contentEditText) {
                    lenth = contentEditText.length();
                }
                ReportUtils.reportCode(406, "addLoadingImageSpan error, text length: "
                        + lenth + ", Exception: " + ReportUtils.getErrorMessage(e));
            }

        }
    }

    /**
     * After this returns false, activeRecordSpan is always null. It stays set only when a span
     * with a matching record name is still in the text.
     */
    private boolean isCurrentSpanPresent() {
        if (null == contentEditText) {
            activeRecordSpan = null;
            return false;
        }
        RecordSpan[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        if (0 == spans.length) {
            activeRecordSpan = null;
            return false;
        }
        int index;
        for (index = 0; index < spans.length; index++) {
            RecordSpan span = spans[index];
            if (null != activeRecordSpan && activeRecordSpan.getRecordName() == span.getRecordName()) {
                break;
            }
        }
        if (index == spans.length) {
            activeRecordSpan = null;
            return false;
        }
        return true;
    }

    private void setScrollMargins(int top, int bottom) {
        LogUtils.debug(TAG, "<setScrollMargin> top:" + top + ", bottom:" + bottom);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // A negative argument leaves that margin as it is. For example, (-1, 0) resets only the
        // bottom margin.
        if (top >= 0) {
            params.topMargin = top;
        }
        if (bottom >= 0) {
            params.bottomMargin = bottom;
        }
        scrollView.setLayoutParams(params);
    }

    private void handleSpanUpdate(RecordInfo recordInfo) {
        mSpanHelper.addMissingRecordSpan(recordInfo);
    }

    private boolean checkImageLimit(int count) {
        // Counts image markers in the current editor text, ignoring case. The non-greedy pattern
        // counts adjacent markers separately.
        String text = contentEditText.getText().toString();
        String regex = "__END_OF_PART__IMG_.*?__END_OF_PART__";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        attachmentCount = 0;

        while (matcher.find()) {
            attachmentCount++;
        }
        // At 50 images or more a tip is shown and insertion is refused. Below that, the answer
        // depends on free disk space for count items. attachmentCount keeps the last count taken.
        if (attachmentCount >= MAX_ATTACHMENT_COUNT) {
            String tip = context.getString(2131755498, MAX_ATTACHMENT_COUNT);
            ActivityTracker.showSnackbar(tip);
            return false;
        }
        return isDiskSpaceAvailable(count);
    }

    private void setSkinBackground2(int color) {
        LogUtils.debug(TAG, "setSkinBackground() color: " + color);
        switch (color) {
            case 1:
                noteData.setColor(1);
                colorLayout.setBackgroundResource(2131231513);
                break;
            case 3:
                noteData.setColor(3);
                colorLayout.setBackgroundResource(2131231512);
                break;
            case 4:
                noteData.setColor(4);
                colorLayout.setBackgroundResource(2131231246);
                break;
            case 5:
                noteData.setColor(5);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    extraLayout.setBackgroundResource(2131231518);
                } else {
                    extraLayout.setBackgroundResource(2131231516);
                }
                break;
            case 6:
                noteData.setColor(6);
                extraLayout.setBackgroundResource(2131231523);
                break;
            case 7: {
                noteData.setColor(7);
                extraLayout.setBackgroundResource(2131231514);
                centerIcon.setBackgroundResource(2131231524);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) centerIcon.getLayoutParams();
                params.bottomMargin = defaultBottomMargin;
                centerIcon.setLayoutParams(params);
                break;
            }
            case 8:
                noteData.setColor(8);
                extraLayout.setBackgroundResource(2131231513);
                imageView.setBackgroundResource(2131231532);
                backgroundImage.setBackgroundResource(2131231528);
                centerIcon.setBackgroundResource(2131231527);
                break;
            case 9:
                noteData.setColor(9);
                backgroundImage.setBackgroundResource(2131231522);
                centerIcon.setBackgroundResource(2131231521);
                break;
            case 10:
                noteData.setColor(10);
                extraLayout.setBackgroundResource(2131231534);
                break;
            case 11:
                noteData.setColor(11);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    extraLayout.setBackgroundResource(2131231519);
                } else {
                    extraLayout.setBackgroundResource(2131231517);
                }
                LogUtils.debug(TAG, "--set white");
                break;
            case 12:
                noteData.setColor(12);
                extraLayout.setBackgroundResource(2131231510);
                break;
            case 13:
                noteData.setColor(13);
                extraLayout.setBackgroundResource(2131231509);
                break;
            case 14:
                noteData.setColor(14);
                extraLayout.setBackgroundResource(2131231511);
                break;
            case 15:
                noteData.setColor(15);
                extraLayout.setBackgroundResource(2131231508);
                break;
            // Any color not listed, including 2, is stored as 5 and gets the style of 5.
            default:
                noteData.setColor(5);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    extraLayout.setBackgroundResource(2131231518);
                } else {
                    extraLayout.setBackgroundResource(2131231516);
                }
                break;
        }
    }

    private void showInsertMenu(View v) {
        // The limit and disk checks run before the dialog, so a full note never opens the menu.
        if (!checkImageLimit(2)) {
            return;
        }
        if (null != configDialog && configDialog.isShowing()) {
            return;
        }
        // The dialog is built once and reused. Its item ids 0 to 2 go to popupMenuListener, and
        // its icons follow the API flag as it was when the dialog was first built.
        if (null == configDialog) {
            List<BottomSheetListDialog.BottomSheetItem> items = new ArrayList<>();
            if (NotesStaticUtils.sIsApi33Allowed) {
                items.add(new BottomSheetListDialog.BottomSheetItem(0, context.getString(2131755162), 2131232070));
                items.add(new BottomSheetListDialog.BottomSheetItem(1, context.getString(2131755705), 2131232072));
                items.add(new BottomSheetListDialog.BottomSheetItem(2, context.getString(2131755926), 2131232074));
            } else {
                items.add(new BottomSheetListDialog.BottomSheetItem(0, context.getString(2131755162), 2131232069));
                items.add(new BottomSheetListDialog.BottomSheetItem(1, context.getString(2131755705), 2131232071));
                items.add(new BottomSheetListDialog.BottomSheetItem(2, context.getString(2131755926), 2131232073));
            }
            configDialog = new BottomSheetListDialog(editNote, items, popupMenuListener);
        }
        showDialogIfAlive(configDialog);
    }

    private void setToolbarTheme(int color) {
        // In night mode color 5 is shown with the dark toolbar of 9. Only 9 turns the dark toolbar
        // on. The light branch gives 5 its own bar background.
        if ((NotesStaticUtils.isNightMode(context)) && (5 == color)) {
            color = 9;
        }

        if (color == 9) {
            isDarkToolbar = true;
            undoButton.setImgResource(2131231651);
            checkButton2.setImageResource(2131231571);
            boldButton.setImgResource(2131231635);
            italicButton.setImgResource(2131231574);
            boldButton2.setImgResource(2131231582);
            decryptButton.setImgResource(2131231602);
            listButton.setImgResource(2131231605);
            fontButton.setImgResource(2131231627);
            deleteButton.setImgResource(2131231574);
            checkButton.setImgResource(2131231645);
            imageTextButton.setImgResource(2131231615);
            recordButton.setImgResource(2131231637);
            deleteButton2.setImgResource(2131231631);
            bottomBar2.setBackgroundResource(2131231679);
            alignLayout.setBackgroundResource(2131231679);
            // The extra and camera buttons may be absent, so they are null-checked. All other
            // buttons must exist.
            if (null != extraButton) {
                extraButton.setImgResource(2131231627);
            }
            if (null != cameraButton) {
                cameraButton.setImgResource(2131231640);
            }
            int color1 = context.getResources().getColor(2131100528, null);
            checkButton.setTextColor(color1);
            decryptButton.setTextColor(color1);
            boldButton2.setTextColor(color1);
            fontButton.setTextColor(color1);
            undoButton.setTextColor(color1);
            italicButton.setTextColor(color1);
            boldButton.setTextColor(color1);
            deleteButton.setTextColor(color1);
            imageTextButton.setTextColor(color1);
            recordButton.setTextColor(color1);
            listButton.setTextColor(color1);
            deleteButton2.setTextColor(color1);
            if (null != extraButton) {
                extraButton.setTextColor(color1);
            }
            if (null != cameraButton) {
                cameraButton.setTextColor(color1);
            }
        } else {
            isDarkToolbar = false;
            undoButton.setImgResource(2131231650);
            checkButton2.setImageResource(2131231570);
            boldButton.setImgResource(2131231633);
            italicButton.setImgResource(2131231572);
            boldButton2.setImgResource(2131231581);
            decryptButton.setImgResource(2131231601);
            listButton.setImgResource(2131231604);
            fontButton.setImgResource(2131231626);
            deleteButton.setImgResource(2131231572);
            checkButton.setImgResource(2131231644);
            imageTextButton.setImgResource(2131231614);
            recordButton.setImgResource(2131231636);
            deleteButton2.setImgResource(2131231643);
            if (5 == color) {
                bottomBar2.setBackgroundResource(2131231678);
                alignLayout.setBackgroundResource(2131231678);
            } else {
                bottomBar2.setBackgroundResource(2131231677);
                alignLayout.setBackgroundResource(2131231677);
            }
            if (null != extraButton) {
                extraButton.setImgResource(2131231626);
            }
            if (null != cameraButton) {
                cameraButton.setImgResource(2131231639);
            }
            int color1 = context.getResources().getColor(2131100496, null);
            checkButton.setTextColor(color1);
            decryptButton.setTextColor(color1);
            boldButton2.setTextColor(color1);
            fontButton.setTextColor(color1);
            undoButton.setTextColor(color1);
            italicButton.setTextColor(color1);
            boldButton.setTextColor(color1);
            deleteButton.setTextColor(color1);
            imageTextButton.setTextColor(color1);
            recordButton.setTextColor(color1);
            listButton.setTextColor(color1);
            deleteButton2.setTextColor(color1);
            if (null != extraButton) {
                extraButton.setTextColor(color1);
            }
            if (null != cameraButton) {
                cameraButton.setTextColor(color1);
            }
        }
    }

    /**
     * 照相拍照完成处理
     */
    private void handleCameraResult() {
        LogUtils.debug(TAG, "onActivityResult  REQUEST_CAMARA = mPhotoPath=" + photoPath);
        // Snapshot the path before queuing the thumbnail task, because photoPath is overwritten a
        // few lines below with the photo directory. The worker must see the file path that was
        // current here.
        final String photoPathSnapshot = photoPath;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                NotesStaticUtils.createThumbPictures(context, photoPathSnapshot);
            }
        });
        EmptyImageSpan emptyImageSpan = imageSpanLoader.createPhotoSpan(photoPath, 2, 8);
        // From here on photoPath holds the photo directory, not the taken file. The File below is
        // rebuilt from this directory plus the span's source name. When the directory is null
        // nothing is inserted, but the thumbnail task already queued still runs.
        photoPath = imageSpanLoader.getPhotoDir();
        String str = "";
        Editable editable = contentEditText.getEditableText();
        int index = contentEditText.getSelectionStart();
        if (photoPath == null) {
            return;
        }

        SpannableString ss;
        if (emptyImageSpan != null) {
            File file = new File(photoPath, emptyImageSpan.getSourceName());
            if (!file.exists()) {
                return;
            }
            int realIdx = index;
            int start = 1;
            int end = 0;
            boolean isNextLineFlg = false;
            //前方是回车换行
            if ((index - 1 >= 0) && ("\n".equals(contentEditText.getText().toString().substring(index - 1, index)))) {
                str = "__END_OF_PART__" + file.getName() + "__END_OF_PART__" + "\n";
                isNextLineFlg = true;
            }
            if (isNextLineFlg) {
                start = 0;
                // Worked numbers: a file name of 5 chars gives str = 15 + 5 + 15 + 1 = 36 chars.
                // That makes start 0 and end 35, so the span covers both delimiters but not the
                // trailing newline.
                end = str.length() + start - 1;
                ss = new SpannableString(str);
            } else {
                str = "\n" + "__END_OF_PART__" + file.getName() + "__END_OF_PART__"
                        + "\n";
                // Here str also has a leading newline, so the same name gives 37 chars. Then start
                // is 1 and end = 37 + 1 - 2 = 36, so the span covers indices 1 to 35 and skips
                // both newlines.
                end = str.length() + start - 2;
                ss = new SpannableString(str);
                // 避免光标位于回车前端
                realIdx = index + 1;
            }
            ss.setSpan(emptyImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Inserts at the live selection start. A negative selection means the editor has no
            // cursor, so the marker is appended at the end of the text.
            if (contentEditText.getSelectionStart() >= 0) {
                LogUtils.debug(TAG, "---insert [Enter Key] 3=" + str + "---"+ "SelectionStart="+ contentEditText.getSelectionStart());
                editable.insert(contentEditText.getSelectionStart(), ss);

            } else {
                LogUtils.debug(TAG, "---insert [Enter Key] 4=" + str + "---");
                editable.insert(contentEditText.getText().length(), ss);
            }
            // For the leading-newline case realIdx is one past the original cursor. That is the
            // first character of the inserted marker line.
            clearCurrentParagraphSpan(realIdx, realIdx);
        } else {
            // No span could be built for the photo, so a placeholder bitmap is added instead. The
            // bitmap is chosen by UI language.
            if (LanguageUtils.isSimplifiedChinese()) {
                LogUtils.debug(TAG, "emptyImageSpan2 == null" + "mPhotoPath="+photoPath);
                addPictureSpans(ImageSpanLoader.getFileName(photoPath), BitmapFactory.decodeResource(getResources(), 2131231256));
                TraceLogger.logEvent("NotesAddPictureFormCarmera", "NullPointerException");
            } else {
                LogUtils.debug(TAG, "emptyImageSpan2 == null" + "mPhotoPath="+photoPath);
                addPictureSpans(ImageSpanLoader.getFileName(photoPath), BitmapFactory.decodeResource(getResources(), 2131231257));
                TraceLogger.logEvent("NotesAddPictureFormCarmera", "NullPointerException");
            }
        }
    }

    private void enableAllButtons() {
        LogUtils.debug(TAG, "==enableAllButton==");
        // With more than one child in the container, save is always enabled. In edit or add mode
        // it is disabled only when both the body and the title are empty. If there is no focus
        // content, the save button is left as it was.
        if (contentContainer.getChildCount() > 1) {
            editNote.enableTitleSaveButton();
        } else if (EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_ADD.equals(mode)) {
            if (null != focusState && null != focusState.getContent()) {
                if (focusState.getContent().getText().length() <= 0
                        && 0 >= titleEditText.getText().length()) {
                    editNote.disableTitleSaveButton();
                } else {
                    editNote.enableTitleSaveButton();
                }
            }
        } else {
            editNote.enableTitleSaveButton();
        }
        dateView.setEnabled(true);
        bottomBar.setEnabled(true);
        backIcon.setEnabled(true);
        colorLayout.setEnabled(true);
        fontButton.setClickable(true);
        boldButton2.setClickable(true);
        decryptButton.setClickable(true);
        italicButton.setEnabled(true);
        deleteButton.setClickable(true);
        checkButton.setClickable(true);
        checkButton.setClickable(true);
    }

    private boolean isTapAtLineEnd(float x, float y, int currentOffset, int beforeEditNoteOffset) {
        // All three conditions must hold. The tap is beyond 85% of screen width (over 918 px on a
        // 1080 px screen), darkMode is set, and the previous offset is exactly one past the
        // current one. Only then is y compared to the line bounds.
        boolean isScreenWide = x > context.getResources().getDisplayMetrics().widthPixels * 0.85;
        boolean isDarkMode = darkMode;
        boolean isNextOffsetCloseFlag = beforeEditNoteOffset - currentOffset == 1;
        if (isScreenWide && isDarkMode && isNextOffsetCloseFlag) {
            Layout layout = contentEditText.getLayout();
            if (null == layout) {
                return false;
            }
            int line = layout.getLineForOffset(currentOffset);
            Rect bounds = new Rect();
            layout.getLineBounds(line, bounds);
            // True only when y is more than 30 px below the bottom of the line holding
            // currentOffset.
            if (y > bounds.bottom + 30) {
                return true;
            }
        }
        return false;
    }
}
