/*
 * Row holding one title line. Unlike the other rows, it extends RelativeLayout directly and
 * implements ItemModelView, and it builds its view in the constructor instead of through location
 * callbacks.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tcs.ItemModel;
import tcs.TextViewFactory;
import tcs.TitleLineItemModel;

public class QTitleLineItemView extends RelativeLayout implements
        ItemModelView {
    private TextView mTitleView;

    public QTitleLineItemView(Context context) {
        super(context);
        initView(context);
    }

    public QTitleLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    /**
     * Both constructors call this, so the title view exists before any updateView call. The view
     * fills the parent's width and is kept to a single line.
     */
    private void initView(Context context) {
        mTitleView = TextViewFactory.createTitleLineView();
        mTitleView.setId(1);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTitleView.setSingleLine();
        addView(mTitleView, lp);
    }

    @Override
    public void updateView(ItemModel model) {
        // Any model that is not a TitleLineItemModel makes this cast throw ClassCastException.
        TitleLineItemModel titleModel = (TitleLineItemModel) model;
        mTitleView.setText(titleModel.getTitle());
    }

}
