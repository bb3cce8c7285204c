/*
 * Minimal page controller that keeps the single view last given to addContent and returns it as
 * is, with no header and nothing wired to a back button.
 */
package com.tencent.ui.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * @ClassName: PlainPage
 */
public class PlainPage extends ContentPage{
    
    private View mContentView;

    public PlainPage(Context context) {
        super(context);
    }

    @Override
    public void addContent(View view) {
        mContentView = view;
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public void bindBackButton(Activity activity) {
    }

}
