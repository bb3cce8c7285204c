/*
 * List row with a QEditTextSimple in the title slot and an empty ImageView on the right. Binding
 * does nothing, so the typed text can be read back only through getEditContent.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpimsecureglobal.uilib.components.QEditTextSimple;

import tcs.DesktopUtils;
import tcs.EditTextItemModel;

public class SimpleEditTextView extends QAbsListRelativeItem<EditTextItemModel> {

	private QEditTextSimple editText;

	public SimpleEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleEditTextView(Context context) {
		super(context);
	}

	public String getEditContent() {
		// This throws NullPointerException if it is called before createLocation2View has built
		// the edit text.
		return editText.getText().toString();
	}

	@Override
	protected void doUpdateUI(EditTextItemModel model) {
	}

	@Override
	protected View createLocation2View() {
		// The edit text is built with DesktopUtils.appContext, not with this view's own context.
		editText = new QEditTextSimple(DesktopUtils.appContext);
		return editText;
	}

	@Override
	protected View createLocation7View() {
		return new ImageView(getContext());
	}

}
