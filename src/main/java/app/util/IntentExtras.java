package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * BundleUtil the bundle of intent 's method
 */
public class IntentExtras {
    /**
     * Retrieve extra data from an intent using key & return a default value if retrieving the
     * value failed.
     *
     * @param data         data to retrieve a value from.
     * @param key          key to find the value that needs to be retrieved from the bundle.
     * @param defaultValue default value to use if the retrieving the value fails.
     * @return value
     */
    public static boolean getBooleanExtra(Intent data, String key, boolean defaultValue) {
        // Each getter returns the default when the intent is null or when reading the extra
        // throws. The exception is logged and not rethrown.
        if (data == null) {
            return defaultValue;
        } else {
            try {
                return data.getBooleanExtra(key, defaultValue);
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BundleUtil","getBooleanExtra:",e);
                return defaultValue;
            }
        }
    }

    /**
     * Retrieve extra data from an intent using key & return a default value if retrieving the
     * value failed.
     *
     * @param data         data to retrieve a value from.
     * @param key          key to find the value that needs to be retrieved from the bundle.
     * @param defaultValue default value to use if the retrieving the value fails.
     * @return value
     */
    public static Bundle getBundleExtra(Intent data, String key, Bundle defaultValue) {
        if (data == null) {
            return defaultValue;
        } else {
            try {
                Bundle bundle = data.getBundleExtra(key);
                // A missing key also yields the default, because a null bundle is replaced.
                return bundle == null ? defaultValue : bundle;
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BundleUtil","getBundleExtra:",e);
                return defaultValue;
            }
        }
    }

    /**
     * Retrieve extra data from an intent using key & return a default value if retrieving the
     * value failed.
     *
     * @param data         data to retrieve a value from.
     * @param key          key to find the value that needs to be retrieved from the bundle.
     * @param defaultValue default value to use if the retrieving the value fails.
     * @return value
     */
    public static int getIntExtra(Intent data, String key, int defaultValue) {
        if (data == null) {
            return defaultValue;
        } else {
            try {
                // A missing key yields defaultValue through Intent itself, so no null check is
                // needed.
                return data.getIntExtra(key, defaultValue);
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BundleUtil","getIntExtra:",e);
                return defaultValue;
            }
        }
    }

    /**
     * Retrieve extra data from an intent using key & return a default value if retrieving the
     * value failed.
     *
     * @param data         data to retrieve a value from.
     * @param key          key to find the value that needs to be retrieved from the bundle.
     * @param defaultValue default value to use if the retrieving the value fails.
     * @return value
     */
    public static long getLongExtra(Intent data, String key, long defaultValue) {
        if (data == null) {
            return defaultValue;
        } else {
            try {
                return data.getLongExtra(key, defaultValue);
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BundleUtil","getLongExtra:",e);
                return defaultValue;
            }
        }
    }

    /**
     * Retrieve a list of values from an intent using key & return a default value
     * if retrieving the value failed.
     *
     * @param data         data to retrieve a value from.
     * @param key          key to find the value that needs to be retrieved from the bundle.
     * @param defaultValue default value to use if the retrieving the value fails.
     * @param <T>          object type to retrieve from the data bundle (Must be parcelable).
     * @return the values as a list or the default value if retrieving values failed.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(
            Intent data,
            String key,
            ArrayList<T> defaultValue) {
        if (data == null) {
            return defaultValue;
        } else {
            try {
                ArrayList<T> value = data.getParcelableArrayListExtra(key);
                // A missing list is replaced by the default, so callers only get null if they pass
                // null as the default.
                return value != null ? value : defaultValue;
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BundleUtil","getStringArrayExtra:",e);
                return defaultValue;
            }
        }
    }

    /**
     * Retrieve extra data from an intent using key & return a default value if retrieving the
     * value failed.
     *
     * @param data         data to retrieve a value from.
     * @param key          key to find the value that needs to be retrieved from the bundle.
     * @param defaultValue default value to use if the retrieving the value fails.
     * @param <T>          object type to retrieve from the data bundle (Must be parcelable).
     * @return value
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T getParcelableExtra(
            Intent data,
            String key,
            T defaultValue) {
        if (data == null) {
            return defaultValue;
        } else {
            try {
                // The cast is erased to Parcelable and checks nothing here. A value of another
                // Parcelable type passes and throws ClassCastException only where the caller
                // assigns it to a concrete type.
                T bundle = (T) data.getParcelableExtra(key);
                return bundle == null ? defaultValue : bundle;
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BundleUtil","getBundleExtra:",e);
                return defaultValue;
            }
        }
    }

    /**
     * Retrieve extra data from an intent using key. The default value is only returned if the
     * intent is null or reading the extra throws.
     *
     * @param data         data to retrieve a value from.
     * @param key          key to find the value that needs to be retrieved from the bundle.
     * @param defaultValue default value to use if the retrieving the value fails.
     * @return value
     */
    public static String getStringExtra(Intent data, String key, String defaultValue) {
        if (data == null) {
            return defaultValue;
        } else {
            try {
                // A missing key returns null, not defaultValue, unlike the int, long and boolean
                // getters.
                return data.getStringExtra(key);
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BundleUtil","getStringExtra:",e);
                return defaultValue;
            }
        }
    }

    /**
     * @return true if the string extra stored under 'key' contains 'key' itself; the default
     * value if the intent is null or reading the extra throws.
     */
    public static boolean hasExtra(Intent data, String key, boolean defaultValue) {
        if (data == null) {
            return defaultValue;
        } else {
            try {
                String value = data.getStringExtra(key);
                // Substring match of the key inside its own value. Key "mode" with value
                // "mode_edit" gives true; value "edit" gives false.
                if (value != null && value.contains(key)) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BundleUtil","hasExtra:",e);
                return defaultValue;
            }
        }
        // Reached when the value is absent or does not contain the key; defaultValue is not used
        // here.
        return false;
    }
}
