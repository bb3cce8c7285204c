/*
 * Supplies list rows, one per ToolEntry, each showing the entry's icon, title and description.
 * Rows are inflated once and then recycled: a holder stored in the view's tag keeps the child
 * views so later binds skip findViewById. The list is held by reference, not copied, so getCount
 * and getView always read its current contents.
 */
package com.tencent.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.menu.ToolEntry;
import com.tencent.qqpimsecureglobal.R;

import java.util.List;

public class HomeAdapter extends BaseAdapter
{
  private List<ToolEntry> items;

  public HomeAdapter(List<ToolEntry> item)
  {
    this.items = item;
  }

  public int getCount() {
    return this.items.size();
  }

  public Object getItem(int position) {
    return this.items.get(position);
  }

  /**
   * Every row reports id 0, so ids cannot tell rows apart.
   */
  public long getItemId(int position) {
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    HomeAdapter.ViewHolder hodler = null;
    // A null convertView means there is no recycled row to reuse. Otherwise its tag holds the
    // holder set when that row was inflated.
    if (convertView == null) {
      hodler = new HomeAdapter.ViewHolder();
      convertView = AppResources.getInstance().inflate(R.layout.listview_home_item, null);
      hodler.icon = ((ImageView)convertView.findViewById(R.id.home_view_item_image));
      hodler.title = ((TextView)convertView.findViewById(R.id.home_view_item_text));
      hodler.subtitle = ((TextView)convertView.findViewById(R.id.home_view_item_subText));
      convertView.setTag(hodler);
    } else {
      hodler = (HomeAdapter.ViewHolder)convertView.getTag();
    }
    ToolEntry item = this.items.get(position);
    // The entry's icon is a drawable id, resolved through AppResources.
    hodler.icon.setImageDrawable(AppResources.getInstance().getDrawable(item.getIconId()));
    hodler.title.setText(item.getTitle());
    hodler.subtitle.setText(item.getDescription());
    return convertView;
  }

  /**
   * One instance per inflated row, attached to the row through setTag.
   */
  private class ViewHolder {
    ImageView icon;
    TextView title;
    TextView subtitle;

    private ViewHolder() {
    }
  }
}
