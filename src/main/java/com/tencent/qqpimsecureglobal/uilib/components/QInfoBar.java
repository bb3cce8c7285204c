/*
 * Tip bar shown in a full-width PopupWindow that wraps this layout. A constructor fixes a
 * reference view and a vertical screen offset; setPopOffset replaces the x and y offsets and
 * setPopOffsetExtend adds to them. Each show call clears the bar, centres new content, adds a
 * close button on the right when enabled, and opens the popup either at the top of the reference
 * view's window or as a drop-down below an anchor. The popup is shown only if the context is a
 * RunningAware reporting isRunning; otherwise the bar is filled but not displayed. Several setters
 * pass straight through to the popup window.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import tcs.PopupContent;
import tcs.RunningAware;
import tcs.ScreenUtils;
import tcs.ViewFactory;

public class QInfoBar extends RelativeLayout {
    private static final String TAG = "QInfoBar";
    private Context mContext;

    private PopupWindow popupWindow;
    /**
     * Right margin in dip between the close button and the bar's edge.
     */
    private final static int CLOSE_MARGIN_DIP = 7; // 间隔
    private ImageView closeButton;
    /**
     * Defaults to true. It is read at each show, so a change affects the next show only.
     */
    private boolean closeTipsEnabled = true;
    private View baseView;
    /**
     * Y starts as a screen coordinate taken in the constructor, and x starts at 0.
     */
    private int popOffsetY;
    private int popOffsetX;

    // 以baseView的顶为起点进行显示偏移
    public QInfoBar(Context context, View baseView) {
        super(context);
        mContext = context;
        setBackgroundDrawable(getResources().getDrawable(R.drawable.content_tipsbar_bg));
        setFocusableInTouchMode(true);
        this.baseView = baseView;
        int[] infos = new int[2];
        // The position is read once, at construction; if the base view later moves, setPopOffset
        // must be called to update the offset.
        this.baseView.getLocationOnScreen(infos);
        this.popOffsetY = infos[1];
        popupWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    // 以contentView的顶为起点进行显示偏移
    public QInfoBar(Context context, PopupContent popupContent) {
        super(context);
        mContext = context;
        setBackgroundDrawable(getResources().getDrawable(R.drawable.content_tipsbar_bg));
        setFocusableInTouchMode(true);
        View contentView = popupContent.getContentView();
        // The reference view is the content view's parent, and its screen y plus the content's top
        // inside it gives the offset. Example: a parent at screen y 75 with content top 48 gives
        // 123.
        this.baseView = (View) contentView.getParent();
        int[] infos = new int[2];
        this.baseView.getLocationOnScreen(infos);
        int top = contentView.getTop();
        this.popOffsetY = infos[1] + top;
        popupWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setPopOffset(int x, int y) {
        this.popOffsetX = x;
        this.popOffsetY = y;
    }

    /**
     * Example: offsets (0, 123) extended by (10, -20) become (10, 103).
     */
    public void setPopOffsetExtend(int addX, int addY) {
        this.popOffsetX += addX;
        this.popOffsetY += addY;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener l) {
        popupWindow.setOnDismissListener(l);
    }

    /**
     * Overrides View.setFocusable, so this changes the popup's focusability, not this view's.
     */
    public void setFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
    }

    public void setOutsideTouchable(boolean touchable) {
        popupWindow.setOutsideTouchable(touchable);
    }

    public void setCloseTipsEnable(boolean enable) {
        closeTipsEnabled = enable;
    }

    public void show(View view, View anchor) {
        // Clearing also detaches the close button from the previous show so it can be added again,
        // since a view may have only one parent.
        removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(view, params);
        if (closeTipsEnabled) {
            // Created once and reused; a click dismisses the popup.
            if (closeButton == null) {
                closeButton = new ImageView(mContext);
                closeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_tipsbar_close));
                closeButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            right.rightMargin = ScreenUtils.dipToPx(mContext, CLOSE_MARGIN_DIP);
            addView(closeButton, right);
        }
        popupWindow.setContentView(this);
        // When the context isn't a RunningAware, or it reports not running, nothing is shown.
        if (mContext instanceof RunningAware && ((RunningAware) mContext).isRunning()) {
            // With a null anchor, the popup goes at the top of baseView's window at the stored
            // offsets; otherwise it drops down below the anchor, shifted by the same offsets.
            if (anchor == null) {
                popupWindow.showAtLocation(this.baseView, Gravity.TOP, popOffsetX, popOffsetY);
            } else {
                popupWindow.showAsDropDown(anchor, popOffsetX, popOffsetY);
            }
        }
    }

    public void show(CharSequence info, View anchor) {
        removeAllViews();
        // Same flow as the View overload, with a factory-made text view as the content.
        TextView infoText = ViewFactory.createInfoTextView();
        infoText.setText(info);
        LayoutParams textparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textparams.addRule(CENTER_IN_PARENT);
        addView(infoText, textparams);
        if (closeTipsEnabled) {
            if (closeButton == null) {
                closeButton = new ImageView(mContext);
                closeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_tipsbar_close));
                closeButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            right.rightMargin = ScreenUtils.dipToPx(mContext, CLOSE_MARGIN_DIP);
            addView(closeButton, right);
        }
        popupWindow.setContentView(this);
        if (mContext instanceof RunningAware && ((RunningAware) mContext).isRunning()) {
            if (anchor == null) {
                popupWindow.showAtLocation(this.baseView, Gravity.TOP, popOffsetX, popOffsetY);
            } else {
                popupWindow.showAsDropDown(anchor, popOffsetX, popOffsetY);
            }
        }
    }

    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    public void update() {
        if (popupWindow != null) {
            popupWindow.update();
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Dismissal is attempted only while the popup is showing, and any exception it throws
            // is ignored.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
