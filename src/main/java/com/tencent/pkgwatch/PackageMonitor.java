/*
 * Watches system broadcasts for packages being added, removed or replaced and forwards each
 * package name to one listener. A single shared instance keeps the context from its first
 * getInstance call. setListener must come before startMonitoring, which registers the receiver,
 * because onReceive calls the listener unchecked; stopMonitoring unregisters the receiver
 * afterwards.
 */
package com.tencent.pkgwatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class PackageMonitor {
    private static PackageMonitor instance;

    private Context mContext;

    private PackageReceiver receiver;

    private PackageChangeListener listener;

    private PackageMonitor(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation; later calls ignore their context argument and return the first
     * instance.
     */
    public static PackageMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (PackageMonitor.class) {
                if (instance == null) {
                    instance = new PackageMonitor(context);
                }
            }
        }
        return instance;
    }

    public void setListener(PackageChangeListener listener) {
        this.listener = listener;
    }

    public void startMonitoring() {
        // Create Receiver and register it
        receiver = new PackageReceiver();
        receiver.register();

    }

    public void stopMonitoring() {
        // Throws if called before startMonitoring, since receiver is still null then.
        receiver.unregister();
    }

    private final class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName;

            // -1: no replacing extra, 0: part of an update, 1: not part of an update
            Bundle extras = intent.getExtras();
            int replacing = -1;
            if ((extras != null) && (extras.containsKey(Intent.EXTRA_REPLACING))) {
                if (extras.getBoolean(Intent.EXTRA_REPLACING)) {
                    replacing = 0;
                } else {
                    replacing = 1;
                }
            }

            // During an update the system also sends ADDED and REMOVED with EXTRA_REPLACING true;
            // skipping those means the listener sees a single onPackageReplaced call instead.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED) && (replacing != 0)) {
                // The data string has the form package:name, and package: is 8 characters, so
                // package:com.tencent.mtt yields com.tencent.mtt.
                packageName = intent.getDataString().substring(8);
                listener.onPackageAdded(packageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && (replacing != 0)) {
                packageName = intent.getDataString().substring(8);
                listener.onPackageRemoved(packageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                packageName = intent.getDataString().substring(8);
                listener.onPackageReplaced(packageName);
            }

        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.setPriority(Integer.MAX_VALUE);
            // These broadcasts carry a package: URI, so without this scheme the filter would match
            // none of them.
            filter.addDataScheme("package");
            mContext.registerReceiver(this, filter);
        }

        public void unregister() {
            mContext.unregisterReceiver(this);
        }
    }
}
