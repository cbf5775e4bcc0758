package com.vivo.notes.utils;

import androidx.annotation.Keep;

/**
 * Names in the properties table: the table itself and its key/value columns.
 */
public class PropertyUtils {
    @Keep
    public interface PropertiesColumns {
        String PROPERTY_KEY = "property_key";
        String PROPERTY_VALUE = "property_value";
    }

    @Keep
    public interface Tables {
        /**
         * Table of properties
         */
        String PROPERTIES = "properties";
    }
}
