/*
 * Backs the schedule list with one header row followed by one row per display map built by
 * ScheduleAllPlanActivity.getAllPlanInfo. getView reuses inflated rows through ViewHolder and
 * restyles every row on each call, since a recycled view may last have shown the header or a data
 * row. Column widths are fixed shares of the screen width passed in.
 */
package com.brilanix.activity.devctr;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;

import java.util.ArrayList;
import java.util.HashMap;

class ScheduleAllPlanAdapter extends BaseAdapter{
	
	private ArrayList<HashMap<String, Object>> planInfo;
	private LayoutInflater mInflater;
    private Context mContext;
    private int width;
    View view = null;
    
    public ScheduleAllPlanAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> planInfo,int width) {
    	this.mContext = mContext;
    	this.planInfo = planInfo;
    	this.mInflater=LayoutInflater.from(mContext);
    	this.width = width;
	}
	
	/**
	 * Data row n sits at position n+1; getView subtracts one before reading planInfo, and the
	 * activity's click handler relies on the same offset.
	 */
	@Override
	public int getCount() {
		// One extra row for the header
		return planInfo.size()+1;
	}

	/**
	 * getItem and getItemId carry no data; the activity reads the tapped schedule from its own
	 * JSON array instead.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Views are looked up once per inflation and cached in the tag, so later calls only rebind
		// them.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.schedule_all_plan_adapter, null);
		    holder = new ViewHolder();
			
		    holder.zoneName = (TextView) convertView.findViewById(R.id.zone_name);
		    holder.weeks = (TextView) convertView.findViewById(R.id.week);
		    holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
		    holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The header branch sets gravity, text size, colours and backgrounds that the data branch
		// must overwrite, because a recycled header view can be rebound as a data row.
		if(position == 0){
			holder.zoneName.setGravity(Gravity.CENTER);
			holder.weeks.setGravity(Gravity.CENTER);
			holder.startTime.setGravity(Gravity.CENTER);
			holder.zoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			holder.weeks.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			holder.startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			holder.zoneName.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			holder.weeks.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			holder.startTime.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			holder.zoneName.setText("Zone");
			holder.weeks.setText("Day");
			holder.startTime.setText("Schedule (Time-Min.)");
			holder.layout.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.maincolor));
			holder.zoneName.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.maincolor));
			// The three shares make up the full width; on a 1080-pixel screen they give 356, 237
			// and 486 pixels after truncation.
			holder.zoneName.setWidth((int)(width*0.33));
			holder.weeks.setWidth((int)(width*0.22));
			holder.startTime.setWidth((int)(width*0.45));
		}else{
			holder.layout.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.white));
			position=position-1;
			holder.zoneName.setGravity(Gravity.LEFT);
			holder.weeks.setGravity(Gravity.LEFT);
			holder.startTime.setGravity(Gravity.LEFT);
			holder.zoneName.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			holder.zoneName.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.buy0));
			holder.weeks.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.gray));
			holder.startTime.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.gray));
			holder.zoneName.setWidth((int)(width*0.33));
			holder.weeks.setWidth((int)(width*0.22));
			holder.startTime.setWidth((int)(width*0.45));
			// Each cell's text size is chosen from its text's length before that text, prefixed
			// with a space, is set.
			textSize(planInfo.get(position).get("zonename").toString(),holder.zoneName);
			holder.zoneName.setText(" "+planInfo.get(position).get("zonename").toString());
			textSize(planInfo.get(position).get("weeks").toString(),holder.weeks);
			holder.weeks.setText(" "+planInfo.get(position).get("weeks").toString());
			textSize(planInfo.get(position).get("start_times").toString(),holder.startTime);
			holder.startTime.setText(" "+planInfo.get(position).get("start_times").toString());
		}
		return convertView;
	}
	
	/**
	 * Applies the tvname_byte_size_30 dimension, replacing it with tvname_byte_size_50 only when
	 * the text is longer than 50 characters.
	 */
	private void textSize(String strName,TextView tvZoneName){
		tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_30));
		if(strName.length()>50 ){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_50));
		}
	}
	
	/**
	 * Holds the views found in one inflated row and is stored as that row's tag.
	 */
	class ViewHolder{
		private TextView zoneName;
		private TextView weeks;
		private TextView startTime;
		private TextView duration;
		private LinearLayout layout;
	}

}
