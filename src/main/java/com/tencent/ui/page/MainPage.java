/*
 * Builds the home screen: a title bar, a right-side navigation drawer opened by the settings icon,
 * and a QViewPager whose only page is the AntivirusHomeView. onCreate reads all views from
 * mContentView, so BasePage.init must have run. The home view gets onCreate here, and onResume and
 * onPause are forwarded to it later. Drawer entries close the drawer and start an activity with a
 * PAGE_ID extra, and two of them also log a user action. The update entry runs an UpdateChecker
 * instead.
 */
package com.tencent.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.tencent.beacon.event.UserAction;
import com.tencent.components.QPagerAdapter;
import com.tencent.components.QViewPager;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.WeSecure;
import com.tencent.ui.activity.AboutActivity;
import com.tencent.ui.activity.DataBackupActivity;
import com.tencent.ui.activity.SafeBrowseActivity;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.PlainPage;
import com.tencent.ui.view.AntivirusHomeView;
import com.tencent.ui.view.MainTitleLayout;

import java.util.ArrayList;
import java.util.List;

public class MainPage extends BasePage {
    private MainTitleLayout titleLayout;
    private QViewPager pager;
    private MainPagerAdapter pagerAdapter;
    private AntivirusHomeView mainView;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    public MainPage(Context context) {
        super(context, R.layout.activity_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleLayout = (MainTitleLayout) mContentView.findViewById(R.id.main_title);
        // initDrawer assigns drawerLayout, which the settings icon's click listener opens. That
        // listener reads the field only when clicked.
        initDrawer();
        initSettingButton();

        mainView = new AntivirusHomeView(mContext);
        mainView.onCreate();

        // The pager gets a single page, the home view's root view.
        pagerAdapter = new MainPagerAdapter(mainView.getView());

        pager = (QViewPager) mContentView.findViewById(R.id.parentPager);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mainView.onPause();

    }

    /**
     * Back calls WeSecure.exit before it is passed to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            WeSecure.exit();
        // BasePage returns false, so the key stays unconsumed after exit is called.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public ContentPage createController() {
        PlainPage page = new PlainPage(mContext);
        return page;
    }

    /**
     * Same single-list adapter as in AntiVirusPage: it copies the views, uses each view as its own
     * page key, and saves no state.
     */
    private static class MainPagerAdapter extends QPagerAdapter {
        private List<View> views = new ArrayList<>();

        public MainPagerAdapter(View... viewList) {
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

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A position beyond the list throws from get. A null entry is returned without being added
         * to the container.
         */
        public Object instantiateItem(View container, int position) {
            View view = null;
            if (views != null) {
                view = views.get(position);
                if (view != null) {
                    ((QViewPager) container).addView(view, 0);
                }
            }
            return view;
        }

        public void destroyItem(View container, int position, Object object) {
            if (views != null) {
                ((QViewPager) container).removeView(views.get(position));
            }
        }

        public Parcelable saveState() {
            return null;
        }

    }

    private void initSettingButton() {
        ImageView imageView = (ImageView) mContentView.findViewById(R.id.title_setting);
        // A layout without title_setting leaves the drawer with no opener from this icon.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(Gravity.RIGHT);

                }
            });
        }

    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) mContentView.findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) mContentView.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Stays false for any item other than the four handled below, telling
                // NavigationView the selection was not handled.
                boolean ret = false;

                if (menuItem.getItemId() == R.id.databackup) {

                    UserAction.onUserAction("Data Backup", true, -1, -1, null, true);

                    drawerLayout.closeDrawer(Gravity.RIGHT);


                    // These ids match PageFactory: 4 is DataBackupPage, 12 is SafeBrowsePage and 6
                    // is AboutPage.
                    startPage(mContext, DataBackupActivity.class, 4);
                    ret = true;

                } else if (menuItem.getItemId() == R.id.safebrowse) {

                    UserAction.onUserAction("Safe Browse", true, -1, -1, null, true);

                    drawerLayout.closeDrawer(Gravity.RIGHT);


                    startPage(mContext, SafeBrowseActivity.class, 12);
                    ret = true;

                } else if (menuItem.getItemId() == R.id.about) {
                    // About logs no user action, unlike the two entries above.
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startPage(mContext, AboutActivity.class, 6);
                    ret = true;
                } else if (menuItem.getItemId() == R.id.update) {
                    // The update entry leaves the drawer open and starts no activity.
                    UpdateChecker checker = new UpdateChecker(mContext);
                    checker.checkUpdate();
                    ret = true;
                }

                return ret;
            }
        });

    }

    /**
     * Starts pageClass from context, carrying pageItemID under the PAGE_ID extra key.
     */
    private void startPage(Context context, Class pageClass, int pageItemID) {
        Intent intent = new Intent(context, pageClass);
        intent.putExtra("PAGE_ID", pageItemID);
        context.startActivity(intent);
    }

}
