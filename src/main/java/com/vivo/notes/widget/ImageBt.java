/*
 * A compound button that inflates a fixed layout holding an icon and a text label into this
 * RelativeLayout. The constructor picks the label colour from an API-level flag and the label size
 * from the system language. setText then shows or hides the label, and when it shows it, resets
 * the label's colour.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.LanguageUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ResUtils;

public class ImageBt extends RelativeLayout {

    private Context context;
    private ImageView icon;
    private TextView label;


    public ImageBt(Context context) {
        this(context, null);
    }


    public ImageBt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context is stored and used both for inflation and for later resource
        // lookups in setText.
        this.context = context.getApplicationContext();
        // The layout is inflated with a null root and then added, so its root's layout parameters
        // are ignored and addView supplies defaults.
        View view = LayoutInflater.from(this.context).inflate(2131492984, null);
        addView(view);
        icon = (ImageView) findViewById(2131296674);
        label = (TextView) findViewById(2131296675);
        if (NotesStaticUtils.sIsApi33Allowed) {
            label.setTextColor(ResUtils.getMonsterColor(2131099799));
        } else {
            label.setTextColor(ResUtils.getMonsterColor(2131099801));
        }

        String currentLanguage = LanguageUtils.getSystemLanguage();
        LogUtils.debug("ImageBt", "---ImageBt()--- : lang=" + currentLanguage);
        // Label sizes in dp are 12 for zh_CN, 8 for ms_MY and 9.9 for every other value. The
        // checks match exact language_country strings.
        if (currentLanguage.equals("zh_CN")) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        } else if (currentLanguage.equals("ms_MY")) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        } else {
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.9f);
        }
    }

    public void setImageResource(int avatr) {
        icon.setImageResource(avatr);
    }

    /**
     * Colours the label; a later setText with non-null text sets its own colour again.
     */
    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    /**
     * null hides the label with GONE, so it takes no space. Other text shows the label and resets
     * its colour. For in_ID it also sets the size to 8 in the default unit, sp, which replaces the
     * dp size chosen in the constructor.
     */
    public void setText(String title) {
        if (title == null) {
            label.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            label.setTextColor(context.getResources().getColor(2131100626));
                String currentLanguage = LanguageUtils.getSystemLanguage();
                if (currentLanguage.equals("in_ID")) {
                    label.setTextSize(8f);
                }
            label.setText(title);
        }
    }
}
