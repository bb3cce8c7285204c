package com.tencent.common;

import android.app.Activity;
import android.content.Context;

import com.tencent.ui.activity.ActivityStack;

/**
 * dp to pixel conversion, and the activity on top for code that needs a window.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The newest live activity, or null when none is open.
     */
    public static Activity getActivity() {
        int size = ActivityStack.activityStack.size();
        // The last entry of the stack is taken as the top.
        return size > 0 ? ActivityStack.activityStack.get(size - 1) : null;
    }
}
