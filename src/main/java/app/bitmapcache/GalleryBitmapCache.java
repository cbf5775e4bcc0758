/*
 * Keeps a single URL-keyed LRU cache of bitmaps whose capacity, in kilobytes, is a fraction of the
 * heap limit. putBitmap always overwrites an existing entry, getBitmap reads and refreshes
 * recency, and removeBitmap and clearAll drop entries. getInstance creates the object lazily
 * without a context, and isInstanceNull checks for it without creating one.
 */
package app.bitmapcache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ThreadPoolExecutor;

import app.util.LogUtils;

public class GalleryBitmapCache {
  private static volatile GalleryBitmapCache instance = null;
  private LruCache<String, Bitmap> cache = null;
  private ThreadPoolExecutor executor = null;
  private int cacheSize = 0;
  private int thumbSize = 0;

  private GalleryBitmapCache() {
    LogUtils.verboseIfEnabled("BitmapLruCacheGallery","BitmapLruCacheGallery()");
    long kbMemory = Runtime.getRuntime().maxMemory() / 1024;
    // Example: a 256 MB heap gives 262144 KB / 24 = 10922 KB, which is 10 MB. That is not above
    // 10, so cacheSize becomes 262144 / 16 = 16384 KB. A 512 MB heap gives 21845 KB, which is 21
    // MB, so that value is used.
    int newSize = (int) (kbMemory / 24);
    int newSizeMb = newSize / 1024;
    if (newSizeMb > 10) {
      cacheSize = newSize;
    }else{
      // On this branch the cache takes one sixteenth of the heap, a larger share than the one
      // twenty-fourth used above.
      cacheSize = (int) (kbMemory / 16);
    }
    thumbSize = newSize;
    LogUtils.verboseIfEnabled("BitmapLruCacheGallery","BitmapLruCacheGallery init size = " + cacheSize / 1024 + "MB");
    initCache();
  }

  /**
   * Double-checked locking on the class. The first caller builds the cache.
   */
  public static GalleryBitmapCache getInstance() {
    if (instance == null) {
      synchronized (GalleryBitmapCache.class) {
        if (instance == null) {
          instance = new GalleryBitmapCache();
        }
      }
    }
    return instance;
  }

  private void initCache() {
    if (cache == null) {
      cache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
          LogUtils.verboseIfEnabled("BitmapLruCacheGallery","photo_sizeOf: " + bitmap.getByteCount() / 1024 + "KB");
          // Sizes are in KB to match cacheSize. Integer division counts a bitmap under 1024 bytes
          // as 0.
          return bitmap.getByteCount() / 1024;
        }

        @Override
        protected void entryRemoved(boolean evicted, String url, Bitmap oldBitmap, Bitmap newBitmap) {

        }
      };
    }
  }

    /**
     * Lets callers test for the singleton without triggering its construction.
     */
    public static boolean isInstanceNull() {
        return instance == null;
    }

  /* Add the photo to memory cache */
  public void putBitmap(String url, Bitmap bitmap) {
    if(url==null||bitmap==null){
      return;
    }
    if (cache != null) {
      // put replaces any bitmap already stored for this url and may evict older entries to stay
      // under cacheSize.
      cache.put(url, bitmap);
    }
  }

  /* Clear all cache from memory */
  public void clearAll() {
    LogUtils.verboseIfEnabled("BitmapLruCacheGallery", "clearAllCache(): ");
    LogUtils.verboseIfEnabled("BitmapLruCacheGallery", "BitmapLruCacheGallery ==>"+"Fragment"+" clean all cache");
    if (cache != null) {
      // Drops every entry. entryRemoved does nothing here, so no other code is told.
      cache.evictAll();
    }
    closeThreadPool();
  }

  public void closeThreadPool() {
    LogUtils.verboseIfEnabled("BitmapLruCacheGallery","closeThreadPool(): ");
    if (executor != null) {
      executor.shutdownNow();
      executor = null;
    }
  }

  /* Get photo by memory cache */
  public Bitmap getBitmap(String url) {
    if (url == null) return null;
    Bitmap bitmap = null;
    if (cache != null) {
      // A hit moves the entry to the most recently used position.
      bitmap = cache.get(url);
    }
    return bitmap;
  }

  /* Remove memory cache according to url */
  public void removeBitmap(String url) {
    LogUtils.verboseIfEnabled("BitmapLruCacheGallery","removeBitmapFromCache(): ");
    if (url == null)
      return;
    try {
      if (cache != null) {
        // Removing an absent url leaves the cache unchanged.
        cache.remove(url);
        LogUtils.verboseIfEnabled("BitmapLruCacheGallery","Memory cache cleared");
      }
    } catch (Exception ex) {
      LogUtils.verboseIfEnabled("BitmapLruCacheGallery","HASHREF REMOVE FAILED!");
    }
  }
}
