package com.tencent.common;

import android.content.Context;

/**
 * Holds the application context, published by WeSecure.onCreate, for code that has no Context
 * of its own.
 */
public class AppContextHolder {

    /**
     * Null until published; readers such as AppResources must run after that.
     */
    public static Context mContext;
}
