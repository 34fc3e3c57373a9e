/*
 * Binds ticket rows with SimpleAdapter and wires a delete handler onto each row as it is drawn.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.brilanix.R;
import com.brilanix.activity.ChatActivity;
import com.brilanix.comm.BrilanixApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the user's feedback tickets (ChatActivity). Each row's delete button (R.id.ibtnDelete)
 * removes the ticket of that row through ChatActivity.ToDeleteTicket, which then reloads the list.
 */
public class FeedbackSimpleAdapter extends SimpleAdapter {
	/**
	 * Must be a ChatActivity, since the delete handler casts it to one.
	 */
	private Context mContext;

	public FeedbackSimpleAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row gets a fresh listener on each draw, holding this call's position, so it
		// never deletes the ticket it showed before.
		View view = super.getView(position, convertView, parent);
		View btnDelete = view.findViewById(R.id.ibtnDelete);
		// A focusable button in the row would keep the ListView from delivering the row's own
		// item clicks, which open the ticket.
		btnDelete.setFocusable(false);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated quick taps are refused with a toast instead of deleting twice.
				if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
							R.string.comm_commandtoomany));
				} else {
					((ChatActivity) mContext).ToDeleteTicket(position);
				}
			}
		});
		return view;
	}
}
