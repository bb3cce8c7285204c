/*
 * Base for plugin views shown in an activity window: the lifecycle hooks are empty for subclasses
 * to override, and the view listens to its own keys to close the activity on Back. It needs focus
 * to get key events, which the constructor arranges.
 */
package com.tencent.pluginsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A view a plugin shows in DeskTopActivity's window. The activity forwards its lifecycle here;
 * Back and the Home key close the activity.
 */
public class DesktopBaseView extends LinearLayout implements View.OnKeyListener {

    protected Activity mActivity;
    protected Bundle mBundle;

    public DesktopBaseView(Bundle bundle, Activity activity) {
        super(activity);
        mActivity = activity;
        mBundle = bundle;
        // Without focus in touch mode the view gets no key events and Back would never reach
        // onKey.
        setFocusableInTouchMode(true);
        setOnKeyListener(this);
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCancelByHomeKey() {
        mActivity.finish();
    }

    public void onTouchOutside(Activity activity) {
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed on both down and up so nothing else handles it, but finish runs only on
        // up, once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mActivity.finish();
            }
            return true;
        }
        // Other keys go on to the default handling.
        return false;
    }
}
