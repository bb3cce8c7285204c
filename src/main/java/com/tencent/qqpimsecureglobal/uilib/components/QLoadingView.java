/*
 * Spins its image around its centre by redrawing it at an angle that grows with elapsed time.
 * startRotationAnimation queues a handler message; handleMessage turns elapsed time into an angle
 * and invalidates, and each onDraw queues the next message after frameDelay until
 * stopRotationAnimation sets stopped. The type picks the drawable and how long one full turn
 * takes.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qqpimsecureglobal.R;

public class QLoadingView extends ImageView implements Handler.Callback {

	public static final String ATTRBUTE_TYPE_KEY = "loadingtype";
	public static final int TYPE_NOMAL = 1;
	public static final int TYPE_MINI = 2;
	public static final int TYPE_MINI_YELLOW = 3;
	public static final int TYPE_ARRAW = 4;

	private static final String TAG = "QLoadingView";

	private final int FULL_CIRCLE_DEGREES = 360;
	private final int frameDelay = 10;
	/**
	 * Milliseconds for one full 360-degree turn.
	 */
	private int animDuration = 300;
	private long startTime = 0;
	private boolean running = false;
	private int pivotX = 0;
	private int pivotY = 0;
	private int angle = 0;
	/**
	 * Makes the first handled message start the clock, so timing begins when frames begin.
	 */
	private boolean startPending = false;
	private boolean stopped = false;
	private int rotation = 0;
	private boolean clockwise = true;

	private int loadingType;

	public QLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads an integer attribute named loadingtype in this namespace, TYPE_NOMAL if absent; an
		// unknown type leaves the image and duration unchanged.
		setLoadingViewByType(attrs.getAttributeIntValue(
				"com.tencent.qqpimsecureglobal", ATTRBUTE_TYPE_KEY, TYPE_NOMAL));
	}

	public QLoadingView(Context context, int type) {
		super(context);
		setLoadingViewByType(type);
	}

	private Handler mHandler = new Handler(this);

	public void setLoadingViewByType(int loadType) {
		loadingType = loadType;
		switch (loadType) {
		case TYPE_NOMAL:
			this.setImageDrawable(this.getResources().getDrawable(R.drawable.content_loading_big));
			animDuration = 300;
			break;
		case TYPE_MINI:
			this.setImageDrawable(this.getResources().getDrawable(R.drawable.content_loading_small));
			animDuration = 300;
			break;
		case TYPE_MINI_YELLOW:
			this.setImageDrawable(this.getResources().getDrawable(R.drawable.content_loading_small_yellow));
			animDuration = 300;
			break;
		case TYPE_ARRAW:
			this.setImageDrawable(this.getResources().getDrawable(R.drawable.content_loading_arraw));
			clockwise = true;
			animDuration = 1000;//顺时针旋转一周/s
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Negating the angle turns the image counter-clockwise.
		rotation = clockwise ? angle : -angle;

		canvas.rotate(rotation, pivotX, pivotY);
		super.onDraw(canvas);
		canvas.restore();
		// Each frame schedules the next, so the loop runs as long as drawing continues and stopped
		// stays false.
		if (!stopped)
			mHandler.sendEmptyMessageDelayed(0, frameDelay);
	}

	public boolean handleMessage(Message msg) {
		if (startPending) {
			startTime = System.currentTimeMillis();
			startPending = false;
		}
		// Fraction of one turn elapsed: with animDuration 300 and 150 ms elapsed it is 0.5, giving
		// 180 degrees. Past 1.0 the clock restarts at angle 0.
		float normalizedTime = (System.currentTimeMillis() - startTime) * 1f
				/ animDuration;
		// Drops other pending frames so only the one queued by the next onDraw remains.
		mHandler.removeMessages(0);
		if (normalizedTime > 1.0f) {
			startTime = System.currentTimeMillis();

			angle = 0;
		} else
			angle = (int) (FULL_CIRCLE_DEGREES * normalizedTime);

		postInvalidate();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Rotation pivot is the view centre, refreshed on each layout.
		pivotX = this.getWidth() / 2;
		pivotY = this.getHeight() / 2;
	}

	/**
	 * 开始转圈动画
	 */
	public void startRotationAnimation() {
		// Starting again while running is ignored, so no second message loop begins.
		if (!running) {
			this.running = true;
			startPending = true;
			stopped = false;
			mHandler.sendEmptyMessageDelayed(0, frameDelay);
		}
	}

	public void stopRotationAnimation() {
		if (this.running) {
			this.running = false;
			// onDraw stops queuing frames; a message already queued still runs once.
			this.stopped = true;
		}
	}

	protected void onDeAttachedToWindow() {
		// Stops the rotation loop before the superclass detach handling.
		stopRotationAnimation();
		super.onDetachedFromWindow();
	}
}
