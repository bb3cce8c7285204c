/*
 * Base for the pages. A page holds its context and layout id, and init builds the controller and
 * puts the inflated content into it. Subclasses then use mContentView from their lifecycle
 * methods. init has to run before onCreate, because the onCreate overrides look up their views in
 * mContentView.
 */
package com.tencent.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.common.AppContextHolder;
import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.activity.BaseActivity;
import com.tencent.ui.content.ContentPage;

public abstract class BasePage {

    public ContentPage controller;
    protected Context mContext;
    protected View mContentView;


    public BasePage(Context context, int layoutId) {
        mContext = context;
        this.layoutId = layoutId;
    }

    public void onCreate(Bundle saveInstanceState) {
    }

    protected int layoutId;

    //用来返回页面内容的布局
    public void init(int pageId) {
        controller = createController();
        // A layout id of 0 or less falls back to createContentView. When that returns null, as the
        // default does, the controller gets no content.
        if (layoutId > 0) {
            // Page id 1 (MainPage in PageFactory) is inflated from the application context wrapped
            // in AppTheme. Every other id goes through AppResources.
            if (1 == pageId) {
                LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(AppContextHolder.mContext, R.style.AppTheme));
                mContentView = inflater.inflate(layoutId, null);
            } else {
                mContentView = AppResources.getInstance().inflate(layoutId, null);
            }

        } else {
            mContentView = createContentView();
        }
        if (mContentView != null) {
            controller.addContent(mContentView);
        }

    }


    //子类可以重载这个方法，返回页面的内容布局
    protected View createContentView() {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void destroy() {
    }

    public abstract ContentPage createController();

    /**
     * Throws ClassCastException when the page was created with a context that is not a
     * BaseActivity.
     */
    public BaseActivity getBaseActivity() {

        return (BaseActivity) mContext;
    }

}
