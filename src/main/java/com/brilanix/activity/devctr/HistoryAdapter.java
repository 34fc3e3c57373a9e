/*
 * Shows watering-history records as a table in a list view, with a header row followed by one row
 * per record map. getCount adds one to the record count, so list row 0 is the header and row n
 * shows record n-1. getView inflates a row only when none is recycled and caches its five text
 * views in a ViewHolder through the view tag. It then restyles the row on every call, because a
 * recycled view may have been a header or a data row before. Column widths are fixed fractions of
 * the width given to the constructor.
 */
package com.brilanix.activity.devctr;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;

import java.util.ArrayList;
import java.util.HashMap;

class HistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mlist;
	private Context mcontext;
	/**
	 * Pixel width that the columns split as 0.28 + 4 × 0.18 = 1.0. For example, a width of 1000
	 * gives a zone column of 280 px and four columns of 180 px.
	 */
	private int width;

	public HistoryAdapter(Context mContext, ArrayList<HashMap<String, Object>> list, int width) {
		mcontext = mContext;
		mInflater = LayoutInflater.from(mcontext);
		this.mlist = list;
		this.width = width;
	}

	@Override
	public int getCount() {
		// The extra row is the header, so an empty list still produces one row. mlist must not be
		// null.
		return mlist.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter: every position yields null here and 0 as its
		// id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the row root's layout params from XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.s_history_list_adapter, null);
			holder = new ViewHolder();
			holder.zonename = (TextView) convertView.findViewById(R.id.zonename);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.duartion = (TextView) convertView.findViewById(R.id.duration);
			holder.smartWatering = (TextView) convertView.findViewById(R.id.smartWatering);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Maps the list row to the record index, so row 3 shows mlist entry 2. It is read only in
		// the data branch, where position ≥ 1 keeps the index ≥ 0.
		int mPosition = position - 1;
		if (position == 0) {
			convertView.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.maincolor));
			holder.zonename.setGravity(Gravity.CENTER);
			holder.date.setGravity(Gravity.CENTER);
			holder.time.setGravity(Gravity.CENTER);
			holder.duartion.setGravity(Gravity.CENTER);
			holder.smartWatering.setGravity(Gravity.CENTER);
			holder.zonename.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			holder.date.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			holder.time.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			holder.duartion.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			holder.smartWatering.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			holder.zonename.setText("Zone");
			holder.date.setText("Date");
			holder.time.setText("Time");
			holder.duartion.setText("Min.(s)");
			holder.smartWatering.setText("S.W.%");
			holder.zonename.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			holder.duartion.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			holder.smartWatering.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			holder.zonename.setWidth((int) (width * 0.28));
			holder.date.setWidth((int) (width * 0.18));
			holder.time.setWidth((int) (width * 0.18));
			holder.duartion.setWidth((int) (width * 0.18));
			holder.smartWatering.setWidth((int) (width * 0.18));
		} else {
			// Color, gravity and width are all reset here because convertView may be a recycled
			// header row with centred black text.
			holder.zonename.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.gray));
			holder.date.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.gray));
			holder.time.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.gray));
			holder.duartion.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.gray));
			holder.smartWatering.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.gray));
			holder.zonename.setGravity(Gravity.LEFT);
			holder.date.setGravity(Gravity.LEFT);
			holder.time.setGravity(Gravity.CENTER);
			holder.duartion.setGravity(Gravity.CENTER);
			holder.smartWatering.setGravity(Gravity.CENTER);
			holder.zonename.setWidth((int) (width * 0.28));
			holder.date.setWidth((int) (width * 0.18));
			holder.time.setWidth((int) (width * 0.18));
			holder.duartion.setWidth((int) (width * 0.18));
			holder.smartWatering.setWidth((int) (width * 0.18));
			// Each record map must hold non-null "zonename", "date", "time", "sumtime" and
			// "finetune" values, or toString throws a NullPointerException.
			String zonename = mlist.get(mPosition).get("zonename").toString();
			// An empty value leaves the text size untouched, so a recycled header keeps its
			// size-20 header text in that cell.
			textSize(zonename, holder.zonename);
			// The leading space pads every data cell away from its left edge.
			holder.zonename.setText(" " + zonename);

			textSize(mlist.get(mPosition).get("date").toString(), holder.date);
			holder.date.setText(" "+ mlist.get(mPosition).get("date").toString());
			// The "ddd" prefix makes the measured string non-empty, so the time column gets the
			// size-30 text even when the time is empty.
			textSize("ddd" + mlist.get(mPosition).get("time").toString(), holder.time);
			holder.time.setText(" " + mlist.get(mPosition).get("time").toString());
			textSize(mlist.get(mPosition).get("sumtime").toString(), holder.duartion);
			holder.duartion.setText(" " + mlist.get(mPosition).get("sumtime").toString());
			textSize(mlist.get(mPosition).get("finetune").toString(), holder.smartWatering);
			holder.smartWatering.setText(" " + mlist.get(mPosition).get("finetune").toString());
			convertView.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.white));
		}
		return convertView;
	}

	/**
	 * Only the emptiness of text matters, never its length. A null text throws.
	 */
	private void textSize(String text, TextView tv) {
		if(text.length() > 0) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_30));
		}
	}

	/**
	 * Holds the five cell views found once per inflated row.
	 */
	class ViewHolder {
		private TextView zonename;
		private TextView date;
		private TextView time;
		private TextView duartion;
		private TextView smartWatering;
	}
}
