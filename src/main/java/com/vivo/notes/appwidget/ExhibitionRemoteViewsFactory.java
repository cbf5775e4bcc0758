/*
 * Builds the single RemoteViews item shown by a collection-backed note widget. The constructor
 * ties the widget id to a note through WidgetNoteDataManager, using a recently queued
 * WidgetAddHelper task if one exists and otherwise the most recently modified note.
 * onDataSetChanged loads that note's NoteParagraph. getViewAt then turns it into a stack of child
 * layouts inside container_view, one per span, chosen by each span's getStart value. Each child
 * registers its click through setPendingIntent, which opens the note when data exists and the add
 * screen when it does not.
 */
package com.vivo.notes.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.FileProvider;

import app.editor.EditAction;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import com.vivo.notes.R;
import com.vivo.notes.span.NotesStrikethroughSpan;
import model2.NoteParagraph;

import java.io.File;

/**
 * Per-widget state lives in these fields; widgetNoteInfo stays null until onDataSetChanged fills
 * it, and until then getViewAt draws the empty placeholder.
 */
public class ExhibitionRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = "ExhibitionRemoteViewsFactory";
    private static final String ACTION_VIEW = EditAction.ACTION_VIEW;
    private static final String ACTION_ADD = EditAction.ACTION_ADD;
    /**
     * Set from isBlackWidget in onDataSetChanged; getViewAt does not read this field and asks
     * isAppLocked directly instead.
     */
    private boolean noteAppLocked;

    /**
     * Note content for this widget, replaced on every onDataSetChanged; a null value selects the
     * empty view and the add-screen click.
     */
    private NoteParagraph widgetNoteInfo;

    private int widgetId;
    private Context context;

    /**
     * Default of 1000 pixels for each dimension, overwritten by initScreenSize in the constructor
     * with the real display metrics.
     */
    private int screenWidth = 1000;
    private int screenHeight = 1000;

    /**
     * Reads width and height from the context's display metrics, so context must already be
     * assigned, which is why the constructor sets it first.
     */
    private void initScreenSize() {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 构造
     */
    public ExhibitionRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        initScreenSize();
        // widgetId用于判断是哪个Widget
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        LogUtils.widgetDebug(TAG, "WidgetNoteRemoteViewsFactory()");
        // A noteId of -1 marks a widget with no bound note, and only then does the code below
        // create a binding.
        int noteId = WidgetNoteDataManager.getInstance(context).getNoteIdForWidget(widgetId);
        if (noteId == -1) {
            // 从添加队列中取新添加的Widget对应的任务
            // 新建note的情况，找到新建的这个note,Widget要跟这个note绑定
            WidgetAddHelper.AddedWidgetTask addedWidgetTask = WidgetAddHelper.getInstance().consumeAddedWidget();
            // consumeAddedWidget returns null when the queue is empty or holds only tasks older
            // than five seconds, and that sends control to the recent-note fallback.
            LogUtils.widgetDebug(TAG, "---add new widget---addedWidgetTask != null:" + (addedWidgetTask != null));
            if (addedWidgetTask != null) {
                // The second argument comes from the queued task's widgetId field, which is
                // whatever value was passed to addAddedWidget.
                WidgetNoteDataManager.getInstance(context).bindWidgetToNote(widgetId, addedWidgetTask.widgetId);
            } else {
                // 除新建外其他情况，找到最近编辑的。
                WidgetNoteDataManager.getInstance(context).bindWidgetToNote(widgetId, WidgetAddHelper.getRecentModifiedNoteId(context));
            }
        }
        // noteId still holds the value read before binding, so a freshly bound widget logs -1
        // here.
        LogUtils.widgetDebug(TAG, ">>>>intent getExtraId = " + widgetId + ";noteId = " + noteId);
    }

    /**
     * 设置点击跳转事件
     */
    private void setPendingIntent(RemoteViews rv, int viewId, boolean isNoteAppLocked) {
        // Both branches set a fill-in intent and a pending-intent template on the same viewId,
        // passing widgetId and FLAG_UPDATE_CURRENT to NotesStaticUtils.getPendingIntent.
        LogUtils.widgetDebugIfEnabled(TAG, "setPendingIntent() viewId: " + viewId + " isNoteAppLocked: " + isNoteAppLocked);
        Intent clickIntent = new Intent();

        Bundle bd = new Bundle();
        // With note data the click opens that note; without it the else branch opens the add
        // screen and carries isFromExhibition and this widget's id.
        if (null != widgetNoteInfo) {
            // The extras map NoteParagraph getters to keys: getListLevel becomes id and isBulleted
            // becomes isEncrypted.
            bd.putLong("id", widgetNoteInfo.getListLevel());
            bd.putBoolean("isEncrypted", widgetNoteInfo.isBulleted());
            bd.putBoolean("isNoteAppLocked", isNoteAppLocked);
            clickIntent.putExtras(bd);
            //点击条目跳转到指定内容的备忘录中
            clickIntent.putExtra("operation", 8);
            clickIntent.putExtra("come_from", "noteswidget");
            clickIntent.setAction(ACTION_VIEW);
            // When locked, the click targets the Notes activity instead of EditWidget, and the
            // same id extras are still sent.
            if (isNoteAppLocked) {
                clickIntent.setClassName("com.vivo.notes", "com.vivo.notes.Notes");
            } else {
                clickIntent.setClassName("com.vivo.notes", "com.vivo.notes.EditWidget");
            }


            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK combined with it clears the app's existing task before the new activity
            // starts.
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = NotesStaticUtils.getPendingIntent(1, context, widgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //点击条目跳转到编辑界面
            rv.setOnClickFillInIntent(viewId, clickIntent);
            // For collection items the click is handled by the template set on the view, with the
            // fill-in intent merged into it at click time.
            rv.setPendingIntentTemplate(viewId, pi);
        } else {
            //元素为空，点击跳转到创建界面
            Intent clickIntent2 = new Intent();
            clickIntent2.setAction(ACTION_ADD);
            // bd is still empty here because the note branch was skipped, so only these two extras
            // are sent.
            bd.putBoolean("isFromExhibition", true);
            bd.putInt("widgetId", widgetId);
            clickIntent2.putExtras(bd);
            clickIntent2.setClassName("com.vivo.notes", "com.vivo.notes.EditWidget");
            clickIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = NotesStaticUtils.getPendingIntent(1, context, widgetId, clickIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
            //点击条目跳转到编辑界面
            rv.setOnClickFillInIntent(viewId, clickIntent2);

            rv.setPendingIntentTemplate(viewId, pi);
        }
    }

    @Override
    public int getCount() {
        // There is always exactly one item; the whole note is drawn inside it rather than as one
        // row per paragraph.
        return 1;
    }

    @Override
    public RemoteViews getLoadingView() {
        // The loading placeholder is the real item, built from whatever data is currently cached.
        return getViewAt(0);
    }

    @Override
    public int getViewTypeCount() {
        // Three view types are reported, but every item getViewAt returns uses exhibition_top_view
        // as its root.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, and hasStableIds reports them as unstable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 绑定Widget和RemoteViews
     */
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews listItem = new RemoteViews(context.getPackageName(), R.layout.exhibition_top_view);
        // container_view is cleared first, so each call rebuilds the item's children from scratch
        // instead of adding to earlier ones.
        listItem.removeAllViews(R.id.container_view);

        boolean isNoteAppLocked = WidgetNoteDataManager.getInstance(context).isAppLocked();
        // A locked app shows only the locked view and returns early, so no note content is added.
        if (isNoteAppLocked) {
            RemoteViews listItem2 = new RemoteViews(context.getPackageName(), R.layout.empty_and_locked_view);
            listItem2.setTextColor(R.id.locked_text, Color.BLACK);
            listItem.addView(R.id.container_view, listItem2);
            setPendingIntent(listItem, R.id.locked_text, true);
            return listItem;
        }

        //widgetNoteInfo为空，意图跳转到新建，展示空界面
        if (widgetNoteInfo != null && position >= 0 && position < widgetNoteInfo.getSpans().size()) {

            // The enclosing check needs non-null data and a position below the span count. With
            // getCount at 1 this means position 0 with at least one span, and an empty span list
            // falls to the empty view. Each span then appends at most one child.
            for (NoteParagraph.SpanInfo sp : widgetNoteInfo.getSpans()) {
                // getStart serves as the span's kind here; any code not listed adds nothing.
                switch (sp.getStart()) {
                    //正文内容
                    case 1:
                        RemoteViews content = new RemoteViews(context.getPackageName(), R.layout.exhibition_normal_view);
                        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(sp.getStyledText());
                        String text = spannableBuilder.toString();
                        // Empty text or a lone newline adds no view for this span.
                        if (!("\n".equals(text)) && !text.isEmpty()) {
                            // Any index error raised while trimming is caught and logged, and the
                            // text is shown as trimmed so far. For example, a single character
                            // such as "a" makes substring(length-2) throw, so "a" is shown
                            // unchanged.
                            try {
                                // One trailing newline, or else a trailing newline-space pair, is
                                // cut from both the plain copy and the styled builder so the two
                                // stay in step; "abc\n" and "abc\n " both become "abc".
                                if (text.lastIndexOf("\n") == (text.length() - 1)) {
                                    text = text.substring(0, text.length() - 1);
                                    spannableBuilder = spannableBuilder.replace(spannableBuilder.length() - 1,
                                            spannableBuilder.length(), "");
                                } else if ("\n ".equals(text.substring(spannableBuilder.length() - 2, spannableBuilder.length()))) {
                                    text = text.substring(0, text.length() - 2);
                                    spannableBuilder = spannableBuilder.replace(spannableBuilder.length() - 2,
                                            spannableBuilder.length(), "");
                                }

                                // Then one leading newline is dropped from the builder only, so
                                // "\nabc\n" ends as "abc" while keeping its styling.
                                if (text != null && text.indexOf("\n") == 0) {
                                    spannableBuilder = spannableBuilder.replace(0, 1, "");

                                }
                            } catch (Exception e) {
                                LogUtils.widgetDebug(TAG, "<getViewAt> Exception: " + e);
                            }
                            content.setTextViewText(R.id.exhibition_tv, spannableBuilder);

                            content.setTextColor(R.id.exhibition_tv, Color.BLACK);
                            listItem.addView(R.id.container_view, content);
                            // Each appended child registers its own click target through
                            // setPendingIntent.
                            setPendingIntent(listItem, R.id.exhibition_tv, false);
                        } else {
                            LogUtils.widgetDebug(TAG, "<getViewAt> text is /n or empty!");
                        }
                        break;
                    //标题
                    case 6:
                        RemoteViews title = new RemoteViews(context.getPackageName(), R.layout.exhibition_title_view);
                        // The title comes from the span's tag as a plain string, so it carries no
                        // styling.
                        String title1 = sp.getTag();
                        // isEmpty is called on title1, so a null tag is not handled here.
                        if (!("\n".equals(title1)) && !title1.isEmpty()) {
                            try {
                                // Only one trailing newline is removed; the leading-newline check
                                // has an empty body and leaves the title unchanged.
                                if (title1.lastIndexOf("\n") == (title1.length() - 1)) {
                                    title1 = title1.substring(0, title1.length() - 1);
                                }
                                if (title1 != null && title1.indexOf("\n") == 0) {

                                }
                            } catch (Exception e) {
                            }
                            title.setTextColor(R.id.exhibition_title_tv, Color.BLACK);
                            title.setTextViewText(R.id.exhibition_title_tv, title1);
                            listItem.addView(R.id.container_view, title);
                            setPendingIntent(listItem, R.id.exhibition_title_tv, false);
                        } else {
                            LogUtils.widgetDebug(TAG, "<getViewAt> title is /n or empty!");
                        }
                        break;
                    //创建时间
                    case 7:
                        // All three colors are resolved up front; when isSpecialApi33Enabled is
                        // true, white replaces both gray and highlight text colors.
                        int grayDarkColor = context.getResources().getColor(R.color.exhibition_gray_dark_color, null);
                        int highLightColor = context.getResources().getColor(R.color.exhibition_high_light_color, null);
                        int whiteColor = context.getResources().getColor(R.color.vivo_white, null);
                        // The time row is added only when isCollapsed is true; otherwise this span
                        // adds no view.
                        if (widgetNoteInfo.isCollapsed()) {
                            RemoteViews time = new RemoteViews(context.getPackageName(),
                                    NotesStaticUtils.isSpecialApi33Enabled() ? R.layout.exhibition_time_view_15 : R.layout.exhibition_time_view);
                            // Prefix fills the date field and suffix fills the time field.
                            time.setTextViewText(R.id.exhibition_date_date, widgetNoteInfo.getPrefix());
                            time.setTextViewText(R.id.exhibition_date_time, widgetNoteInfo.getSuffix());
                            // An indent of 1 selects the non-empty look, with image alpha 255 and
                            // dark gray text. Any other value selects the empty look: alpha 127,
                            // about half of 255, highlight-colored text, and the collapsed label
                            // shown.
                            if (widgetNoteInfo.getIndent() == 1) {
                                //非空状态
                                time.setViewVisibility(R.id.collapsed_exhibition_tv, View.GONE);
                                time.setInt(R.id.exhibition_date_collapsed_image_view, "setImageAlpha", 255);
                                time.setTextColor(R.id.exhibition_date_date, NotesStaticUtils.isSpecialApi33Enabled() ?
                                        whiteColor : grayDarkColor);
                                time.setTextColor(R.id.exhibition_date_time, NotesStaticUtils.isSpecialApi33Enabled() ?
                                        whiteColor : grayDarkColor);
                                // The date part is hidden when the timestamp falls on today, so
                                // only the time remains.
                                if (DateUtils.isToday(widgetNoteInfo.getTimestamp())) {
                                    time.setViewVisibility(R.id.exhibition_date_date, View.GONE);
                                } else {
                                    time.setViewVisibility(R.id.exhibition_date_date, View.VISIBLE);
                                }
                            } else {
                                //空状态
                                time.setViewVisibility(R.id.collapsed_exhibition_tv, View.VISIBLE);
                                //透明度50%
                                time.setInt(R.id.exhibition_date_collapsed_image_view, "setImageAlpha", 127);
                                time.setTextColor(R.id.exhibition_date_date, NotesStaticUtils.isSpecialApi33Enabled() ?
                                        whiteColor : highLightColor);
                                time.setTextColor(R.id.exhibition_date_time, NotesStaticUtils.isSpecialApi33Enabled() ?
                                        whiteColor : highLightColor);
                                time.setTextColor(R.id.collapsed_exhibition_tv, NotesStaticUtils.isSpecialApi33Enabled() ?
                                        whiteColor : highLightColor);
                            }
                            listItem.addView(R.id.container_view, time);
                            // The click for this row is bound to exhibition_date_layout rather
                            // than to either text view.
                            setPendingIntent(listItem, R.id.exhibition_date_layout, false);

                        }
                        break;
                    //勾选与高亮标记
                    case 10:
                        RemoteViews checkbox = new RemoteViews(context.getPackageName(),
                                NotesStaticUtils.isSpecialApi33Enabled() ? R.layout.exhibition_check_view_15 : R.layout.exhibition_check_view);
                        // Both marks are only switched to visible here and never hidden, so their
                        // default state comes from the layout.
                        if (widgetNoteInfo.isChecked()) {
                            checkbox.setViewVisibility(R.id.exhibition_check_view, View.VISIBLE);
                        }
                        if (widgetNoteInfo.isHighlighted()) {
                            checkbox.setViewVisibility(R.id.exhibition_high_light_view, View.VISIBLE);
                        }
                        listItem.addView(R.id.container_view, checkbox);
                        setPendingIntent(listItem, R.id.exhibition_check_layout, false);
                        break;
                    //待办事项
                    case 5:
                        RemoteViews checkItem = new RemoteViews(context.getPackageName(), R.layout.exhibition_text_check_view);
                        SpannableStringBuilder spannableBuilder2 = new SpannableStringBuilder(sp.getStyledText());
                        String text1 = spannableBuilder2.toString();
                        // This uses the same trimming as body text but without the newline-space
                        // case, and a caught exception leaves the builder as far as it got.
                        try {
                            if (text1.lastIndexOf("\n") == (text1.length() - 1)) {
                                text1 = text1.substring(0, text1.length() - 1);
                                spannableBuilder2 = spannableBuilder2.replace(spannableBuilder2.length() - 1,
                                        spannableBuilder2.length(), "");
                            }

                            if (text1 != null && text1.indexOf("\n") == 0) {
                                spannableBuilder2 = spannableBuilder2.replace(0, 1, "");

                            }
                        } catch (Exception e) {
                        }
                        if (sp.isVisible()) {
                            //已完成：勾选图标、置灰并加删除线
                            checkItem.setImageViewResource(R.id.exhibition_check_iv, R.drawable.exhibition_check_box_on);
                            checkItem.setTextColor(R.id.exhibition_check_tv,
                                    context.getResources().getColor(R.color.exhibition_checked_text_color));
                            // The strikethrough is added after trimming and covers the whole
                            // remaining text, so its end matches the final length.
                            spannableBuilder2.setSpan(new NotesStrikethroughSpan(), 0, spannableBuilder2.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // Unchecked items use a different off icon when isSpecialApi33Enabled
                            // is true.
                            checkItem.setImageViewResource(R.id.exhibition_check_iv, NotesStaticUtils.isSpecialApi33Enabled() ?
                                    R.drawable.exhibition_check_box_off_15 : R.drawable.exhibition_check_box_off);
                            checkItem.setTextColor(R.id.exhibition_check_tv, Color.BLACK);
                        }
                        checkItem.setTextViewText(R.id.exhibition_check_tv, spannableBuilder2);
                        listItem.addView(R.id.container_view, checkItem);
                        setPendingIntent(listItem, R.id.exhibition_check_item, false);
                        break;
                    //附加文本
                    case 8:
                        RemoteViews label = new RemoteViews(context.getPackageName(), R.layout.exhibition_label_view);
                        label.setTextColor(R.id.exhibition_label_tv, Color.BLACK);
                        // Label text comes from the note's getText, not from the span, so every
                        // such span shows the same text.
                        label.setTextViewText(R.id.exhibition_label_tv, widgetNoteInfo.getText());
                        listItem.addView(R.id.container_view, label);
                        setPendingIntent(listItem, R.id.exhibition_label_tv, false);
                        break;
                    //空行
                    case 9:
                        // An empty row layout with no text set; only its color and click are
                        // configured.
                        RemoteViews emptyrow = new RemoteViews(context.getPackageName(), R.layout.exhibition_row_empty);
                        emptyrow.setTextColor(R.id.exhibition_text, Color.BLACK);
                        listItem.addView(R.id.container_view, emptyrow);
                        setPendingIntent(listItem, R.id.exhibition_text, false);
                        break;
                    //图片
                    case 2:
                        RemoteViews image = new RemoteViews(context.getPackageName(), R.layout.exhibition_image_view);
                        Uri jpgUri = null;
                        // From Android Q on, the path in getTitle is wrapped by FileProvider into
                        // a content URI, while earlier versions parse getTitle directly as a URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                jpgUri = FileProvider.getUriForFile(context,
                                        "com.vivo.notes.fileprovider",
                                        new File(sp.getTitle()));
                            } catch (Exception e) {
                                LogUtils.errorWithThrowable(TAG, "<getViewAt> Exception --- ", e);
                            }
                        } else {
                            jpgUri = Uri.parse(sp.getTitle());
                        }
                        // A failed FileProvider lookup leaves jpgUri null, and then no image view
                        // is added.
                        if (jpgUri != null) {
                            // Read access is granted to the launcher package named here so that
                            // package can load the content URI.
                            context.grantUriPermission("com.android.launcher3", jpgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            image.setImageViewUri(R.id.exhibition_image_view, jpgUri);
                            listItem.addView(R.id.container_view, image);
                            setPendingIntent(listItem, R.id.exhibition_image_view, false);
                        }
                    // Case 2 runs on into default without its own break, and default only breaks.
                    default:
                        break;
                }
            }
            // After all spans, the container itself also gets a template and fill-in intent that
            // open the note.
            setPendingIntent(listItem, R.id.container_view, false);
        } else {
            LogUtils.widgetDebug(TAG, "<getViewAt> mWidgetNoteInfo == null || position < 0");
            RemoteViews empty = new RemoteViews(context.getPackageName(), R.layout.exhibition_empty_data_view);
            empty.setTextColor(R.id.exhibition_empty_tv, Color.BLACK);
            // The no-data string is passed through NotesStaticUtils before it is shown.
            empty.setTextViewText(R.id.exhibition_empty_tv, NotesStaticUtils.exchangeVivoBrand(context.getString(R.string.widget_no_data)));
            listItem.addView(R.id.container_view, empty);
            // When widgetNoteInfo is null this click opens the add screen; when the note exists
            // but has no spans, it opens the note.
            setPendingIntent(listItem, R.id.exhibition_empty_tv, false);
            LogUtils.widgetDebugIfEnabled(TAG, "<getViewAt> show widget_no_data");
        }
        return listItem;
    }

    @Override
    public void onCreate() {
        LogUtils.widgetDebug(TAG, "onCreate......");
    }

    @Override
    public void onDataSetChanged() {
        // The caller identity is cleared so data-manager queries run as this app rather than as
        // the calling host, and it is restored at the end.
        long identity = Binder.clearCallingIdentity();

        LogUtils.widgetDebug(TAG, "onDataSetChanged(), mWidgetId =" + widgetId);
        widgetNoteInfo = WidgetNoteDataManager.getInstance(context).getWidgetNoteInfo(widgetId);

        // A missing entry triggers one updateNoteData call and a second lookup.
        if (widgetNoteInfo == null) {
            LogUtils.widgetDebug(TAG, "onDataSetChanged(), widgetNoteInfo is null, need to query right now.");
            WidgetNoteDataManager.getInstance(context).updateNoteData();
            widgetNoteInfo = WidgetNoteDataManager.getInstance(context).getWidgetNoteInfo(widgetId);
        }

        // If it is still null, getViewAt shows the empty view, and a click on it goes to the add
        // screen.
        if (widgetNoteInfo == null) {
            LogUtils.widgetDebug(TAG, "onDataSetChanged()....WidgetNoteInfo is null!!");
            // 取不到有效数据时显示Empty提示，点击该Widget时跳转到Add界面
        }

        noteAppLocked = WidgetNoteDataManager.getInstance(context).isBlackWidget(widgetId);

        Binder.restoreCallingIdentity(identity);
    }

    @Override
    public void onDestroy() {
        LogUtils.widgetDebug(TAG, "onDestroy......");
    }
}
