/*
 * Shows a full-width overlay across the top of the screen with a caller's tag and phone number,
 * and removes it when the service is destroyed. Each start that carries an intent reads the
 * "phoneNumber" and "numberTag" extras and rebuilds the overlay through showOverlay. The window
 * manager, layout params and overlay view are fields shared by showOverlay and onDestroy. onBind
 * returns null, so the service can only be started, not bound.
 */
package com.tencent.qqpimsecureglobal.phoneintercept;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

/**
 * 拦截完后通知中间的浮窗
 *
 */
public class InterceptService extends Service {

	private WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    RelativeLayout dialogView;

	private String phoneNumber;
	private String numberTag;
	private TextView callNameView;
	private TextView phoneNumView;


	@Override
    public void onStart(Intent intent, final int startId) {
        super.onStart(intent, startId);
        // A null intent shows nothing and leaves any current overlay as it is.
        if (intent!=null)
        {
        	phoneNumber = intent.getStringExtra("phoneNumber");
        	numberTag = intent.getStringExtra("numberTag");

        	String log="";
        	log+=phoneNumber;
        	log+="   "+numberTag;
            showOverlay();
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    private void showOverlay() {
        // A second start replaces the overlay of the first.
        if (dialogView != null) {
            // windowManager is always set by the earlier showOverlay call, so it is non-null
            // whenever dialogView is.
            windowManager.removeView(dialogView);
        }
    	layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        String t = "mWindowManager--->" + windowManager;
        // TYPE_PHONE places the overlay above other apps' windows, and FLAG_NOT_FOCUSABLE keeps
        // key input going to the window beneath it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity at offset 0,0 with MATCH_PARENT width pins the overlay to the top edge
        // across the full width, only as tall as its content.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogView = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.layout_dialog_intercept, null);
        callNameView = (TextView) dialogView.findViewById(R.id.interceptCallName);
        phoneNumView = (TextView) dialogView.findViewById(R.id.interceptPhoneNum);

        // The tag goes into the name view and the number into the number view, both taken from the
        // intent extras read in onStart.
        callNameView.setText(numberTag);
        phoneNumView.setText(phoneNumber);
        windowManager.addView(dialogView, layoutParams);
        dialogView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If no overlay was ever shown, there is nothing to remove and only the superclass
		// teardown runs.
		if (dialogView != null) {
			windowManager.removeView(dialogView);
		}
	}

}
