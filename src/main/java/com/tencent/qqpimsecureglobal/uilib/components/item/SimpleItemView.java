/*
 * Minimal list row that shows only a title. The title view comes from ItemConfig for location 2,
 * and each bind copies the model's title into it.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tcs.SimpleItemModel;

public class SimpleItemView extends QAbsListRelativeItem<SimpleItemModel> {
	private TextView mTitleView;

	public SimpleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleItemView(Context context) {
		super(context);
	}

	@Override
	protected void doUpdateUI(SimpleItemModel model) {
		// This relies on createLocation2View having set mTitleView before the first bind.
		mTitleView.setText(model.getTitle());
	}

	@Override
	protected View createLocation2View() {
		mTitleView = ItemConfig.getInstance().createTitleView(false);
		return mTitleView;
	}
}
