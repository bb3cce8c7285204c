package com.tencent.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.storage.SharedPrefStore;

import java.util.UUID;

/**
 * Device identity for reports: an id for this device and the phone model.
 */
public class DeviceUtils {

    /**
     * The ANDROID_ID; where the system has none, a random id made once and kept.
     */
    public static String getGuid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID counts as none.
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPrefStore store = new SharedPrefStore("device");
        id = store.getString("guid", null);
        if (id == null) {
            // 32 hex characters once the four dashes are gone.
            id = UUID.randomUUID().toString().replace("-", "");
            // Stored so later calls return the same id.
            store.putString("guid", id, true);
        }
        return id;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
