/*
 * Binds reply rows through SimpleAdapter's standard mapping from each map's keys to the matching
 * view IDs, adding nothing beyond its own type.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the replies to one feedback ticket (ChatComment): sender, answer and time, bound by
 * SimpleAdapter from the given keys to the given views.
 */
public class FeedbackReplySimpleAdapter extends SimpleAdapter {

	public FeedbackReplySimpleAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
