/*
 * A list row showing a snippet, a date and icons, with its child views looked up once inflation
 * finishes. Callers fill it through setContent, setSnippetText, setDateText and
 * setFolderColorIconView; these setters need onFinishInflate to have run first, since the child
 * fields stay null until then. setItemClickable turns the row off by disabling it and its left
 * icon, changing the snippet's text color and making onTouchEvent swallow every touch.
 */
package com.vivo.notes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.R;
import com.vivo.notes.widget.SearchTextSnippet;

import app.util.NotesStaticUtils;

public class NoteFolderListItem extends NoteBaseItem {
    public SearchTextSnippet snippetView = null;
    public TextView dateView = null;
    private View contentView;
    private View headView = null;

    /**
     * Only stored and returned; nothing in this class reads it otherwise.
     */
    private boolean headViewFlag;
    private boolean checked;  // Whether the item is checked. This is for checkable mode
    private ImageView leftIcon = null;

    private ImageView rightIcon = null;
    private ImageView folderColorIcon = null;
    private boolean clickable = true;

    /**
     * These resource lookups run after the super constructor, so getResources is usable in field
     * initializers.
     */
    private int topMargin = getResources().getDimensionPixelSize(2131165542);
    private int bottomMargin = getResources().getDimensionPixelSize(2131165543);
    private int startPadding = getResources().getDimensionPixelSize(2131165546);
    private int endPadding = getResources().getDimensionPixelSize(2131165541);
    private int iconSize = getResources().getDimensionPixelSize(2131165545);
    private int textSize = getResources().getDimensionPixelSize(2131165544);

    private Context context;

    public NoteFolderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void hideLeftIcon() {
        leftIcon.setVisibility(View.GONE);
    }

    /**
     * Only the buffer is shown; the drawable argument is not read here.
     */
    public void setSnippetText(StringBuilder buffer, Drawable lockDrawable) {
        this.snippetView.setText(buffer);
    }

    public void setDateText(String date, boolean isShowDivider) {
        // Every hyphen becomes a slash, so "a-b-c" is shown as "a/b/c".
        date = date.replace("-", "/");
        dateView.setText(date);
    }

    public void updateContentWidth() {
        // The fixed 240 dp width is converted to pixels for the current display density.
        snippetView.getLayoutParams().width = NotesStaticUtils.dpToPxInt(this.context, 240);
    }

    public View getContentView() {
        return contentView;
    }

    public TextView getDateView() {
        return dateView;
    }

    public boolean getHeadViewFlag() {
        return headViewFlag;
    }

    @Override
    public boolean getIsChecked() {
        return this.checked;
    }

    public boolean getItemClickable() {
        return clickable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each child is looked up once here; the snippet is found by R.id.content.
        contentView = findViewById(2131296857);
        snippetView = (SearchTextSnippet) findViewById(R.id.content);
        dateView = (TextView) findViewById(2131296620);
        headView = findViewById(2131296992);
        leftIcon = (ImageView) this.findViewById(2131296428);
        rightIcon = (ImageView) this.findViewById(2131296840);
        folderColorIcon = (ImageView) this.findViewById(2131296617);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickable) {
            // Returning true consumes the event, so the parent handler never runs and the row
            // shows no press or click.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setContent(String string) {
        snippetView.setText(string);
    }

    public void setFolderColorIconView(int res) {
        folderColorIcon.setImageResource(res);
    }

    public void setHeadViewFlag(boolean flag) {
        headViewFlag = flag;
    }

    public void setItemClickable(boolean clickable) {
        this.clickable = clickable;
        // The left icon is enabled or disabled with the row so both match.
        setEnabled(clickable);
        leftIcon.setEnabled(clickable);
        if (clickable) {
            snippetView.setTextColor(getResources().getColor(2131099780));
        } else {
            snippetView.setTextColor(getResources().getColor(2131100498));
        }
    }
}
