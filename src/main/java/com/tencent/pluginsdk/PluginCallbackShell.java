/*
 * Wraps a Callback in a Binder so it can cross processes as a Parcelable. The creating process
 * holds the real Binder; writeToParcel passes it on, and CREATOR rebuilds a shell around the
 * received binder. onCallback on either side sends the in bundle as a CALL transaction; onTransact
 * runs the callback with a fresh out bundle and writes it to the reply, which the caller copies
 * into its own out.
 */
package com.tencent.pluginsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * A callback that can be parcelled to another process: it carries a binder, and onCallback runs
 * the wrapped Callback in the process that made the shell.
 */
public class PluginCallbackShell implements Parcelable {

    public interface Callback {
        void onCallback(Bundle in, Bundle out);
    }

    /**
     * The one transaction code handled here; any other code goes to Binder's default handling.
     */
    private static final int CALL = IBinder.FIRST_CALL_TRANSACTION;

    private final IBinder binder;

    public PluginCallbackShell(final Callback callback) {
        binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                if (code != CALL) {
                    return super.onTransact(code, data, reply, flags);
                }
                Bundle in = data.readBundle(PluginCallbackShell.class.getClassLoader());
                Bundle out = new Bundle();
                callback.onCallback(in, out);
                // reply is null only for one-way calls; onCallback always passes flags 0, so it
                // gets one.
                if (reply != null) {
                    reply.writeBundle(out);
                }
                return true;
            }
        };
    }

    private PluginCallbackShell(Parcel in) {
        // A shell rebuilt from a parcel holds only the sender's binder and has no Callback of its
        // own.
        binder = in.readStrongBinder();
    }

    /**
     * Fills out with what the callback put into its own out bundle; a dead binder leaves it as is.
     */
    public void onCallback(Bundle in, Bundle out) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeBundle(in);
            // Flags 0 makes this a blocking call that returns after the remote callback has run;
            // in the creating process the callback runs on this same thread.
            binder.transact(CALL, data, reply, 0);
            Bundle result = reply.readBundle(PluginCallbackShell.class.getClassLoader());
            // A null reply bundle or a null out also leaves out unchanged.
            if (result != null && out != null) {
                out.putAll(result);
            }
        } catch (RemoteException e) {
        } finally {
            // Parcels come from a pool, so both are handed back even when the call throws.
            data.recycle();
            reply.recycle();
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }

    public static final Parcelable.Creator<PluginCallbackShell> CREATOR = new Parcelable.Creator<PluginCallbackShell>() {
        public PluginCallbackShell createFromParcel(Parcel in) {
            return new PluginCallbackShell(in);
        }

        public PluginCallbackShell[] newArray(int size) {
            return new PluginCallbackShell[size];
        }
    };
}
