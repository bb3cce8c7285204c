/*
 * Lists the running apps as swipeable rows and lets the user move an app onto the whitelist.
 * onCreate, after BasePage.init has set mContentView, wires the title bar's back button and loads
 * the list. onResume loads it again, so the rows follow the apps running at that moment. Tapping a
 * row's action writes the app to the whitelist at once, plays the adapter's removal animation, and
 * drops the row from appItems only when that animation ends. Back from the title bar finishes the
 * hosting activity.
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

    public class BackgroundAppPage extends BasePage {
        private MainTitleLayout titleLayout;
        private QSwipeListView listView;
        private SwipeListAdapter listAdapter;
        /**
         * Holds the same activity that the base constructor stores. Inside this class, mContext
         * refers to this field.
         */
        private Context mContext;
        private String TAG = "BackgroundAppPage";

        public final int pageType = 1;

        private List<SwipeItem> appItems = new ArrayList<>();

        /**
         * Bound to the looper of the constructing thread. Only what == 1 is handled, and it closes
         * the page.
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

        public BackgroundAppPage(Activity context) {
            super(context, R.layout.layout_background_app);
            mContext = context;
        }

        public void initTitleBar() {
            titleLayout = (MainTitleLayout) mContentView.findViewById(R.id.background_app_main_title);
            titleLayout.showBackButton(true, mHandler);
        }

        private void goBack() {
            if (null != mContext && mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                activity.finish();
            }
        }

        public void loadAppList() {

            // Cleared first so that a reload from onResume does not append a second copy of every
            // app.
            appItems.clear();

            List<AppItem> list = AppInfos.getRunningAppItems(mContext);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                AppItem appItem = list.get(i);
                Drawable icon = appItem.getIconDrawable();
                // The package name goes in as the third argument. The click handler reads it back
                // with getSubtitle and pairs it with getTitle as the app name.
                SwipeItem item = new SwipeItem(icon, appItem.getSoftName(), appItem.getPackageName());

                appItems.add(item);
            }

            listView = (QSwipeListView) mContentView.findViewById(R.id.background_app_list);
            String itemText = AppResources.getInstance().getString(R.string.whitelist);
            // Each load builds a new adapter over the same appItems list and registers a new
            // listener, replacing the ones from the previous load.
            listAdapter = new SwipeListAdapter(mContext, appItems, itemText);
            listView.setAdapter(listAdapter);
            listAdapter.setOnItemClickListener(new SwipeListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {

                    final SwipeItem item = appItems.get(position);
                    String name = item.getTitle();
                    String pkgName = item.getSubtitle();

                    // Saved before the animation starts, so the app is whitelisted even if the
                    // row's removal animation never ends.
                    AppInfos.addWhiteListItem(mContext, pkgName, name);

                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removes the tapped item itself, which stays right when another
                            // removal or a reload shifted the list meanwhile.
                            appItems.remove(item);
                            listAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    };

                    // position picks the row to animate. The row data itself is removed later, by
                    // object, in onAnimationEnd.
                    listAdapter.animateView(view, position, listener);

                }
            });

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initTitleBar();

            loadAppList();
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
