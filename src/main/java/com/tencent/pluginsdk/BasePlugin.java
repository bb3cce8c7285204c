package com.tencent.pluginsdk;

/**
 * What every plugin object loaded by the host offers.
 */
public abstract class BasePlugin {

    /**
     * Called when the host drops the plugin; releases what it holds.
     */
    public void onDestroy() {
    }
}
