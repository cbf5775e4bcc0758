/*
 * Shows the user-agreement screen and records the user's answer. The static start method stores
 * the caller's code in a static field and, in a free-form window, brings an existing instance
 * forward instead of launching a new one. The agree handler later reads that code to pick the next
 * screen. onCreate sets the theme before super.onCreate, and initViews fills the view fields that
 * setButtonListeners then uses. Logo and footer margins depend on the multi-window check and are
 * recomputed on each configuration change.
 */
package com.vivo.notes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.privacy.PrivacyRecorder;
import app.util.FontWeightUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

public class AgreementActivity extends BaseActivity {

    public static String TAG = "AgreementActivity";
    /**
     * Extra key that is set to true on the intent that leaves this screen after the user agrees.
     */
    public static String FROM_AGREEMENT_KEY = "is_from_agreement";
    private ImageView logoView;
    private TextView protocolText;
    private TextView footerText;
    private TextView agreeButton;
    private TextView disagreeButton;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private Context context;
    /**
     * start sets this before the activity is launched, and the agree handler reads it. Because it
     * is static, it holds the code from the most recent start call, even for an instance that was
     * brought forward rather than created.
     */
    private static int fromCode;

    /**
     * Sets font weight 70 on five text views and 40 on six others, each looked up by ID in the
     * current content view. Each ID must be present in notes_agreement_main, or findViewById
     * returns null and getPaint fails.
     */
    public void applyTextPaints() {
        TextView textView = findViewById(R.id.cancel_delete_title);
        TextPaint paint = textView.getPaint();
        FontWeightUtils.setFontWeight(paint, 70);

        TextView textView2 = findViewById(R.id.copyright_notice);
        TextPaint paint2 = textView2.getPaint();
        FontWeightUtils.setFontWeight(paint2, 70);

        TextView textView3 = findViewById(R.id.no_data_hint);
        TextPaint paint3 = textView3.getPaint();
        FontWeightUtils.setFontWeight(paint3, 70);

        TextView textView4 = findViewById(R.id.id_auto_categoryadd);
        TextPaint paint4 = textView4.getPaint();
        FontWeightUtils.setFontWeight(paint4, 70);

        TextView textView5 = findViewById(R.id.id_select_category);
        TextPaint paint5 = textView5.getPaint();
        FontWeightUtils.setFontWeight(paint5, 70);

        TextView textView6 = findViewById(R.id.date_text);
        TextPaint paint6 = textView6.getPaint();
        FontWeightUtils.setFontWeight(paint6, 40);

        TextView textView7 = findViewById(R.id.import_genuine_video_password_hint);
        TextPaint paint7 = textView7.getPaint();
        FontWeightUtils.setFontWeight(paint7, 40);

        TextView textView8 = findViewById(R.id.tv_recodered_time);
        TextPaint paint8 = textView8.getPaint();
        FontWeightUtils.setFontWeight(paint8, 40);

        TextView textView9 = findViewById(R.id.protocol_text);
        TextPaint paint9 = textView9.getPaint();
        FontWeightUtils.setFontWeight(paint9, 40);

        TextView textView10 = findViewById(R.id.disagree_button);
        TextPaint paint10 = textView10.getPaint();
        FontWeightUtils.setFontWeight(paint10, 40);

        TextView textView11 = findViewById(R.id.agree_button);
        TextPaint paint11 = textView11.getPaint();
        FontWeightUtils.setFontWeight(paint11, 40);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it. It is only set when sIsApi33Allowed is false.
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.Theme_Black_Vigour_Vos_Divider);
        }
        super.onCreate(bundle);
        setContentView(R.layout.notes_agreement_main);
        context = this;
        // initViews must run before setButtonListeners, which dereferences the button fields that
        // initViews assigns.
        initViews();
        setButtonListeners();
    }

    protected void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        protocolText = (TextView) findViewById(R.id.protocol_text);
        agreeButton = (TextView) findViewById(R.id.agree_button);
        disagreeButton = (TextView) findViewById(R.id.disagree_button);
        footerText = (TextView) findViewById(R.id.copyright_notice);
        logoView = (ImageView) findViewById(R.id.logo);
        adjustLogoMargin();

        // Here the footer margin is adjusted only in multi-window mode. Otherwise the layout's own
        // margin stays until onConfigurationChanged calls adjustBottomTextMargin.
        if (NotesStaticUtils.isInMultiWindowModeReflect(this)) {
            adjustBottomTextMargin();
        }

        setupProtocolText();
        applyTextPaints();
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // After every layout pass, pushes the protocol text down so the content fills the scroll
        // view, but never by less than the dimen minimum.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ViewGroup.MarginLayoutParams protocolParams = (ViewGroup.MarginLayoutParams) protocolText.getLayoutParams();
                int scrollHeight = scrollView.getHeight();
                int contentHeight = contentLayout.getHeight();
                // contentHeight minus the current top margin is the content height without that
                // gap. For example, with scroll 2000, content 1500 and margin 100, the margin
                // becomes 2000-1400=600. With content 2500, the result is 2000-2400=-400, so the
                // dimen minimum wins.
                protocolParams.topMargin = Math.max(getResources().getDimensionPixelOffset(R.dimen.privacy_agreement_protocol_scroll_top_margin), scrollHeight - (contentHeight - protocolParams.topMargin));
                protocolText.setLayoutParams(protocolParams);
            }
        });
    }

    /**
     * Chooses the free-form or the default top-margin dimen from the multi-window check. It is
     * called from initViews and on every configuration change, so the margin follows window-mode
     * switches.
     */
    private void adjustLogoMargin() {
        ViewGroup.MarginLayoutParams logoParams = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
        boolean isFreeFormWindow = NotesStaticUtils.isInMultiWindowModeReflect(this);
        logoParams.topMargin = getResources().getDimensionPixelOffset(isFreeFormWindow ? R.dimen.privacy_agreement_logo_margin_top_free_form : R.dimen.privacy_agreement_logo_margin_top);
        logoView.setLayoutParams(logoParams);
    }

    /**
     * Works like adjustLogoMargin but sets the footer's bottom margin from the padding dimens.
     */
    private void adjustBottomTextMargin() {
        ViewGroup.MarginLayoutParams footerParams = (ViewGroup.MarginLayoutParams) footerText.getLayoutParams();
        boolean isFreeFormWindow = NotesStaticUtils.isInMultiWindowModeReflect(this);
        footerParams.bottomMargin = getResources().getDimensionPixelOffset(isFreeFormWindow ? R.dimen.privacy_agreement_bottom_description_padding_free_form : R.dimen.privacy_agreement_bottom_description_padding);
        footerText.setLayoutParams(footerParams);
    }

    private void setupProtocolText() {
        // LinkMovementMethod is required for the ClickableSpan to receive taps. Without it the
        // link renders but does nothing.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        String protocolTitle = NotesApplication.getInstance().getString(R.string.no_notes_search_result);
        // The title is put into the formatted template, and createLinkedText then searches for the
        // same string to place the link. Both lookups must therefore resolve to the same text.
        protocolText.setText(createLinkedText(getString(R.string.related_search_content, protocolTitle))); // 设置用户协议文本内容
    }

    private void setButtonListeners() {
        agreeButton.setOnClickListener(new View.OnClickListener() {  // 设置同意按钮点击事件监听器
            @Override
            public void onClick(View v) {
                NotesUtils.setAgreementAccepted(context, true);  // 设置用户同意协议状态为true
                // Access tips are cleared unless NotesUtils.isTwCustomerRegion returns true.
                if (!NotesUtils.isTwCustomerRegion()) {
                    NotesUtils.clearAccessTipsPref(NotesApplication.getInstance().getApplicationContext());
                }
                Intent intent;
                // A fromCode of 2 opens EditWidget. Any other value opens Notes, including the
                // default 0 when start was never called.
                if (AgreementActivity.fromCode == 2) {
                    intent = new Intent(AgreementActivity.this, EditWidget.class);
                } else {
                    intent = new Intent(AgreementActivity.this, Notes.class);
                }
                intent.putExtra(AgreementActivity.FROM_AGREEMENT_KEY, true);  // 将"来自协议页面"的标记放入intent

                PrivacyRecorder.getInstance().recordAgreement(context, 1);
                AgreementActivity.this.startActivity(intent);  // 启动目标页面
                // Finishing here keeps the agreement screen out of the back stack once the user
                // has accepted.
                AgreementActivity.this.finish();
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the refusal and sends the whole task to the background instead of
                // finishing, so this screen is still there when the user returns. A failure of
                // moveTaskToBack is only logged.
                NotesUtils.setAgreementAccepted(context, false);
                try {
                    AgreementActivity.this.moveTaskToBack(true);
                } catch (Exception e) {
                    LogUtils.error(TAG, "moveTaskToBack error: " + e);
                }
            }
        });
    }

    /**
     * Stores i in fromCode first, so an existing instance uses the latest code too. In a free-form
     * window it scans the application's activity stack. At the first AgreementActivity found, it
     * moves that activity to the front only when isAppFlagOn is false, then returns without
     * launching. Otherwise a new instance is started.
     */
    public static void start(FragmentActivity activity, int i) {
        fromCode = i;
        boolean isWindowFreeForm = NotesStaticUtils.isWindowInFreeForm(activity.getResources().getConfiguration());
        LogUtils.debug(TAG, "isWindowInFreeForm: " + isWindowFreeForm + " fromCode: " + i);
        if (isWindowFreeForm) {
            for (Activity next : NotesApplication.getInstance().getActivityStack()) {
                if (next instanceof AgreementActivity) {
                    boolean isRunningForeground = NotesStaticUtils.isAppFlagOn();
                    LogUtils.debug(TAG, "isRunningForeground: " + isRunningForeground);
                    if (!isRunningForeground) {
                        boolean moveActivityToFront = NotesStaticUtils.moveActivityToFront(next);
                        LogUtils.debug(TAG, "moveActivityToFront: " + moveActivityToFront);
                    }
                    LogUtils.debug(TAG, "Current activity isWindowInFreeForm");
                    return;
                }
            }
        }
        activity.startActivity(new Intent(activity, AgreementActivity.class));
    }

    /**
     * Wraps the first occurrence of the no_notes_search_result string in a clickable span that
     * opens UserInstructionsActivity. Empty text comes back unlinked. The link text is expected to
     * appear in fullText. For example, with "Read Terms now" and link "Terms", the span covers
     * indices 5 to 10.
     */
    private SpannableStringBuilder createLinkedText(String fullText) {
        if (TextUtils.isEmpty(fullText)) {
            return new SpannableStringBuilder(fullText);
        }
        String linkText = getResources().getString(R.string.no_notes_search_result); // 获取链接文本
        int startIndex = fullText.indexOf(linkText); // 在完整文本中查找链接文本的起始位置
        int endIndex = startIndex + linkText.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText);
        // One intent is created per call and reused on every tap. Each tap only rewrites the same
        // boolean extra.
        final Intent intent = new Intent(this, UserInstructionsActivity.class);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                intent.putExtra("is_from_user_protocol", true);
                AgreementActivity.this.startActivity(intent);
                // A transparent highlight color keeps the tapped link from staying tinted after
                // the click.
                if (view instanceof TextView) {
                    ((TextView) view).setHighlightColor(AgreementActivity.this.getResources().getColor(android.R.color.transparent));
                }
            }

            public void updateDrawState(TextPaint textPaint) {
                // super applies the default link color and underline. The underline is then
                // removed, and the color is replaced only when sIsApi33Allowed is true.
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    textPaint.setColor(AgreementActivity.this.getResources().getColor(R.color.note_color_9));
                }
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        adjustLogoMargin();  // 调整页面边距
        // Unlike initViews, this adjusts the footer margin on every configuration change, whatever
        // the window mode, so it also returns to the default dimen.
        adjustBottomTextMargin();
    }
}
