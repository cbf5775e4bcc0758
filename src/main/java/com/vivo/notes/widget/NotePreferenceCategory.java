/*
 * A preference category header whose title becomes resource text with one keyword turned into a
 * coloured link to a custom-scheme URI. onCreateView inflates a fixed layout, adding 22 dp side
 * padding on ROM version 9 or later. onBindView then finds the title view, and setupLinkText
 * rebuilds its text on every bind. If the keyword cannot be found in the resource text, a built-in
 * sentence and keyword are used instead. The class also registers itself as its own click
 * listener, which reports every click as handled.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.R;

import app.util.NotesStaticUtils;

public class NotePreferenceCategory extends PreferenceCategory implements Preference.OnPreferenceClickListener {

    private Context context;
    private TextView titleView;

    public NotePreferenceCategory(Context context) {
        super(context);
        this.context = context;
    }

    public NotePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NotePreferenceCategory(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The span covers the last occurrence of the keyword. For example, a 30-character text ending
     * in a 9-character keyword gives start 21 and end 30. A keyword that is missing (lastIndexOf
     * returns -1) or that starts at index 0 sends the code to the fallback text.
     */
    private void setupLinkText() {
        String fullText = context.getString(2131755796);
        String keyword = context.getString(2131755775);

        SpannableStringBuilder spanStr = new SpannableStringBuilder(fullText);
        // When tapped, a URLSpan launches a view intent for this custom-scheme URI. The colour
        // span is added over the same range so the link stands out.
        URLSpan urlSpan = new URLSpan("notes_user_instructions://com.vivo.notes");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getColor(2131099807));

        int start = fullText.lastIndexOf(keyword);
        int end = start + keyword.length();

        if (start > 0 && end > start && fullText.contains(keyword)) {
            spanStr.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The fallback is a built-in Chinese sentence that ends in its keyword, and it is used
            // whatever the device language is. Spans are applied to it only if the keyword is
            // found after index 0.
            fullText = "智能识别短信、支付宝通知等来源的收支信息并自动为您生成账单。服务协议及隐私政策";
            keyword = "服务协议及隐私政策";
            spanStr = new SpannableStringBuilder(fullText);
            start = fullText.lastIndexOf(keyword);
            end = start + keyword.length();
            if (start > 0 && end > start) {
                spanStr.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // LinkMovementMethod is what routes taps on the TextView to the URL span. Without it, the
        // span would only be styled.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setText(spanStr);
        setOnPreferenceClickListener(this);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The title is looked up with the id from the imported R class. If the inflated layout has
        // no view with that id, titleView is null when setupLinkText uses it.
        titleView = (TextView) view.findViewById(R.id.title);
        setupLinkText();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is created and then dropped in favour of the custom layout.
        super.onCreateView(parent);
        LayoutInflater inflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View v = inflater.inflate(2131493091, parent, false);

        // On ROM version 9 or later the left and right padding become 22 dp, while the top and
        // bottom padding from the layout are kept.
        if (NotesStaticUtils.getRomVersion() >= 9f) {
            int padding22Pixel = NotesStaticUtils.dpToPxInt(context, 22);
            int paddingTop = v.getPaddingTop();
            int paddingBottom = v.getPaddingBottom();
            v.setPadding(padding22Pixel, paddingTop, padding22Pixel, paddingBottom);
        }

        return v;
    }

    public NotePreferenceCategory(Context context, AttributeSet attrs,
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
