package com.tencent.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resource access through the application context held by AppContextHolder: strings, colours,
 * drawables and layout inflation for code that has no Context at hand.
 */
public class AppResources {

    private static AppResources instance;

    private final Context mContext;

    private AppResources(Context context) {
        mContext = context;
    }

    /**
     * Bound to the context AppContextHolder holds now; a new one is made when that context
     * changes.
     */
    public static synchronized AppResources getInstance() {
        // Compared by identity, so a replaced context gives a new instance. A null context is kept
        // too, and the getters then throw NullPointerException.
        if (instance == null || instance.mContext != AppContextHolder.mContext) {
            instance = new AppResources(AppContextHolder.mContext);
        }
        return instance;
    }

    /**
     * Static: it needs only the parent view, no context.
     */
    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public View inflate(int layoutId, ViewGroup root) {
        // With root null the view is inflated without a parent; otherwise it is attached to root.
        return LayoutInflater.from(mContext).inflate(layoutId, root);
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public String getString(int id) {
        return mContext.getResources().getString(id);
    }

    public int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    public Drawable getDrawable(int id) {
        return mContext.getResources().getDrawable(id);
    }
}
