package com.tencent.viruskiller.scan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.viruskiller.ThreatChecker;
import com.tencent.viruskiller.cache.IgnoredVirusCache;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.model.ScanItem;

import java.io.File;

public class ActionHandler {

	private Context mContext;

	public ActionHandler(Context context) {
		mContext = context;
	}

	VirusRecordCache resultStore = VirusRecordCache.getInstance();
	IgnoredVirusCache entityStore = IgnoredVirusCache.getInstance();

	/**
	 * 按操作类型处理扫描项
	 * 
	 * @param action
	 *            操作类型：1 卸载，2 删除文件，4 忽略
	 * @param vr
	 *            操作所针对的扫描项
	 * @param listener
	 *            删除文件的结果回调，可为null
	 */
	public void handle(int action, ScanItem vr,
			ThreatChecker.ActionCallback listener) {
		switch (action) {
		case 1:// 卸载应用
			uninstallApp(vr,listener);
			break;
		case 2: {
			deleteFile(vr,listener);
		}
			break;

		case 4: {
			removeRecord(vr);
		}
			break;

		}

	}

	private void removeRecord(ScanItem vr) {

		entityStore.add(vr);
		resultStore.remove(vr.getKey());

	}

	private void deleteFile(ScanItem vr,ThreatChecker.ActionCallback ll) {

		boolean deleted = false;
		if (vr.entity.kind == 2) {
			File f = new File(vr.entity.filePath);
			if (f.exists()) {
				deleted = f.delete();
				if (ll != null)
					ll.onResult(deleted);
			} else
			{
				deleted = true;
				if (ll != null)
					ll.onResult(true);
			}
		}
		if (deleted) {
			resultStore.remove(vr.getKey());
		}

	}

	private void uninstallApp(ScanItem vr,ThreatChecker.ActionCallback ll) {

		Uri packageURI = Uri.parse("package:" + vr.entity.packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mContext.startActivity(uninstallIntent);

	}

}
