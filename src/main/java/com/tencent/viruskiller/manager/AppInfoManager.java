package com.tencent.viruskiller.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.viruskiller.model.AppInfo;
import com.tencent.viruskiller.model.AttributeMap;
import com.tencent.viruskiller.pkginfo.PackageInfoFacade;

/**
 * Looks up an installed app by package name, an APK file by path, or an installed app by its
 * signer certificate MD5. The fields are PackageInfoLoader's bits (0x01 label, 0x04 icon, ...).
 */
public class AppInfoManager {
	private static AppInfoManager instance;
	private Context mContext;
	private PackageInfoFacade facade;

	/**
	 * Only the first caller's context is used. Contexts passed later are ignored.
	 */
	public static synchronized AppInfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfoManager(context);
		}
		return instance;
	}

	private AppInfoManager(Context context) {
		// The singleton outlives any activity, so it keeps the application context.
		mContext = context.getApplicationContext();
		facade = PackageInfoFacade.getInstance(mContext);
	}

	/**
	 * key is a package name, or the path of an APK file. Null when neither is found.
	 */
	public AppInfo getAppInfo(String key, int fields) {
		if (key == null) {
			return null;
		}
		// A leading "/" alone marks a path. A relative path is looked up as a package name.
		AttributeMap attributes = key.startsWith("/") ? facade.queryByApkPath(key, fields)
				: facade.queryByPkgName(key, fields);
		return attributes == null ? null : new AppInfo(attributes);
	}

	/**
	 * The first installed app whose signer certificate MD5 is certMd5 (any case), or null.
	 */
	public AppInfo getAppInfoBySignature(String certMd5, int fields) {
		if (certMd5 == null) {
			return null;
		}
		// This makes one facade query per installed package, so the cost grows with the number of
		// installed apps.
		for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
			// The 0x10 bit is forced on, since the match below reads signatureCermMD5.
			AttributeMap attributes = facade.queryByPkgName(info.packageName, fields | 0x10);
			// equalsIgnoreCase(null) is false, so apps without the key are skipped.
			if (attributes != null && certMd5.equalsIgnoreCase((String) attributes.get("signatureCermMD5"))) {
				return new AppInfo(attributes);
			}
		}
		return null;
	}
}
