/*
 * A spinning loading image that redraws itself rotated by an angle that advances on a timer.
 * Starting sends a delayed message to the view's own Handler. Each handled message turns the time
 * elapsed in the current cycle into an angle and invalidates the view. Each draw rotates the
 * canvas about the view centre and, unless stopped, queues the next message, so drawing and
 * messages feed each other in a loop until the stop flag breaks it. The loading type picks the
 * drawable and how long one full turn takes.
 */
package com.tencent.components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qqpimsecureglobal.R;

public class QLoadingView extends ImageView implements Handler.Callback {

	public static final int TYPE_NOMAL = 1;
	public static final int TYPE_MINI = 2;
	public static final int TYPE_MINI_YELLOW = 3;
	public static final int TYPE_ARRAW = 4;
	public static final String HOST_ATTRIBUTE_NAME_SPACE = "com.tencent.qqpimsecureglobal";
	public static final String ATTRBUTE_TYPE_KEY = "loadingtype";

	private final int fullCircle = 360;
	private final int frameIntervalMs = 10;
	private int loadingType;
	private int animationDuration = 300;

	public QLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler(this);
		// Reads an integer attribute from the host namespace; if the attribute is absent, the
		// normal type is used.
		setLoadingViewByType(attrs.getAttributeIntValue(
				HOST_ATTRIBUTE_NAME_SPACE, ATTRBUTE_TYPE_KEY, TYPE_NOMAL));
	}

	public QLoadingView(Context context, int loadingType) {
		super(context);
		mHandler = new Handler(this);
		setLoadingViewByType(loadingType);
	}

	/**
	 * 设置Loading的样式
	 */
	public void setLoadingViewByType(int loadingType) {
		this.loadingType = loadingType;
		// A type outside the four constants matches no case and leaves the previous drawable and
		// duration in place.
		switch (this.loadingType) {
		case TYPE_NOMAL:
			setImageDrawable(getResources().getDrawable(
					R.drawable.content_loading_big));
			animationDuration = 300;
			break;
		case TYPE_MINI:
			setImageDrawable(getResources().getDrawable(
					R.drawable.content_loading_small));
			animationDuration = 300;
			break;
		case TYPE_MINI_YELLOW:
			setImageDrawable(getResources().getDrawable(
					R.drawable.content_loading_small_yellow));
			animationDuration = 300;
			break;
		case TYPE_ARRAW:
			setImageDrawable(getResources().getDrawable(
					R.drawable.content_loading_arraw));
			clockwise = true;
			animationDuration = 1000;
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// The angle is negated when the direction is counter-clockwise.
		rotationDegrees = clockwise ? currentAngle : -currentAngle;
		canvas.rotate(rotationDegrees, pivotX, pivotY);
		super.onDraw(canvas);
		canvas.restore();
		// Reposting from the draw gives roughly one frame every 10 ms; once stopped, no new
		// message is queued, so the loop ends after the current frame.
		if (!stopped)
			mHandler.sendEmptyMessageDelayed(0, frameIntervalMs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Integer division puts the pivot at the centre, e.g. a 49-pixel-wide view pivots at 24.
		pivotX = getWidth() / 2;
		pivotY = getHeight() / 2;
	}

	private boolean mAnimating = false;
	private long mStartTime = 0;
	private int pivotX = 0;
	private int pivotY = 0;
	private int currentAngle = 0;
	private boolean startPending = false;
	private boolean stopped = false;
	private int rotationDegrees = 0;
	private boolean clockwise = true;

	public void startRotationAnimation() {
		if (!mAnimating) {
			mAnimating = true;
			// The first handled message records the start time, so the cycle is timed from the
			// first frame rather than from this call.
			startPending = true;
			stopped = false;
			mHandler.sendEmptyMessageDelayed(0, frameIntervalMs);
		}
	}

	public void stopRotationAnimation() {
		if (mAnimating) {
			mAnimating = false;
			stopped = true;
		}
	}

	protected void onDeAttachedToWindow() {
		stopRotationAnimation();
		super.onDetachedFromWindow();
	}

	private Handler mHandler;

	@Override
	public boolean handleMessage(Message msg) {
		if (startPending) {
			mStartTime = System.currentTimeMillis();
			startPending = false;
		}

		// Fraction of one turn elapsed: with a 300 ms duration, 150 ms gives 0.5 and an angle of
		// 180 degrees.
		float percent = 1.0F * (System.currentTimeMillis() - mStartTime)
				/ animationDuration;
		// Dropping queued messages keeps at most one frame pending even if several draws reposted.
		mHandler.removeMessages(0);

		// Past a full cycle the start time resets and the angle wraps to 0 instead of going beyond
		// 360.
		if (percent > 1.0F) {
			mStartTime = System.currentTimeMillis();
			currentAngle = 0;
		} else {
			currentAngle = (int) (percent * fullCircle);
		}
		postInvalidate();
		return true;
	}

}
