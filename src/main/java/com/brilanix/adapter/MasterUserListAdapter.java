/*
 * Lists master user accounts under a fixed "Client Account" header row, so the count is one more
 * than the entries and position p shows entry p-1. Each entry map supplies "email" for the text
 * and "id", which is compared with the current user's ID. The matching row gets a white background
 * and the others a transparent one. The header, plus one more row when the current user is both
 * main and sub, is restyled bold and centred on the main colour.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.text.TextPaint;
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

public class MasterUserListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context mcontext;
	private ArrayList<HashMap<String, Object>> masterUserInfos;
	public MasterUserListAdapter(Context context,ArrayList<HashMap<String, Object>> masterUserInfos)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		this.masterUserInfos = masterUserInfos;
	}
	
	@Override
	public int getCount()
	{
		int count = masterUserInfos.size();
		count = count + 1;
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for the header; with two entries the items sit at positions 1 and 2.
		return position == 0 ? null : masterUserInfos.get(position - 1);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.master_user_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.master_user_name = (TextView) convertView
					.findViewById(R.id.master_user_name);
			convertView.setTag(viewHolder); 
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(position==0)
		{
			viewHolder.master_user_name.setText("Client Account");
		}
		else
		{
			viewHolder.master_user_name.setText(masterUserInfos.get(position-1).get("email").toString());
			// A missing "id" throws NullPointerException and a non-numeric one
			// NumberFormatException.
			int rowUserId = Integer.parseInt(masterUserInfos.get(position-1).get("id").toString());
			int currUserId = BrilanixApp.getUserID();
			if(rowUserId == currUserId)
			{
				convertView.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.white));
			}
			else
			{
				convertView.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.transparent));
			}
		}
		
		// Runs after the background was chosen, so the main colour replaces white or transparent
		// here. With three entries, size()-1 is position 2, which shows the second entry.
		if(position == 0 || (position == (masterUserInfos.size()-1) && BrilanixApp.getCurrIsMain() && BrilanixApp.getCurrIsSub()))
		{
			viewHolder.master_user_name.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.white));
			TextPaint tp = viewHolder.master_user_name.getPaint();
			tp.setFakeBoldText(true);
			viewHolder.master_user_name.setGravity(Gravity.CENTER);
			convertView.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.maincolor));
		}
		else
		{
			// A recycled header row takes the plain styling of the layout back.
			viewHolder.master_user_name.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.black));
			viewHolder.master_user_name.getPaint().setFakeBoldText(false);
			viewHolder.master_user_name.setGravity(Gravity.TOP | Gravity.START);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the one TextView so findViewById runs only when a row is inflated.
	 */
	class ViewHolder 
	{
		public TextView master_user_name;
	}

}
