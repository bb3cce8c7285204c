/*
 * Extends ListView with elastic overscroll at both ends, an optional pull-to-refresh header and
 * deferred icon loading. Touch events pass through dispatchTouchEvent, which feeds a
 * GestureDetector. When the list is already at its first or last item, the detector's onScroll
 * moves the content in damped steps, sums them in scrollOffset and sets isDragging. On release the
 * offset is split into steps, and scrollHandler re-posts itself until scrollOffset is back at
 * zero. The view is its own scroll listener: it pauses icon loading while scrolling, loads visible
 * icons when idle, then forwards both callbacks to any listener set from outside.
 */
package com.tencent.qqpimsecureglobal.uilib.components.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.ref.SoftReference;

import tcs.DesktopUtils;
import tcs.IconModel;
import tcs.ItemModel;

/**
 * list滚动框架支持
 */
public class QListView extends ListView implements AbsListView.OnScrollListener
{
  
    /**内部适配器*/
    private QListAdapter adapter;
      
    /**是否正在滚动*/
    private boolean isDragging;
    
    /**底部上拉*/
    private boolean pullingUp;
    
    /**顶部下拉*/
    private boolean pullingDown;
    
    /** Track the status of list pulling down */
    private boolean pullStarted;
    
    /** Indicate the list is refreshing */
    private boolean refreshing;
    
    /**是否支持弹性滚动*/
    private boolean enableElasticityScroll = true;
    
    /**滚动手势*/
    private GestureDetector gestureDetector;
      
    /**性能模式*/
    private boolean performanceMode;
    
    /**弹性滚动偏移*/
    private int scrollOffset;
    
    /**滚动步长*/
    private int scrollStep;
    
    /**下拉刷新控件高度*/
    private int refreshHeight;
    
    /**外部滚动监听*/
    private OnScrollListener scrollListener;
    
    /**下拉刷新监听*/
    private PushDownListener pushDownListener;
    
    /**下拉刷新控件 */
    private View refreshView;
    
    /**弹性滚动监听*/
    private ElasticityScrollerListener elasticityListener;
    
    public QListView(Context context) {
        super(context);        
        
        initStyle(context);
    }

    public QListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initStyle(context);
    }
    
    /**
     * Sets a borderless look with a transparent selector, registers this view as the underlying
     * ListView's scroll listener and creates the gesture detector that dispatchTouchEvent relies
     * on; both constructors call it, so it runs before the first touch.
     */
    protected void initStyle(Context context){
    	setDividerHeight(0);
        setCacheColorHint(Color.TRANSPARENT);
        setSelector(android.R.color.transparent);
    	setBackgroundColor(DesktopUtils.getColor(2131230722L));
    	// Passing this goes to super.setOnScrollListener through the override below; any other
    	// listener is only stored and receives forwarded callbacks.
    	setOnScrollListener(this);
    	gestureDetector = new GestureDetector(new ScrollGestureListener());
    }
    
    /**
     * <br>功能简述: 外部滚动监听由本类转发
     * @param l
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
    	// Only the view itself is registered with ListView; an outside listener is kept in
    	// scrollListener and called after this class has done its own scroll handling. A later
    	// outside listener replaces the earlier one.
    	if(l != this){
    		scrollListener = l;
    	}else {
    		super.setOnScrollListener(l);
		}
    }
      
    /** 
     * <br>功能简述: 分发滑动
     * <br>功能详细描述: 覆盖了触摸事件，在滚动事件内不触发list的item的点击事件。
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// With elasticity on, every event first goes to the gesture detector. Events it consumes,
    	// and down or up events that arrive while an elastic drag or its scroll-back is active,
    	// are rewritten to ACTION_CANCEL before ListView sees them, so a drag never presses or
    	// clicks an item. A release also starts the scroll-back.
    	boolean retValue;
    	if(enableElasticityScroll){
	        retValue = gestureDetector.onTouchEvent(event);
	        if (retValue) {
	        	// Once the detector has moved the content elastically, the list must not also
	        	// scroll or press items with the same move.
	        	event.setAction(MotionEvent.ACTION_CANCEL);
	        }
	        int action = event.getAction();
	        if (action == MotionEvent.ACTION_DOWN) {
				// A new touch during the scroll-back is cancelled, so the list ignores it until
				// scrollOffset is back at zero and isDragging is cleared.
				if(isDragging){
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else if (action == MotionEvent.ACTION_UP) {
	        	// Releasing after an elastic drag must not count as a tap on the item under the
	        	// finger.
	        	if(isDragging){
	        		event.setAction(MotionEvent.ACTION_CANCEL);
	        	}
	        	
		         // Only a release with the content still displaced runs the refresh check and the
		         // scroll-back; a release at zero offset changes nothing.
		         if (scrollOffset != 0) {
		             // Trigger refresh if scroll offseter is enough
		             if (refreshView != null && pullStarted && !refreshing) {
		                 // pullStarted was set when the drag revealed the header, so this branch
		                 // runs once per pull and not while a refresh is in progress.
		                 pullStarted = false;
		                 refreshing = true;
		                 if (scrollOffset < 0) { // Pull from top
		                 
		                     // When the pull began, the header got zero padding and the content
		                     // was scrolled by refreshHeight. A pull shorter than the header
		                     // therefore cancels the refresh: the padding goes back to minus
		                     // refreshHeight, and scrollTo resyncs the view with scrollOffset.
		                     if (-scrollOffset < refreshHeight) {
		                         refreshing = false;
		                         refreshView.setPadding(0, -refreshHeight, 0, 0);
		                         scrollTo(0, scrollOffset);
		                         if (pushDownListener != null) {
		                             pushDownListener.onPullDownReset();
		                         }
		                     } else { // If scroll past loading view, do scroll
		                         // Past the header, the scroll-back stops with the header shown.
		                         // Example: refreshHeight 100 and scrollOffset -150 leave -50, so
		                         // the animation returns the content by 50 and the header stays
		                         // visible. refreshing stays true until
		                         // dismissPushDownRefreshView.
		                         scrollOffset += refreshHeight;
		                     }
		                 } else { // Pull from bottom
		                 
		                 
		                     // A pull from the bottom never refreshes. The header is hidden again
		                     // and the view jumps straight back, so the scroll-back message that
		                     // follows finds scrollOffset at zero and only clears the drag flags.
		                     scrollOffset = 0;
		                     refreshing = false;
		                     refreshView.setPadding(0, -refreshHeight, 0, 0);
		                     scrollTo(0, 0);
		                     if (pushDownListener != null) {
		                         pushDownListener.onPullDownReset();
		                     }
		                 }
		             }
		             // The step is fixed per release at a seventh of the offset, so the return
		             // takes about seven messages whatever the distance; an offset of -140 gives
		             // -20. An offset smaller than 7 in size gives 0, which becomes a one-pixel
		             // step of the same sign so the loop still ends.
		             scrollStep = scrollOffset / 7;
		             if (scrollStep == 0) {
		                 if (scrollOffset > 0) {
		                     scrollStep = 1;
		                 } else {
		                     scrollStep = -1;
		                 }
		             }
		             // Trigger scroll back action
		             Message scrollBackMsg = scrollHandler.obtainMessage();
		             scrollBackMsg.what = MSG_SCROLL_BACK;
		             // The message is sent without delay, so each step runs on a later pass of the
		             // main looper, one step per message.
		             scrollHandler.sendMessage(scrollBackMsg);
		         }
	        
	        }
	        
	        // ListView still receives the event, possibly rewritten to ACTION_CANCEL. Its result
	        // is or-ed with the detector's, so a consumed drag reports the event as handled.
	        // Exceptions thrown by ListView's dispatch are printed and not rethrown.
	        try{
	        	retValue |= super.dispatchTouchEvent(event);
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
    	}else {
    		// With elasticity off the gesture detector is bypassed, so no elastic drag or
    		// scroll-back can start.
    		retValue = super.dispatchTouchEvent(event);
		}
        return retValue;
    }
    
    /**
    * getter of Field {@link #enableElasticityScroll}
    * @return the enableElasticityScroll
    */
    public boolean isEnableElasticityScroll() {
        return enableElasticityScroll;
    }
    
    /**
     * <br>功能简述: 设置是否支持弹性滚动
     * @param enableElasticityScroll
     */
    public void setEnableElasticityScroll(boolean enableElasticityScroll) {
        // Takes effect on the next touch event; a scroll-back already queued in scrollHandler
        // still runs until the offset reaches zero.
        this.enableElasticityScroll = enableElasticityScroll;
    }
      
    /**
     * <br>功能简述: 设置适配器
     * @param adapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The argument must be a non-null QListAdapter, because of the cast and because
        // attachListView is called on it before ListView receives it. The cached adapter is used
        // later for pausing and loading icons.
        this.adapter = (QListAdapter) adapter;
        this.adapter.attachListView(this);
        super.setAdapter(adapter);
    }
    
    /**
     * <br>功能简述: 列表销毁操作
     * <br>注意:请务必在所有list列表的activity的onDestroy回调中调用该方法
     */
    public void onDestroy(){
		// Does nothing if no adapter was set; otherwise the adapter does the teardown.
		if(this.adapter != null){
			adapter.onDestroy();
		}
	}
    
      
    /**
     * <br>功能简述: 设置列表滚动性能模式
     * @param isEnablePerformanceModel
     */
    public void setIsEnablePerformanceModel(boolean isEnablePerformanceModel){
    	this.performanceMode = isEnablePerformanceModel;
    }
    
    /**
     * <br>功能简述: 设置下拉刷新功能
     * @param refreshView
     */
    public void setDownPushRefresh(View refreshView){
    	// A null view is ignored and pull-to-refresh stays off, since every refresh branch checks
    	// refreshView for null.
    	if(refreshView == null) return;
    	
    	this.refreshView = refreshView;
    	// The view may not be laid out yet, so it is measured by hand to learn its natural height.
    	measureHeaderView(refreshView);
    	refreshHeight = refreshView.getMeasuredHeight();
    	// A negative top padding equal to its height hides the header content; the drag later sets
    	// the padding to zero to reveal it.
    	refreshView.setPadding(0, -refreshHeight, 0, 0);
		refreshView.invalidate();
    }
    
    /**
	 * <br>功能简述: 计算view的绘制宽高
	 */
    private void measureHeaderView(View view){
    	// Measures the view without a real parent. Missing layout params default to full width and
    	// wrap height. A positive fixed height is measured exactly; any other height is measured
    	// unconstrained, so the view reports the height of its content.
    	ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A zero parent spec stands for an unspecified parent width with no padding, so the
        // resulting width spec depends only on the view's own layout width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * <br>功能简述: 完成列表刷新部分
     */
    public void dismissPushDownRefreshView(){
    	// Ends a refresh: clearing refreshing lets a new pull start, and the header is hidden with
    	// negative padding again. refreshView must already have been set by setDownPushRefresh.
    	refreshing = false;
		refreshView.setPadding(0, -refreshHeight, 0, 0);
		if (pushDownListener != null) {
             pushDownListener.onPullDownReset();
        }
    }
    
    /**
     * <br>功能简述:添加弹性滚动事件
     * @param elasticityScrollerListener
     */
    public void setElasticityScrollerListener(ElasticityScrollerListener elasticityScrollerListener ){
    	// The listener receives the new offset after every move, both during the drag and during
    	// the scroll-back.
    	this.elasticityListener= elasticityScrollerListener;
    }
    
     /**
      * <br>功能简述: 回调下拉刷新事件及状态
      */
     protected void setPushDownListener(PushDownListener pushDownListener) {
         // Holds a single listener; a later call replaces it.
         this.pushDownListener = pushDownListener;
     }
     
    /**
     * Pull Down Listener which notify event such as pull down start and pull
     * down reset.
     * 
     */
     @SuppressWarnings("unused")
	 protected interface PushDownListener {
         /**
          * Called once per pull, when the drag first reveals the refresh header.
          */
         void onPullDownStart();
     
         /**
          * Called each time the header is hidden again: after a short pull, after a pull from the
          * bottom, or from dismissPushDownRefreshView.
          */
         void onPullDownReset();
     }
      
     public interface ElasticityScrollerListener
     {
    	 /**
    	  * scrollOffet is the elastic offset, negative after pulling down at the top. Both callers
    	  * pass pullingUp as scrollOffset >= 0 rather than from the field, and refreshTop is the
    	  * refresh header height.
    	  */
    	 void onElasticityChanged(int scrollOffet,boolean pullingDown,boolean pullingUp,int refreshTop);
     }
    
    /**
     * Turns single-finger scroll gestures into elastic moves once the list cannot scroll further;
     * the other callbacks return false, so ListView handles taps, flings and long presses.
     */
    private class ScrollGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    
        @Override
        public void onShowPress(MotionEvent e) {
            // Do nothing
        }
    
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float d) {
            boolean scrolling = false;
            //防止多点触控带来的一系列问题
            if((e1 == null || e1.getPointerCount() <= 1) && (e2 == null || e2.getPointerCount() <= 1)){
            	
            	// d is the vertical distance since the previous scroll event as reported by
            	// GestureDetector: negative when the finger moves down, positive when it moves up.
            	int first = getFirstVisiblePosition();
                int last = getLastVisiblePosition();
                if(getChildCount() > 0){
                	View firstChild = getChildAt(0);
                    // 下滑
                    if (first == 0 && firstChild != null && firstChild.getTop() >= 0) {
                        // Only a downward pull starts a top drag. Once dragging, moves in either
                        // direction keep adjusting the same offset, so the content can be pushed
                        // back before release.
                        if (!isDragging && d < 0) {
                            pullingDown = true;
                            if (refreshView != null && !refreshing) {
                                // The reveal happens once per pull. Zero padding adds
                                // refreshHeight of header above the rows, and scrollBy shifts the
                                // view by the same amount, so the rows do not jump.
                                if (!pullStarted) {
                                    pullStarted = true;
                                    refreshView.setPadding(0, 0, 0, 0);
                                    scrollBy(0, refreshHeight);
                                    if (pushDownListener != null) {
                                        pushDownListener.onPullDownStart();
                                    }
                                }
                            }
                            applyScrollDelta(d);
                            // Returning true makes dispatchTouchEvent cancel the event for
                            // ListView and skips the bottom check.
                            return true;
                        }
                        if (isDragging) {
                            applyScrollDelta(d);
                            return true;
                        }
                    }
                    // The bottom check also runs when all items fit on screen, so an upward drag
                    // on a short list is handled here rather than at the top.
                    if (last == getCount() - 1) {
                        // 上划同一条条目
                        View lastChild = getChildAt(last - first);
                        if (lastChild != null && lastChild.getBottom() <= getBottom() - getTop()) { 
                            if (!isDragging && d > 0) {
                                pullingUp = true;
                                applyScrollDelta(d);
                                scrolling = true;
                            } else if (isDragging) {
                                applyScrollDelta(d);
                                scrolling = true;
                            }
                        }
                    }
                }
            }
            return scrolling;
        }
    
        @Override
        public void onLongPress(MotionEvent e) {
    
        }
    
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    
        /**
         * Set scroller scroll by d
         * 
         * @param d Scroll distance
         */
        private void applyScrollDelta(float d) {
            // Damps the finger distance by how far the content is already displaced. Below 200
            // pixels of offset, two fifths of d are applied; larger bands use a fifth, sixth,
            // seventh, eighth and ninth. Example: d = -20 at offset 0 moves by -8. An offset in
            // none of the bands, such as exactly 200 or between 500 and 600, leaves 0, which
            // becomes one pixel in the direction of d.
            if (!isDragging) {
            	isDragging = true;
            }
            
			float gapValue = 0.0f;
			int scrollAbs = scrollOffset;
			if (scrollAbs < 0) {
				scrollAbs = -scrollAbs;
			}
			if (scrollAbs < 200) {
				gapValue = 2 * d / 5;
			} else if (scrollAbs > 200 && scrollAbs < 300) {
				gapValue = 1 * d / 5;
			} else if (scrollAbs > 300 && scrollAbs < 400) {
				gapValue = 1 * d / 6;
			} else if (scrollAbs > 400 && scrollAbs < 500) {
				gapValue = 1 * d / 7;
			} else if (scrollAbs > 600 && scrollAbs < 700) {
				gapValue = 1 * d / 8;
			} else if (scrollAbs > 700) {
				gapValue = 1 * d / 9;
			}
			if (gapValue == 0) {
				if (d > 0) {
					gapValue = 1;
				} else {
					gapValue = -1;
				}
			}
            // The fraction of gapValue is dropped, so 8.4 moves the view by 8 pixels.
            scrollOffset += gapValue;
            scrollBy(0, (int) gapValue);
            if(elasticityListener != null){
            	elasticityListener.onElasticityChanged(scrollOffset,pullingDown,scrollOffset >= 0,refreshHeight);
            }
        }
    }

    private final int MSG_CLEAR_PRESSED = 1;
    private final int MSG_SCROLL_BACK = 2;
    /**
     * Handler() binds to the looper of the thread that constructs the view. Each MSG_SCROLL_BACK
     * moves scrollOffset one scrollStep toward zero and re-posts itself until zero is reached.
     */
    Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_BACK:
                    // Already at zero, for example after a bottom-pull reset: clear the drag state
                    // and drop any queued scroll-back messages.
                    if (scrollOffset == 0) { // Scroller has been reset
                        isDragging = false;
                        pullingDown = false;
                        pullingUp = false;
                        scrollHandler.removeMessages(MSG_SCROLL_BACK);
                        break;
                    } else if (scrollOffset > 0) { // Scroller is above
                        // A step whose sign does not match the offset would move it away from
                        // zero, so the offset snaps to zero instead. Otherwise the result is
                        // clamped at zero so the last step never overshoots: offset 25 with step
                        // 20 gives 5, then -15, which is clamped to 0.
                        if (scrollStep < 0) {
                            scrollOffset = 0;
                        } else {
                            scrollOffset -= scrollStep;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                        }
                    } else if (scrollStep > 0) { // Scroller is below
                        scrollOffset = 0;
                    } else {
                        scrollOffset -= scrollStep;
                        if (scrollOffset > 0) {
                            scrollOffset = 0;
                        }
                    }
                    // scrollTo sets the absolute vertical scroll to the new offset, whatever the
                    // individual moves during the drag were.
                    scrollTo(0, scrollOffset);
                    if(elasticityListener != null){
                    	elasticityListener.onElasticityChanged(scrollOffset,pullingDown,scrollOffset >= 0,refreshHeight);
                    }
                    if (scrollOffset != 0) {
                        // Continue next scroll back action
                        Message scrollBackMsg = scrollHandler.obtainMessage();
                        scrollBackMsg.what = MSG_SCROLL_BACK;
                        scrollHandler.sendMessage(scrollBackMsg);
                    } else {
                        isDragging = false;
                        // With the content back in place, the list is set to its first or last
                        // item, depending on which end was pulled.
                        if (pullingDown) {
                            setSelection(0);
                        } else if (pullingUp) {
                            setSelection(getCount() - 1);
                        }
                        pullingDown = false;
                        pullingUp = false;
                    }
                    break;

                case MSG_CLEAR_PRESSED:
                    // Clears the pressed highlight of every attached child; only rows currently on
                    // screen are reset.
                    int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        child.setPressed(false);
                    }
                    break;
            }
        }

    };

    /**
     * 
     * Capture when the main list view scrolled to trigger actual drawing
     * 
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	// Loading pauses while the finger scrolls or the list flings, and visible icons are loaded
    	// once scrolling stops. Both branches use the adapter, so it must be set before scroll
    	// state changes arrive.
    	switch (scrollState) {
    	case OnScrollListener.SCROLL_STATE_IDLE:
    		// loading images for sure
    		loadVisibleIcons(); // load immediately.
    		break;
    	case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    	case OnScrollListener.SCROLL_STATE_FLING:
    		adapter.pauseLoading(true);
    		break;
    	default:
    		break;
    	}
    	
    	// The outside listener is called after the icon handling, with the same arguments.
    	if(scrollListener != null){
    		scrollListener.onScrollStateChanged(view, scrollState);
    	}
    }
    
    /**
	 * <br>功能简述: 滚动监听
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
    	if(scrollListener != null){
    		scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    	}
	}
    
 // Load the icons of the visible items one by one if they are not cached.
    private void loadVisibleIcons() {
        // Walks the visible positions, stopping at the adapter's last item if the list reports
        // more positions than there are items. The adapter loads an icon only when its soft
        // reference is missing or has been cleared by the garbage collector. Items must be
        // ItemModel instances; items without an icon model are skipped.
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        for (int i = first; i <= last && i <= (adapter.getItems().size() - 1); i++) {
            ItemModel item = (ItemModel) adapter.getItems().get(i);
            IconModel icon = item.getIconModel();
            if (icon != null) {
                SoftReference<Drawable> iconRef = icon.getIconDrawableRef(); 
                if (iconRef == null || iconRef.get() == null) {
                	adapter.loadIcon(icon, item);
                }
            }
        }
    }
      
}
