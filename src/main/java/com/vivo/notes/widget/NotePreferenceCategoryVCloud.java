/*
 * A preference category header whose title becomes resource text with one keyword turned into a
 * coloured LinkSpan carrying a custom-scheme URI. onCreateView inflates a fixed layout without
 * changing its padding. onBindView finds the title view, and setupLearnMoreText rebuilds its text
 * on every bind. If the keyword cannot be found in the resource text, a built-in sentence and
 * keyword are used instead. The class registers itself as its own click listener, which reports
 * every click as handled.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.R;

public class NotePreferenceCategoryVCloud extends PreferenceCategory implements Preference.OnPreferenceClickListener {

    private Context context;
    private TextView titleView;

    public NotePreferenceCategoryVCloud(Context context) {
        super(context);
        this.context = context;
    }

    public NotePreferenceCategoryVCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NotePreferenceCategoryVCloud(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The spans cover the last occurrence of the keyword. For example, a 29-character text ending
     * in a 4-character keyword gives start 25 and end 29. A keyword that is missing, or that
     * starts at index 0, sends the code to the fallback text.
     */
    private void setupLearnMoreText() {
        String fullText = context.getString(2131755800);
        String keyword = context.getString(2131755459);

        SpannableStringBuilder spanStr = new SpannableStringBuilder(fullText);
        // The same LinkSpan instance is used in both branches, so it carries this URI whichever
        // text ends up shown.
        LinkSpan urlSpan = new LinkSpan("notes_vcloud_learn_more://com.vivo.notes");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getColor(2131100495));

        int start = fullText.lastIndexOf(keyword);
        int end = start + keyword.length();

        if (start > 0 && end > start && fullText.contains(keyword)) {
            spanStr.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The fallback is a built-in Chinese sentence ending in its keyword, used whatever the
            // device language is. Spans are applied to it only if the keyword is found after index
            // 0.
            fullText = "开启便签数据同步后，将在云端保存相同数据，以防丢失。了解更多";
            keyword = "了解更多";
            spanStr = new SpannableStringBuilder(fullText);
            start = fullText.lastIndexOf(keyword);
            end = start + keyword.length();
            if (start > 0 && end > start) {
                spanStr.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // LinkMovementMethod makes the TextView deliver taps to clickable spans in its text. The
        // text is set after the movement method, on every bind.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setText(spanStr);
        setOnPreferenceClickListener(this);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The title is looked up with the id from the imported R class. If the inflated layout has
        // no view with that id, titleView is null when setupLearnMoreText uses it.
        titleView = (TextView) view.findViewById(R.id.title);
        setupLearnMoreText();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is dropped. The custom layout is inflated with attachToRoot false so
        // the preference framework can add it to the list itself.
        super.onCreateView(parent);
        LayoutInflater inflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View v = inflater.inflate(2131493091, parent, false);

        return v;
    }

    public NotePreferenceCategoryVCloud(Context context, AttributeSet attrs,
                                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Called when this preference is clicked.
     *
     * @param preference The preference that was clicked.
     * @return True if the click was handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
