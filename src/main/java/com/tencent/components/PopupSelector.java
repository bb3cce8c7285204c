package com.tencent.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;

/**
 * Base of the small choice popups: the subclass builds the content in createView, reports the
 * choice to mHandler and closes the popup with dismissMenu.
 */
public abstract class PopupSelector {

    protected Context mContext;
    protected Handler mHandler;
    protected int mMode;

    private Dialog menuDialog;

    public PopupSelector(Context context, Handler handler, int mode) {
        mContext = context;
        mHandler = handler;
        mMode = mode;
    }

    public abstract View createView();

    public void showDialog() {
        // Each call makes a new Dialog; dismissMenu closes only the latest one.
        menuDialog = new Dialog(mContext);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // createView runs on every show, so subclasses build fresh views each time.
        menuDialog.setContentView(createView());
        // A touch outside the popup closes it too.
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
    }

    public void dismissMenu() {
        // Does nothing before showDialog or once the popup is closed.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }
}
