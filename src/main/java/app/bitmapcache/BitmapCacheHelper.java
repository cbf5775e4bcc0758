/*
 * Keeps one process-wide memory cache of bitmaps keyed by string, with a capacity in kilobytes
 * taken from the heap limit and a floor chosen from the value returned by
 * NotesStaticUtils.getScreenSizeBucket. It also builds a three-thread executor on first use and
 * shares it through a static field. getInstance creates the single object. addBitmap stores an
 * entry only if the key is absent, getBitmap reads, and removeBitmap drops an entry. When the LRU
 * evicts entries, each object in evictionListeners is called in order until one returns true.
 * clearAll empties the cache, shuts the executor down and empties the listener list.
 */
package app.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class BitmapCacheHelper {
    private static volatile BitmapCacheHelper instance = null;
    /**
     * Volatile so the double-checked read in getExecutor sees a fully built pool. It is reset to
     * null by closeThreadPool.
     */
    private static volatile ThreadPoolExecutor executor = null;
    /**
     * The capacity is in kilobytes because sizeOf reports each bitmap in KB.
     */
    private LruCache<String, Bitmap> cache = null;
    private Context context;
    /**
     * Capacity in KB, fixed before initCache runs.
     */
    private int cacheSize = 0;
    /**
     * Holds whatever getScreenSizeBucket returns. Only 60, 50 and 40 are tested against it.
     */
    private int memoryClassMb;
    /**
     * Lower bound for the cache in MB. It wins whenever one eighth of the heap is smaller.
     */
    private int minCacheMb;
    /**
     * Called only for evictions, in list order. A listener returning true hides the eviction from
     * later ones.
     */
    private List<EvictionListener> evictionListeners = new ArrayList<>();

    private BitmapCacheHelper(Context context) {
        LogUtils.verboseIfEnabled("BitmapLruCacheHelper","BitmapLruCacheHelper()");
        // The singleton holds the application context rather than the caller's, so it does not
        // keep an activity alive for the life of the process.
        this.context = context.getApplicationContext();
        long kbMemory = Runtime.getRuntime().maxMemory() / 1024;

        memoryClassMb = NotesStaticUtils.getScreenSizeBucket(this.context);
        // 60 maps to 30 MB and 50 maps to 26 MB. Every other value, including 40, maps to 16 MB.
        if(memoryClassMb == 60){
            minCacheMb = 30;
        }else if(memoryClassMb == 50){
            minCacheMb = 26;
        }else if(memoryClassMb == 40){
            minCacheMb = 16;
        }else {
            minCacheMb = 16;
        }

        // Example: a 256 MB heap gives kbMemory 262144 and newSize 32768 KB, which is 32 MB. That
        // is at least 30, so cacheSize is 32768. A 128 MB heap gives 16 MB, below a 30 MB floor,
        // so cacheSize becomes 30720.
        int newSize = (int) (kbMemory / 8);
        int newSizeMb = newSize / 1024;
        if (newSizeMb >= minCacheMb){
            cacheSize = newSize;
        }else{
            cacheSize = minCacheMb*1024;
        }

        LogUtils.verboseIfEnabled("BitmapLruCacheHelper","BitmapLruCacheHelper init size = " + cacheSize / 1024 + "MB");
        // Must follow the size calculation, since LruCache fixes its maximum when it is
        // constructed.
        initCache();
    }

    /**
     * Double-checked locking. The context argument is used only by the call that creates the
     * instance, and later calls ignore it.
     */
    public static BitmapCacheHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapCacheHelper.class) {
                if (instance == null) {
                    instance = new BitmapCacheHelper(context);
                }
            }
        }
        return instance;
    }

    private void initCache() {
        if (cache == null) {
            cache = new LruCache<String,Bitmap>(cacheSize){
                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    // evicted is true for trims past capacity and for evictAll. It is false for
                    // remove and for put replacing a key, so listeners see only true evictions.
                    if (evicted && oldValue != newValue){
                        for(EvictionListener listener:evictionListeners){
                            if(listener.onBitmapEvicted(key,oldValue)){
                                break;
                            }
                        }
                    }
                }

                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    LogUtils.verboseIfEnabled("BitmapLruCacheHelper","photo_sizeOf: " + bitmap.getByteCount() / 1024 + "KB");
                    // Integer division means a bitmap under 1024 bytes counts as 0 KB toward the
                    // limit.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    /** Add the photo to memory cache **/
    public void addBitmap(String bitmapKey, Bitmap bitmap) {
        if(bitmapKey==null||bitmap==null){
            LogUtils.verboseIfEnabled("BitmapLruCacheHelper", "addBitmapToCache(): null");
            return;
        }
        // An existing key keeps its bitmap and the new one is dropped. The lookup also marks that
        // key as most recently used.
        if (cache != null && getBitmap(bitmapKey)==null){
            LogUtils.verboseIfEnabled("BitmapLruCacheHelper", "addBitmapToCache() Bitmap_KEY := " +bitmapKey);
            cache.put(bitmapKey,bitmap);
        }
    }

    /** Clear all caches **/
    public void clearAll() {
        LogUtils.verboseIfEnabled("BitmapLruCacheHelper", "clearAllCache(): " + "BitmapLruCacheHelper ==>Fragment clean all cache");
        if (cache != null) {
            // evictAll reports each entry as evicted, so listeners still run here before the list
            // is cleared below.
            cache.evictAll();
        }
        closeThreadPool();
        evictionListeners.clear();
    }

    public void closeThreadPool() {
        LogUtils.verboseIfEnabled("BitmapLruCacheHelper","closeThreadPool(): ");
        // Uses the same class lock as getExecutor, so shutting down and recreating the pool cannot
        // interleave.
        synchronized (BitmapCacheHelper.class) {
            if (executor != null) {
                // shutdownNow interrupts running tasks and discards queued ones. Because the field
                // becomes null, the next getExecutor builds a new pool.
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /** Get photo by memory cache **/
    public Bitmap getBitmap(String bitmapKey) {
        if (bitmapKey == null) return null;
        Bitmap bitmap = null;
        if (cache != null) {
            // get moves the entry to the most recently used end, delaying its eviction.
            bitmap = cache.get(bitmapKey);
        }
        return bitmap;
    }

    public ThreadPoolExecutor getExecutor(){
        // Reads the volatile field once, so the fast path avoids locking when the pool already
        // exists.
        ThreadPoolExecutor result = executor;
        if (result == null) {
            synchronized(BitmapCacheHelper.class) {
                result = executor;
                if (result == null) {
                    // Three fixed threads with an unbounded queue. Extra tasks wait instead of
                    // being rejected until the pool is shut down.
                    result = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                    executor = result;
                }
            }
        }
        return result;
    }

    /** Remove memory cache according to photo url **/
    public void removeBitmap(String bitmapKey) {
        if (bitmapKey == null)
            return;
        try {
            if (cache != null) {
                // Removal is reported with evicted false, so eviction listeners are not called.
                cache.remove(bitmapKey);
            }
        } catch (Exception ex) {
            LogUtils.verboseIfEnabled("BitmapLruCacheHelper","HASHREF REMOVE FAILED!");
        }
    }

    /**
     * Return true to stop later listeners from being told about the same eviction.
     */
    public interface EvictionListener {
        boolean onBitmapEvicted(Object key, Bitmap bitmap);
    }
}
