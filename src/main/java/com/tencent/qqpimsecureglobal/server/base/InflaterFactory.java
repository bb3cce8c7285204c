package com.tencent.qqpimsecureglobal.server.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Lets layouts name the UI library's views by their short class name (for example
 * &lt;QCheckBox&gt;); every other tag is left to the inflater.
 */
public class InflaterFactory implements LayoutInflater.Factory {

    private static final String UILIB_PACKAGE = "com.tencent.qqpimsecureglobal.uilib.components.";

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // A name with a dot is a full class name, which is left to the inflater.
        if (name.indexOf('.') >= 0) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(UILIB_PACKAGE + name);
            // Classes in that package that are not views are ignored rather than cast.
            if (!View.class.isAssignableFrom(cls)) {
                return null;
            }
            return (View) cls.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (Exception e) {
            return null;
        }
    }
}
