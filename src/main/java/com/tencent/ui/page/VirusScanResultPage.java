/*
 * Shows the records in VirusRecordCache as a list and keeps it current as records are handled.
 * loadVirusResults turns the cache into VirusItems on a worker thread and hands the list to
 * resultHandler. resultHandler replaces the adapter's data, hides the loading view and shows the
 * all-clean text when the list is empty. A VirusUpdateReceiver, registered in onCreate, dropped in
 * onPause and registered again in onResume, removes a handled package from the cache on an
 * ACTION_UPDATEUI broadcast and reloads the list. Tapping a row opens a VirusDetailPopup for that
 * item.
 */
package com.tencent.ui.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.adapter.ScanResultAdapter;
import com.tencent.common.AppResources;
import com.tencent.components.QLoadingView;
import com.tencent.components.VirusDetailPopup;
import com.tencent.menu.VirusItem;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.service.VirusKillerService;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.TitledPage;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.model.ScanItem;

import java.util.ArrayList;
import java.util.List;

public class VirusScanResultPage extends BasePage {

    private ListView resultList;
    private List<VirusItem> resultItems = new ArrayList<VirusItem>();
    private ScanResultAdapter resultAdapter;
    private VirusDetailPopup itemMenu;
    private TextView allCleanText;
    private QLoadingView loadingView;
    private List<ScanItem> virusList;

    private VirusUpdateReceiver updateReceiver;

    /**
     * Runs on the thread that built the page. msg.obj is the new item list, or null from the
     * empty-cache path, which leaves the list empty and shows the all-clean text.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            resultItems.clear();
            if (msg.obj != null) {
                resultItems.addAll((List<VirusItem>)msg.obj);
            }
            resultAdapter.notifyDataSetChanged();
            hideLoading();

            if (resultItems.size() == 0) {
                setAllCleanVisible(true);
            } else {
                setAllCleanVisible(false);
            }
        }
    };

    public VirusScanResultPage(Context context) {
        super(context, R.layout.layout_scan_result_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultList = (ListView) mContentView.findViewById(R.id.anti_result_list);
        loadingView = (QLoadingView) mContentView.findViewById(R.id.list_loading_view);
        allCleanText = (TextView) mContentView.findViewById(R.id.virus_all_clean);
        resultAdapter = new ScanResultAdapter(resultItems, mContext);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                VirusItem item = (VirusItem)(parent.getItemAtPosition(position));
                // The popup is given the tapped item, its position and this page.
                itemMenu = new VirusDetailPopup(mContext, item, position, VirusScanResultPage.this, null);
            }
        });

        // load virus list and display it

        showLoading();
        loadVirusResults();

        // register VirusUpdateReceiver, which will update scan result when an app is handled.
        registerUpdateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // registered again after a pause
        if (updateReceiver == null) {
            registerUpdateReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterUpdateReceiver();
    }

    @Override
    public ContentPage createController() {
        String title = AppResources.getInstance().getString(R.string.handle_report);
        return new TitledPage(mContext, title, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call starts a new thread; a null or empty cache still sends a message, so the loading
     * view is hidden in every case.
     */
    public void loadVirusResults(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                virusList = VirusRecordCache.getInstance().getAll();
                // a list of this load's own, as several loads may run at once
                List<VirusItem> resultItemsCopy = new ArrayList<VirusItem>();
                VirusItem item = null;
                if (virusList == null || virusList.size() == 0) {
                    resultHandler.sendEmptyMessage(0);
                    return;
                }
                for (ScanItem scanItem : virusList) {
                    item = new VirusItem(scanItem, mContext);
                    resultItemsCopy.add(item);
                }

                resultHandler.sendMessage(resultHandler.obtainMessage(0, resultItemsCopy));
            }
        }).start();
    }

    private void setAllCleanVisible(boolean visible) {
        allCleanText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void registerUpdateReceiver() {
        updateReceiver = new VirusUpdateReceiver();
        updateReceiver.register();
    }

    /**
     * Must follow a register call, since updateReceiver is null otherwise; because the field is
     * cleared here, onResume registers a new receiver.
     */
    public void unregisterUpdateReceiver() {
        updateReceiver.unregister();
        updateReceiver = null;
    }

    /**
     * The visibility checks stop repeated calls from stopping or restarting the rotation animation
     * again.
     */
    private void hideLoading() {
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.stopRotationAnimation();
            resultList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list while loading; hideLoading shows it again when results arrive.
     */
    private void showLoading() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startRotationAnimation();
            resultList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acts only on ACTION_UPDATEUI broadcasts whose self_package_name extra equals
     * VirusKillerService.selfPackageName; the cache work runs on a separate thread.
     */
    private final class VirusUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
             if (!(VirusKillerService.selfPackageName.equals(
               intent.getStringExtra("self_package_name")))
                       || !(intent.getAction()
                       .equals("ACTION_UPDATEUI"))) {
                 return;
                 }
             final String packageName = intent.getStringExtra("package_name");

             new Thread(new Runnable() {

                 @Override
                 public void run() {
                     ScanItem item;
                     // The record is removed only if present, and the list is reloaded in either
                     // case.
                     item = VirusRecordCache.getInstance().get(packageName);
                     if (item != null) {
                         VirusRecordCache.getInstance().remove(packageName);
                     }
                     loadVirusResults();
                 }
             }).start();
         }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_UPDATEUI");
            filter.setPriority(Integer.MAX_VALUE);
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it; the filter priority is set to the maximum.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, filter);
            }
        }

        public void unregister() {
            mContext.unregisterReceiver(this);
        }
    }

}
