/*
 * Builds a horizontal toolbar with one QButton per ButtonModel, each given equal weight so the
 * buttons share the width. setDataModel stores the model list and rebuilds the buttons, while
 * notifyDataChanged rebinds the existing buttons to the list's current entries by position.
 * getButton finds a button by index or by its model's position in the list.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.qqpimsecureglobal.R;

import java.util.ArrayList;
import java.util.List;

import tcs.ButtonModel;
import tcs.DesktopUtils;
import tcs.ScreenUtil;

public class QOperationBar extends LinearLayout{
	private static final int BUTTON_MARGIN_DP = 6;
	private static final int BAR_PADDING_DP = 20;
	private Context mContext;
	private List<ButtonModel> dataModel;
	/**
	 * Kept in the same order as dataModel, so an index into one is an index into the other.
	 */
	private ArrayList<QButton> buttons = new ArrayList<QButton>();
	public QOperationBar(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		setupBar(context, null, R.drawable.toolbar_bg);
	}
	
	public QOperationBar(Context context, List<ButtonModel> dataModel){
		super(context);
		mContext = context;
		setupBar(context, dataModel, R.drawable.toolbar_bg);
	}
	
	public QOperationBar(Context context, List<ButtonModel> dataModel, boolean setBG){
		super(context);
		mContext = context;
		if(setBG){
			setupBar(context, dataModel, R.drawable.toolbar_bg);
		} else {
			setupBar(context, dataModel, -1);
		}
	}
	
	public QOperationBar(Context context){
		super(context);
		mContext = context;
		setupBar(context, null, R.drawable.toolbar_bg);
	}
	/**
	 * 
	 * @param list item data
	 * @param resId background
	 */
	private void setupBar(Context context, List<ButtonModel> list, int resId){
		// Any positive resId selects the toolbar background drawable; zero or less uses a fixed
		// colour from DesktopUtils.
		if(resId > 0) {
			setBackgroundDrawable(DesktopUtils.appContext.getResources().getDrawable(R.drawable.toolbar_bg));
		} else {
			setBackgroundColor(DesktopUtils.getColor(2131230722L));
		}
		// 20dp of padding on the left and right only.
		int pandding = ScreenUtil.dip2px(context, BAR_PADDING_DP);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(pandding, 0, pandding, 0);
		setDataModel(list);
	}
	
	@Override
    public void setBackgroundResource(int resid) {
        // Background resources are resolved through DesktopUtils.getDrawable rather than this
        // view's own resources.
        super.setBackgroundDrawable(DesktopUtils.getDrawable(resid));
    }
	
	public QButton getButton(int index){
		return buttons.get(index);
	}
	
	public QButton getButton(ButtonModel mode){
		// indexOf matches by equals; a model not in the list gives null.
		int index = dataModel.indexOf(mode);
		if(index >= 0){
			return getButton(index);
		} else {
			return null;
		}
	}
	
	public void notifyDataChanged(){
		// Walks the existing buttons, so entries added to the list since the last setDataModel get
		// no button, and the list needs at least as many entries as there are buttons.
		int count = buttons.size();
		for(int i = 0; i < count; i++){
			QButton button = buttons.get(i);
			button.setModel(dataModel.get(i));
		}
	}
	
	public void setDataModel(List<ButtonModel> models){
		dataModel = models;
		layoutButtons(this);
	}
	
	protected void layoutButtons(LinearLayout groupbar){
		// A null list leaves any existing buttons in place.
		if(dataModel == null)
			return;
		groupbar.removeAllViews();
		groupbar.setOrientation(HORIZONTAL);
		buttons.clear();
		final int SIZE = dataModel.size();
		for(int i = 0; i < SIZE; i++){
			QButton button = new QButton(mContext, dataModel.get(i));
			final int topMargin = ScreenUtil.dip2px(mContext, 4);
			final int margin = ScreenUtil.dip2px(mContext, BUTTON_MARGIN_DP);
			final int bottomMargin = ScreenUtil.dip2px(mContext, 4);
			// With the same weight of 1 on every button, the row's width is split equally between
			// them.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1f;
			layoutParams.topMargin = topMargin;
			layoutParams.leftMargin = margin;
			layoutParams.rightMargin = margin;
			layoutParams.bottomMargin = bottomMargin;
			groupbar.addView(button, layoutParams);
			buttons.add(button);
		}
	}
	public List<ButtonModel> getDataModel(){
		return dataModel;
	}
}
