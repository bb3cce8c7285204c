/*
 * Carries one numbered call, invokeMethod, across Binder. The fore side subclasses Stub and passes
 * it to the engine, and the engine wraps the binder it receives with asInterface and calls the
 * resulting Proxy. The Proxy parcels what and in, blocks for the reply, and copies the returned
 * bundle into out. Unlike IBackEngine, out travels in one direction only, so the receiving side
 * always starts from an empty bundle.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the fore process registers with the back engine (the AIDL interface, written out).
 */
public interface IForeCallback extends IInterface {

    int invokeMethod(int what, Bundle in, Bundle out) throws RemoteException;

    abstract class Stub extends Binder implements IForeCallback {
        /**
         * Must match on both ends; enforceInterface throws SecurityException on a mismatch.
         */
        private static final String DESCRIPTOR = "com.tencent.qqpimsecureglobal.server.base.IForeCallback";
        static final int TRANSACTION_invokeMethod = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IForeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IForeCallback) {
                return (IForeCallback) local;
            }
            // In the same process the Stub is returned directly, and no parceling happens.
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_invokeMethod) {
                data.enforceInterface(DESCRIPTOR);
                int what = data.readInt();
                Bundle in = data.readBundle(getClass().getClassLoader());
                // out is never sent by Proxy, so the implementation gets a new, empty bundle on
                // every call.
                Bundle out = new Bundle();
                int result = invokeMethod(what, in, out);
                // Written before the result, because Proxy reads the exception header first.
                reply.writeNoException();
                reply.writeInt(result);
                reply.writeBundle(out);
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IForeCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public int invokeMethod(int what, Bundle in, Bundle out) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeBundle(in);
                    // Flags 0 make the call wait until the fore side's onTransact has returned.
                    remote.transact(TRANSACTION_invokeMethod, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    Bundle back = reply.readBundle(getClass().getClassLoader());
                    if (back != null && out != null) {
                        // putAll merges without clearing: if out held "a" and the reply held "b",
                        // out ends with both keys.
                        out.putAll(back);
                    }
                    return result;
                } finally {
                    // The parcels are recycled even when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
