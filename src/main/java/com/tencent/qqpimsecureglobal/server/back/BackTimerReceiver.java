package com.tencent.qqpimsecureglobal.server.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpimsecureglobal.server.base.PluginManager;

public class BackTimerReceiver extends BroadcastReceiver {

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = (Intent) msg.obj;

				if (intent != null) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						int pid = extras.getInt("p.id", -1);
						int ischeduler = extras.getInt("p.r.tp", -1);

						extras.remove("p.id");
						extras.remove("p.r.tp");
						if (pid != -1) {
							extras.putInt("todo", 273);
							// Route 0 goes through BackPluginManager.sendToPlugin and route 1
							// through PluginManager.callPlugin; any other route, or a missing
							// "p.id", sends nothing.
							if (ischeduler == 0) {
								((BackPluginManager) BackPluginManager.getInstance()).sendToPlugin(pid, extras);
							} else if (ischeduler == 1) {
								PluginManager.getInstance().callPlugin(-1, pid, ischeduler, extras, new Bundle());
							}
						}
					}
				}

				break;
			}

		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = intent;
		mHandler.sendMessage(msg);
	}
}
