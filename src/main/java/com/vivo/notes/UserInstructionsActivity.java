/*
 * Shows a localized instructions or user-protocol page loaded from an HTML asset. onCreate first
 * works out country and language, then picks an asset folder from the area tier, device series and
 * region, and asks for a matching file name. If that file is missing, it falls back to the
 * folder's US English file. initViews then renders the chosen asset into a TextView, and for two
 * languages it strips certain links.
 */
package com.vivo.notes;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vos.widget.VToolBar;

import java.io.IOException;
import java.util.Locale;

import locale.LanguageUtils;
import app.util.AreaTierAdapter;
import app.util.DeviceSeriesUtils;
import app.util.GdprFlagUtils;
import app.util.LogUtils;
import app.util.NotesUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;

public class UserInstructionsActivity extends BaseActivity {

    private static final String TAG = "UserInstructionsActivity";

    /**
     * Always replaced by parsePath before initViews reads it, because every branch of
     * loadHtmlForRegion assigns it.
     */
    private String htmlPath = "";
    private ScrollView sv = null;
    private VToolBar toolBar;
    private TextView mContent;
    private String languageCode;
    /**
     * Must be set before loadHtmlForRegion runs, since buildHtmlPath puts it at the front of the
     * file name.
     */
    private String languageTag = "zh";

    private void parsePath() {
        String countryStr;
        String languageCodeStr = "";
        String[] languageCodes;
        languageCodeStr = LanguageUtils.getMatchLanguage(this.getApplicationContext());
        // A code such as "fr_FR" splits into language and country; any other shape falls back to
        // the default Locale.
        languageCodes = languageCodeStr.split("_");
        if (languageCodes != null && languageCodes.length == 2) {
            countryStr = languageCodes[1];// 获取用户国家
            languageCode = languageCodes[0];// 获取用户语言（编码）
        } else {
            LogUtils.debug(TAG, "parsePath: LanguageCode == null || languageCode.length != 2");
            countryStr = Locale.getDefault().getCountry();
            languageCode = Locale.getDefault().getLanguage();
        }
        LogUtils.debug(TAG, "country: " + countryStr + " ," + "language: " + languageCode
                + " ," + "languageCodeStr = " + languageCodeStr);
        // Mainland China always uses the "zh" language code and tag; every other country uses tag
        // "en" with the user's lowercased language.
        if (TextUtils.equals(countryStr, "CN")) {
            htmlPath = "vivo/user_instructions_zh_vivo_vzh_rCN.html";
            languageTag = "zh";
            loadHtmlForRegion("zh", countryStr);
        } else {
            htmlPath = "vivo/user_instructions_en_vivo_ven_rUS.html";
            languageTag = "en";
            loadHtmlForRegion(languageCode.toLowerCase(), countryStr);
        }
    }

    /**
     * Folder choice: area flag 1 gives "iqoo" or "vivo". Otherwise it is "iqoo2" for that series
     * outside the TW region, "tw" or "t1" for tier 1, and "t2" for all else.
     */
    private void loadHtmlForRegion(String language, String country) {
        LogUtils.debug(TAG, "Area Region :" + GdprFlagUtils.getAreaTierFlag() + ",Area Tier :"
                + AreaTierAdapter.getAreaTierLevel() + ",language:" + language);
        if (GdprFlagUtils.getAreaTierFlag() == 1) {
            if (DeviceSeriesUtils.isIqoo()) {
                LogUtils.debug(TAG, "iqoo");
                htmlPath = buildHtmlPath(language, "iqoo", country);
            } else {
                LogUtils.debug(TAG, "vivo");
                htmlPath = buildHtmlPath(language, "vivo", country);
            }
        } else {
            if (!NotesUtils.isTwCustomerRegion() && DeviceSeriesUtils.isIqoo()) {
                LogUtils.debug(TAG, "iqoo2");
                htmlPath = buildHtmlPath(language, "iqoo2", country);
            } else if (AreaTierAdapter.getAreaTierLevel() == AreaTierAdapter.TIER1) {
                if (NotesUtils.isTwCustomerRegion()) {
                    LogUtils.debug(TAG, "tw");
                    htmlPath = buildHtmlPath(language, "tw", country);
                } else {
                    LogUtils.debug(TAG, "t1");
                    htmlPath = buildHtmlPath(language, "t1", country);
                }
            } else {
                htmlPath = buildHtmlPath(language, "t2", country);
            }
        }
    }

    /**
     * Matches the exact file name against the asset folder listing; a listing error or empty
     * folder returns false.
     */
    private boolean assetExists(final String fileName, final String path) {
        boolean readResult = false;
        LogUtils.debug(TAG, "fileName: " + fileName + " " + "path: " + path);
        AssetManager am = getAssets();
        try {
            String[] list = am.list(path);
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    if (fileName.equals(list[i])) {
                        readResult = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readResult;
    }

    private String buildHtmlPath(String language, String folder, String country) {
        String languageStrIn = "_r" + country;
        if (TextUtils.equals(country, "MO")) {
            languageStrIn = "_rHK";
        }
        // Rules are checked in order and the last match wins. MO becomes HK, Spanish outside the
        // US becomes ES, and Serbian always becomes RS.
        if (TextUtils.equals("es", language) && !TextUtils.equals("US", country)) {
            languageStrIn = "_rES";
        }
        if (TextUtils.equals("sr", language)) {
            languageStrIn = "_rRS";
        }
        // Example: tag "en", folder "t1", language "fr", country "FR" gives
        // "user_instructions_en_t1_vfr_rFR.html".
        String fileName = new StringBuilder().append("user_instructions_").append(languageTag).append("_").append(folder).append("_v").append(language).append(languageStrIn).append(".html").toString();
        // Fallback used when the localized file is missing, e.g.
        // "t1/user_instructions_en_t1_ven_rUS.html".
        String htmlPathTmp = new StringBuilder().append(folder).append("/user_instructions_en_").append(folder).append("_ven_rUS.html").toString();
        boolean readResult = assetExists(fileName, folder);
        if (readResult) {
            htmlPathTmp = new StringBuilder().append(folder).append("/").append(fileName).toString();
        }
        return htmlPathTmp;
    }

    /**
     * Does nothing unless the rendered text is Spannable; only URL spans whose address contains
     * either fragment are removed.
     */
    private void removeAutoLink(TextView view) {
        if (view == null) {
            LogUtils.debug(TAG, "<removeAutoLink()> mContent is null ");
            return;
        }
        if (view.getText() instanceof Spannable) {
            Spannable spans = (Spannable) view.getText();
            Object[] urls = spans.getSpans(0, view.length(), Object.class);
            for (Object url : urls) {
                if (url instanceof URLSpan) {
                    URLSpan link = (URLSpan) url;
                    if (link.getURL().contains("p.sh")
                            || link.getURL().contains("m.in")) {
                        spans.removeSpan(link);
                    }
                }
            }
            // Turns off automatic link detection and switches to arrow-key navigation.
            view.setAutoLinkMask(0);
            view.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        }
    }

    private void initViews() {
        // Relies on parsePath having already set htmlPath and languageCode, which onCreate ensures
        // by calling it first.
        setContentView(R.layout.user_instructions);
        this.sv = findViewById(R.id.user_instructions_scrollview);
        String title = getString(R.string.instructions_title);

        // reset activity title
        Intent intent = getIntent();
        if (intent != null) {
            // An intent with this extra set to true shows the user-protocol title over the same
            // content view.
            boolean isFromUserProtocol = intent.getBooleanExtra("is_from_user_protocol", false);
            if (isFromUserProtocol) {
                title = getString(R.string.user_protocol);
            }
        }

        toolBar = findViewById(R.id.user_instructions_toolbar);
        toolBar.setTitle(title);
        toolBar.f(true);
        toolBar.setNavigationIcon(R.drawable.themewidget_ab_back_mtrl_am_alpha);
        toolBar.setNavigationContentDescription(getResources().getString(R.string.back));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.mContent = findViewById(R.id.user_instructions_content);
        LogUtils.debug(TAG, "html: " + htmlPath);
        String UserInstruct = NotesStaticUtils.readAssetString(this, htmlPath);
        this.mContent.setText(Html.fromHtml(UserInstruct));
        // Link stripping applies only to these two language codes.
        if ("sq".equals(languageCode) || "pl".equals(languageCode)) {
            removeAutoLink(this.mContent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parsePath();
        initViews();
        ReportUtils.flushEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the scroll view of its children on destroy.
        if (null != sv) {
            sv.removeAllViews();
        }
    }
}
