/*
 * Keeps the range, the two values and the labels that are set from outside, and works out the
 * geometry (centre, ring radius, thumb size) from the padded view size each time it draws or
 * handles a touch, so a resize needs no extra step. onDraw turns values into angles through
 * angleOf. onTouchEvent grabs the thumb only when a touch lands near the ring, and moveTo turns
 * the touch angle back into a whole value, stores it as the first value and calls the listener.
 * The setters that change the drawing call invalidate; the touch width and the listener need no
 * redraw.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brilanix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Circular dial for the weather adjustment of a schedule. The ring spans 270 degrees, open at the
 * bottom, from the minimum offset (lower left) clockwise to the maximum offset (lower right).
 * Dragging the thumb along the ring moves the value, in whole steps, and reports it to the
 * DragListener in the same units as the offsets. The second value is marked on the ring as the
 * value the dial started from. The scale labels are spread evenly along the ring. With weather
 * adjustment off, or the view disabled, the dial is grey and cannot be dragged.
 */
public class ZJBCircleSeekBar extends View {

	/**
	 * Called only when a drag changes the value, never from setmFirstValue; the value is always a
	 * whole number passed as a float.
	 */
	public interface DragListener {
		void onDrag(ZJBCircleSeekBar seekBar, float value);
	}

	/**
	 * Canvas angles start at 3 o'clock and grow clockwise because y grows downward: 135 is lower
	 * left, and 135 + 270 = 405, the same as 45, is lower right, which leaves a 90-degree gap at
	 * the bottom.
	 */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	private float mMinOffsetValue = 0;
	private float mMaxOffsetValue = 100;
	private int mFirstValue;
	private int mSecondValue;
	/**
	 * isActive compares this with 1, so any other value, not only 0, greys the dial.
	 */
	private int mIsUseWeather;
	private List<String> mScaleList = new ArrayList<String>();
	private float mProgressRealHeight;
	/**
	 * Zero until it is set, and then the thumb radius alone decides how near a touch must be.
	 */
	private int mDrawDragClickWidth;
	private DragListener mDragListener;

	/**
	 * Set by a down event on the ring and cleared on up or cancel; move events only change the
	 * value while it is set.
	 */
	private boolean mDragging;
	private final float mDensity;
	private final RectF mArcRect = new RectF();
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZJBCircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		// Default ring thickness of 8dp, for example 16px at density 2.
		mProgressRealHeight = 8 * mDensity;
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setColor(context.getResources().getColor(R.color.lightgray));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mMarkPaint.setStyle(Paint.Style.STROKE);
		mMarkPaint.setColor(context.getResources().getColor(R.color.lightblack));
		mMarkPaint.setStrokeWidth(2 * mDensity);
		mTextPaint.setColor(context.getResources().getColor(R.color.lightblack));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
	}

	/** 1 when the schedule uses weather adjustment; 0 greys the dial and ignores drags. */
	public void setIsUseWeather(int isUseWeather) {
		mIsUseWeather = isUseWeather;
		invalidate();
	}

	public void setmScaleList(List<String> scaleList) {
		mScaleList = scaleList;
		invalidate();
	}

	public void setMaxOffsetValue(float maxOffsetValue) {
		mMaxOffsetValue = maxOffsetValue;
		invalidate();
	}

	public void setMinOffsetValue(float minOffsetValue) {
		mMinOffsetValue = minOffsetValue;
		invalidate();
	}

	/** The dial value, where the thumb sits. */
	public void setmFirstValue(int firstValue) {
		mFirstValue = firstValue;
		invalidate();
	}

	/** The value the dial started from, marked on the ring. */
	public void setmSecondValue(int secondValue) {
		mSecondValue = secondValue;
		invalidate();
	}

	/** Thickness of the ring in pixels. */
	public void setmProgressRealHeight(float progressRealHeight) {
		mProgressRealHeight = progressRealHeight;
		invalidate();
	}

	/** How far, in pixels, a touch may land from the ring's middle line and still grab it. */
	public void setDrawDragClickWidth(int drawDragClickWidth) {
		mDrawDragClickWidth = drawDragClickWidth;
	}

	public void setmDragListener(DragListener dragListener) {
		mDragListener = dragListener;
	}

	private boolean isActive() {
		return isEnabled() && mIsUseWeather == 1;
	}

	private float thumbRadius() {
		// Never below 12dp, so the thumb stays large enough to grab on a thin ring; at density 2
		// with the default ring this is max(16, 24) = 24px.
		return Math.max(mProgressRealHeight, 12 * mDensity);
	}

	private float ringRadius() {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Taking off the thumb radius keeps the thumb inside the view; a 300x300 view with no
		// padding at density 2 gets 150 - 24 = 126px. Very small views are held at 0.
		return Math.max(0, Math.min(w, h) / 2 - thumbRadius());
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	/** Angle on the ring of a value; values outside the range sit at the nearer end. */
	private float angleOf(float value) {
		float range = mMaxOffsetValue - mMinOffsetValue;
		// When the minimum is not below the maximum, every value maps to the start of the ring.
		// Example: range -50 to 50 and value 0 give fraction 0.5 and angle 135 + 135 = 270,
		// straight up.
		float fraction = range <= 0 ? 0 : (value - mMinOffsetValue) / range;
		fraction = Math.max(0, Math.min(1, fraction));
		return START_ANGLE + SWEEP_ANGLE * fraction;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = centerX();
		float cy = centerY();
		float r = ringRadius();
		// The square that bounds the ring circle; the stroke is centred on the radius, so half its
		// thickness lies on each side.
		mArcRect.set(cx - r, cy - r, cx + r, cy + r);

		int color = getResources().getColor(isActive() ? R.color.maincolor : R.color.gray);
		mTrackPaint.setStrokeWidth(mProgressRealHeight);
		mProgressPaint.setStrokeWidth(mProgressRealHeight);
		mProgressPaint.setColor(color);
		mThumbPaint.setColor(color);

		// The full track is drawn first and the coloured part over it; the coloured sweep is zero
		// at the minimum.
		canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
		float valueAngle = angleOf(mFirstValue);
		canvas.drawArc(mArcRect, START_ANGLE, valueAngle - START_ANGLE, false, mProgressPaint);

		// The starting value: a short tick across the ring.
		double mark = Math.toRadians(angleOf(mSecondValue));
		// The tick reaches one ring thickness inside and one outside the middle line, so it is
		// twice as long as the ring is thick.
		float inner = r - mProgressRealHeight;
		float outer = r + mProgressRealHeight;
		canvas.drawLine(cx + (float) Math.cos(mark) * inner, cy + (float) Math.sin(mark) * inner,
				cx + (float) Math.cos(mark) * outer, cy + (float) Math.sin(mark) * outer, mMarkPaint);

		double thumb = Math.toRadians(valueAngle);
		canvas.drawCircle(cx + (float) Math.cos(thumb) * r, cy + (float) Math.sin(thumb) * r,
				thumbRadius() / 2 + mProgressRealHeight / 2, mThumbPaint);

		// Scale labels inside the ring, from the minimum end to the maximum end.
		int n = mScaleList.size();
		// Labels sit one ring thickness plus one text size inside the ring's middle line.
		float labelRadius = r - mProgressRealHeight - mTextPaint.getTextSize();
		// The ascent is negative and the descent positive, so half their negated sum moves the
		// baseline down until the text is centred on its point, both here and for the centre
		// value.
		float textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
		for (int i = 0; i < n; i++) {
			// The i-th of n labels sits at the fraction i/(n-1) of the sweep, so 5 labels land at
			// 135, 202.5, 270, 337.5 and 405; a single label goes to the top.
			float angle = n == 1 ? START_ANGLE + SWEEP_ANGLE / 2 : START_ANGLE + SWEEP_ANGLE * i / (n - 1);
			double a = Math.toRadians(angle);
			canvas.drawText(mScaleList.get(i), cx + (float) Math.cos(a) * labelRadius,
					cy + (float) Math.sin(a) * labelRadius + textOffset, mTextPaint);
		}
		canvas.drawText(String.valueOf(mFirstValue), cx, cy + textOffset, mTextPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the down event means no more events of that gesture come here, so the
		// touch goes to the views behind the dial or to its parent.
		if (!isActive()) {
			return false;
		}
		float dx = event.getX() - centerX();
		float dy = event.getY() - centerY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float tolerance = Math.max(mDrawDragClickWidth, thumbRadius());
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// The touch's distance from the centre is compared with the ring radius: with a 126px
			// ring and a 24px tolerance, touches from 102 to 150px from the centre grab the thumb.
			// This includes the bottom gap, where moveTo holds the thumb at one end.
			if (Math.abs(distance - ringRadius()) > tolerance) {
				return false;
			}
			mDragging = true;
			// Keep a scrolling parent from taking the drag over.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The thumb jumps to the touched point at once, not only after the first move.
			moveTo(dx, dy);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				moveTo(dx, dy);
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasDragging = mDragging;
			mDragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			return wasDragging;
		default:
			// Other actions, such as a second finger, are claimed only while a drag is under way.
			return mDragging;
		}
	}

	/** Moves the thumb to the ring point nearest the touch, dx/dy from the centre. */
	private void moveTo(float dx, float dy) {
		// With y pointing down, atan2 gives clockwise degrees in (-180, 180]; a touch straight
		// above the centre (dx 0, dy -100) gives -90.
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		// The double modulo brings even negative results into [0, 360): -90 - 135 = -225, then
		// -225 % 360 = -225, then +360 = 135, so the fraction is 135 / 270 = 0.5.
		float fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
		float fraction;
		if (fromStart <= SWEEP_ANGLE) {
			fraction = fromStart / SWEEP_ANGLE;
		} else {
			// In the gap at the bottom the thumb stays at the end it is nearer to, so it does not
			// jump from one end to the other.
			float mid = (mMinOffsetValue + mMaxOffsetValue) / 2;
			// The current value, not the touch, decides which end is kept, so a drag that passes
			// through the gap stays at the end it came from.
			fraction = mFirstValue >= mid ? 1 : 0;
		}
		// Rounds to whole steps: range -50 to 50 at fraction 0.5 gives 0, and at 0.503 it gives
		// round(0.3) = 0 as well.
		int value = Math.round(mMinOffsetValue + (mMaxOffsetValue - mMinOffsetValue) * fraction);
		// Redraws and the listener happen only when the whole value changes, so small moves inside
		// one step are ignored.
		if (value != mFirstValue) {
			mFirstValue = value;
			invalidate();
			if (mDragListener != null) {
				mDragListener.onDrag(this, value);
			}
		}
	}
}
