/*
 * A ScrollLayout that keeps its current page in an instance field: overriding current() and
 * setCurrent() keeps this pager from writing the static index that ScrollLayout.getCurScreen()
 * reports. Each of its own listener interfaces is adapted by wrapping it in the matching
 * ScrollLayout listener, which only forwards the index.
 */
package com.brilanix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal pager of the schedule editor: a ScrollLayout that keeps its page to itself, so the
 * gardens' pager keeps its own, with listener types of its own.
 */
public class ScheduleHotScrollLayout extends ScrollLayout
{
	private int mCurScreen;

	public interface OnScreenChangeListener
	{
		void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad
	{
		void onScreenChange(int currentIndex);
	}

	public ScheduleHotScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnScreenChangeListener(final OnScreenChangeListener listener)
	{
		super.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener()
		{
			public void onScreenChange(int currentIndex)
			{
				listener.onScreenChange(currentIndex);
			}
		});
	}

	public void setOnScreenChangeListenerDataLoad(final OnScreenChangeListenerDataLoad listener)
	{
		super.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad()
		{
			public void onScreenChange(int currentIndex)
			{
				listener.onScreenChange(currentIndex);
			}
		});
	}

	/**
	 * The base constructor already calls setCurrent(0) through this override, so a new pager
	 * starts on page 0 here and leaves the static index alone.
	 */
	@Override
	protected int current()
	{
		return mCurScreen;
	}

	@Override
	protected void setCurrent(int index)
	{
		mCurScreen = index;
	}
}
