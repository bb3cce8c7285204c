/*
 * Lists intercepted records from InterceptDataStore in a swipe list and lets the user remove them.
 * onCreate creates the store in initTitleBar before refreshInterceptList reads it, and onResume
 * rebuilds the list. The stored log holds one record per line, and each record is split on "&&&&"
 * into content and number. When the log is too short, a single placeholder row is shown instead.
 * Removing a row deletes the record from the store at once and drops it from the list when its
 * animation ends.
 */
package com.tencent.ui.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import com.tencent.common.AppResources;
import com.tencent.phoneintercept.InterceptDataStore;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qswipelistview.QSwipeListView;
import com.tencent.qswipelistview.SwipeItem;
import com.tencent.qswipelistview.SwipeListAdapter;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.PlainPage;
import com.tencent.ui.view.MainTitleLayout;

import java.util.ArrayList;
import java.util.List;

public class PhoneInterceptPage extends BasePage {

    private String TAG = "PhoneInterceptPage";
    private MainTitleLayout titleLayout;

    private QSwipeListView interceptList;
    private SwipeListAdapter interceptAdapter;
    private InterceptDataStore interceptManager;
    private List<SwipeItem> blockedItems = new ArrayList<SwipeItem>();

    public final int pageId = 1;

    public PhoneInterceptPage(Context context) {
        super(context, R.layout.layout_phone_intercept);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        initTitleBar();
        refreshInterceptList();
    }

    private void initTitleBar() {
        // The store must exist before refreshInterceptList runs, so it is created here, ahead of
        // the first refresh in onCreate.
        interceptManager = new InterceptDataStore();

        titleLayout = (MainTitleLayout) mContentView
                .findViewById(R.id.phone_intercept_main_title);
        titleLayout.showBackButton(true, mHandler);
    }

    private void goBack() {
        if (mContext instanceof Activity)
            ((Activity) mContext).finish();
    }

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

    /**
     * Rebuilds blockedItems and attaches a fresh adapter to the list view on each call.
     */
    public void refreshInterceptList() {
        String msgLog = interceptManager.readRecords();
        String[] entries;
        // A log shorter than one separator cannot hold a record, so a one-entry array holding the
        // no-data text is used instead.
        if (msgLog != null && msgLog.length() >= "&&&&".length()) {
            entries = msgLog.split("\n");
            // Reversed so that the last line of the log is shown first.
            reverseArray(entries);
        } else {
            entries = new String[] {
                AppResources.getInstance().getString(R.string.intercept_unblock_data)
            };
        }

        blockedItems.clear();
        String content;
        String number;
        String[] values;

        for (int i = 0; i < entries.length; ++i) {
            values = entries[i].split("&&&&");
            content = values[0];
            // Only a first entry with no separator, such as the placeholder, is shown as it is;
            // for example, "hello&&&&12345" becomes "[12345]   hello".
            if (i != 0 || values.length != 1) {
                number = values[1];
                content = "[" + number + "]" + "   " + content;
            }
            SwipeItem item = new SwipeItem(AppResources.getInstance()
                    .getDrawable(R.drawable.phone), content, "");
            blockedItems.add(item);
        }
        interceptList = (QSwipeListView)mContentView
                .findViewById(R.id.phone_intercept_list);
        interceptAdapter = new SwipeListAdapter(mContext, blockedItems,
                AppResources.getInstance().getString(R.string.remove));
        interceptList.setAdapter(interceptAdapter);

        interceptAdapter.setOnItemClickListener(new SwipeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View clickedView, final int position) {
                // the row that says there are no records has no record to remove
                if (interceptManager.readRecords().length() < "&&&&".length()) {
                    return;
                }
                // The record leaves the store before the animation, while blockedItems is updated
                // in onAnimationEnd.
                interceptManager.removeRecord(position);
                Animation.AnimationListener animListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blockedItems.remove(position);
                        interceptAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                interceptAdapter.animateView(clickedView, position, animListener);
            }
        });
    }

    /**
     * Reverses in place by swapping from both ends; an odd length leaves the middle element where
     * it is, and empty or one-element arrays stay unchanged.
     */
    private void reverseArray(String[] src) {
        int start = 0;
        int finish = src.length - 1;
        String temp;
        while (start < finish) {
            temp = src[start];
            src[start] = src[finish];
            src[finish] = temp;
            ++start;
            --finish;
        }
    }

    @Override
    public void onResume() {
        // Rereads the store because records may have changed while the page was away.
        refreshInterceptList();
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
