package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.easytransfer.binder.EasyTransferBinder;

/**
 * Stand-in for the phone-clone SDK's bound service: hands the clone app an EasyTransferBinder
 * tied to this service (the binder reads the package manager, package name and context from it).
 */
public class EasyTransferService extends Service {
    private EasyTransferBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new EasyTransferBinder();
            binder.setEasyTransferService(this);
        }
        return binder;
    }
}
