/*
 * Shows the data backup screen: a title bar whose back button finishes the activity, and a start
 * button that builds a WeSyncInstaller and calls install on each tap. onCreate needs mContentView
 * from BasePage.init. Both lookups assume the layout contains backup_main_title and start_backup.
 */
package com.tencent.ui.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.PlainPage;
import com.tencent.ui.view.MainTitleLayout;
import com.tencent.update.WeSyncInstaller;

    public class DataBackupPage extends BasePage {
        private String TAG = "DataBackupPage";
        public final int pageType = 1;
        private MainTitleLayout titleLayout;
        private Button backupButton;

        /**
         * Only what == 1 is handled; it runs goBack, which closes the hosting activity.
         */
        private Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        goBack();
                        break;
                }
            }
        };


        public DataBackupPage(Context context) {
            super(context, R.layout.layout_data_backup);

        }

        @Override
        public void onCreate(Bundle saveInstanceState) {
            super.onCreate(saveInstanceState);

            initTitleBar();
            backupButton = (Button) mContentView.findViewById(R.id.start_backup);
            backupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new installer is created on every click, so each repeated tap calls
                    // install again.
                    WeSyncInstaller installer = new WeSyncInstaller(mContext);
                    installer.install();
                }
            });
        }

        private void initTitleBar() {
            titleLayout = (MainTitleLayout) mContentView.findViewById(R.id.backup_main_title);
            titleLayout.showBackButton(true, mHandler);
        }

        private void goBack() {
            // A context that is not an Activity leaves the page open.
            if (null != mContext && mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                activity.finish();
            }
        }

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
            PlainPage page = new PlainPage(mContext);
            return page;
        }

    }
