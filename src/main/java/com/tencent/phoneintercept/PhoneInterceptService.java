/*
 * Shows a full-width overlay window at the top of the screen with the tag label and phone number
 * from the start intent, and removes it when the service is destroyed. A label equal to the
 * unknown string shows nothing. floatView and mWindowManager keep the current overlay across
 * starts so that a later start can replace it and onDestroy can remove it.
 */
package com.tencent.phoneintercept;

import android.app.Application;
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

import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;

public class PhoneInterceptService extends Service {
   
	RelativeLayout floatView;
	WindowManager.LayoutParams layoutParams;
	WindowManager mWindowManager;

	private String phoneNumber;
	private String numberTag;

	private static String TAG = "PhoneInterceptService";
	
	private TextView phoneNumView;
    private TextView nameView; 
	
	@Override
	public  
    IBinder onBind(Intent intent) {
	  return null;
	}
 
	
    @Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			return;
		}

		// These extras are set by PhoneInterceptReceiver.fillServiceIntent. The markCount extra it
		// also sets is not read here.
		phoneNumber = intent.getStringExtra("phoneNumber");
		numberTag = intent.getStringExtra("numberTag");
		
		String msg = phoneNumber + "   " + numberTag;
		String unknowTag = AppResources.getInstance().getString(R.string.unknown);
		// numberTag must be present, because equals is called on it.
		if(!numberTag.equals(unknowTag)){
		    showFloatView();
		}
	}
    
	public void showFloatView() {
		// A second start replaces the overlay of the first.
		if (floatView != null) {
			mWindowManager.removeView(floatView);
		}
		layoutParams = new WindowManager.LayoutParams();

		mWindowManager = (WindowManager) getApplication().getSystemService(
				getApplication().WINDOW_SERVICE);
		String msg = "mWindowManager--->" + mWindowManager;
		// TYPE_PHONE draws the view above other apps. FLAG_NOT_FOCUSABLE lets key input go to the
		// window beneath.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = layoutParams.FLAG_NOT_FOCUSABLE;

		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		floatView = (RelativeLayout) LayoutInflater.from(getApplication())
				.inflate(R.layout.layout_dialog_intercept, null);

		nameView = (TextView) floatView.findViewById(R.id.interceptCallName);
        phoneNumView = (TextView) floatView.findViewById(R.id.interceptPhoneNum);
        
        // The label and number are those read by the latest onStart.
        nameView.setText(numberTag);
        phoneNumView.setText(phoneNumber);

		mWindowManager.addView(floatView, layoutParams);

		floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
	}

	
    @Override 
    public void onCreate() { 
      super.onCreate(); 
    } 


    @Override 
    public void onDestroy() {
      super.onDestroy();
      // This uses the window manager stored by the last showFloatView, so the overlay is removed
      // from the same manager it was added to.
      if (floatView != null) {
          mWindowManager.removeView(floatView);
      }
    }
}
