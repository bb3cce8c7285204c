/*
 * Draws a horizontal progress bar on an ImageView: a background rectangle, then a foreground
 * rectangle whose width is mCurProgress times the bounds width, optionally filled by a shader.
 * Progress is either set directly, or, while a ProgressAnimation is attached, read each frame from
 * the x scale of the animation's transformation matrix, with onDraw re-invalidating until the
 * animation ends. onMeasure sets the bounds, inset on every side by a margin derived from the
 * width.
 */
package com.tencent.qqpimsecureglobal.plugin.main.page.cust.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import tcs.ProgressAnimation;

public class ProgressView extends ImageView {

	/**
	 * Attached through setAnimation or startAnimation and dropped in onDraw once it finishes.
	 */
	private ProgressAnimation animation = null;
	/**
	 * Reused for every animation frame.
	 */
	Transformation transformation = new Transformation();
	private Paint paint;
	private int viewHeight;
	private int viewWidth;
	/**
	 * A fixed 20..180 square until the first measure replaces it.
	 */
	private Rect progressBounds;
	/**
	 * When null, the foreground is a solid foregroundColor.
	 */
	private Shader shader = null;
	public float mCurProgress;
	private int foregroundColor;
	private int backgroundColor;
	/**
	 * A fraction of the width used as a margin on all four sides. For example, width 400 and
	 * height 100 at 0.05 give bounds 20,20,380,80.
	 */
	public float mMarginRatio;
	private int margin;
	private Paint textPaint ;

	public int getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(int mForegroundColor) {
		this.foregroundColor = mForegroundColor;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public ProgressView(Context context, AttributeSet as) {
		super(context, as);
		// Colors, start progress and the text style are set only in this constructor.
		mCurProgress = 0.3f;
		foregroundColor = 0xff71CDFA;
		backgroundColor = 0xff0E4B97;
		mMarginRatio = 0;
		textPaint = new Paint();
		textPaint.setColor(Color.rgb(0x1b, 0x42, 0x7d));
		textPaint.setTextSize(24);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		initView();
	}

	/**
	 * Leaves the colors at 0 (fully transparent), progress at 0 and margin ratio at 0.
	 */
	public ProgressView(Context context) {
		super(context);
		textPaint = new Paint();
		initView();
	}

	public void initView() {
		paint = new Paint();
		paint.setAntiAlias(true);
		progressBounds = new Rect(20, 20, 180, 180);
	}

	public void setRendererShader(Shader shd) {
		shader = shd;
	}

	/**
	 * The gradient spans 0..viewWidth, and viewWidth is 0 before the first measure. This also
	 * switches the background to white.
	 */
	public void setDefaultLinearShader() {
		int colors[] = new int[2];
		colors[0] = 0xff559BFF;
		colors[1] = 0xff78B3FF;
		shader = new LinearGradient(0, 0, viewWidth, 0, colors, null,
				Shader.TileMode.CLAMP);
		backgroundColor = 0xffffffff;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			textPaint.setColor(Color.rgb(0x1b, 0x42, 0x7d));
		} else {
			textPaint.setColor(Color.GRAY);
		}
	}

	@Override
	public void setAnimation(Animation animation) {
		// Any animation other than a ProgressAnimation fails the cast; null detaches the current
		// one.
		this.animation = (ProgressAnimation) animation;
		if (animation != null) {
			this.animation.reset();
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		// START_ON_FIRST_FRAME makes the animation clock start at the first getTransformation call
		// in onDraw, which invalidate triggers.
		animation.setStartTime(Animation.START_ON_FIRST_FRAME);
		setAnimation(animation);
		invalidate();
	}

	/**
	 * Fills the full rect with backgroundColor, then overdraws the progress part. foregrond is a
	 * copy, so the caller's bounds are not changed.
	 */
	private void drawProgress(Canvas canvas, Rect rect, Paint paint) {
		Rect foregrond = new Rect();
		foregrond.set(rect);
		canvas.save();
		
		paint.setColor(backgroundColor);
		canvas.drawRect(foregrond, paint);

		paint.setShader(shader);
		paint.setColor(foregroundColor);

		// Right edge is rect.left plus the width times progress. E.g. bounds 20..180 (width 160)
		// at 0.3 give a right edge of 68.
		foregrond.right = rect.left + (int) ((float) rect.width() * mCurProgress);
		canvas.drawRect(foregrond, paint);

		// Cleared so the next background fill is solid again.
		paint.setShader(null);
		canvas.restore();

	}

	protected void onDraw(Canvas canvas) {
		long currentTime = SystemClock.uptimeMillis();
		if (animation == null) {
			drawProgress(canvas, progressBounds, paint);
		} else {
			if (!animation.isInitialized()) {
				// Initialized with viewWidth for both the object and parent sizes.
				animation.initialize(viewWidth, viewWidth, viewWidth, viewWidth);
			}
			// true while the animation still runs, so invalidate schedules the next frame.
			if (animation.getTransformation(currentTime, transformation)) {
				float[] matrix = new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
						0f };
				transformation.getMatrix().getValues(matrix);
				// the animation carries the progress in the x scale of its matrix
				mCurProgress = matrix[0];
				drawProgress(canvas, progressBounds, paint);
				invalidate();
			} else {
				// The last progress read from the matrix is kept, and the bar is drawn once more
				// without the animation.
				animation = null;
				drawProgress(canvas, progressBounds, paint);
			}
		}
		// The ImageView content draws after the bar, so any drawable appears on top.
		super.onDraw(canvas);

	}

	public void setProgress(float fProgress) {
		mCurProgress = fProgress;
		invalidate();
	}

	public float getCurProgress() {
		return mCurProgress;
	}

	/**
	 * Bounds follow the spec sizes rather than the measured size the superclass settles on.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		margin = (int) ((float) viewWidth * mMarginRatio);
		progressBounds.set(margin, margin, viewWidth - margin, viewHeight
				- margin);
		invalidate();
	}
}
