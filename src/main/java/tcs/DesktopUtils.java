package tcs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The context desktop and plugin views inflate and load their resources with.
 */
public class DesktopUtils {

    /**
     * This is null until setContext. Every method here throws NullPointerException before that.
     */
    public static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static String getString(int resId) {
        return appContext.getResources().getString(resId);
    }

    public static String getText(int resId) {
        return appContext.getResources().getText(resId).toString();
    }

    public static Drawable getDrawable(int resId) {
        return appContext.getResources().getDrawable(resId);
    }

    /**
     * The id is taken as a long because callers pass literal resource ids.
     */
    public static int getColor(long resId) {
        // The cast keeps the low 32 bits, so an id written as a long literal maps to the same int
        // id.
        return appContext.getResources().getColor((int) resId);
    }

    public static View inflate(int layoutId, ViewGroup root, boolean attachToRoot) {
        // Views inflate with appContext's theme, not the theme of the activity that shows them.
        return LayoutInflater.from(appContext).inflate(layoutId, root, attachToRoot);
    }
}
