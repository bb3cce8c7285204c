/*
 * Holds a dialog button's text, colour style, click listener, tag and enabled flag, and copies
 * them onto an Android Button through the static apply method.
 */
package com.tencent.menu;

import android.view.View;
import android.widget.Button;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.common.AppContextHolder;

public class ButtonItem {
    private String text = "";
    private int style;
    private View.OnClickListener clickListener;
    private Object tag;
    private boolean enabled = true;

    public ButtonItem(String text, int style, View.OnClickListener clickListener) {
        this.text = text;
        this.style = style;
        this.clickListener = clickListener;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public int getStyle() {
        return style;
    }

    public View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * Copies each property onto the given button and returns that same button, so calls can be
     * chained. properties is read from the first line on, so it must not be null.
     */
    public static Button apply(Button button, ButtonItem properties) {
        button.setText(properties.getText());
        button.setOnClickListener(properties.getClickListener());
        button.setTag(properties.getTag());
        button.setEnabled(properties.isEnabled());
        if ((properties != null) && (properties.getTag() != null)) {
            button.setTag(properties.getTag());
        }
        // Style 1 maps to the red selector, 2 to the blue one and 3 to
        // common_dialog_text__gary_selector; any other value leaves the button's current text
        // colour. Colours are read through AppContextHolder.mContext, which must be set before
        // apply runs.
        switch (properties.getStyle()) {
        case 1:
            button.setTextColor(AppContextHolder.mContext.getResources()
                    .getColorStateList(R.color.common_dialog_text_red_selector));
            break;
        case 2:
            button.setTextColor(AppContextHolder.mContext.getResources()
                    .getColorStateList(R.color.common_dialog_text_blue_selector));
            break;
        case 3:
            button.setTextColor(AppContextHolder.mContext.getResources()
                    .getColorStateList(R.color.common_dialog_text__gary_selector));
        }

        return button;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
