package search;

import android.provider.SearchIndexablesContract;

/**
 * Column names of the raw rows that NotesSearchIndexablesProvider returns to system Settings
 * search, in the order the platform reads them (rank, title, summaryOn, summaryOff, entries,
 * keywords, screenTitle, className, iconResId, intentAction, intentTargetPackage,
 * intentTargetClass, key, user_id, payload_type, payload).
 */
public class AgreementLinkSpan {
    public static final String[] columns = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
}
