/*
 * Shows a desktop view supplied by a plugin as a full-screen window added through the
 * WindowManager, while this activity only hosts the view's lifecycle. onCreate resolves the plugin
 * from the intent, builds the view and wraps it in a clickable container. It then adds the
 * container as a window of the type given by the key_desktop_window_type extra, which defaults to
 * TYPE_SYSTEM_ALERT. Without a view, or if adding the window fails, the activity finishes.
 * Lifecycle callbacks and activity results are forwarded to the view, and ForegroundHelper is kept
 * told which activity is current.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.pluginsdk.DesktopBaseView;
import com.tencent.pluginsdk.DesktopPlugin;
import com.tencent.qqpimsecureglobal.server.fore.ForegroundHelper;
import com.tencent.qqpimsecureglobal.server.fore.ForegroundMonitor;

import tcs.DesktopUtils;

public class DeskTopActivity extends PluginBaseActivity {
	private WindowManager windowManager;
	private LinearLayout container;
	private DesktopBaseView desktopView;

	/**
	 * Listens for the close-system-dialogs broadcast. A reason extra of either "homekey" or
	 * "recentapps" ends in onCancelByHomeKey on the view.
	 */
	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String Tag = "action: " + action;
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent
						.getStringExtra("reason");
				String Tag2 = "reason: " + reason;

				if (reason != null) {
					if (reason
							.equals("homekey")) {
						Context myContext = DeskTopActivity.this
								.getApplicationContext();
						if (desktopView != null) {
							desktopView.onCancelByHomeKey();
						}
					} else if (reason
							.equals("recentapps")) {
						Context myContext = DeskTopActivity.this
								.getApplicationContext();
						if (desktopView != null) {
							desktopView.onCancelByHomeKey();
						}
					}
				}
			}
		}
	}

	private PluginEntry pluginEntry;
	private HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();

	/**
	 * Builds a centered, match-parent window of the caller's type with RGBA_8888 pixels, which
	 * include an alpha channel.
	 */
	private WindowManager.LayoutParams createLayoutParams(int winType) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		params.type = winType;
		params.format = PixelFormat.RGBA_8888;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		return params;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ForegroundHelper.onActivityCreate(this);
		ForegroundHelper.setCurrentActivity(this);
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The receiver is registered before the view is loaded, and onDestroy unregisters it
		// unconditionally. The pair stays balanced even when onCreate finishes early.
		registerReceiver(homeKeyReceiver, intentFilter);
		desktopView = loadDesktopView();
		container = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		if (desktopView != null) {
			container.addView(desktopView, lp);
		}
		// A click that lands on the container rather than on the view is reported to the view as a
		// touch outside.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (desktopView != null) {
					desktopView.onTouchOutside(DeskTopActivity.this);
				}
			}
		});
		if (desktopView != null) {
			desktopView.onCreate();

			int winType = this.getIntent().getIntExtra(
					"key_desktop_window_type",
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			windowManager = getWindowManager();
			try {
				windowManager.addView(container,
						createLayoutParams(winType));
			} catch (final Exception e) {
				String Tag = "WindowManager addView failed, err: "
						+ e.getMessage();
				this.finish();
			}
		} else {
			this.finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		ForegroundHelper.setCurrentActivity(this);
		if (desktopView != null) {
			desktopView.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ForegroundHelper.setCurrentActivity(this);
		if (desktopView != null) {
			desktopView.onResume();
		}

		ForegroundMonitor.getInstance().notifyResume();
	}

	@Override
	public void onPause() {
		if (desktopView != null) {
			desktopView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		if (desktopView != null) {
			desktopView.onStop();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ForegroundHelper.onActivityDestroy(this);
	}

	@Override
	public void onDestroy() {
		// Removal is skipped when the container is not shown, which covers the case where addView
		// failed in onCreate.
		if (desktopView != null && container != null) {
			if (container.isShown()) {
				windowManager.removeView(container);
			}

			desktopView.onDestroy();
		}
		unregisterReceiver(homeKeyReceiver);
		super.onDestroy();
		ForegroundHelper.onActivityDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		final String TAG = "onActivityResult, requestCode = " + requestCode
				+ ", resultcode = " + resultCode;

		if (data != null) {
			// Unmarshal the result extras with the plugin's class loader
			ClassLoader newClassloader = ForegroundHelper.getPluginClassLoader();
			if (newClassloader != null) {
				data.setExtrasClassLoader(newClassloader);
			}
		}

		if (desktopView != null) {
			desktopView.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private DesktopBaseView loadDesktopView() {
		DesktopBaseView view = null;

		Intent intent = getIntent();
		if (intent != null) {
			Uri privateUri = intent.getData();
			String UriStr = null;
			if (privateUri != null) {
				UriStr = privateUri.toString();
			}

			// The id comes either from a "p.id:<id>" data uri or from the "pivid" extra
			int desktopId = 0;
			// A data URI "p.id:1234" gives id 1234 from the text after the first colon. Otherwise
			// the id comes from the pivid extra, which is -1 when absent.
			if (UriStr != null && UriStr.startsWith("p.id")) {
				int index = UriStr.indexOf(":");
				desktopId = Integer.valueOf(UriStr.substring(index + 1));
			} else {
				desktopId = intent.getIntExtra("pivid", -1);
			}

			// The plugin id is the upper 16 bits of the desktop id, so 0x00050003 gives plugin 5.
			// The unsigned shift turns a missing id of -1 into 65535.
			int pid = desktopId >>> 16;
			pluginEntry = PluginManager.getInstance().getPlugin(pid);
			if (pluginEntry != null) {
				DesktopPlugin desktop = (DesktopPlugin) pluginEntry.plugin;

				if (desktop != null) {
					// The current plugin and the DesktopUtils context are set before
					// createDesktopView is called.
					ForegroundHelper.setCurrentPlugin(pluginEntry.pluginInfo);
					DesktopUtils.setContext(ForegroundHelper.getContext());
					Bundle param = intent.getExtras();
					Bundle copyParameter = null;
					if (param != null) {
						// Copy the extras into a bundle that uses the plugin's class loader
						ClassLoader cl = desktop.getClass().getClassLoader();
						// A Parcel round trip makes the copy. The bundle reads the parcel's data
						// before recycle returns the parcel to the pool, so recycle must stay
						// last.
						Parcel parcel = Parcel.obtain();
						copyParameter = new Bundle(cl);
						param.writeToParcel(parcel, 0);
						parcel.setDataPosition(0);
						copyParameter.readFromParcel(parcel);
						parcel.setDataPosition(0);
						parcel.recycle();
					}
					// The field is assigned here as well as returned, and onCreate then assigns
					// the same value to it again.
					desktopView = desktop.createDesktopView(desktopId,
							copyParameter, this);
					if (desktopView != null) {
						view = desktopView;
					}
				}
			}
		}

		return view;
	}
}
