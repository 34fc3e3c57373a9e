/*
 * Holds zoom and pan for an ImageZoomView as an Observable. Each setter flags a change only when
 * the value differs, so a later notifyObservers reaches observers only if something really
 * changed. Several setters followed by one call give a single notification.
 */
package com.brilanix.widget;

import java.util.Observable;

/**
 * Zoom and pan of an ImageZoomView. Zoom 1 shows the image fitted to the view. Pan is the point,
 * as a fraction of the view's width and height at zoom 1, that is shown at the view's centre
 * (0.5, 0.5 centres the image). Setters mark the state changed; observers hear of it on
 * notifyObservers().
 */
public class ZoomState extends Observable
{
	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getZoom()
	{
		return mZoom;
	}

	public void setZoom(float zoom)
	{
		if (zoom != mZoom)
		{
			mZoom = zoom;
			setChanged();
		}
	}

	public float getPanX()
	{
		return mPanX;
	}

	public void setPanX(float panX)
	{
		if (panX != mPanX)
		{
			mPanX = panX;
			setChanged();
		}
	}

	public float getPanY()
	{
		return mPanY;
	}

	public void setPanY(float panY)
	{
		if (panY != mPanY)
		{
			mPanY = panY;
			setChanged();
		}
	}
}
