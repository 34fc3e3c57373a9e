/*
 * Turns touches on a view into changes of a ZoomState. A move with two or more pointers scales the
 * zoom by how much the distance between the first two pointers changed, and a one-pointer move
 * shifts the pan. After each change it calls notifyObservers, which lets an observing
 * ImageZoomView redraw. Every zoom change is also passed to FineTuneActivity.changeTvZoom.
 */
package com.brilanix.widget;

import android.view.MotionEvent;
import android.view.View;

import com.brilanix.activity.devctr.FineTuneActivity;

/**
 * Touch listener for an ImageZoomView: one finger pans the image, two fingers pinch its zoom.
 * Every zoom change is shown as a percentage through FineTuneActivity.changeTvZoom.
 */
public class SimpleZoomListener implements View.OnTouchListener
{
	private ZoomState mState;
	private float mLastX;
	private float mLastY;
	private float mLastSpan;

	public void setZoomState(ZoomState state)
	{
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (mState == null)
			return false;
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastSpan = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on panning from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2)
			{
				float span = span(event);
				if (mLastSpan > 0 && span > 0)
				{
					// Zoom follows the ratio of the spans: fingers 100 px apart moving to 150 px
					// take zoom 1 to 1.5.
					mState.setZoom(mState.getZoom() * span / mLastSpan);
					mState.notifyObservers();
					FineTuneActivity.changeTvZoom(mState.getZoom());
				}
				mLastSpan = span;
			} else if (v.getWidth() > 0 && v.getHeight() > 0)
			{
				float zoom = mState.getZoom();
				// Pixel movement is divided by view size times zoom to get a pan fraction. In a
				// 1000 px wide view at zoom 2, dragging 100 px right lowers panX by 0.05, which
				// ImageZoomView turns back into the image moving 100 px right.
				mState.setPanX(mState.getPanX() - (event.getX() - mLastX) / (v.getWidth() * zoom));
				mState.setPanY(mState.getPanY() - (event.getY() - mLastY) / (v.getHeight() * zoom));
				mState.notifyObservers();
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}

	private static float span(MotionEvent event)
	{
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
