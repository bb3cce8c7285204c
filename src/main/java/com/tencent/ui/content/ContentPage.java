package com.tencent.ui.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * @ClassName: ContentPage
 * @Description: page controller
 */
public abstract class ContentPage {
    
    public Context mContext;
    public String title;
    
    /**
     * Subclasses supply the view that hosts the page content.
     */
    public ContentPage(Context context) {
        mContext = context;
    }
    
    /**
     * The root view for the page, which the host attaches.
     */
    public abstract View getContentView();

    public abstract void bindBackButton(Activity activity);

    /**
     * add content view, match_parent for width and height
     * 
     * @param view
     */
    public abstract void addContent(View view);
}
