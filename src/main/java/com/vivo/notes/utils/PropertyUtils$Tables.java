/*
 * Name of the table that holds the properties.
 */
package com.vivo.notes.utils;

import androidx.annotation.Keep;

@Keep
public interface PropertyUtils$Tables {
    /**
     * Table of properties
     */
    String PROPERTIES = "properties";
}
