/*
 * Draws a bitmap scaled to fit the view, then zoomed and panned by a ZoomState that it observes.
 * setZoomState moves the observer registration from the old state to the new one. Each
 * notification from the state only invalidates the view, so onDraw reads the zoom and pan afresh
 * on every frame. Nothing is drawn until both a bitmap that isn't recycled and a state are set.
 */
package com.brilanix.widget;

import java.util.Observable;
import java.util.Observer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a bitmap fitted to the view, scaled by the ZoomState's zoom and moved by its pan, and
 * redraws whenever the observed ZoomState changes.
 */
public class ImageZoomView extends View implements Observer
{
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mDst = new RectF();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap)
	{
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state)
	{
		if (mState != null)
		{
			mState.deleteObserver(this);
		}
		mState = state;
		if (mState != null)
		{
			mState.addObserver(this);
		}
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mBitmap == null || mBitmap.isRecycled() || mState == null)
			return;
		int vw = getWidth();
		int vh = getHeight();
		// The smaller ratio fits the whole bitmap inside the view: a 2000x500 bitmap in a 1000x500
		// view gives min(0.5, 1) = 0.5, so it is drawn at 1000x250.
		float fit = Math.min((float) vw / mBitmap.getWidth(), (float) vh / mBitmap.getHeight());
		float w = mBitmap.getWidth() * fit;
		float h = mBitmap.getHeight() * fit;
		float zoom = mState.getZoom();
		// At zoom 1 the fitted image is centred; the pan point lands on the view's centre.
		float left = vw / 2f + ((vw - w) / 2f - mState.getPanX() * vw) * zoom;
		float top = vh / 2f + ((vh - h) / 2f - mState.getPanY() * vh) * zoom;
		// With that example, pan (0.5, 0.5) and zoom 2: left = 500 + (0 - 500) * 2 = -500 and top
		// = 250 + (125 - 250) * 2 = 0, so the 2000x500 rectangle stays centred on (500, 250).
		mDst.set(left, top, left + w * zoom, top + h * zoom);
		canvas.drawBitmap(mBitmap, null, mDst, mPaint);
	}
}
