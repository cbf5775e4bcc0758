/*
 * Runs a full backup and restore through the transfer service's binder the way the clone app
 * would, and checks that a different caller is refused. setUp builds the service and wraps its
 * binder, and callFrom makes the binder see calls from a signed package's uid. The calls go in a
 * fixed order: getInfo, backupAsyncWithEncrypt, getData to write the stream to a file, then
 * setInfo, setData to read it back, and restoreAsyncWithEncrypt. Each asynchronous step reports a
 * finish code to the shared Finish object, and the test waits for that code before starting the
 * next step.
 */
package com.vivo.notes.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import app.util.FileUtils;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;
import com.vivo.easytransfer.service.EasyTransferService;
import com.vivo.notes.FreshProcess;
import com.vivo.notes.db.VivoNotesContract;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The phone clone app backs notes up and restores them through the transfer binder; other callers are refused. */
@RunWith(RobolectricTestRunner.class)
public class EasyTransferTest {
    private Application app;
    private IEasyBackupRestore binder;
    /**
     * One Finish acts as both progress callback and stream observer for every call, so finish
     * codes are read in the order the steps finish.
     */
    private final Finish finish = new Finish();

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, EasyTransferService.class);
        binder = IEasyBackupRestore.Stub.asInterface(
                Robolectric.buildService(EasyTransferService.class, intent).create().get().onBind(intent));
    }

    @Test
    public void theSignedCloneAppBacksUpAndRestoresNotesWithTheirPicture() throws Exception {
        callFrom(10123, "com.vivo.easyshare");
        ContentResolver cr = app.getContentResolver();
        File picture = new File(FileUtils.getInstance(app).getPhotoFilePath(".vivoNotes"), "IMG_1.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        cr.insert(VivoNotesContract.Note.CONTENT_URI, note("words", 1000L));
        // The second note's content names IMG_1.jpg between __END_OF_PART__ markers, and that
        // picture file must come back after the restore.
        cr.insert(VivoNotesContract.Note.CONTENT_URI, note("look__END_OF_PART__IMG_1.jpg__END_OF_PART__", 2000L));

        // Both notes are plain, so with flags 0x4 | 0x8 the info counts 2 not-encrypted notes and
        // 0 encrypt-only ones. This same info string is later handed back to setInfo before the
        // restore.
        String info = binder.getInfo(0x4 | 0x8);
        assertEquals(2, new JSONObject(info).getInt("encrypt_not_count"));
        assertEquals(0, new JSONObject(info).getInt("encrypt_only_count"));
        assertTrue(binder.backupAsyncWithEncrypt(finish, 0));
        assertEquals(0, finish.next());
        File stream = new File(app.getCacheDir(), "transfer.bin");
        // getData writes the backup stream into transfer.bin in the cache directory, and setData
        // later reads the same file opened read-only.
        assertTrue(binder.getData(ParcelFileDescriptor.open(stream,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE), finish));
        assertEquals(0, finish.next());

        // Deleting every note and the picture ensures that the checks after the restore see only
        // what came back from the stream.
        cr.delete(VivoNotesContract.Note.CONTENT_URI, null, null);
        assertTrue(picture.delete());
        assertTrue(binder.setInfo(0x4 | 0x8, info));
        assertTrue(binder.setData(ParcelFileDescriptor.open(stream, ParcelFileDescriptor.MODE_READ_ONLY), finish));
        assertEquals(0, finish.next());
        assertTrue(binder.restoreAsyncWithEncrypt(finish, 0));
        assertEquals(0, finish.next());

        List<String> notes = new ArrayList<>();
        // Sorting by createtime puts 1000 before 2000, so the list must match the insertion order
        // exactly.
        try (Cursor c = cr.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"new_content"}, null, null, "createtime")) {
            while (c.moveToNext()) {
                notes.add(c.getString(0));
            }
        }
        assertEquals(List.of("words", "look__END_OF_PART__IMG_1.jpg__END_OF_PART__"), notes);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(picture.toPath()));
    }

    @Test
    public void aSignedCallerOfAnotherPackageIsRefused() throws Exception {
        // This package gets the same signature bytes as the clone app and differs only in its
        // name. The refusal therefore rests on the package: backup returns false, the finish code
        // is -3 and getInfo returns null.
        callFrom(10124, "com.example.other");
        assertFalse(binder.backupAsyncWithEncrypt(finish, 0));
        assertEquals(-3, finish.next());
        assertNull(binder.getInfo(0x4));
    }

    /** Installs {@code packageName} signed, under {@code uid}, and makes the binder's next calls come from it. */
    private void callFrom(int uid, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setNameForUid(uid, packageName);
        // ShadowBinder makes Binder.getCallingUid return this uid inside the service's binder
        // methods until it is set again.
        ShadowBinder.setCallingUid(uid);
    }

    private static ContentValues note(String content, long createTime) {
        ContentValues v = new ContentValues();
        v.put("new_content", content);
        // curtimemillis and createtime get the same value, and the restore check sorts on
        // createtime.
        v.put("curtimemillis", createTime);
        v.put("createtime", createTime);
        return v;
    }

    /** The clone app's progress callback and stream observer: hands on each finish code. */
    private static final class Finish implements IEasyBackupRestoreProgressCallBack, IEasyBackupRestoreObserver {
        private final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();

        int next() throws InterruptedException {
            // Waits at most 20 seconds for the next code. A timeout yields Integer.MIN_VALUE,
            // which matches no expected code, so a step that never finishes fails the test instead
            // of hanging it.
            Integer code = codes.poll(20, TimeUnit.SECONDS);
            return code == null ? Integer.MIN_VALUE : code;
        }

        public void onFinish(int code) {
            codes.add(code);
        }

        /**
         * The tests only use finish codes, so start and progress reports are ignored.
         */
        public void onStart(int code) {
        }

        public void onProgressCount(long total, long current) {
        }

        public void onProgressSize(long total, long current) {
        }

        public void onProgress(long progress) {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
