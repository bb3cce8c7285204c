/*
 * Maps system broadcasts (time, network, screen, media, battery, package, shutdown, locale) and an
 * in-app root broadcast to BackEngine plugin dispatcher events. registerAll attaches the single
 * instance under nine filters at once, guarded by registered so a second call adds nothing, and
 * unregisterAll detaches them all together. Static helpers let other code raise the unlock and
 * power events and read the last cached battery broadcast.
 */
package com.tencent.qqpimsecureglobal.server.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.tencent.qqpimsecureglobal.dao.SettingsDao;
import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;

/**
 * One receiver instance is registered under many filters, and each broadcast is turned into a
 * numeric event for the plugin dispatcher.
 */
public class HostBroadcastReceiver extends BroadcastReceiver {

	public HostBroadcastReceiver() {
		super();
	}

	/**
	 * Guards registerAll and unregisterAll so each instance holds at most one set of
	 * registrations.
	 */
	private boolean registered = false;
	/**
	 * Last battery broadcast seen by any instance; null until one arrives.
	 */
	private static Intent batteryIntent;

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are dropped while the engine or its plugin dispatcher is missing.
		if(BackEngine.getInstance() == null || BackEngine.getInstance().getPluginDispatcher() == null) {
			return;
		}
		if (BackEngine.getInstance() != null&&BackEngine.getInstance().getPluginDispatcher()!=null) {
			// The action is the package name with the suffix appended directly, matching the
			// filter in registerRootReceiver.
			if (action.equals(context.getPackageName()+ "meri_got_root")) {
				BackEngine.getInstance().getPluginDispatcher().sendEventSync(263, null);
			} else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
				BackEngine.getInstance().getPluginDispatcher().sendEventSync(274, null);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// The engine gets the raw connectivity intent before plugins get its extras as
				// event 285.
				BackEngine.getInstance().postNetworkIntent(intent);												
				BackEngine.getInstance().getPluginDispatcher().sendEventSync(285, intent.getExtras());
				
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// Screen on triggers a usage report and sets the service flag before the event;
				// screen off sends the event first and clears the flag afterwards.
				BackService.triggerUsageReport();
				BackEngine.getInstance().setServiceFlag(true);
				BackEngine.getInstance().getPluginDispatcher().sendEventSync(275, null);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				BackEngine.getInstance().getPluginDispatcher().sendEventSync(276, null);
				BackEngine.getInstance().setServiceFlag(false);
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_REMOVED.equals(action)
					|| Intent.ACTION_MEDIA_EJECT.equals(action)) {
				// Media, battery and package events pass the whole intent to plugins under "ret".
				Bundle bundle = new Bundle();
				bundle.putParcelable("ret", intent);
				BackEngine.getInstance().getPluginDispatcher().sendEventSync(277, bundle);
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

				// Cached before dispatch, so getBatteryIntent already returns this intent while
				// plugins handle event 279.
				batteryIntent = intent;


				Bundle bundle = new Bundle();
				bundle.putParcelable("ret", intent);
				BackEngine.getInstance().getPluginDispatcher().sendEventSync(
						279, bundle);

			} else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("ret", intent);
				BackEngine.getInstance().getPluginDispatcher().sendEventSync(
						284, bundle);
			} else if (Intent.ACTION_SHUTDOWN.equals(action) || "android.intent.action.REBOOT".equals(action)) {
			    Bundle bundle = new Bundle();
                bundle.putParcelable("ret", intent);
                // Shutdown and reboot use sendEvent rather than sendEventSync, then disable
                // FastBootReceiver through QQSecureApplication.
                BackEngine.getInstance().getPluginDispatcher().sendEvent(
                        289, bundle);


			    QQSecureApplication.disableReceiver(FastBootReceiver.class);
			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			    String localChangedLanguage = SettingsDao.getInstance().getLanguage();
			    // A locale change starts the BackEngine service action with "b.s.st.id" 16 only
			    // when no language is stored in settings, whether null or empty.
			    if (localChangedLanguage == null || "".equals(localChangedLanguage)) {
			    	Intent intentLanguage = new Intent(
							"com.tencent.qqpimsecureglobal.server.back.BackEngine");
			    	intentLanguage.setPackage(context.getPackageName());
			    	intentLanguage.putExtra("b.s.st.id", 16);
					QQSecureApplication.getContext().startService(intentLanguage);
			    }
			}
		}
	}

	public void registerAll(Context context) {
		if (!registered) {
			registerRootReceiver(context);
			registerTimeSetReceiver(context);
			registerConnectivityReceiver(context);
			registerScreenReceiver(context);
			registerMediaReceiver(context);
			registerBatteryReceiver(context);
			registerPackageReceiver(context);
			registerShutdownReceiver(context);
			registerLocaleReceiver(context);

			registered = true;
		}
	}

	public void registerRootReceiver(Context context) {
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(context.getPackageName() + "meri_got_root");
		// Only senders holding this app's signature permission may report root.
		context.registerReceiver(this, intentFilter, "com.tencent.service.permissions.SELF_PKGNAME_BROADCAST", null);
	}

	public void registerTimeSetReceiver(Context context) {
		IntentFilter tmpFilter = new IntentFilter();
		tmpFilter.addAction(Intent.ACTION_TIME_CHANGED);
		// Integer.MAX_VALUE is the highest priority, which matters only for ordered broadcasts.
		tmpFilter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(this, tmpFilter);
	}

	public void registerConnectivityReceiver(Context context) {
		IntentFilter tmpFilter = new IntentFilter();
		tmpFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		tmpFilter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(this, tmpFilter);
	}

	public void registerScreenReceiver(Context context) {
		IntentFilter tmpFilter = new IntentFilter();
		tmpFilter.addAction(Intent.ACTION_SCREEN_ON);
		tmpFilter.addAction(Intent.ACTION_SCREEN_OFF);
		tmpFilter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(this, tmpFilter);
	}

	// Media状态改变
	public void registerMediaReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: data URI, so the filter must declare this scheme to match
		// them.
		intentFilter.addDataScheme("file");
		context.registerReceiver(this, intentFilter);
	}

	// 电池状态改变
	public void registerBatteryReceiver(Context context) {
		IntentFilter tmpFilter = new IntentFilter();
		tmpFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(this, tmpFilter);
	}

	// package改变
	public void registerPackageReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI and need this scheme to match.
        intentFilter.addDataScheme("package");
        context.registerReceiver(this, intentFilter);
	}

	// shutdown 
	public void registerShutdownReceiver(Context context) {
		IntentFilter tmpFilter = new IntentFilter();
		tmpFilter.addAction(Intent.ACTION_SHUTDOWN);
		tmpFilter.addAction("android.intent.action.REBOOT");
		context.registerReceiver(this, tmpFilter);
	}
	
	//ACTION_LOCALE_CHANGED
	public void registerLocaleReceiver(Context context){
	    IntentFilter intentFilter = new IntentFilter();  
	    intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);  
	    intentFilter.setPriority(Integer.MAX_VALUE);
	    context.registerReceiver(this, intentFilter);  
	}

	public void unregisterAll(Context context) {
		if (registered) {
			// One unregisterReceiver call removes this receiver from every filter it was
			// registered with.
			context.unregisterReceiver(this);
			registered = false;
		}
	}
	
	public static Intent getBatteryIntent() {
		return batteryIntent;
	}

	/**
	 * Event 280 is dispatched only once the engine config is ready and a plugin dispatcher exists.
	 */
	public static void onDeviceUnlocked() {
	    BackService.triggerUsageReport();
	    
		// The usage report is triggered before, and regardless of, the config check.
		if (BackEngine.isConfigReady()) {
			PluginDispatcher pm = BackEngine.getInstance().getPluginDispatcher();
			if (pm != null) {
				pm.sendEventSync(280, null);
			}
		}
	}
	
	public static void notifyPowerEvent() {
		// Needs a live BackEngine instance, since getInstance() is dereferenced here without a
		// null check.
		PluginDispatcher pm = BackEngine.getInstance().getPluginDispatcher();
		if (pm != null) {
			pm.sendEventSync(281, null);
		}
	}
}
