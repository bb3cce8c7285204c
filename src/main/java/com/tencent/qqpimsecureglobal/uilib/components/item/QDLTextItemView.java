/*
 * Two-line row with an icon, a title and a summary, with the tips text placed in the right
 * container instead of a separate slot-6 view.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tcs.TextItemModel;

/**
 * 图标，标题，说明文字，右侧提示文字
 */
public class QDLTextItemView  extends QAbsListRelativeItem<TextItemModel> {
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView summaryView;
    private TextView mTipsView;
    
    public QDLTextItemView(Context context) {
        super(context);
    }

    public QDLTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void doUpdateUI(TextItemModel model) {
        // Only the icon and texts are refreshed here; height, width and listeners come from the
        // base updateView.
        updateLocation1IconView(mIconView, model.getIconDrawable(), model.getIconBitmap(), model.getIconModel());
        mTitleView.setText(model.getTitle());
        summaryView.setText(model.getSummary());
        mTipsView.setText(model.getTips());
    }

    @Override
    protected View createLocation1View() {
        mIconView=new ImageView(getContext());
        return mIconView;
    }
    
    @Override
    protected RelativeLayout.LayoutParams createLocation1LayoutParams() {
        return new RelativeLayout.LayoutParams(ItemConfig.getInstance().getLargeIconSize(), ItemConfig.getInstance().getLargeIconSize());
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
    protected View createLocation7View() {
        // As the slot-7 view, the tips sit at the right edge inside the container, and the title
        // block is bounded LEFT_OF that container with the standard margin.
        mTipsView=ItemConfig.getInstance().createTipsView();
        return mTipsView;
    }
}
