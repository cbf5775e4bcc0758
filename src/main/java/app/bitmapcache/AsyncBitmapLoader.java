/*
 * Decodes an image file into a bitmap sized to the note content width, rotated by its EXIF
 * orientation and cut to a maximum height, then stores it in a shared gallery bitmap cache. Both
 * loadIntoCache and run call loadThumbnail, which first tries the "_thumb" variant of the path and
 * falls back to the full image when the thumbnail is missing or reaches the height cap. Both
 * attempts go through decodeScaled, which reads layout sizes that loadThumbnail initializes
 * beforehand. The result is cached under the path given to the constructor, not under the
 * thumbnail path.
 */
package app.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.notes.NotesApplication;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.distribution.StatsReporter;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ThreadPoolUtils;

public class AsyncBitmapLoader implements Runnable{
  private static final String TAG = "NotesAsyncLoadBitmap";
  /**
   * Original image path; it is the cache key, the base for the thumbnail path, and the path handed
   * to thumbnail creation when a file is missing.
   */
  private String path ;
  /**
   * Reset to false at the start of each loadThumbnail and set true whenever decodeScaled hits the
   * maximum height, even if the crop then runs out of memory.
   */
  private boolean loaded = false;
  private Context context = null;
  private int thumbHeight ;
  private String title ;
  private GalleryBitmapCache cache;
  /**
   * Only stores the arguments and the cache singleton; no decoding happens until loadIntoCache or
   * run.
   */
  public AsyncBitmapLoader(Context context,String path,String title){
     LogUtils.verboseIfEnabled(TAG,"NotesAsyncLoadBitmap: ");
     this.context = context;
     cache = GalleryBitmapCache.getInstance();
     this.path = path ;
     this.title = title;
  }

  private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    if (msg.obj instanceof String) {
                        String paths = (String) msg.obj;
                        if (!TextUtils.isEmpty(paths)) {

                        }
                    }
                    break;
                default:
                    break;
            }
        }
  };

  /**
   * Returns picture unchanged when the file cannot be opened or decoded, so a caller can pass an
   * earlier result as the fallback; a later failure returns the last bitmap made, e.g. if rotating
   * runs out of memory, the unrotated decoded bitmap comes back.
   */
  private Bitmap decodeScaled(Bitmap picture,String file) {
    FileInputStream fs = null;
    Bitmap localBitmap ;
    localBitmap = picture;
    int degree = 0;
    try {
        ExifInterface exifInterface = new ExifInterface(file);
        // read the degree of rotate
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_UNDEFINED);
        // Only the 90, 180 and 270 rotations are honoured; mirrored and undefined orientations
        // leave degree at 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }
        fs = new FileInputStream(file);
        FileDescriptor fd = fs.getFD();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this fills only outWidth and outHeight and returns null. So
        // from here on a failure returns the picture passed in or the last bitmap made.
        BitmapFactory.decodeFileDescriptor(fd, null, options);//只获取宽高
        // Wide images are subsampled on decode to save memory: with outWidth 4000 and
        // sContentWidth 1000 the sample size is 4, giving a bitmap about 1000 wide. The decoder
        // may round the sample size down to a power of two, so the matrix scale below corrects the
        // remaining width.
        if (options.outWidth >= NotesStaticUtils.sContentWidth ) {//过大的话

            int widths = options.outWidth;
            int heights = options.outHeight;
            options.inSampleSize = (int) (widths / NotesStaticUtils.sContentWidth );
            // Estimate only; reassigned from the real transformed bitmap once it exists.
            thumbHeight = heights / options.inSampleSize;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            localBitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            if (localBitmap == null) {
                fs.close();
                LogUtils.verboseIfEnabled(TAG, "the create bitmap is null,we return");
                return picture;
            }
            // For a 90 or 270 degree rotation the decoded height becomes the displayed width, so
            // the scale is taken from the height instead.
            float scale = NotesStaticUtils.sContentWidth / localBitmap.getWidth();
            if (degree == 90 || degree == 270) {
                scale = NotesStaticUtils.sContentWidth / localBitmap.getHeight();
            }
            Matrix matrix = new Matrix();
            // setRotate followed by postScale rotates first and then scales the rotated image; the
            // filter flag smooths the result.
            matrix.setRotate(degree);
            matrix.postScale(scale, scale);//这个才是缩放

            localBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap
                    .getWidth(), localBitmap.getHeight(), matrix, true);
            thumbHeight = localBitmap.getHeight();
            // Keeps only the top sMaxLongShotHeight rows; if that copy runs out of memory the
            // event is reported and the full rotated bitmap is returned instead.
            if (thumbHeight > NotesStaticUtils.sMaxLongShotHeight) {
                try {
                    localBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(),
                            NotesStaticUtils.sMaxLongShotHeight);
                } catch (OutOfMemoryError e) {
                    LogUtils.errorWithThrowable(TAG, "--- createBitmap OutOfMemoryError !---", e);
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("errortype", "6");
                        StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040",
                                Long.toString(System.currentTimeMillis()),
                                "0", params);
                    } catch (Exception ex){
                        LogUtils.error(TAG, ex.getMessage());
                    }
                }
                loaded = true;
            }
            LogUtils.verboseIfEnabled(TAG, "narrow the picture "+localBitmap.getWidth()+"*****"+localBitmap.getHeight());

            return localBitmap;
        }

        // Images narrower than the content width are decoded at full size and scaled up: a 500 by
        // 1500 bitmap with sContentWidth 1000 gets scale 2 and newHeight 3000.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        localBitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
        if (localBitmap == null) {
            fs.close();
            LogUtils.verboseIfEnabled(TAG, "the create bitmap is null,we return");
            return picture;
        }
        float scale = NotesStaticUtils.sContentWidth / localBitmap.getWidth();
        if (degree == 90 || degree == 270) {
            scale = NotesStaticUtils.sContentWidth / localBitmap.getHeight();
        }
        // Predicts the height after rotation and scaling so the cap can be checked before any
        // transformed copy exists; in the rotated case the source width becomes the height.
        int newHeight = (int)(((degree == 90 || degree == 270) ? localBitmap.getWidth()
                : localBitmap.getHeight()) * scale);

        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        matrix.postScale(scale, scale);
        //如果高度过高，裁剪到最大高度
        if (newHeight > NotesStaticUtils.sMaxLongShotHeight) {
            // If either copy runs out of memory, localBitmap stays the unrotated full decode.
            try {
                Bitmap tempNowBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap
                        .getWidth(), localBitmap.getHeight(), matrix, true);
                localBitmap = Bitmap.createBitmap(tempNowBitmap, 0, 0, tempNowBitmap.getWidth(),
                        NotesStaticUtils.sMaxLongShotHeight);
            } catch (OutOfMemoryError e) {
                LogUtils.errorWithThrowable(TAG, "--- OutOfMemoryError !---", e);
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("errortype", "6");
                    StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040",
                            Long.toString(System.currentTimeMillis()),
                            "0", params);
                } catch (Exception ex){
                    LogUtils.error(TAG, ex.getMessage());
                }
            }
            loaded = true;
        } else {
            localBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap
                    .getWidth(), localBitmap.getHeight(), matrix, true);
        }
        LogUtils.verboseIfEnabled(TAG, "in the large method,the width and height is "+localBitmap.getWidth()+"***"+localBitmap.getHeight());

        return localBitmap;
    } catch (FileNotFoundException e) {
        LogUtils.debug(TAG, "---createBitmap NOTFIND gallery_thumb---");
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                NotesStaticUtils.createThumbPictures(context, path);
            }
        });
    } catch(Exception ex) {
         LogUtils.errorWithThrowable(TAG, "---createBitmap FAILED---", ex);
    } catch (OutOfMemoryError e) {
        LogUtils.errorWithThrowable(TAG, "---OutOfMemoryError !---", e);
        try {
            Map<String, String> params = new HashMap<>();
            params.put("errortype", "6");
            StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040",
                    Long.toString(System.currentTimeMillis()),
                    "0", params);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.getMessage());
        }
    } finally {
        // The stream may already have been closed on a null decode; closing here covers every
        // other exit, including exceptions.
        if (fs != null) {
            try {
                fs.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
    return localBitmap;
  }

  public Bitmap loadThumbnail(Context context,String path ){
    loaded = false;
    Bitmap bitmap = null;
    // Null, empty or blank paths return null without touching the layout sizes or the cache.
    if (path == null || path.trim().equals("") || TextUtils.isEmpty(path)) {
        return bitmap;
    }
    // Only the first matching naming scheme is rewritten; a path with neither marker is decoded as
    // given.
    if (path.contains("_gallery")) {
        path = path.replace("_gallery", "_gallery_thumb");
    } else if (path.contains("camara")) {
        path = path.replace("_camara", "_camara_thumb");
    }
    // decodeScaled reads sContentWidth and sMaxLongShotHeight, so they are initialized from the
    // loader's own context first.
    NotesStaticUtils.initLayoutSizes(this.context);
    bitmap = decodeScaled(null,path);
    //图片太高采用原始图片
    if(bitmap==null || bitmap.getHeight() >= NotesStaticUtils.sMaxLongShotHeight){
        if (path.contains("_gallery")) {
            String thumbPath = path.replace("_gallery_thumb", "_gallery");
            LogUtils.debug(TAG, "gallery,the thumbPath is " + thumbPath);
            bitmap = decodeScaled(bitmap, thumbPath);
        } else if (path.contains("camara")){
            String thumbPath = path.replace("_camara_thumb", "_camara");
            LogUtils.debug(TAG, "camara,the thumbPath is " + thumbPath);
            bitmap = decodeScaled(bitmap, thumbPath);
        }
    }
    return bitmap;
   }

   /**
    * Runs synchronously on the calling thread; a null result leaves the cache unchanged.
    */
   public void loadIntoCache() {
    LogUtils.verboseIfEnabled(TAG,"initCacheBitmap: ");
    Bitmap bitmap = loadThumbnail(context,path);
    if (bitmap != null && cache != null) {
        cache.putBitmap(path,bitmap);
    }
  }

  /**
   * Does the same work as loadIntoCache so it can run as a Runnable on another thread; the cache
   * key is the constructor's path, so readers look up the path they passed in.
   */
  @Override
  public void run() {
    LogUtils.verboseIfEnabled(TAG,"run: ");
    Bitmap bitmap = loadThumbnail(context, path);
    String path = this.path;
    if (bitmap != null && cache != null) {
       cache.putBitmap(path,bitmap);
    }
  }
}
