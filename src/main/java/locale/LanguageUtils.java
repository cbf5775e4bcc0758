package locale;

import android.content.Context;

import com.vivo.localehelper.R;

public class LanguageUtils {
    /**
     * Returns the match_language string for the context's current configuration.
     */
    public static String getMatchLanguage(Context context) {
        return context.getString(R.string.match_language);
    }
}
