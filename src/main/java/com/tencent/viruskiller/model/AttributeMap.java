package com.tencent.viruskiller.model;

import java.util.HashMap;

/**
 * Facts about one app or APK file under PackageInfoLoader's keys ("pkgName", "apkPath", "isApk",
 * "size", "isSystem", ...).
 */
public class AttributeMap extends HashMap<String, Object> {

	/**
	 * These keys must match PackageInfoLoader's; a renamed key silently reads as null.
	 */
	public String getPackageName() {
		return (String) get("pkgName");
	}

	public void setPackageName(String packageName) {
		put("pkgName", packageName);
	}

	public String getPath() {
		return (String) get("apkPath");
	}

	public void setPath(String path) {
		put("apkPath", path);
	}

	public boolean isApk() {
		// A missing or non-Boolean value reads as false.
		return Boolean.TRUE.equals(get("isApk"));
	}

	public void setApk(boolean apk) {
		put("isApk", apk);
	}

	/** A system app. */
	public boolean isSystemApp() {
		return Boolean.TRUE.equals(get("isSystem"));
	}

	public long getSize() {
		Object size = get("size");
		// Only a Long counts. An Integer or a missing size reads as 0.
		return size instanceof Long ? (Long) size : 0;
	}
}
