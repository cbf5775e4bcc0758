/*
 * Turns note picture names into transparent placeholder spans sized to the content width, and
 * queues work that builds or repairs thumbnails. getImageSpan resolves a stored name to its
 * thumbnail file through resolveThumbPaths and queues one compression into the shared bitmap
 * cache. It then sizes a span through createImageSpan, which reads the picture's dimensions and
 * EXIF orientation. loadImageSpan repeats that sizing and also reports the resolved path. The
 * static pendingThumbs set keeps one compression per name across all loaders, while basePath,
 * thumbPath and currentFile are overwritten by each call, so getBasePath reflects only the latest
 * create or load.
 */
package app.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.vivo.notes.common.NoteAttribute;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ThreadPoolUtils;
import app.util.Triple;
import app.util.WidgetWorkExecutor;

public class ImageSpanLoader {

    private String basePath;
    private String thumbPath;
    private Context context;
    private File currentFile;
    private BitmapCacheHelper thumbnailCache;
    private AtomicInteger requestCounter;
    /**
     * Names whose thumbnail compression is queued or running; static, so every loader instance
     * shares it, and entries are added and removed only under the ImageSpanLoader class lock.
     */
    public static HashSet<CharSequence> pendingThumbs;

    /**
     * Compresses one picture to the content width and stores it in the shared cache under the
     * span's name; getImageSpan hands it to ThreadPoolUtils.execute.
     */
    class ThumbnailTask implements Runnable {
        private String imagePath;
        private String imageName;

        ThumbnailTask(String path, String name) {
            imagePath = path;
            imageName = name;
        }

        public void run() {
            Bitmap bitmap = NotesStaticUtils.compressBitmap(context, imagePath, (int) NotesStaticUtils.sContentWidth);
            if (bitmap != null) {
                thumbnailCache.addBitmap(imageName, bitmap);
            }
            // The name is cleared even when compression returned null, so a later getImageSpan can
            // queue it again; locking on the class matches the monitor of the static synchronized
            // markPending.
            synchronized (ImageSpanLoader.class) {
                if (pendingThumbs != null &&
                        pendingThumbs.contains(imageName)) {
                    pendingThumbs.remove(imageName);
                }
            }
        }    
    }

    // 构造方法初始化开辟空间
    public ImageSpanLoader(Context context) {
        basePath = null;
        thumbPath = null;
        currentFile = null;
        this.context = null;
        this.thumbnailCache = null;
        this.requestCounter = new AtomicInteger(0);
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
        this.thumbnailCache = BitmapCacheHelper.getInstance(context);
        // Created once and kept across later instances.
        if (pendingThumbs == null) {
            pendingThumbs =  new HashSet<CharSequence>();
        }
    }

    /**
     * Only composes names for a copy inside the notes photo directory; nothing is read or written
     * on disk here. The suffix is the text from the last dot, e.g. "IMG_1.jpg" gives ".jpg", so
     * the name becomes "<guid>_gallery.jpg"; a name without a dot is appended whole. It also sets
     * thumbPath to the matching "_gallery_thumb" path and returns (full path, file name, "").
     */
    private Triple<String, String, String> movePictureToNotes(String path, String name, BitmapFactory.Options options) {
        String originalName = name;
        int lastPointIndex = originalName.lastIndexOf(".");
        if (lastPointIndex != -1) {
            originalName = originalName.substring(lastPointIndex);
        }
        FileUtils fileUtils = FileUtils.getInstance(context);
        String guid = fileUtils.createImageFileNameWithMillis(context);
        String sourcePath = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + guid + "_gallery" + originalName;
        thumbPath = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + guid + "_gallery_thumb" + originalName;
        String ImageName = guid + "_gallery" + originalName;
        LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils", "movePictureToVivoNote(): attrGuid=" + ImageName);
        return new Triple(sourcePath, ImageName, "");
    }

    /**
     * Returns the text after the last '/', e.g. "a/b/c.jpg" gives "c.jpg"; a name with no slash
     * comes back whole, and an empty string gives null.
     */
    public static String getFileName(String path) {
        String ret = null;
        if (!path.isEmpty()) {
            ret = path.substring(path.lastIndexOf('/') + 1, path.length());
        }
        return ret;
    }
    /**
     * Returns the text before the last '/', e.g. "a/b/c.jpg" gives "a/b"; an empty string gives
     * null.
     */
    public static String getParentPath(String path) {
        String ret = null;
        if (!path.isEmpty()) {
            ret = path.substring(0,path.lastIndexOf('/'));
        }
        return ret;
    }

    /**
     * Returns null unless resolveThumbPaths finds an existing file and both its name and its
     * absolute path are non-blank. The span is sized from the file resolveThumbPaths chose, which
     * is the thumbnail when one exists. It uses dataType 2, the notes directory, and style 16,
     * which keeps the name as given.
     */
    public EmptyImageSpan getImageSpan(String photoPath, int requestType) {
        EmptyImageSpan imageSpan = null;
        String imageName = null;
        String thumbNailPath = null;
        NotesStaticUtils.initLayoutSizes(context);
        NoteAttribute attr = new NoteAttribute();
        attr.op = 1;
        // paths[0] is the name relative to the notes directory and paths[1] the absolute path;
        // both are "" when the file is missing, which the check below rejects.
        String[] paths = resolveThumbPaths(photoPath);
        if (paths != null) {
            imageName = paths[0];
        }
        if (paths != null) {
            thumbNailPath = paths[1];
        }
        if (thumbNailPath != null && !thumbNailPath.trim().equals("") && !TextUtils.isEmpty(thumbNailPath) && imageName != null
                && !imageName.trim().equals("") && !TextUtils.isEmpty(imageName)) {
            // Only request types 1 and 2 warm the cache. markPending is evaluated only on a cache
            // miss and returns false if the name is already queued, so concurrent requests for one
            // picture start a single task.
            if (requestType == 1 || requestType == 2) {
                if (thumbnailCache.getBitmap(imageName) == null && markPending(imageName)) {
                ThumbnailTask task = new ThumbnailTask(thumbNailPath, imageName);
                    ThreadPoolUtils.execute(task);
                }
            }   
            // Sized from paths[0], so a span for "1_gallery.jpg" measures "1_gallery_thumb.jpg"
            // when that thumbnail exists.
            imageSpan = createImageSpan(imageName, 2, 16);
            if (imageSpan != null) {
                return imageSpan;
            }
        }    
        return null;
    }

    /**
     * dataType 4 reads imagePath as an absolute path from its parent folder, and a span built for
     * it leaves basePath at the picture's new file in the notes photo directory; any other value
     * uses the notes photo directory. Style 8 reduces imagePath to its file name. Returns
     * null when the bounds cannot be read or the width is not positive.
     */
    public EmptyImageSpan createImageSpan(String imagePath, int dataType, int style) {
        if (imagePath == null) {
            LogUtils.debug("EmptyImageSpanEssentialUtils", "getEmptyImageSpan(), but null fileName !");
            return null;
        }
        String obtainPath = null;
        int rotateDegree = 0;
        FileUtils fileUtils = FileUtils.getInstance(context);
        // dataType 2 and every value other than 4 resolve to the same notes photo directory.
        if (dataType == 2) {
            basePath = fileUtils.getPhotoFilePath(".vivoNotes");
        } else if (dataType == 4) {
            basePath = getParentPath(imagePath);
        } else  {
            basePath = fileUtils.getPhotoFilePath(".vivoNotes");
        }

        String imageName = imagePath;
        if (style == 8) {
            imageName = getFileName(imagePath);
            if (imageName == null) {
                LogUtils.debug("EmptyImageSpanEssentialUtils", "IMAGESPAN_ABSOLUTE, but null return !");
                return null;
            }
        }
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        // Bounds-only decode, so no pixels are allocated; the dimensions actually used come from
        // getBitmapOptions below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(basePath, imageName).getAbsolutePath(), options);

        String picPath = new File(basePath, imageName).getAbsolutePath();
        int maxNyPicWidth = (int) NotesStaticUtils.sContentWidth;
        BitmapFactory.Options bitmapOptions = NotesStaticUtils.getBitmapOptions(picPath, maxNyPicWidth);
        if (bitmapOptions == null) {
            return null;
        }
        int originalPicWidth = bitmapOptions.outWidth;
        int originalPicHeight = bitmapOptions.outHeight;
        // Rejecting a non-positive width keeps the scale division below from dividing by zero.
        if (originalPicWidth <= 0) {
            return null;
        }

        // Quarter-turn orientations swap width and height for sizing; 180, any other tag, or an
        // unreadable file counts as unrotated.
        try {
            ExifInterface exif = new ExifInterface(new File(basePath, imageName).getAbsolutePath());
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                rotateDegree = 180;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                rotateDegree = 90;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                rotateDegree = 270;
            } else  {
                rotateDegree = 0;
            }
        } catch (IOException e) {
            rotateDegree = 0;
            LogUtils.errorWithThrowable("EmptyImageSpanEssentialUtils", "--- IOException !---", e);
        }
        if (dataType == 4) {
            Triple<String, String, String> triple = movePictureToNotes(imagePath, imageName, bitmapOptions);
            obtainPath = triple.second;
            // As in loadImageSpan, basePath now holds the full target file path, not a directory.
            basePath = triple.first;
        }
        // Transparent placeholder: only its bounds matter, since EmptyImageSpan never paints it.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        // Scale maps the picture's displayed width to the content width, using the height when the
        // picture is turned a quarter. With content width 1000 and a 2000x3000 picture, unrotated
        // scale 0.5 gives bounds 1000x1500; at 90 degrees scale is 1000/3000 and the height is
        // 2000*0.333 = 666.
        float scale = rotateDegree != 90 && rotateDegree != 270 ? NotesStaticUtils.sContentWidth * 1.0f / (float) originalPicWidth : NotesStaticUtils.sContentWidth * 1.0f / (float) originalPicHeight;
        if (rotateDegree == 90 || rotateDegree == 270) {
            colorDrawable.setBounds(new Rect(0, 0, (int) NotesStaticUtils.sContentWidth, (int) (originalPicWidth * scale)));
        } else {
            colorDrawable.setBounds(new Rect(0, 0, (int) NotesStaticUtils.sContentWidth, (int) (originalPicHeight * scale)));
        }
        EmptyImageSpan emptyImageSpan = new EmptyImageSpan(context, colorDrawable, imageName);
        // Unrotated pictures whose raw or scaled height reaches sMaxLongShotHeight - 1 are
        // clipped: the height becomes (int)(max / scale) * scale, e.g. max 4000 and scale 0.5 give
        // 8000 * 0.5 = 4000, and the span is flagged cropped. Rotated pictures are never clipped.
        // The new span replaces the first one but shares the same drawable.
        if (rotateDegree != 90 && rotateDegree != 270
               && (originalPicHeight >= NotesStaticUtils.sMaxLongShotHeight - 1 || originalPicHeight * scale >= NotesStaticUtils.sMaxLongShotHeight - 1)) {
            colorDrawable.setBounds(new Rect(0, 0, (int) NotesStaticUtils.sContentWidth, (int) ((int) (NotesStaticUtils.sMaxLongShotHeight / scale) * scale)));
            emptyImageSpan = new EmptyImageSpan(context, colorDrawable, imageName);
            emptyImageSpan.setCropped(true);
        }
        // A moved picture's span carries its new file name in the notes directory; otherwise it
        // keeps the name it was measured under.
        if (dataType != 4 || obtainPath == null) {
            emptyImageSpan.setSourceName(imageName);
        } else {
            emptyImageSpan.setSourceName(obtainPath);
        }
        return emptyImageSpan;
    } 

    /**
     * Same sizing as createImageSpan, but returns (span, path, ""). Path is the directory the
     * picture was read from or, for dataType 4, the new target file path. The span is null when
     * the name, the options or the width is unusable, and basePath is updated only when path is
     * non-null.
     */
    public Triple<EmptyImageSpan, String, String> loadImageSpan(String imagePath, int dataType, int style) {
        if (imagePath == null) {
            LogUtils.debug("EmptyImageSpanEssentialUtils", "getEmptyImageSpan(), but null fileName !");
            return null;
        }
        String obtainPath = null;
        int rotateDegree = 0;
        String imageName = imagePath;
        String path = null;
        EmptyImageSpan emptyImageSpan = null;
        try {
            FileUtils fileUtils = FileUtils.getInstance(context);
            if (dataType == 2) {
                path = fileUtils.getPhotoFilePath(".vivoNotes");
            }
            else if (dataType == 4) {
                path = getParentPath(imagePath);
            } else  {
                path = fileUtils.getPhotoFilePath(".vivoNotes");
            }
            if (style == 8) {
                imageName = getFileName(imagePath);
                if (imageName == null) {
                    LogUtils.debug("EmptyImageSpanEssentialUtils", "IMAGESPAN_ABSOLUTE, but null return !");
                    if (path != null) {
                        basePath = path;
                    }
                    // Early exits still return the resolved directory, so callers can locate the
                    // picture without a span.
                    return new Triple(null, path, "");
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(path, imageName).getAbsolutePath(), options);

            String picPath = new File(path, imageName).getAbsolutePath();
            int maxNyPicWidth = (int) NotesStaticUtils.sContentWidth;
            BitmapFactory.Options bitmapOptions = NotesStaticUtils.getBitmapOptions(picPath, maxNyPicWidth);
            if (bitmapOptions == null) {
                if (path != null) {
                    basePath = path;
                }
                return new Triple(null, path, "");
            }
            int originalPicWidth = bitmapOptions.outWidth;
            int originalPicHeight = bitmapOptions.outHeight;
            if (originalPicWidth <= 0) {
                if (path != null) {
                    basePath = path;
                }
                return new Triple(null, path, "");
            }

            try {
                ExifInterface exif = new ExifInterface(new File(path, imageName).getAbsolutePath());
                int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotateDegree = 180;
                } else if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotateDegree = 90;
                } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotateDegree = 270;
                } else  {
                    rotateDegree = 0;
                }
            } catch (IOException e) {
                rotateDegree = 0;
                LogUtils.errorWithThrowable("EmptyImageSpanEssentialUtils", "--- IOException !---", e);
            }
            // From here path is the target file path rather than a directory, and that is what the
            // caller receives and basePath keeps.
            if (dataType == 4) {
                Triple<String, String, String> triple = movePictureToNotes(imagePath, imageName, bitmapOptions);
                obtainPath = triple.second;
                path = triple.first;
            }
            ColorDrawable colorDrawable = new ColorDrawable(0);
            // Same scaling and long-picture clipping as createImageSpan, with the same worked
            // numbers.
            float scale = rotateDegree != 90 && rotateDegree != 270 ? NotesStaticUtils.sContentWidth * 1.0f / (float) originalPicWidth : NotesStaticUtils.sContentWidth * 1.0f / (float) originalPicHeight;
            if (rotateDegree == 90 || rotateDegree == 270) {
                colorDrawable.setBounds(new Rect(0, 0, (int) NotesStaticUtils.sContentWidth, (int) (originalPicWidth * scale)));
            } else {
                colorDrawable.setBounds(new Rect(0, 0, (int) NotesStaticUtils.sContentWidth, (int) (originalPicHeight * scale)));
            }
            emptyImageSpan = new EmptyImageSpan(context, colorDrawable, imageName);
            if (rotateDegree != 90 && rotateDegree != 270
                    && (originalPicHeight >= NotesStaticUtils.sMaxLongShotHeight - 1 || originalPicHeight * scale >= NotesStaticUtils.sMaxLongShotHeight - 1)) {
                colorDrawable.setBounds(new Rect(0, 0, (int) NotesStaticUtils.sContentWidth, (int) ((int) (NotesStaticUtils.sMaxLongShotHeight / scale) * scale)));
                emptyImageSpan = new EmptyImageSpan(context, colorDrawable, imageName);
                emptyImageSpan.setCropped(true);
            }
            if (dataType != 4 || obtainPath == null) {
                emptyImageSpan.setSourceName(imageName);
            } else {
                emptyImageSpan.setSourceName(obtainPath);
            }

            if (path != null) {
                basePath = path;
            }
            return new Triple(emptyImageSpan, path, "");

        } catch (Throwable th) {
            // Failures still report the span built so far and the resolved directory.
            if (path != null) {
                basePath = path;
            }
            return new Triple(emptyImageSpan, path, "");
        }
    }

    public String getBasePath() {
        return this.basePath;
    }

    /**
     * Static synchronized, so it locks ImageSpanLoader.class just as ThumbnailTask does;
     * HashSet.add returns false for a name already present.
     */
    private static synchronized boolean markPending(CharSequence name) {
        return pendingThumbs.add(name);
    }

    /**
     * Maps a stored picture name to the file to show, preferring its thumbnail. If the private
     * copy is missing but an external copy exists, the external file is copied in first. The first
     * marker found picks the thumbnail name, e.g. "1_gallery.jpg" becomes "1_gallery_thumb.jpg"; a
     * name without any of the three markers is used as is. A missing thumbnail falls back to the
     * original. The result is {relative name, absolute path} when the chosen file exists, else
     * {"", ""}.
     */
    public String[] resolveThumbPaths(String sourcePath) {
        boolean pathExists = false;
        String currentPath = null;
        String thumbPath = null;
        // Local variable; the currentFile field is not touched here.
        File currentFile = null;
        String originPhotoPath = FileUtils.getInstance(context).getPhotoFilePath(".vivoNotes") + "/" + sourcePath;
        if (originPhotoPath != null && !originPhotoPath.trim().equals("") && !TextUtils.isEmpty(originPhotoPath)) {
            if (!FileUtils.isPrivatePhotoExists(originPhotoPath)
                    && FileUtils.isPrivatePhotoExists(FileUtils.getExternalFilePath(originPhotoPath))) {
                FileUtils.copyFileLegacy(new File(FileUtils.getExternalFilePath(originPhotoPath)), new File(originPhotoPath));
            }
            if (originPhotoPath.contains("_gallery")) {
                currentPath = originPhotoPath.replace("_gallery", "_gallery_thumb"); 
                thumbPath = sourcePath.replace("_gallery", "_gallery_thumb");
            } else if (originPhotoPath.contains("_camara")) {
                currentPath = originPhotoPath.replace("_camara", "_camara_thumb");
                thumbPath = sourcePath.replace("_camara", "_camara_thumb");
            } else if (originPhotoPath.contains("_tuya")) {
                currentPath = originPhotoPath.replace("_tuya", "_tuya_thumb");
                thumbPath = sourcePath.replace("_tuya", "_tuya_thumb");
            } else {
                currentPath = originPhotoPath;
                thumbPath = sourcePath;
                LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + originPhotoPath);
            }
            if (currentPath != null) {
                currentFile = new File(currentPath);
            }
            if (currentFile == null) {
                currentFile = new File(originPhotoPath);
            }
            // Falls back to the original picture when no thumbnail file exists.
            if (currentFile != null && !currentFile.exists()) {
                currentPath = originPhotoPath;
                thumbPath = sourcePath;
            }
            if (currentPath != null) {
                currentFile = new File(currentPath);
            }
            // currentFile is non-null by this point, so pathExists reflects only whether the
            // chosen file exists.
            if (currentFile == null || currentFile.exists()) {
                pathExists = true;
            }
            String string = "";
            if (!pathExists) {
                currentPath = "";
            } else {
                string = thumbPath;
            }
            String[] obtainPath = new String[2];
            obtainPath[0] = string;
            obtainPath[1] = currentPath;
            return obtainPath;
        }
        return null;
    }

    /**
     * Checks for the full-size picture behind a name. Thumbnail names map back, e.g.
     * "1_camara_thumb.jpg" to "1_camara.jpg"; a "_tuya" thumbnail or an unmarked name is checked
     * as given, as is any name without "_thumb". A null or empty name counts as present, and the
     * checked file is left in the currentFile field.
     */
    public boolean isRootExist(Context context, String fileName) {
        boolean exist = true;
        if (fileName != null && !fileName.isEmpty()) {
            String rootPath = FileUtils.getInstance(this.context).getPhotoFilePath(".vivoNotes") + "/" + fileName;
            if (rootPath.contains("_thumb")) {
                if (rootPath.contains("_gallery")) {
                    rootPath = rootPath.replace("_gallery_thumb", "_gallery");
                } else if (rootPath.contains("_camara")) {
                    rootPath = rootPath.replace("_camara_thumb", "_camara");
                } else if (rootPath.contains("_tuya")) {
                } else {
                    LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + rootPath);
                }
                if (rootPath != null) {
                    currentFile = new File(rootPath);
                }
                if (currentFile != null) {
                    exist = currentFile.exists();
                } else {
                    exist = false;
                }
                return exist;
            }
            currentFile = new File(rootPath);
            return currentFile.exists();
        } else {
            return exist;
        }
    }
    
    /**
     * Checks for the thumbnail of a name. A "_thumb" name is checked as is; "_gallery" and
     * "_camara" names get "_thumb" appended to the marker; other names, "_tuya" included, are
     * checked unchanged. A null or empty name counts as present.
     */
    public boolean isThumbExist(Context context, String fileName) {
        boolean exist = false;
        if (fileName == null || fileName.isEmpty()) {
            return true;
        }
        String absolutePath = FileUtils.getInstance(this.context).getPhotoFilePath(".vivoNotes") + "/" + fileName;
        if (absolutePath.contains("_thumb")) {
            currentFile = new File(absolutePath);
            return currentFile.exists();
        }

        if (absolutePath.contains("_gallery")) {
            absolutePath = absolutePath.replace("_gallery", "_gallery_thumb");
        } else if (absolutePath.contains("_camara")) {
            absolutePath = absolutePath.replace("_camara", "_camara_thumb");
        } else if (absolutePath.contains("_tuya")) {
        } else {
            LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + absolutePath);
        }
        if (absolutePath != null) {
            currentFile = new File(absolutePath);
        }
        if (currentFile != null) {
            exist = currentFile.exists();
        }
        return exist;
    }

    /**
     * Checks for the widget-sized copy. A "_gallery" or "_camara" thumbnail swaps "_thumb" for
     * "_widget", e.g. "1_gallery_thumb.jpg" becomes "1_gallery_widget.jpg"; other thumbnails are
     * checked unchanged. Otherwise "_widget" is appended to the first matching marker, "_tuya"
     * included. A null or empty name counts as present.
     */
    public boolean isWidgetExist(Context context, String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return true;
        }
        String absolutePath = FileUtils.getInstance(this.context).getPhotoFilePath(".vivoNotes") + "/" + fileName;
        if (absolutePath.contains("_thumb")) {
            if (absolutePath.contains("_gallery")) {
                absolutePath = absolutePath.replace("_thumb", "_widget");
            } else if (absolutePath.contains("_camara")) {
                absolutePath = absolutePath.replace("_thumb", "_widget");
            } else {
                LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + absolutePath);
            }
        } else if (absolutePath.contains("_gallery")) {
            absolutePath = absolutePath.replace("_gallery", "_gallery_widget");
        } else if (absolutePath.contains("_camara")) {
            absolutePath = absolutePath.replace("_camara", "_camara_widget");
        } else if (absolutePath.contains("_tuya")) {
            absolutePath = absolutePath.replace("_tuya", "_tuya_widget");
        } else {
            LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + absolutePath);
        }

        if (absolutePath != null) {
            currentFile = new File(absolutePath);
        }

        return (currentFile != null) ? currentFile.exists() : false;
    }


    /**
     * Posts to WidgetWorkExecutor a check of the thumbnail and widget copies for one picture,
     * which regenerates what is missing.
     */
    public void repairThumbnail(String sourcePath) {
        String originPhotoPath = FileUtils.getInstance(this.context).getPhotoFilePath(".vivoNotes") + "/" + sourcePath;
        if (originPhotoPath != null && !originPhotoPath.trim().equals("") && !TextUtils.isEmpty(originPhotoPath)) {
            final String photoPath = originPhotoPath;
            final String fileName = sourcePath;

            LogUtils.debug("EmptyImageSpanEssentialUtils", "  photoPath=" + photoPath);
            Runnable imageThumbRecoverTask = new Runnable() {
                public void run() {
                    boolean isThumbExist = false;
                    boolean isWidgetExist = false;
                    boolean isRootExist = false;
                    // Prefers the thumbnail name when that file exists and otherwise uses the
                    // original; "_tuya" names stay unchanged.
                    String currentPath = photoPath;
                    String currentFileName = fileName;

                    if (currentPath.contains("_gallery")) {
                        currentPath = photoPath.replace("_gallery", "_gallery_thumb"); 
                        currentFileName = fileName.replace("_gallery", "_gallery_thumb");
                    } else if (photoPath.contains("_camara")) {
                        currentPath = photoPath.replace("_camara", "_camara_thumb");
                        currentFileName = fileName.replace("_camara", "_camara_thumb");
                    } else if (photoPath.contains("_tuya")) {
                        currentPath = photoPath;
                        currentFileName = fileName;
                    } else {
                        LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils", "-- path cant distinguish --" + photoPath);
                    }
                    if (currentPath != null) {
                        currentFile = new File(currentPath);
                    }
                    if (currentFile == null) {
                        currentFile = new File(photoPath);
                    }   
                    if (currentFile != null && !currentFile.exists()) {
                        currentPath = photoPath;
                        currentFileName = fileName;
                    }

                    // Each check writes the shared currentFile field, so afterwards it holds
                    // whatever isRootExist set last.
                    isThumbExist = isThumbExist(context, currentFileName);
                    isWidgetExist = isWidgetExist(context, currentFileName);
                    isRootExist = isRootExist(context, currentFileName);

                    // Only one regeneration runs, chosen in order. An original alone builds both
                    // copies, an original plus a widget copy builds the thumbnail, and a thumbnail
                    // without a widget copy builds the widget copy. When both the thumbnail and
                    // the original are missing, or both copies exist, nothing is done.
                    if (!isThumbExist || !isWidgetExist) {
                        LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils", "isThumbExist=" + isThumbExist +
                                " isWidgetExist=" + isWidgetExist + "  isRootExist=" + isRootExist);
                        if (isRootExist && !isThumbExist && !isWidgetExist) {
                            LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils",
                                    "if only root (no Thumb、no widget)  photoPath=" + currentPath);
                            NotesStaticUtils.createThumbPictures(context, currentPath);
                            return;
                        }else if (isRootExist && !isThumbExist) {
                            LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils",
                                    "if has root (no Thumb、has widget)  photoPath=" + currentPath);
                            NotesStaticUtils.createThumbPictureForCloud(context, currentPath);
                            return;
                        }else if (isThumbExist && !isWidgetExist) {
                            LogUtils.verboseIfEnabled("EmptyImageSpanEssentialUtils",
                                    "if has Thumb (ignore root、no widget)  photoPath=" + currentPath);             
                            NotesStaticUtils.createThumbPictureForWidget(context, currentPath);
                            return;
                        }
                    } else {
                        return;
                    }
                }
            };
            WidgetWorkExecutor.getInstance().post(imageThumbRecoverTask);
        } 
    }
}
