/*
 * Process-wide singleton that decodes image files into bitmaps. Each decode is rotated by its EXIF
 * orientation, scaled so its width matches NotesStaticUtils.sContentHeight, and cached by path
 * through soft references. getThumbnail turns a full-image path into its thumbnail path and checks
 * the cache, otherwise it calls decodeSampled. If that result is null or too tall, it decodes the
 * full image and stores that under the thumbnail path. decodeSampled writes
 * NotesStaticUtils.sRatioShareToEdit, which getThumbnail reads right afterwards for its height
 * limit. Entries whose bitmaps the garbage collector has cleared are purged by evictCollected
 * before each insert.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import app.distribution.StatsReporter;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 图片缓存类
 *
 */
public class BitmapCache {
    private static final String TAG = "BitmapCache";
    /**
     * Created lazily by getInstance, without locking.
     */
    private static BitmapCache instance;
    /**
     * Keyed by the path a bitmap was cached under. An entry's get() returns null once its bitmap
     * has been collected.
     */
    private Hashtable<String,CacheEntry> cache;
    /**
     * The collector places each CacheEntry here after clearing its bitmap, which is how
     * evictCollected finds stale keys.
     */
    private ReferenceQueue<Bitmap> referenceQueue;
    
    /**
     * Keeps its own key so that, once dequeued, it can be removed from cache.
     */
    private class CacheEntry extends SoftReference<Bitmap> {
        private String path = null;
    
        CacheEntry(Bitmap bitmap, ReferenceQueue<Bitmap> queue, String path) {
            super(bitmap, queue);
            this.path = path;
        }
         
    }
    
    private BitmapCache() {
        cache = new Hashtable<String,CacheEntry>();
        referenceQueue = new ReferenceQueue<Bitmap>();
    }
    
    private void put(Bitmap bitmap, String path) {
        //删除所有已经存储在Hashtable中的无效的软引用
        evictCollected();
        
        CacheEntry entry = new CacheEntry(bitmap, referenceQueue, path);
        // Replaces any earlier entry stored under the same path.
        cache.put(path, entry);
    }
    
    private void evictCollected() {
        CacheEntry entry = null;
        // poll never blocks; the loop stops as soon as no cleared reference is waiting.
        while ((entry = (CacheEntry) referenceQueue.poll()) != null) {
            cache.remove(entry.path);
        }
    }
    
    /**
     * 根据大图路径，创建一个采样后的缩略图
     */
    private Bitmap decodeSampled(Bitmap bitmap, String path) {
        // One stream serves both decoding passes. The finally block closes it on every exit path.
        FileInputStream metaStream = null;
        try {
            /**设置图片角度*/
            int rotate = 0;
            // If reading EXIF throws IOException, control jumps to the IOException handler and the
            // method returns the bitmap passed in.
            ExifInterface exif = new ExifInterface(path);
            //获取图片的旋转方向
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three pure rotations are mapped; mirrored, undefined and any other
            // orientation values mean no rotation.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
                    break;
            }

            metaStream = new FileInputStream(path);
            FileDescriptor metaFd = metaStream.getFD();
            // 首先获取图片尺寸
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // In bounds-only mode no pixels are allocated and the call returns null. Only outWidth
            // is used, to set inSampleSize to outWidth divided by the content width with integer
            // division: 4000 / 1080 gives 3, which the decoder rounds down to 2.
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFileDescriptor(metaFd, null, opts);
            
            //计算采样率
            opts.inSampleSize = opts.outWidth / (int) NotesStaticUtils.sContentHeight;
            
            // When the resource flag is false, RGB_565 uses 16 bits per pixel, half of ARGB_8888.
            boolean isHighDefinition = NotesApplication.getInstance().getResources().getBoolean(R.bool.android_high_definition);
            LogUtils.debugWithoutProguard(TAG, "the sampleSize is " + opts.inSampleSize + " isHighDefinition = " + isHighDefinition);
            if (isHighDefinition) {
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }

            opts.inJustDecodeBounds = false;
            // Second pass, with inJustDecodeBounds cleared, decodes the pixels at the chosen
            // sample size and config.
            bitmap = BitmapFactory.decodeFileDescriptor(metaFd, null, opts);
            if (isHighDefinition && bitmap != null)
            {
                bitmap.setHasAlpha(true);
            }

            // A null decode returns null at once and leaves the cache untouched.
            if (bitmap == null) {
                metaStream.close();
                LogUtils.debugWithoutProguard(TAG, "the create bitmap is null,we return");
                return bitmap;
            }
            LogUtils.debugWithoutProguard(TAG, "the shareBitmapWidth and shareBitmapHeight is " + bitmap.getWidth() + "@@@" + bitmap.getHeight());
            // Ratio of target width to decoded width; for example, 1080 over a 1500-wide decode
            // gives 0.72.
            float accurateScale = NotesStaticUtils.sContentHeight / bitmap.getWidth();
            // Stored before the rotation check, so the shared ratio always uses the unrotated
            // width.
            NotesStaticUtils.sRatioShareToEdit = accurateScale;
            // A quarter turn swaps the sides, so the decoded height becomes the final width and
            // the scale is taken from it.
            if (rotate == 90 || rotate == 270) {
                accurateScale = NotesStaticUtils.sContentHeight / bitmap.getHeight();
            }
            LogUtils.debugWithoutProguard(TAG, "the accurateScale is " + accurateScale);
            //EXIF的设置 将图片旋转成正常角度
            Matrix matrix = new Matrix();
            LogUtils.debugWithoutProguard(TAG, "the rotate is " + rotate);
            // Rotation is set first and scaling is added after it. createBitmap with filtering
            // applies both in one pass.
            matrix.setRotate(rotate);
            matrix.postScale(accurateScale, accurateScale);
            try {
                // If this runs out of memory, the unscaled decode is returned and not cached.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                LogUtils.errorWithThrowable(TAG, "--- OutOfMemoryError !---", e);
                metaStream.close();
                try {
                    Map<String, String> mapValue = new HashMap<String, String>();
                    mapValue.put("errortype", "6");
                    // Any failure while reporting is only logged, so the method still returns its
                    // bitmap.
                    StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", mapValue);
                } catch (Exception ee) {
                    LogUtils.error(TAG, ee.getMessage());
                }
                return bitmap;
            }
            LogUtils.debugWithoutProguard(TAG, "after ShareBitmap the width and height is " + bitmap.getWidth() + "****" +
                    bitmap.getHeight() + "  size is " + bitmap.getByteCount() / 1024 + " KB");

            //放入缓存
            put(bitmap, path);
            metaStream.close();
        } catch (FileNotFoundException e) {
            LogUtils.errorWithThrowable(TAG, "--- FileNotFoundException!---", e);
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "--- IOException!---", e);
        } catch (OutOfMemoryError e) {
            // Out of memory anywhere else ends here; after reporting, the method returns whatever
            // bitmap was last assigned, often null.
            LogUtils.errorWithThrowable(TAG, "--- OutOfMemoryError!---", e);
            try {
                Map<String, String> mapValue = new HashMap<String, String>();
                mapValue.put("errortype","6");              
                StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", mapValue);
            } catch (Exception ee) {
                LogUtils.error(TAG, ee.getMessage());
            } 
            
        } finally {
            if (metaStream != null) {
                try {
                    metaStream.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        // On success this is the rotated, scaled bitmap just cached; otherwise it is null or the
        // incoming bitmap.
        return bitmap;
    }
    
    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }
    
    public void clear() {
        // Only the references are dropped; the bitmaps are not recycled here.
        cache.clear();
    }
    
    public Bitmap getThumbnail(Context context, String path) {
        Bitmap bitmap = null;
        // Null, empty or whitespace-only paths skip all work and return null.
        if (path != null && !path.trim().equals("") && !TextUtils.isEmpty(path)) {
            if (path.contains("_gallery")) {
                // Maps a full gallery image to its thumbnail file; for example, "a_gallery.jpg"
                // becomes "a_gallery_thumb.jpg".
                path = path.replace("_gallery", "_gallery_thumb");
            } else if (path.contains("camara")) {
                path = path.replace("_camara", "_camara_thumb");
            }
            if (cache != null) {
                if (cache.containsKey(path)) {
                    // get() can return null after collection, which leads to a fresh decode below.
                    bitmap = cache.get(path).get();
                }
            } else {
                // Recreates the map if it is null, so the put calls further down have a table.
                cache = new Hashtable<String,CacheEntry>();
            }
            if (bitmap == null) {
                bitmap = decodeSampled(bitmap, path);
                // The limit is sMaxLongShotHeight times sRatioShareToEdit, minus 1. For example,
                // 4000 × 0.72 = 2880 gives 2879, and a thumbnail at least that tall is dropped
                // from the cache.
                if ((bitmap != null) && path.contains("_thumb") && (bitmap.getHeight() >= (int)(NotesStaticUtils.sMaxLongShotHeight*NotesStaticUtils.sRatioShareToEdit) - 1)) {
                    cache.remove(path);
                }
                // Falls back to the full image, but caches it under the thumbnail path so the next
                // lookup hits without decoding.
                if (bitmap == null || bitmap.getHeight() >= (int)(NotesStaticUtils.sMaxLongShotHeight*NotesStaticUtils.sRatioShareToEdit) - 1) {
                    if (path.contains("_gallery")) {
                        String fullPath = path.replace("_gallery_thumb", "_gallery");
                        LogUtils.debugWithoutProguard(TAG, "gallery,the thumbPath is " + fullPath);
                        bitmap = decodeSampled(bitmap, fullPath);
                    } else if (path.contains("camara")) {
                        String fullPath = path.replace("_camara_thumb", "_camara");
                        LogUtils.debugWithoutProguard(TAG, "camara,the thumbPath is " + fullPath);
                        bitmap = decodeSampled(bitmap, fullPath);
                    }
                    put(bitmap, path);
                }
            }
        }
        return bitmap;
    }
    
    public void remove(String path) {
        // Hashtable.remove throws NullPointerException on a null key; here that is caught and only
        // logged.
        try {
            if (cache != null) {
                cache.remove(path);
            }
        } catch (Exception ex) {
            LogUtils.debugWithoutProguard(TAG, "HASHREF REMOVE FAILED!");
        }
    }
}
