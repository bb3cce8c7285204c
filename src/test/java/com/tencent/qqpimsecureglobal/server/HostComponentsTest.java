/*
 * Exercises the plugin host's back-end components: the binder interface of BackEngine and the
 * broadcasts it passes on to plugin callbacks, receivers that start BackService or turn themselves
 * back on, the network notification, and the two plugin content providers. setUp resets static
 * state so that one test's registrations and flags don't reach the next. Plugins are
 * PluginCallbackShell recorders that add each incoming Bundle to calls. A callback must be
 * registered before its event is sent. Posted and delayed work runs only when idle moves the main
 * looper's clock forward.
 */
package com.tencent.qqpimsecureglobal.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.pluginsdk.PluginCallbackShell;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.dao.ConfigDao;
import com.tencent.qqpimsecureglobal.server.back.BackEngine;
import com.tencent.qqpimsecureglobal.server.back.BackPiContentProvider;
import com.tencent.qqpimsecureglobal.server.back.BackService;
import com.tencent.qqpimsecureglobal.server.back.BackTimerReceiver;
import com.tencent.qqpimsecureglobal.server.back.FastBootReceiver;
import com.tencent.qqpimsecureglobal.server.back.ScreenEventReceiver;
import com.tencent.qqpimsecureglobal.server.base.IBackEngine;
import com.tencent.qqpimsecureglobal.server.base.NetworkChanged;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;
import com.tencent.qqpimsecureglobal.server.fore.ForePiContentProvider;
import com.tencent.qqpimsecureglobal.service.TaskMonitorReceiver;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The plugin host's services, receivers and providers. */
@RunWith(RobolectricTestRunner.class)
public class HostComponentsTest {

    private Application app;
    /**
     * Filled by every recorder in order; tests read it by index, so the first delivered call is
     * index 0.
     */
    private final ArrayList<Bundle> calls = new ArrayList<Bundle>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static, so it would otherwise carry over from an earlier test.
        BackService.running = false;
        // The PluginManager singleton outlives each test, so onDestroy is called on it before
        // every test.
        PluginManager.getInstance().onDestroy();
    }

    /** A plugin that records each call it gets. */
    private PluginCallbackShell recorder() {
        // Only the incoming Bundle is kept; the out Bundle is left empty.
        return new PluginCallbackShell(new PluginCallbackShell.Callback() {
            public void onCallback(Bundle in, Bundle out) {
                calls.add(in);
            }
        });
    }

    /**
     * Robolectric's main looper is paused, so messages posted with a delay run only once its clock
     * has been moved past their time.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Four seconds of idling lets the engine's delayed start-up work run before any call. Because
     * the binder comes from the same process, asInterface gives back the local stub, so each
     * callMethod is a direct call.
     */
    private IBackEngine startEngine() {
        BackEngine engine = Robolectric.buildService(BackEngine.class).create().get();
        idle(4);
        return IBackEngine.Stub.asInterface(engine.onBind(new Intent()));
    }

    @Test
    public void engineAnswersBinderCallsAndRelaysHostBroadcasts() throws Exception {
        IBackEngine engine = startEngine();
        Bundle out = new Bundle();
        // Method 13 is expected to return 0 and write ret 1 into out, while an unknown method id
        // such as 99 returns -4.
        assertEquals(0, engine.callMethod(13, new Bundle(), out));
        assertEquals(1, out.getInt("ret"));
        assertEquals(-4, engine.callMethod(99, new Bundle(), new Bundle()));

        Bundle register = new Bundle();
        register.putInt("plugin.request.id", 500);
        register.putParcelable("callback.shell", recorder());
        assertEquals(0, engine.callMethod(9, register, new Bundle()));
        Bundle task = new Bundle();
        task.putInt("todo", 274);
        task.putInt("p.id", 500);
        assertEquals(0, engine.callMethod(11, task, new Bundle()));

        // Dynamically registered receivers get the broadcast through the main looper, so one
        // second of idling is needed before calls is read.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(1);
        assertEquals(1, calls.size());
        assertEquals(274, calls.get(0).getInt("todo"));

        // The root event is taken only from senders holding the app's own signature permission.
        task.putInt("todo", 263);
        assertEquals(0, engine.callMethod(11, task, new Bundle()));
        // The action is the package name with the suffix joined straight on, with no dot between
        // them.
        String root = app.getPackageName() + "meri_got_root";
        app.sendBroadcast(new Intent(root));
        idle(1);
        assertEquals(263, calls.get(1).getInt("todo"));
        int rootReceivers = 0;
        // Exactly one receiver for the root action is expected, and it must require the signature
        // permission.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(root)) {
                assertEquals("com.tencent.service.permissions.SELF_PKGNAME_BROADCAST", w.broadcastPermission);
                rootReceivers++;
            }
        }
        assertEquals(1, rootReceivers);
    }

    @Test
    public void shutdownDisablesFastBootReceiverWhichTurnsItselfBackOn() {
        startEngine();
        PackageManager pm = app.getPackageManager();
        ComponentName fastBoot = new ComponentName(app, FastBootReceiver.class);
        // The engine's shutdown receiver is expected to disable FastBootReceiver. Calling
        // FastBootReceiver directly must then enable it again.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle(1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(fastBoot));
        new FastBootReceiver().onReceive(app, new Intent(app, FastBootReceiver.class));
        idle(1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(fastBoot));
    }

    @Test
    public void backServiceSendsQueuedTipFlagToCloudPluginOnceConfigIsReady() {
        // The recorder is registered before either service starts, so the tip passed on below has
        // a receiver.
        PluginManager.getInstance().setPluginCallback(-1, 115, 1, 0, recorder());
        // This BackEngine start, with b.s.st.id 10, has to come before the tip, since the tip is
        // sent only once config is ready.
        Robolectric.buildService(BackEngine.class,
                new Intent(app, BackEngine.class).putExtra("b.s.st.id", 10)).create().startCommand(0, 1);
        Intent tips = new Intent("action_qqsecure_tips").setClass(app, BackService.class).putExtra("data", 5);
        Robolectric.buildService(BackService.class, tips).create().startCommand(0, 1);
        idle(1);
        assertEquals(7536641, calls.get(0).getInt("todo"));
        assertEquals(5, calls.get(0).getInt("cmd.flag"));
    }

    @Test
    public void timerAlarmReachesItsPlugin() {
        PluginManager.getInstance().setPluginCallback(-1, 300, 1, 0, recorder());
        Intent alarm = new Intent(app, BackTimerReceiver.class).putExtra("p.id", 300).putExtra("p.r.tp", 0);
        new BackTimerReceiver().onReceive(app, alarm);
        idle(1);
        assertEquals(273, calls.get(0).getInt("todo"));
    }

    @Test
    public void screenOnAndTaskCheckStartBackService() {
        // a report was just sent, so screen-on sends none
        app.getSharedPreferences("isNeedReport", Context.MODE_PRIVATE).edit()
                .putLong("lastReportTime", System.currentTimeMillis()).commit();
        // Earlier recorded starts are cleared so that the next reads return the starts made by
        // these two receivers.
        shadowOf(app).clearStartedServices();
        new ScreenEventReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(BackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        new TaskMonitorReceiver().onReceive(app, new Intent(app, TaskMonitorReceiver.class));
        assertEquals(BackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void networkChangeRefreshesConnectionNotification() {
        // With no active network, the receiver is expected to post notification 105 with the Wi-Fi
        // disconnected icon.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new NetworkChanged().onReceive(app, new Intent(app, NetworkChanged.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.drawable.msg_wifi_disconnect, shadowOf(nm).getNotification(105).getSmallIcon().getResId());
    }

    @Test
    public void foreProviderRoutesToConfigProvider() {
        // The provider is registered under its plugin authority so that the resolver sends the
        // URIs below to it.
        Robolectric.buildContentProvider(ForePiContentProvider.class).create(ForePiContentProvider.getPluginAuthority());
        ContentResolver cr = app.getContentResolver();
        // The URI is the plugin prefix, then the child provider name ConfigProvider, then the key.
        Uri key = Uri.parse(ForePiContentProvider.getPluginUriPrefix() + "ConfigProvider/protocol_agreed");
        ContentValues values = new ContentValues();
        values.put("protocol_agreed", false);
        // The insert returns the same URI. The queried row holds the value as the string false in
        // column 1, and ConfigDao sees the same value even with a default of true.
        assertEquals(key, cr.insert(key, values));
        Cursor c = cr.query(key, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("false", c.getString(1));
        c.close();
        assertTrue(!ConfigDao.getInstance().isProtocolAgreed(true));
    }

    @Test
    public void backProviderHasNoChildren() {
        // With no child providers, a query gives null and a delete affects 0 rows.
        Robolectric.buildContentProvider(BackPiContentProvider.class).create(BackPiContentProvider.getPluginAuthority());
        Uri uri = Uri.parse(BackPiContentProvider.getPluginUriPrefix() + "ConfigProvider/x");
        assertNull(app.getContentResolver().query(uri, null, null, null, null));
        assertEquals(0, app.getContentResolver().delete(uri, null, null));
    }
}
