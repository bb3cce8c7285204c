package tcs;

import com.tencent.qqpimsecureglobal.service.PluginService;

/**
 * Tells the plugin service whether the screen is on.
 */
public class ScreenStateHandler {

    public void onScreenOn() {
        PluginService.getInstance().setServiceFlag(true);
    }

    public void onScreenOff() {
        PluginService.getInstance().setServiceFlag(false);
    }
}
