/*
 * Column names for the key and the value of a stored property.
 */
package com.vivo.notes.utils;

import androidx.annotation.Keep;

@Keep
public interface PropertyUtils$PropertiesColumns {
    String PROPERTY_KEY = "property_key";
    String PROPERTY_VALUE = "property_value";
}
