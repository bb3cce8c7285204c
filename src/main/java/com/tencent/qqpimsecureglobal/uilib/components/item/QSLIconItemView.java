/*
 * Abstract list row with an icon, a title and a tips line; subclasses fill the right-hand slot
 * (location 7) through doCreateLocation7View and doUpdateLocation7View. Each bind goes through
 * doUpdateUI. It redoes the background and icon size only when the model's types differ from those
 * cached in backgroundType and iconType, then fills the shared views and hands off to the
 * subclass. doUpdateUI uses views made in the createLocation methods, so those must run before the
 * first bind.
 */
package com.tencent.qqpimsecureglobal.uilib.components.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import tcs.IconItemModel;

public abstract class QSLIconItemView extends QAbsListRelativeItem<IconItemModel> {
    protected ImageView mIconView;
    protected TextView mTitleView;
    protected TextView mTipsView;

    public QSLIconItemView(Context context) {
        super(context);
    }

    public QSLIconItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createLocation1View() {
        mIconView = new ImageView(getContext());
        return mIconView;
    }

    @Override
    protected View createLocation2View() {
        mTitleView = ItemConfig.getInstance().createIconTitleView();
        return mTitleView;
    }

    @Override
    protected View createLocation6View() {
        mTipsView = ItemConfig.getInstance().createTipsView();
        return mTipsView;
    }

    @Override
    protected final View createLocation7View() {
        return doCreateLocation7View();
    }
    
    // icon size type currently applied: 1 regular, 2 large
    private byte iconType;
    // background type currently applied: 1 default, 2 white
    private byte backgroundType;

    @Override
    protected RelativeLayout.LayoutParams createLocation1LayoutParams() {
    	// Caches the regular type that matches the size these params are built with.
    	// updateIconSize can then skip resizing when a model asks for type 1.
    	iconType = 1;
        return new RelativeLayout.LayoutParams(ItemConfig.getInstance().getIconSize(), ItemConfig.getInstance().getIconSize());
    }
    
    private void updateIconSize(IconItemModel model) {
    	// Example: a view cached at type 1 and bound to a type 2 model grows to the large size and
    	// caches 2; binding another type 2 model then changes nothing. A type other than 1 or 2 is
    	// cached but leaves the width and height as they were.
    	if(model.getIconType() != iconType) {
    		if(mIconView != null) {
    			ViewGroup.LayoutParams params = mIconView.getLayoutParams();
    			iconType = model.getIconType();
    			switch(iconType) {
    			case 1:
    			{
    				params.width = ItemConfig.getInstance().getIconSize();
    				params.height = ItemConfig.getInstance().getIconSize();
    			}break;
    			case 2:
    			{
    				params.width = ItemConfig.getInstance().getLargeIconSize();
    				params.height = ItemConfig.getInstance().getLargeIconSize();
    			}break;
    			}
    			requestLayout();
    		}
    	}
    }

    @Override
    protected RelativeLayout.LayoutParams createLocation7LayoutParams() {
        return new RelativeLayout.LayoutParams(ItemConfig.getInstance().getLocation7Width(),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
    
    @Override
    protected void initBg() {
    	// A null model, or any background type other than 2, falls back to the default background.
    	if(mModel == null || mModel.getBackgroundType() != 2) {
    		setBackgroundResource(R.drawable.item_bg);
    		backgroundType = 1;
    	} else {
    		setBackgroundResource(R.drawable.item_bg_white);
    		backgroundType = 2;
    	}
    }

    @Override
    protected void doUpdateUI(IconItemModel model) {
    	if(backgroundType != model.getBackgroundType()) {
    		initBg();
    	}
    	
    	updateIconSize(model);
    	
    	updateLocation1IconView(mIconView, model.getIconDrawable(), model.getIconUrl(), model.getIconExtra());
        mTitleView.setText(model.getTitle());
        mTipsView.setText(model.getTips());
        // A tips color of 0 leaves the tips view's current text color untouched.
        if(model.getTipsColor() != 0) {
        	mTipsView.setTextColor(model.getTipsColor());
        }
        doUpdateLocation7View(model);
    }

    protected abstract View doCreateLocation7View();
    
    protected abstract void doUpdateLocation7View(IconItemModel model);

}
