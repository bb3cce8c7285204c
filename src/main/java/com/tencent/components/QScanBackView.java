/*
 * Draws one status picture with a caption centred under it, scaled to fit the measured view.
 * onMeasure picks a uniform scale and the picture's top-left position. One of the two
 * upDateBackState overloads maps a state constant to a drawable, a caption and a caption colour.
 * Both overloads then post a message to the view's Handler, and that message triggers invalidate()
 * and a later draw(). The scale, position, bitmap and text offsets live in fields that onMeasure
 * and upDateBackState write and draw() reads.
 */
package com.tencent.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tencent.common.AppResources;
import com.tencent.common.DensityUtil;
import com.tencent.qqpimsecureglobal.R;

public class QScanBackView extends View {
	Context mContext;
	Paint mPaint;
	TextPaint textPaint;

	private int viewWidth;
	private int viewHeight;
	private String statusText;
	/**
	 * Horizontal margin on each side. Twice this value goes through DensityUtil.dip2px and is
	 * subtracted from the width before the picture is fitted.
	 */
	private int sideMarginDp = 106;

	/**
	 * Uniform factor that maps picture units (a 160 by 343 reference area) to view pixels. It is 1
	 * until onMeasure runs.
	 */
	private float scale = 1;

	/**
	 * State ids accepted by upDateBackState. Ids 8 to 11 have their own cases only in the
	 * one-argument overload.
	 */
	public final static int SCAN_NEVER = 0;
	public final static int SCAN_INSTALL_PKG = 1;
	public final static int SCAN_UNINSTALL_PKG = 2;
	public final static int SCAN_DANGER = 3;
	public final static int SCAN_CATION = 4;
	public final static int SCAN_OVER_SAFE = 5;
	public final static int SCAN_OVER_DANGER = 6;
	public final static int SCAN_OVER_CATION = 7;
	public final static int SCAN_OVER_SAFE_OFFNET = 8;
	public final static int SCAN_OVER_DANGER_OFFNET = 9;
	public final static int SCAN_OVER_CATION_OFFNET = 10;
	public final static int SCAN_NEVER_OFFNET = 11;

	/**
	 * Static, so it is shared by every instance. Only the two-argument upDateBackState writes it,
	 * and it keeps the last id passed there.
	 */
	private static int currentIconId = 0;

	Bitmap backBitmap;

	public static final int COLOR_SCANNING = 0xFFFFFFFF;
	public static final int COLOR_DANGER = 0xFFFF9D4E;
	public static final int COLOR_CAUTION = 0xFFFCD435;

	private PaintFlagsDrawFilter drawFilter;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the view. Message 0
	 * therefore causes a redraw on that thread.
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

	private final int initialFlag = 0;

	/**
	 * Caption baseline offset from the picture's top-left, in picture units. setStatusText
	 * computes it.
	 */
	private int textX = 0, textY = 0;
	/**
	 * Picture's top-left in view pixels, computed by onMeasure. draw() divides it by scale because
	 * it draws under a scaled matrix.
	 */
	private float bitmapX = 0, bitmapY = 0;

	public QScanBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		// Applied only to the bitmap draw. It adds anti-aliasing and bitmap filtering so the
		// scaled picture is smoothed.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	public void draw(Canvas canvas) {
		// Until a state has been set, or after onDestroy, nothing is drawn at all, not even
		// super.draw.
		if (backBitmap != null) {
			int savedDensity = canvas.getDensity();
			// The offscreen layer spans the full measured size, so the caption and the picture are
			// composited together once the layer is restored.
			int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			// The canvas density is fixed at 240. drawBitmap then scales the bitmap by the ratio
			// of 240 to the bitmap's own density, which decodeResource keeps from the resource.
			canvas.setDensity(240);
			canvas.scale(scale, scale);
			if (backBitmap != null && !backBitmap.isRecycled()) {
				// Position divided by scale lands back on bitmapX/bitmapY in view pixels. For
				// example, bitmapX 400 with scale 2 is drawn at 200 scaled units, which is pixel
				// 400.
				float tempBitmapY = bitmapY / scale;
				float tempBitmapX = bitmapX / scale;
				canvas.drawText(statusText, textX + tempBitmapX, textY
						+ tempBitmapY, textPaint);
				canvas.setDrawFilter(drawFilter);
				canvas.drawBitmap(backBitmap, tempBitmapX, tempBitmapY, mPaint);
			}
			// This pops the layer together with the scale applied after it.
			canvas.restoreToCount(saveCount);
			// Density is not part of the save stack, so it has to be put back by hand after
			// restoreToCount.
			canvas.setDensity(savedDensity);

			// super.draw runs after the restore, so anything View draws itself is not scaled.
			super.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as given, whatever the measure mode. All later layout math uses
		// these values.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Compares the usable aspect ratio (width minus margins, over height) with 160/343 ≈
		// 0.4665. A wider area is fitted by height: usable width 762 with height 600 gives 1.27,
		// so scale = 600/343 ≈ 1.749. Otherwise it is fitted by width: usable 200 with height 1000
		// gives 0.2, so scale = 200/160 = 1.25.
		if (((float) 160 / (float) 343) < ((float) viewWidth - (float) DensityUtil
				.dip2px(mContext, sideMarginDp * 2))
				/ (float) viewHeight) {
			scale = viewHeight / (float) 343;
		} else {
			float tempMargin = (float) DensityUtil.dip2px(mContext,
					sideMarginDp * 2);
			scale = ((float) viewWidth - tempMargin) / 160;
		}
		// Position depends on scale, so it must be updated after the branch above.
		updateBitmapX(scale);
		updateBitmapY(scale);
		// Reports the measured size to View. This view does not change the size it was given.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public static int getCurrentIconId() {
		return currentIconId;
	}

	/**
	 * Only ids 0 and 5–7 look at isNetOffline. Ids 8–11 fall to the default case here and get the
	 * plain "never" picture.
	 */
	public void upDateBackState(int id, boolean isNetOffline) {
		// The old bitmap is recycled before it is replaced. draw() checks isRecycled for any frame
		// that runs in between.
		if (backBitmap != null) {
			backBitmap.recycle();
		}
		AppResources res = AppResources.getInstance();
		// Stored before the switch, so even unknown ids are remembered here.
		currentIconId = id;
		switch (id) {
		case SCAN_NEVER:
			if (isNetOffline) {
				backBitmap = decodeResource(res.getResources(),
						R.drawable.img_status_never_offnet);
			} else {
				backBitmap = decodeResource(res.getResources(),
						R.drawable.img_status_never);
			}
			// setStatusText reads backBitmap's size, so it must always follow the decode in each
			// case.
			setStatusText(res.getString(R.string.anti_scan_txt_suspicious),
					COLOR_SCANNING);

			break;
		case SCAN_OVER_SAFE:
			if (isNetOffline) {
				backBitmap = decodeResource(res.getResources(),
						R.drawable.img_status_safe_offnet);
			} else {
				backBitmap = decodeResource(res.getResources(),
						R.drawable.img_status_safe);
			}
			setStatusText(res.getString(R.string.anti_scan_txt_safe),
					COLOR_SCANNING);
			break;
		case SCAN_OVER_DANGER:
			if (isNetOffline) {
				backBitmap = decodeResource(res.getResources(),
						R.drawable.img_status_danger_offnet);
			} else {
				backBitmap = decodeResource(res.getResources(),
						R.drawable.img_status_danger);
			}
			setStatusText(res.getString(R.string.anti_scan_txt_danger),
					COLOR_DANGER);
			break;
		case SCAN_OVER_CATION:
			if (isNetOffline) {
				backBitmap = decodeResource(res.getResources(),
						R.drawable.img_status_caution_offnet);
			} else {
				backBitmap = decodeResource(res.getResources(),
						R.drawable.img_status_caution);
			}
			setStatusText(res.getString(R.string.anti_scan_txt_cation),
					COLOR_CAUTION);
			break;
		case SCAN_DANGER:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_danger);

			setStatusText(res.getString(R.string.anti_scan_txt_danger),
					COLOR_DANGER);
			break;
		case SCAN_CATION:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_cation);
			setStatusText(res.getString(R.string.anti_scan_txt_cation),
					COLOR_CAUTION);
			break;
		case SCAN_INSTALL_PKG:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_mobile);
			setStatusText(res.getString(R.string.anti_scan_txt_scanning),
					COLOR_SCANNING);
			break;
		case SCAN_UNINSTALL_PKG:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_sdcard);
			setStatusText(res.getString(R.string.anti_scan_txt_scanning),
					COLOR_SCANNING);
			break;
		// Unknown ids fall back to the "never" picture and the suspicious caption.
		default:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_never);
			setStatusText(res.getString(R.string.anti_scan_txt_suspicious),
					COLOR_SCANNING);
			break;
		}
		// The redraw is requested through the Handler instead of calling invalidate() directly.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Here each offline variant has its own id instead of a flag. This overload does not touch
	 * currentIconId.
	 */
	public void upDateBackState(int id) {
		if (backBitmap != null) {
			backBitmap.recycle();
		}
		AppResources res = AppResources.getInstance();
		switch (id) {
		case SCAN_NEVER:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_never);
			setStatusText(res.getString(R.string.anti_scan_txt_suspicious),
					COLOR_SCANNING);
			break;
		case SCAN_OVER_SAFE:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_safe);
			setStatusText(res.getString(R.string.anti_scan_txt_safe),
					COLOR_SCANNING);
			break;
		case SCAN_OVER_SAFE_OFFNET:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_safe_offnet);
			setStatusText(res.getString(R.string.anti_scan_txt_safe),
					COLOR_SCANNING);
			break;
		case SCAN_OVER_DANGER:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_danger);
			setStatusText(res.getString(R.string.anti_scan_txt_danger),
					COLOR_DANGER);
			break;
		case SCAN_OVER_DANGER_OFFNET:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_danger_offnet);
			setStatusText(res.getString(R.string.anti_scan_txt_danger),
					COLOR_DANGER);
			break;
		case SCAN_OVER_CATION:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_caution);
			setStatusText(res.getString(R.string.anti_scan_txt_cation),
					COLOR_CAUTION);
			break;
		case SCAN_OVER_CATION_OFFNET:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_caution_offnet);
			setStatusText(res.getString(R.string.anti_scan_txt_cation),
					COLOR_CAUTION);
			break;
		case SCAN_NEVER_OFFNET:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_never_offnet);
			setStatusText(res.getString(R.string.anti_scan_txt_suspicious),
					COLOR_SCANNING);
			break;
		case SCAN_DANGER:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_danger);
			setStatusText(res.getString(R.string.anti_scan_txt_danger),
					COLOR_DANGER);
			break;
		case SCAN_CATION:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_cation);
			setStatusText(res.getString(R.string.anti_scan_txt_cation),
					COLOR_CAUTION);
			break;
		case SCAN_INSTALL_PKG:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_mobile);
			setStatusText(res.getString(R.string.anti_scan_txt_scanning),
					COLOR_SCANNING);

			break;
		case SCAN_UNINSTALL_PKG:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.head_bg_sdcard);
			setStatusText(res.getString(R.string.anti_scan_txt_scanning),
					COLOR_SCANNING);
			break;
		default:
			backBitmap = decodeResource(res.getResources(),
					R.drawable.img_status_never);
			setStatusText(res.getString(R.string.anti_scan_txt_suspicious),
					COLOR_SCANNING);
			break;
		}

		mHandler.sendEmptyMessage(0);
	}

	/**
	 * getValue with resolveRefs true fills in the resource's density. inTargetDensity is set to
	 * that same density, so decoding does not rescale the pixels, and the density is recorded on
	 * the bitmap for drawBitmap to use.
	 */
	private Bitmap decodeResource(Resources resources, int id) {
		TypedValue value = new TypedValue();
		resources.getValue(id, value, true);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(resources, id, opts);
	}

	private void setStatusText(String text, int color) {
		// Caption settings are reset on every call. Size 48 is in picture units, because draw()
		// scales the canvas.
		textPaint.setTextSize(48);
		textPaint.setColor(color);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setFakeBoldText(false);
		textPaint.setAntiAlias(true);
		int textWidth = 0;
		// One width per char of text. The loop sums them into an int.
		float widths[] = new float[text.length()];
		textPaint.getTextWidths(text, widths);
		int numberOfChars = text.length();
		// the width is truncated to whole pixels after every character
		for (int i = 0; i < numberOfChars; i++) {
			textWidth += widths[i];
		}
		statusText = text;
		// Centres the caption under the picture. A 300-wide bitmap with a 200-wide caption gives
		// textX = 50.
		textX = (int) (backBitmap.getWidth() - textWidth) / 2;
		// The baseline sits 40 units below the bitmap's bottom edge.
		textY = backBitmap.getHeight() + 40;
	}

	private void updateBitmapX(float scale) {
		// Centres the scaled 160-unit width. Width 1080 at scale 1.749 gives (1080 − 279.8)/2 ≈
		// 400.
		bitmapX = ((float) viewWidth - 160 * scale) / 2;

	}

	private void updateBitmapY(float scale) {
		// Places the picture a tenth of the spare height down from the top. It is 0 when the
		// picture is fitted by height, for example 600 − 343·1.749 ≈ 0.
		bitmapY = ((float) viewHeight - 343 * scale) / 10;
	}

	/**
	 * Nulling the field makes draw() skip all drawing afterwards. Any exception from recycling is
	 * swallowed.
	 */
	public void onDestroy() {
		try {
			if (backBitmap != null && !backBitmap.isRecycled()) {
				backBitmap.recycle();
				backBitmap = null;
			}
		} catch (Exception e) {
		}
	}

}
