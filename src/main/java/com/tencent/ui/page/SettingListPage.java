/*
 * Settings screen built on BasePage: onCreate fills a ListView with a single About entry and opens
 * AboutActivity on any row tap, and createController wraps the page in a TitledPage with the
 * settings title and a back button.
 */
package com.tencent.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.adapter.SettingAdapter;
import com.tencent.common.AppResources;
import com.tencent.menu.SectionItem;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.activity.AboutActivity;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.TitledPage;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SettingListPage
 */
public class SettingListPage extends BasePage {

    // 界面组件
    private ListView listView;

    // 数据
    private List<SectionItem> items = new ArrayList<SectionItem>();
    private SettingAdapter adapter;

    public SettingListPage(Context context) {
        super(context, R.layout.layout_setting_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 构建列表
        listView = (ListView) mContentView.findViewById(R.id.anti_result_list);
        setupAdapter();
        listView.setAdapter(adapter);
        // The click ignores position: with only the About row in the list, every tap starts
        // AboutActivity with PAGE_ID 6.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // 跳转到关于页面
                Intent intent = new Intent(mContext, AboutActivity.class);
                intent.putExtra("PAGE_ID", 6);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 构建列表
     */
    private void setupAdapter() {
        // Appends to items instead of replacing them, so the list has a single About row only
        // because this runs once, from onCreate.
        AppResources resources = AppResources.getInstance();

        // 关于
        String subTitle = resources.getString(R.string.about_title);
        SectionItem mItem = new SectionItem(subTitle);
        items.add(mItem);

        adapter = new SettingAdapter(items, mContext);

    }

    @Override
    public ContentPage createController() {
        String mainTitle = AppResources.getInstance().getString(
                R.string.settings);
        // Passing true shows the header's back button; the host still has to call bindBackButton
        // before the button closes the Activity.
        return new TitledPage(mContext, mainTitle, true);
    }

    /**
     * Resume, pause and key handling add nothing here and defer to BasePage.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
