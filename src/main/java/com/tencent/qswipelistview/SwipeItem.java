/*
 * Holds the icon, title and subtitle of one row. SwipeListAdapter reads the icon and title, and
 * the no-argument constructor leaves all three null.
 */
package com.tencent.qswipelistview;

import android.graphics.drawable.Drawable;

public class SwipeItem {
	
	private Drawable icon;
	
	private String title;
	
	private String subtitle;
	
	public SwipeItem() {
		
	}
	
	public SwipeItem(Drawable iconDrawable, String titleStr, String subtitleStr) {
		icon = iconDrawable;
		title = titleStr;
		subtitle = subtitleStr;
	}

	public Drawable getDrawable(){
		return icon;
	}
	
	public String getTitle(){
		return title;
	}

	public String getSubtitle(){
		return subtitle;
	}

}
