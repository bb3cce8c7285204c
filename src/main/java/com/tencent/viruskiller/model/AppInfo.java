package com.tencent.viruskiller.model;

import android.graphics.drawable.Drawable;

/**
 * What the screens show of one app or APK file, read from the facts PackageInfoFacade gives.
 */
public class AppInfo {
	private AttributeMap attributes;

	public AppInfo(AttributeMap attributes) {
		this.attributes = attributes;
	}

	public Drawable getIcon() {
		// This is null unless the requested fields included the icon bit.
		return (Drawable) attributes.get("icon");
	}
}
