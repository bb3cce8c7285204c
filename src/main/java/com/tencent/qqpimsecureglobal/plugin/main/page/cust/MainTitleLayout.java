/*
 * Title bar for a paged main screen. It keeps a list of TitleModel entries, each with a position,
 * a title view and a content view, plus the current page position. onPageWillChange selects the
 * model for the new page. startTitleAnimation slides the current model's content toward the middle
 * of three equal slots and fades the other titles out, and clearTitleAnimation slides it back and
 * fades them in. Touch handling goes to an optional TitleTouchListener, and hideSecBar and
 * showSecBar swap the secondary title text and the settings view, which ensureViews looks up on
 * demand.
 */
package com.tencent.qqpimsecureglobal.plugin.main.page.cust;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import java.util.List;

import tcs.TitleModel;
import tcs.ViewHelper;

public class MainTitleLayout extends LinearLayout {
	public interface TitleTouchListener {
		public boolean handleTouchEvent(MotionEvent event);
		public boolean handleInterceptTouchEvent(MotionEvent event);
	}

	private List<TitleModel> models;
	/**
	 * Used both as an index into models and as a value matched against getPosition(), so the two
	 * agree only when each model sits at the index equal to its position.
	 */
	private int currentPosition = 0;

	private TextView secTitleText;
	private View settingView;

	public MainTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private TitleTouchListener touchListener = null;
	public void setTitleLayoutOnTouchListener(TitleTouchListener listener){
		touchListener = listener;
	}


	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show here. It must be
	 * called before startTitleAnimation or clearTitleAnimation, which read models without a null
	 * check.
	 */
	public void setMainTitleLayoutModels(List<TitleModel> models, int view_width) {
		this.models = models;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Records the position as the current one, selects every model at that position and unselects
	 * the rest. If no position matches, all end up unselected.
	 */
	public void onPageWillChange(int posiiton) {
		currentPosition = posiiton;
		if (models != null) {
			for (TitleModel model : models) {
				if (model.getPosition() == posiiton) {
					model.select();
				} else {
					model.unselect();
				}
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Without a listener, touches are neither intercepted nor consumed, so they pass on to the
		// children or back to the parent.
		if(touchListener != null){
			return touchListener.handleInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(touchListener != null){
			return touchListener.handleTouchEvent(event);
		}
		return false;
	}

	public void startTitleAnimation() {
		if (currentPosition < 0 || currentPosition >= models.size()) {
			return;
		}

		ensureViews();
		int width = getMeasuredWidth();
		// Centres the current slot. For example, width 900 gives a slot of 300 and a centre of
		// (900-300)>>1 = 300. Position 0 then moves by +300 and position 2 by 300-600 = -300, both
		// landing in the middle slot.
		int view_item_width = width / 3;
		int center = (width - view_item_width) >> 1;
		int trans_distance = center - currentPosition * view_item_width;
		TranslateAnimation tran = new TranslateAnimation(0, trans_distance, 0,
				0);
		tran.setInterpolator(new OvershootInterpolator());
		// setFillAfter keeps the content at its shifted place after the one-second overshoot slide
		// ends.
		tran.setDuration(1000);
		tran.setFillAfter(true);

		TitleModel model = models.get(currentPosition);
		// Stores the shift so clearTitleAnimation can start its return slide from the same offset.
		model.setTranslateX(trans_distance);
		View selected = model.getContentView();
		selected.startAnimation(tran);

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(300);
		alpha.setFillAfter(true);

		// One 300 ms fade-out instance is shared by every title except the current one.
		for (TitleModel m : models) {
			if (m == model) {
				continue;
			}
			View title = m.getTitleView();
			title.startAnimation(alpha);
		}

		if (currentPosition == 0) {
			AnimationSet set = new AnimationSet(false);
			set.setDuration(1000);
			set.setFillAfter(true);

			TranslateAnimation tran2 = new TranslateAnimation(0,
					trans_distance, 0, 0);
			tran2.setInterpolator(new OvershootInterpolator());

			AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);

			set.addAnimation(tran2);
			set.addAnimation(fadeOutAnim);
		}
	}

	public void clearTitleAnimation() {
		AlphaAnimation fadeinAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeinAnim.setDuration(500);
		fadeinAnim.setFillAfter(true);

		boolean zeroFadOutAnimExecuted = false;
		int originX = 0;
		for (TitleModel m : models) {
			originX = m.getTranslateX();
			TranslateAnimation tran2 = new TranslateAnimation(originX, 0, 0, 0);
			tran2.setInterpolator(new DecelerateInterpolator());
			tran2.setDuration(300);
			tran2.setFillAfter(true);

			// Only the current model's content slides back to its origin over 300 ms; every other
			// title fades in over 500 ms.
			if (m.getPosition() == currentPosition) {
				m.getContentView().startAnimation(tran2);
			} else {
				m.getTitleView().startAnimation(fadeinAnim);
			}

			// Either branch sets the flag, so this block runs only for the first model in the
			// list, and builds the set only when that model and the current position are both 0.
			if (!zeroFadOutAnimExecuted) {
				if (m.getPosition() == 0 && currentPosition == 0) {
					AnimationSet fadeoutset = new AnimationSet(false);
					fadeoutset.setDuration(500);
					fadeoutset.setFillAfter(true);
					TranslateAnimation zeroFadeoutAnim = new TranslateAnimation(
							originX, 0, 0, 0);
					zeroFadeoutAnim.setInterpolator(new DecelerateInterpolator());
					zeroFadeoutAnim.setDuration(500);
					zeroFadeoutAnim.setFillAfter(true);

					fadeoutset.addAnimation(fadeinAnim);
					fadeoutset.addAnimation(zeroFadeoutAnim);
					zeroFadOutAnimExecuted = true;
				} else {
					zeroFadOutAnimExecuted = true;
				}
			}
		}
	}

	public void hideSecBar() {
		if (models == null)
			return;
		if (currentPosition < 0 || currentPosition >= models.size()) {
			return;
		}

		ensureViews();
		// The secondary title takes the current page's title text, and the settings view is hidden
		// without giving up its space in the layout.
		String text = models.get(currentPosition).getTitleView().getText().toString();
		secTitleText.setText(text);
		settingView.setVisibility(INVISIBLE);
	}

	public void showSecBar() {
		ensureViews();
		// Restores the app name as the secondary title and shows the settings view again.
		secTitleText.setText(ViewHelper.getInstance().getString(R.string.app_name));
		settingView.setVisibility(VISIBLE);
	}

	/**
	 * Looks each view up the first time it is needed and caches it for later calls.
	 */
	private void ensureViews() {
		if (secTitleText == null) {
			secTitleText = (TextView) ViewHelper.findView(this,
					R.id.title_logo_txt);
		}
		if (settingView == null) {
			settingView = ViewHelper.findView(this, R.id.title_setting);
		}
	}

}
