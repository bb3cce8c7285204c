/*
 * Shows a title bar and one button that starts a browser install through BrowserInstaller. The
 * title bar's back button is given mHandler, and a message with what 1 finishes the hosting
 * activity.
 */
package com.tencent.ui.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.tencent.browserdl.BrowserInstaller;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.PlainPage;
import com.tencent.ui.view.MainTitleLayout;

public class SafeBrowsePage extends BasePage {
    private String TAG = "SafeBrowsePage";

    private MainTitleLayout titleLayout;
    public final int pageId = 1;
    private Button safeBrowseButton;

    public SafeBrowsePage(Context context) {
        super(context, R.layout.layout_safe_browse);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        initTitleBar();
        // Each click builds a new BrowserInstaller and starts its install.
        safeBrowseButton = (Button)mContentView.findViewById(R.id.start_safebrowse);
        safeBrowseButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BrowserInstaller(mContext).startInstall();
            }
        });
    }

    private void initTitleBar() {
        titleLayout = (MainTitleLayout)mContentView.findViewById(R.id.safe_browse_title);
        titleLayout.showBackButton(true, mHandler);
    }

    /**
     * Finishes only when the context is an Activity; otherwise the back message does nothing.
     */
    private void goBack() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * Message codes other than 1 fall through and are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    goBack();
                    break;
                }
                default: ;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public ContentPage createController() {
        return new PlainPage(mContext);
    }
}
