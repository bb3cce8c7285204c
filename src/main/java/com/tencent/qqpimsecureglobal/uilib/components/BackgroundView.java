/*
 * A LinearLayout holding one inflated child layout that shows a logo image, two optional text
 * lines and a tab indicator. Each constructor inflates the child before adding it, and the setters
 * then act on views found inside it; the use type only toggles the indicator's visibility.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import tcs.DesktopUtils;

public class BackgroundView extends LinearLayout {
	public static final int COMMON_USE_TYPE = 1;
	public static final int TAB_USE_TYPE = 2;

	private LinearLayout rootLayout;
	private ImageView logoView;
	private TextView introduce2View;
	private TextView introduce1View;
	private View tabIndicatorView; 

	private int useType;
 
	/**
	 * Only the two known types change anything: TAB shows the indicator, COMMON hides it, and any
	 * other value is stored but leaves visibility as it was.
	 */
	public void setViewUseType(int viewType) {
		useType = viewType;	
		if (useType == TAB_USE_TYPE) {
			tabIndicatorView.setVisibility(View.VISIBLE);
		} else if (useType == COMMON_USE_TYPE) {
			tabIndicatorView.setVisibility(View.GONE);
		}
	}

	/**
	 * rootLayout must be inflated before addView; useType is only recorded, so the indicator keeps
	 * whatever visibility the inflated layout gives it.
	 */
	public BackgroundView(Context cxt) {
		super(cxt);
		initViews();
		addView(rootLayout);
		useType = COMMON_USE_TYPE;
	}

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		addView(rootLayout);
		useType = COMMON_USE_TYPE;
	}

	/**
	 * Unlike the other constructors, this one hides either text line whose string is null or
	 * empty.
	 */
	public BackgroundView(Context cxt, String introduce1, String introduce2) {
		super(cxt);
		initWithIntroduce(introduce1, introduce2);
		addView(rootLayout);
		useType = COMMON_USE_TYPE;
	}

	/**
	 * 设置背景
	 * 
	 * @param drawble
	 */
	@Override
	public void setBackgroundDrawable(Drawable drawble){
		// Applies to the logo image, never to this layout itself. A null drawable keeps the
		// current one, and so does a background from XML, which the base constructor applies
		// before the logo view exists.
		if(drawble != null && logoView != null){
			logoView.setBackgroundDrawable(drawble);
		}
	}
	
	/**
	 * A null or empty string hides the line; a later non-empty call sets the text but does not
	 * make a hidden line visible again.
	 */
	public void setIntroduce1(String introduce1) {
		if (introduce1 != null && !introduce1.equals("")) {
			introduce1View.setText(introduce1);
		} else {
			introduce1View.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 设置简介
	 * 
	 * @param introduce2
	 */
	public void setIntroduce2(String introduce2) {
		if (introduce2 != null && !introduce2.equals("")) {
			introduce2View.setText(introduce2);
		} else {
			introduce2View.setVisibility(View.GONE);
		}
	}

	private void initWithIntroduce(String introduce1, String introduce2) {

		// Inflates with the application context from DesktopUtils rather than this view's context,
		// and with no parent, so the XML root's layout params are dropped and addView supplies
		// default ones.
		rootLayout = (LinearLayout) LayoutInflater.from(DesktopUtils.appContext).inflate(
				R.layout.default_logo_layout, null);
	
		logoView = (ImageView) rootLayout.findViewById(R.id.image);

		introduce1View = (TextView) rootLayout.findViewById(R.id.introduce1);
		if (introduce1 != null && !introduce1.equals("")) {
			introduce1View.setText(introduce1);
		} else {
			introduce1View.setVisibility(View.GONE);
		}

		introduce2View = (TextView) rootLayout.findViewById(R.id.introduce2);
		if (introduce2 != null && !introduce2.equals("")) {
			introduce2View.setText(introduce2);
		} else {
			introduce2View.setVisibility(View.GONE);
		}
		
		tabIndicatorView =  rootLayout.findViewById(R.id.keng1);
	}

	/**
	 * Same lookups as initWithIntroduce without touching text or visibility, so both text lines
	 * keep what the XML sets.
	 */
	private void initViews() {

		rootLayout = (LinearLayout) LayoutInflater.from(DesktopUtils.appContext).inflate(
				R.layout.default_logo_layout, null);

		logoView = (ImageView) rootLayout.findViewById(R.id.image);

		introduce1View = (TextView) rootLayout.findViewById(R.id.introduce1);
		introduce2View = (TextView) rootLayout.findViewById(R.id.introduce2);
		
		tabIndicatorView =  rootLayout.findViewById(R.id.keng1);
	}
	
}
