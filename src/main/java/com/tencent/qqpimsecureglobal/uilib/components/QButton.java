/*
 * Builds a button-like row whose label is a text view made by ViewFactory. While a task runs, a
 * small spinning QLoadingView sits in front of the label. The label string is kept in the text
 * field, so every rebuilt text view shows it again. The button type, the enabled state and the
 * running state each change only when the new value differs from the current one. setModel applies
 * type, text, listener, tag, enabled and running, in that order.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import tcs.ButtonModel;
import tcs.DesktopUtils;
import tcs.ScreenUtils;
import tcs.ViewFactory;

/**
 * Horizontal container that centres its children. The type only sets the padding. Each
 * constructor makes the inner text view, and disabling or running swaps in a fresh one.
 */
public class QButton extends LinearLayout {
    private static final String TAG = "QButton";
    // 静态常量属性(导出)
    public static final int TYPE_CONTENT_BUTTON_RED_DELETE = 0x0C;

    /**
     * Dip sizes for padding and minimum height in two sizes. applyButtonType and
     * replaceWithTextView apply only the LARGE paddings, whatever the type.
     */
    public static final int W_PADDING_DIP_BUTTON_NOMAL = 14;
    public static final int W_PADDING_DIP_BUTTON_LARGE = 16;
    public static final float H_PADDING_DIP_BUTTON_NOMAL = 6.5f;
    public static final float H_PADDING_DIP_BUTTON_LARGE = 10.5f;
    public static final int H_MIN_DIP_BUTTON_NOMAL = 30;
    public static final int H_MIN_DIP_BUTTON_LARGE = 44;
    /**
     * Gap in dip between the spinner and the label. It is used only when the label is non-empty.
     */
    public static final int W_MARGIN_LOADING = 5; // 间隔
    /**
     * Custom attribute name that the XML constructor reads, in the com.tencent.qqpimsecureglobal
     * namespace, to get the initial type.
     */
    public static final String ATTRBUTE_TYPE_KEY = "buttontype";

    private TextView textView;
    /**
     * The label is kept apart from the text view because that view is replaced on disable and on
     * running; each replacement copies this value back in.
     */
    private CharSequence text;
    private Context mContext;
    private QLoadingView loadingView;

    /**
     * Starts at 0, so the first setButtonByType call with any nonzero type applies its padding.
     */
    private int buttonType;
    private Boolean running = false;

    public QButton(Context context) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        replaceWithTextView();
    }

    public QButton(Context context, int buttontype) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        replaceWithTextView();
        setButtonByType(buttontype);
    }

    public QButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        /*
         * 支持以 "@资源Id" 形式给出的文字
         */
        String textAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        // A value like "@123" is parsed as resource id 123 and loaded through DesktopUtils, and
        // "@0" gives an empty label. A non-numeric reference throws NumberFormatException, which
        // is swallowed and leaves text null.
        if (textAttr != null && textAttr.startsWith("@")) {
            try {
                int textId = Integer.valueOf((String) textAttr.subSequence(1, textAttr.length()));
                if (textId > 0) {
                    text = DesktopUtils.getText(textId);
                } else {
                    text = "";
                }
            } catch (NumberFormatException e) {
            }
        } else {
            text = textAttr;
        }
        // Must run after the text parsing so the first text view is built with the label.
        replaceWithTextView();

        // Without the attribute the type is 0x0C; since buttonType is still 0 here, the padding is
        // applied.
        setButtonByType(attrs.getAttributeIntValue("com.tencent.qqpimsecureglobal", ATTRBUTE_TYPE_KEY, TYPE_CONTENT_BUTTON_RED_DELETE));
    }

    public QButton(Context context, ButtonModel model) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        replaceWithTextView();
        setModel(model);
    }

    public void setModel(ButtonModel model) {
        int buttonType = model.getButtonType();
        // Passing 0 on would match the initial buttonType and skip the padding, so it is replaced
        // by TYPE_CONTENT_BUTTON_RED_DELETE.
        if (buttonType == 0) {
            buttonType = TYPE_CONTENT_BUTTON_RED_DELETE;
        }
        setButtonByType(buttonType);
        setText(model.getText());
        setOnClickListener(model.getOnClickListener());
        setTag(model.getTagValue());
        setEnabled(model.isEnabled());
        setRunning(model.isRunning());
    }

    /*
     * 记录按钮类型并设定内部间距
     */
    private void applyButtonType(int buttontype) {
        int hPadding;
        int wPadding;
        buttonType = buttontype;
        // Every type gets the same large padding; only the stored type differs.
        hPadding = ScreenUtils.dipToPx(mContext, H_PADDING_DIP_BUTTON_LARGE);
        wPadding = ScreenUtils.dipToPx(mContext, W_PADDING_DIP_BUTTON_LARGE);
        setPadding(wPadding, hPadding, wPadding, hPadding);
    }

    /**
     * 按类型设置按钮，类型未变化时不做处理
     */
    public void setButtonByType(int buttontype) {
        if (buttonType == buttontype) {
            return;
        }
        applyButtonType(buttontype);
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setText(int text) {
        // Ids of 0 or below are ignored and the old label stays.
        if (text > 0) {
            this.text = DesktopUtils.getText(text);
            textView.setText(this.text);
        }
    }

    public void setText(CharSequence text) {
        this.text = text;
        textView.setText(text);
    }

    public CharSequence getText() {
        return text;
    }

    public void setBackgroundResource(int resource) {
        // Ids of 0 or below are ignored. The drawable is loaded through DesktopUtils, not through
        // this view's own resources.
        if (resource > 0) {
            super.setBackgroundDrawable(DesktopUtils.getDrawable(resource));
        }
    }

    /*
     * 本控件的Enable设置，主要作用于按钮的置灰与置回
     */
    public void setEnabled(boolean enabled) {
        // Acts only on a change. Enabling re-applies the type padding, and disabling builds a
        // fresh text view that carries the current label.
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            if (enabled) {
                applyButtonType(buttonType);
            } else {
                replaceWithTextView();
            }
        }
    }

    private void replaceWithTextView() {
        TextView textBuild = ViewFactory.createButtonTextView();
        // Padding is reset here as well, so every label rebuild leaves the large padding in place.
        int hPadding = ScreenUtils.dipToPx(mContext, H_PADDING_DIP_BUTTON_LARGE);
        int wPadding = ScreenUtils.dipToPx(mContext, W_PADDING_DIP_BUTTON_LARGE);
        setPadding(wPadding, hPadding, wPadding, hPadding);
        // If the factory returns null, the old text view stays attached and in use.
        if (textBuild != null) {
            textBuild.setGravity(Gravity.CENTER);
            textBuild.setText(text);
            if (textView != null) {
                removeView(textView);
            }
            // The new view is appended, so it lands after any spinner already in the row.
            addView(textBuild);
            textView = textBuild;
        }
    }

    public void setRunning(boolean running) {
        // Repeat calls are ignored; since running starts false, setRunning(false) on a new button
        // does nothing. startRunning and stopRunning leave the flag unchanged when called
        // directly.
        if (this.running == running) {
            return;
        }
        this.running = running;
        if (this.running) {
            startRunning();
        } else {
            stopRunning();
        }
    }

    public void startRunning() {

        // The spinner is created once and reused across runs.
        if (loadingView == null) {
            loadingView = new QLoadingView(mContext, QLoadingView.TYPE_MINI);
        }
        // Clearing first fixes the child order: spinner, then label.
        removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example: a label "Scan" gives the spinner a 5 dip right margin, while an empty or null
        // label gives none.
        if (text != null && text.length() > 0) {
            params.rightMargin = ScreenUtils.dipToPx(mContext, W_MARGIN_LOADING);
        }
        addView(loadingView, params);
        addView(textView);
        // Swaps the label just added for a fresh one, still placed after the spinner, before the
        // animation starts.
        replaceWithTextView();
        loadingView.startRotationAnimation();
    }

    public void stopRunning() {
        // Does nothing if startRunning was never called. Only the spinner is removed and the label
        // stays; padding is re-applied only while enabled.
        if (loadingView != null) {
            loadingView.stopRotationAnimation();
            removeView(loadingView);
            if (isEnabled()) {
                applyButtonType(buttonType);
            }
        }
    }
}
