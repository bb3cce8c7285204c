/*
 * Shows the whitelisted apps in a swipe list, where the user can remove them or open a screen to
 * add more. Each load clears appList, rebuilds it from AppInfos and installs a fresh adapter.
 * Loading runs in onCreate and again on every onResume, so apps added in InstalledAppActivity
 * appear on return. Removal deletes the package from the stored whitelist at once and drops the
 * row when its animation ends. The title bar's back button sends message 1 to mHandler, which
 * finishes the hosting Activity.
 */
package com.tencent.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tencent.common.AppResources;
import com.tencent.phoneaccelerate.AppInfos;
import com.tencent.phoneaccelerate.AppItem;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qswipelistview.QSwipeListView;
import com.tencent.qswipelistview.SwipeItem;
import com.tencent.qswipelistview.SwipeListAdapter;
import com.tencent.ui.activity.InstalledAppActivity;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.PlainPage;
import com.tencent.ui.view.MainTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: WhitelistAppPage
 * @Description: 白名单应用
 */
public class WhitelistAppPage extends BasePage {

    private String TAG = "WhitelistAppPage";

    private Context mContext;

    private MainTitleLayout titleLayout;
    private QSwipeListView listView;
    private SwipeListAdapter adapter;

    private List<SwipeItem> appList = new ArrayList<SwipeItem>();

    public WhitelistAppPage(Activity context) {
        super(context, R.layout.layout_whitelist_app);
        mContext = context;
    }

    public final int pageType = 1;

    /**
     * Only what == 1 is handled, which is the message MainTitleLayout's back button sends; other
     * codes are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                goBack();
                break;
            default:
                break;
            }
        }
    };

    private ImageView addButton;

    /** 初始化标题 */
    public void initTitle() {
        titleLayout = (MainTitleLayout) mContentView
                .findViewById(R.id.whitelist_app_main_title);
        titleLayout.showBackButton(true, mHandler);
    }

    private void goBack() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initAddButton();
        loadWhitelist();
    }
    
    /**
     * 初始化添加白名单按钮
     */
    public void initAddButton() {
        addButton = (ImageView) mContentView.findViewById(R.id.iv_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens InstalledAppActivity with PAGE_ID 11; onResume picks up any app added
                // there.
                Intent intent = new Intent(mContext, InstalledAppActivity.class);
                intent.putExtra("PAGE_ID", 11);
                mContext.startActivity(intent);
            }
        });
    }
    
    /**
     * 加载白名单
     */
    private void loadWhitelist() {
        appList.clear();
        // 从白名单中取出软件列表, 并构建数据模型
        List<AppItem> tmpList = AppInfos.getWhiteListAppItems(mContext);
        for (AppItem item : tmpList) {
            // The package name is the third argument, and the click handler treats getSubtitle as
            // that package name when it removes an app.
            SwipeItem tmpItem = new SwipeItem(item.getIconDrawable(),
                    item.getSoftName(), item.getPackageName());
            appList.add(tmpItem);
        }

        listView = (QSwipeListView) mContentView.findViewById(R.id.whitelist_app_list);
        // Each load creates a new adapter and click listener, replacing those from the previous
        // call.
        adapter = new SwipeListAdapter(mContext, appList, AppResources
                .getInstance().getString(R.string.remove));
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new SwipeListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, final int position) {
                final SwipeItem item = appList.get(position);
                final String packageName = item.getSubtitle();
                // 将软件从白名单中移除
                AppInfos.removeWhiteListItem(mContext, packageName);
                // Storage is updated before the animation starts, so the app is already out of the
                // whitelist while its row is still animating away.
                Animation.AnimationListener listener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removes the tapped row itself, as the list may have changed during
                        // the animation.
                        appList.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                };
                adapter.animateView(view, position, listener);
            }
        });
    }

    @Override
    public void onResume() {
        // Reloading before super.onResume refreshes the list every time the page returns, for
        // example after an app was added.
        loadWhitelist();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public ContentPage createController() {
        // PlainPage adds no header, so this page uses the MainTitleLayout in its own layout for
        // its title and back button.
        ContentPage controller = new PlainPage(mContext);
        return controller;
    }

}
