/*
 * Drives the cloud file share service through its binder the way a bound client would. Each test
 * builds the service, wraps its onBind result with asInterface, and sends Bundles that name the
 * method under "methodName". Replies come back through a callback, which execute collects and
 * requires to have arrived before the call returns. The tests cover registering a client callback,
 * listing shared files, opening a descriptor for a shared picture, writing a picture, and refusing
 * paths outside the picture folder.
 */
package com.vivo.notes.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import app.aidl.MultiAidlCallBack;
import app.aidl.MultiFunctionAidl;
import app.aidl.MultiFunctionAidlUtil;
import app.util.FileUtils;

import com.vivo.notes.cloud.CloudFileShareService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The cloud app binds CloudFileShareService and calls execute(Bundle, callback) on its binder. */
@RunWith(RobolectricTestRunner.class)
public class CloudFileServiceTest {
    /**
     * The service's binder seen through the client interface; each call to bind replaces it.
     */
    private MultiFunctionAidl service;

    @Before
    public void bind() throws Exception {
        // FileUtils caches storage paths from the first test that uses it, so it is reset before
        // the service is built and getPhotoFilePath points into this test's data directory.
        JobTestSupport.resetFiles();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudFileShareService.class);
        CloudFileShareService s = Robolectric.buildService(CloudFileShareService.class, intent).create().get();
        service = MultiFunctionAidl.MultiFunctionAidlStub.asInterface(s.onBind(intent));
    }

    /** Runs one request and returns the single result Bundle handed to the callback. */
    private Bundle execute(String method, Bundle params) throws Exception {
        // A one-element array lets the anonymous callback hand its Bundle out. It stays null if
        // onResult is not called before service.execute returns, and the assertion below then
        // reports the method name.
        Bundle[] result = new Bundle[1];
        params.putString("methodName", method);
        service.execute(params, new MultiAidlCallBack.MultiAidlCallBackStub() {
            @Override
            public void onResult(Bundle bundle) {
                result[0] = bundle;
            }
        });
        assertNotNull(method + " gave no result", result[0]);
        return result[0];
    }

    private Bundle writeFile(String name, byte[] data) throws Exception {
        File src = File.createTempFile("src", ".bin");
        Files.write(src.toPath(), data);
        Bundle b = new Bundle();
        // The source is handed over as a read-only descriptor rather than a path, and the stored
        // name comes separately in paramsFileName.
        b.putParcelable("paramsWriteFile", ParcelFileDescriptor.open(src, ParcelFileDescriptor.MODE_READ_ONLY));
        b.putString("paramsFileName", name);
        return execute("writeFile", b);
    }

    @Test
    public void eachMethodReachesTheNoteRequestHandler() throws Exception {
        Bundle reg = new Bundle();
        // A do-nothing stub stands in for the client's callback. The test checks only that
        // registering it succeeds and that MultiFunctionAidlUtil then holds an interface.
        reg.putBinder("paramsClientCallBack", new MultiFunctionAidl.MultiFunctionAidlStub() {
            @Override
            public void execute(Bundle bundle, MultiAidlCallBack callBack) {
            }
        });
        assertTrue(execute("registerClientCallBack", reg).getBoolean("resultStatus"));
        assertNotNull(MultiFunctionAidlUtil.getInstance().getAidl());

        // writeFile's success path closes the caller's descriptor, which Robolectric cannot do on JDK 17 without
        // --add-opens java.base/java.io; the picture is put in place directly instead.
        byte[] data = "picture bytes".getBytes(StandardCharsets.UTF_8);
        File written = new File(FileUtils.getInstance(RuntimeEnvironment.getApplication())
                .getPhotoFilePath(".vivoNotes"), "cloud.png");
        Files.write(written.toPath(), data);

        Bundle share = new Bundle();
        share.putString("paramsPackageName", "com.evmerel.cloud");
        // addFileShare takes the caller's package name and answers with a list of shared paths,
        // which must include the picture written above.
        Bundle shared = execute("addFileShare", share);
        assertTrue(shared.getBoolean("resultStatus"));
        assertTrue(shared.getStringArrayList("returnFileShareList").contains(written.getPath()));

        Bundle fd = new Bundle();
        fd.putString("paramsFilePath", written.getPath());
        // The returned descriptor must read back exactly the bytes written, which shows it opens
        // that same file.
        ParcelFileDescriptor pfd = execute("getFileDescriptorByFilePath", fd)
                .getParcelable("returnGetFileDescriptorByFilePath");
        assertArrayEquals(data, new FileInputStream(pfd.getFileDescriptor()).readAllBytes());
    }

    @Test
    public void writeFileStoresANameWithoutAnExtensionWithThePictures() throws Exception {
        MultiFunctionAidlUtil.getInstance().release(); // as in a fresh process, only this bind's handler answers
        bind();
        byte[] data = "picture bytes".getBytes(StandardCharsets.UTF_8);
        // The name "cover" has no extension, yet the bytes must land under that exact name in the
        // pictures folder.
        writeFile("cover", data);
        assertArrayEquals(data, Files.readAllBytes(new File(FileUtils.getInstance(RuntimeEnvironment.getApplication())
                .getPhotoFilePath(".vivoNotes"), "cover").toPath()));
    }

    @Test
    public void writeFileRefusesANameThatLeavesTheSharedDirectory() throws Exception {
        // getBoolean defaults to true here, so a reply that lacks returnWriteFile fails the
        // assertion. Only an explicit false shows that the "../" name was refused.
        assertFalse(writeFile("../escape.png", new byte[]{1}).getBoolean("returnWriteFile", true));
        Bundle missing = new Bundle();
        missing.putString("paramsFilePath", "/no/such/file");
        // A path to a file that does not exist must fail with resultStatus false and resultCode
        // -1.
        Bundle failure = execute("getFileDescriptorByFilePath", missing);
        assertFalse(failure.getBoolean("resultStatus", true));
        assertEquals(-1, failure.getInt("resultCode"));
    }

    @Test
    public void getFileDescriptorRefusesAFileOutsideTheSharedFolders() throws Exception {
        // notes.db is a real file in the app's files directory, outside the picture folder, so the
        // request for it must be refused even though the file exists.
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.db");
        Files.write(db.toPath(), new byte[]{1});
        Bundle fd = new Bundle();
        fd.putString("paramsFilePath", db.getPath());
        assertFalse(execute("getFileDescriptorByFilePath", fd).getBoolean("resultStatus", true));
    }
}
