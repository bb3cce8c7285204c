/*
 * Bundles a title row's container, title view and position, and recolours the title to mark
 * selection.
 */
package com.tencent.menu;

import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.common.AppResources;

public class ItemViewHolder
{
  private ViewGroup container;
  private TextView titleView;
  private int position;
  private int offset;
  /**
   * Both colours are resolved once, when the class loads, so AppResources must be ready before
   * first use, and later colour changes are not picked up.
   */
  private static final int selectedColor = AppResources.getInstance().getColor(R.color.title_txt_selected);
  private static final int unselectedColor = AppResources.getInstance().getColor(R.color.title_txt_unselected);
  
  public ItemViewHolder(ViewGroup container, TextView titleView, int position)
  {
    this.container = container;
    this.titleView = titleView;
    this.position = position;
  }
  
  public void setSelected()
  {
    titleView.setTextColor(selectedColor);
  }
  
  public void setUnselected()
  {
    titleView.setTextColor(unselectedColor);
  }
  
  public ViewGroup getContainer()
  {
    return container;
  }
  
  public TextView getTitleView()
  {
    return titleView;
  }
  
  public int getPosition()
  {
    return position;
  }
  
  /**
   * The offset is only stored here for callers; nothing in this class reads it.
   */
  public void setOffset(int offset)
  {
    this.offset = offset;
  }
  
  public int getOffset()
  {
    return offset;
  }
}
