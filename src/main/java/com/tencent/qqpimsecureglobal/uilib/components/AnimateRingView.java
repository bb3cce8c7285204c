/*
 * Draws a ring from layered drawables, showing the foreground only inside a pie-shaped clip path
 * that starts at twelve o'clock and sweeps clockwise by the current angle. setResource must run
 * first: the first foreground drawable fixes the view size, the ring centre and every drawable's
 * bounds. Angle changes either jump at once or advance over twenty steps, each drawn frame posting
 * a message to a handler that moves the angle one step and redraws. If drawing on the given canvas
 * throws UnsupportedOperationException, that draw and all later ones render into a cached bitmap
 * instead.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Method;

public class AnimateRingView extends View {
	private static final int ANIM_STEPS = 20;
	private Drawable firstSectionDrawable;
	private Drawable secondSectionDrawable;
	private Drawable bgDrawable;
	private Drawable bgRingDrawable;
	/**
	 * Sweep in degrees of the first section's clip; 359.9 or more means no clip, so the whole
	 * foreground shows.
	 */
	private float currentAngle;
	private float centerX;
	private float centerY;
	private RectF ringBounds;
	private int ringWidth, ringHeight;
	private Path firstSectionPath;
	private Path secondSectionPath;
	/**
	 * Steps still to run and degrees added per step; both are set in setAngle and consumed by
	 * mHandler.
	 */
	private int animFramesLeft;
	private float animStep;

	private Bitmap cacheBitmap;
	private int bgColor = 0xffeeeeee;
	private Canvas cacheCanvas;

	/**
	 * Once set by an UnsupportedOperationException from drawRing, it stays true for the life of
	 * the view and routes every draw through cacheBitmap.
	 */
	private boolean useFallbackDraw = false;

	public AnimateRingView(Context context) {
		super(context);
		init();
	}

	public AnimateRingView(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	public void reset() {
		currentAngle = 0;
	}

	private void init() {
		reset();
		firstSectionPath = new Path();
		secondSectionPath = new Path();

		// setLayerType is called by reflection, it may not exist on older platforms
		try {
			// Asks for a software layer; any failure of the lookup or of the call is swallowed and
			// drawing goes on with the default layer.
			Method method = getClass().getMethod("setLayerType", int.class, Paint.class);
			method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Single-section form: it passes a null second foreground, so drawRing skips that layer.
	 */
	public void setResource(Drawable bgDrawable, Drawable bgRingDrawable, Drawable firstSetionFg) {
		setResource(bgDrawable, bgRingDrawable, firstSetionFg, null);
	}

	/**
	 * 
	 * @param first
	 *            Foreground of the first section
	 * @param second
	 *            Foreground of the second section
	 */
	public void setResource(Drawable bgDrawable, Drawable bgRingDrawable, Drawable first, Drawable second) {
		this.bgDrawable = bgDrawable;
		this.bgRingDrawable = bgRingDrawable;
		this.firstSectionDrawable = first;
		this.secondSectionDrawable = second;
		// first must not be null: its intrinsic size sets the ring size, which onMeasure reports
		// and drawCached uses for its bitmap.
		this.ringWidth = firstSectionDrawable.getIntrinsicWidth();
		this.ringHeight = firstSectionDrawable.getIntrinsicHeight();
		ringBounds = new RectF(0, 0, ringWidth, ringHeight);
		// Integer division happens before the float store, so a 101-pixel-wide drawable gives
		// centerX 50, not 50.5.
		centerX = ringWidth / 2;
		centerY = ringHeight / 2;

		Rect wholeBounds = new Rect(0, 0, ringWidth, ringHeight);
		if (this.bgDrawable != null)
			this.bgDrawable.setBounds(wholeBounds);
		if (this.bgRingDrawable != null)
			this.bgRingDrawable.setBounds(wholeBounds);
		if (secondSectionDrawable != null)
			secondSectionDrawable.setBounds(wholeBounds);
		firstSectionDrawable.setBounds(wholeBounds);
	}

	/**
	 * Set the value of the ring.
	 * 
	 * @param currentValue
	 *            the value to show.
	 * @param maxValue
	 *            the value full.
	 */
	public void setRingValue(float currentValue, float maxValue, boolean animate) {
		// Clearing the second path drops any split set by setTwoSectionRingValue, so drawRing
		// applies only the first clip.
		secondSectionPath.reset();
		// E.g. 30 of 120 gives 90 degrees, a quarter ring. A maxValue of 0 gives an infinite or
		// NaN angle, which buildArc leaves as an empty path, so the full ring shows.
		float progress = (360f * currentValue) / maxValue;
		setAngle(progress, animate);
	}

	public void setTwoSectionRingValue(float health, float usage, boolean animate) {
		// The second path covers health's share of the circle, e.g. health 3 and usage 1 give 270
		// degrees, and the first foreground is drawn only inside it. The first angle becomes 360,
		// an empty path, so the second foreground fills the rest unclipped. With animate, only the
		// first path sweeps; the split appears at once.
		buildArc(secondSectionPath, 360f * health / (health + usage));
		setAngle(360f, animate);
	}

	/**
	 * @param angle
	 *            0~360
	 */
	private void setAngle(float angle, boolean animate) {
		if (animate) {
			animFramesLeft = ANIM_STEPS;
			// E.g. from 0 to 90 each step adds 4.5 degrees. The path is rebuilt at the current
			// angle, not the target, and the draw that follows posts the first step.
			animStep = (angle - currentAngle) / animFramesLeft;
		} else {
			// Zeroing the frames ends any animation in progress, because the handler ignores
			// messages once none remain.
			currentAngle = angle;
			animFramesLeft = 0;
		}

		updateSectionPath(currentAngle);
	}

	private void updateSectionPath(float angle) {
		buildArc(firstSectionPath, angle);
		invalidate();
	}

	private void buildArc(Path p, float angle) {
		p.reset();
		// At 359.9 degrees or more the path stays empty, which drawRing treats as no clip; the 0.1
		// margin lets step sums that land just under 360 still count as full.
		if (angle < 360 - 0.1) {
			p.moveTo(centerX, centerY);
			// Starts at -90 degrees, the top, and sweeps clockwise for positive angles; the move
			// from the centre and close() turn the arc into a pie slice.
			p.arcTo(ringBounds, -90, angle);
			p.close();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			if (!useFallbackDraw) {
				// ModifyNote:
				// if any exception thrown inside this block
				// u must catch UnsupportedOperationException and set
				// useFallbackDraw=true
				// any other exception type should not change "useFallbackDraw"

				try {
					drawRing(canvas);
				} catch (UnsupportedOperationException e) {
					useFallbackDraw = true;
				}
			}

			if (useFallbackDraw) {
				drawCached(canvas);
			}
		} catch (Exception e) {
			// in case any exception thrown in following code which are not
			// authorized to change "useFallbackDraw"
		}
	}

	private void drawCached(Canvas canvas) {
		// The bitmap and its canvas are made once, at the ring size in force at the first fallback
		// draw.
		if (cacheCanvas == null) {
			cacheBitmap = Bitmap.createBitmap(ringWidth, ringHeight, Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas();
			cacheCanvas.setBitmap(cacheBitmap);
		}

		// REPLACE resets the clip: drawRing never restores the clips it adds, so on this reused
		// canvas they would otherwise pile up from frame to frame.
		cacheCanvas.clipRect(0, 0, ringWidth, ringHeight, Region.Op.REPLACE);
		// The opaque fill wipes the previous frame before the ring is drawn again.
		cacheCanvas.drawColor(bgColor);
		drawRing(cacheCanvas);

		canvas.drawBitmap(cacheBitmap, 0, 0, null);
	}

	private void drawRing(Canvas canvas) {
		// Without a first foreground nothing is drawn, not even the backgrounds, and no animation
		// step is posted.
		if (firstSectionDrawable != null) {
			if (bgDrawable != null)
				bgDrawable.draw(canvas);
			if (bgRingDrawable != null)
				bgRingDrawable.draw(canvas);

			// An empty path stands for a full angle, so no clip is added; clipPath intersects with
			// the current clip.
			if (!firstSectionPath.isEmpty()) {
				canvas.clipPath(firstSectionPath);
			}
			// The second foreground is confined by the first clip only.
			if (secondSectionDrawable != null) {
				secondSectionDrawable.draw(canvas);
			}

			// This clip intersects the first, so the first foreground shows only where both paths
			// overlap.
			if (!secondSectionPath.isEmpty()) {
				canvas.clipPath(secondSectionPath);
			}
			firstSectionDrawable.draw(canvas);

			// One message per drawn frame keeps the animation going: the handler's step redraws,
			// that draw posts the next step, and so on until the frames run out.
			if (animFramesLeft > 0) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Built with no looper argument, so it uses the looper of the thread that constructs the view,
	 * and steps run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Steps queued by extra redraws do nothing once the frames are used up.
			if (animFramesLeft > 0) {
				currentAngle += animStep;
				animFramesLeft--;
				updateSectionPath(currentAngle);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size comes only from the first foreground's intrinsic size, whatever the parent allows;
		// before setResource it is 0 by 0.
		setMeasuredDimension(ringWidth, ringHeight);
	}
}
