/*
 * Same single-line row as QSLArrowItemView, except that the arrow's container gets a fixed width
 * from ItemConfig. With equal container widths, the tips text, anchored LEFT_OF that container,
 * ends at the same horizontal position in every such row, whatever the arrow's own size.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import tcs.SingleLineArrowItemModel;

/**
 * 图标，标题，箭头，右侧提示文字，箭头容器使用固定宽度
 */
public class QSLArrowTextAlignedItemView extends QAbsListRelativeItem<SingleLineArrowItemModel> {

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mTipsView;

    public QSLArrowTextAlignedItemView(Context context) {
        super(context);
    }

    public QSLArrowTextAlignedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void initBg() {
        setBackgroundResource(R.drawable.item_bg_white);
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
        ImageView arrowView=new ImageView(getContext());
        arrowView.setImageResource(R.drawable.content_icon_arrow);
        return arrowView;
    }
    
    @Override
    protected RelativeLayout.LayoutParams createLocation7LayoutParams() {
        // The arrow is centered within this width by the container's horizontal gravity. The width
        // holds only until a model's right width differs from it, because applyRightViewWidth then
        // replaces it on update.
        return new RelativeLayout.LayoutParams(ItemConfig.getInstance().getAlignedRightWidth(), LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void doUpdateUI(SingleLineArrowItemModel model) {
        updateLocation1IconView(mIconView, model.getIconDrawable(), model.getIconBitmap(), model.getIconModel());
        mTitleView.setText(model.getTitle());
        mTipsView.setText(model.getTips());
    }

}
