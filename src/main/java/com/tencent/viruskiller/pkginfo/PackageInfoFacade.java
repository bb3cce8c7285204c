/*
 * Holds a single process-wide PackageInfoLoader, built from the context passed on the first
 * getInstance call, and forwards every lookup to it. The fill methods write into the caller's map
 * and return it, or return null when the package or archive is unusable. The query methods start
 * from a new map holding only the key.
 */
package com.tencent.viruskiller.pkginfo;

import android.content.Context;

import com.tencent.viruskiller.model.AttributeMap;

public class PackageInfoFacade {
	private static PackageInfoFacade instance;
	private PackageInfoLoader loader;

	public static PackageInfoFacade getInstance(Context context) {
		if (instance == null) {
			instance = new PackageInfoFacade(context);
		}
		return instance;
	}

	private PackageInfoFacade(Context context) {
		loader = new PackageInfoLoader(context);
	}

	/**
	 * 填充应用属性
	 */
	public AttributeMap fillByApkPath(AttributeMap apkInfo, int fields) {
		return loader.fillByApkPath(apkInfo, fields);
	}

	/**
	 * 查询应用属性
	 */
	public AttributeMap queryByApkPath(String apkPath, int fields) {
		return loader.queryByApkPath(apkPath, fields);
	}
	
	/**
	 * 根据包名载入已安装应用
	 */
	public AttributeMap fillByPkgName(AttributeMap apkInfo, int fields) {
		return loader.fillByPkgName(apkInfo, fields);
	}
	
	/**
	 * 根据包名查询已安装应用
	 */
	public AttributeMap queryByPkgName(String pkgName, int fields) {
		return loader.queryByPkgName(pkgName, fields);
	}
}
