/*
 * Keeps a single LRU bitmap cache keyed by URL, sized in kilobytes at one eighth of the heap with
 * a 15 MB floor. putBitmap ignores nulls and keys already present, so the first stored bitmap
 * stays until it is evicted or removed. getBitmap, removeBitmap and clearAll read, drop one entry
 * and drop all.
 */
package app.bitmapcache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ThreadPoolExecutor;

import app.util.LogUtils;

public class HalfBitmapCache {
    private static volatile HalfBitmapCache instance = null;
    private LruCache<String, Bitmap> cache = null;
    private ThreadPoolExecutor executor = null;
    private int cacheSize = 0;
    private int halfSize = 0;

    private HalfBitmapCache() {
        LogUtils.verboseIfEnabled("BitmapLruCacheHalf","BitmapLruCacheHalf()");
        long kbMemory = Runtime.getRuntime().maxMemory() / 1024;
        // Example: a 256 MB heap gives 262144 / 8 = 32768 KB, which is 32 MB and above 15, so it
        // is used. A 96 MB heap gives 12288 KB (12 MB), so the floor of 15360 KB applies. Values
        // from 15360 to 16383 KB also read as 15 MB and take the floor.
        int newSize = (int) (kbMemory / 8);
        int newSizeMb = newSize / 1024;
        if (newSizeMb > 15) {
            cacheSize = newSize;
        } else {
            cacheSize = 15 * 1024;
        }

        halfSize = (int)(kbMemory / 24);

        LogUtils.verboseIfEnabled("BitmapLruCacheHalf","BitmapLruCacheHalf init size = " + cacheSize / 1024 + "MB");
        initCache();
    }
    /**
     * Double-checked locking on the class. Construction needs no context.
     */
    public static HalfBitmapCache getInstance() {
        if (instance == null) {
            synchronized (HalfBitmapCache.class) {
                if (instance == null) {
                    instance = new HalfBitmapCache();
                }
            }
        }
        return instance;
    }

    private void initCache() {
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String s, Bitmap bitmap) {
                    LogUtils.verboseIfEnabled("BitmapLruCacheHalf","photo_sizeOf: " + bitmap.getByteCount() / 1024 + "KB");
                    
                    // Reports size in KB to match cacheSize. A bitmap under 1024 bytes counts as
                    // 0.
                    return bitmap.getByteCount() / 1024;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                }
            };
        }
    }

    public void putBitmap(String url, Bitmap bitmap) {
        // The getBitmap check keeps an existing bitmap and also marks that key as recently used.
        if (url == null || bitmap == null||cache == null||getBitmap(url)!=null) return;
        cache.put(url, bitmap);
    }

    public void clearAll() {
        LogUtils.verboseIfEnabled("BitmapLruCacheHalf", "clearAllCache(): " + "BitmapLruCacheHalf ==>" + "Fragment" + " clean all cache");
        if (cache != null) {
            // Only the cache is emptied.
            cache.evictAll();
        }
    }

    public Bitmap getBitmap(String url) {
        if (url == null) return null;
        Bitmap bitmap = null;
        if (cache != null) {
            // A hit moves the entry to the most recently used position.
            bitmap = cache.get(url);
        }
        if (null == bitmap) {
            return null;
        } else {
            return bitmap;
        }
    }

    public void removeBitmap(String url) {
        if (url == null)
            return;
        try {
            if (cache != null) {
                // Removing an absent url changes nothing.
                cache.remove(url);
            }
        } catch (Exception ex) {
            LogUtils.verboseIfEnabled("BitmapLruCacheHalf","HASHREF REMOVE FAILED!");
        }
    }
}
