/*
 * Translates URIs between this app's plugin provider authority and the plain content authority
 * they wrap. It also keeps the last constructed provider as a static instance, null until the
 * constructor runs.
 */
package com.tencent.qqpimsecureglobal.server.back;

import android.net.Uri;

import com.tencent.qqpimsecureglobal.server.base.BasePiContentProvider;

public class BackPiContentProvider extends BasePiContentProvider {

	public BackPiContentProvider(){
		super();
		instance = this;
		defaultId = 1;
	}
	
	private static BackPiContentProvider instance;
	
	public static BackPiContentProvider getInstance(){
		return instance;
	}
	
	public static String getPluginUriPrefix() {
		return "content://com.tencent.qqpimsecureglobal.server.back.BackPluginContentProvider/";
	}
	
	public static String getPluginAuthority(){
		return "com.tencent.qqpimsecureglobal.server.back.BackPluginContentProvider";
	}

	@Override
	protected Uri remapUri(Uri uri) {
		String str = uri.toString();
		if(str.startsWith(getPluginUriPrefix())){
			return Uri.parse("content://" + str.substring(getPluginUriPrefix().length()));
		}else{
			return null;
		}
	}

	public static Uri toPluginUri(Uri uri) {
		String str = uri.toString();
		// Inverse of remapUri: the original authority becomes the first path segment; non-content
		// URIs give null.
		if(str.startsWith("content://")){
			return Uri.parse("content://" + getPluginAuthority() + "/" + str.substring("content://".length()));
		}else{
			return null;
		}
	}

	@Override
	protected Uri unmapUri(Uri uri) {
		return toPluginUri(uri);
	}
}
