/*
 * Vertical LinearLayout that stacks the given views in list order; setViewList appends to whatever
 * is already there, and clear empties the panel.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class QRoundedPanel extends LinearLayout {
	
	public QRoundedPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public QRoundedPanel(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
	}

	public void setViewList(List<View> viewList){
		// An empty list adds nothing; a null list throws at size().
		if(viewList.size() > 0){
			for (View view : viewList) {
				addView(view);
			}
		}
	}
	
	public void clear(){
		removeAllViews();
	}
}
