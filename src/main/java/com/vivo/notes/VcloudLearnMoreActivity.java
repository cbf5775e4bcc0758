/*
 * Shows a static help screen with a title bar, whose back button finishes the activity, and two
 * tip texts, each drawn with a bullet span. getIntent wraps the launching intent in
 * SecurityWrappedIntent on its first call and stores it with setIntent.
 */
package com.vivo.notes;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.vivo.notes.security.SecurityWrappedIntent;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.widget.NotesTitleView;

public class VcloudLearnMoreActivity extends BaseActivity {
    private TextView tipOneView;
    private TextView tipTwoView;

    /**
     * Because the wrapper is stored, the instanceof check passes on later calls, so the wrapper is
     * built only once and the same one is returned each time.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!(intent instanceof SecurityWrappedIntent)) {
            SecurityWrappedIntent wrappedIntent = new SecurityWrappedIntent(intent);
            setIntent(wrappedIntent);
            return wrappedIntent;
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vivo_vcloud_learn_more);
        initViews();
    }

    private void initViews() {
        NotesTitleView titleBarView = findViewById(R.id.rl_notes_title_bar);
        titleBarView.setCenterText(getString(R.string.vcloud_space_detail));
        titleBarView.setBackgroundResource(R.drawable.notes_setting_bj);
        titleBarView.showLeftButton();
        titleBarView.setLeftButtonIcon(R.drawable.vigour_title_back_light);
        titleBarView.setLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                VcloudLearnMoreActivity.this.finish();
            }
        });
        titleBarView.getLeftButton().setContentDescription(getResources().getString(2131755747));

        tipOneView = findViewById(R.id.tip_textview1);
        tipTwoView = findViewById(R.id.tip_textview2);

        // One bullet span instance is attached to both tips, and in each tip it covers the full
        // text.
        NotesBulletSpan bulletSpan = new NotesBulletSpan(VcloudLearnMoreActivity.this, (int) getResources().getDimension(2131166053));
        String difTips1 = getString(R.string.vcloud_dif_tips_1);
        String difTips2 = getString(R.string.vcloud_dif_tips_2);

        SpannableStringBuilder spannableDifTips1 = new SpannableStringBuilder(difTips1);
        spannableDifTips1.setSpan(bulletSpan, 0, difTips1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipOneView.setText(spannableDifTips1);

        SpannableStringBuilder spannableDifTips2 = new SpannableStringBuilder(difTips2);
        spannableDifTips2.setSpan(bulletSpan, 0, difTips2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTwoView.setText(spannableDifTips2);
    }
}
