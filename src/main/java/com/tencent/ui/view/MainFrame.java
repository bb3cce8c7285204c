/*
 * Hosts the main screen built from layout_main_frame. onCreate inflates the CustMainFrameLayout,
 * finds the info and content panels plus a foreground and a background layer, then calls the empty
 * onInitViews hook. Callers add views to either panel and switch between the layers with
 * showBackView and hideBackView. onCreate must run before getView or the layer methods, because
 * they use the views it finds.
 */
package com.tencent.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;

/**
 * @ClassName: MainFrame
 * @Description: main view host
 */
public class MainFrame {

    protected Context mContext;
    private CustMainFrameLayout frameLayout;

    /** real info panel layout */
    private LinearLayout infoPanel;
    private LinearLayout contentPanel;
    
    /** scroll content layout */
    private RelativeLayout foreLayout;
    /** current page layout */
    private LinearLayout backLayout;
    /** current view */
    private View backView;
    
    public void onCreate() {
        frameLayout = (CustMainFrameLayout) AppResources.getInstance().inflate(
                R.layout.layout_main_frame, null);
        
        infoPanel = (LinearLayout) frameLayout.findViewById(R.id.info_panel);
        contentPanel = (LinearLayout) frameLayout.findViewById(R.id.content_panel);

        foreLayout = (RelativeLayout) frameLayout.findViewById(R.id.content_fore);
        backLayout = (LinearLayout) frameLayout.findViewById(R.id.content_back);
        onInitViews();
    }
    
    public void onInitViews() {
        
    }
    
    public void onResume() {
    }

    public void onPause() {
    }
    
    public void addInfoView(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A view added before onCreate, or when the layout has no such panel, is skipped without
        // error.
        if(infoPanel != null) {
            infoPanel.addView(view, params);
        }
    }
    
    public void addContentView(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if(contentPanel != null) {
            contentPanel.addView(view, params);
        }
    }
    
    public View getView() {
        return frameLayout;
    }
    
    public void setBackView(View view) {
        this.backView = view;
    }

    public void showBackView(boolean showAnimation) {
        // 设置底层视图,然后隐藏前景视图
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Clearing first means only the latest back view is shown; setBackView must have supplied
        // a non-null view before this call.
        backLayout.removeAllViews();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.addView(backView, params);
        foreLayout.setVisibility(View.GONE);
    }

    public void hideBackView(boolean showAnimation) {
        // 清除底层视图,显示前景视图
        backLayout.removeAllViews();
        backLayout.setVisibility(View.GONE);
        foreLayout.setVisibility(View.VISIBLE);
    }
    

}
