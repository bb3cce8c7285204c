/*
 * Adds a pinned section header on top of the elastic list. A header container is built from the
 * adapter's first section when the adapter is set; it is measured and laid out by hand and drawn
 * after the rows in dispatchDraw. On each layout the adapter reports a state for the first visible
 * position, and configureHeaderView hides the header, pins it at the top, or pushes it up with
 * fading. A push-down listener hides the pinned header while the refresh header is pulled and
 * shows it again on reset.
 */
package com.tencent.qqpimsecureglobal.uilib.components.list;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.tencent.qqpimsecureglobal.R;

import tcs.DesktopUtils;
import tcs.SectionItem;

/**
 * 分类列表
 */
public class QPinnedHeaderListView extends QListView{
    private static final int MAX_ALPHA = 255;

    /**
     * getHeaderState returns one of the three STATE constants for a position; configureHeader
     * fills the header view for that position using an alpha of up to 255.
     */
    public interface PinnedHeaderAdapter {

        static final int STATE_GONE = 0;
        static final int STATE_VISIBLE = 1;
        static final int STATE_PUSHED_UP = 2;

        int getHeaderState(int position);
        void configureHeader(View header, int position, int alpha);
    };

    private int headerWidth;

    private int headerHeight;

    private LinearLayout pinnedHeaderView;

    private boolean headerVisible;

    private QPinnedHeaderListAdapter pinnedAdapter;
    
    private LinearLayout headerContainer;
    
    public QPinnedHeaderListView(Context context) {
        super(context);
        initPushDownListener();
    }

    public QPinnedHeaderListView(Context context, AttributeSet attrs) { 
        super(context, attrs);
        initPushDownListener();
    }
    
    /**
     * Both callbacks dereference pinnedHeaderView, so a pull that reveals the refresh header must
     * not happen before setAdapter has created it.
     */
    private void initPushDownListener(){
    	setPushDownListener(new PushDownListener() {
			@Override
			public void onPullDownStart() {
				pinnedHeaderView.setVisibility(View.INVISIBLE);
			}
				
			@Override
			public void onPullDownReset() {
				pinnedHeaderView.setVisibility(View.VISIBLE);
			}
		});
    }
    
    /**
     * 获得分类列表headerView视图适配器
     * @return the adapter
     */
    public QPinnedHeaderListAdapter getQPinnedHeaderListAdapter() {
        return pinnedAdapter;
    }
    /**
     * 外部输入分类headerView
     * @param view 
     */
	public void setPinnedHeaderView(LinearLayout view) {
        pinnedHeaderView = view;
        setFadingEdgeLength(0);
        requestLayout();
    }
    
    /**
     * 设置适配器
     * @param adapter
     */
	public void setAdapter(QPinnedHeaderListAdapter adapter){
		// QListView's setAdapter casts to QListAdapter, so the pinned adapter must also be one; it
		// is attached to the list before the header is built from it.
		super.setAdapter(adapter);
		pinnedAdapter = adapter;
		initPinnedHeader();
	}
	
	/**
	 * 初始化分类列表头view
	 */
	private void initPinnedHeader(){
		// Built once: a later setAdapter keeps the first container and header and does not
		// register the new adapter as scroll listener.
		if(this.headerContainer == null){
			headerContainer = (LinearLayout)LayoutInflater.from(DesktopUtils.appContext).inflate(R.layout.layout_pinnedheader, this, false);
			// A header view is added only when a first section exists and has a key; otherwise the
			// container stays empty.
			if(pinnedAdapter.getSectionItems().size() > 0 && ((SectionItem) pinnedAdapter.getSectionItems().get(0)).getSectionKey() != null) {
				View headerView = pinnedAdapter.getHeaderView((((SectionItem) pinnedAdapter.getSectionItems().get(0)).getSectionKey()));
				headerView.setId(600);
				AbsListView.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				headerContainer.addView(headerView,params);
			}
			setPinnedHeaderView(headerContainer);
			// Goes to QListView's override, which stores the adapter as the outside scroll
			// listener and forwards every scroll callback to it.
			setOnScrollListener(pinnedAdapter);
		}
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The header is not a child of the list, so it is measured and laid out by hand, once
        // setAdapter has made it.
        if (pinnedHeaderView == null) {
            return;
        }
        // The sizes are stored for onLayout and configureHeaderView.
        measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
        headerWidth = pinnedHeaderView.getMeasuredWidth();
        headerHeight = pinnedHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView == null || pinnedAdapter == null) {
            return;
        }
        // The header is placed at the top on each layout, then moved or hidden for the first
        // visible position.
        pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
        configureHeaderView(getFirstVisiblePosition());
        // A header measured at zero height gets one layout request half a second later; clearing
        // needsRelayout stops this until the adapter sets the flag again.
        if(headerHeight == 0 && pinnedAdapter.needsRelayout){
        	Handler h = new Handler(){
        		@Override
        		public void handleMessage(Message msg) {
        			requestLayout();
        		}
        	};
        	h.sendEmptyMessageDelayed(0, 500);
        	pinnedAdapter.needsRelayout = false;
        }
    }

    /**
     * 根据位置配置分类头部视图
     * @param position
     */
    public void configureHeaderView(int position) {

        // Requires both the adapter and the pinned header to be set.
        int state = pinnedAdapter.getHeaderState(position);

        switch (state) {
            case PinnedHeaderAdapter.STATE_GONE:
                headerVisible = false;
                break;

            case PinnedHeaderAdapter.STATE_VISIBLE:
                pinnedAdapter.configureHeader(pinnedHeaderView, position, MAX_ALPHA);
                if (pinnedHeaderView.getTop() != 0) {
                    pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;

            case PinnedHeaderAdapter.STATE_PUSHED_UP:
                // The first row's bottom edge pushes the header up. Example: header height 40 and
                // bottom 30 give y = -10 and alpha 255 * 30 / 40 = 191; a bottom of 40 or more
                // keeps the header in place at full opacity. The local headerHeight is the
                // laid-out height, while the layout call uses the measured field.
                View firstView = getChildAt(0);
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = pinnedHeaderView.getHeight();
                    int y;
                    int alpha;
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = MAX_ALPHA;
                    }
                    pinnedAdapter.configureHeader(pinnedHeaderView, position, alpha);
                    // Relayouts only when the position changes, not on every scroll frame.
                    if (pinnedHeaderView.getTop() != y) {
                        pinnedHeaderView.layout(0, y, headerWidth, this.headerHeight + y);
                    }
                    headerVisible = true;
                }
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Exceptions thrown while drawing the rows are printed and do not stop the header from
    	// being drawn.
    	try{
    		super.dispatchDraw(canvas);
    	}catch (Exception e) {
			e.printStackTrace();
		}
        // Drawn last so it covers the rows; the pull-down listener sets it INVISIBLE, which skips
        // drawing here.
        if (headerVisible && pinnedHeaderView.getVisibility() == View.VISIBLE) {
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }
    
    /**
     * 重绘
     */
    Handler relayoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message to this handler requests a new layout of the list.
			requestLayout();
		}
	};
}
