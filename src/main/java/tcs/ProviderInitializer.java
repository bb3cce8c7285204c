package tcs;

import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;

import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;

/**
 * Sets up the plugin-host framework of a process from the first provider or service created in
 * it; providers are created before the Application, so this is the earliest point.
 */
public class ProviderInitializer {

    public static void init(ContentProvider provider) {
        // getContext can be null; attach skips a null context.
        attach(provider.getContext());
    }

    public static void init(Service service) {
        attach(service);
    }

    private static void attach(Context context) {
        if (context != null) {
            // The application context is preferred, and the given context is used only when it has
            // none.
            QQSecureApplication.init(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }
}
