/*
 * Carries one Bundle back to a caller over Binder. The receiving side subclasses the stub, whose
 * onTransact unpacks the Bundle and calls onResult, and the calling side uses the proxy, which
 * packs the Bundle into a transaction with code 1. asInterface picks between them: the local
 * object itself when the binder lives in this process under the same descriptor, otherwise a new
 * proxy. Both sides write and read the same sequence: the interface token, a 1 or 0 presence flag,
 * then the Bundle if present.
 */
package app.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 说明：用来接受结果 Bundle 的回调
 */
public interface MultiAidlCallBack extends IInterface {
    abstract class MultiAidlCallBackStub extends Binder implements MultiAidlCallBack {


        private static class MultiAidlCallBackProxy implements MultiAidlCallBack {
            /**
             * Fallback used only when transact returns false; one static field shared by every
             * proxy in the process.
             */
            public static MultiAidlCallBack defaultImpl;
            private IBinder remote;

            MultiAidlCallBackProxy(IBinder remote) {
                this.remote = remote;

            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onResult(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evmerel.cloud.aidl.MultiAidlCallBack");
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call. If the binder did not handle code
                    // 1 and a fallback is set, the call goes to that fallback; otherwise
                    // readException rethrows any exception the remote side reported.
                    if (this.remote.transact(1, _data, _reply, 0) || MultiAidlCallBackStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        MultiAidlCallBackStub.getDefaultImpl().onResult(bundle);
                    }
                } finally {
                    // Both parcels come from Parcel.obtain and go back to the pool even when
                    // transact or the remote call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public MultiAidlCallBackStub() {
            this.attachInterface(this, "com.evmerel.cloud.aidl.MultiAidlCallBack");
        }

        public static MultiAidlCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.evmerel.cloud.aidl.MultiAidlCallBack");
            if (iin == null || !(iin instanceof MultiAidlCallBack)) {
                return new MultiAidlCallBackProxy(obj);
            }
            return (MultiAidlCallBack) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public static MultiAidlCallBack getDefaultImpl() {
            return MultiAidlCallBackProxy.defaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:

                    Bundle bundle;
                    // Rejects a transaction whose token is not this interface's descriptor before
                    // any payload is read.
                    data.enforceInterface("com.evmerel.cloud.aidl.MultiAidlCallBack");
                    if (data.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    onResult(bundle);
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query with the interface name, without calling onResult.
                case 1598968902:
                    reply.writeString("com.evmerel.cloud.aidl.MultiAidlCallBack");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onResult(Bundle bundle) throws RemoteException;
}
