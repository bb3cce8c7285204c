/*
 * Check box that sets checkbox_selector as its background in both constructors, after the parent
 * class has made it clickable.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qqpimsecureglobal.R;

public class QCheckBox extends QCompoundButton {

    public QCheckBox(Context context) {
        super(context);
        setBackgroundResource(R.drawable.checkbox_selector);
    }

    public QCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.checkbox_selector);
    }

}
