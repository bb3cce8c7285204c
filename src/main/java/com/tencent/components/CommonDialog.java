/*
 * Builds a title-less dialog from one inflated layout and fills it in one of three ways: a
 * caller's view placed in the content area, a plain text message, or a message with a status icon
 * picked by a type code. Every constructor looks up the same child views and ends in setButtons,
 * which chooses a one-button row, a two-button row, or the bottom area when no buttons are given.
 * The root layout is attached only in onCreate, at a width a fixed margin narrower than the
 * screen. showLoading adds a spinning view that dismiss stops and releases, and updateResult later
 * puts in the result text and icon.
 */
package com.tencent.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.common.DensityUtil;
import com.tencent.utils.ScreenInfo;
import com.tencent.menu.ButtonItem;
import com.tencent.qqpimsecureglobal.R;

import java.util.List;

public class CommonDialog extends Dialog {

	private LinearLayout rootLayout;
	private LinearLayout buttonLayout;
	private LinearLayout bottomLayout;
	private QLoadingView loadingView;
	private ImageView logoImage;
	private TextView mTextView = null;
	private View twoButtonArea = null;
	private Button singleButton = null;
	private Button leftButton = null;
	private Button rightButton = null;
    private LinearLayout contentLayout;
    private LinearLayout imageLayout;
	private LinearLayout textUpSpace;

	private Context mContext;
	
	public CommonDialog(Context context, List<ButtonItem> list, View view) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window background comes from a colour resource instead of the default dialog frame.
		getWindow().setBackgroundDrawableResource(R.color.null_color);
		mContext = context;
		// Inflated without a parent and attached only in onCreate with explicit layout params, so
		// the child lookups and setters below work before the dialog is shown.
		rootLayout = (LinearLayout) AppResources.getInstance().inflate(
				R.layout.layout_we_common_dialog, null);

		mTextView = (TextView) rootLayout.findViewById(R.id.dialog_content);

		twoButtonArea = rootLayout.findViewById(R.id.btn_two_area);

		singleButton = (Button) rootLayout.findViewById(R.id.btn_single);

		leftButton = (Button) rootLayout.findViewById(R.id.btn_left);
		rightButton = (Button) rootLayout.findViewById(R.id.btn_right);

        logoImage = (ImageView) rootLayout.findViewById(R.id.logo_img);

		bottomLayout = (LinearLayout) rootLayout.findViewById(R.id.pop_bottom);

		buttonLayout = (LinearLayout) rootLayout.findViewById(R.id.btn_layout);

		contentLayout = (LinearLayout) rootLayout.findViewById(R.id.content_layout);

		imageLayout = (LinearLayout) rootLayout.findViewById(R.id.img_layout);
        // The built-in text view and the spacer above it are hidden because the caller's view
        // takes their place, added below at full width and wrapped height.
        mTextView.setVisibility(View.GONE);

		contentLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textUpSpace = (LinearLayout) rootLayout.findViewById(R.id.text_up_space);
        textUpSpace.setVisibility(View.GONE);
		setButtons(list);
	}

	public CommonDialog(Context context, List<ButtonItem> list, String content) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.null_color);
		mContext = context;
		rootLayout = (LinearLayout) AppResources.getInstance().inflate(
				R.layout.layout_we_common_dialog, null);

        mTextView = (TextView) rootLayout.findViewById(R.id.dialog_content);

        // Unlike the view constructor, this one leaves the text view and the spacer above it as
        // the layout defines them.
        mTextView.setText(content);

        twoButtonArea = rootLayout.findViewById(R.id.btn_two_area);

        singleButton = (Button) rootLayout.findViewById(R.id.btn_single);

        leftButton = (Button) rootLayout.findViewById(R.id.btn_left);
        rightButton = (Button) rootLayout.findViewById(R.id.btn_right);

        logoImage = (ImageView) rootLayout.findViewById(R.id.logo_img);

        bottomLayout = (LinearLayout) rootLayout.findViewById(R.id.pop_bottom);

        buttonLayout = (LinearLayout) rootLayout.findViewById(R.id.btn_layout);

		contentLayout = (LinearLayout) rootLayout.findViewById(R.id.content_layout);

        imageLayout = (LinearLayout) rootLayout.findViewById(R.id.img_layout);

        textUpSpace = (LinearLayout) rootLayout.findViewById(R.id.text_up_space);

        setButtons(list);
	}

	public CommonDialog(Context context, String msg, int type) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.null_color);
		mContext = context;
		rootLayout = (LinearLayout) AppResources.getInstance().inflate(
				R.layout.layout_we_common_dialog, null);

		mTextView = (TextView) rootLayout.findViewById(R.id.dialog_content);

		mTextView.setText(msg);

		twoButtonArea = rootLayout.findViewById(R.id.btn_two_area);

		singleButton = (Button) rootLayout.findViewById(R.id.btn_single);

		leftButton = (Button) rootLayout.findViewById(R.id.btn_left);
		rightButton = (Button) rootLayout.findViewById(R.id.btn_right);

		logoImage = (ImageView) rootLayout.findViewById(R.id.logo_img);

		bottomLayout = (LinearLayout) rootLayout.findViewById(R.id.pop_bottom);

		buttonLayout = (LinearLayout) rootLayout.findViewById(R.id.btn_layout);

        imageLayout = (LinearLayout) rootLayout.findViewById(R.id.img_layout);

        // getIconDrawable returns null for any type other than 0 or 1, and then the image area
        // keeps its layout-defined visibility.
        Drawable logo = getIconDrawable(type);
        if (logo != null) {
        	logoImage.setImageDrawable(logo);
        	imageLayout.setVisibility(View.VISIBLE);
        }
        textUpSpace = (LinearLayout) rootLayout.findViewById(R.id.text_up_space);
        textUpSpace.setVisibility(View.GONE);
		// With no buttons, setButtons shows the bottom area and hides the button row.
		setButtons(null);
	}
	
	/**
	 * Only true changes anything; false leaves whatever gravity is already set rather than
	 * restoring a default.
	 */
	public void setTitleCentered(boolean centered){
		if(mTextView != null && centered){
			mTextView.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * The spinner takes the logo's place inside the image area and keeps turning until dismiss
	 * stops it; updateResult makes the logo visible again but does not remove the spinner.
	 */
	public void showLoading() {
		logoImage.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
		loadingView = new QLoadingView(mContext, QLoadingView.TYPE_ARRAW);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnParams.gravity = Gravity.CENTER;
		loadingView.startRotationAnimation();
		imageLayout.addView(loadingView, btnParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The width is the screen width minus 40 dp converted to pixels; for example, on a
		// 1080-pixel screen where dip2px turns 40 dp into 120 pixels, the dialog is 960 pixels
		// wide.
		int maxWidth = ScreenInfo.screenWidth - DensityUtil.dip2px(mContext, 40.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				maxWidth, LayoutParams.MATCH_PARENT);
		params.width = maxWidth;
		// A touch outside the dialog cancels it.
		this.setCanceledOnTouchOutside(true);
		super.setContentView(rootLayout, params);
	}

	/**
	 * Only the first two items are read, so with three or more the rest are ignored. One item
	 * fills the single button, and two items fill left then right in list order. The buttons
	 * returned by ButtonItem.apply replace the stored fields.
	 */
	public void setButtons(List<ButtonItem> list) {
		if (list == null || list.size() == 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
		} else {
			buttonLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			if (list.size() == 1) {
				twoButtonArea.setVisibility(View.GONE);
				singleButton.setVisibility(View.VISIBLE);
				singleButton = ButtonItem.apply(singleButton, list.get(0));
			} else {
				twoButtonArea.setVisibility(View.VISIBLE);
				singleButton.setVisibility(View.GONE);
				leftButton = ButtonItem.apply(leftButton, list.get(0));
				rightButton = ButtonItem.apply(rightButton, list.get(1));
			}
		}
	}

	/**
	 * Type 0 and type 1 each map to a fixed drawable; any other value returns null, which both
	 * callers treat as leaving the icon unchanged.
	 */
	public Drawable getIconDrawable(int type) {

		Drawable logoDrawable = null;
		if (type == 0) {
			logoDrawable = mContext.getResources().getDrawable(
					R.drawable.green_nike);
		} else if (type == 1) {
			logoDrawable = mContext.getResources().getDrawable(
					R.drawable.yellow_failed);
		}
		return logoDrawable;

	}

	/**
	 * Looks the message view up again by id, which gives the same view mTextView holds. The icon
	 * is updated and made visible only for types 0 and 1; any other type changes just the text.
	 */
	public void updateResult(int type, String msg) {
		TextView txt = (TextView) rootLayout.findViewById(R.id.dialog_content);
		txt.setText(msg);
		Drawable logo = getIconDrawable(type);
		if(logo!=null){
			logoImage.setImageDrawable(logo);
			logoImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		// The spinner is stopped and cleared first, even when the dialog is not showing, so its
		// animation does not outlive the dialog.
		if (loadingView != null) {
			loadingView.stopRotationAnimation();
			loadingView = null;
		}
		// super.dismiss is tried only while showing and any exception it throws is discarded, so
		// dismiss can be called more than once or late without failing.
		if (isShowing()) {
			try {
				super.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
