/*
 * Watches outgoing calls and incoming call states, looks each number up in NumMarker, and starts
 * InterceptService to show the number with its tag. It also posts a TagNotifier notification when
 * the tag is not the unknown label. An outgoing-call broadcast is handled at once, while any other
 * action registers phoneListener with TelephonyManager. That listener starts the service on the
 * first ring, stops it on off-hook after a ring, and stops it when the line goes idle.
 * lookUpNumber, reportNumber and putExtras must run in that order, because each reads fields the
 * one before it sets.
 */
package com.tencent.qqpimsecureglobal.phoneintercept;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.tccdb.NumMarker;

/**
 * 内置广播监听 用来监听电话
 */
public class PhoneReceiver extends BroadcastReceiver {

	private TagNotifier notifier;

	private Intent serviceIntent;
	private String TAG="PhoneCatch";

	/**
	 * Static, so it is shared by every receiver instance. Set true once an incoming ring has shown
	 * the overlay. An outgoing call or the end of a call resets it to false.
	 */
	private static boolean callHandled=false;    //处理过引入状态了

	private Context context;

	private String phoneNumber;
	private String numberTag;
	private int markCount;


	/**
	 * Maps a NumMarker tag value to a localized label. Only 50 to 56 have their own labels; any
	 * other value, including the 0 used as a default, gives the unknown string. For example, 54
	 * yields the fraud label.
	 */
	public String getTagName(int tagValue)
	{
		AppResources rs = AppResources.getInstance();
		String tagName = null;
		switch(tagValue)
		{
		case 50:
			tagName=rs.getString(R.string.harassing);
			break;
		case 51:
			tagName=rs.getString(R.string.real_estate_agency);
			break;
		case 52:
			tagName=rs.getString(R.string.insurance);
			break;
		case 53:
			tagName=rs.getString(R.string.advertise);
			break;
		case 54:
			tagName=rs.getString(R.string.fraud);
			break;
		case 55:
			tagName=rs.getString(R.string.express);
			break;
		case 56:
			tagName=rs.getString(R.string.taxi);
			break;
		default:
			tagName=rs.getString(R.string.unknown);
			break;
		}
		return tagName;
	}

	/**
	 * Resets phoneNumber, numberTag and markCount on every lookup so values from an earlier call
	 * cannot carry over. With no NumMarker entry, the tag stays the unknown label and the count
	 * stays 0.
	 */
	public void lookUpNumber(String comingPhoneNumber){
		NumMarker.NumMark markedNum = NumMarker.getDefault(context).getInfoOfNum(comingPhoneNumber);
		phoneNumber = comingPhoneNumber;
		numberTag = getTagName(0);
		markCount = 0;
		if(markedNum!=null)
		{
			numberTag=getTagName(markedNum.tagValue);
			markCount = markedNum.count;

			String info = "number:" + markedNum.num + " tagName:" + markedNum.tagName + " count:" + markedNum.count + " tagValue:" + markedNum.tagValue;
		}
	}

	/**
	 * Writes onto the single reused serviceIntent, replacing the previous values, so the service
	 * only ever sees the latest lookup.
	 */
	public void putExtras(){
		serviceIntent.putExtra("phoneNumber", phoneNumber);
		serviceIntent.putExtra("numberTag", numberTag);
		serviceIntent.putExtra("markCount", markCount);
	}

	/**
	 * Posts "number tag" as a notification unless numberTag is the string returned for the unknown
	 * label.
	 */
	public void reportNumber(){
		AppResources rs = AppResources.getInstance();
		if(rs.getString(R.string.unknown) != numberTag)
		notifier.showNotification(phoneNumber + " " + numberTag);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String log = TAG;
		if(intent==null){
			String nullLog = TAG;
		}
		else{
			// notifier and serviceIntent are created once per receiver instance and reused on
			// later broadcasts.
			if (notifier == null) {
				notifier = new TagNotifier();
			}

			this.context = context;
			if(serviceIntent==null){
				String createLog = TAG;
				serviceIntent = new Intent(this.context, InterceptService.class);
			}
			String action = intent.getAction();

			if (action != null) {
				if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
					String outgoingLog = TAG;
					// An outgoing call clears callHandled, so the next ring is treated as a new
					// incoming call.
					callHandled=false;

					lookUpNumber(intent.getStringExtra("android.intent.extra.PHONE_NUMBER"));
					reportNumber();
					putExtras();

					this.context.startService(serviceIntent);
				} else {
					String listenLog = TAG;
					// Incoming numbers arrive through phoneListener's callbacks, not through this
					// broadcast.
					TelephonyManager telMag=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					telMag.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
				}

			}
		}
	}

	/** 通话状态监听 */
	final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String numberIn) {

			super.onCallStateChanged(state, numberIn);
			switch (state) {
				// Stopping the service runs its onDestroy, which removes the overlay.
				case TelephonyManager.CALL_STATE_IDLE:
					/**
					 * 挂断跟空闲状态都在此执行
					 */
					String idleLog = TAG;
					callHandled=false;
					context.stopService(serviceIntent);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Off-hook stops the service only when a ring started it, so an outgoing
					// call's overlay stays until the line goes idle.
					if (callHandled) {
						context.stopService(serviceIntent);
						String acceptTag = TAG;
						String acceptLog = "CALL IN ACCEPT" + numberIn;
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// RINGING can be reported more than once for one call; the flag makes only the
					// first report look up the number and start the service.
					if (!callHandled) {
						lookUpNumber(numberIn);
						reportNumber();
						putExtras();


						context.startService(serviceIntent);
						callHandled=true;
						String handledLog = TAG;
					}
					String ringTag = TAG;
					String ringLog = "CALL IN　Running:" + numberIn;
					break;
				default:
					break;
			}
		}
	};
}
