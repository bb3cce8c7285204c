/*
 * QCompoundButton whose background, set in both constructors, is the switch selector drawable, so
 * its look follows that drawable's states.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qqpimsecureglobal.R;

public class QSwitchCheckBox extends QCompoundButton {

	public QSwitchCheckBox(Context context) {
		super(context);
		setBackgroundResource(R.drawable.switchbox_selector);
	}

	public QSwitchCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.switchbox_selector);
	}

}
