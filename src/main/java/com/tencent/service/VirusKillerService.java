/*
 * Keeps package-change and screen-on listening running for as long as the service exists. onCreate
 * routes PackageMonitor events into this service, starts monitoring, registers the screen-on
 * receiver and then broadcasts start_timer. onDestroy undoes the same three steps in the same
 * order, ending with stop_timer. Added and replaced packages both become a new_package broadcast,
 * while a removed package produces a UI-update broadcast followed by a remove_package broadcast.
 * Every one of these is sent with the SELF_PKGNAME_BROADCAST permission and carries this app's own
 * package name.
 */
package com.tencent.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.tencent.common.AppResources;
import com.tencent.broadcast.FileInstallScanBroadcastReceiver;
import com.tencent.broadcast.ScreenOnBroadcastReceiver;
import com.tencent.pkgwatch.PackageChangeListener;
import com.tencent.pkgwatch.PackageMonitor;
import com.tencent.qqpimsecureglobal.R;

/**
 * Android service that watches package add, remove and replace events and rebroadcasts them,
 * listens for screen-on and runs the timed scan of APK files on storage while it exists.
 */
public class VirusKillerService extends Service {
    /**
     * The same receiver instance must reach registerReceiver in onCreate and unregisterReceiver in
     * onDestroy, because Android matches a registration by the receiver object.
     */
    public BroadcastReceiver screenOnReceiver = new ScreenOnBroadcastReceiver();
    
    /**
     * Resolved once, when the class is loaded, through the AppResources singleton, so that
     * singleton must be able to answer before this class is first touched; the value goes into
     * every package broadcast as self_package_name.
     */
    public static final String selfPackageName = AppResources.getInstance().getString(R.string.app_pkg_name);
    /**
     * Set only in onCreate; onDestroy dereferences it without a null check and relies on the
     * service lifecycle having run onCreate first.
     */
    private PackageMonitor packageMonitor;

    // 当本服务被开启调用，第一次被开启时调用onCreate，onCreate已经被调用过了则直接调用onStartCommand
    @Override
    public void onCreate() {
        super.onCreate();
        // get package monitor
        this.packageMonitor = PackageMonitor.getInstance(this);
        // Replace is routed to the same handler as add, so receivers get new_package in both cases
        // and cannot tell an update from a fresh install.
        this.packageMonitor.setListener(new PackageChangeListener() {
            @Override
            public void onPackageAdded(String packageName) {
                VirusKillerService.this.onNewPackage(packageName);
            }

            @Override
            public void onPackageRemoved(String packageName) {
                VirusKillerService.this.onPackageRemoved(packageName);
            }

            @Override
            public void onPackageReplaced(String packageName) {
                VirusKillerService.this.onNewPackage(packageName);
            }
        });
        // start monitor
        this.packageMonitor.startMonitoring();
        // register screen on broadcast receiver
        this.registerScreenOnReceiver();
        sendTimerAction("start_timer");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup lives in onCreate, so repeated starts do no extra work and just return the
        // base class start mode.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop monitor
        this.packageMonitor.stopMonitoring();
        // unregister screen on broadcast receiver
        this.unregisterScreenOnReceiver();
        sendTimerAction("stop_timer");
    }

    // Starts or stops the timed scan of the APK files on storage.
    private void sendTimerAction(String timerAction) {
        // An explicit component intent, so only FileInstallScanBroadcastReceiver gets it, and no
        // permission is attached.
        Intent intent = new Intent(this, FileInstallScanBroadcastReceiver.class);
        intent.putExtra("timer_action", timerAction);
        sendBroadcast(intent);
    }

    public void onPackageRemoved(String packageName) {
        // 更新UI
        broadcastUpdateUi(packageName);
        // 报告包名
        broadcastPackageEvent("remove_package", packageName);
    }

    //接收包信息
    public void onNewPackage(String packageName) {
        broadcastPackageAction("new_package", packageName);
    }

    // 报告包名
    private void broadcastPackageAction(String package_action, String packageName) {
        Intent intent = new Intent("com.tencent.VirusKillerBroadcastReceiver");
        intent.putExtra("package_action", package_action);
        intent.putExtra("package_name", packageName);
        intent.putExtra("self_package_name", selfPackageName);
        sendBroadcast(intent, "com.tencent.service.permissions.SELF_PKGNAME_BROADCAST");// 指定只有自己的程序才能接收到该广播
    }
    // 更新UI
    private void broadcastUpdateUi(String packageName) {
        Intent intent = new Intent("ACTION_UPDATEUI");
        intent.putExtra("package_name", packageName);
        intent.putExtra("self_package_name", selfPackageName);
        sendBroadcast(intent, "com.tencent.service.permissions.SELF_PKGNAME_BROADCAST");// 指定只有自己的程序才能接收到该广播
    }
    // 报告包名
    private void broadcastPackageEvent(String package_action, String packageName) {
        // Builds the same intent as broadcastPackageAction, so the new_package and remove_package
        // broadcasts differ only in the package_action extra.
        Intent intent = new Intent("com.tencent.VirusKillerBroadcastReceiver");
        intent.putExtra("package_action", package_action);
        intent.putExtra("package_name", packageName);
        intent.putExtra("self_package_name", selfPackageName);
        sendBroadcast(intent, "com.tencent.service.permissions.SELF_PKGNAME_BROADCAST");// 指定只有自己的程序才能接收到该广播
    }
    // 注册广播接收器
    private void registerScreenOnReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(this.screenOnReceiver, filter);
    }
    // 取消注册广播接收器
    private void unregisterScreenOnReceiver() {
        this.unregisterReceiver(this.screenOnReceiver);
    }
}
