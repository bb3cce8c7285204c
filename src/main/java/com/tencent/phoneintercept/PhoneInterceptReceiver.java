/*
 * Reacts to outgoing-call broadcasts and to call-state changes. It looks the number up in a fixed
 * table of tag codes and passes the number and its label to PhoneInterceptService, which shows
 * them in an overlay. For an outgoing call the number comes from the broadcast extra. Any other
 * action registers phoneStateListener, which does the same lookup on ringing and stops the service
 * when the call is answered or ends. Each lookup also appends a number&&&&label record to
 * InterceptDataStore unless the label is the unknown string. The static callInProgress flag is
 * shared by all instances so that one ringing call starts the service once.
 */
package com.tencent.phoneintercept;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;

import java.util.HashMap;
import java.util.Map;

public class PhoneInterceptReceiver extends BroadcastReceiver {

	private InterceptDataStore dataStore;
	private String TAG = "PhoneInterceptReceiver";
	private String phoneNumber;
	private String numberTag;
	private int markCount;
	private Intent serviceIntent;
	private Context context;

	private Map numberTagMap;

	private static boolean callInProgress = false;

	/**
	 * Codes 50 to 56 each have their own localized label. Any other code gives the unknown label,
	 * including the 0 used for numbers missing from the table.
	 */
	public String getTagLabel(int tag) {
        String label;
        switch (tag) {
            case 0x33:  //51
                label = AppResources.getInstance().getString(R.string.real_estate_agency);
                break;
            case 0x34:  //52
                label = AppResources.getInstance().getString(R.string.insurance);
                break;
            case 0x35:  //53
                label = AppResources.getInstance().getString(R.string.advertise);
                break;
            case 0x32:  //50
                label = AppResources.getInstance().getString(R.string.harassing);
                break;
            case 0x36:  //54
                label = AppResources.getInstance().getString(R.string.fraud);
                break;
            case 0x38:  //56
                label = AppResources.getInstance().getString(R.string.taxi);
                break;
            case 0x37:  //55
                label = AppResources.getInstance().getString(R.string.express);
                break;
            default:
                label = AppResources.getInstance().getString(R.string.unknown);
                break;
        } 
        
        
        return label;
    }

	/**
	 * The table is rebuilt on every lookup. Keys are matched as exact strings, so the same number
	 * with another prefix or formatting falls through to code 0.
	 */
	public void initNumberTags() {
		numberTagMap = new HashMap();
		numberTagMap.put("13000000001", "53");
		numberTagMap.put("02800000002", "52");
		numberTagMap.put("01000000003", "52");
		numberTagMap.put("13000000004", "52");
		numberTagMap.put("075500000005", "56");
		numberTagMap.put("076000000006", "56");
		numberTagMap.put("076000000007", "56");
		numberTagMap.put("13000000008", "51");
		numberTagMap.put("13000000009", "54");
		numberTagMap.put("13000000010", "53");
		numberTagMap.put("13000000011", "51");
		numberTagMap.put("075500000012", "52");
		numberTagMap.put("13000000013", "53");
		numberTagMap.put("13000000014", "56");
		numberTagMap.put("13000000015", "55");
		numberTagMap.put("13000000016", "53");
		numberTagMap.put("075500000017", "52");
		numberTagMap.put("13000000018", "50");
		numberTagMap.put("13000000019", "51");
		numberTagMap.put("076000000020", "55");
		numberTagMap.put("075500000021", "52");
		numberTagMap.put("076000000022", "55");
		numberTagMap.put("076000000023", "55");
	}

	public void updateNumber(String phoneNumber) {
		initNumberTags();
		this.phoneNumber = phoneNumber;
		// For example "13000000018" maps to "50", which is parsed to 50 and gives the harassing
		// label.
		int tag = numberTagMap.containsKey(phoneNumber) ? Integer
				.parseInt(numberTagMap.get(phoneNumber).toString()) : 0;
		this.numberTag = getTagLabel(tag);

		// markCount is set only here and always to 0, so the service always receives 0.
		this.markCount = 0;
	}

	public void fillServiceIntent() {
		serviceIntent.putExtra("phoneNumber", phoneNumber);
		serviceIntent.putExtra("numberTag", numberTag);
		serviceIntent.putExtra("markCount", markCount);
	}

	public void saveInterceptRecord() {
		if (AppResources.getInstance().getString(R.string.unknown) != numberTag) {
			dataStore.appendRecord(phoneNumber + "&&&&" + numberTag);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// These are created only when absent, so later broadcasts to the same instance reuse them.
		if (dataStore == null) {
			dataStore = new InterceptDataStore();
		}
		this.context = context;
		if (serviceIntent == null) {
			serviceIntent = new Intent(this.context,
					PhoneInterceptService.class);
		}

		String action = intent.getAction();

		if (action == null) {
			return;
		}

		String msg = "action = " + action;

		if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) { // 拨打
			// Clearing the flag here lets a later ringing call start the service again.
			callInProgress = false;
			updateNumber(intent.getStringExtra("android.intent.extra.PHONE_NUMBER"));
			saveInterceptRecord();
			fillServiceIntent();
			// The service starts only when the SIM is neither absent nor in an unknown state. The
			// record above is saved in either case.
			int simStateInt = ((TelephonyManager) context.getSystemService("phone")).getSimState();
            switch (simStateInt) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                break;
            default:
                this.context.startService(serviceIntent);
                break;
            }
		} else {
			((TelephonyManager) context.getSystemService("phone")).listen(
					phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * This listener is registered on every broadcast other than an outgoing call. The
	 * callInProgress guard keeps repeated RINGING callbacks for one call from updating the number
	 * and restarting the service.
	 */
	final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			String msg = "";
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: // 响铃
				if (!callInProgress) {
					updateNumber(incomingNumber);
					saveInterceptRecord();
					fillServiceIntent();
					context.startService(serviceIntent);
					callInProgress = true;
				}

				msg = "CALL IN　Running:" + incomingNumber;

				break;
			case TelephonyManager.CALL_STATE_IDLE: // 正常状态,无通话.
				// Idle ends any call. The flag is cleared and stopService is called whether or not
				// the service was started.
				callInProgress = false;
				context.stopService(serviceIntent);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中态.
				// Answering a call that rang here stops the overlay. An off-hook state during an
				// outgoing call finds the flag false and leaves the service running until idle.
				if (callInProgress) {
					callInProgress = false;

					context.stopService(serviceIntent);

					msg = "CALL IN ACCEPT" + incomingNumber;
				}
				break;
			}

		}
	};
}
