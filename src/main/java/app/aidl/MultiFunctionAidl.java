/*
 * Binder interface for one request, execute, which sends a Bundle of parameters together with a
 * MultiAidlCallBack through which the receiver can report back. As in MultiAidlCallBack, the stub
 * runs on the receiving side and the proxy on the calling side, and asInterface returns either the
 * local object or a proxy. The transaction with code 1 holds the interface token, a 1 or 0
 * presence flag, the Bundle if present, then the callback's binder, and onTransact reads them in
 * that same order.
 */
package app.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiFunctionAidl extends IInterface {
    abstract class MultiFunctionAidlStub extends Binder implements MultiFunctionAidl {
        private static class MultiFunctionAidlProxy implements MultiFunctionAidl {
            public static MultiFunctionAidl defaultImpl;
            private IBinder remote;

            MultiFunctionAidlProxy(IBinder remote) {
                this.remote = remote;
            }

            public void execute(Bundle params, MultiAidlCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evmerel.cloud.aidl.MultiFunctionAidl");
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, and the receiving side's
                    // MultiAidlCallBackStub.asInterface then yields null, so execute
                    // implementations get a null callBack in that case.
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    // If the remote binder leaves code 1 unhandled and a process-wide default is
                    // set, the request goes to that default; otherwise readException rethrows any
                    // exception reported by the remote side.
                    if (this.remote.transact(1, _data, _reply, 0) || MultiFunctionAidlStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        MultiFunctionAidlStub.getDefaultImpl().execute(params, callBack);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }

        public MultiFunctionAidlStub() {
            this.attachInterface(this, "com.evmerel.cloud.aidl.MultiFunctionAidl");
        }

        public static MultiFunctionAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.evmerel.cloud.aidl.MultiFunctionAidl");
            if (iin == null || !(iin instanceof MultiFunctionAidl)) {
                return new MultiFunctionAidlProxy(obj);
            }
            return (MultiFunctionAidl) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public static MultiFunctionAidl getDefaultImpl() {
            return MultiFunctionAidlProxy.defaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    Bundle bundle;
                    data.enforceInterface("com.evmerel.cloud.aidl.MultiFunctionAidl");
                    if (data.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    // The callback arrives as a plain binder; asInterface wraps it in a proxy
                    // unless it is an object of this process, in which case calls on it are
                    // direct.
                    execute(bundle, MultiAidlCallBack.MultiAidlCallBackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.evmerel.cloud.aidl.MultiFunctionAidl");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void execute(Bundle bundle, MultiAidlCallBack callBack) throws RemoteException;
}
