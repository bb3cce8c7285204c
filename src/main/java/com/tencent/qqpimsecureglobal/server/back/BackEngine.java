/*
 * Runs the background-process engine as an Android service that loads plugins, relays calls
 * between plugins and the foreground process, and tears the process down on request. The
 * foreground process reaches it through the binder, whose callMethod routes integer codes to
 * handleAidl, and the engine calls back through the registered IForeCallback list in
 * callBackRemoteMethod2. Start intents carry an integer under "b.s.st.id" that onStart routes to
 * actions, several of which post numbered messages to the handler so the work runs in order on its
 * looper. onCreate posts message 0 for startup, while plugin loading waits for start id 5 and ends
 * in markReady. Static flags shared by the instance and the static helpers record readiness, first
 * run, pending reboot and config state across these paths.
 */
package com.tencent.qqpimsecureglobal.server.back;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.tencent.pluginsdk.PluginCallbackShell;
import com.tencent.qqpimsecureglobal.dao.SettingsDao;
import com.tencent.qqpimsecureglobal.plugin.cloud.tips.update.UpdateInfo;
import com.tencent.qqpimsecureglobal.server.base.IBackEngine;
import com.tencent.qqpimsecureglobal.server.base.IForeCallback;
import com.tencent.qqpimsecureglobal.server.base.MeriService;
import com.tencent.qqpimsecureglobal.server.base.PluginEntry;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;
import com.tencent.qqpimsecureglobal.server.base.ProcessUtils;
import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;
import com.tencent.qqpimsecureglobal.server.base.TimeRecorder;
import com.tencent.qqpimsecureglobal.server.fore.ForegroundHelper;
import com.tencent.qqpimsecureglobal.service.PluginService;
import com.tencent.tmsecure.common.ServiceCenter;
import com.tencent.tmsecure.module.update.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import tcs.Cleaner;
import tcs.PluginRequest;
import tcs.PluginRunner;
import tcs.PushListener;
import tcs.PushManager;
import tcs.SystemInfo;

/**
 * The constructor stores itself in the static instance, and FileWatcher reports changes in the
 * watched plugin directory through onFilesChanged.
 */
public class BackEngine extends MeriService implements FileWatcher.Listener {
    /**
     * Last connectivity intent with extras that handleNetworkChange processed; its NetworkInfo is
     * the "previous" state for the next change, and getLastIntent and AIDL code 25 expose it.
     */
    private static Intent lastNetworkIntent;
    /**
     * Set by killProcessAndRestart and reset to null by its own runnable if the sleep is
     * interrupted or the kill returns.
     */
    public static Thread killThread;
    /**
     * Set only by markReady after a successful plugin load and cleared in onDestroy; isReady and
     * killSelfIfIdle read it.
     */
    private static boolean ready;
    /**
     * Reset in onCreate and set by start id 2; message 4 restarts the foreground service only
     * while it is still false.
     */
    private static boolean firstRunDone;
    /**
     * Set by start id 6 ahead of the delayed kill; while true, callBackRemoteMethod2 returns -1
     * without calling any callback.
     */
    private static boolean rebootPending;
    /**
     * Recorded by killEngine and read on the kill thread in killSelfIfIdle to decide whether a
     * restart alarm is scheduled.
     */
    private static boolean rebootRequested;
    /**
     * Set by start id 10 and not reset in onCreate; gates the silent config-update check and the
     * channel report in handleNetworkChange.
     */
    private static boolean configReady;
    /**
     * Most recently constructed engine, used by the static methods and by listeners that call
     * getInstance().
     */
    private static BackEngine instance;
    private FileWatcher fileWatcher;
    private HostBroadcastReceiver hostReceiver;
    private ScreenEventReceiver screenReceiver;
    private PluginDispatcher pluginDispatcher;
    private PluginService pluginService;
    /**
     * Makes message 2 load plugins at most once per engine instance.
     */
    private boolean pisLoaded;

    /**
     * Foreground callbacks registered through the binder; callBackRemoteMethod2 broadcasts to them
     * and onDestroy kills the list.
     */
    protected RemoteCallbackList<IForeCallback> callbackList;
    protected final IBackEngine.Stub binder;

    private Handler handler;
    /**
     * Mirrors whether fileWatcher is active, so startWatcher and stopWatcher do not repeat a start
     * or a stop.
     */
    private boolean watching;

    static {
        ready = false;
        firstRunDone = false;
        rebootPending = false;
        rebootRequested = false;
        configReady = false;
        killThread = null;
    }

    public BackEngine() {
        fileWatcher = null;
        hostReceiver = null;
        screenReceiver = null;
        pluginDispatcher = null;
        pluginService = null;
        pisLoaded = false;
        callbackList = new RemoteCallbackList<IForeCallback>();
        binder = new IBackEngine.Stub() {
            // Any Throwable from the stub's dispatch, a RemoteException included, reaches the
            // binder layer as a RuntimeException.
            public boolean onTransact(int code, Parcel data,
                    Parcel reply, int flags)
                    throws RemoteException {
                boolean flag;
                try {
                    flag = super.onTransact(code, data, reply, flags);
                } catch (Throwable ex) {
                    throw new RuntimeException(ex);
                }
                return flag;
            }

            // Every foreground request comes through here as an integer code plus two bundles; the
            // returned int is handleAidl's status.
            public int callMethod(int what, Bundle in, Bundle out)
                    throws RemoteException {
                return handleAidl(what, in, out);
            }

            // Null callbacks are ignored; RemoteCallbackList keys entries by the callback's
            // binder, so registering the same binder twice keeps one entry.
            public void registerCallback(IForeCallback callback) {
                if (callback != null) {
                    callbackList.register(callback);
                    String log = "Added callback with id_hash=" + System.identityHashCode(callback);
                }

            }

            public void unregisterCallback(IForeCallback callback) {
                if (callback != null) {
                    String log = "Unregistering callback with id_hash=" + System.identityHashCode(callback);
                    callbackList.unregister(callback);
                }

            }
        };
        // The no-argument Handler binds to the constructing thread's looper, so all of these cases
        // run one at a time on that thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                ComponentName name;
                Bundle data;
                boolean flag;

                switch (msg.what) {
                // Posted from onCreate: creates the dispatcher and watcher, registers receivers
                // after 3 s, runs the first-run check after 5 s and arms the heartbeat alarm.
                case 0: {
                    initPlugins();
                    handler.sendEmptyMessageDelayed(7, 3000);
                    handler.sendEmptyMessageDelayed(4, 5000);
                    scheduleHeartbeat();
                    return;
                }
                case 2: {
                    // Drops further queued load requests; pisLoaded then turns any later message 2
                    // into a no-op.
                    removeMessages(2);
                    if (pisLoaded) {
                        return;
                    }

                    pisLoaded = true;
                    // initPlugins is idempotent, so the dispatcher and plugin service exist before
                    // loadPlugins whichever message ran first.
                    initPlugins();
                    int ret = ((BackPluginManager) PluginManager.getInstance()).loadPlugins();
                    String log = "back engine load pi finish, err: " + ret;
                    // A result of 0 means the load succeeded; any other value stops the service,
                    // so ready stays false.
                    if (ret == 0) {
                        Intent intent = new Intent("com.tencent.qqpimsecureglobal.server.fore.ForeService");
                        intent.setPackage(getPackageName());
                        intent.putExtra("f.s.st.id", 7);
                        // startService returns null when no service matches, and exceptions are
                        // treated the same, so up to three attempts are made; if the first returns
                        // null and the second a component, tries goes 3, 2, 1 and the loop stops.
                        int tries = 3;
                        do {
                            String tryLog = "tell fore service back pis loaded(+" + tries
                                    + ")";
                            try {
                                name = BackEngine.this.startService(intent);
                            } catch (Exception ex) {
                                String errLog = "tell fore service back pis loaded, err: " + ex.getMessage();
                                name = null;
                            }

                            tries = tries - 1;
                        } while (name == null && tries > 0);

                        // The engine is marked ready even when all three notifications to the
                        // foreground service failed.
                        markReady();
                    } else {
                        BackEngine.this.stopSelf();
                        log = "back plugins loaded failed:" + ret;
                    }
                    return;
                }
                case 3: {
                    // Posted 15 s after markReady.
                    System.gc();
                    return;
                }
                case 4: {
                    // Posted 5 s after startup; if start id 2 has not arrived by then, the
                    // foreground process is killed before each attempt and restarted with
                    // "f.s.st.id" 1, up to three attempts.
                    if (!firstRunDone) {
                        Intent intent = new Intent(
                                "com.tencent.qqpimsecureglobal.server.fore.ForeService");
                        intent.setPackage(getPackageName());
                        intent.putExtra("f.s.st.id", 1);
                        int try_cnt = 3;

                        do {
                            String tryLog = "(@after killed) start fore service to init for first run(+"
                                    + try_cnt + ")";
                            ProcessUtils.killProcess("com.tencent.qqpimsecureglobal:fore");
                            try {
                                name = BackEngine.this.startService(intent);
                            } catch (Exception ex) {
                                String errLog = "(@after killed) start fore service, err: " + ex.getMessage();
                                name = null;
                            }

                            --try_cnt;
                        } while (name == null && try_cnt > 0);
                    }

                    return;
                }
                case 6: {
                    // Posted by ResultCallback with the plugin id in arg1, the mode in arg2 and
                    // the boxed result in obj; mode 1 answers the plugin's own callback, while any
                    // other mode broadcasts code 4102 with "p.id" to the foreground callbacks.
                    int pluginId = msg.arg1;
                    int mode = msg.arg2;
                    // ResultCallback always stores an Integer in obj, so this unboxing cast holds
                    // for messages it posts.
                    int result = (Integer) msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putInt("todo", 262);
                    bundle.putInt("ret", result);
                    if (mode == 1) {
                        PluginEntry entry = PluginManager.getInstance().getPlugin(
                                pluginId);
                        if (entry != null) {
                            entry.callback.onCallback(bundle, new Bundle());
                        }
                    } else {
                        bundle.putInt("p.id", pluginId);
                        callBackRemoteMethod2(4102, bundle, null);
                    }

                    return;
                }
                case 7: {
                    // Receivers are created on first use; message 7 is posted only from case 0, so
                    // registration happens once per startup.
                    if (hostReceiver == null) {
                        hostReceiver = new HostBroadcastReceiver();
                    }

                    hostReceiver.registerAll(BackEngine.this);
                    if (screenReceiver == null) {
                        screenReceiver = new ScreenEventReceiver();
                    }

                    screenReceiver.register(BackEngine.this);
                    // Each push notification string is forwarded to the plugin dispatcher under
                    // "ret" as event 264, 265 or 272, looked up through getInstance() at call
                    // time.
                    ServiceCenter.get(PushManager.class).setListener(new PushListener() {
                        public void onStatusChanged(String value) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ret", value);
                            getInstance().getPluginDispatcher().sendEvent(264, bundle);
                        }

                        public void onStateReported(String value) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ret", value);
                            getInstance().getPluginDispatcher().sendEvent(265, bundle);
                        }

                        public void onResultReceived(String value) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ret", value);
                            getInstance().getPluginDispatcher().sendEvent(272, bundle);
                        }
                    });
                    return;
                }
                case 8: {
                    // With plugin id -1, ResultCallback posts nothing back, so the request's
                    // result is dropped.
                    requestPluginLoad(-1, 1);
                    return;
                }
                case 17: {
                    // Reached only through postNetworkIntent's 3 s debounce.
                    handleNetworkChange((Intent) msg.obj);
                    return;
                }
                // Posted by start id 6 after its computed delay; the "c.c" extra becomes the
                // clearCookie argument, false when absent.
                case 18: {
                    flag = false;
                    data = msg.getData();
                    if (data != null) {
                        flag = data.getBoolean("c.c");
                    }

                    killProcessAndRestart(flag);
                    return;
                }
                // Posted by start id 7; the "c.b" extra selects whether killEngine requests a
                // restart.
                case 19: {
                    flag = false;
                    data = msg.getData();
                    if (data != null) {
                        flag = data.getBoolean("c.b", false);
                    }

                    killEngine(flag);
                    return;
                }
                case 20: {
                    // Start ids 11 and 12 post messages 20 and 21, toggling the plugin service's
                    // active state and notifying the host receiver.
                    getPluginService().setActive(true);
                    HostBroadcastReceiver.onDeviceUnlocked();
                    return;
                }
                case 21: {
                    getPluginService().setActive(false);
                    HostBroadcastReceiver.notifyPowerEvent();
                    return;
                }
                case 22: {
                    // Posted by requestGc; enables the FastBootReceiver component.
                    QQSecureApplication.enableComponent(FastBootReceiver.class);
                    return;
                }
                default:
                    break;
                }
            }
        };
        watching = false;
        instance = this;
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returns 0 for handled codes unless the delegate returns otherwise, and -4 for unknown codes;
     * several cases read their ids from the out bundle rather than in, so callers must fill out
     * before the call.
     */
    private int handleAidl(int what, Bundle in, Bundle out) {
        int result;
        String log;
        result = 0;
        log = "aidl msg:" + what;
        switch (what) {
        case 2: {
            // Calls the plugin named by "plugin.request.id" on behalf of "plugin.source.id", both
            // read from out, with mode 1.
            result = PluginManager
                    .getInstance()
                    .callPlugin(out.getInt("plugin.source.id"),
                            out.getInt("plugin.request.id"), 1,
                            in, out);
            break;
        }
        case 7: {
            System.gc();
            break;
        }
        case 8: {
            getPluginDispatcher().handleRequest(in);
            break;
        }
        case 9: {
            // The bundle must use this class's loader before getParcelable, or the
            // PluginCallbackShell cannot be unparceled.
            in.setClassLoader(getClass().getClassLoader());
            int source_id = out.getInt("plugin.source.id");
            int dest_id = in.getInt("plugin.request.id");
            int callback_action = in.getInt("callback.action");
            PluginCallbackShell cb_shell = (PluginCallbackShell) in.getParcelable("callback.shell");
            String destLog = "destId: " + dest_id + ", callbackAction: "
                    + callback_action;
            result = PluginManager
                    .getInstance()
                    .setPluginCallback(source_id, dest_id, 1,
                            callback_action, cb_shell);
            break;
        }
        case 10: {
            // Any obj on the forwarded message is replaced with Integer 0 before it goes to the
            // plugin manager.
            Message msg = (Message) in.getParcelable("callback.msg");
            if (msg != null) {
                msg.obj = 0;
            }
            result = PluginManager
                    .getInstance()
                    .sendCallbackMessage(out.getInt("plugin.request.id"),
                            1, out.getInt("callback.id"),
                            msg);
            break;
        }
        case 11: {
            result = getPluginDispatcher().addTask(in.getInt("todo"),
                    in.getInt("p.id"), 0);
            break;
        }
        case 12: {
            result = getPluginDispatcher().removeTask(in.getInt("todo"),
                    in.getInt("p.id"), 0);
            break;
        }
        case 13: {
            out.putInt("ret", getPluginVersion());
            break;
        }
        case 15: {
            // Mode 0 means that for a positive "p.id", the load result comes back through message
            // 6 as a 4102 broadcast to the foreground callbacks.
            requestPluginLoad(in.getInt("p.id"), 0);
            break;
        }
        case 17: {
            in.setClassLoader(getClass().getClassLoader());
            // The value under "callback.action" is passed as setHostCallback's timeout argument.
            int timeout = in.getInt("callback.action");
            PluginCallbackShell callback = (PluginCallbackShell) in.getParcelable("callback.shell");
            result = PluginManager.getInstance().setHostCallback(1, timeout, callback);
            break;
        }
        case 18: {
            int pid = in.getInt("p.id");
            boolean flag = ((BackPluginManager) PluginManager.getInstance()).isPluginLoaded(pid);
            out.putBoolean("ret", flag);
            break;
        }
        case 20: {
            ArrayList<Integer> pidList = in.getIntegerArrayList("p.i.l");
            if (pidList != null) {
                result = ((BackPluginManager) BackPluginManager.getInstance()).refreshPlugins(pidList);
            }
            break;
        }
        case 21: {
            // Each entry is "id:package"; "12:com.a" maps 12 to "com.a", while "a:b:c" splits into
            // three parts and is skipped, as is an entry with no colon.
            HashMap<Integer, String> pkgNameMap = new HashMap<Integer, String>();
            ArrayList<String> pidPkgList = in.getStringArrayList("p.i.l");
            for (String one : pidPkgList) {
                String[] split = one.split(":");
                if (split != null && split.length == 2) {
                    pkgNameMap.put(Integer.valueOf(split[0]), split[1]);
                }
            }
            result = ((BackPluginManager) BackPluginManager.getInstance())
                    .addPluginPackages(pkgNameMap);
            break;
        }
        case 22: {
            HashMap<Integer, String> pkgNameMap = new HashMap<Integer, String>();
            ArrayList<String> pidPkgList = in.getStringArrayList("p.i.l");
            for (String one : pidPkgList) {
                String[] split = one.split(":");
                if (split != null && split.length == 2) {
                    pkgNameMap.put(Integer.valueOf(split[0]), split[1]);
                }
            }
            result = ((BackPluginManager) BackPluginManager.getInstance())
                    .removePluginPackages(pkgNameMap);
            break;
        }
        case 23: {
            in.setClassLoader(getClass().getClassLoader());
            // Each UpdateInfo in the parcelable list goes to UpdateManager; a null or empty list
            // does nothing and leaves the result 0.
            ArrayList<UpdateInfo> parcelableArrayList = in.getParcelableArrayList("ret");
            if (parcelableArrayList != null && parcelableArrayList.size() > 0) {
                for (UpdateInfo info : parcelableArrayList) {
                    ServiceCenter.get(UpdateManager.class).handleUpdate(info);
                }
            }
            break;
        }
        case 24: {
            ArrayList<Integer> pidList = in.getIntegerArrayList("p.i.l");
            out.putParcelable("p.ul.st", BackPluginManager.getInstance().getUploadState(pidList));
            break;
        }
        case 25: {
            // "ret" is filled only once handleNetworkChange has stored an intent; otherwise out is
            // left unchanged.
            Intent lastIntent = BackEngine.getLastIntent();
            if (lastIntent != null) {
                out.putParcelable("ret", lastIntent);
            }
            break;
        }
        default: {
            result = -4;
            break;
        }
        }
        return result;
    }

    /**
     * Synchronized because a RemoteCallbackList broadcast cannot nest; the result is that of the
     * last callback tried, which is index 0 since the loop runs downward. With two callbacks where
     * index 1 returns 3 and index 0 throws RemoteException, the result is -5; no callbacks gives
     * -998, and any other exception gives -999.
     */
    public synchronized int callBackRemoteMethod2(int id, Bundle in, Bundle out) {
        int result = -1;
        if (rebootPending) {
            return result;
        }

        try {
            if (in == null) {
                in = new Bundle();
            }

            if (out == null) {
                out = new Bundle();
            }

            int count = callbackList.beginBroadcast();
            String countLog = "callBackRemoteMethod(): count=" + count;
            if (count == 0) {
                result = -998;
            }

            --count;
            while (count >= 0) {
                try {
                    IForeCallback callback = callbackList.getBroadcastItem(count);
                    if (callback == null) {
                        String nullLog = "invoke fore engine method(" + id + "), - aidl err: null callback!";
                    } else {
                        String callLog = "onRemoteCallback callback id_hash=" + System.identityHashCode(callback) + " method=" + id;
                        result = callback.invokeMethod(id, in, out);
                    }
                } catch (DeadObjectException dead_ex) {
                    String deadLog = "invoke fore engine method(" + id + "), - the call back is dead";
                } catch (RemoteException ex) {
                    result = -5;
                    String errLog = "invoke fore engine method(" + id + "), - aidl err";
                }

                --count;
            }
        } catch (Exception ex) {
            result = -999;
            String errLog = "invoke fore engine method(" + id + "), - aidl err:"
                    + ex.getMessage();
        } finally {
            // finishBroadcast must pair with beginBroadcast, or the next broadcast on the list
            // fails.
            if (callbackList != null) {
                callbackList.finishBroadcast();
            }
        }
        return result;
    }

    public static BackEngine getInstance() {
        return instance;
    }

    /**
     * Readiness needs both a constructed instance and a successful plugin load.
     */
    public static boolean isReady() {
        return instance != null && ready;
    }

    public void onCreate() {
        super.onCreate();
        String log = "back engine create @ process: "
                + android.os.Process.myPid();
        // Only on SDK levels 5 through 17 is the service put into the foreground through the
        // helper.
        if (SystemInfo.getSdkVersion() >= 5 && SystemInfo.getSdkVersion() < 18) {
            MeriService.ForegroundNotifier helper = new MeriService.ForegroundNotifier(this);
            helper.setForeground(true);
        }

        // Startup runs asynchronously through message 0, while the static flags, which outlive a
        // service instance in the same process, are reset for the new instance; configReady is not
        // reset.
        handler.sendEmptyMessage(0);
        rebootRequested = false;
        rebootPending = false;
        firstRunDone = false;
        BackState.getInstance().onEngineCreate();
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent or a missing extra gives -1, which falls to the default case.
        int what = intent != null ? intent.getIntExtra("b.s.st.id", -1) : -1;
        String startLog = "back engine start:" + what;
        String startLog2 = "back engine start:" + what;
        switch (what) {
        case 2: {
            firstRunDone = true;
            break;
        }
        case 5: {
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
            break;
        }
        case 6: {
            // rebootPending stops foreground callbacks at once, and the kill is delayed so it
            // happens at least 15 s after the recorded time; recorded 4 s ago gives 11000 ms, 20 s
            // ago gives -5000, clamped to 0.
            rebootPending = true;
            long delay = 15000
                    - Math.abs(System.currentTimeMillis()
                            - TimeRecorder.getInstance().getRecordedTime());
            if (delay < 0) {
                delay = 0;
            }

            Message msg = Message.obtain();
            msg.what = 18;
            msg.setData(intent.getExtras());
            handler.sendMessageDelayed(msg, delay);
            String msgx1 = "XX exist software, delayTime:" + delay;
            break;
        }
        case 7: {
            Message msg = Message.obtain();
            msg.what = 19;
            msg.setData(intent.getExtras());
            handler.sendMessage(msg);
            break;
        }
        case 8: {
            // The "ret" extra switches watching of the plugin directory on or off.
            if (intent.getBooleanExtra("ret", false)) {
                startWatcher();
            } else {
                stopWatcher();
            }
            break;
        }
        case 9: {
            ArrayList<Integer> pidList = intent.getIntegerArrayListExtra("p.i.l");
            if (pidList != null) {
                ((BackPluginManager) PluginManager.getInstance()).refreshPlugins(pidList);
            }
            break;
        }
        case 10: {
            // Marks config ready, starts the plugin service if it exists and sends event 282 to
            // the dispatcher.
            configReady = true;
            BackState.getInstance().onConfigReady();
            if (pluginService != null) {
                pluginService.start();
            }

            PluginDispatcher dispatcher = getPluginDispatcher();
            if (dispatcher != null) {
                dispatcher.sendEvent(282, null);
                getApplicationContext();
            }
            break;
        }

        case 11: {
            handler.sendEmptyMessage(20);
            break;
        }
        case 12: {
            handler.sendEmptyMessage(21);
            break;
        }
        case 13: {
            if (pluginService != null) {
                pluginService.refresh();
            }

            break;
        }
        case 15: {
            // Only the first element the iterator gives is compared, and a HashSet has no defined
            // order, so with several foreground packages the one compared is not fixed.
            HashSet<String> fores = ForegroundHelper.getForegroundPackages();
            String foreground = null;
            if (fores != null) {
                Iterator<String> iters = fores.iterator();
                if (iters != null && iters.hasNext()) {
                    foreground = iters.next();
                }
            }

            String pkg = null;
            if (intent != null) {
                pkg = intent.getStringExtra("csh.ky.mx");
            }

            // The engine is killed with a restart only when the "csh.ky.mx" package matches that
            // foreground package.
            if (pkg != null && pkg.equals(foreground)) {
                killEngine(true);
            }
            break;
        }
        case 16: {
            String lang = SettingsDao.getInstance().getLanguage();
            // A null or empty saved language falls back to the system locale.
            Locale locale = ((lang != null) && !"".equals(lang)) ? new Locale(lang)
                    : Resources.getSystem().getConfiguration().locale;
            ((BackPluginManager) PluginManager.getInstance()).setLocale(locale);

            // restart plugin 119 if it is running
            boolean running = false;
            // An exception from isRunning counts as not running, so plugin 119 is left alone.
            try {
                running = PluginRunner.isRunning(119);
            } catch (Exception e) {
            }
            if (running) {
                PluginRunner.stop(119);
                PluginRunner.start(119);
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("ret", intent);
            // The event is sent synchronously with the start intent under "ret", so it is handled
            // before the foreground process is killed.
            getInstance().getPluginDispatcher().sendEventSync(290, bundle);

            ProcessUtils.killProcess("com.tencent.qqpimsecureglobal:fore");
            break;
        }
        default:
            break;
        }
    }

    public void onDestroy() {
        // ready is cleared first so that killSelfIfIdle below sees the engine as idle; the process
        // is killed only if BackService is also not running.
        ready = false;
        stopWatcher();
        if (hostReceiver != null) {
            hostReceiver.unregisterAll(this);
        }

        if (screenReceiver != null) {
            screenReceiver.unregister(this);
        }

        // kill unregisters every callback and makes further register calls on the list fail.
        callbackList.kill();
        killSelfIfIdle();
        super.onDestroy();
    }

    public static void stopEngine() {
        if (instance != null) {
            instance.stopSelf();
        }
    }

    private void initPlugins() {
        // This runs only once. Both message 0 and message 2 call it, and the null check on
        // pluginDispatcher makes the second call do nothing.
        if (pluginDispatcher == null) {
            pluginDispatcher = new PluginDispatcher();
            pluginService = PluginService.getInstance();
            if (fileWatcher != null) {
                fileWatcher.stopWatching();
            }

            // The watcher is created on the private "p_raw" directory but starts watching only
            // when start id 8 asks for it.
            String configPath = getDir("p_raw", Context.MODE_PRIVATE).getAbsolutePath();
            fileWatcher = new FileWatcher(configPath, this);
        }
    }

    private void markReady() {
        ready = true;
        // Posts message 3, which requests garbage collection 15 s later.
        handler.sendEmptyMessageDelayed(3, 15000);
    }

    public void requestGc() {
        handler.sendEmptyMessage(22);
    }

    /**
     * Order matters: plugin 122 is told first, then the plugin manager is destroyed, both services
     * are stopped, the exit flags are stored and cleanup runs, and only after that does a separate
     * thread kill this process 2 s later.
     */
    private void killProcessAndRestart(boolean clearCookie) {
        Bundle bundle = new Bundle();
        bundle.putInt("todo", 8024076);
        bundle.putInt("run.type", 1);
        BackPluginManager.getInstance().callPlugin(-1, 122, 1,
                bundle, new Bundle());
        PluginManager.getInstance().onDestroy();
        BackService.stopService();
        stopEngine();
        SettingsDao.getInstance().setClearFlag(clearCookie);
        QQSecureApplication.setExitFlag(clearCookie);
        Cleaner.cleanUp();
        killThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // If the sleep is interrupted the kill is skipped and the process keeps
                    // running.
                    Thread.sleep(2000);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (InterruptedException e) {
                }
                killThread = null;
            }
        });
        killThread.start();
    }

    /**
     * Does not kill the process itself; once the service is destroyed, onDestroy calls
     * killSelfIfIdle, which reads rebootRequested to decide whether a restart alarm is set. The
     * exit flag is stored only when no restart is requested.
     */
    public void killEngine(boolean reboot) {
        String log = "CRASH - killBackEngine, reboot: " + reboot;
        rebootRequested = reboot;
        Bundle bundle = new Bundle();
        bundle.putInt("todo", 8024323);
        bundle.putInt("run.type", 1);
        BackPluginManager.getInstance().callPlugin(-1, 122, 1,
                bundle, new Bundle());
        BackService.stopService();
        stopEngine();
        Cleaner.cleanUp();
        if (!rebootRequested) {
            QQSecureApplication.setExitFlag(true);
        }
    }

    private void startWatcher() {
        if ((fileWatcher != null) && !watching) {
            watching = true;
            fileWatcher.startWatching();
        }
    }

    private void stopWatcher() {
        if ((fileWatcher != null) && watching) {
            watching = false;
            fileWatcher.stopWatching();
        }
    }

    @Override
    public void onFilesChanged(HashSet<String> files) {
        if (files != null) {
            ArrayList<String> packages = new ArrayList<String>();
            packages.addAll(files);
            Intent intent = new Intent("com.tencent.qqpimsecureglobal.server.fore.ForeService");
            intent.setPackage(getPackageName());
            intent.putExtra("f.s.st.id", 2);
            intent.putStringArrayListExtra("p.f.c.ls", packages);
            startService(intent);
        }
    }

    public PluginDispatcher getPluginDispatcher() {
        return pluginDispatcher;
    }

    public PluginService getPluginService() {
        return pluginService;
    }

    public int getPluginVersion() {
        return PluginRequest.version;
    }

    /**
     * On a device that isMi2Device matches, the first call stores a persistent flag and proceeds,
     * and every later call returns without requesting a load.
     */
    public void requestPluginLoad(int pluginId, int mode) {
        if (isMi2Device()) {
            if (SettingsDao.getInstance().isMi2Fixed()) {
                return;
            }

            SettingsDao.getInstance().setMi2Fixed(true);
        }

        // The result arrives through ResultCallback, which posts message 6 only for a positive
        // plugin id.
        PluginRequest.request(new ResultCallback(pluginId, mode));
    }

    private static boolean isMi2Device() {
        // True only for the exact model string whose incremental version has exactly two
        // dot-separated parts; "5.1" splits into two items and matches, "5.1.2" does not.
        String model = Build.MODEL;
        String inc = Build.VERSION.INCREMENTAL;
        if (model != null && inc != null && model.equals("MI 2")) {
            String[] items = inc.split("\\.");
            if (items != null && items.length == 2) {
                return true;
            }
        }

        return false;
    }

    public void postNetworkIntent(Intent intent) {
        // Debounces connectivity changes: a pending message 17 is removed, so for intents at 0 s
        // and 1 s only the second is handled, at 4 s.
        handler.removeMessages(17);
        Message msg = Message.obtain();
        msg.what = 17;
        msg.obj = intent;
        handler.sendMessageDelayed(msg, 3000);
    }

    /**
     * If the previous network was connected, only a change from a non-Wi-Fi to a connected Wi-Fi
     * network acts, sending event 288. Otherwise a newly connected network notifies BackService
     * and sends 287 for Wi-Fi or 286 for other types. An intent without extras, or any exception,
     * leaves lastNetworkIntent unchanged.
     */
    private void handleNetworkChange(Intent intent) {
        try {

            Object last_networkinfo_obj = null;
            if (intent != null && intent.getExtras() != null) {
                Parcelable networkInfoPar = intent.getExtras().getParcelable(
                        "networkInfo");
                NetworkInfo networkInfo = null;
                // instanceof is false only for null here, so a missing "networkInfo" extra leaves
                // networkInfo null and counts as disconnected.
                if (networkInfoPar instanceof Parcelable) {
                    networkInfo = (NetworkInfo) networkInfoPar;
                }
                if (lastNetworkIntent != null) {
                    last_networkinfo_obj = lastNetworkIntent.getExtras()
                            .getParcelable("networkInfo");
                }
                if (last_networkinfo_obj != null
                        && ((NetworkInfo) last_networkinfo_obj).isConnected()) {

                    if (((NetworkInfo) last_networkinfo_obj).getType() != ConnectivityManager.TYPE_WIFI
                            && networkInfo != null
                            && networkInfo.isConnected()
                            && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                        if (configReady) {
                            boolean ask = SettingsDao.getInstance().isSilentUpdateEnabled();
                            // Out of date when at least 1,440,000 ms (24 minutes) have passed
                            // since the last config update; the absolute value makes a future
                            // timestamp count by its distance too.
                            boolean isOutOfDate = Math
                                    .abs(System.currentTimeMillis()
                                            - SettingsDao.getInstance().getLastConfigUpdateTime()) >= 1440000L;
                            // The update request goes to plugin 115 only when the silent-update
                            // setting is on and the config is out of date.
                            boolean shouldAsk = ask && isOutOfDate;
                            Bundle bundle = new Bundle();
                            bundle.putInt("todo", 7536646);
                            if (shouldAsk) {
                                ((BackPluginManager) BackPluginManager
                                                .getInstance()).sendToPlugin(
                                                115, bundle);
                            }
                            String log = "XX ask PiCloud update config silently(1) ? "
                                    + shouldAsk;
                        }

                        getInstance().getPluginDispatcher()
                                .sendEvent(288, null);
                    }

                } else if (networkInfo != null && networkInfo.isConnected()) {
                    BackService.onNetworkConnected();
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (configReady) {
                            boolean ask = SettingsDao.getInstance().isSilentUpdateEnabled();
                            boolean isOutOfDate = Math
                                    .abs(System.currentTimeMillis()
                                            - SettingsDao.getInstance().getLastConfigUpdateTime()) >= 1440000L;
                            boolean shouldAsk = ask && isOutOfDate;
                            Bundle bundle = new Bundle();
                            bundle.putInt("todo", 7536646);
                            if (shouldAsk) {
                                ((BackPluginManager) BackPluginManager
                                                .getInstance()).sendToPlugin(
                                                115, bundle);
                            }
                            String log = "XX ask PiCloud update config silently(2) ? "
                                    + shouldAsk;
                            // In the Wi-Fi branch the channel report is sent only once config is
                            // ready, alongside the update check.
                            ChannelReporter.reportChannelInfo();
                        }

                        getInstance().getPluginDispatcher()
                                .sendEvent(287, null);
                    } else {
                        if (configReady) {
                            ChannelReporter.reportChannelInfo();
                        }
                        getInstance().getPluginDispatcher()
                                .sendEvent(286, null);
                    }
                }

                lastNetworkIntent = intent;
            }
        } catch (Exception ex) {
        }

    }

    public static Intent getLastIntent() {
        return lastNetworkIntent;
    }

    /**
     * Acts only when BackService is not running and the engine is not ready; on a new thread it
     * sets the restart alarm if one was requested, waits 500 ms, then kills the foreground process
     * and this one.
     */
    public static void killSelfIfIdle() {
        if (!BackService.running && !ready) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (rebootRequested) {
                            scheduleRestart();
                        }

                        Thread.sleep(500);
                        ProcessUtils.killProcess("com.tencent.qqpimsecureglobal:fore");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (InterruptedException e) {
                    }
                }
            }).start();
        }
    }

    /**
     * The alarm starts this service 2 s later with "b.s.st.id" 3; onStart has no case 3, so the
     * effect is a fresh service whose onCreate runs startup.
     */
    public static void scheduleRestart() {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqpimsecureglobal.server.back.BackEngine");
        intent.setPackage(QQSecureApplication.getContext().getPackageName());
        intent.putExtra("b.s.st.id", 3);
        PendingIntent pintent = PendingIntent.getService(
                QQSecureApplication.getContext(), 0, intent, 0);
        AlarmManager alarm = (AlarmManager) QQSecureApplication.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pintent);
    }

    public synchronized void setServiceFlag(boolean enabled) {
        getPluginService().setServiceFlag(enabled);
    }

    public static boolean isConfigReady() {
        return configReady;
    }

    /**
     * Repeats every 1,800,000 ms (30 minutes), first firing 30 minutes from now; the fixed request
     * code with FLAG_UPDATE_CURRENT means rescheduling replaces the same PendingIntent's alarm
     * instead of adding one, and ELAPSED_REALTIME does not wake the device.
     */
    private void scheduleHeartbeat() {
        Context context = QQSecureApplication.getContext();
        Intent alarmIntent = new Intent(context, BackTimerReceiver.class);
        alarmIntent.putExtra("ALARM_TYPE_KEY", 1001);
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, 1314,
                        alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1800000L,
                1800000L, pendingIntent);
    }

    /**
     * Moves a load result onto the engine's handler thread as message 6; results for a
     * non-positive plugin id, such as the -1 from message 8, are dropped.
     */
    class ResultCallback implements PluginRequest.Callback {
        private int pluginId;
        private int mode;

        public ResultCallback(int pluginId, int mode) {
            this.pluginId = pluginId;
            this.mode = mode;
        }

        public void onResult(int result) {
            if (pluginId > 0) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.arg1 = pluginId;
                msg.arg2 = mode;
                msg.obj = result;
                BackEngine.this.handler.sendMessage(msg);
            }
        }
    }
}
