/*
 * Binds a list of SwipeItem objects to rows. Each row has a left part with an icon and title and a
 * right part showing one text shared by all rows. The right part is as wide as the strip
 * QSwipeListView uncovers, using the same 0.34 ratio of the screen width. Row views are reused
 * through a ViewHolder stored as the view's tag. A click on the right part is reported to the
 * registered OnItemClickListener with the row view and position, and animateView collapses a row.
 */
package com.tencent.qswipelistview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import java.util.List;

public class SwipeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SwipeItem> items = null;
	private final double swipeRatio = 0.34;
	private int itemWidth = 0;
	private String rightText = "";

	private OnItemClickListener clickListener = null;
    private SwipeCallback swipeCallback = null;
    
	public interface SwipeCallback {
		
	}
	
	public SwipeListAdapter(Context context, List<SwipeItem> itemList, String rightSlideText) {
		mContext = context;
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		itemWidth = (int) (dm.widthPixels * swipeRatio);
		rightText = rightSlideText;
		setItems(itemList);
		
	}
	
	public void setItems(List<SwipeItem> itemList) {
		// A null list is ignored and the previous items are kept. The list itself is stored, so
		// later changes to it need notifyDataSetChanged.
		if(itemList != null) {
			items = itemList;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// The count is 0 until a list has been set.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an item's id changes when items before it are
		// removed.
		return position;
	}

    private class ViewHolder {
        RelativeLayout leftItem;
        RelativeLayout rightItem;
        ImageView icon;
        TextView msgText;
        TextView rightTextView;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflating against the parent without attaching gives the row its layout params without
		// adding it to the parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.layout_swipelistitem, parent, false);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SwipeItem swipeItem = items.get(position);
		holder.msgText.setText(swipeItem.getTitle());
		holder.rightTextView.setText(rightText);
		holder.icon.setImageDrawable(swipeItem.getDrawable());

		// The right part's width is itemWidth, for example 367 px on a 1080 px wide screen, and
		// its height fills the row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.rightItem.setLayoutParams(params);
		// Listeners are bound again on every call, so a reused view reports its current position
		// rather than the one it was created for.
		bindListeners(holder, convertView, position);

		return convertView;
	}
	
	private void bindListeners(ViewHolder holder, final View convertView,
			final int position) {
		holder.leftItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(swipeCallback == null) {
				}						
			}
		});
		holder.rightItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(convertView, position);
				}
			}
		});

	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.leftItem = (RelativeLayout) convertView.findViewById(R.id.item_left);
		holder.rightItem = (RelativeLayout) convertView.findViewById(R.id.item_right);
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.msgText = (TextView) convertView.findViewById(R.id.tv_msg);
		holder.rightTextView = (TextView) convertView.findViewById(R.id.item_right_txt);
		return holder;
	}
	
	public static interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	/**
	 * A null listener turns off click reporting for the right part.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Collapses the view vertically to zero height over 500 ms; position is not used.
	 */
	public void animateView(View view, int position,
			Animation.AnimationListener listener) {
		// Only the Y axis is scaled, from full height to zero, about the view's top edge because
		// no pivot is given.
		Animation anim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		if (listener != null) {
			anim.setAnimationListener(listener);
		} 		
		anim.setDuration(500);
		view.startAnimation(anim);
	}

}
