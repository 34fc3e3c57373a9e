/*
 * Passes the two-argument constructor, the one layout inflation calls, up to XCRoundRectImageView;
 * all the clipping and drawing is inherited.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded image of the zone photo popup (R.id.image in popwindow_carmer_dialog). It draws like
 * XCRoundRectImageView; the popup gives it the zoomed copy of the zone photo.
 */
public class XCRoundRectImageDialogView extends XCRoundRectImageView {

	public XCRoundRectImageDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
