/*
 * Hosts a front view and, to its right, a back view, and reveals the back view by scrolling the
 * whole row left by up to the back view's width. Touches pass through until a drag is clearly
 * horizontal. The drag then scrolls directly, and a release animates to fully open or fully closed
 * with the Scroller stepped in computeScroll. Every scroll change, dragged or animated, goes
 * through updateStatus, which derives Close, Swiping or Open from the scroll position and reports
 * changes to the SwipeListener.
 */
package com.brilanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Swipe-to-reveal row. The first child is the back view (e.g. a copy button, wrap_content wide),
 * the second child is the front view, which fills the row. The back view sits just right of the
 * front view and is revealed by swiping the row to the left; releasing snaps it open or closed.
 */
public class SwipeLayout extends FrameLayout implements SwipeLayoutInterface
{
	private static final int SNAP_VELOCITY = 600;

	public enum Status
	{
		Close, Swiping, Open
	}

	public interface SwipeListener
	{
		void onStartOpen(SwipeLayout swipeLayout);

		void onStartClose(SwipeLayout swipeLayout);

		void onOpen(SwipeLayout swipeLayout);

		void onClose(SwipeLayout swipeLayout);
	}

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;
	private Status mStatus = Status.Close;
	private SwipeListener mSwipeListener;

	public SwipeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public View getFrontView()
	{
		return getChildAt(1);
	}

	private View getBackView()
	{
		return getChildAt(0);
	}

	/** How far the row slides: the width of the back view. */
	private int getRange()
	{
		return getBackView().getMeasuredWidth();
	}

	public void setSwipeListener(SwipeListener listener)
	{
		mSwipeListener = listener;
	}

	@Override
	public Status getCurrentStatus()
	{
		return mStatus;
	}

	@Override
	public void close()
	{
		close(true);
	}

	public void close(boolean animate)
	{
		if (animate)
		{
			smoothScrollTo(0);
		} else
		{
			mScroller.abortAnimation();
			scrollTo(0, 0);
			updateStatus();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		getFrontView().layout(0, 0, width, b - t);
		// The back view starts just past the right edge, so scrollX from 0 up to the back view's
		// width slides it into view.
		getBackView().layout(width, 0, width + getRange(), b - t);
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			// Status follows animated snaps too, so the listener hears onOpen or onClose when a
			// snap ends.
			scrollTo(mScroller.getCurrX(), 0);
			updateStatus();
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		track(ev);
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Every gesture starts undragged and is measured from its down point.
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfHorizontal(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		track(ev);
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Touches that reach the row directly must still pass the horizontal slop test before
			// they scroll.
			if (!mDragging && !startDragIfHorizontal(ev))
				break;
			int dx = (int) (mLastX - ev.getX());
			mLastX -= dx;
			mScroller.abortAnimation();
			// A drag takes over from any running snap and keeps the scroll between closed (0) and
			// fully open.
			scrollTo(Math.max(0, Math.min(getRange(), getScrollX() + dx)), 0);
			updateStatus();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging)
			{
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				// The row opens on a leftward fling, or, when there is no rightward fling, if it
				// is more than half open. With a 200 px back view, scrollX 120 opens, scrollX 80
				// closes, and a rightward fling at 800 px/s closes from anywhere.
				boolean open = velocityX < -SNAP_VELOCITY
						|| (velocityX <= SNAP_VELOCITY && getScrollX() > getRange() / 2);
				smoothScrollTo(open ? getRange() : 0);
			}
			mDragging = false;
			// The tracker is released after every gesture, dragged or not; track() obtains a new
			// one on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	/** Starts a drag once the finger has moved past the touch slop, more sideways than up or down. */
	private boolean startDragIfHorizontal(MotionEvent ev)
	{
		float dx = Math.abs(ev.getX() - mDownX);
		// The horizontal distance from the down point must beat both the slop and the vertical
		// distance, so a mostly vertical move is left to the parent.
		if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY))
		{
			mDragging = true;
			mLastX = ev.getX();
			// Once the row is dragging, this keeps the parent from taking the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	private void track(MotionEvent ev)
	{
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void smoothScrollTo(int x)
	{
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
		invalidate();
	}

	/** Works out the status from the scroll position and tells the listener when it changes. */
	private void updateStatus()
	{
		int x = getScrollX();
		// Close and Open are the two ends; anything between them is Swiping.
		Status status = x <= 0 ? Status.Close : (x >= getRange() ? Status.Open : Status.Swiping);
		if (status == mStatus)
			return;
		Status old = mStatus;
		mStatus = status;
		if (mSwipeListener == null)
			return;
		// Leaving Close reports the start of opening, and leaving Open the start of closing. A
		// jump straight from one end to the other, as close(false) makes from Open, reports only
		// the end it reaches.
		if (status == Status.Swiping)
		{
			if (old == Status.Close)
			{
				mSwipeListener.onStartOpen(this);
			} else
			{
				mSwipeListener.onStartClose(this);
			}
		} else if (status == Status.Open)
		{
			mSwipeListener.onOpen(this);
		} else
		{
			mSwipeListener.onClose(this);
		}
	}
}
