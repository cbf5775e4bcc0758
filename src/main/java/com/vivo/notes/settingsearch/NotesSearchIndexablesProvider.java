/*
 * Exposes the notes app's searchable entries to the settings search through
 * SearchIndexablesProvider. Only queryRawData supplies data: it asks NotesSearchIndex.PROVIDER for
 * items and copies each one into a MatrixCursor row laid out by AgreementLinkSpan.columns. The
 * non-indexable-keys and XML-resource queries both return null.
 */
package com.vivo.notes.settingsearch;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.FtBuild;
import android.os.Handler;
import android.provider.SearchIndexablesProvider;
import android.util.ArraySet;

import search.AgreementLinkSpan;
import app.search.index.NotesSearchIndex;
import app.search.index.SearchableItem;

import java.util.Collection;
import java.util.List;

import app.util.LogUtils;

public class NotesSearchIndexablesProvider extends SearchIndexablesProvider {
    private static String TAG = "NotesSearchIndexablesProvider";
    /**
     * First-column value for ROM versions below 9.2, itself fixed once at class load by whether
     * the ROM version is at least 5.0.
     */
    private static final int defaultVersionCode = FtBuild.getRomVersion() >= 5.0 ? -4160 : -4600;
    private static final Collection<String> emptyKeys = new ArraySet<>();
    private Handler handler;

    public NotesSearchIndexablesProvider() {
        handler = new Handler();
    }

    static {
        emptyKeys.add(null);
        emptyKeys.add("");
    }

    @Override
    public boolean onCreate() {
        LogUtils.debug(TAG, "onCreate");
        return true;
    }

    @Override
    public Cursor queryRawData(String[] strings) {
        // The cursor is created before the lookup so that a null item list still returns an empty
        // cursor rather than null.
        MatrixCursor result = new MatrixCursor(AgreementLinkSpan.columns);
        LogUtils.info(TAG, "queryRawData");

        List<SearchableItem> items = NotesSearchIndex.PROVIDER.buildSearchItems(getContext(), true);
        if (items == null) {
            return result;
        }

        // From ROM 9.2 upward every row's first column is -7100 instead of defaultVersionCode.
        boolean display = FtBuild.getRomVersion() >= 9.2f;

        for (SearchableItem item : items) {
            int count = AgreementLinkSpan.columns.length;
            // The array is sized from the column list but indexes 0 to 15 are always written, so
            // the list needs at least 16 columns; any extra columns stay null.
            Object[] tempColums = new Object[count];
            tempColums[0] = display ? -7100 : defaultVersionCode;
            tempColums[1] = item.title;
            tempColums[2] = item.summaryOn;
            tempColums[3] = item.summaryOff;
            tempColums[4] = item.entries;
            tempColums[5] = item.keywords;
            tempColums[6] = item.screenTitle;
            tempColums[7] = item.className;
            tempColums[8] = item.iconResId;
            tempColums[9] = item.intentAction;
            tempColums[10] = item.intentTargetPackage;
            tempColums[11] = item.intentTargetClass;
            tempColums[12] = item.key;
            tempColums[13] = item.userId;
            // The last two columns are the same for every item: 0 and null.
            tempColums[14] = 0;
            tempColums[15] = null;
            result.addRow(tempColums);
        }

        return result;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] strings) {
        LogUtils.debug(TAG, "queryNonIndexableKeys");
        return null;
    }

    @Override
    public Cursor queryXmlResources(String[] strings) {
        LogUtils.debug(TAG, "queryXmlResources");
        return null;
    }
}
