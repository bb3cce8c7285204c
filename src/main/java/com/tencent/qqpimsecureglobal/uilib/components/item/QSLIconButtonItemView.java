/*
 * Icon item row with a QButton in its right-hand slot. Each bind hands the IconButtonItemModel's
 * button model to the button, and a click reports action code 1 to the model's action listener if
 * one is set.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpimsecureglobal.uilib.components.QButton;

import tcs.IconButtonItemModel;
import tcs.IconItemModel;

public class QSLIconButtonItemView extends QSLIconItemView {

	private QButton button;

	public QSLIconButtonItemView(Context context) {
		super(context);
	}

	public QSLIconButtonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View doCreateLocation7View() {
		button = new QButton(getContext());
		return button;
	}

	/**
	 * A single listener instance serves every bind. It reads mModel when the click happens, so it
	 * reports whichever model was bound last.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mModel.getActionListener() != null) {
				mModel.getActionListener().onItemAction(mModel, 1);
			}
		}
	};

	@Override
	protected void doUpdateLocation7View(IconItemModel model) {
		// Every model bound here must be an IconButtonItemModel, or this cast throws.
		button.setModel(((IconButtonItemModel) model).getButtonModel());
		button.setOnClickListener(clickListener);
		
	}

}
