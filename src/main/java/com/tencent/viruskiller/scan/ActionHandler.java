/*
 * Carries out the action chosen for a scan result. Action 1 opens the system uninstall screen for
 * the entity's package, action 2 deletes its file, and action 4 moves it to the ignored list; any
 * other code does nothing. Delete and ignore both drop the item's entry from the shared
 * VirusRecordCache, while uninstall leaves the entry in place and never calls the listener.
 */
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

	/**
	 * Both caches are process-wide singletons, fetched by these field initializers when the
	 * handler is constructed.
	 */
	VirusRecordCache resultStore = VirusRecordCache.getInstance();
	IgnoredVirusCache ignoredStore = IgnoredVirusCache.getInstance();

	/**
	 * 按操作类型处理扫描项
	 * 
	 * @param action
	 *            操作类型：1 卸载，2 删除文件，4 忽略
	 * @param item
	 *            操作所针对的扫描项
	 * @param listener
	 *            删除文件的结果回调，可为null
	 */
	public void handle(int action, ScanItem item,
			ThreatChecker.ActionCallback listener) {
		switch (action) {
		case 1:// 卸载应用
			uninstallApp(item,listener);
			break;
		case 2: {
			deleteFile(item,listener);
		}
			break;

		case 4: {
			removeRecord(item);
		}
			break;

		}

	}

	private void removeRecord(ScanItem item) {

		// The item is added to the ignored cache before its record is dropped, so it stays known
		// even after it leaves the result cache.
		ignoredStore.add(item);
		resultStore.remove(item.getKey());

	}

	private void deleteFile(ScanItem item,ThreatChecker.ActionCallback listener) {

		boolean deleted = false;
		// Only entities of kind 2 are deleted; for any other kind nothing happens, the listener is
		// not called and the record stays. A file that no longer exists counts as deleted.
		if (item.entity.kind == 2) {
			File f = new File(item.entity.filePath);
			if (f.exists()) {
				deleted = f.delete();
				if (listener != null)
					listener.onResult(deleted);
			} else
			{
				deleted = true;
				if (listener != null)
					listener.onResult(true);
			}
		}
		// The record is removed only when the file is gone, so a failed delete keeps it for a
		// retry.
		if (deleted) {
			resultStore.remove(item.getKey());
		}

	}

	private void uninstallApp(ScanItem item,ThreatChecker.ActionCallback listener) {

		Uri packageURI = Uri.parse("package:" + item.entity.packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mContext.startActivity(uninstallIntent);

	}

}
