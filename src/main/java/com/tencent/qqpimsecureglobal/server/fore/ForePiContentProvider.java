/*
 * Content provider for the fore process that, once the base setup succeeds, registers two
 * sub-providers. It translates URIs between a plugin-facing form and a plain content form. In the
 * plugin-facing form, the fixed plugin authority leads and the real authority moves into the path.
 * remapUri removes that prefix on the way in, and unmapUri, through toPluginUri, adds it back.
 */
package com.tencent.qqpimsecureglobal.server.fore;

import android.net.Uri;

import com.tencent.qqpimsecureglobal.dao.QQSecureProvider;
import com.tencent.qqpimsecureglobal.server.base.BasePiContentProvider;
import com.tencent.qqpimsecureglobal.server.base.ConfigProvider;

public class ForePiContentProvider extends BasePiContentProvider {

	private static ForePiContentProvider instance = null;

	public ForePiContentProvider() {
		// The static instance points at the most recently constructed provider; getInstance
		// returns null until one has been created.
		instance = this;
		this.defaultId = 0;
	}

	public static ForePiContentProvider getInstance() {
		return instance;
	}

	public static String getPluginUriPrefix() {
		return "content://com.tencent.qqpimsecureglobal.server.fore.ForePluginContentProvider/";
	}

	public static String getPluginAuthority() {
		return "com.tencent.qqpimsecureglobal.server.fore.ForePluginContentProvider";
	}

	@Override
	public boolean onCreate() {
		boolean ret = super.onCreate();
		if (ret) {
			this.addProvider("ConfigProvider", new ConfigProvider());
			this.addProvider("QQSecureProvider", new QQSecureProvider());
		}
		return ret;
	}

	@Override
	protected Uri remapUri(Uri uri) {
		String str = uri.toString();
		if (str.startsWith(getPluginUriPrefix())) {
			return Uri.parse("content://"
					+ str.substring(getPluginUriPrefix().length()));
		}
		return null;
	}

	@Override
	protected Uri unmapUri(Uri uri) {
		return ForePiContentProvider.toPluginUri(uri);
	}

	public static Uri toPluginUri(Uri uri) {
		String str = uri.toString();
		if (str.startsWith("content://")) {
			// strip the 10-character "content://" scheme prefix
			return Uri.parse("content://"
					+ getPluginAuthority() + "/"
					+ str.substring(10));
		}
		return null;
	}
}
