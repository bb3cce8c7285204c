/*
 * Lists installed apps as swipeable rows so the user can whitelist one. onCreate, which needs
 * mContentView from BasePage.init, sets up the back button and loads the list. onResume reloads it
 * so it reflects the apps installed at that moment. A tap writes the app's package name and label
 * to the whitelist through AppInfos, animates the row, and removes it from appItems once the
 * animation ends. The title bar's back button finishes the activity.
 */
package com.tencent.ui.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import com.tencent.common.AppResources;
import com.tencent.phoneaccelerate.AppInfos;
import com.tencent.phoneaccelerate.AppItem;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qswipelistview.QSwipeListView;
import com.tencent.qswipelistview.SwipeItem;
import com.tencent.qswipelistview.SwipeListAdapter;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.PlainPage;
import com.tencent.ui.view.MainTitleLayout;

import java.util.ArrayList;
import java.util.List;

    public class InstalledAppPage extends BasePage {
        private MainTitleLayout titleLayout;
        private QSwipeListView listView;
        private SwipeListAdapter listAdapter;
        /**
         * Stores the same activity as the base class field it hides, so both names reach the
         * activity passed in.
         */
        private Context mContext;
        private String TAG = "InstalledAppPage";

        public final int pageType = 1;

        private List<SwipeItem> appItems = new ArrayList<>();

        /**
         * Uses the looper of the thread that builds the page. Any what other than 1 is ignored.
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

        public InstalledAppPage(Activity context) {
            super(context, R.layout.layout_installed_app);
            mContext = context;
        }

        public void initTitleBar() {
            titleLayout = (MainTitleLayout) mContentView.findViewById(R.id.installed_app_main_title);
            titleLayout.showBackButton(true, mHandler);
        }

        private void goBack() {
            if (null != mContext && mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                activity.finish();
            }
        }



        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initTitleBar();
            loadAppList();
        }

        private void loadAppList() {
            // Cleared before refilling, so repeated loads from onCreate and onResume do not
            // duplicate rows.
            appItems.clear();

            List<AppItem> list = AppInfos.getInstalledAppItems(mContext);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                AppItem appItem = list.get(i);
                Drawable icon = appItem.getIconDrawable();
                // The title carries the app label and the third argument carries the package name.
                // The click handler reads them back with getTitle and getSubtitle.
                SwipeItem item = new SwipeItem(icon, appItem.getSoftName(), appItem.getPackageName());

                appItems.add(item);
            }

            listView = (QSwipeListView) mContentView.findViewById(R.id.installed_app_list);
            String itemText = AppResources.getInstance().getString(R.string.whitelist);
            // Replaced on every load together with its click listener. The new adapter still wraps
            // the same appItems list that the listener edits.
            listAdapter = new SwipeListAdapter(mContext, appItems, itemText);
            listView.setAdapter(listAdapter);
            listAdapter.setOnItemClickListener(new SwipeListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {

                    final SwipeItem item = appItems.get(position);
                    String name = item.getTitle();
                    String pkgName = item.getSubtitle();

                    // Written before the animation, so the whitelist entry exists even while the
                    // row is still shown.
                    AppInfos.addWhiteListItem(mContext, pkgName, name);

                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removes the tapped item itself, as the position may have shifted
                            // by the time the animation ends.
                            appItems.remove(item);
                            listAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    };

                    // Animates the row at position. The data removal happens only in
                    // onAnimationEnd.
                    listAdapter.animateView(view, position, listener);

                }
            });
        }

        @Override
        public void onResume() {
            loadAppList();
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
