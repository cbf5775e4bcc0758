/*
 * Search record extending the platform's SearchIndexableData with public text fields, such as
 * title, summary and path, that providers fill in directly.
 */
package app.search.index;

import android.content.Context;
import android.provider.SearchIndexableData;

public class SearchableItem extends SearchIndexableData {

    public String title;
    public String summary;
    public String summaryOn;
    public String summaryOff;
    public String entries;
    public String screenTitle;
    public String keywords;
    public String breadcrumb;
    public String extra;
    public String path;

    public SearchableItem(Context context) {
        super(context);
    }
}
