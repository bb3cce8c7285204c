/*
 * Single-line row with a middle-size icon, a title, a tips text and a QCheckBox on the right. Each
 * update picks one of two backgrounds from the model and syncs the box's checked state and
 * visibility. A row tap can toggle the box and store the result in the model before the click
 * listener runs.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.uilib.components.QCheckBox;

import tcs.SingleLineCheckItemModel;

/**
 * 带图标，标题，1行的勾选框
 */
public class QSLCheckItemView extends QAbsListRelativeItem<SingleLineCheckItemModel> {

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mTipsView;
    private QCheckBox checkBox;
    
    public QSLCheckItemView(Context context) {
        super(context);
    }

    public QSLCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected View createLocation1View() {
        mIconView=new ImageView(getContext());
        return mIconView;
    }
    
    @Override
    protected RelativeLayout.LayoutParams createLocation1LayoutParams() {
        return new RelativeLayout.LayoutParams(ItemConfig.getInstance().getMiddleIconSize(), ItemConfig.getInstance().getMiddleIconSize());
    }

    @Override
    protected View createLocation2View() {
        mTitleView= ItemConfig.getInstance().createTitleView();
        return mTitleView;
    }
    
    @Override
    protected View createLocation6View() {
        mTipsView=ItemConfig.getInstance().createTipsView();
        return mTipsView;
    }
    
    @Override
    protected View createLocation7View() {
        checkBox = new QCheckBox(getContext());
        checkBox.setId(4);
        // Not clickable or focusable, so taps reach the row's onClick, where the toggling happens.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        return checkBox;
    }

    @Override
    protected void doUpdateUI(SingleLineCheckItemModel model) {
        updateLocation1IconView(mIconView, model.getIconDrawable(), model.getIconBitmap(), model.getIconModel());
        if(model.isCircleBackground()) {
            setBackgroundResource(R.drawable.item_circle_bg);
        } else {
            setBackgroundResource(R.drawable.item_bg);
        }
        mTitleView.setText(model.getTitle());
        mTipsView.setText(model.getTips());
        checkBox.setChecked(model.isCheckBoxChecked());
        // Visibility is compared first, so an unchanged value causes no call. The model's value is
        // passed straight to setVisibility as a View visibility value.
        if(checkBox.getVisibility()!=model.getCheckBoxVisibility()){
            checkBox.setVisibility(model.getCheckBoxVisibility());
        }
    }
    
    public void setCheckBoxBackground(int resId) {
        if (checkBox != null) {
            checkBox.setBackgroundResource(resId);
        }
    }

    @Override
    public void updateView(SingleLineCheckItemModel model) {
        super.updateView(model);
        // Attaches the row listener even when the model has no click listener, unlike the base, so
        // toggling still works.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SingleLineCheckItemModel model=mModel;
        if(model.isToggleOnClick()) {
            // The box flips first and its new state is written to the model; then the base reports
            // the click with position 0.
            checkBox.toggle();
            model.setCheckBoxChecked(checkBox.isChecked());
        }
        super.onClick(v);
    }
}
