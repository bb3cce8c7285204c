/*
 * A compound button that is always clickable and can be told not to flip its checked state when
 * clicked, while its click listeners still run.
 */
package com.tencent.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public abstract class QCompoundButton extends CompoundButton {
	private boolean autoToggleOnClick = true;
	private boolean suppressToggle = false;

	public QCompoundButton(Context context) {
		super(context);
		setClickable(true);
	}

	public QCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public boolean isAutoToggleOnClick() {
		return autoToggleOnClick;
	}

	public void setAutoToggleOnClick(boolean autoToggle) {
		autoToggleOnClick = autoToggle;
	}

	@Override
	public void toggle() {
		if (!suppressToggle) {
			super.toggle();
		}
	}

	/**
	 * CompoundButton's click handling calls toggle(); raising the flag first turns that call into
	 * a no-op, and clearing it afterwards lets direct toggle() calls work again.
	 */
	@Override
	public boolean performClick() {
		if (!autoToggleOnClick) {
			suppressToggle = true;
		}
		boolean retval = super.performClick();
		suppressToggle = false;
		return retval;
	}
}
