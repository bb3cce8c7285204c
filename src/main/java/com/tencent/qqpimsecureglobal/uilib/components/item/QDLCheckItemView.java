/*
 * Two-line row with an icon, a title, a summary, a tips text and a QCheckBox on the right whose
 * checked state mirrors the model. A row tap can flip the box and write the new state back to the
 * model before the model's click listener is told.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.uilib.components.QCheckBox;

import tcs.CheckItemModel;

/**
 * 图标，标题，说明文字，右侧提示文字，右侧复选框
 */
public class QDLCheckItemView  extends QAbsListRelativeItem<CheckItemModel> {
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView summaryView;
    private TextView mTipsView;
    private QCheckBox checkBox;

    public QDLCheckItemView(Context context) {
        super(context);
    }

    public QDLCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createLocation1View() {
        mIconView=new ImageView(getContext());
        
        return mIconView;
    }

    @Override
    protected View createLocation3View() {
        mTitleView=ItemConfig.getInstance().createTitleView();
        return mTitleView;
    }
    
    @Override
    protected View createLocation4View() {
        summaryView=ItemConfig.getInstance().createSummaryView();
        return summaryView;
    }

    @Override
    protected View createLocation6View() {
        mTipsView=ItemConfig.getInstance().createTipsView();
        return mTipsView;
    }
    
    @Override
    protected View createLocation7View() {
        checkBox=new QCheckBox(getContext());
        checkBox.setId(5);
        // The box neither takes focus nor handles clicks, so taps fall through to the row, which
        // owns the toggling.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        return checkBox;
    }
    
    @Override
    protected RelativeLayout.LayoutParams createLocation1LayoutParams() {
        return new RelativeLayout.LayoutParams(ItemConfig.getInstance().getLargeIconSize(), ItemConfig.getInstance().getLargeIconSize());
    }
    
    @Override
    protected void doUpdateUI(CheckItemModel model) {
        updateLocation1IconView(mIconView, model.getIconDrawable(), model.getIconBitmap(), model.getIconModel());
        mTitleView.setText(model.getTitle());
        
        summaryView.setText(model.getSummary());
        
        mTipsView.setText(model.getTips());
        checkBox.setChecked(model.isChecked());
    }

    @Override
    public void updateView(CheckItemModel model) {
        super.updateView(model);
        // Unlike the base, which attaches the row listener only when the model has a click
        // listener, this always attaches it, so toggling works even without one.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CheckItemModel model = mModel;
        if (model.isToggleOnClick()) {
            // The view is toggled first, then its state is copied into the model, so the next
            // updateView with this model shows the same value. The listener is notified
            // afterwards, with the new state already stored.
            checkBox.toggle();
            model.setChecked(checkBox.isChecked());
        }
        super.onClick(v);
    }
}
