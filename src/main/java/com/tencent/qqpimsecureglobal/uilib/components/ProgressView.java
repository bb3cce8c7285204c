/*
 * Draws a horizontal progress bar beneath whatever the ImageView itself draws: a background
 * rectangle, then a foreground covering the left fraction given by mCurProgress. The foreground
 * comes from a bitmap-shaded ShapeDrawable once setBitmapForeground has been called, otherwise
 * from foregroundColor with an optional shader. onMeasure recomputes the drawing rectangle from
 * the spec sizes and mMarginRatio; until then a fixed 20 to 180 square is used.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.tencent.qqpimsecureglobal.R;

public class ProgressView extends ImageView {
	public float mCurProgress; // 当前进度（0-1）
	public float mMarginRatio; // 边距，用于缩小实际绘制的矩形（0-1）

	private Paint drawPaint;
	private Rect drawRect;
	private Paint textPaint;
	Transformation transformation = new Transformation();

	private ShapeDrawable foregroundDrawable;
	private Shader rendererShader = null;
	private int viewWidth, viewHeight;
	private int marginPx;
	private int foregroundColor;
	private int backgroundColor;


	
	public int getForegroundColor() {
		return foregroundColor;
	}

	/**
	 * Stored only; it takes effect at the next draw, since no invalidate is issued here.
	 */
	public void setForegroundColor(int foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Does not call the superclass, so the view's own background is untouched; the color is used
	 * only for the bar's unfilled part.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	private Context mContext;

	/**
	 * This constructor sets no defaults, so progress starts at 0 and both colors are 0, fully
	 * transparent, until set.
	 */
	public ProgressView(Context context) {
		super(context);
		this.initView();
		textPaint = new Paint();
		mContext = context;
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults for inflation from XML: 30% progress, light blue over grey, no margin.
		mCurProgress = 0.3f;
		foregroundColor = 0xFF71CDFA;
		backgroundColor = 0xFF777A7C;
		mMarginRatio = 0f;
		textPaint = new Paint();
		textPaint.setColor(Color.rgb(27, 66, 125));
		textPaint.setTextSize(24.0f);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
		
		mContext = context;
		this.initView();
	}

	public void initView() {
		drawPaint = new Paint();
		drawPaint.setAntiAlias(true); // 开启抗锯齿，避免边缘锯齿
		// Placeholder bounds, used until the first onMeasure replaces them.
		drawRect = new Rect(20, 20, 180, 180);
	}

	public void setRendererShader(Shader shader) {
		rendererShader = shader;
	}

	/**
	 * Repeats horizontally and mirrors vertically; once set, this drawable takes priority over
	 * foregroundColor and rendererShader in drawProgress.
	 */
	public void setBitmapForeground(Bitmap bp) {
		foregroundDrawable = new ShapeDrawable(new RectShape());
		BitmapShader shader = new BitmapShader(bp, TileMode.REPEAT,
				TileMode.MIRROR);
		Paint paint = foregroundDrawable.getPaint();
		paint.setShader(shader);
	}

	/**
	 * Only returns the bitmap; pass it to setBitmapForeground to use it. The resource must be a
	 * BitmapDrawable or the cast throws.
	 */
	public Bitmap getDefaultFgBitmap() {

		Drawable d = mContext.getResources().getDrawable(
				R.drawable.img_progress_over);

		return ((BitmapDrawable) d).getBitmap();
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);

		if (isEnabled) {
			textPaint.setColor(Color.rgb(27, 66, 125));
		} else {
			textPaint.setColor(Color.GRAY);
		}

	}

	private void drawProgress(Canvas canvas, Rect rectToDraw, Paint drawingPaint) {
		// Works on a copy, so narrowing the right edge leaves drawRect intact for later frames.
		Rect drawingRecpt = new Rect();
		drawingRecpt.set(rectToDraw);

		canvas.save();
		drawingPaint.setColor(backgroundColor);
		// Draw background
		canvas.drawRect(drawingRecpt, drawingPaint);

		// Draw foreground
		drawingRecpt.right = rectToDraw.left + (int) (mCurProgress * rectToDraw.width());
		if (foregroundDrawable != null) {
			foregroundDrawable.setBounds(drawingRecpt);
			foregroundDrawable.draw(canvas);
		} else {
			// The shader is set only for this fill and cleared afterwards, so the next background
			// fill, which reuses this paint, stays a flat color.
			drawingPaint.setShader(rendererShader);
			drawingPaint.setColor(foregroundColor);
			canvas.drawRect(drawingRecpt, drawingPaint);
			drawingPaint.setShader(null);
		}
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bar first, then the ImageView's own content on top of it.
		drawProgress(canvas, drawRect, drawPaint);
		super.onDraw(canvas);
	}

	public void setProgress(float progress) {
		mCurProgress = progress;
		invalidate();
	}

	public float getCurProgress() {
		return mCurProgress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the spec sizes, not the size the superclass just measured, so with an AT_MOST spec
		// the bar spans the full space offered.
		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// The margin comes from the width alone and applies to all four sides: width 300 at 0.1
		// gives 30 px, so drawRect runs from 30,30 to 270, height minus 30.
		marginPx = (int) (viewWidth * mMarginRatio);
		drawRect.set(marginPx, marginPx, viewWidth - marginPx, viewHeight
				- marginPx);
		invalidate();
	}

}
