/*
 * Runs a looping scan animation. Frames are composed into an offscreen frameBitmap, then copied to
 * the view. startTranslateAnimation loads the pictures and posts a Handler message. Each onDraw
 * draws one frame at the interpolated time and posts the next message after frameInterval, until
 * stopTranslateAnimation clears animating and frees the bitmaps. upDateScanState picks the head
 * picture, caption, caption colours and background tint. In VERTICAL mode it must run before the
 * first frame, because that drawing reads the caption and paints it sets. onMeasure fixes the
 * sweep range, scale and positions that the frames use.
 */
package com.tencent.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.tencent.common.AppResources;
import com.tencent.common.DensityUtil;
import com.tencent.qqpimsecureglobal.R;

public class QScanView extends View {
	Context mContext;
	Paint mPaint;
	TextPaint outlinePaint;
	TextPaint textPaint;

	private int viewWidth;
	private int viewHeight;

	private String statusText;

	/**
	 * Milliseconds between posted frames. The setter ignores values of zero or less.
	 */
	private long frameInterval = 20l;
	/**
	 * Length of one sweep in milliseconds. After each sweep the time restarts, so the animation
	 * loops.
	 */
	private long mDuration = 4000l;
	/**
	 * With factor 0.5 the curve 1 − (1 − t)^(2·0.5) equals t, so the default motion is linear.
	 */
	private Interpolator mInterpolator = new DecelerateInterpolator(0.5f);

	/**
	 * 0 means "not started". The next onDraw then takes the current time as the sweep start.
	 */
	private long mStartTime = 0l;

	private int mOrientation;

	/**
	 * Sweep range for the band offset. Only the pair for the current orientation is set in
	 * onMeasure.
	 */
	private float startX, endX, startY, endY;

	private float bitmapY = 0, bitmapX = 0;
	private float scale = 1;
	private float bgScale = 1;
	private boolean animating = false;
	private int sideMarginDp = 106;
	public final static int HORIZONTAL = 0;

	public final static int VERTICAL = 1;

	public final static int SCAN_INSTALL_PKG = 1;

	public final static int SCAN_UNINSTALL_PKG = 2;

	public final static int SCAN_DANGER = 3;

	public final static int SCAN_CATION = 4;

	public static int COLO_SCANING = 0xFF00377A;
	public static int COLO_SCANING_ON = 0xAA04BAFB;

	public static int COLO_DANGER = 0xFFA52F14;

	public static int COLO_DANGER_ON = 0xAAFF8B6C;

	public static int COLO_CAUTION = 0xFFCD9100;

	public static int COLO_CAUTION_ON = 0xAAFFD632;

	Bitmap headBitmap, bgBitmap, maskBitmap;

	ColorMatrix colorMatrix;

	/**
	 * Each row is a 20-value ColorMatrix in row-major 4×5 order. upDateScanState picks a row by
	 * index (0, 1 or 2) for the background tint.
	 */
	public static final float[][] COLOR_MATRIX = {
	// danger tint
	{ 0.5f, 0.5f, 0.5f, 0.5f, 250, 0, 0.75f, 0, 0, 0, 0, 0, 0.75f, 0, 0, 0, 0,
			0, 1, 0, }, // caution tint
			{ 0.2f, 0.3f, 0.25f, 0, 150, 0.2f, 0.25f, 0.15f, 0, 150, 0, 0,
					0.2f, 0, 0, 0, 0, 0, 1, 0, },
			// identity, used while scanning
			{ 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 } };

	/**
	 * DST_IN keeps what is already drawn only where the source bitmap has alpha, so head and mask
	 * bitmaps act as stencils.
	 */
	PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	private final int initialFlag = 0;

	public QScanView(Context context) {
		super(context);
		mContext = context;
		mPaint = new Paint();
	}

	public QScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();

	}

	/**
	 * A change of orientation requests layout, because onMeasure computes the start and end values
	 * for only one axis.
	 */
	public void setOrientation(int orientation) {
		if (mOrientation != orientation) {
			this.mOrientation = orientation;
			requestLayout();
		}
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setDuration(long durationMillis) {
		if (durationMillis > 0) {
			this.mDuration = durationMillis;
		}
	}

	public long getDuration() {
		return mDuration;
	}

	public void setFrameInterval(long frameInterval) {
		if (frameInterval > 0) {
			this.frameInterval = frameInterval;
		}
	}

	public long getFrameInterval() {
		return frameInterval;
	}

	public Interpolator getInterpolator() {
		return mInterpolator;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.mInterpolator = interpolator;
	}

	/**
	 * viewWidth and viewHeight must already be measured here. Bitmap.createBitmap throws
	 * IllegalArgumentException for zero sizes. Each bitmap is loaded only if missing, so a restart
	 * reuses them.
	 */
	public void startTranslateAnimation() {
		if (animating == false) {
			if (frameBitmap == null) {
				frameBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
						Bitmap.Config.ARGB_8888);
			}

			if (bgBitmap == null) {
				AppResources res = AppResources.getInstance();
				bgBitmap = decodeResource(res.getResources(),
						R.drawable.bg_scanning);
			}

			if (headBitmap == null) {
				AppResources res = AppResources.getInstance();
				headBitmap = decodeResource(res.getResources(),
						R.drawable.head_bg_mobile_on);
			}

			if (maskBitmap == null) {
				AppResources res = AppResources.getInstance();
				maskBitmap = decodeResource(res.getResources(),
						R.drawable.bg_scanning_mask);
			}

			if (colorMatrix == null) {
				colorMatrix = new ColorMatrix();
			}

			animating = true;
			// Resetting to 0 makes the first frame restart the sweep from t = 0.
			mStartTime = 0l;
			// Starts the frame loop. Message 0 causes invalidate, and onDraw then posts the next
			// message.
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Freed bitmaps are nulled so the next start reloads them. The final message redraws once
	 * through super.onDraw, which drops the last frame.
	 */
	public void stopTranslateAnimation() {
		if (animating) {
			animating = false;
			if (bgBitmap != null) {
				bgBitmap.recycle();
				bgBitmap = null;
			}
			if (headBitmap != null) {
				headBitmap.recycle();
				headBitmap = null;
			}
			if (maskBitmap != null) {
				maskBitmap.recycle();
				maskBitmap = null;
			}

			if (frameBitmap != null) {
				frameBitmap.recycle();
				frameBitmap = null;
			}

			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured sizes are read after super.onMeasure sets them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		if (mOrientation == HORIZONTAL) {
			// Horizontal sweep starts one view width to the left. endX works out to twice the
			// width minus the converted 160.
			startX = -viewWidth;
			endX = viewWidth - startX
					- DensityUtil.dip2px(mContext, 160);
		} else {
			// Vertical sweep ends one view height above the view. endY is twice the height minus
			// the converted 160, so the band moves upward.
			startY = -viewHeight;
			endY = viewHeight - startY
					- DensityUtil.dip2px(mContext, 160);
		}

		// Same height-or-width fit as the back view. A usable ratio above 160/343 ≈ 0.4665 fits by
		// height (600 tall gives ≈ 1.749), otherwise by width.
		if (((float) 160 / (float) 343) < ((float) viewWidth - (float) DensityUtil
				.dip2px(mContext, sideMarginDp * 2))
				/ (float) viewHeight) {
			scale = viewHeight / (float) 343;
		} else {
			scale = ((float) viewWidth - (float) DensityUtil.dip2px(mContext,
					sideMarginDp * 2)) / 160;
		}

		// bgScale fits the background to a 480 px wide reference, so a 1080 px wide view gives
		// 2.25.
		bgScale = 0 + viewWidth / (float) 480;

		updateBitmapY(scale);
		updateBitmapX(scale);
	}

	/**
	 * Offscreen frame the size of the view. It is erased and fully redrawn each frame, then copied
	 * to the view canvas.
	 */
	Bitmap frameBitmap;

	@Override
	public void onDraw(Canvas canvas) {
		if (animating) {
			// A new Canvas on every frame, so clips and transforms from the last frame never carry
			// over.
			Canvas c = new Canvas(frameBitmap);
			long currentTime = System.currentTimeMillis();
			frameBitmap.eraseColor(Color.TRANSPARENT);

			if (mStartTime == 0l) {
				mStartTime = currentTime;
			}

			float normalizedTime;
			if (0 != mDuration) {
				// Elapsed time as a fraction of the duration. 1000 ms of 4000 gives 0.25.
				normalizedTime = ((float) (currentTime - mStartTime))
						/ (float) mDuration;
			} else {
				normalizedTime = currentTime < mStartTime ? 0.0f : 1.0f;
			}

			// The frame at or past the end still draws with its own value. Only the next frame
			// restarts the sweep.
			if (normalizedTime >= 1) {
				mStartTime = 0l;
			}
			normalizedTime = mInterpolator.getInterpolation(normalizedTime);

			if (mOrientation == HORIZONTAL) {
				float offset = 0;
				if (startX != endX) {
					// Linear move from startX to endX. With width 1080 and t = 0.25, offset =
					// −1080 + (endX + 1080)·0.25.
					offset = startX + (endX - startX) * normalizedTime;
				}

				if (bgBitmap != null && !bgBitmap.isRecycled()) {
					c.drawBitmap(bgBitmap, offset, 0, mPaint);
					// The two DIFFERENCE clips leave only the band where the background was drawn,
					// so the DST_IN pass below changes nothing outside it.
					c.clipRect(0, 0, offset, viewHeight, Region.Op.DIFFERENCE);
					c.clipRect(offset + bgBitmap.getWidth(), 0, viewWidth,
							viewHeight, Region.Op.DIFFERENCE);
				}

				mPaint.setXfermode(xferMode);

				if (headBitmap != null && !headBitmap.isRecycled()) {
					// Under DST_IN the head's colours are not drawn. Its alpha cuts the band down
					// to the head's shape.
					c.drawBitmap(headBitmap, 0, 0, mPaint);

				}
				mPaint.setXfermode(null);
			} else {
				float offset = 0;
				if (startY != endY) {
					// Runs from endY at t = 0 to startY at t = 1. Frames whose offset is still
					// below the view's height draw nothing.
					offset = endY - (endY - startY) * normalizedTime;
				}
				if (offset <= viewHeight) {

					int savedDensity = c.getDensity();
					// The caption, head and mask are composed in a layer so the mask's DST_IN
					// affects only them and not the rest of frameBitmap.
					int saveCount = c.saveLayer(0, 0, viewWidth, viewHeight, null,
							Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
									| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
									| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
									| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

					c.setDensity(240);
					c.translate(0, offset);
					c.scale(scale, scale);

					// Clip and mask start 30 converted units left of the picture's x, in scaled
					// units.
					int detX = DensityUtil.dip2px(mContext, 30);
					c.clipRect((bitmapX / scale) - detX, 0, bgBitmap.getWidth(),
							bgBitmap.getHeight());

					if (headBitmap != null && !headBitmap.isRecycled()) {

						// Subtracting offset cancels the translate, so the head stays at bitmapY
						// in pixels while the clip and mask move with the band.
						float tempBitmapY = (bitmapY - offset) / scale;
						float tempBitmapX = bitmapX / scale;
						// Outline stroke first, then the fill on top, so the stroke shows only as
						// a rim around the fill.
						c.drawText(statusText, textX + tempBitmapX, textY
								+ tempBitmapY, outlinePaint);

						c.drawText(statusText, textX + tempBitmapX, textY
								+ tempBitmapY, textPaint);

						c.drawBitmap(headBitmap, tempBitmapX, tempBitmapY,
								mPaint);

					}

					mPaint.setXfermode(xferMode);
					if (maskBitmap != null && !maskBitmap.isRecycled()) {
						// DST_IN with the mask keeps the layer's content only where the mask is
						// opaque.
						c.drawBitmap(maskBitmap, ((bitmapX) / scale) - detX,
								0, mPaint);
					}

					mPaint.setXfermode(null);

					c.restoreToCount(saveCount);

					c.save();

					c.setDensity(240);

					// The −bgScale shift and the bitmap y of 1 (−(0 − bgScale)/bgScale) cancel.
					// With bgScale 2.25 it is offset − 2.25 + 1·2.25 = offset, so the background's
					// top lands at offset.
					c.translate(0, offset + (0 - bgScale));
					c.scale(bgScale, bgScale);

					if (bgBitmap != null && !bgBitmap.isRecycled()) {
						// The tint chosen by upDateScanState applies to the background only. The
						// filter is cleared right after so mPaint stays untinted for later draws.
						mPaint.setColorFilter(new ColorMatrixColorFilter(
								colorMatrix));
						c.drawBitmap(bgBitmap, 0, -(0 - bgScale) / bgScale, mPaint);
						mPaint.setColorFilter(null);
					}

					c.restore();
					c.setDensity(savedDensity);
				}

			}

			// The finished frame goes to the view in one draw. Then the next frame is scheduled.
			canvas.drawBitmap(frameBitmap, 0, 0, mPaint);

			mHandler.sendEmptyMessageDelayed(0, frameInterval);
		} else {
			super.onDraw(canvas);
		}
	}

	/**
	 * The head bitmap must be replaced before setStatusText, which reads its size. Ids other than
	 * the four constants change neither the tint nor the caption.
	 */
	public void upDateScanState(int id) {
		if (bgBitmap != null) {
			AppResources res = AppResources.getInstance();
			bgBitmap = decodeResource(res.getResources(), R.drawable.bg_scanning);
		}

		if (headBitmap != null) {
			headBitmap.recycle();
		}

		if (colorMatrix == null) {
			colorMatrix = new ColorMatrix();
		}

		AppResources res = AppResources.getInstance();
		if (id == SCAN_INSTALL_PKG) {
			headBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_mobile_on);
			// Index 2 is the identity row, so scanning states leave the background colours
			// unchanged.
			colorMatrix.set(COLOR_MATRIX[2]);
			setStatusText(res.getString(R.string.anti_scan_txt_scanning), id,
					COLO_SCANING, COLO_SCANING_ON);

		} else if (id == SCAN_UNINSTALL_PKG) {
			headBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_sdcard_on);
			colorMatrix.set(COLOR_MATRIX[2]);

			setStatusText(res.getString(R.string.anti_scan_txt_scanning), id,
					COLO_SCANING, COLO_SCANING_ON);

		} else if (id == SCAN_DANGER) {
			headBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_danger_on);
			colorMatrix.set(COLOR_MATRIX[0]);

			setStatusText(res.getString(R.string.anti_scan_txt_danger), id,
					COLO_DANGER, COLO_DANGER_ON);
		} else if (id == SCAN_CATION) {
			headBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_cation_on);

			colorMatrix.set(COLOR_MATRIX[1]);

			setStatusText(res.getString(R.string.anti_scan_txt_cation), id,
					COLO_CAUTION, COLO_CAUTION_ON);
		}
	}

	/**
	 * Caption baseline offset from the head's top-left, in picture units.
	 */
	private int textX = 0, textY = 0;

	private void setStatusText(String text, int status, int scanColor,
			int scanOnColor) {
		statusText = text;

		// New paints on each call. onDraw reads both paints when it draws text.
		outlinePaint = new TextPaint();
		outlinePaint.setTextSize(48);
		outlinePaint.setColor(scanOnColor);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setFakeBoldText(false);
		outlinePaint.setStrokeWidth(5);
		outlinePaint.setAntiAlias(true);

		textPaint = new TextPaint();
		textPaint.setTextSize(48);
		textPaint.setColor(scanColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setFakeBoldText(false);
		textPaint.setAntiAlias(true);
		int textWidth = 0;
		float widths[] = new float[statusText.length()];
		textPaint.getTextWidths(statusText, widths);
		int numberOfChars = statusText.length();
		// the width is truncated to whole pixels after every character
		for (int i = 0; i < numberOfChars; i++) {
			textWidth += widths[i];
		}

		// Centres the caption under the head bitmap. A 300-wide head with a 200-wide caption gives
		// textX = 50.
		textX = (int) (headBitmap.getWidth() - textWidth) / 2;
		// The baseline sits 40 units below the head's bottom edge.
		textY = headBitmap.getHeight() + 40;

	}

	/**
	 * Message 0 triggers invalidate on the constructing thread's Looper. It drives both the frame
	 * loop and the stop redraw.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				invalidate();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The bitmap keeps its resource density, so the canvas density of 240 set in onDraw controls
	 * how drawBitmap scales it.
	 */
	private Bitmap decodeResource(Resources resources, int id) {
		TypedValue value = new TypedValue();
		resources.getValue(id, value, true);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(resources, id, opts);
	}

	private void updateBitmapY(float scale) {
		// A tenth of the spare height above the picture. It is 0 when the picture is fitted by
		// height.
		bitmapY = ((float) viewHeight - 343 * scale) / 10;

	}

	private void updateBitmapX(float scale) {
		// Centres the scaled 160-unit width. Width 1080 at scale 1.749 gives about 400.
		bitmapX = ((float) viewWidth - 160 * scale) / 2;

	}

	/**
	 * Frees the three pictures and swallows any exception from recycling.
	 */
	public void onDestroy() {
		try {
			if (bgBitmap != null && !bgBitmap.isRecycled()) {
				bgBitmap.recycle();
				bgBitmap = null;
			}
			if (headBitmap != null && !headBitmap.isRecycled()) {
				headBitmap.recycle();
				headBitmap = null;
			}

			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
				maskBitmap = null;
			}

		} catch (Exception e) {
		}
	}
}
