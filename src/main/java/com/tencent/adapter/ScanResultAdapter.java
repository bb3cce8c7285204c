/*
 * Supplies list rows, one per VirusItem, showing its icon, name and label. New rows are inflated
 * and their child views cached in a holder kept in the view's tag. Recycled rows get that holder
 * back and are rebound. The list is held by reference, so its current contents are shown.
 */
package com.tencent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.menu.VirusItem;
import com.tencent.qqpimsecureglobal.R;

import java.util.List;

public class ScanResultAdapter extends BaseAdapter
{
  private List<VirusItem> items;
  private Context mContext;

  public ScanResultAdapter(List<VirusItem> item, Context context)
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
    // Row ids are list positions, so they shift if items are inserted or removed.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ScanResultAdapter.ScanViewHolder hodler = null;
    // A null convertView means there is no recycled row. Otherwise its tag holds the holder set
    // when that row was inflated.
    if (convertView == null) {
      hodler = new ScanResultAdapter.ScanViewHolder();
      convertView = AppResources.getInstance().inflate(R.layout.layout_scan_result_item, null);
      hodler.icon = ((ImageView)convertView.findViewById(R.id.scan_result_item_image));
      hodler.title = ((TextView)convertView.findViewById(R.id.scan_result_item_text));
      hodler.subtitle = ((TextView)convertView.findViewById(R.id.scan_result_item_subText));
      convertView.setTag(hodler);
    } else {
      hodler = (ScanResultAdapter.ScanViewHolder)convertView.getTag();
    }
    VirusItem item = this.items.get(position);
    // The item supplies a ready drawable, not a resource id, so no lookup through AppResources is
    // needed here.
    hodler.icon.setImageDrawable(item.mIcon);
    hodler.title.setText(item.mName);
    hodler.subtitle.setText(item.label);
    return convertView;
  }

  private class ScanViewHolder {
    ImageView icon;
    TextView title;
    TextView subtitle;

    private ScanViewHolder() {
    }
  }
}
