/*
 * Shows the user's support tickets as rows of titles. Each ticket is an "id|title" string returned
 * by UserHttp.GetTicketList. GetTicketList fills listTickets, and ShowTicketList then draws it, so
 * the fetch must come first for fresh rows. A row tap fetches the list again and opens ChatComment
 * with the full entry for that position. The New button opens ChatNewQuestion. The red point shows
 * only when HaveChatMsg reports a message.
 */
package com.brilanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilanix.R;
import com.brilanix.adapter.FeedbackSimpleAdapter;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserHttp;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatActivity extends BaseActivity {

	public ArrayList<HashMap<String, Object>> mlistItem;
	/**
	 * Starts empty, so ShowTicketList draws zero rows when no fetch replaces it (no user, or a
	 * user id of 0 or less).
	 */
	private ArrayList<String> listTickets = new ArrayList<String>();

	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		Button btnNew = (Button) super.findViewById(R.id.btn_new_ticket);
		btnNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentnew = new Intent(ChatActivity.this,
						ChatNewQuestion.class);
				startActivity(intentnew);
			}
		});

		// Fetch before drawing; onResume repeats this pair on every return to the screen.
		GetTicketList();
		ShowTicketList(listTickets);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageView ivRedPoint = (ImageView) findViewById(R.id.ivRedPoint);
		int iUserID = BrilanixApp.getCurrUser().GetUserID();

		if(UserHttp.HaveChatMsg(ChatActivity.this, iUserID)) {
			ivRedPoint.setVisibility(View.VISIBLE);
		}
		else {
			ivRedPoint.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Leaves listTickets unchanged when there is no current user. For a user id of 0 or less it
	 * shows a "try again later" toast and also leaves it unchanged.
	 */
	private void GetTicketList() {
		UserHttp currUser = BrilanixApp.getCurrUser();
		if (currUser != null) {
			int iUserID = currUser.GetUserID();
			if (iUserID > 0) {
				listTickets = currUser.GetTicketList(this, iUserID);
			} else {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_tryagainlater));
			}

		}
	}

	/**
	 * Each row shows only the title part: "12|Login issue" becomes "Login issue". The DeleteTicket
	 * key is stored with a null value.
	 */
	private void ShowTicketList(ArrayList<String> strlistTickts) {

		final ListView list = (ListView) findViewById(R.id.listView);
		mlistItem = new ArrayList<HashMap<String, Object>>();
		int nCount = strlistTickts.size();
		for (int i = 0; i < nCount; i++) {
			String strTicket = "";
			// ticket entries are "id|title"
			String[] fields = strlistTickts.get(i).split("\\|");
			if (fields.length > 0) {
				strTicket = fields[1];
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TicketTitle", strTicket);
			map.put("DeleteTicket", null);
			mlistItem.add(map);

		}
		FeedbackSimpleAdapter listItemAdapter = new FeedbackSimpleAdapter(
				this,
				mlistItem,
				R.layout.chat_question_item,
				new String[] { "TicketTitle", "DeleteTicket" },
				new int[] { R.id.show_view, R.id.ibtnDelete });
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new OnItemClickListenerImpl());
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {


			// A fast second tap only shows a "too many commands" toast and does not open anything.
			if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
						R.string.comm_commandtoomany));
			} else {

				String strTicket = "";
				UserHttp currUser = BrilanixApp.getCurrUser();
				if (currUser != null) {
					int iUserID = currUser.GetUserID();
					if (iUserID > 0) {
						// The list is fetched again, so the position indexes the latest list
						// rather than the one drawn. If the user id is 0 or less, strTicket stays
						// "" and ChatComment receives an empty extra.
						listTickets = currUser.GetTicketList(
								ChatActivity.this, iUserID);
						strTicket = listTickets.get(position).toString();
					}
					Intent intentcomments = new Intent(ChatActivity.this,
							ChatComment.class);
					// The whole "id|title" entry is passed under the key "ticket", and ChatComment
					// splits it again.
					intentcomments.putExtra("ticket", strTicket);
					startActivity(intentcomments);

				}

			}
		}

	}

	/**
	 * Takes the id from field 0 of the entry at iPos in a freshly fetched list: "12|Login issue"
	 * gives 12. If the user id is 0 or less, iTicketID stays 0 and DeleteTicketByID is still
	 * called with 0. It then fetches and redraws the list.
	 */
	public void ToDeleteTicket(int iPos) {
		int iTicketID = 0;
		UserHttp currUser = BrilanixApp.getCurrUser();
		if (currUser != null) {
			int iUserID = currUser.GetUserID();
			if (iUserID > 0) {
				listTickets = currUser.GetTicketList(ChatActivity.this, iUserID);
				String[] fields = listTickets.get(iPos).toString().split("\\|");
				if (fields.length > 0) {
					String strTicketID = fields[0];
					iTicketID = Integer.parseInt(strTicketID);
				}
			}
			currUser.DeleteTicketByID(ChatActivity.this, iTicketID);

			GetTicketList();
			ShowTicketList(listTickets);

		}

	}

	/**
	 * Returning from ChatNewQuestion or ChatComment redraws the ticket list from a new fetch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GetTicketList();
		ShowTicketList(listTickets);
	}

}
