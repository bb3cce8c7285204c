/*
 * Lays out the main screen as a top info panel with content below it, giving every child an exact
 * size. onMeasure works out a content height, which is the screen height minus the status bar when
 * an Activity is available. It then picks the info panel height with formulas chosen by the
 * ScreenInfo screen checks. The child with id info_panel gets that height, and every other child
 * gets the rest of this view's height. That remainder is also stored in the static
 * g_frameContentHeight.
 */
package com.tencent.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.DensityUtil;
import com.tencent.utils.ScreenInfo;
import com.tencent.qqpimsecureglobal.R;

/**
 * @ClassName: CustMainFrameLayout
 * @Description: 主界面
 */
public class CustMainFrameLayout extends LinearLayout {

    public static int g_frameContentHeight = 0;
    private int contentHeight = 0;

    private Context mContext;

    public CustMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Recomputed while contentHeight is unset or still equal to the full screen height.
        if (contentHeight == 0 || contentHeight == ScreenInfo.screenHeight) {

            Activity activity = DensityUtil.getActivity();
            if (activity != null) {
                contentHeight = ScreenInfo.screenHeight;
                int statusHeight = ScreenInfo.getStatusBarHeight(activity);
                contentHeight -= statusHeight;
            }
        }

        // Fallback for when no Activity was available or the status bar height was 0: the height
        // offered by the parent is used.
        if (contentHeight == 0 || contentHeight == ScreenInfo.screenHeight) {
            contentHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            
            // The default is half the content height plus 15dp, and the tablet branch uses just
            // half. Wide example: a 1920x1080 screen gives 1920/1080/(16/9)*144 = 144, so a
            // content height of 1845 yields round((1845-144)*0.55) = 936.
            int infoBarHeight = (int) (contentHeight * 0.5) + DensityUtil.dip2px(mContext, 15.0f);
            
            if(ScreenInfo.isWideScreen()) {
                float dispBarHeight = (float) ScreenInfo.screenHeight / ScreenInfo.screenWidth / (16.0f / 9.0f) * 144.0f;
                infoBarHeight = Math.round((contentHeight - dispBarHeight) * 0.55f);                
            } else if(ScreenInfo.isMediumScreen() && !ScreenInfo.isSmallScreen()) {
                float dispBarHeight = (float) ScreenInfo.screenHeight / ScreenInfo.screenWidth / (16.0f / 9.0f) * 97.0f;
                infoBarHeight = Math.round((contentHeight - dispBarHeight) * 0.55f);
            } else if(ScreenInfo.isSmallScreen()) {
                float dispBarHeight = ScreenInfo.screenWidthDp / 320.f * 97.0f;
                infoBarHeight = Math.round((contentHeight - dispBarHeight - 97) * 0.55f);
            } else if(ScreenInfo.isTablet()) {
                infoBarHeight = (int) (contentHeight * 0.5);
            }
            
            

            int w = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth()
                    - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int h = MeasureSpec.makeMeasureSpec(infoBarHeight - getPaddingTop()
                    - getPaddingBottom(), MeasureSpec.EXACTLY);
            View child = getChildAt(i);
            if (child.getId() != R.id.info_panel) {
                int childHeight = selfHeight - infoBarHeight - getPaddingTop()
                        - getPaddingBottom();
                CustMainFrameLayout.g_frameContentHeight = childHeight;
                h = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            }

            child.measure(w, h);
        }
    }

}
