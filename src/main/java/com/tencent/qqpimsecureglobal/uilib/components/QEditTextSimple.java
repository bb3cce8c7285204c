/*
 * Edit box with a fixed look. Both constructors set the feedback_input_bg background, the
 * gary_text colour and a 16sp text size after the superclass runs, so these replace any such
 * values given in XML.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tencent.qqpimsecureglobal.R;

/**
 *
 * Android编辑框样式
 *
 */
public class QEditTextSimple extends EditText {

    public QEditTextSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.feedback_input_bg);
        setTextColor(context.getResources().getColor(R.color.gary_text));
        setTextSize(16);

    }

    public QEditTextSimple(Context context) {
        super(context);
        setBackgroundResource(R.drawable.feedback_input_bg);
        setTextColor(context.getResources().getColor(R.color.gary_text));
        setTextSize(16);
    }

}
