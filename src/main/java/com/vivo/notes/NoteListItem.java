/*
 * Renders one note card row in a notes list: it fills title, content, date, thumbnail, stamp,
 * alarm and status-icon views from a NotesCardBean and recolors them for the chosen background and
 * theme. onFinishInflate looks up every child view, so the bind and setter methods can only run
 * after inflation. bind lays out the normal list row, reading bullet tags and, when a title is too
 * wide, moving its overflow into the content view through getContentWidth and splitFirstLine;
 * bindCard fills the same views with search-highlighted text. setBackground, setFolderColor,
 * setContentWhite and applyThemeColors share the background field and the sIsApi33Allowed flag to
 * pick icon and text colors.
 */
package com.vivo.notes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.editor.NoteInfo;
import app.util.DisplayHelper;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import com.vivo.notes.notescard.NotesCardBean;
import com.vivo.notes.widget.NotesListItemBgView;
import com.vivo.notes.widget.RoundedRectImageView;
import com.vivo.notes.widget.SearchTextSnippet;

public class NoteListItem extends NoteBaseItem {
    private static final String TAG = "NoteListItem";
    public SearchTextSnippet titleSnippet = null;
    public TextView dateView = null;
    private TextView alarmTimeView;
    private TextView alarmTimeSecondView;
    private RelativeLayout alarmLayout;
    private Context context;
    private RelativeLayout contentView;
    private boolean stamped;
    private ImageView sketchIcon;
    private ImageView clockIcon;
    private ImageView checkTagIcon;
    private ImageView recordIcon;
    private ImageView encryptedIcon = null;
    private ImageView stampIcon;
    private ImageView firstExpandIcon;
    private ImageView secondExpandIcon;
    private RoundedRectImageView stampImage;
    private ImageView stickTopIcon;
    private View placeholderView = null;
    private NotesListItemBgView bgView;
    private SearchTextSnippet contentSnippet;
    private RoundedRectImageView thumbnailImage = null;
    /**
     * Background code applied by the last setBackground call; -1 means none, so the next
     * setBackground call always redraws, whatever code it gets.
     */
    private int background = -1;
    private boolean checked;

    /**
     * When false, onTouchEvent swallows every touch and setItemClickable has also disabled the
     * view and greyed the title and date.
     */
    private boolean clickable = true;
    /**
     * Set through setIsTable; narrows the measured title width in getContentWidth and lets
     * setThumbnail show a placeholder image when no bitmap matches.
     */
    private boolean isTable = false;

    /**
     * Pixel sizes resolved once in the constructor so row updates need no resource lookups for
     * them.
     */
    private int smallPadding, mediumPadding, listMargin, iconSpacing, gapSize, titleHeight, dateHeight;
    private int offset = 0;

    /**
     * 将文本拆分为第一行与剩余部分
     */
    private String[] splitFirstLine(TextView tv, int contentWidth) {
        // Lays the whole text out at the given width with the TextView's own paint, so the break
        // falls where the view itself would wrap it. Element 0 holds the first visual line and
        // element 1 holds the rest. For example, if only "Buy milk and " fits the width, "Buy milk
        // and bread" splits into "Buy milk and " and "bread". If the text fits on one line,
        // element 1 is the empty string.
        String content = tv.getText().toString();
        String[] result = {content, ""};
        StaticLayout staticLayout = new StaticLayout(content,
                tv.getPaint(),
                contentWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                NotesApplication.getInstance().getResources().getDimension(2131165999),
                false);
        int startIndex = staticLayout.getLineStart(0);
        int endIndex = staticLayout.getLineEnd(0);
        result[0] = content.substring(startIndex, endIndex);
        result[1] = content.substring(endIndex);
        return result;
    }

    /**
     * 获取content当前宽度
     *
     * @return 当前宽度
     */
    private int getContentWidth(boolean isWrapNote) {
        // Usable text width is the screen width minus two side margins and two more fixed insets.
        // With a 1080 px screen, margins of 48 px and insets of 40 px each, that gives 1080 - 96 -
        // 80 = 904 px.
        int screenWidth = DisplayHelper.getInstance().getScreenWidth();
        Resources resources = NotesApplication.getInstance().getResources();
        float contentWidth = screenWidth - resources.getDimension(2131166022) * 2
                - resources.getDimension(2131166004)
                - resources.getDimension(2131166005);
        // Rows that can be dragged, and table rows, lose one more icon-sized column: for example
        // 904 - (60 + 16) = 828 px for a 60 px single-line height and a 16 px gap.
        if (isWrapNote || isTable) {
            contentWidth = contentWidth - (NotesStaticUtils.sSuperFontLayoutSingleLineHeight + resources.getDimension(2131166002));
        }
        // Casting truncates any fractional pixel, so the measured width never exceeds the space
        // actually available.
        return (int) contentWidth;
    }

    public NoteListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Only dimensions are read here; child views do not exist until onFinishInflate, so no
        // view field may be touched in the constructor.
        Resources res = getResources();
        smallPadding = res.getDimensionPixelSize(2131165543);
        mediumPadding = res.getDimensionPixelSize(2131165546);
        listMargin = res.getDimensionPixelSize(2131165541);
        iconSpacing = res.getDimensionPixelSize(2131165545);
        gapSize = res.getDimensionPixelSize(2131165544);
        titleHeight = res.getDimensionPixelSize(2131165368);
        dateHeight = res.getDimensionPixelSize(2131165365);
    }

    private void setContentWhite(boolean isWhiteText) {
        LogUtils.debug(TAG, "isWhiteText: " + isWhiteText);
        // The white variant is used for dark note backgrounds (code 9, or code 5 in dark mode);
        // the other branch restores the normal icons and text colors.
        if (isWhiteText) {
            clockIcon.setImageResource(2131231956);
            checkTagIcon.setImageResource(2131231953);
            recordIcon.setImageResource(2131231968);
            encryptedIcon.setImageResource(2131231959);
            titleSnippet.setTextColor(getResources().getColor(2131099714));
            dateView.setTextColor(getResources().getColor(2131099714));
            contentSnippet.setTextColor(getResources().getColor(2131099714));
        } else {
            clockIcon.setImageResource(2131231954);
            checkTagIcon.setImageResource(2131231951);
            recordIcon.setImageResource(2131231966);
            encryptedIcon.setImageResource(2131231957);
            // The same flag-chosen color is used for the date and the content, while the title
            // gets its own pair of colors below.
            int colorId = NotesStaticUtils.sIsApi33Allowed ? 2131099926 : 2131099925;
            dateView.setTextColor(getResources().getColor(colorId));
            contentSnippet.setTextColor(getResources().getColor(colorId));
            if (NotesStaticUtils.sIsApi33Allowed) {
                titleSnippet.setTextColor(getResources().getColor(2131100613));
            } else {
                titleSnippet.setTextColor(getResources().getColor(2131100612));
            }
        }
        // Runs last, so when sIsApi33Allowed is set its icons and its date and content colors
        // replace the ones chosen above in either branch; the title color set here is kept.
        applyThemeColors();
    }

    public boolean isStamped() {
        return stamped;
    }

    public void bind(NotesCardBean item, boolean supportDrag) {
        // Must run first: the first and second paragraphs and the title read below come from the
        // bean's initialised content.
        item.initContent();
        boolean isTitleMultiLine = false;
        // Encrypted notes show only a one-line hint title; both expand icons, the content row and
        // all strike-through are cleared so nothing from a recycled row stays visible.
        if (item.isEncrypted()) { //如果是加密便签，显示提示话术
            titleSnippet.setText(item.getEncryptedNotesTitle());
            titleSnippet.setLines(1);
            titleSnippet.setMaxLines(1);
            titleSnippet.setEllipsize(TextUtils.TruncateAt.END);
            //收起expand
            firstExpandIcon.setVisibility(GONE);
            titleSnippet.setStrikeThrough(false);
            contentSnippet.setVisibility(GONE);
            secondExpandIcon.setVisibility(GONE);
            contentSnippet.setStrikeThrough(false);
        } else {
            String firstContent = item.getFirstContent();
            //获取第一段内容是否是列表标签或者勾选后标签
            boolean firstContentHasTag = false;
            // A paragraph starting with either bullet marker is a checklist item; only the filled
            // marker counts as checked, which later drives the expand icon's enabled state and the
            // strike-through.
            if (firstContent.startsWith(NoteInfo.BULLET_FILLED) || firstContent.startsWith(NoteInfo.BULLET_EMPTY)) {
                firstContentHasTag = true;
            }

            boolean firstContentHasFilledTag = false;
            if (firstContent.startsWith(NoteInfo.BULLET_FILLED)) {
                firstContentHasFilledTag = true;
            }
            //去除第一段内容前的勾选标签与非勾选标签
            String finalFirstContent = firstContent.replaceAll(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY, "").trim();

            String secondContent = item.getSecondContent();
            //获取第二段内容是否是列表标签或者勾选后标签
            boolean secondContentHasTag = false;
            if (secondContent.startsWith(NoteInfo.BULLET_FILLED) || secondContent.startsWith(NoteInfo.BULLET_EMPTY)) {
                secondContentHasTag = true;
            }

            boolean secondContentHasFilledTag = false;
            if (secondContent.startsWith(NoteInfo.BULLET_FILLED)) {
                secondContentHasFilledTag = true;
            }
            String finalSecondContent = secondContent.replaceAll(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY, "").trim();

            // With no title, the first paragraph acts as the title and the second paragraph fills
            // the content row.
            String title = item.getEditTitle();
            if (TextUtils.isEmpty(title)) {
                titleSnippet.setText(finalFirstContent);
                // The content row is hidden only when the second paragraph is empty after
                // stripping and carried no bullet, so a bare checklist line still shows a row with
                // its icon.
                if (TextUtils.isEmpty(finalSecondContent) && !secondContentHasTag) {
                    contentSnippet.setVisibility(GONE);
                } else {
                    contentSnippet.setText(finalSecondContent);
                    contentSnippet.setVisibility(VISIBLE);
                }

                if (firstContentHasTag) {
                    firstExpandIcon.setVisibility(VISIBLE);
                    firstExpandIcon.setEnabled(firstContentHasFilledTag);
                    titleSnippet.setStrikeThrough(firstContentHasFilledTag);
                } else {
                    firstExpandIcon.setVisibility(GONE);
                    titleSnippet.setStrikeThrough(false);
                }
                if (secondContentHasTag) {
                    secondExpandIcon.setVisibility(VISIBLE);
                    secondExpandIcon.setEnabled(secondContentHasFilledTag);
                    contentSnippet.setStrikeThrough(secondContentHasFilledTag);
                } else {
                    secondExpandIcon.setVisibility(GONE);
                    contentSnippet.setStrikeThrough(false);
                }


                // The width test runs only when neither paragraph is a checklist item; checklist
                // rows always keep a one-line, ellipsized title.
                if (!firstContentHasTag && !secondContentHasTag) {
                    int titleMaxWidth = getContentWidth(supportDrag);
                    isTitleMultiLine = item.isTitleMultiLines(titleSnippet, titleMaxWidth);
                    // When the text is wider than one line, it is split: the first line stays in
                    // the title and the remainder goes to the content row. The split is written
                    // back into the bean as its title and first content.
                    if (isTitleMultiLine) {
                        // title多行处理
                        titleSnippet.setSingleLine(false);
                        titleSnippet.setMaxLines(1);
                        String[] result = splitFirstLine(titleSnippet, titleMaxWidth);
                        //保存title
                        item.setEditTitle(result[0]);
                        //保存content
                        item.setFirstContent(result[1]);
                        //设置title
                        titleSnippet.setText(result[0]);
                        titleSnippet.setEllipsize(TextUtils.TruncateAt.END);
                        //设置content
                        contentSnippet.setText(result[1]);
                        contentSnippet.setVisibility(VISIBLE);
                        //收起expand
                        secondExpandIcon.setVisibility(GONE);
                        contentSnippet.setStrikeThrough(false);
                    } else {
                        titleSnippet.setLines(1);
                        titleSnippet.setSingleLine(true);
                        titleSnippet.setMaxLines(1);
                    }
                } else {
                    titleSnippet.setLines(1);
                    titleSnippet.setSingleLine(true);
                    titleSnippet.setMaxLines(1);
                    titleSnippet.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                // With a title present, the first expand icon is never shown, because the title
                // itself cannot be a checklist item.
                titleSnippet.setText(title);
                firstExpandIcon.setVisibility(GONE);
                titleSnippet.setStrikeThrough(false);
                // With an empty first paragraph, the title may run long, so it gets the same width
                // test and split as above; otherwise the title stays on one line and the first
                // paragraph becomes the content preview.
                if (TextUtils.isEmpty(finalFirstContent)) {
                    int titleMaxWidth = getContentWidth(supportDrag);
                    isTitleMultiLine = item.isTitleMultiLines(titleSnippet, titleMaxWidth);
                    if (isTitleMultiLine) {
                        // title多行处理
                        titleSnippet.setSingleLine(false);
                        titleSnippet.setMaxLines(1);
                        String[] result = splitFirstLine(titleSnippet, titleMaxWidth);
                        //保存title
                        item.setEditTitle(result[0]);
                        //保存content
                        item.setFirstContent(result[1]);
                        //设置title
                        titleSnippet.setText(result[0]);
                        //设置content
                        contentSnippet.setText(result[1]);
                        contentSnippet.setVisibility(VISIBLE);

                    } else {
                        // A title that fits has nothing to show below it, so the content row is
                        // hidden.
                        titleSnippet.setLines(1);
                        titleSnippet.setMaxLines(1);
                        titleSnippet.setSingleLine(true);

                        contentSnippet.setVisibility(GONE);
                    }
                    titleSnippet.setEllipsize(TextUtils.TruncateAt.END);
                    //收起expand
                    secondExpandIcon.setVisibility(GONE);
                    contentSnippet.setStrikeThrough(false);
                } else {
                    titleSnippet.setSingleLine(true);
                    titleSnippet.setMaxLines(1);
                    titleSnippet.setLines(1);
                    titleSnippet.setEllipsize(TextUtils.TruncateAt.END);
                    //设置 前言
                    contentSnippet.setText(finalFirstContent);
                    contentSnippet.setVisibility(VISIBLE);
                    //是否支持收起
                    if (firstContentHasTag) {
                        secondExpandIcon.setVisibility(VISIBLE);
                        secondExpandIcon.setEnabled(firstContentHasFilledTag);
                        contentSnippet.setStrikeThrough(firstContentHasFilledTag);
                    } else {
                        secondExpandIcon.setVisibility(GONE);
                        contentSnippet.setStrikeThrough(false);
                    }
                }
            }

        }

        // The two-line state is read back from the views rather than from the local flag. Every
        // branch above sets maxLines to 1, so in practice it follows the content row: for a titled
        // note with an empty body and a short title the content row is gone and the flag is false.
        int titleMaxLine = titleSnippet.getMaxLines();
        int contentVisibility = contentSnippet.getVisibility();
        isTitleMultiLine = titleMaxLine > 1 || contentVisibility == VISIBLE;
        bgView.setUnusedFlag(isTitleMultiLine);
        thumbnailImage.setMaxSize(isTitleMultiLine, (int) NotesStaticUtils.getSuperFontLayoutMultiLinesHeight());
    }

    public void setDate(String date, boolean under12) {
        // The full locale string is matched, so only exactly "uz_UZ" and "fr_FR" get special
        // handling. French turns "10:30" into "10h30", Uzbek turns "12/05" into "12-05", and every
        // other locale turns "12-05" into "12/05".
        String language = getResources().getConfiguration().locale.toString();
        if ("uz_UZ".equals(language)) {
            dateView.setText(date.replace("/", "-"));
            return;
        }
        if ("fr_FR".equals(language)) {
            dateView.setText(date.replace(":", "h"));
            return;
        }
        dateView.setText(date.replace("-", "/"));
    }

    public void setThumbnail(Bitmap bitmap, String uuid, boolean cantScale) {
        // A bitmap is applied only when the tag set by setImageTag equals this uuid, so a bitmap
        // meant for another note cannot land on a reused row.
        if (TextUtils.equals((CharSequence) thumbnailImage.getTag(), uuid) && bitmap != null) {
            thumbnailImage.setImageBitmap(bitmap);
            thumbnailImage.setVisibility(VISIBLE);
        } else if (!cantScale && isTable) {
            thumbnailImage.setImageDrawable(context.getDrawable(2131231714));
            thumbnailImage.setVisibility(VISIBLE);
        } else {
            // Clearing the drawable as well as hiding the view drops the reference to any earlier
            // bitmap.
            thumbnailImage.setImageDrawable(null);
            thumbnailImage.setVisibility(GONE);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public TextView getDateView() {
        return dateView;
    }

    @Override
    public boolean getIsChecked() {
        return checked;
    }

    public boolean getItemClickable() {
        return clickable;
    }

    /**
     * bind card 数据
     *
     * @param item   card 数据bean
     * @param search search
     */
    public void bindCard(NotesCardBean item, String search) {
        // Both text views are reset to full width on every call, so sizes from an earlier layout
        // are not carried into search results.
        titleSnippet.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentSnippet.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        boolean isTitleMultiLine = false;
        if (item.isEncrypted()) { //如果是加密便签，显示提示话术
            // Encrypted notes show only the hint title, with highlighting of the search term, and
            // never any content.
            titleSnippet.setSearchParams(item.getEncryptedNotesTitle().toString(), search, true);
            contentSnippet.setVisibility(GONE);
        } else {
            String title = item.getEditTitle();
            String content = item.getNotesNoTagContent();
            // Without a title, the whole tag-free text becomes the highlighted title line.
            if (TextUtils.isEmpty(title)) {
                titleSnippet.setSearchParams(content, search, item.isEncrypted());
                contentSnippet.setVisibility(GONE);
            } else {
                titleSnippet.setSearchParams(title, search, item.isEncrypted());
                // The title plus its line break is cut off by length only, so this relies on the
                // text starting with the title and a newline. For example, title "Plan" gives
                // length 5, and "Plan\nbuy milk" becomes "buy milk". Text shorter than that is
                // kept whole.
                int titleLen = (title + "\n").length();
                if (content.length() >= titleLen) {
                    content = content.substring(titleLen).trim();
                }
                if (TextUtils.isEmpty(content)) {
                    contentSnippet.setVisibility(GONE);
                } else {
                    contentSnippet.setSearchParams(content, search, item.isEncrypted());
                    contentSnippet.setVisibility(VISIBLE);
                }
            }
        }
        // Same two-line rule as at the end of bind, applied to the search layout.
        int titleMaxLine = titleSnippet.getMaxLines();
        int contentVisibility = contentSnippet.getVisibility();
        isTitleMultiLine = titleMaxLine > 1 || contentVisibility == VISIBLE;
        bgView.setUnusedFlag(isTitleMultiLine);
        thumbnailImage.setMaxSize(isTitleMultiLine, (int) NotesStaticUtils.getSuperFontLayoutMultiLinesHeight());

    }

    public void hideStamp(Bitmap bitmap, String uuid) {
            stampImage.setVisibility(View.GONE);
            bgView.setBottomCorners(false);
    }

    public void applyThemeColors() {
        // Without sIsApi33Allowed, this returns and leaves every color as it is. Otherwise it also
        // sets the sketch, stamp and stick-top icons, which setContentWhite never touches.
        if (!NotesStaticUtils.sIsApi33Allowed) {
            return;
        }
        encryptedIcon.setImageResource(2131231958);
        checkTagIcon.setImageResource(2131231952);
        recordIcon.setImageResource(2131231967);
        clockIcon.setImageResource(2131231955);
        sketchIcon.setImageResource(2131232121);
        stampIcon.setImageResource(2131231970);
        stickTopIcon.setImageResource(2131231972);
        dateView.setTextColor(getResources().getColor(2131100435));
        contentSnippet.setTextColor(getResources().getColor(2131100435));
    }

    @Override
    protected void onFinishInflate() {
        // Every child view is looked up here; calling bind or any setter before inflation finishes
        // would dereference null fields.
        super.onFinishInflate();
        contentView = findViewById(R.id.item_content);
        sketchIcon = findViewById(R.id.sketch_icon);

        titleSnippet = (SearchTextSnippet) findViewById(R.id.item_title);

        // Initial title color; setItemClickable, setContentWhite and applyThemeColors may later
        // replace it, and the last call wins.
        if (NotesStaticUtils.sIsApi33Allowed) {
            titleSnippet.setTextColor(getContext().getColor(2131099780));
        } else {
            titleSnippet.setTextColor(getContext().getColor(2131099782));
        }

        contentSnippet = findViewById(R.id.item_content_text);
        encryptedIcon = findViewById(R.id.encrypted_note_icon);
        dateView = findViewById(R.id.item_date);
        placeholderView = findViewById(R.id.placeholder_view);
        thumbnailImage = findViewById(R.id.note_thumbnail);
        clockIcon = findViewById(R.id.clock_icon);
        checkTagIcon = findViewById(R.id.check_tag_icon);
        recordIcon = findViewById(R.id.record_icon);
        stampIcon = findViewById(R.id.stamp_logo_icon);
        stampImage = findViewById(R.id.note_stamp_image);
        stickTopIcon = findViewById(R.id.stick_top_icon);
        bgView = findViewById(R.id.list_item_bg);
        alarmLayout = findViewById(R.id.alarm_layout);
        alarmTimeView = findViewById(R.id.tv_alarm_time);
        alarmTimeSecondView = findViewById(R.id.tv_alarm_time_second);
        firstExpandIcon = findViewById(R.id.first_expand);
        // Both expand icons get the same image: the two conditionals are written with swapped
        // operands but pick the same resource for each flag value.
        firstExpandIcon.setImageResource(NotesStaticUtils.sIsApi33Allowed ? 2131231231 : 2131231230);
        secondExpandIcon = findViewById(R.id.second_expand);
        secondExpandIcon.setImageResource(!NotesStaticUtils.sIsApi33Allowed ? 2131231230 : 2131231231);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event, so a disabled row gets no press state or click from
        // the parent class.
        if (!clickable) {
            return true;
        }
        return super.onTouchEvent(event);
    }


    public void setAlarmTime(long time) {
        alarmTimeView.setText(NotesStaticUtils.formatDateTimeWithTime(time, null));
    }

    public void setAlarmTimeHeiglight(boolean isHeiglight) {
        // Both alarm lines always receive the same color, either the highlight color or the
        // flag-chosen normal one.
        if (isHeiglight) {
            alarmTimeView.setTextColor(context.getColor(2131099771));
            alarmTimeSecondView.setTextColor(context.getColor(2131099771));
        } else {
            alarmTimeView.setTextColor(context.getColor(NotesStaticUtils.sIsApi33Allowed ? 2131099678 : 2131099677));
            alarmTimeSecondView.setTextColor(context.getColor(NotesStaticUtils.sIsApi33Allowed ? 2131099678 : 2131099677));
        }
    }

    public void setAlarmVisibility(boolean visible) {
        alarmLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackground(int bgColor) {
        LogUtils.debug(TAG, "setBackground bg:" + bgColor + " background:" + background);
        // Repeating the same background code does nothing, which saves a redraw each time the row
        // is rebound.
        if (bgColor == background) {
            return;
        }
        background = bgColor;
        // Every code except 9 first restores the normal icons and text; code 9 always switches to
        // white, and code 5 does so only in dark mode.
        if (bgColor != 9) {
            setContentWhite(false);
        }
        switch (bgColor) {
            case 1:
                bgView.setBackgroundResource(2131231392);
                break;
            case 3:
                bgView.setBackgroundResource(2131231391);
                break;
            case 4:
                bgView.setBackgroundResource(2131231390);
                break;
            case 5:
                // Code 5, like unknown codes, draws no background drawable; instead it shows the
                // background view without its line, using a color that depends on the flag.
                if (NotesStaticUtils.isDarkMode(context)) {
                    setContentWhite(true);
                }
                if (NotesStaticUtils.sIsApi33Allowed) {
                    bgView.setShowLine(false, 2131099922);
                } else {
                    bgView.setShowLine(false, 2131099924);
                }
                break;
            case 6:
                bgView.setBackgroundResource(2131231385);
                break;
            case 7:
                bgView.setBackgroundResource(2131231393);
                break;
            case 8:
                bgView.setBackgroundResource(2131231394);
                break;
            case 9:
                setContentWhite(true);
                bgView.setBackgroundResource(2131231383);
                break;
            case 10:
                bgView.setBackgroundResource(2131231396);
                break;
            case 11:
                bgView.setBackgroundResource(2131231395);
                break;
            case 12:
                bgView.setBackgroundResource(2131231388);
                break;
            case 13:
                bgView.setBackgroundResource(2131231387);
                break;
            case 14:
                bgView.setBackgroundResource(2131231389);
                break;
            case 15:
                bgView.setBackgroundResource(2131231386);
                break;
            default:
                if (NotesStaticUtils.sIsApi33Allowed) {
                    bgView.setShowLine(false, 2131099922);
                } else {
                    bgView.setShowLine(false, 2131099924);
                }
                break;
        }
        // In dark mode the background view's alpha is changed while the title and date are forced
        // fully opaque, so the text keeps full contrast.
        if (NotesStaticUtils.isDarkMode(context)) {
            bgView.setAlpha(60);
            titleSnippet.setAlpha(1.0f);
            dateView.setAlpha(1.0f);
        }
    }

    public void setCheckTagVisible(boolean visible) {
        if (visible) {
            checkTagIcon.setVisibility(VISIBLE);
        } else {
            checkTagIcon.setVisibility(GONE);
        }
    }

    public void setClockVisible(boolean visible) {
        if (visible) {
            clockIcon.setVisibility(VISIBLE);
        } else {
            clockIcon.setVisibility(GONE);
        }
    }

    public void setEncryptedFlagVisible(boolean visible) {
        if (visible) {
            encryptedIcon.setVisibility(VISIBLE);
        } else {
            encryptedIcon.setVisibility(GONE);
        }
    }

    public void setFolderColor(int color) {
        // Leaving a white-text background (code 9) restores the normal content colors before the
        // folder line is shown.
        if (background == 9) {
            setContentWhite(false);
        }
        bgView.setShowLine(true, color);
        // Resetting the cache makes the next setBackground call redraw even with the code it had
        // before: setBackground(3), then setFolderColor(c), then setBackground(3) draws code 3
        // again.
        background = -1;
    }

    public void setImageTag(String uuid) {
        // The tag is the key that setThumbnail compares against, so it must be set for the current
        // note before its bitmap arrives.
        thumbnailImage.setTag(uuid);
    }

    public void setIsStamped(boolean isStamped) {
        this.stamped = isStamped;
    }

    public void setIsTable(boolean isTable) {
        // Must be called before bind and setThumbnail, which both read this flag.
        this.isTable = isTable;
    }

    public void setItemClickable(boolean isClickable) {
        // Disabling the view and storing the flag together keeps onTouchEvent and the enabled
        // state in step. The title and date colors set here are fixed, whatever the flag, and a
        // later setBackground may replace them.
        this.clickable = isClickable;
        setEnabled(isClickable);
        if (isClickable) {
            titleSnippet.setTextColor(getResources().getColor(2131099780));
            dateView.setTextColor(getResources().getColor(2131099780));
        } else {
            titleSnippet.setTextColor(getResources().getColor(2131099807));
            dateView.setTextColor(getResources().getColor(2131099807));
        }
    }

    public void setRecordVisible(boolean visible) {
        if (visible) {
            recordIcon.setVisibility(VISIBLE);
        } else {
            recordIcon.setVisibility(GONE);
        }
    }

    public void setSketchIconVisible(boolean visible) {
        if (visible) {
            sketchIcon.setVisibility(VISIBLE);
        } else {
            sketchIcon.setVisibility(GONE);
        }
    }

    public void setSuperBigFontSize(float width) {
    }


    public void setStampImageTag(String uuid) {
        stampImage.setTag(uuid);
    }

    public void setStampShow(boolean show) {
         stampIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setStampViewVisible(boolean visible) {
        // The stamp image appears only when the note is stamped and the caller asks for it, so
        // setIsStamped must come first: stamped false with visible true still hides it.
        if ((!stamped) || (!visible)) {
            stampImage.setVisibility(View.GONE);
        } else {
            stampImage.setVisibility(View.VISIBLE);
        }
    }

    public void setStickTop(boolean isStickTop) {
        // The background view and the icon are updated together so the pinned styling and the pin
        // icon never disagree.
        bgView.setStickTop(isStickTop);
        stickTopIcon.setVisibility(isStickTop ? View.VISIBLE : View.GONE);
    }
}
