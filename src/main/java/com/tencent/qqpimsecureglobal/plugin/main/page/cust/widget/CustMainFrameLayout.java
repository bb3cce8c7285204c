/*
 * Sizes its children to exact heights. A child with id info_panel gets a "header" height taken
 * from frameHeight and the current ScreenInfo layout mode. Every other child gets the parent's
 * offered height minus that header height. That remaining height is also stored in the static
 * g_frameContentHeight for other code to read. frameHeight is worked out lazily on measure: first
 * the screen height minus the status bar of the host's current activity, otherwise the height the
 * parent offers.
 */
package com.tencent.qqpimsecureglobal.plugin.main.page.cust.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpimsecureglobal.R;

import tcs.ScreenInfo;
import tcs.DensityConverter;
import tcs.PluginHost;

public class CustMainFrameLayout extends LinearLayout {

    /**
     * Static, so all instances share it. It stays -1 until a measure pass reaches a child other
     * than info_panel, and later passes overwrite it.
     */
    public static int g_frameContentHeight = -1;

    /**
     * 0 until the first measure. It is the height from which header fractions are taken, and it is
     * separate from the parent's offered height.
     */
    private int frameHeight = 0;
    private Context mContext;

     public CustMainFrameLayout(Context context, AttributeSet attrs) {
         super(context, attrs);
         this.mContext = context;
     }

     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // This is retried on each measure while frameHeight is unset or still equal to the full
         // screen height. That lets the status bar height be subtracted once an activity becomes
         // available.
         if ( frameHeight == 0 || frameHeight == ScreenInfo.screenHeight) {
             Activity activity = PluginHost.getCurrentActivity();
             if ( activity != null ) {
                 frameHeight = ScreenInfo.screenHeight;
                 int statusBarHeight = ScreenInfo.getStatusBarHeight(activity);
                 frameHeight -= statusBarHeight;
             }
         }
         // If no status bar was subtracted, fall back to the height offered by the parent.
         if ( frameHeight == 0 || frameHeight == ScreenInfo.screenHeight) {
             frameHeight = MeasureSpec.getSize(heightMeasureSpec);
         }
         // maxHeight, unlike frameHeight, always follows the current spec. It is used only for the
         // content children's share.
         final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
         // getDefaultSize with a minimum of 0 takes the spec size for EXACTLY and AT_MOST, and 0
         // for UNSPECIFIED.
         setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                 getDefaultSize(0, heightMeasureSpec));
         final int childCount = getChildCount();

         for (int i = 0; i < childCount; i++) {
             // The default header is half the frame plus 15 dip. For example, frameHeight 1800
             // gives 900 plus the px value of 15 dip. The value does not depend on i, so every
             // child sees the same height.
             int height = (int)(frameHeight * 0.5) + DensityConverter.dipToPx(mContext,15.0f);
             // the header height depends on the current layout mode
             if ( ScreenInfo.isLargeHeaderLayout() ) {
                 // Example: on a 1920x1080 screen the ratio 1.7778 divided by 1.7777778 is 1.0, so
                 // imgHeight is 144. With frameHeight 1848, (1848 - 144) * 0.55 = 937.2, which
                 // rounds to 937.
                 float imgHeight = (float)ScreenInfo.screenHeight / ScreenInfo.screenWidth / 1.7777778f * 144.0F;
                 height = Math.round( (frameHeight - imgHeight) * 0.55f );
             } else if ( ScreenInfo.isWupListLayout() && !ScreenInfo.isWupLayout()) {
                 float imgHeight = (float)ScreenInfo.screenHeight / ScreenInfo.screenWidth / 1.7777778f * 97.0F;
                 height = Math.round( (frameHeight - imgHeight) * 0.55f );
             } else if ( ScreenInfo.isWupLayout() ) {
                 // Here the image height scales with densityDpi instead of aspect ratio. At 480
                 // dpi it is 1.5 * 97 = 145.5, and a further fixed 97 px is also subtracted.
                 float imgHeight = ScreenInfo.densityDpi / 320.0f * 97.0f;
                 height = Math.round( (frameHeight - imgHeight - 97) * 0.55f );
             } else if ( ScreenInfo.isHalfScreenLayout() ) {
                 // Half-screen mode drops the extra 15 dip of the default.
                 height = (int)(frameHeight * 0.5);
             }
             // Children are measured exactly to the layout's width minus horizontal padding.
             int ww = MeasureSpec.makeMeasureSpec(getMeasuredWidth()
                     - getPaddingLeft() - getPaddingRight(),
                     MeasureSpec.EXACTLY);
             int hh = MeasureSpec.makeMeasureSpec(height
                     - getPaddingTop() - getPaddingBottom(),
                     MeasureSpec.EXACTLY);
             final View view = getChildAt(i);

             // Every child other than info_panel is overridden to the remaining height. For
             // example, maxHeight 1848 and header 937 with no padding give 911.
             if ( view.getId() != R.id.info_panel ) {
                 g_frameContentHeight = maxHeight - height
                         - getPaddingTop() - getPaddingBottom();
                 hh = MeasureSpec.makeMeasureSpec(g_frameContentHeight,
                         MeasureSpec.EXACTLY);
             }
             view.measure(ww, hh);
         }
     }
 }
