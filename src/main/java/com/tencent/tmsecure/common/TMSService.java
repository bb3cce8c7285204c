package com.tencent.tmsecure.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the SDK's started services; they offer no binding.
 */
public abstract class TMSService
  extends Service
{
  public IBinder onBind(Intent intent)
  {
    // Null means clients cannot bind; these services are only started.
    return null;
  }
}
