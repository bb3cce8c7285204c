/*
 * Shows a progress bar with a centred text label on top, held in a FrameLayout inflated from a
 * layout resource. setProgress writes a value straight to the bar, while setProgressWithAnim
 * climbs towards a target one step per handler message and drops to a lower target at once. The
 * handler and the synchronized setters lock the same view object, so the progress fields change
 * under one lock. The type picks the text style and the container's minimum size.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import tcs.DesktopUtils;
import tcs.DisplayUtil;
import tcs.TextViewFactory;

public class QProgressTextBarView extends LinearLayout {

	private final static String TAG = "QProgressTextBarView";
	private Context mContext;
	public static final String ATTRBUTE_TYPE_KEY = "progresstype";
	public static final int TYPE_PROGRESS_NOMAL = 1;
	public static final int TYPE_PROGRESS_LARGE = 2;

	private ProgressBar progressBar;
	private TextView progressText;
	private FrameLayout progressContainer;
	/**
	 * Starts at 0, matching neither type, so the first setProgressTexBarType call from initLayout
	 * applies its sizes.
	 */
	private int progressType = 0;

	private static final int MSG_PROGRESS_STEP = 1;
	private static final int MSG_ANIMATE_STEP = 2;

	/**
	 * targetProgress is the goal for MSG_PROGRESS_STEP and animTargetProgress the goal for
	 * MSG_ANIMATE_STEP; currentProgress is the last value given to setProgress.
	 */
	private int targetProgress;
	private int currentProgress;
	private int animTargetProgress;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (QProgressTextBarView.this) {
				switch (msg.what) {
				case MSG_PROGRESS_STEP:
					// Moves two units per message towards targetProgress and re-posts with no
					// delay until they match; from 10 to 15 it shows 12, 14, then 15.
					int show = getProgress();
					if (targetProgress == show) {
						break;
					} else if (targetProgress > show) {
						show += 2;
						if (show > targetProgress)
							show = targetProgress;
					} else {
						show -= 2;
					}
					// Keeps the value at zero or above, since setProgress shows a negative value
					// as a full bar.
					show = show < 0 ? 0 : show;
					QProgressTextBarView.this.setProgress(show);
					mHandler.sendEmptyMessage(MSG_PROGRESS_STEP);
					break;
				case MSG_ANIMATE_STEP:
					// Adds one unit per message about 2 ms apart until animTargetProgress is
					// reached; from 40 to 43 that is 41, 42, 43.
					if (currentProgress < animTargetProgress) {
						QProgressTextBarView.this.setProgress(currentProgress + 1);
						mHandler.sendEmptyMessageDelayed(MSG_ANIMATE_STEP, 2);
					}
					break;
				}
			}
		}
	};

	public QProgressTextBarView(Context context) {
		super(context);
		mContext = context;
		initLayout(TYPE_PROGRESS_NOMAL);
	}

	public QProgressTextBarView(Context context, int type) {
		super(context);
		mContext = context;
		initLayout(type);
	}

	public QProgressTextBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLayout(attrs.getAttributeIntValue("com.tencent.qqpimsecureglobal", ATTRBUTE_TYPE_KEY, TYPE_PROGRESS_NOMAL));
	}

	public synchronized void setProgress(int progress) {
		if (this.progressBar == null)
			return;
		// Primary and secondary progress always move together; a negative value fills the bar to
		// 100 while currentProgress keeps the negative value.
		if (progress >= 0) {
			progressBar.setProgress(progress);
			progressBar.setSecondaryProgress(progress);
		} else {
			progressBar.setProgress(100);
			progressBar.setSecondaryProgress(100);
		}
		currentProgress = progress;
	}

	public synchronized void setProgressWithAnim(int progress) {
		animTargetProgress = progress;
		// Lower targets are shown at once, higher ones start the MSG_ANIMATE_STEP loop, and an
		// equal target does nothing.
		if (currentProgress > progress) {
			setProgress(progress);
		} else if (currentProgress != progress) {
			mHandler.sendEmptyMessageDelayed(MSG_ANIMATE_STEP, 2);
		}
	}

	public int getProgress() {
		return currentProgress;
	}

	private void initLayout(int type) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		// Inflated with the application context from DesktopUtils, not this view's own context.
		progressContainer = (FrameLayout) LayoutInflater.from(DesktopUtils.appContext).inflate(
				R.layout.layout_progress_text, null);

		progressBar = (ProgressBar) progressContainer.findViewById(R.id.progressbar);
		
		FrameLayout.LayoutParams viewParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// TYPE_PROGRESS_LARGE gets large text; any other value gets normal text.
		if (type == TYPE_PROGRESS_LARGE) {
			progressText = TextViewFactory.createLargeText();
		} else {
			progressText = TextViewFactory.createNormalText();
		}
		progressText.setGravity(Gravity.CENTER);
		progressContainer.addView(progressText, viewParam);

		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(progressContainer, containerParam);
		setProgressTexBarType(type);
	}

	public void setProgressTexBarType(int type) {
		// A type other than the two known ones is recorded but sets no minimum size.
		if (this.progressType != type) {
			progressType = type;
			switch (type) {
			case TYPE_PROGRESS_NOMAL:
				int mimh = DisplayUtil.dip2px(mContext, 27.3f);
				int mimw = DisplayUtil.dip2px(mContext, 52f);
				progressContainer.setMinimumHeight(mimh);
				progressContainer.setMinimumWidth(mimw);
				break;
			case TYPE_PROGRESS_LARGE:
				int lmimh = DisplayUtil.dip2px(mContext, 37f);
				int lminw = DisplayUtil.dip2px(mContext, 58.7f);
				progressContainer.setMinimumHeight(lmimh);
				progressContainer.setMinimumWidth(lminw);
				break;
			}
		}
	}

	public void setProgressDrawable(int drawableId) {
		progressBar.setProgressDrawable(DesktopUtils.appContext.getResources().getDrawable(drawableId));
	}

	public void setProgressTextVisible(int visible) {
		progressText.setVisibility(visible);
	}

	public void setProgressText(String str) {
		progressText.setText(str);
	}

	public void setProgressText(int strId) {
		progressText.setText(DesktopUtils.getString(strId));
	}

}
