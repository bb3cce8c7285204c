package com.tencent.phoneaccelerate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.ui.activity.PhoneAccelerateActivity;

import java.util.LinkedList;

/**
 * Stops the background apps one at a time: opens each pending app's details screen with the
 * switch on, for AccelerateService to force-stop it; the service's "shut" broadcast moves on to
 * the next, and after the last one the phone accelerate page comes back.
 */
public class AccelerateManager {

    public static final String ACTION_APP_SHUT = "com.bass.securitypro.appshut";

    private static AccelerateManager instance = null;

    private Context mContext;

    private LinkedList<String> pendingPackages = new LinkedList<String>();

    private BroadcastReceiver shutReceiver = null;

    private AccelerateManager(Context context) {
        // The application context is kept because the singleton outlives any activity that asks
        // for it.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used.
     */
    public static synchronized AccelerateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccelerateManager(context);
        }
        return instance;
    }

    public void registerShutReceiver() {
        // Registers once; repeated calls keep the one receiver.
        if (shutReceiver == null) {
            shutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each shut broadcast moves the queue on by one app.
                    shutNextPackage();
                }
            };
            mContext.registerReceiver(shutReceiver, new IntentFilter(ACTION_APP_SHUT));
        }
    }

    public void unregisterShutReceiver() {
        if (shutReceiver != null) {
            mContext.unregisterReceiver(shutReceiver);
            // Cleared so that a later register makes a new receiver.
            shutReceiver = null;
        }
    }

    /** Queues the running apps that are not whitelisted and starts stopping them. */
    public void refreshPendingPackages() {
        // Starts over: apps left from an earlier run are dropped.
        pendingPackages.clear();
        for (AppItem item : AppInfos.getRunningAppItems(mContext)) {
            pendingPackages.add(item.getPackageName());
        }
        // The switch goes on before the first details screen opens, so AccelerateService acts on
        // it.
        AccelerateSwitch.writeSwitch(AccelerateSwitch.MODE_ON);
        // Opens only the first app; the rest follow the shut broadcasts.
        shutNextPackage();
    }

    /** Drops the queue and turns the switch off, when the user leaves or a virus alert shows. */
    public void cancel() {
        pendingPackages.clear();
        AccelerateSwitch.writeSwitch(AccelerateSwitch.MODE_OFF);
        // After cancel, a stop still under way no longer moves the queue.
        unregisterShutReceiver();
    }

    private void shutNextPackage() {
        // poll gives null on an empty queue, which ends the run.
        String pkgName = pendingPackages.poll();
        Intent intent;
        if (pkgName != null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + pkgName));
            // NO_HISTORY keeps the details screens off the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            // The switch goes off first, so the service ignores the screens that follow.
            AccelerateSwitch.writeSwitch(AccelerateSwitch.MODE_OFF);
            intent = new Intent(mContext, PhoneAccelerateActivity.class);
            intent.putExtra("PAGE_ID", 8);
            // CLEAR_TOP with SINGLE_TOP brings back the running page instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // Needed because mContext is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
