/*
 * Routes AIDL requests by the bundle's "methodName" to four handlers: registering a client
 * callback, handing out a read-only descriptor for a shared file, writing a file sent as a
 * descriptor, and granting a package access to its shared folders. Each handler replies through
 * the MultiAidlCallBack with a BundleFactory success bundle, or through replyError when an
 * exception escapes. The injected FileShareService supplies each package's shared folders and does
 * the writes. A null bundle or callback ends a request without a reply.
 */
package app.aidl.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import app.aidl.MultiFunctionAidl;
import app.aidl.MultiFunctionAidlUtil;
import app.aidl.MultiAidlCallBack;
import app.fileshare.api.FileShareService;
import app.fileshare.api.RequestHandler;
import app.fileutil.BundleFactory;
import app.fileutil.FileDescriptorStreams;
import app.fileutil.FileProviderUtil;

import com.vivo.notes.db.NoteProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

/**
 * 处理aidl请求
 *
 */
public class NoteRequestHandler implements RequestHandler {

    private static final String TAG = "NoteAidlServiceProvide";

    /**
     * Every failure reply from replyError carries this code.
     */
    private static final int ERROR_CODE_GENERAL = -1;

    /**
     * May be null, and each handler treats that differently; handleAddFileShare also casts it to
     * Context.
     */
    private FileShareService fileShare;

    public NoteRequestHandler(FileShareService fileShare) {
        this.fileShare = fileShare;
    }

    /**
     * Authorizes the files in the requesting package's shared folders for that package and replies
     * with the list under returnFileShareList. A null service ends it silently. A service that is
     * not a Context makes the cast throw ClassCastException, which ends in the failure reply.
     */
    private void handleAddFileShare(Bundle bundle, MultiAidlCallBack callback) {
        try {
            if (callback == null) {
                VLog.d(TAG, "registerClientCallBack callBack is null");
                return;
            }
            // 获取包名
            String paramsPackageName = bundle.getString("paramsPackageName");
            VLog.d(TAG, "addShareFilePath packageName = " + paramsPackageName);
            if (fileShare == null) {
                VLog.d(TAG, "mFileShare is null");
                return;
            }
            List<String> notePaths = fileShare.getSharedPaths(paramsPackageName);
            // A null list only skips this logging; it is still passed to authorizeFolderFiles.
            if (notePaths != null) {
                for (String filePath : notePaths) {
                    VLog.d(TAG, "the server provides a shared path filePath = "+ filePath);
                }
            }
            // 获取共享列表
            ArrayList<String> notePathList = FileProviderUtil.authorizeFolderFiles((Context)fileShare, paramsPackageName, notePaths);
            Bundle resultBundle = BundleFactory.createSuccessBundle();
            resultBundle.putStringArrayList("returnFileShareList", notePathList);
            callback.onResult(resultBundle);
        } catch (Exception e) {
            e.printStackTrace();
            replyError(callback, "addShareFilePath", e);
        }
    }

    /**
     * Replies with a read-only descriptor for paramsFilePath only when the path lies inside a
     * folder shared with paramsPackageName; a null service counts as sharing no folder. Any
     * exception becomes a failure reply, including the SecurityException for an unshared path and
     * a failed open.
     */
    private void handleGetFileDescriptor(Bundle bundle, MultiAidlCallBack callback) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            if (bundle == null) {
                VLog.d(TAG, "bundle is null");
                return;
            }
            String filePath = bundle.getString("paramsFilePath");
            // Only a file inside one of the shared folders is handed out; anything else takes the error reply
            boolean shared = false;
            List<String> sharedPaths = fileShare == null ? null : fileShare.getSharedPaths(bundle.getString("paramsPackageName"));
            if (sharedPaths != null) {
                for (String sharedPath : sharedPaths) {
                    // The OR keeps earlier matches, so one containing folder is enough: with
                    // folders /a and /b and path /b/x, the flag goes false, then true.
                    shared |= NoteProvider.isInsideFolder(sharedPath, filePath);
                }
            }
            if (!shared) {
                // Thrown so the catch sends the usual failure reply; the path reaches only the
                // log.
                throw new SecurityException("file is not shared, filePath = " + filePath);
            }
            // 获取文件描述
            parcelFileDescriptor = ParcelFileDescriptor.open(
                new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            Bundle resultBundle = BundleFactory.createSuccessBundle();
            resultBundle.putParcelable("returnGetFileDescriptorByFilePath", parcelFileDescriptor);
            callback.onResult(resultBundle);
        } catch (Exception e) {
            e.printStackTrace();
            VLog.d(TAG, "getFileDescriptorByFilePath: exception", e);
            replyError(callback, "getFileDescriptor", e);
        } finally {
            // A callback in this process holds this very descriptor; a remote one got its own copy.
            if (parcelFileDescriptor != null && (callback == null || !(callback.asBinder() instanceof Binder))) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps the binder in paramsClientCallBack as a MultiFunctionAidl, stores it in the
     * MultiFunctionAidlUtil singleton and replies success. The callback is checked outside the
     * try, so a null one is only logged.
     */
    private void handleRegisterCallback(Bundle bundle, MultiAidlCallBack callback) {
        if (callback == null) {
            VLog.d(TAG, "registerClientCallBack callBack is null");
            return;
        }
        try {
            if (bundle == null) {
                VLog.d(TAG, "registerClientCallBack bundle is null");
                return;
            }
            IBinder aidl = bundle.getBinder("paramsClientCallBack");
            MultiFunctionAidl clientCallbackInterface = MultiFunctionAidl.MultiFunctionAidlStub.asInterface(aidl);
            MultiFunctionAidlUtil.getInstance().setAidl(clientCallbackInterface);
            Bundle resultBundle = BundleFactory.createSuccessBundle();
            callback.onResult(resultBundle);
        } catch (Exception e) {
            e.printStackTrace();
            replyError(callback, "registerClientCallBack", e);
        }
    }

    /**
     * The client gets only the method name, not the exception text. An exception from onResult
     * itself is caught here, so no Exception escapes from error reporting.
     */
    private void replyError(MultiAidlCallBack callback, String methodName, Exception e) {
        try {
            if (callback != null) {
                VLog.d(TAG, "methodName =" + methodName + " ,exception ", e);
                callback.onResult(BundleFactory.createFailureBundle(ERROR_CODE_GENERAL,
                    " exception : " + methodName));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads the client's data through the descriptor in paramsWriteFile and has fileShare store it
     * as paramsFileName. A null bundle or descriptor returns without a reply.
     */
    private void handleWriteFile(Bundle bundle, MultiAidlCallBack callback) {
        try {
            if (bundle == null) {
                VLog.d(TAG, "bundle is null");
                return;
            }
            ParcelFileDescriptor parcelFileDescriptor = bundle.getParcelable("paramsWriteFile");
            if (parcelFileDescriptor == null) {
                VLog.d(TAG, "writeFile fileDescriptor is null");
                return;
            }
            String fileName = bundle.getString("paramsFileName");
            InputStream inputStream = FileDescriptorStreams.toInputStream(parcelFileDescriptor);
            boolean success = false;
            // 写文件
            if (fileShare != null) {
                success = fileShare.writeFile(fileName, inputStream);
            }
            // Success is sent even when the write failed or fileShare is null; the outcome is only
            // in returnWriteFile.
            Bundle resultBundle = BundleFactory.createSuccessBundle();
            resultBundle.putBoolean("returnWriteFile", success);
            callback.onResult(resultBundle);
        } catch (Exception e) {
            e.printStackTrace();
            VLog.d(TAG, "getFileDescriptorByFilePath: exception", e);
            replyError(callback, "writeFile", e);
        }
    }

    /**
     * 处理请求入口，在这里添加处理不同的methodName
    */
    @Override
    @SuppressLint("NewApi")
    public void handleRequest(Bundle bundle, MultiAidlCallBack callback) {
        if (bundle == null) {
            VLog.d(TAG, "bundle is null");
            return;
        }
        // 根据methodName分配到不同的处理方法中
        String methodName = bundle.getString("methodName");
        // Switching on a null String throws NullPointerException. A missing methodName therefore
        // becomes "", which matches no case and is only logged by default.
        switch (methodName == null ? "" : methodName) {
            // 注册回调
            case "registerClientCallBack":
                handleRegisterCallback(bundle, callback);
                break;
            case "getFileDescriptorByFilePath":
                handleGetFileDescriptor(bundle, callback);
                break;
            // 写文件
            case "writeFile":
                handleWriteFile(bundle, callback);
                break;
            case "addFileShare":
                handleAddFileShare(bundle, callback);
                break;
            default:
                VLog.d(TAG, "The server did not find the corresponding method "
                    + " methodName = " + methodName);
                break;
        }
    }
}
