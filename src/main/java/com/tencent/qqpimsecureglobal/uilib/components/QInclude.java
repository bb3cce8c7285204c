/*
 * Layout container that inflates another layout into itself when it is constructed. The layout id
 * comes from the android:tag attribute, written as "@" followed by a decimal id, and
 * DesktopUtils.inflate attaches the result as children. Construction throws
 * IllegalArgumentException when no usable id is found.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tcs.DesktopUtils;

public final class QInclude extends LinearLayout {

    private int layoutResource = 0;
    public static final String ATTRBUTE_TYPE_KEY_LAYOUT = "layout";

    public QInclude(Context context, AttributeSet attrs) {
        super(context, attrs);

        /*
         * 布局资源以 "@资源Id" 形式写在 tag 属性中
         */
        String layoutText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
        // For the tag "@123" the id is 123. A missing or non-numeric tag leaves 0, which makes
        // addIncludeView throw.
        if (layoutText != null && layoutText.startsWith("@")) {
            try {
                layoutResource = Integer.valueOf((String) layoutText.subSequence(1, layoutText.length()));
            } catch (NumberFormatException e) {
            }
        }
        addIncludeView();
    }

    /**
     * 仅可自添加一次
     */
    public void addIncludeView() {
        // Throws if the id is 0 or children already exist, so a second call throws once the first
        // has added children. setLayoutResource matters only before any children are added.
        if (layoutResource != 0 && getChildCount() == 0) {
            DesktopUtils.inflate(layoutResource, this, true);
            return;
        }
        throw new IllegalArgumentException("QInclude must have a valid " + "@layout");
    }

    /**
     * @return the layoutResource
     */
    public int getLayoutResource() {
        return layoutResource;
    }

    /**
     * @param layoutResource
     *            the layoutResource to set
     */
    public void setLayoutResource(int layoutResource) {
        this.layoutResource = layoutResource;
    }

}
