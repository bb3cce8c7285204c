/*
 * Builds a dialog from layout_prompt_dialog and keeps its four views, which the setters fill. The
 * window's own title bar is removed, so setTitle writes to the layout's title view instead.
 * Touching outside does not close the dialog, but Back cancels it, and setOnCloseListener turns
 * that cancel into a call to the listener.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

/**
 * A message dialog with a title, an optional tip line and one button. Closing it any other way
 * (Back) goes to the close listener.
 */
public class PromptDialog extends Dialog {

    public interface OnCloseListener {
        void onClick();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView tipView;
    private final Button button;

    public PromptDialog(Activity activity) {
        super(activity);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_prompt_dialog);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.prompt_title);
        messageView = (TextView) findViewById(R.id.prompt_message);
        tipView = (TextView) findViewById(R.id.prompt_tip);
        button = (Button) findViewById(R.id.prompt_button);
    }

    /**
     * Overrides Dialog's title so the text goes to the layout's view, which is then made visible.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setTipText(String tip) {
        tipView.setText(tip);
        // The tip line becomes visible only once tip text is set.
        tipView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        button.setText(text);
        // The click does not dismiss the dialog here; the listener has to do that if it is needed.
        button.setOnClickListener(listener);
    }

    public void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void setOnCloseListener(final OnCloseListener listener) {
        // This replaces any earlier cancel listener, and button clicks never reach it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                listener.onClick();
            }
        });
    }
}
