/*
 * Supplies one text row per SectionItem, showing its text field. New rows are inflated and their
 * TextView cached in a holder kept in the view's tag. Recycled rows reuse that holder instead of
 * searching the view again. The list is held by reference, so getCount and getView reflect its
 * current contents.
 */
package com.tencent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.menu.SectionItem;
import com.tencent.qqpimsecureglobal.R;

import java.util.List;

public class SettingAdapter extends BaseAdapter
{
  private List<SectionItem> items;
  private Context mContext;

  public SettingAdapter(List<SectionItem> item, Context context)
  {
    this.items = item;
    this.mContext = context;
  }

  public int getCount() {
    return this.items.size();
  }

  public Object getItem(int position) {
    return this.items.get(position);
  }

  public long getItemId(int position) {
    // Row ids are list positions.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    SettingAdapter.SettingViewHolder hodler = null;
    // A null convertView means there is no recycled row. Otherwise its tag holds the holder set
    // when that row was inflated.
    if (convertView == null) {
      hodler = new SettingAdapter.SettingViewHolder();
      convertView = AppResources.getInstance().inflate(R.layout.layout_setting_list_item, null);
      hodler.name = ((TextView)convertView.findViewById(R.id.setting_item_name));
      convertView.setTag(hodler);
    } else {
      hodler = (SettingAdapter.SettingViewHolder)convertView.getTag();
    }
    SectionItem item = this.items.get(position);
    // Rebinding on every call matters because a recycled row may still show an earlier item's
    // text.
    hodler.name.setText(item.text);
    return convertView;
  }

  private class SettingViewHolder {
    TextView name;

    private SettingViewHolder() {
    }
  }
}
