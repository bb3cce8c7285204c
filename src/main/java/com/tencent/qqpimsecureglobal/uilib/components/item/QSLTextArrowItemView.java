/*
 * List row with a title, a tips line and a fixed arrow image on the right. Both text views come
 * from ItemConfig when the base class asks for locations 2 and 6. Each bind copies the model's
 * title and tips into them, and the arrow never changes after creation.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import tcs.TextArrowItemModel;

public class QSLTextArrowItemView extends QAbsListRelativeItem<TextArrowItemModel> {
    private TextView mTitleView;
    private TextView mTipsView;

    public QSLTextArrowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QSLTextArrowItemView(Context context) {
        super(context);
    }   

    @Override
    protected void doUpdateUI(TextArrowItemModel model) {
        // Both fields are set in createLocation2View and createLocation6View, so this relies on
        // those having run first.
        mTitleView.setText(model.getTitle());
        mTipsView.setText(model.getTips());
    }

    @Override
    protected View createLocation2View() {
        mTitleView = ItemConfig.getInstance().createTitleView(false);
        return mTitleView;
    }
    @Override
	protected View createLocation6View() {
		mTipsView = ItemConfig.getInstance().createTipsView();
		return mTipsView;
	}

    @Override
    protected View createLocation7View() {
        ImageView arrowView = new ImageView(getContext());
        arrowView.setImageResource(R.drawable.content_icon_arrow);
        return arrowView;
    }

}
