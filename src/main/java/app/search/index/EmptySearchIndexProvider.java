/*
 * SearchIndexProvider that contributes no items, ignoring both the context and the enabled flag.
 */
package app.search.index;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class EmptySearchIndexProvider implements SearchIndexProvider {

    @Override
    public List<SearchableItem> buildSearchItems(Context context, boolean enabled) {
        return Collections.emptyList();
    }
}
