/*
 * Declares the back engine's three remote calls together with hand-written Binder plumbing for
 * them. Stub is the receiving side: the engine implements the methods on a Stub subclass and hands
 * it out as its binder, and onTransact unpacks each numbered transaction and calls that
 * implementation. A client passes the binder it receives to asInterface, which returns the Stub
 * itself in the same process or a Proxy that writes the same parcel layout and waits for the
 * reply. The parcel carries no field names, so both sides must keep the argument order and
 * transaction codes identical.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the back engine (the AIDL interface, written out): numbered method calls
 * with in/out bundles, and registration of fore-process callbacks.
 */
public interface IBackEngine extends IInterface {

    int callMethod(int what, Bundle in, Bundle out) throws RemoteException;

    void registerCallback(IForeCallback callback) throws RemoteException;

    void unregisterCallback(IForeCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IBackEngine {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact;
         * if the strings differ, enforceInterface throws SecurityException.
         */
        private static final String DESCRIPTOR = "com.tencent.qqpimsecureglobal.server.base.IBackEngine";
        /**
         * The codes follow declaration order, giving 1, 2 and 3; renumbering them on one side only
         * would route calls to the wrong method.
         */
        static final int TRANSACTION_callMethod = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives a null interface rather than a Proxy.
         */
        public static IBackEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls skip parceling and the
            // bundles are shared by reference.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBackEngine) {
                return (IBackEngine) local;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_callMethod: {
                data.enforceInterface(DESCRIPTOR);
                int what = data.readInt();
                // The stub's class loader lets Parcelable values inside the bundles be unpacked.
                Bundle in = data.readBundle(getClass().getClassLoader());
                Bundle out = data.readBundle(getClass().getClassLoader());
                // A caller may send a null out; a fresh bundle means the implementation never sees
                // null and the reply always carries a bundle back.
                if (out == null) {
                    out = new Bundle();
                }
                int result = callMethod(what, in, out);
                // The no-exception header must precede the result, because Proxy calls
                // readException before it reads the int.
                reply.writeNoException();
                reply.writeInt(result);
                reply.writeBundle(out);
                return true;
            }
            case TRANSACTION_registerCallback:
                data.enforceInterface(DESCRIPTOR);
                // A remote callback binder is wrapped in an IForeCallback Proxy, and a null binder
                // reaches the implementation as null.
                registerCallback(IForeCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterCallback:
                data.enforceInterface(DESCRIPTOR);
                unregisterCallback(IForeCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            default:
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBackEngine {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * out travels both ways, as the engine reads ids from it and writes results to it.
             */
            public int callMethod(int what, Bundle in, Bundle out) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeBundle(in);
                    data.writeBundle(out);
                    // Flags 0 make this a two-way call, so it blocks until the engine's onTransact
                    // returns.
                    remote.transact(TRANSACTION_callMethod, data, reply, 0);
                    // Rethrows, in this process, an exception that the engine wrote into the
                    // reply.
                    reply.readException();
                    int result = reply.readInt();
                    Bundle back = reply.readBundle(getClass().getClassLoader());
                    // The caller's own out bundle is updated in place: it is cleared first, so
                    // keys the engine dropped disappear, and it is left untouched when out is
                    // null.
                    if (back != null && out != null) {
                        out.clear();
                        out.putAll(back);
                    }
                    return result;
                } finally {
                    // The parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(IForeCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_registerCallback, callback);
            }

            public void unregisterCallback(IForeCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_unregisterCallback, callback);
            }

            private void sendCallback(int code, IForeCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
