/*
 * Hosts the antivirus scan view as the single page of a QViewPager and forwards the page lifecycle
 * to it. onCreate must follow BasePage.init, because it reads mContentView for the title bar and
 * the pager. It then creates the AntiVirusView, calls its onCreate and wraps its root view in a
 * one-item adapter. onResume, onPause and key events are passed on to that view. The title bar's
 * back button reaches goBack through mHandler, where the view gets the first chance to handle Back
 * before the activity is finished.
 */
package com.tencent.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.components.QPagerAdapter;
import com.tencent.components.QViewPager;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.PlainPage;
import com.tencent.ui.view.AntiVirusView;
import com.tencent.ui.view.MainTitleLayout;

import java.util.ArrayList;
import java.util.List;

    public class AntiVirusPage extends BasePage {
        private MainTitleLayout titleLayout;
        private AntiVirusView antiVirusView;
        private QViewPager pager;
        private ViewPagerAdapter pagerAdapter;

        /**
         * Created with the no-argument constructor, so it is bound to the looper of the thread
         * that constructs the page. Only what == 1 is acted on; other codes do nothing.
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

        public AntiVirusPage(Context context) {
            super(context, R.layout.activity_anti_virus);
        }

        public ContentPage createController() {
            PlainPage page = new PlainPage(mContext);
            return page;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            initTitleBar();

            antiVirusView = new AntiVirusView(mContext);
            antiVirusView.onCreate();

            pagerAdapter = new ViewPagerAdapter(antiVirusView.getView());

            pager = (QViewPager) mContentView.findViewById(R.id.parentPager);
            pager.setAdapter(pagerAdapter);
        }

        @Override
        public void onResume() {
            super.onResume();

            antiVirusView.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            antiVirusView.onPause();

        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // A key the view consumed (Back while scanning shows the stop dialog) stops here.
            if (antiVirusView.onKeyDown(keyCode, event)) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        private void initTitleBar() {
            titleLayout = (MainTitleLayout) mContentView.findViewById(R.id.main_title);
            // A page opened from an intent whose FROM_BACKGROUD extra is true gets no back button,
            // because the method returns early. A non-Activity context, a missing intent or an
            // absent extra all lead to the button being shown.
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                Intent intent = activity.getIntent();
                if (intent != null) {
                    boolean fromBackground = intent.getBooleanExtra("FROM_BACKGROUD", false);
                    if (fromBackground) {
                        return;
                    }
                }
            }
            titleLayout.showBackButton(true, mHandler);

        }

        private void goBack() {
            // false means the scan view did not handle the back press, so the activity is closed.
            // true leaves the page open.
            boolean ret = antiVirusView.handleBackPress();
            if (ret == false) {
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    activity.finish();
                }
            }

        }

        private static class ViewPagerAdapter extends QPagerAdapter {
            private List<View> views = new ArrayList<>();

            /**
             * Copies the given views in order. A null array leaves the adapter empty, so getCount
             * returns 0.
             */
            public ViewPagerAdapter(View... viewList) {
                if (viewList != null) {
                    int count = viewList.length;
                    for (int i = 0; i < count; i++) {
                        View view = viewList[i];
                        views.add(view);
                    }
                }
            }

            public int getCount() {
                return views == null ? 0 : views.size();
            }

            /**
             * instantiateItem returns the view itself as the page key, so an identity check is
             * enough.
             */
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(View container, int position) {
                View view = null;
                if (views != null) {
                    view = views.get(position);
                    // The view is inserted at child index 0. A null entry is returned without
                    // being added.
                    if (view != null) {
                        ((QViewPager) container).addView(view, 0);
                    }
                }
                return view;
            }

            public void destroyItem(View container, int position, Object object) {
                // Removes by position rather than through the object argument. Both refer to the
                // same view, because instantiateItem returns the view it adds.
                if (views != null) {
                    ((QViewPager) container).removeView(views.get(position));
                }
            }

            /**
             * No pager state is saved or restored.
             */
            public Parcelable saveState() {
                return null;
            }

        }
    }
