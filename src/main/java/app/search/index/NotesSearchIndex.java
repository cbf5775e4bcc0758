/*
 * Supplies the settings search index for the notes app. PROVIDER returns two entries, one for the
 * list sort setting and one for the list style setting. Both point to the same settings activity
 * class and intent action.
 */
package app.search.index;

import android.content.Context;
import android.content.res.Resources;

import com.vivo.notes.R;

import java.util.ArrayList;
import java.util.List;

public class NotesSearchIndex {
    /**
     * An anonymous subclass of EmptySearchIndexProvider. The enabled flag is ignored, so both
     * entries are returned either way.
     */
    public static final SearchIndexProvider PROVIDER =
            new EmptySearchIndexProvider() {

                @Override
                public List<SearchableItem> buildSearchItems(Context context,
                        boolean enabled) {
                    List<SearchableItem> items = new ArrayList<SearchableItem>();
                    Resources res = context.getResources();

                    new SearchableItem(context);

                    SearchableItem sort = new SearchableItem(context);
                    sort.title = res.getString(R.string.menu_item_settings);
                    // The breadcrumb joins the settings menu label and the setting's own label
                    // with " > ". The two entries differ only in this label and in key.
                    sort.path = res.getString(R.string.menu_item_settings) + " > " + res.getString(R.string.vivo_list_sort);
                    sort.className = "com.vivo.notes.SettingsActivity";
                    sort.intentAction = "com.vivo.notes.settings";
                    sort.key = "display_list_sort";
                    items.add(sort);

                    SearchableItem type = new SearchableItem(context);
                    type.title = res.getString(R.string.menu_item_settings);
                    type.path = res.getString(R.string.menu_item_settings) + " > " + res.getString(R.string.vivo_list_type);
                    type.className = "com.vivo.notes.SettingsActivity";
                    type.intentAction = "com.vivo.notes.settings";
                    type.key = "display_list_style";
                    items.add(type);

                    return items;
                }
            };
}
