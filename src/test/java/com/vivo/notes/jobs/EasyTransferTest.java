package com.vivo.notes.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.IBinder;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;
import com.vivo.easytransfer.service.EasyTransferService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J19: the phone-to-phone transfer binder refuses a caller that fails the signature check. */
@RunWith(RobolectricTestRunner.class)
public class EasyTransferTest {
    @Test
    public void aCallerThatFailsTheSignatureCheckIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyTransferService.class);
        IEasyBackupRestore binder = IEasyBackupRestore.Stub.asInterface(
                Robolectric.buildService(EasyTransferService.class, intent).create().get().onBind(intent));
        List<Integer> finished = new ArrayList<>();
        IEasyBackupRestoreProgressCallBack callback = new IEasyBackupRestoreProgressCallBack() {
            public void onStart(int code) {
            }

            public void onProgressCount(long total, long current) {
            }

            public void onProgressSize(long total, long current) {
            }

            public void onFinish(int code) {
                finished.add(code);
            }

            public IBinder asBinder() {
                return null;
            }
        };
        assertFalse(binder.backup(callback));
        assertEquals(List.of(-3), finished);
        assertNull(binder.getInfo(0));
    }
}
