/*
 * A String-to-String HashMap whose public put and putAll throw UnsupportedOperationException.
 * Entries can enter only through the private putColumn, which calls HashMap's own put. A Builder
 * is created through builder(), and each Builder creates its own ProjectionMap.
 */
package com.vivo.notes.common;

import java.util.HashMap;
import java.util.Map;

public class ProjectionMap extends HashMap<String, String> {
    private String[] mColumns;

    public static class Builder {
        private ProjectionMap projectionMap = new ProjectionMap();
    }

    public static Builder builder() {
        return new Builder();
    }

    private void putColumn(String key, String value) {
        // super.put is needed because this class's own put throws.
        super.put(key, value);
    }

    public String[] getColumnNames() {
        return this.mColumns;
    }

    // Read-only from outside; entries are added only through putColumn
    @Override
    public void putAll(Map<? extends String, ? extends String> map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String put(String key, String value) {
        throw new UnsupportedOperationException();
    }
}
