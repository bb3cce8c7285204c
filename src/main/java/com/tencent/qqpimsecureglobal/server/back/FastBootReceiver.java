/*
 * On any broadcast it calls BackEngine.isReady() and, when an engine instance exists, asks it to
 * request a garbage collection.
 */
package com.tencent.qqpimsecureglobal.server.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FastBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BackEngine.isReady();
        if(BackEngine.getInstance()!=null){
            BackEngine.getInstance().requestGc();
        }
    }
}
