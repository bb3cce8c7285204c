/*
 * Two-line row with an icon, a title, a summary and a QButton on the right; the tips view starts
 * GONE. Button clicks go to the model's click listener with position 1, so a listener can tell
 * them apart from row clicks, which report 0. All slot margins are halved.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.uilib.components.QButton;

import tcs.ButtonItemModel;

/**
 * 带图标，标题栏，说明文字，右侧提示文字，依附于右侧的按钮
 */
public class QDLButtonItemView  extends QAbsListRelativeItem<ButtonItemModel> {
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView summaryView;
    private TextView mTipsView;
    private QButton actionButton;
    
    public QDLButtonItemView(Context context) {
        super(context);
    }

    public QDLButtonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createLocation1View() {
        mIconView=new ImageView(getContext());
        return mIconView;
    }

    @Override
    protected View createLocation3View() {
        mTitleView= ItemConfig.getInstance().createTitleView();
        mTitleView.setPadding(0, 0, 0, 0);
        return mTitleView;
    }
    
    @Override
    protected View createLocation4View() {
        summaryView=ItemConfig.getInstance().createSummaryTextView(false);
        summaryView.setPadding(0, 0, 0, 0);
        return summaryView;
    }

    @Override
    protected View createLocation6View() {
        mTipsView=ItemConfig.getInstance().createTipsView();
        // Created GONE, so initUILayout gives neither the tips view nor the text block a right
        // margin for it.
        mTipsView.setVisibility(View.GONE);
        return mTipsView;
    }
    
    @Override
    protected View createLocation7View() {
        actionButton=new QButton(getContext());
        return actionButton;
    }
    
    @Override
    protected RelativeLayout.LayoutParams createLocation1LayoutParams() {
        return new RelativeLayout.LayoutParams(ItemConfig.getInstance().getLargeIconSize(), ItemConfig.getInstance().getLargeIconSize());
    }
    
    @Override
    protected void doUpdateUI(ButtonItemModel model) {
        updateLocation1IconView(mIconView, model.getIconDrawable(), model.getIconBitmap(), model.getIconModel());
        mTitleView.setText(model.getTitle());
        
        summaryView.setText(model.getSummary());
        
        mTipsView.setText(model.getTips());
        
        actionButton.setModel(model.getButtonModel());
        // Set on every update. The listener reads mModel when clicked, so it reports the current
        // model.
        actionButton.setOnClickListener(buttonClickListener);
    }
    
    /**
     * Initialised only after the base constructor has built the layout. This works because
     * doUpdateUI, its only reader, runs later from updateView.
     */
    private OnClickListener buttonClickListener=new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mModel.getClickListener()!=null) {
                mModel.getClickListener().onItemClick(mModel, 1);
            }
        }
    };

    @Override
    protected int getDefaultWMargin() {
        // Integer halving: a config margin of 32 gives 16, and 33 also gives 16. The icon's left
        // margin is unaffected because showIconView reads ItemConfig directly.
        return ItemConfig.getInstance().getDefaultWMargin()/2;
    }
}
