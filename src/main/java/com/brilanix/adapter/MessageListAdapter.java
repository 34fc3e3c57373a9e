/*
 * Feeds a ListView one row per alert map, reading the fields by key each time a row is drawn and
 * reusing row views through a ViewHolder kept in the view's tag. The adapter keeps no copy of the
 * list: getCount, getItem and getView all read the caller's list directly. Unread rows get a red
 * "Unread" label and bold text, and read rows get a grey "Read" label and normal text.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanix.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the controller alerts (MessageList): the message text, when it was added, and whether it
 * was read ("readTime" "0" means unread). The list is the caller's own, kept by reference, so a
 * clear-and-refill followed by notifyDataSetChanged shows the new contents.
 */
public class MessageListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, Object>> mList;

	public MessageListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is refilled; BaseAdapter
		// reports ids as not stable by default, which fits this.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in its tag, so the three findViewById lookups
		// run only once for each inflated row.
		if (convertView == null) {
			// The parent is passed so the row gets the ListView's layout params, but attachToRoot
			// is false because the ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.message_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvMessage = (TextView) convertView.findViewById(R.id.message);
			holder.tvAddTime = (TextView) convertView.findViewById(R.id.message_add_time);
			holder.tvReadStatus = (TextView) convertView.findViewById(R.id.read_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An entry may be partial when the server left a field out; a missing field shows empty.
		HashMap<String, Object> map = mList.get(position);
		holder.tvMessage.setText(text(map, "content"));
		holder.tvAddTime.setText(text(map, "addTime"));
		// Only the exact text "0" means unread; a missing field, which reads as "", counts as
		// read.
		boolean unread = "0".equals(text(map, "readTime"));
		// Both branches set the label, the colour and the typeface, because a recycled row still
		// shows whatever the previous row set.
		if (unread) {
			holder.tvReadStatus.setText("Unread");
			holder.tvReadStatus.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.tvMessage.setTypeface(null, Typeface.BOLD);
		} else {
			holder.tvReadStatus.setText("Read");
			holder.tvReadStatus.setTextColor(mContext.getResources().getColor(R.color.gray));
			holder.tvMessage.setTypeface(null, Typeface.NORMAL);
		}
		return convertView;
	}

	/**
	 * Goes through toString so that non-string values work too: an Integer 0 under "readTime"
	 * gives "0" and the row shows as unread.
	 */
	private static String text(HashMap<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	static class ViewHolder {
		TextView tvMessage;
		TextView tvAddTime;
		TextView tvReadStatus;
	}
}
