/*
 * Keeps undo and redo history for one drawing bitmap of fixed size. Three in-memory slots hold the
 * next, current and previous states, and each pushed state is also written to a numbered temp
 * file. currentIndex is the state shown and lastIndex the newest saved. A push advances both,
 * while undo and redo move only currentIndex, shift the slots and then decode the neighbouring
 * file on a pool thread, so the window can shift again. pushBitmap, undo, redo and those preloads
 * share the object's lock. Allocation failures clear caches, report a weekly statistic and retry,
 * falling back to RGB_565 where possible.
 */
package com.vivo.notes.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.notes.NotesApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.distribution.StatsReporter;
import app.util.BitmapCache;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.ThreadPoolUtils;

public class UndoRedoManager {
    // [0] next state for redo, [1] current state, [2] previous state for undo
    private Bitmap[] bitmaps;
    /**
     * Fixed at construction; every copy assumes bitmaps of exactly this size.
     */
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * isClean compares these two with lastIndex.
     */
    private int cleanCount;
    private int cleanIndex;
    private Context context;
    /**
     * 0 is the blank state before any push; the state from the nth push is saved as file
     * "n_tuya_temp.jpg".
     */
    private int currentIndex;
    /**
     * Gets the current index each time a state is saved, so an index can appear more than once
     * after undo.
     */
    private ArrayList<Integer> indexHistory;
    /**
     * Set by undo and redo and consumed by the next push, which then drops the files of discarded
     * newer states.
     */
    private boolean needsReload;
    /**
     * A scratch buffer of width × height ints shared by every copy between bitmaps.
     */
    private int[] pixels;
    private int lastIndex;
    private int undoPreloadIndex;
    private int redoPreloadIndex;
    private FileUtils storagePaths;

    public UndoRedoManager(int w, int h, Context c) {
        this.pixels = null;
        this.bitmaps = null;
        this.undoPreloadIndex = 0;
        this.redoPreloadIndex = 0;
        this.needsReload = false;
        // Must exist before the pixel allocation below, because its out-of-memory path calls
        // clearCache, which walks this array and uses storagePaths.
        this.bitmaps = new Bitmap[3];
        this.storagePaths = FileUtils.getInstance(c);
        int size = w * h;
        try {
            // On OutOfMemoryError, caches are cleared and the allocation is retried once; a second
            // failure propagates out of the constructor.
            this.pixels = new int[size];
        } catch (OutOfMemoryError e) {
            try {
                HashMap<String, String> hashmap = new HashMap<>();
                hashmap.put("errortype", "6");
                StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", hashmap);
            } catch (Exception ex) {
                LogUtils.error("UndoAndRedo", ex.getMessage());
            }
            LogUtils.debug("UndoAndRedo", "new pixels Error");
            clearCache();
            BitmapCache.getInstance().clear();
            this.pixels = new int[size];
        }
        this.currentIndex = 0;
        this.lastIndex = 0;
        this.cleanIndex = 0;
        this.cleanCount = 0;
        this.bitmapWidth = w;
        this.bitmapHeight = h;
        this.context = c;
        this.indexHistory = new ArrayList();
        // Gives all three slots blank bitmaps so undo and redo have something to copy from the
        // start.
        createBitmaps();
    }

    /**
     * Example: after three pushes currentIndex and lastIndex are 3 and 3, and one undo makes them
     * 2 and 3. The next push raises them to 3 and 4. The loop then deletes file 3, the discarded
     * redo state, and lastIndex falls back to 3, so the new state is saved as file 3 and redo is
     * no longer possible.
     */
    public synchronized void pushBitmap(Bitmap bmp) {
        this.currentIndex++;
        this.lastIndex++;
        int index;
        // After an undo/redo the newer cached states are discarded
        if (this.needsReload) {
            this.needsReload = false;
            for (index = this.currentIndex; index < this.lastIndex; index++) {
                new File(this.storagePaths.getTuyaTempFilePath(".vivoNotes/temp") + "/" + String.valueOf(index) + "_tuya_temp.jpg").delete();
            }
            this.lastIndex = this.currentIndex;
        }
        try {
            // A null buffer, or a bitmap smaller than width × height, makes getPixels throw; the
            // failure is only logged and the buffer is pushed as it stands.
            bmp.getPixels(this.pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);
        } catch (Exception e) {
            LogUtils.debug("UndoAndRedo", "is cleaning cache, pixels is null");
            e.printStackTrace();
        }
        addToBitmaps(this.pixels);
        saveBitmapToCache(this.bitmaps[1], this.context);
    }

    /**
     * Builds the new current state from the shared pixel buffer (the pix argument is not read).
     * The previous current moves to slot 2 and slot 0 becomes the same as the new current, so
     * right after a push there is nothing newer to redo. On OutOfMemoryError, clearCache resets
     * both indices and deletes the temp files, so all history is lost before the buffers are
     * reallocated.
     */
    public void addToBitmaps(int[] pix) {
        try {
            if (this.bitmaps[1] != null) {
                this.bitmaps[2] = Bitmap.createBitmap(this.bitmaps[1], 0, 0, this.bitmapWidth, this.bitmapHeight);
            }
            this.bitmaps[1] = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
            if (this.bitmaps[1] != null) {
                this.bitmaps[1].setPixels(this.pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);
                this.bitmaps[0] = Bitmap.createBitmap(this.bitmaps[1], 0, 0, this.bitmapWidth, this.bitmapHeight);
            }
        } catch (OutOfMemoryError e) {
            LogUtils.debug("UndoAndRedo", "Out of MemoryError,we clean cache");
            clearCache();
            BitmapCache.getInstance().clear();
            this.pixels = new int[this.bitmapWidth * this.bitmapHeight];
            createBitmaps();
            try {
                HashMap<String, String> hashmap = new HashMap<>();
                hashmap.put("errortype", "6");
                StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", hashmap);
            } catch (Exception ex) {
                LogUtils.error("UndoAndRedo", ex.getMessage());
            }
        } catch (Exception e) {
            LogUtils.debug("UndoAndRedo", "---addToBitmaps FAILED---");
            e.printStackTrace();
        }
    }

    public void createBitmaps() {
        try {
            // ARGB_8888 uses 4 bytes per pixel, so at 1080 × 1920 each slot takes 8,294,400 bytes.
            this.bitmaps[0] = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
            this.bitmaps[1] = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
            this.bitmaps[2] = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            LogUtils.debug("UndoAndRedo", "---creatBitmaps OutOfMemoryError---" + e);
            e.printStackTrace();
            try {
                HashMap<String, String> hashmap = new HashMap<>();
                hashmap.put("errortype", "6");
                StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", hashmap);
            } catch (Exception ex) {
                LogUtils.error("UndoAndRedo", ex.getMessage());
            }
            // Retry with the smaller pixel format
            try {
                // RGB_565 halves that to 4,147,200 bytes per slot at 1080 × 1920, but drops alpha.
                // If this also fails, slots not yet reassigned keep whatever they held before,
                // which is null after clearCache.
                this.bitmaps[0] = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.RGB_565);
                this.bitmaps[1] = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.RGB_565);
                this.bitmaps[2] = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e2) {
                LogUtils.debug("UndoAndRedo", "---creatBitmaps OutOfMemoryError 2---" + e2);
                e2.printStackTrace();
                try {
                    HashMap<String, String> hashmap2 = new HashMap<>();
                    hashmap2.put("errortype", "6");
                    StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", hashmap2);
                } catch (Exception ex2) {
                    LogUtils.error("UndoAndRedo", ex2.getMessage());
                }
            }
        }
    }

    public boolean isUndoEmpty() {
        // undo never lets currentIndex go below 0, so this is true exactly at index 0.
        return this.currentIndex - 1 < 0;
    }

    public boolean isAtLatest() {
        // True when there is nothing to redo.
        return this.currentIndex == this.lastIndex;
    }

    public void clearCache() {
        // Only pixels, the three slots and the two indices are reset; needsReload and the preload
        // indices keep their values. The buffer and slots must be allocated again before the next
        // push or copy, as the out-of-memory paths do.
        this.pixels = null;
        for (int i = 0; i < this.bitmaps.length; i++) {
            if (this.bitmaps[i] != null) {
                this.bitmaps[i] = null;
            }
        }
        this.currentIndex = 0;
        this.lastIndex = 0;
        String dir = this.storagePaths.getTuyaTempFilePath(".vivoNotes/temp");
        File pathFile = new File(dir);
        File[] listFile = pathFile.listFiles();
        if (listFile != null) {
            LogUtils.debug("UndoAndRedo", "the length of listFile is " + listFile.length);
            for (File file : listFile) {
                file.delete();
            }
            // Deletes every file in the temp directory and then the directory itself.
            pathFile.delete();
        }
    }

    public boolean isClean() {
        return this.cleanIndex == this.cleanCount && this.cleanIndex == this.lastIndex;
    }

    public boolean isUndoLimitReached() {
        // Only reports the limit: pushBitmap does not check it, so callers decide whether to stop
        // pushing once 11 states are past.
        return this.currentIndex >= 11;
    }

    public synchronized void redo(final Bitmap bmp) {
        // Does nothing when already at the newest state. Otherwise slot 1 moves to slot 2, slot 0
        // becomes the shown state, and that state is copied into bmp through the pixel buffer.
        // Example: with currentIndex and lastIndex at 1 and 3, redo moves to 2 and preloads file 3
        // into slot 0. From 2 and 3 it moves to 3 and the preload is skipped, since 4 is past
        // lastIndex.
        if (this.currentIndex < this.lastIndex) {
            this.needsReload = true;
            this.currentIndex++;
            this.redoPreloadIndex = this.currentIndex + 1;
            try {
                if (this.bitmaps[1] != null) {
                    this.bitmaps[2] = Bitmap.createBitmap(this.bitmaps[1], 0, 0, this.bitmapWidth, this.bitmapHeight);
                }
                if (this.bitmaps[0] != null) {
                    this.bitmaps[1] = Bitmap.createBitmap(this.bitmaps[0], 0, 0, this.bitmapWidth, this.bitmapHeight);
                    this.bitmaps[1].getPixels(this.pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);
                    bmp.setPixels(this.pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);
                }
            } catch (OutOfMemoryError e) {
                // Only logged, and not reported like the other out-of-memory cases.
                LogUtils.debug("UndoAndRedo", "---redo OutOfMemoryError ---");
                e.printStackTrace();
            }
            // Preload the following state from the temp file in the background
            if (this.redoPreloadIndex <= this.lastIndex) {
                // decodeFile returns null for a missing or unfinished file, which leaves slot 0
                // null. The null check above then skips the copy on the next redo. The decode holds
                // the lock, so a following undo, redo or push waits for it, and it is skipped once
                // one of them has moved past this step.
                final int preloadIndex = this.redoPreloadIndex;
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (UndoRedoManager.this) {
                            if (UndoRedoManager.this.currentIndex + 1 == preloadIndex) {
                                String pathRedo = UndoRedoManager.this.storagePaths.getTuyaTempFilePath(".vivoNotes/temp") + "/" + preloadIndex + "_tuya_temp.jpg";
                                UndoRedoManager.this.bitmaps[0] = BitmapFactory.decodeFile(pathRedo);
                            }
                        }
                    }
                });
            }
        }
    }

    public synchronized void undo(Bitmap bmp) {
        // Decrementing first and clamping means an undo at index 0 leaves everything unchanged.
        this.currentIndex--;
        if (this.currentIndex < 0) {
            this.currentIndex = 0;
            return;
        }
        this.needsReload = true;
        // After clearCache slot 1 is null, so only the index moves and neither bmp nor the slots
        // change.
        if (this.bitmaps[1] != null) {
            try {
                if (this.currentIndex != 0) {
                    if (this.bitmaps[1] != null) {
                        this.bitmaps[0] = Bitmap.createBitmap(this.bitmaps[1], 0, 0, this.bitmapWidth, this.bitmapHeight);
                    }
                    if (this.bitmaps[2] != null) {
                        this.bitmaps[1] = Bitmap.createBitmap(this.bitmaps[2], 0, 0, this.bitmapWidth, this.bitmapHeight);
                    } else {
                        this.bitmaps[1] = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
                    }
                } else {
                    // Reaching index 0 shows a new blank ARGB_8888 bitmap, the empty canvas before
                    // the first push, and keeps the undone state in slot 0 for redo.
                    this.bitmaps[0] = Bitmap.createBitmap(this.bitmaps[1], 0, 0, this.bitmapWidth, this.bitmapHeight);
                    this.bitmaps[1] = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
                }
                this.bitmaps[1].getPixels(this.pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);
                bmp.setPixels(this.pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);
                // Preload the previous state from the temp file in the background, under the lock
                // as for redo
                this.undoPreloadIndex = this.currentIndex - 1;
                if (this.undoPreloadIndex >= 0) {
                    final int preloadIndex = this.undoPreloadIndex;
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (UndoRedoManager.this) {
                                if (UndoRedoManager.this.currentIndex - 1 == preloadIndex) {
                                    String pathUndo = UndoRedoManager.this.storagePaths.getTuyaTempFilePath(".vivoNotes/temp") + "/" + preloadIndex + "_tuya_temp.jpg";
                                    UndoRedoManager.this.bitmaps[2] = BitmapFactory.decodeFile(pathUndo);
                                }
                            }
                        }
                    });
                }
            } catch (OutOfMemoryError e) {
                LogUtils.debug("UndoAndRedo", "---newUndo OutOfMemoryError ---");
                e.printStackTrace();
                try {
                    HashMap<String, String> hashmap = new HashMap<>();
                    hashmap.put("errortype", "6");
                    StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", hashmap);
                } catch (Exception ex) {
                    LogUtils.error("UndoAndRedo", ex.getMessage());
                }
            } catch (Exception e2) {
                LogUtils.debug("UndoAndRedo", "---newUndo FAILED---");
                e2.printStackTrace();
            }
        }
    }

    public void saveBitmapToCache(final Bitmap bitmap, Context context) {
        // The file name is fixed now from currentIndex, so a later index change does not redirect
        // this write.
        this.indexHistory.add(Integer.valueOf(this.currentIndex));
        final String filename = this.storagePaths.getTuyaTempFilePath(".vivoNotes/temp") + "/" + String.valueOf(this.currentIndex) + "_tuya_temp.jpg";
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;
                try {
                    File file = new File(filename);
                    fileOutputStream = new FileOutputStream(file);
                    // Runs on a pool thread outside the lock. PNG is lossless, so the quality
                    // value 20 has no effect. Any failure is only logged, and the state then has
                    // no file for later preloads.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 20, fileOutputStream);
                } catch (Exception e) {
                    LogUtils.errorWithThrowable("UndoAndRedo", "---open file Exception !---", e);
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ex) {
                        LogUtils.errorWithThrowable("UndoAndRedo", "---close file Exception !---", ex);
                    }
                }
            }
        });
    }

    public void fillFromCurrent(Bitmap bmp) {
        // Requires slot 1 and the pixel buffer to be allocated; after clearCache both are null and
        // this throws.
        if (this.currentIndex >= 0) {
            this.bitmaps[1].getPixels(this.pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);
            bmp.setPixels(this.pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);
        }
    }
}
