/*
 * Compound button that is always clickable and can stop a click from flipping its checked state
 * while still running click listeners. toggle() does nothing while suppressToggle is set.
 * performClick sets that flag for the length of one click, and only when autoToggleOnClick is
 * false.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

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

    /**
     * @return the autoToggleOnClick
     */
    public boolean isAutoToggleOnClick() {
        return autoToggleOnClick;
    }

    /**
     * @param autoToggleOnClick
     *            the autoToggleOnClick to set
     */
    public void setAutoToggleOnClick(boolean autoToggleOnClick) {
        this.autoToggleOnClick = autoToggleOnClick;
    }

    public void toggle() {
        if (!suppressToggle) {
            super.toggle();
        }
    }

    public boolean performClick() {
        if (!autoToggleOnClick) {
            suppressToggle = true;
        }
        // CompoundButton.performClick calls toggle before the listeners. Clearing the flag
        // afterwards keeps direct toggle() calls working.
        boolean result = super.performClick();
        suppressToggle = false;
        return result;
    }

}
