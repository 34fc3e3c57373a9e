/*
 * Builds the rounded clip path again on each size change and applies it around the normal
 * ImageView drawing, so the clip always matches the view's current bounds.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to a rounded rectangle. Only the canvas is clipped: the
 * drawable stays the one that was set, so callers can still cast getDrawable() to BitmapDrawable.
 */
public class XCRoundRectImageView extends ImageView {
	/** Corner radius in dp. */
	private static final float CORNER_DP = 10f;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private final float mRadius;

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converted from dp to pixels once: at density 2.0, the 10dp radius becomes 20px, and it
		// stays fixed for the life of the view.
		mRadius = CORNER_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRect.set(0, 0, w, h);
		// The reset is needed because without it addRoundRect would add a second outline next to
		// the old one after a resize.
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring the canvas keeps the clip from applying to anything drawn on the
		// same canvas after this view's content.
		int saved = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
