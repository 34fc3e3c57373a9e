/*
 * Supplies four fixed garden drawables to a Gallery, each shown in a fresh ImageView 230 dp wide
 * with the image centered inside it.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brilanix.R;

/**
 * 
 * Show icon view
 * 
 * 
 */
public class AddGardenIconAdapter extends BaseAdapter {
	private int iconGarden[] = { R.drawable.garden1, R.drawable.garden2,
			R.drawable.garden3, R.drawable.garden4 };
	private Context myContext;

	public AddGardenIconAdapter(Context c, int flag) {
		myContext = c;
	}

	@Override
	public int getCount() {
		return iconGarden.length;
	}

	@Override
	public Object getItem(int position) {
		return iconGarden[position];
	}

	@Override
	public long getItemId(int position) {
		// The item ID is the drawable resource ID itself, the same value getItem returns.
		return iconGarden[position];
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call, and convertView is not reused.
		ImageView img = new ImageView(myContext);
		img.setBackgroundColor(Color.TRANSPARENT);
		img.setImageResource(iconGarden[position]);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		img.setLayoutParams(new Gallery.LayoutParams(dip2px(myContext, 230),
				Gallery.LayoutParams.WRAP_CONTENT));
		return img;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 230 dp at density 1.5 gives
		// 345 plus 0.5, which casts to 345.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding in reverse: 100 px at density 1.5 is 66.67, and adding 0.5 then
		// truncating gives 67.
		return (int) (pxValue / scale + 0.5f);
	}
}
