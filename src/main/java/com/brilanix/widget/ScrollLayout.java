/*
 * Lays out its children as full-size pages side by side and moves between them by scrolling
 * itself. A drag scrolls directly. On release, a fling or the nearest page picks the target, and
 * snapToScreen animates to it with the Scroller that computeScroll steps frame by frame.
 * changeScreen then records the new index and tells both listeners. The index goes through
 * current() and setCurrent(), which here use one static field shared by every ScrollLayout that
 * doesn't override them.
 */
package com.brilanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: every child is one full-size page, laid side by side. A swipe snaps to the
 * next or previous page, and both screen-change listeners are told each new page index. The
 * current page is kept in a static field so it can be read with getCurScreen() from code that has
 * no reference to the layout.
 */
public class ScrollLayout extends ViewGroup
{
	/**
	 * This is in pixels per second, since velocities are computed over 1000 ms; a release faster
	 * than this turns one page however short the drag was.
	 */
	private static final int SNAP_VELOCITY = 600;

	private static int mCurScreen = 0;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mDragging;
	private OnScreenChangeListener mOnScreenChangeListener;
	private OnScreenChangeListenerDataLoad mOnScreenChangeListenerDataLoad;

	public interface OnScreenChangeListener
	{
		void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad
	{
		void onScreenChange(int currentIndex);
	}

	public ScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A new layout starts on its first page.
		setCurrent(0);
	}

	public static int getCurScreen()
	{
		return mCurScreen;
	}

	public int getCurrentScreenIndex()
	{
		return current();
	}

	/** The page showing; ScrollLayout keeps it in the static field. */
	protected int current()
	{
		return mCurScreen;
	}

	protected void setCurrent(int index)
	{
		mCurScreen = index;
	}

	/** Shows the given page at once, without telling the listeners. */
	public void setCurrentScreenIndex(int index)
	{
		if (index == current())
			return;
		mScroller.abortAnimation();
		setCurrent(index);
		scrollTo(index * getWidth(), 0);
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener)
	{
		mOnScreenChangeListener = listener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener)
	{
		mOnScreenChangeListenerDataLoad = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every page is measured to exactly the layout's own size, whatever its layout params ask
		// for.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			// Page i spans i * width to (i + 1) * width; with width 480 and three pages they start
			// at 0, 480 and 960, and scrollX 960 shows the third.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// The pages may have been rebuilt with fewer children, or the width may have changed.
		if (getChildCount() > 0 && current() > getChildCount() - 1)
		{
			// changeScreen notifies the listeners, so cutting the page count below the current
			// page reports the last page.
			changeScreen(getChildCount() - 1);
		}
		// Re-aligns to the current page after a resize, but leaves a running snap animation alone
		// so it isn't cut short.
		if (mScroller.isFinished())
		{
			scrollTo(current() * width, 0);
		}
	}

	@Override
	public void computeScroll()
	{
		// The framework calls this while drawing; each call moves to the Scroller's next position
		// and posts another frame until the animation ends.
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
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
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is still animating is taken at once, so the user can
			// catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a horizontal movement past the touch slop takes the gesture from the children,
			// which then get a cancel; plain taps stay with them.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop)
			{
				mDragging = true;
				mLastMotionX = ev.getX();
			}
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
			mScroller.abortAnimation();
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// dx is positive when the finger moves left, which scrolls towards later pages.
			// Subtracting the truncated dx keeps the fraction for the next move: last 100.0 and
			// now 97.6 give dx 2, and last becomes 98.0.
			int dx = (int) (mLastMotionX - ev.getX());
			mLastMotionX -= dx;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// The scroll stays between the first and the last page.
			scrollTo(Math.max(0, Math.min(maxX, getScrollX() + dx)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			int target;
			// A positive velocity means the finger moved right, so it goes back a page; at either
			// end a fling falls through to the nearest page.
			if (velocityX > SNAP_VELOCITY && current() > 0)
			{
				target = current() - 1;
			} else if (velocityX < -SNAP_VELOCITY && current() < getChildCount() - 1)
			{
				target = current() + 1;
			} else
			{
				// Rounds to the nearest page: scrollX 700 with width 480 gives (700 + 240) / 480 =
				// 1.
				target = getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : current();
			}
			snapToScreen(target);
			// The tracker is released after each gesture; track() obtains a new one on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	private void track(MotionEvent ev)
	{
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void snapToScreen(int whichScreen)
	{
		// Clamps to the existing pages; with no children the clamp gives max(0, -1) = 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0);
		invalidate();
		changeScreen(whichScreen);
	}

	private void changeScreen(int index)
	{
		// Repeating the current index notifies no one; otherwise the plain listener hears first,
		// then the data-load one.
		if (index == current())
			return;
		setCurrent(index);
		if (mOnScreenChangeListener != null)
		{
			mOnScreenChangeListener.onScreenChange(index);
		}
		if (mOnScreenChangeListenerDataLoad != null)
		{
			mOnScreenChangeListenerDataLoad.onScreenChange(index);
		}
	}
}
