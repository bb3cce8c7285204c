/*
 * Icon item row whose right-hand slot is a text view from TextViewFactory. Each bind fills it with
 * the IconTextItemModel's text.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tcs.IconItemModel;
import tcs.IconTextItemModel;
import tcs.TextViewFactory;

public class QSLIconTextItemView extends QSLIconItemView {

	private TextView textView;

	public QSLIconTextItemView(Context context) {
		super(context);
	}

	public QSLIconTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View doCreateLocation7View() {
		textView = TextViewFactory.createRightTextView();
		return textView;
	}

	@Override
	protected void doUpdateLocation7View(IconItemModel model) {
		// Every model bound here must be an IconTextItemModel, or this cast throws.
		textView.setText(((IconTextItemModel) model).getText());

	}

}
