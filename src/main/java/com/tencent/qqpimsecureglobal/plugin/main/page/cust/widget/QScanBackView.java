/*
 * Shows a status picture with a coloured caption underneath, scaled to fit a 160 by 343 design box
 * inside the view. upDateBackState picks the bitmap, text and colour for a scan state, recycles
 * the previous bitmap and then requests a redraw through a handler. onMeasure derives scale and
 * the image origin from the view size, and draw renders the caption and bitmap on a layer at that
 * scale. onDestroy releases the bitmap.
 */
package com.tencent.qqpimsecureglobal.plugin.main.page.cust.widget;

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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.tencent.qqpimsecureglobal.R;

import tcs.UnitConverter;
import tcs.PluginResourceProvider;

public class QScanBackView extends View{
	/**
	 * Unknown values fall back to the SCAN_NEVER picture and text.
	 */
	public static final int SCAN_NEVER = 0;
	public static final int SCAN_INSTALL_PKG = 1;
	public static final int SCAN_UNINSTALL_PKG = 2;
	public static final int SCAN_DANGER = 3;
	public static final int SCAN_CATION = 4;
	public static final int SCAN_OVER_SAFE = 5;
	public static final int SCAN_OVER_DANGER = 6;
	public static final int SCAN_OVER_CATION = 7;
	
	private final int INFO_UPDATE_IMAGE = 0;
	
	/**
	 * Reserved on each side of the image; onMeasure subtracts it twice.
	 */
	private int textMarginDp = 106;
	
	private String statusText;
	
	/**
	 * Maps design units to view pixels and is recomputed on each measure.
	 */
	private float scale = 1;

	/**
	 * Null until the first upDateBackState and again after onDestroy; draw paints nothing while it
	 * is null.
	 */
	Bitmap bitmap;
	Context mContext;
	Paint paint;
	TextPaint textPaint;
	private PaintFlagsDrawFilter drawFilter;
	
	public static final int COLOR_DANGER = 0xFFFF9D4E;
	public static final int COLOR_CAUTION = 0xFFFCD435;
	public static final int COLOR_SCANNING = 0xFFFFFFFF;
	
	private int viewWidth;
	private int viewHeight;
	
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that built the
	 * view.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INFO_UPDATE_IMAGE:
				invalidate();
				break;
			default:
				break;
			}
		};
	};

	public QScanBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	/**
	 * With no bitmap this returns before super.draw, so nothing of the view is drawn.
	 */
	public void draw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		int density = canvas.getDensity();
		int flag = canvas.saveLayer(0, 0, viewWidth, viewHeight, null,
				Canvas.ALL_SAVE_FLAG);
		// Drawing uses high density, and the original density is put back after the layer is
		// restored.
		canvas.setDensity(DisplayMetrics.DENSITY_HIGH);
		canvas.scale(scale, scale);
		if (!(bitmap == null) && !bitmap.isRecycled()) {
			// imageX and imageY are in view pixels. Dividing by scale offsets the scaled canvas so
			// the image still lands at those pixels.
			float y = imageY / scale;
			float x = imageX / scale;
			// textX and textY are relative to the image origin in bitmap units, so the caption
			// scales together with the bitmap.
			canvas.drawText(statusText, textX + x, textY + y, textPaint);
			canvas.setDrawFilter(drawFilter);
			canvas.drawBitmap(bitmap, x, y, paint);
		}
		canvas.restoreToCount(flag);
		canvas.setDensity(density);
		super.draw(canvas);
	}
	
	/**
	 * This override leaves width and height entirely to the specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight=MeasureSpec.getSize(heightMeasureSpec);
		
		// The usable width (view width minus both margins) is compared with height against
		// 160/343. A wider area scales by height, otherwise by width. For example, width 1080 with
		// 636 px reserved leaves 444; with height 900, 444/900 = 0.49 is above the ratio, so scale
		// = 900/343 = 2.62.
		if(((float)(viewWidth-UnitConverter.dipToPx(mContext, textMarginDp*2)))/viewHeight>0.4664723f){
			scale=viewHeight/343f;
		}else{
			float viewRealSize=UnitConverter.dipToPx(mContext, textMarginDp*2);
			scale=(viewWidth-viewRealSize)/160f;
		}
		// The image origin depends on scale, so it must be computed after it.
		computeImageX(scale);
		computeImageY(scale);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 根据扫描结果更新背景图片
	 * @param type
	 * 	 扫描结果:安全/危险
	 */
	public void upDateBackState(int type){
		// The old bitmap is recycled before the new one is decoded, and draw skips recycled
		// bitmaps.
		if(bitmap != null){
			bitmap.recycle();
		}
		PluginResourceProvider plugin = PluginResourceProvider.getInstance();
		Resources resource = plugin.getPluginResources();
		
		switch (type) {
		case SCAN_NEVER:
			bitmap=decodeResource(resource, R.drawable.img_status_never);
			updateStatusText(plugin.getString(R.string.anti_scan_txt_suspicious), COLOR_SCANNING);					
			break;
		case SCAN_INSTALL_PKG:
			bitmap=decodeResource(resource, R.drawable.head_bg_mobile);
			updateStatusText(plugin.getString(R.string.anti_scan_txt_scanning), COLOR_SCANNING);				
			break;
		case SCAN_UNINSTALL_PKG:
			bitmap=decodeResource(resource, R.drawable.head_bg_sdcard);
			updateStatusText(plugin.getString(R.string.anti_scan_txt_scanning), COLOR_SCANNING);				
			break;
		case SCAN_DANGER:
			bitmap=decodeResource(resource, R.drawable.head_bg_danger);
			updateStatusText(plugin.getString(R.string.anti_scan_txt_danger), COLOR_DANGER);
			break;
		case SCAN_CATION:
			bitmap=decodeResource(resource, R.drawable.head_bg_cation);
			updateStatusText(plugin.getString(R.string.anti_scan_txt_cation), COLOR_CAUTION);				
			break;
		case SCAN_OVER_SAFE:
			bitmap=decodeResource(resource, R.drawable.img_status_safe);
			updateStatusText(plugin.getString(R.string.anti_scan_txt_safe), COLOR_SCANNING);				
			break;
		case SCAN_OVER_DANGER:
			bitmap=decodeResource(resource, R.drawable.img_status_danger);
			updateStatusText(plugin.getString(R.string.anti_scan_txt_danger), COLOR_DANGER);		
			break;
		case SCAN_OVER_CATION:
			bitmap=decodeResource(resource, R.drawable.img_status_caution);
			updateStatusText(plugin.getString(R.string.anti_scan_txt_cation), COLOR_CAUTION);				
			break;
		// Same as SCAN_NEVER.
		default:
			bitmap=decodeResource(resource, R.drawable.img_status_never);	
			updateStatusText(plugin.getString(R.string.anti_scan_txt_suspicious), COLOR_SCANNING);
			
			break;
		}
		
		// The invalidate runs on the handler's looper thread rather than the caller's thread.
		mHandler.sendEmptyMessage(INFO_UPDATE_IMAGE);
	}
	
	/**
	 * Setting inTargetDensity to the resource's own density makes the decode skip density scaling,
	 * so the bitmap keeps its stored pixel size.
	 */
	private Bitmap decodeResource(Resources resources, int rawId) {
		TypedValue value = new TypedValue();
		resources.getValue(rawId, value, true);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(resources, rawId, opts);
	}
	
	private int textX = 0;
	private int textY = 0;
	private float imageY = 0f;
	private float imageX = 0f;
	/**
	 * Uses bitmap's size, so it must run after bitmap has been reassigned, as every switch branch
	 * does.
	 */
	private void updateStatusText(String text,int color) {
		textPaint.setTextSize(48f);
		textPaint.setColor(color);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setFakeBoldText(false);
		textPaint.setAntiAlias(true);
		// Empty text gives zero widths, which places the caption origin at half the bitmap width.
		float[] widths=new float[text.length()];
		textPaint.getTextWidths(text, widths);
		int totalWidth=0;
		for(int i=0,len=text.length();i<len;i++){
			// Compound assignment to an int truncates after each addition.
			totalWidth+=widths[i];
		}
		
		statusText = text;
		// Centres the caption under the bitmap. For example, bitmap width 300 and text width 200
		// give textX 50; textY is 40 units below the bitmap's bottom.
		textX = (bitmap.getWidth() - totalWidth)/2 ;
		textY = bitmap.getHeight() + 40;
	}

	
	/**
	 * Centres the 160-unit-wide design box. At scale 2.62 in a 1080 px view this gives (1080 -
	 * 419) / 2, which is about 330.
	 */
	private void computeImageX(float scale) {
		imageX = (viewWidth - scale * 160)/2f;
	}
	
	private void computeImageY(float scale){
		// The top edge sits at a tenth of the leftover height. For example, height 1000 at scale 2
		// gives (1000 - 686) / 10 = 31.4.
		imageY = (viewHeight - 343 * scale)/10f;
	}

	/**
	 * Any exception from recycling is swallowed. After this, draw shows nothing until
	 * upDateBackState is called again.
	 */
	public void onDestroy() {
		try {
			if ( bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			
		}
	}
}
