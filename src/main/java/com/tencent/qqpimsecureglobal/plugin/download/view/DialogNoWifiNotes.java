/*
 * Desktop dialog warning that the device is not on Wi-Fi before downloads go on. Continuing hands
 * the download tasks from the bundle to PluginHost, while cancelling just closes. The arguments
 * carry the tasks under EXTRA_KEY_LISTTASK and a flag under EXTRA_KEY_ISINQQUI that decides
 * whether a title is set.
 */
package com.tencent.qqpimsecureglobal.plugin.download.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.model.AppDownloadTask;
import com.tencent.qqpimsecureglobal.uilib.components.QDesktopDialogView;

import java.util.ArrayList;

import tcs.PluginHost;
import tcs.StringLoader;

public class DialogNoWifiNotes extends QDesktopDialogView {
	private Activity activity;
	private ArrayList<AppDownloadTask> taskList;
	public static final String EXTRA_KEY_LISTTASK = "listtask";
	public static final String EXTRA_KEY_ISINQQUI = "isinqqui";

	public DialogNoWifiNotes(Bundle args, Activity act) {
		super(args, act);
		activity = act;
		boolean isInQqui = args.getBoolean(EXTRA_KEY_ISINQQUI, false);
		taskList = args.getParcelableArrayList(EXTRA_KEY_LISTTASK);

		// The title is set only when the flag is false or absent.
		if (!isInQqui) {
			setTitle(StringLoader.getInstance().getString(R.string.tcqqpimsecure));
		}

		setMessage(StringLoader.getInstance().getString(R.string.notwifi_notes));
		setPositiveButton(StringLoader.getInstance().getString(R.string.continue_down),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With a missing or empty task list, nothing is continued, but the
						// activity still finishes.
						if ((taskList != null) && (taskList.size() > 0)
								&& (PluginHost.getInstance() != null)) {
							PluginHost.getInstance().continueDownloadTasks(taskList);
						}
						activity.finish();
					}
				});
		setNegativeButton(StringLoader.getInstance().getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Releases the task list when the dialog goes away; no button can run after this point.
		taskList = null;
		super.onDestroy();
	}
}
