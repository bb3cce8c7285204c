/*
 * Extends the operation bar by putting its buttons into a weighted inner container and appending a
 * checkbox, both built on the first layoutButtons call. The constructors that take a listener
 * configure the checkbox right after super returns, so they depend on layoutButtons having created
 * it by then. getCheckBox exposes it so callers can read or change its state.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.List;

import tcs.DensityUtils;
import tcs.OperationItem;

/**
 * Adds a checkbox and a buttons container to QOperationBar: the buttons
 * container takes the remaining width, the checkbox is placed after it.
 * 
 */
public class QBatchOperationBar extends QOperationBar {
    private static final int CHECK_BOX_MARGIN = 15;
    /**
     * These two fields have no initializer: if layoutButtons runs during the superclass
     * constructor, an explicit = null here would wipe its work once super() returns.
     */
    private QCheckBox checkBox;
    private LinearLayout buttonsContainer;

    public QBatchOperationBar(Context context) {
        super(context);
    }

    public QBatchOperationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBatchOperationBar(Context ctx, List<OperationItem> datamodel) {
        super(ctx, datamodel);
    }

    public QBatchOperationBar(Context ctx, List<OperationItem> datamodel, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super(ctx, datamodel);
        // The two listener constructors differ only in the flag passed to setAutoToggleOnClick and
        // the kind of listener attached.
        checkBox.setAutoToggleOnClick(true);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public QBatchOperationBar(Context ctx, List<OperationItem> datamodel, View.OnClickListener onClickListener) {
        super(ctx, datamodel);
        checkBox.setAutoToggleOnClick(false);
        checkBox.setOnClickListener(onClickListener);
    }

    public QCheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    protected void layoutButtons(LinearLayout parent) {
        // Builds the row only once; later calls reuse the same container. The parent argument is
        // not used here: the buttons always go into buttonsContainer.
        if (checkBox == null) {
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            checkBox = new QCheckBox(getContext());
            buttonsContainer = new LinearLayout(getContext());
            LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the container take the width left over after the checkbox, which has
            // weight 0 and keeps its own size.
            containerLP.weight = 1f;

            addView(buttonsContainer, containerLP);

            int margin = DensityUtils.dip2px(getContext(), CHECK_BOX_MARGIN);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.weight = 0f;
            lp.leftMargin = margin;
            addView(checkBox, lp);
        }

        // Hands the inner container to the superclass layout, so the buttons land beside the
        // checkbox instead of directly in this bar.
        super.layoutButtons(buttonsContainer);
    }
}
