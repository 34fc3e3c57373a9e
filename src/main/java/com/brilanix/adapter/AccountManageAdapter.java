/*
 * Fills an account-management menu list from a list of strings, one row per entry, with a view
 * holder kept in each row's tag. getView first resets every part of a reused row to visible. It
 * then applies position-based rules that hide rows according to the main and sub flags and the
 * current user ID read from BrilanixApp. It also shows a red point on one row when the flag string
 * passed in is "true".
 */
package com.brilanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;

import java.util.List;

/**
 * @ClassName: AccountManageAdapter
 * @Description: show account manage list
 * 
 */
public class AccountManageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mcontext;
	private List<String> mlist;
	/**
	 * Compared case-insensitively with "true" in getView; any other value, including the default
	 * "false", keeps the red point hidden.
	 */
	private String message = "false";



	public AccountManageAdapter(Context c, List<String> list, String flag) {
		mInflater = LayoutInflater.from(c);
		mcontext = c;
		mlist = list;
		message = flag;

	}

	@Override
	public int getCount() {

		// The row count follows the list exactly, so hidden rows still count and keep their
		// positions.
		return mlist.size();

	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.s_account_item, null);

			holder = new ViewHolder();
			holder.mtvitem_name = (TextView) convertView
					.findViewById(R.id.list_item_name);
			holder.message_redPoint = (TextView) convertView
					.findViewById(R.id.list_item_red_point_message);
			holder.line = convertView.findViewById(R.id.account_line);
			holder.mivitem_img = (ImageView) convertView
					.findViewById(R.id.list_item_imag);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mtvitem_name.setText(mlist.get(position).toString());
		// A recycled row may have been hidden at its earlier position; the rules below hide it again.
		convertView.setVisibility(View.VISIBLE);
		holder.mtvitem_name.setVisibility(View.VISIBLE);
		holder.mivitem_img.setVisibility(View.VISIBLE);
		holder.line.setVisibility(View.VISIBLE);
        // Only the seventh row (position 6) can show the red point. Every other row, and row 6
        // when the flag is not "true", has it set to GONE so a recycled row drops it.
        if (position == 6 && message.equalsIgnoreCase("true")) {
            holder.message_redPoint.setVisibility(View.VISIBLE);
        } else {
            holder.message_redPoint.setVisibility(View.GONE);
        }

		//hide menu
		if (!BrilanixApp.getCurrIsMain() && BrilanixApp.getCurrIsSub() && (position == 5 || position == 3 || position == 1)) {
			// When the current account is sub but not main, rows 1, 3 and 5 are hidden; the chain
			// below can hide further rows on its own.
			holder.mivitem_img.setVisibility(View.GONE);
			holder.mtvitem_name.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			convertView.setMinimumHeight(0);
			convertView.setVisibility(View.GONE);
		}

		// The chain picks one rule: not sub hides rows 2 and 4; otherwise main hides row 2;
		// otherwise, if the current user's ID differs from getUserIdChange, rows 1, 3 and 5 are
		// hidden. For example, a sub account that is also main loses only row 2 here.
		if (!BrilanixApp.getCurrIsSub() && (position == 2 || position == 4)) {
			convertView.setVisibility(View.GONE);
			holder.mtvitem_name.setVisibility(View.GONE);
			holder.mivitem_img.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			convertView.setMinimumHeight(0);

		} else if (BrilanixApp.getCurrIsMain() && (position == 2)) {
			convertView.setVisibility(View.GONE);
			holder.mtvitem_name.setVisibility(View.GONE);
			holder.mivitem_img.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			convertView.setMinimumHeight(0);

		} else if (BrilanixApp.getCurrUser().GetUserID() != BrilanixApp.getUserIdChange()
				&& (position == 5 || position == 3 || position == 1)) {
			convertView.setVisibility(View.GONE);
			holder.mtvitem_name.setVisibility(View.GONE);
			holder.mivitem_img.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			convertView.setMinimumHeight(0);

		}

        // The bullet image is set on every bind, including on rows just hidden.
        holder.mivitem_img.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.list_item_point));
		return convertView;
	}

	class ViewHolder {
		public TextView mtvitem_name;
		public TextView message_redPoint;
		public ImageView mivitem_img;
		public View line;

	}



}
