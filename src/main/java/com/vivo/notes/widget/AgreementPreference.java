/*
 * Shows a settings row whose title is a formatted sentence with one embedded, colored, clickable
 * link. onCreateView inflates its own layout, onBindView finds the title TextView, and only then
 * does bindAgreementText fill it, so titleView must be set before that method runs.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.R;

public class AgreementPreference extends Preference {
    private Context context;
    private TextView titleView;

    public AgreementPreference(Context context2, AttributeSet attributeSet) {
        super(context2, attributeSet);
        this.context = context2;
    }

    /**
     * Formats the sentence with the link text inserted, then spans the last occurrence of that
     * text with a link to the user-instructions URI and a color.
     */
    private void bindAgreementText() {
        String string = this.context.getString(2131755776);
        String format = String.format(this.context.getString(2131755050), string);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(format);
        LinkSpan linkSpan = new LinkSpan("notes_user_instructions://com.vivo.notes");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(this.context.getColor(2131100495));
        int lastIndexOf = format.lastIndexOf(string);
        int length = lastIndexOf + string.length();
        // The spans are applied only when the link text is found after position 0; at the very
        // start or absent, the sentence is shown as plain text.
        if (lastIndexOf > 0 && length > lastIndexOf && format.contains(string)) {
            // Text typed at the span edges stays unstyled.
            spannableStringBuilder.setSpan(linkSpan, lastIndexOf, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(foregroundColorSpan, lastIndexOf, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Needed for taps on the LinkSpan to be delivered; without it the link would only be
        // colored.
        this.titleView.setMovementMethod(LinkMovementMethod.getInstance());
        this.titleView.setText(spannableStringBuilder);
    }

    @Override // android.preference.Preference
    protected void onBindView(View view) {
        super.onBindView(view);
        this.titleView = (TextView) view.findViewById(R.id.title);
        bindAgreementText();
    }

    @Override // android.preference.Preference
    protected View onCreateView(ViewGroup viewGroup) {
        super.onCreateView(viewGroup);
        // The view made by super is discarded and replaced by this inflated layout; passing false
        // leaves attaching to the list.
        return ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(2131493093, viewGroup, false);
    }

    public AgreementPreference(Context context2, AttributeSet attributeSet, int i) {
        super(context2, attributeSet, i);
        this.context = context2;
    }
}
