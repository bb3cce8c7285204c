/*
 * Custom Android view that draws a looping scan animation into an offscreen ARGB bitmap and copies
 * that bitmap to the screen each frame. startTranslateAnimation loads the bitmaps and posts a
 * tick. The handler then invalidates the view, and onDraw renders one frame from the elapsed time
 * passed through the interpolator before posting the next tick after frameInterval. This repeats
 * until stopTranslateAnimation clears the animating flag and recycles the bitmaps. onMeasure must
 * run first, because it sets the buffer size, travel range, scales and offsets that onDraw reads.
 * In vertical orientation the frame also shows a head image with a label and a color-filtered
 * background, both chosen by upDateScanState.
 */
package com.tencent.qqpimsecureglobal.plugin.main.page.cust.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import com.tencent.qqpimsecureglobal.R;

import tcs.PluginResourceProvider;
import tcs.UnitConverter;
import tcs.kb;

public class QScanView extends View {

	// 进度条图片
	Bitmap bgScanBitmap;
	/**
	 * Image drawn as the moving head; in vertical mode its size also places the label through
	 * setLabel.
	 */
	Bitmap headBitmap;
	/**
	 * Drawn with DST_IN in vertical mode, so only layer pixels under the mask's opaque area
	 * survive.
	 */
	Bitmap maskBitmap;
	Paint paint;
	/**
	 * Offscreen frame sized to the measured view; each frame is cleared, drawn and then copied to
	 * the screen canvas.
	 */
	Bitmap scanBuffer;
	/**
	 * Color filter for the vertical background; upDateScanState loads one COLOR_MATRIX row into
	 * it.
	 */
	ColorMatrix colorMatrix;
	private int orientation;
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * Delay in milliseconds between ticks; the default 20 gives about 50 frames a second.
	 */
	private long frameInterval = 20;
	private long duration = 4000;
	private Interpolator mInterpolator = new DecelerateInterpolator(0.5f);
	private long animationStartTime = 0;
	/**
	 * Travel range in pixels, set in onMeasure only for the current orientation.
	 */
	private float startX, endX, startY, endY;
	private float verticalOffset = 0.0f;
	private float horizontalOffset = 0.0f;
	/**
	 * Fits the 160-wide head and 343-high art into the view, while bgScale fits the 480-wide
	 * background to the view width.
	 */
	private float scale = 1.0f;
	private float bgScale = 1.0f;
    private boolean animating = false;
	private Handler mHandler;
	private int viewWidth, viewHeight;
	Context mContext;
    private final int flags = 0;
    /**
     * Padding in dip reserved on each side when fitting the head into the width.
     */
    private int sidePadding = 106;

	public final static int SCAN_INSTALL_PKG = 1;
	public final static int SCAN_UNINSTALL_PKG = 2;
	public final static int SCAN_DANGER = 3;
	public final static int SCAN_CATION = 4;
	private String labelText;
	TextPaint strokePaint;
	TextPaint fillPaint;
	
	/**
	 * Text colors passed to setLabel: the plain name is the fill color and the _ON name the stroke
	 * color.
	 */
	public static int 
	COLO_SCANING = -16763014,
	COLO_SCANING_ON = -1442530565,
	COLO_DANGER = -5951724,
	COLO_DANGER_ON = -1426093204,
	COLO_CAUTION = -3305216,
	COLO_CAUTION_ON = -1426074062;
	
	/**
	 * Label origin in the head's unscaled coordinates, centered under the head and 40 units below
	 * it.
	 */
	private int labelX = 0;
	private int labelY = 0;
	PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	public QScanView(Context context) {
		super(context);
		// Handler bound to the constructing thread's Looper; message 0 is the frame tick that
		// invalidates the view, and onDraw then schedules the next tick.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					QScanView.this.invalidate();
					break;
				}
			}
		};
		mContext = context;
		paint = new Paint();
	}

	public QScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					QScanView.this.invalidate();
					break;
				}
			}
		};
		mContext = context;
		paint = new Paint();
	}

	public void setOrientation(int orientation) {
		if (this.orientation != orientation) {
			this.orientation = orientation;
			// Layout is requested because onMeasure computes the travel range only for the current
			// orientation.
			requestLayout();
		}
	}

	public int getOrientation() {
		return orientation;
	}

	public void setDuration(long duration) {
		// Zero and negative values are ignored, so the divisor in onDraw stays positive.
		if (duration > 0) {
			this.duration = duration;
		}
	}

	public long getDuration() {
		return duration;
	}

	public void setFrameInterval(long interval) {
		if (interval > 0) {
			this.frameInterval = interval;
		}
	}

	public long getFrameInterval() {
		return this.frameInterval;
	}

	public Interpolator getInterpolator() {
		return mInterpolator;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void startTranslateAnimation() {
		// Repeated calls while running do nothing; resources are created lazily, so a start after
		// stopTranslateAnimation reloads what stop recycled.
		if (!this.animating) {
			// Must run after measuring, since the buffer is sized from viewWidth and viewHeight
			// and a zero size makes Bitmap.createBitmap throw.
			if (scanBuffer == null) {
				scanBuffer = Bitmap.createBitmap(viewWidth, viewHeight,
						Bitmap.Config.ARGB_8888);
			}
			if(bgScanBitmap == null) {
				bgScanBitmap = decodeResource(PluginResourceProvider.getInstance().getPluginResources(),R.drawable.bg_scanning);
			}
			if(headBitmap == null) {
				headBitmap = decodeResource(PluginResourceProvider.getInstance().getPluginResources(),R.drawable.head_bg_mobile_on);
			}
			if(maskBitmap == null) {
				maskBitmap = decodeResource(PluginResourceProvider.getInstance().getPluginResources(), R.drawable.bg_scanning_mask);
			}
			if (colorMatrix == null) {
				colorMatrix = new ColorMatrix();
			}
			animating = true;
			// Zero tells onDraw to take the first drawn frame's time as the start of the pass.
			animationStartTime = 0;
			mHandler.sendEmptyMessage(0);
		}
	}

	public void stopTranslateAnimation() {
		if (this.animating) {
			// The flag is cleared before recycling, so any tick still queued reaches onDraw's
			// non-animating branch instead of drawing with recycled bitmaps.
			animating = false;
			if (bgScanBitmap != null) {
				bgScanBitmap.recycle();
				bgScanBitmap = null;
				kb.dc("QScanView-4");
			}
			if (headBitmap != null) {
				headBitmap.recycle();
				headBitmap = null;
				kb.dc("QScanView-5");
			}
			if (maskBitmap != null) {
				maskBitmap.recycle();
				maskBitmap = null;
				kb.dc("QScanView-6");
			}
			if (scanBuffer != null) {
				scanBuffer.recycle();
				scanBuffer = null;
			}
			
			// One more invalidate lets onDraw take the non-animating branch and replace the last
			// frame.
			mHandler.sendEmptyMessage(0);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();

		// The range starts one full size before the view and ends at twice its size less the
		// dipToPx(160) value; for a 480-pixel width with that value at 240, x runs from -480 to
		// 720.
		if (orientation == HORIZONTAL) {
			
			startX = -viewWidth;
			endX = viewWidth - startX - UnitConverter.dipToPx(mContext,160);
		} else {
			startY = -viewHeight;
			endY = viewHeight - startY - UnitConverter.dipToPx(mContext,160);
		}	
		/*
		 * 底图按 480 x 343 计算, 动画帧图片按 160 x 160 计算
		 */
		final float scaleWidthByHeight = 160.0f / 343;
		final float width = viewWidth;
		final float height = viewHeight;
		// Compares the head's ratio 160/343 (about 0.47) with the free width over the height; a
		// 600 height with 400 free pixels gives 0.67, so the height decides and scale = 600/343,
		// about 1.75.
		if (scaleWidthByHeight < (width - UnitConverter.dipToPx(mContext,sidePadding*2)) / height) {
			scale = height / 343;
		} else {
			scale = (width - UnitConverter.dipToPx(mContext,sidePadding*2)) / 160;
		}

		bgScale = width / 480.0f;

		// The offsets depend on the scale just computed, so they must follow it.
		computeVerticalOffset(scale);
		computeHorizontalOffset(scale);

	}

	@Override
	public void onDraw(Canvas canvas) {
		if (this.animating) {
			final Canvas buffer = new Canvas(scanBuffer);
			final long currentTime = System.currentTimeMillis();
			// 总是要先清除缓冲区
			scanBuffer.eraseColor(0);
			if (animationStartTime == 0) {
				animationStartTime = currentTime;
			}

			float x = 0.0f;
			float y = 0.0f;

			float normalizedTime = 0.0f;
			//防止除数为0
			final long duration = this.duration;
			if (duration != 0) {
				// 归一化
				normalizedTime = (float) (currentTime - animationStartTime)
						/ (float) duration;
			} else {
				// 如果时间分母为0,不向下累积setp,
				normalizedTime = currentTime < animationStartTime ? 0.0f : 1.0f;
			}

			// A finished pass resets the start time so the next frame begins a new pass; this
			// frame still uses its own fraction, which can be slightly above 1.
			final boolean expired = normalizedTime >= 1.0f;

			if (expired) {
				animationStartTime = 0;
			}
			// 实际处理动画时间的地方
			final Interpolator inp = mInterpolator;
			final float pos = inp.getInterpolation(normalizedTime);

			if (orientation == HORIZONTAL) {

				// With -480 to 720 and pos 0.5, x = -480 + 0.5 * 1200 = 120.
				if (startX != endX) {
					// 获取实际需要平移的距离
					x = startX + pos * (endX - startX);
				}

				// Later draws are clipped to the strip the background covers, so the head appears
				// only there.
				if(bgScanBitmap != null && !bgScanBitmap.isRecycled()) {
					buffer.drawBitmap(bgScanBitmap, x, 0.0f, paint);
					buffer.clipRect(0.0f, 0.0f, x, viewHeight, Region.Op.DIFFERENCE);
					buffer.clipRect(x + bgScanBitmap.getWidth(), 0.0f, viewWidth,
							viewHeight, Region.Op.DIFFERENCE);
				}
				// DST_IN is cleared again after the head, so the final buffer blit is not masked.
				paint.setXfermode(xferMode);
				if(headBitmap != null && !headBitmap.isRecycled()) {
					buffer.drawBitmap(headBitmap, 0.0f, 0.0f, paint);
				}
				paint.setXfermode(null);
			} else {

				// y moves from endY at pos 0 to startY at pos 1; a 600 height and a dipToPx(160)
				// value of 240 give endY 960 and startY -600, so pos 0.5 gives y = 180.
				if (startY != endY) {
					y = endY - pos * (endY - startY);
				}
					
				// While y is below the bottom edge, only the cleared buffer is shown.
				if (y <= viewHeight) {
					
					int saveCount = 0;
					int denity = buffer.getDensity();
					
					
					// A separate layer lets the DST_IN mask cut only the head and label, not the
					// background drawn afterwards.
					saveCount = buffer.saveLayer(0, 0,
							viewWidth, viewHeight,null, 
							Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
									| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
									| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
									| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					buffer.setDensity(240);
					buffer.translate(0, y);
					// After translate then scale, later coordinates are in the head's unscaled
					// units, so offsets are divided by scale.
					buffer.scale(scale, scale);
					final int paddingLeft = UnitConverter.dipToPx(mContext,30);
					// Clips from paddingLeft left of the head; bgScanBitmap must be loaded here,
					// which startTranslateAnimation ensures.
					buffer.clipRect(horizontalOffset / scale - paddingLeft, 0, bgScanBitmap.getWidth(), bgScanBitmap.getHeight());
					
					
					if (headBitmap != null && !headBitmap.isRecycled()) {
						float xx = horizontalOffset  / scale;
						// Subtracting y cancels the layer translation, so the head and label stay
						// at verticalOffset on screen while the mask and background move with y.
						float yy = (verticalOffset - y) / scale;

						// Stroke is drawn before fill so the fill covers the outline's inner half;
						// labelText and both paints come from setLabel, so upDateScanState must
						// run before a vertical frame.
						buffer.drawText(labelText, labelX + xx, labelY + yy, strokePaint);
						buffer.drawText(labelText, labelX + xx, labelY + yy, fillPaint);
						buffer.drawBitmap(headBitmap,
								xx,
								yy, paint);
					}
					
					paint.setXfermode(xferMode);
					if (maskBitmap != null && !maskBitmap.isRecycled()) {
						buffer.drawBitmap(maskBitmap, horizontalOffset / scale - paddingLeft, 0, paint);
					}
					paint.setXfermode(null);
					// Restoring composites the masked layer into the buffer.
					buffer.restoreToCount(saveCount);
					
					
					{
						buffer.save();
						buffer.setDensity(240);
						// The two offsets cancel: with bgScale 1.5 the canvas moves to y - 1.5,
						// and drawing at 1 scaled by 1.5 puts the background top exactly at y.
						final float bgy = 0 - bgScale;
						buffer.translate(0, y + bgy);
						buffer.scale(bgScale, bgScale);
						
						if (bgScanBitmap != null && !bgScanBitmap.isRecycled()) {
							// The filter is cleared straight after, so the final blit copies the
							// buffer unfiltered.
							paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
							buffer.drawBitmap(bgScanBitmap, 0, -bgy / bgScale , paint);
							paint.setColorFilter(null);
						}
						buffer.restore();
					}
					buffer.setDensity(denity);
				}	
				
			}
			canvas.drawBitmap(scanBuffer, 0.0f, 0.0f, paint);
			// Schedules the next tick, which keeps the loop going while animating stays true.
			mHandler.sendEmptyMessageDelayed(0, this.frameInterval);

		} else {
			super.onDraw(canvas);
		}
	}
    
    public void upDateScanState(int state) {
    	// Reloads the background only when one is loaded, that is after startTranslateAnimation;
    	// otherwise start loads it later.
    	if (bgScanBitmap != null) {
			bgScanBitmap = decodeResource(PluginResourceProvider.getInstance().getPluginResources(),R.drawable.bg_scanning);
		}
        // The old head is recycled before a branch below decodes the new one; a state outside the
        // four constants leaves the label and matrix unchanged and decodes no new head.
        if (headBitmap != null) {
            headBitmap.recycle();
            kb.dc("QScanView-8");
        }
        if (colorMatrix == null) {
            colorMatrix = new ColorMatrix();
        }
        PluginResourceProvider wrapper = PluginResourceProvider.getInstance();
        if (state == SCAN_INSTALL_PKG) {
            headBitmap = decodeResource(wrapper.getPluginResources(),R.drawable.head_bg_mobile_on);
            // Row 2 is the identity matrix, so the background keeps its own colors in both
            // scanning states.
            colorMatrix.set(COLOR_MATRIX[2]);
            setLabel(wrapper.getString(R.string.anti_scan_txt_scanning), state,
            		COLO_SCANING, COLO_SCANING_ON);
        } else if(state == SCAN_UNINSTALL_PKG) {
            headBitmap = decodeResource(wrapper.getPluginResources(),R.drawable.head_bg_sdcard_on);
            colorMatrix.set(COLOR_MATRIX[2]);
            setLabel(wrapper.getString(R.string.anti_scan_txt_scanning), state,
            		COLO_SCANING, COLO_SCANING_ON);
        } else if(state == SCAN_DANGER) {
        	headBitmap = decodeResource(wrapper.getPluginResources(),R.drawable.head_bg_danger_on);
            colorMatrix.set(COLOR_MATRIX[0]);
            setLabel(wrapper.getString(R.string.anti_scan_txt_danger), state,
            		COLO_DANGER, COLO_DANGER_ON);
        } else if(state == SCAN_CATION) {
        	headBitmap = decodeResource(wrapper.getPluginResources(),R.drawable.head_bg_cation_on);
            colorMatrix.set(COLOR_MATRIX[1]);
            setLabel(wrapper.getString(R.string.anti_scan_txt_cation), state,
            		COLO_CAUTION, COLO_CAUTION_ON);
        }
        
    }
    
    private void setLabel(String labelText, int state, int fillColor,
    		int strokeColor) {
        this.labelText = labelText;
        strokePaint = new TextPaint();
        strokePaint.setTextSize(48.0f);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFakeBoldText(false);
        strokePaint.setStrokeWidth(5);
        strokePaint.setAntiAlias(true);
        
        fillPaint = new TextPaint();
		fillPaint.setTextSize(48.0f);
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setFakeBoldText(false);
		fillPaint.setAntiAlias(true);
        
        // Sums per-glyph widths to measure the label; the compound += truncates to int at each
        // step.
        float[] widths = new float[this.labelText.length()];
        fillPaint.getTextWidths(this.labelText, widths);
        int count = this.labelText.length();
        int contentWidth = 0;
        for(int i = 0; i < count; i++) {
            contentWidth += widths[i];
        }

        // Centers the label under the head, so a 160-wide head and 100-wide text give labelX 30;
        // each caller decodes headBitmap first.
        labelX = (headBitmap.getWidth() - contentWidth) / 2;
		labelY = headBitmap.getHeight() + 40;
    }

    /**
     * Each row is a 4x5 matrix for ColorMatrix.set: index 0 is used for danger, 1 for caution and
     * 2 for both scanning states.
     */
    public static final float[][] COLOR_MATRIX = 
    	{
    		{
		        0.5f, 0.5f, 0.5f, 0.5f, 250.0f, 
		        0.0f, 0.75f, 0.0f, 0.0f , 0.0f,
		        0.0f, 0.0f, 0.75f, 0.0f, 0.0f,
		        0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    		},
    		{
		        0.2f, 0.3f, 0.25f, 0f, 150, 
		        0.2f, 0.25f, 0.15f, 0f, 150, 
		        0f, 0f, 0.2f, 0f, 0,
		        0f, 0f, 0f, 1f, 0
    		},
    		{
		        1f, 0f, 0f, 0f, 0, 
		        0f, 1f, 0f, 0f, 0, 
		        0f, 0f, 1f, 0f, 0,
		        0f, 0f, 0f, 1f, 0
    		},
    		
    	};
    
	private Bitmap decodeResource(Resources resources, int id) {
		// Setting inTargetDensity to the resource's own density stops BitmapFactory from scaling
		// to the screen density, so bitmaps keep their drawable pixel size.
		TypedValue value = new TypedValue();
		resources.getValue(id, value, true);
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(resources, id, opts);
	}

	private void computeVerticalOffset(final float scale) {
		// Divides the height left after the scaled 343-high art into 10 parts and uses one part as
		// the top offset; a 700 height with scale 1 gives 35.7.
		final float itemHeight = 343 * scale;
		float totalSpace = viewHeight - itemHeight;
		//FIXME: hard code here 
		int vertical = 10;
		float itemSpace = totalSpace / (float) vertical;
		verticalOffset = itemSpace;
	}

	private void computeHorizontalOffset(final float scale) {
		// Centers the scaled 160-wide head; a 480 width with scale 1.5 gives (480 - 240) / 2 =
		// 120.
		final float itemWidth = 160 * scale;
		float horizontalSpace = (viewWidth - itemWidth) / 2;
		horizontalOffset = horizontalSpace;
	}
	
	public void onDestroy() {
		// Recycles each bitmap only if it is present and not yet recycled; an exception ends the
		// cleanup silently.
		try {
			if(bgScanBitmap != null && !bgScanBitmap.isRecycled()) {
				bgScanBitmap.recycle();
				bgScanBitmap = null;
				kb.dc("QScanView-1");
			}
			if(headBitmap != null && !headBitmap.isRecycled()) {
				headBitmap.recycle();
				headBitmap = null;
				kb.dc("QScanView-2");
			}
			if(maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
				maskBitmap = null;
				kb.dc("QScanView-3");
			}
		} catch (Exception e) {
		}
	}
}
