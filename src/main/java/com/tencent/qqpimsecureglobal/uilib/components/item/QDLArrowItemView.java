/*
 * Two-line row with an icon, a title above a summary, a tips text, and an arrow in the right
 * container. Besides filling the texts, doUpdateUI resizes the icon from the model's icon type. It
 * also uses the model's enabled flag to grey the texts and hide the arrow.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import tcs.ArrowItemModel;

/**
 * 图标，标题，说明文字，右侧提示文字，后面箭头
 */
public class QDLArrowItemView  extends QAbsListRelativeItem<ArrowItemModel> {
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView summaryView;
    private TextView mTipsView;
    private ImageView arrowView;

    /**
     * Starts at 0, which matches no size case, so the first model with a type from 1 to 4 always
     * resizes the icon. Other types are remembered but change nothing.
     */
    private int lastIconType;
    
    public QDLArrowItemView(Context context) {
        super(context);
    }

    public QDLArrowItemView(Context context, AttributeSet attrs) {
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
        arrowView=new ImageView(getContext());
        arrowView.setImageResource(R.drawable.content_icon_arrow);
        return arrowView;
    }
    
    /**
     * Large square size, used at construction and whenever the icon is shown again after being
     * hidden; that reapplied size ignores the icon type.
     */
    @Override
    protected RelativeLayout.LayoutParams createLocation1LayoutParams() {
        return new RelativeLayout.LayoutParams(ItemConfig.getInstance().getLargeIconSize(), ItemConfig.getInstance().getLargeIconSize());
    }
    
    @Override
    protected void doUpdateUI(ArrowItemModel model) {
        if(model!=null) {
            if (model.getIconModel() != null) { //根据iconModel的类型调整图标大小
                if (lastIconType != model.getIconModel().getIconType()) {
                    lastIconType = model.getIconModel().getIconType();
                    RelativeLayout.LayoutParams params = null;
                    // mModel is the same object as model here, because updateView assigns it
                    // first. Example: type 2 gives a middle-size square icon, vertically centered
                    // with the standard left margin.
                    switch (mModel.getIconModel().getIconType()) {
                        case 1:
                            params = new RelativeLayout.LayoutParams(ItemConfig.getInstance().getSmallIconSize(), ItemConfig
                                    .getInstance().getSmallIconSize());
                            break;
                        case 2:
                            params = new RelativeLayout.LayoutParams(ItemConfig.getInstance().getMiddleIconSize(), ItemConfig
                                    .getInstance().getMiddleIconSize());
                            break;
                        case 3:
                            params = new RelativeLayout.LayoutParams(ItemConfig.getInstance().getLargeIconSize(), ItemConfig
                                    .getInstance().getLargeIconSize());
                            break;
                        case 4:
                            params = new RelativeLayout.LayoutParams(ItemConfig.getInstance().getExtraLargeIconSize(), ItemConfig
                                    .getInstance().getExtraLargeIconSize());
                            break;
                    }
                    
                    if(params!=null) {
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        params.leftMargin = ItemConfig.getInstance().getDefaultWMargin();
                        mIconView.setLayoutParams(params);
                        requestLayout();
                    }
                }
            }
          
            // Runs after the resize. Because the icon is normally already in the visible state,
            // showIconView keeps the params chosen above.
            updateLocation1IconView(mIconView, model.getIconDrawable(), model.getIconBitmap(), model.getIconModel());
            mTitleView.setText(model.getTitle());
            summaryView.setText(model.getSummary());
            mTipsView.setText(model.getTips());
            
            mTitleView.setEnabled(model.isEnabled());
            summaryView.setEnabled(model.isEnabled());
            mTipsView.setEnabled(model.isEnabled());
            
            // INVISIBLE rather than GONE keeps the arrow's space, so the text does not shift when
            // the row is disabled.
            if(model.isEnabled()) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
