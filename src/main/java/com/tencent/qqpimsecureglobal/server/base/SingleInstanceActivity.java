/*
 * Activity that finishes itself each time it stops.
 */
package com.tencent.qqpimsecureglobal.server.base;

public class SingleInstanceActivity extends StandardActivity
{
    public void onStop()
    {
        super.onStop();
        finish();
    }
}
