/*
 * Adds no members to Handler.Callback; ScanProgressListener calls its handleMessage directly and
 * synchronously.
 */
package com.tencent.viruskiller;

import android.os.Handler;

public abstract class ScanMessageHandler implements Handler.Callback {

}
