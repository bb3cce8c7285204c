/*
 * Shows an About screen. The base class inflates its layout, onCreate looks up the version label
 * and builds a dialog, and each onResume writes the version name that ReportUploader returns for
 * this context into that label. Its controller is a TitledPage carrying the localized about title.
 */
package com.tencent.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.components.CommonDialog;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.TitledPage;
import com.tencent.viruskiller.entity.ReportUploader;

    public class AboutPage extends BasePage implements View.OnClickListener {
        private View mainBody;
        private TextView versionText;
        private CommonDialog loadingView;

        public AboutPage(Context context) {
            super(context, R.layout.layout_about_page);

        }

        public void onCreate(Bundle saveInstanceState) {
            super.onCreate(saveInstanceState);

            mainBody = mContentView.findViewById(R.id.main_body);
            // Looked up inside main_body rather than in the whole content view. onResume
            // dereferences it, so onCreate must have run first.
            versionText = (TextView) AppResources.findView(mainBody, R.id.up_version_content);

            loadingView = new CommonDialog(mContext, "", 0);
            loadingView.setTitleCentered(true);
        }

        public ContentPage createController() {
            String pageTitle = AppResources.getInstance().getString(R.string.about);
            TitledPage page = new TitledPage(mContext, pageTitle, true);
            return page;
        }

        public void onResume() {
            super.onResume();

            // Read again on every resume rather than once in onCreate.
            versionText.setText(ReportUploader.getVersionName(mContext));
        }

        public void onPause() {
            super.onPause();

        }

        public boolean onKeyDown(int keyCode, KeyEvent event) {

            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void onClick(View view) {

        }

    }
