/*
 * Single-line row with a middle-size icon, a title in slot 2, a tips text in slot 6 and a fixed
 * arrow image in the right container. Updates refresh only the icon, the title and the tips.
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
 * 图标，标题，箭头，右侧提示文字
 */
public class QSLArrowItemView extends QAbsListRelativeItem<SingleLineArrowItemModel> {

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mTipsView;

    public QSLArrowItemView(Context context) {
        super(context);
    }

    public QSLArrowItemView(Context context, AttributeSet attrs) {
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
        // Slot 2 is one vertically centered view rather than the stacked block of slots 3 to 5.
        // initUILayout bounds it LEFT_OF the tips view, which in turn sits LEFT_OF the arrow
        // container, so a long title stops before the tips.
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
        // Kept only as a local, because the arrow is set once here and no update touches it.
        ImageView arrowView=new ImageView(getContext());
        arrowView.setImageResource(R.drawable.content_icon_arrow);
        return arrowView;
    }

    @Override
    protected void doUpdateUI(SingleLineArrowItemModel model) {
        updateLocation1IconView(mIconView, model.getIconDrawable(), model.getIconBitmap(), model.getIconModel());
        mTitleView.setText(model.getTitle());
        mTipsView.setText(model.getTips());
    }

}
