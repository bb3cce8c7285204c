/*
 * Shows a progress dialog: a spinning view above a message, built in onCreate and nested inside
 * the content container of an inflated simple layout. The constructor only stores the message and
 * inflates the outer layout, so the inner views exist only after the first show, and setMessage
 * has no effect before then. show goes ahead only for BaseActivity contexts, while showDialog
 * always shows; both restart the spinner, and dismiss stops it.
 */
package com.tencent.components;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.common.DensityUtil;
import com.tencent.utils.ScreenInfo;
import com.tencent.ui.activity.BaseActivity;
import com.tencent.qqpimsecureglobal.R;

/**
 * 通用loading对话框
 */
public class LoadingDialog extends Dialog {
    
    private LinearLayout rootLayout;
    private QLoadingView loadingView;
    private String message;
    private TextView messageView;
    private Context mContext;
    private LinearLayout contentContainer;

    public LoadingDialog(Context context, String msg) {
        super(context);
        // Kept so setupLoadingView can apply it once the text view exists.
        message = msg;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawableResource(R.color.null_color);

        mContext = context;

        rootLayout = (LinearLayout) AppResources.getInstance().inflate(
                R.layout.layout_dialog_simple, null);
        contentContainer = (LinearLayout) rootLayout
                .findViewById(R.id.content_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is stretched to the full screen and locked to portrait; the visible card's
        // width comes from the layout params set below.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = LayoutParams.MATCH_PARENT;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        getWindow().setAttributes(lp);

        // 设置布局宽度
        int maxWidth = ScreenInfo.screenWidth - DensityUtil.dip2px(mContext, 80.0F);
        // The card is the screen width minus 80 dp in pixels; if 80 dp converts to 240 pixels on a
        // 1080-pixel screen, the card is 840 pixels wide.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                maxWidth, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        super.setContentView(rootLayout, params);
        // Must come after super.setContentView, because the setContentView override called inside
        // setupLoadingView adds to contentContainer, which belongs to rootLayout.
        setupLoadingView();
    }

    private void setupLoadingView() {
        loadingView = new QLoadingView(mContext, QLoadingView.TYPE_ARRAW);
        messageView = inflateTextView(R.layout.textview_f24_loading);

        // Spinner on top, centred horizontally 20 dp below the top; message under it, left-aligned
        // with 2 dp side margins and 10 dp below.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams btnParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);       
        btnParams.gravity = Gravity.CENTER_HORIZONTAL;
        btnParams.topMargin = DensityUtil.dip2px(mContext, 20.0F);
        loadingView.startRotationAnimation();
        layout.addView(loadingView, btnParams);

        btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        btnParams.topMargin = DensityUtil.dip2px(mContext, 20.0F);
        btnParams.leftMargin = DensityUtil.dip2px(mContext, 2.0F);
        btnParams.rightMargin = DensityUtil.dip2px(mContext, 2.0F);
        btnParams.bottomMargin = DensityUtil.dip2px(mContext, 10.0F);
        btnParams.gravity = Gravity.LEFT;
        messageView.setText(message);
        layout.addView(messageView, btnParams);
        // Goes through the override below, so the column is added into contentContainer rather
        // than replacing the window content.
        setContentView(layout);
    }

    private static TextView inflateTextView(int layoutId) {
        return (TextView) AppResources.getInstance().inflate(
                layoutId, null);
    }

    /**
     * Ignored until onCreate has built messageView; the stored message field is not updated
     * either, so a call made that early is lost.
     */
    public void setMessage(String msg) {
        if (messageView != null) {
            messageView.setText(msg);
            messageView.invalidate();
        }
    }

    @Override
    public void setContentView(View view) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dip2px(mContext, 20.0F);
        params.rightMargin = DensityUtil.dip2px(mContext, 20.0F);
        params.topMargin = DensityUtil.dip2px(mContext, 5.0F);
        params.bottomMargin = DensityUtil.dip2px(mContext, 10.0F);
        contentContainer.addView(view, params);
    }

    @Override
    public void show() {
        // For any other kind of context, show does nothing at all.
        if (mContext instanceof BaseActivity) {
            super.show();
            restartLoading();
        }
    }
    
    public void showDialog() {
        super.show();
        restartLoading();
    }

    /**
     * onCreate runs once per dialog, so a dialog shown again restarts the spinner here.
     */
    private void restartLoading() {
        if (loadingView != null) {
            loadingView.startRotationAnimation();
        }
    }

    @Override
    public void dismiss() {
        // loadingView stays assigned after stopping, so restartLoading can start it again on the
        // next show.
        if (loadingView != null) {
            loadingView.stopRotationAnimation();
        }
        // Dismissal is tried only while showing, and any exception it raises is discarded.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
