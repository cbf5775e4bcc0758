/*
 * Contract for building the searchable items offered from a given Context.
 */
package app.search.index;

import android.content.Context;

import java.util.List;

public interface SearchIndexProvider {

    List<SearchableItem> buildSearchItems(Context context, boolean enabled);
}
