/*
 * Wraps a native matching library that a static initializer loads before any instance exists. Each
 * match call passes its input and an empty AtomicReference to the native side and returns the
 * string stored there, or null if nothing was stored.
 */
package com.tencent.tccdb;

import android.content.Context;

import com.tencent.tmsecure.common.TMSApplication;

import java.util.concurrent.atomic.AtomicReference;

import tcs.NativeLoader;

public class PinyinMatch
{
	private int instance = -1;
	
	public PinyinMatch(Context context)
	{
		newObject(context);
	}
	
	public String match(char c)
	{
		// A single char becomes a one-character string, so both overloads share the same native
		// call.
		String s=new String(new char[]{c});
		AtomicReference<String> ar=new AtomicReference<String>();
		// The int this call returns is ignored; the result comes back only through the reference.
		native_match(s,ar);
		return ar.get();
	}
	
	public String match(String str)
	{
		AtomicReference<String> ar=new AtomicReference<String>();
		native_match(str,ar);
		return ar.get();
	}
	
	private static native int newObject(Context context); 
	private static native int native_match(String pathPtr,AtomicReference<String> strptrPtr);
	
	static
	{
		NativeLoader.loadLibrary(TMSApplication.getApplicaionContext(),"tmspinyin");
	}
}
