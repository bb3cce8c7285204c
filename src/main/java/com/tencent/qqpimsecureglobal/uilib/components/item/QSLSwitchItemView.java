/*
 * List row with an icon, a title, a tips line and a QSwitchCheckBox on the right. Each bind copies
 * the model's checked, enabled and auto-toggle flags onto the switch. A click copies the switch
 * state back into the model and, if a listener is set, reports action code 2. doUpdateUI uses the
 * views made by the createLocation methods, so those must run first.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.uilib.components.QSwitchCheckBox;

import tcs.SwitchItemModel;

public class QSLSwitchItemView extends QAbsListRelativeItem<SwitchItemModel> {
	private ImageView mIconView;
	private TextView mTitleView;
	private TextView mTipsView;
	private QSwitchCheckBox switchView;

	public QSLSwitchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QSLSwitchItemView(Context context) {
		super(context);
	}

	@Override
	protected View createLocation1View() {
		mIconView = new ImageView(getContext());
		return mIconView;
	}

	@Override
	protected View createLocation2View() {
		mTitleView = ItemConfig.getInstance().createSwitchTitleView();
		return mTitleView;
	}

	@Override
	protected View createLocation6View() {
		mTipsView = ItemConfig.getInstance().createTipsView();
		return mTipsView;
	}

	@Override
	protected View createLocation7View() {
		switchView = new QSwitchCheckBox(getContext());
		switchView.setId(4);
		switchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The model's checked flag follows the switch even without a listener, so a
				// rebind keeps the user's toggle.
				mModel.setChecked(switchView.isChecked());
				if (mModel.getActionListener() != null) {
					mModel.getActionListener().onItemAction(mModel, 2);
				}
			}
		});
		return switchView;
	}

	@Override
	protected LayoutParams createLocation1LayoutParams() {
		// The icon always uses the regular size; this row has no large icon type.
		return new RelativeLayout.LayoutParams(ItemConfig.getInstance().getIconSize(),
				ItemConfig.getInstance().getIconSize());
	}

	@Override
	protected void doUpdateUI(SwitchItemModel model) {
		updateLocation1IconView(mIconView, model.getIconDrawable(), model.getIconUrl(),
				model.getIconExtra());
		mTitleView.setText(model.getTitle());
		mTipsView.setText(model.getTips());
		// All three switch flags come from the model on every bind. A reused row therefore shows
		// the newly bound model's switch state, not the previous model's.
		switchView.setChecked(model.isChecked());
		switchView.setEnabled(model.isSwitchEnabled());
		switchView.setAutoToggleOnClick(model.isAutoToggleOnClick());
	}

}
