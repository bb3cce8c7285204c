/*
 * List row with a title on the left, a model-supplied icon in the tips slot (location 6) and a
 * fixed arrow image in location 7. Binding sets only the title and that icon; the arrow is set
 * once at creation and never changes.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import tcs.TextArrowIconItemModel;

public class QSLTextArrowIcoItemView extends QAbsListRelativeItem<TextArrowIconItemModel> {
    private TextView mTitleView;
    private ImageView iconView;

    public QSLTextArrowIcoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QSLTextArrowIcoItemView(Context context) {
        super(context);
    }   

    @Override
    protected View createLocation2View() {
        mTitleView = ItemConfig.getInstance().createTitleView(false);
        return mTitleView;
    }
    @Override
	protected View createLocation6View() {
    	iconView = new ImageView(getContext());
    	
		return iconView;
	}

    @Override
    protected View createLocation7View() {
        // The arrow is not kept in a field because no bind ever touches it.
        ImageView arrowView = new ImageView(getContext());
        arrowView.setImageResource(R.drawable.content_icon_arrow);
        return arrowView;
    }

  
    @Override
    protected void doUpdateUI(TextArrowIconItemModel model) {
        mTitleView.setText(model.getTitle());
        // The icon comes from the model's tips icon, replacing the text tips line that other rows
        // use.
        iconView.setImageDrawable(model.getTipsIcon());
    }

}
