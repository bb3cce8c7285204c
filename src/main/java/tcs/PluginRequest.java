package tcs;

import com.tencent.qqpimsecureglobal.server.back.BackPluginManager;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;

/**
 * Asks the back plugin manager to load its plugins off the calling thread and reports the result
 * code (0 on success) to the callback.
 */
public class PluginRequest {

    /**
     * Version of the plugin interface this host offers.
     */
    public static int version = 1;

    public interface Callback {
        void onResult(int result);
    }

    public static void request(final Callback callback) {
        // There is one new thread per request. The callback runs on that thread, not the caller's.
        new Thread(new Runnable() {
            public void run() {
                // Precondition: this process's PluginManager instance is a BackPluginManager.
                int result = ((BackPluginManager) PluginManager.getInstance()).loadPlugins();
                // A null callback is allowed. The result is then dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }).start();
    }
}
