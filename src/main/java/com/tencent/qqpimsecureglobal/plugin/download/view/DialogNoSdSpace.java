/*
 * Desktop dialog telling the user there is no free storage space, with one button that opens a
 * cleaning plugin and one that closes. showNoSDSpaceDlg is the entry point: it asks PluginHost to
 * show the dialog only when the service is ready, available space is zero or less, dialogs may be
 * shown, and none is already up. The static isShowing flag ties the request to the dialog's
 * lifecycle.
 */
package com.tencent.qqpimsecureglobal.plugin.download.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.pluginsdk.PluginIntent;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.service.ServiceLauncher;
import com.tencent.qqpimsecureglobal.uilib.components.QDesktopDialogView;

import tcs.EnvChecker;
import tcs.PluginHost;
import tcs.StorageStats;
import tcs.StringLoader;

public class DialogNoSdSpace extends QDesktopDialogView {
	private Activity activity;
	/**
	 * Static, so every caller of showNoSDSpaceDlg sees it; it stays true from the request until
	 * onDestroy.
	 */
	private static boolean isShowing = false;

	public DialogNoSdSpace(Bundle args, Activity act) {
		super(args, act);
		this.activity = act;
		setMessage(StringLoader.getInstance().getString(R.string.space_error));
		setPositiveButton(StringLoader.getInstance().getString(R.string.clean_sd),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        PluginHost.getInstance().startPluginActivity(new PluginIntent(9502721), false);
						// Both buttons finish the hosting activity, which closes the dialog and
						// leads to onDestroy.
						activity.finish();
					}
				});
		setNegativeButton(StringLoader.getInstance().getString(R.string.close),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
	}

	@Override
	public void onCreate() {
		isShowing = true;
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		isShowing = false;
		super.onDestroy();
	}

	public static void showNoSDSpaceDlg() {
		if (ServiceLauncher.getInstance().isReady()) {
			StorageStats.Info spaceInfo = new StorageStats.Info();
			StorageStats.query(spaceInfo);

			if (spaceInfo.availableSize <= 0) {
				if (EnvChecker.canShowDialog() && !isShowing) {
					// Set before the dialog exists, so a second call that arrives before onCreate
					// does not request a duplicate.
					isShowing = true;

					Bundle bundle = new Bundle();


                    PluginHost.getInstance().showDesktopDialog(10682370, bundle);
				}
			}
		}
	}
}
