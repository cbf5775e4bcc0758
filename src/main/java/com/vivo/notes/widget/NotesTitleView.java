/*
 * Wraps a toolbar around an inflated title layout and exposes the VToolBar inside it.
 * setCenterText forwards text to that inner toolbar's title, and getToolbar returns the same
 * instance so callers can configure it directly.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vos.widget.VToolBar;

public class NotesTitleView extends Toolbar {

    private VToolBar toolBar;

    public NotesTitleView(Context context) {
        super(context);
        initView(context);
    }

    public NotesTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with a null root drops the layout root's own layout parameters, so the view is
        // added with this toolbar's default parameters.
        View titleView = LayoutInflater.from(context).inflate(R.layout.notes_title_view, null);
        addView(titleView);
        toolBar = titleView.findViewById(R.id.maintoolbar);
    }

    public TextView getCenterView() {
        // Each call creates a new view on the application context that is attached neither to this
        // toolbar nor to any layout. The two button getters below work the same way.
        return new TextView(NotesApplication.getInstance());
    }

    public Button getLeftButton() {
        return new Button(NotesApplication.getInstance());
    }

    public Button getRightButton() {
        return new Button(NotesApplication.getInstance());
    }

    public Toolbar getToolbar() {
        return toolBar;
    }

    public void resetState() {

    }

    public void setCenterSubText(CharSequence sub) {

    }

    public void setCenterSubViewVisible(boolean visible) {

    }

    public void setCenterText(CharSequence text) {
        toolBar.setTitle(text);
    }

    public void setEditModel(boolean isEditModel) {

    }

    public void setLeftBtnTextSize(int dp) {

    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {

    }

    public void setLeftButtonEnable(boolean enable) {

    }

    public void setLeftButtonIcon(int resId) {

    }

    public void setLeftButtonText(CharSequence text) {

    }

    public void showLeftButton() {

    }

    public void setOnTitleClickListener(View view) {

    }

    public void setOnTitleClickListener(View.OnClickListener listener) {

    }

    public void setRightButtonClickListener(View.OnClickListener listener) {

    }

    public void setRightButtonEnable(boolean enable) {

    }

    public void setRightButtonIcon(int resId) {

    }

    public void setRightButtonText(CharSequence text) {

    }
}
