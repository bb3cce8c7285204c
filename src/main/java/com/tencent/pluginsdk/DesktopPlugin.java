package com.tencent.pluginsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * A plugin that shows views on the desktop, hosted by DeskTopActivity.
 */
public abstract class DesktopPlugin extends BasePlugin {

    /**
     * Returns the view for the desktop id, or null when the plugin has none for it.
     */
    public abstract DesktopBaseView createDesktopView(int desktopId, Bundle extras, Activity activity);
}
