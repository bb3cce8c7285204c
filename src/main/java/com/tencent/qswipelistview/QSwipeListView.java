/*
 * A ListView whose rows can be dragged left to uncover a strip at their right edge, swipeWidth
 * wide, which is 34% of the screen width. onInterceptTouchEvent records the touched row and the
 * down point, and takes the gesture once it has moved more than 5 px. onTouchEvent then decides
 * the direction through detectSwipeDirection, moves the row with the finger while the swipe is
 * horizontal, and opens or closes the row on release. isOpen, swipedView and lastSwipedView are
 * shared across these steps. An open row is closed by a release, by a vertical drag, or by swiping
 * another row. ScrollHandler animates each open and close by stepping the row's scrollX every 15
 * ms.
 */
package com.tencent.qswipelistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

public class QSwipeListView extends ListView {
	private View lastSwipedView = null;
	private View swipedView = null;
	/**
	 * null until the direction of the current gesture is decided, then true for horizontal and
	 * false for vertical.
	 */
	private Boolean horizontalSwipe = false;
	private float downX = 0;
	private float downY = 0;
	private int swipeWidth = 0;

	private boolean isOpen = false;
	/** false while the current gesture began outside the rows, so that it swipes no row */
	private boolean gestureOnRow = false;

	private final double swipeRatio = 0.34;

	public QSwipeListView(Context context) {
		this(context, null);
	}

	public QSwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// For example, a screen 1080 px wide gives swipeWidth = (int) 367.2 = 367.
		swipeWidth = (int) (dm.widthPixels * swipeRatio);

		initStyle(context);
	}

	protected void initStyle(Context context) {
		this.setDivider(new ColorDrawable(Color.LTGRAY));
		this.setDividerHeight(1);
		this.setSelector(android.R.color.transparent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

		Boolean isInSwipeState = false;
		int action = motionEvent.getAction();
		float curX = motionEvent.getX();
		float curY = motionEvent.getY();
		int curItemPos = pointToPosition((int) curX, (int) curY);

		// if on invalid position, unnecessary to compute; a gesture begun there swipes no row
		if (curItemPos < 0) {
			if (action == MotionEvent.ACTION_DOWN) {
				gestureOnRow = false;
			}
			return super.onInterceptTouchEvent(motionEvent);
		}
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Clearing the direction makes every gesture decide it afresh.
			horizontalSwipe = null;
			gestureOnRow = true;
			downX = curX;
			downY = curY;

			// Child indexes count only visible rows, so the adapter position is offset by the
			// first visible one. The previous row is kept in lastSwipedView so that a row left
			// open can be closed.
			View clickedView = getChildAt(curItemPos - getFirstVisiblePosition());
			lastSwipedView = swipedView;
			swipedView = clickedView;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = curX - downX;
			float dy = curY - downY;
			// A move over 5 px on either axis makes the list take the gesture from its children,
			// so the following events go to onTouchEvent.
			Boolean horizontalMove = Math.abs(dx) > 5;
			Boolean verticalMove = Math.abs(dy) > 5;
			isInSwipeState = (horizontalMove || verticalMove);
			break;
		case MotionEvent.ACTION_UP:
			// A release while a row is open closes it. After this gesture's down, lastSwipedView
			// holds the row that was swiped before.
			if (isOpen) {
				closeView(lastSwipedView);
			}
			break;
		default:
			break;
		}

		if (!isInSwipeState) {
			return super.onInterceptTouchEvent(motionEvent);
		} else {
			return isInSwipeState;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {		  
        Boolean consumeTouchEvent = false;
        
	    float curX = motionEvent.getX();
        float curY = motionEvent.getY();
        int action = motionEvent.getAction();
        int curItemPos = pointToPosition((int) curX, (int) curY);
        
        //a gesture begun outside the rows, or a move outside them, is left to ListView; a swipe still ends there
        if(!gestureOnRow || curItemPos < 0 && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(motionEvent);
        }               
                
	    switch (action) {
        case MotionEvent.ACTION_MOVE:
            float dx = curX - downX;
            float dy = curY - downY;
            consumeTouchEvent = handleDrag(dx, dy);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            consumeTouchEvent = finishSwipe(curX);
            break;
        default:
            break;
        }
        
        // Events not consumed here, including ACTION_DOWN, get ListView's normal handling.
        return !consumeTouchEvent ? super.onTouchEvent(motionEvent) : consumeTouchEvent;        
	}

	private Boolean handleDrag(float dx, float dy) {
		Boolean consumeTouchEvent = false;
		Boolean swipeDetected = false;
		swipeDetected = detectSwipeDirection(dx, dy);

		// The direction is checked again on every move from the total offset since the down. A
		// move with no clear direction keeps the one already decided.
		if (horizontalSwipe != null || swipeDetected) {
			if (horizontalSwipe) {
				consumeTouchEvent = scrollItem(dx);
			} else {
				if (isOpen) {
					closeView(lastSwipedView);
				}
			}
		}
		return consumeTouchEvent;
	}
	
	private Boolean scrollItem(float dx) {
		Boolean consumeTouchEvent = false;
		if (isOpen) {
			closePreviousItem(dx);
			dx = adjustOffset(dx);
		}
		
		// dx runs from 0 (closed) to -swipeWidth (fully open), and outside that range the row
		// stays where it was. With swipeWidth 367, dx = -100 scrolls the row to 100.
		if (dx > 0 || dx < -swipeWidth) {
			// if exceed, do nothing
		} else {
			swipedView.scrollTo((int) -dx, 0);
			consumeTouchEvent = true;
		}
		
		return consumeTouchEvent;
	}


	private float adjustOffset(float dx) {
		// Dragging the row that is already open starts from its open position. With swipeWidth
		// 367, a drag of +100 gives -267 and scrolls the row to 267.
		return lastSwipedView == swipedView ? (dx - swipeWidth) : dx;
	}

	private Boolean closePreviousItem(float dx) {
		Boolean consumeTouchEvent = false;
		//if another item has been slid open, recover that item
		if (lastSwipedView != swipedView) {
			closeView(lastSwipedView);
			consumeTouchEvent = true;
		}
		
		return consumeTouchEvent;
	}

	private Boolean finishSwipe(float curX) {
		Boolean consumeTouchEvent = false;
		Boolean slideToShow = false;
		resetPressedState();
		if (horizontalSwipe != null && horizontalSwipe) {
			// To open, the release must be more than swipeWidth * 0.34 left of the down point,
			// which is over 124.78 px when swipeWidth is 367. If a row was already open, any
			// horizontal release closes it instead.
			slideToShow = (downX - curX) > swipeWidth * swipeRatio;
			if (isOpen) {
				closeView(lastSwipedView);
				consumeTouchEvent = true;
			} else if (slideToShow) {
				// the drag has moved far enough, slide to show item
				openView(swipedView);
			} else {
				//the drag didn't move far enough, recover item
				closeView(swipedView);
			}
			consumeTouchEvent = true;
		}
		return consumeTouchEvent;
	}
	
	
	private boolean detectSwipeDirection(float dx, float dy) {
		boolean isValidSwipeDirection = true;
		// A direction counts only when its offset is over 10 px and more than twice the other. dx
		// = -30, dy = 10 is horizontal, while dx = 15, dy = 10 is neither.
		Boolean horizontalMove = Math.abs(dx) > Math.abs(dy) * 2;
		Boolean verticalMove = Math.abs(dy) > Math.abs(dx) * 2;
		Boolean horizontalMovedDetected = Math.abs(dx) > 10 && horizontalMove;
		Boolean verticalMovedDetected = Math.abs(dy) > 10 && verticalMove;
		// allow horizontal slide or drag item page
		if (horizontalMovedDetected) {
			horizontalSwipe = true;
		} else if (verticalMovedDetected) {
			horizontalSwipe = false;
		} else {
			isValidSwipeDirection = false;
		}
		return isValidSwipeDirection;
	}

	private void resetPressedState() {
		if (swipedView != null) {
			swipedView.setPressed(false);
		}
		setPressed(false);
		refreshDrawableState();
		invalidate();
	}

	private void openView(View view) {
		if (view != null) {
			// Each open or close gets a new ScrollHandler, so the isAnimating and step state of
			// one animation never affects another. arg1 is the start scrollX and arg2 the target.
			Message msg = new ScrollHandler().obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = swipeWidth;
			msg.sendToTarget();
			isOpen = true;
		}
	}

	private void closeView(View view) {
		// Nothing is closed before any row has been touched, because swipedView is still null
		// then.
		if (swipedView != null && view != null) {
			Message msg = new ScrollHandler().obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
			isOpen = false;
		}
	}

	// scrolls a view horizontally from arg1 to arg2 in small timed steps
	static class ScrollHandler extends Handler {
		
		private final int mDuration = 100;
		private final int frameDelay = 15;
		private boolean isAnimating = false;
		int scrollStep = 0;
		int fromX = 0;
		int toX = 0;
		View view = null;

		ScrollHandler() {
			
		}

		@Override
		public void handleMessage(Message msg) {
			 if(msg == null) {
				 return;	
			 }
			 
			 super.handleMessage(msg);
			 
			 // A scrollStep of 0 means idle. The first message starts a scroll, and the delayed
			 // messages that follow continue it.
			 if(scrollStep == 0) {
				 if(startScroll(msg)){
					 advanceScroll();
				 }
			 } else {
				 advanceScroll();
			 }
		}
		
		private Boolean startScroll(Message msg) {
				Boolean startSucessed = false;
				
				if (msg != null && !isAnimating) {
					isAnimating = true;
					fromX = msg.arg1;
					toX = msg.arg2;
					view = (View) msg.obj;
					scrollStep = computeStep(msg);
					startSucessed = true;
				}
				return startSucessed;
		}

		private int computeStep(Message msg) {
			//calculate the scroll step from frame delay, distance and duration
			double step = frameDelay * (toX - fromX) / (double) mDuration;
			Boolean smallNegativeStep = step < 0 && step > -1;
			Boolean smallPositiveStep = step > 0 && step < 1;
			if (smallNegativeStep) {
				return -1;
			} else if (smallPositiveStep) {
				return 1;
			} else {
				return (int) step;
			}
		}
		
		private void advanceScroll() {
			if (scrollStep != 0) {
				fromX += scrollStep;

				// The last step is clamped to toX. Going from 0 toward 367 in steps of 55, the
				// seventh step would reach 385 and is set to 367 instead.
				Boolean scrollForward = scrollStep >= 0 && fromX >= toX;
				Boolean scrollBackward = scrollStep <= 0 && fromX <= toX;
				
				if (scrollForward || scrollBackward) {
					// scrolled to final position
					fromX = toX;
					view.scrollTo(fromX, 0);
					view.invalidate();
					finishScroll();				
				} else {
					//scroll to fromX
					view.scrollTo(fromX, 0);
					view.invalidate();
					//loop to scroll next frame
					sendEmptyMessageDelayed(0, frameDelay);
				}
			}
		}

		private void finishScroll() {
		    isAnimating = false;
			scrollStep = 0;
		}

	}

}
