/*
 * Lists the current user's sub accounts, each row showing an auth status icon, the email and a
 * delete icon, and lets the user remove one or open the add screen. ShowSubList builds the rows
 * from the current user's sub account list. It runs on create, on every resume and after a delete
 * reply arrives. Deleting goes from the row click, through a confirmation dialog, to DeleteSubAcc,
 * which registers mHandler for the delete command before sending the request. The reply reaches
 * mHandler, which shows the result text and rebuilds the list. List row n stands for sub account
 * n-1, because row 0 is an empty header.
 */
package com.brilanix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brilanix.R;
import com.brilanix.adapter.SubAccSimpleAdapter;
import com.brilanix.comm.AuthAccObject;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserObject;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthAccountActivity extends BaseActivity {

	private ListView listview ;
	/**
	 * Row maps keyed ItemEmail, ItemDel and ItemStatus; each ShowSubList call replaces this list
	 * with a new one.
	 */
	public ArrayList<HashMap<String, Object>> mlistItem;
	private SubAccSimpleAdapter listItemAdapter;
	public ArrayList<String> mlistSubInfo = null;
	private Button btnAddSub;

	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authaccount);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				finish(); 
			}
		});

		// onResume calls ShowSubList again, so coming back from the add screen redraws the rows
		// from the current user's list.
		ShowSubList();

		btnAddSub = (Button)findViewById(R.id.btn_AddSub);
		btnAddSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// After a reply, the add screen finishes itself and starts a new instance of this
				// screen.
				Intent intent = new Intent(AuthAccountActivity.this,AuthAccountAddActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Does nothing when there is no current user or no sub account list, so the last adapter stays
	 * bound. With an empty list, mlistItem stays empty (no header row) and the view shows no rows.
	 * With 2 sub accounts it makes 3 rows: row 0 blank, row 1 for account 0, row 2 for account 1.
	 */
	public void ShowSubList()
	{
		listview = (ListView) findViewById(R.id.lv_subList);

		UserObject currUser = BrilanixApp.getCurrUser();
		List<AuthAccObject> subAccList = null;
		if (currUser != null) {
			subAccList = currUser.GetSubAccList();
			if (subAccList != null) {
				mlistItem = new ArrayList<HashMap<String, Object>>();
				int nCount = subAccList.size();
				if(nCount > 0) {
					// row 0 is an empty header row, sub accounts follow from row 1
					for (int i = 0; i < nCount + 1; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (i == 0) {
							map.put("ItemEmail", "");
							map.put("ItemDel", "");
							map.put("ItemStatus", "");
						}
						else {
							AuthAccObject authAccObject = subAccList.get(i-1);
							String strEmail = authAccObject.GetEmail();
							String strAuth = authAccObject.GetAuth();

							map.put("ItemEmail", strEmail);
							map.put("ItemDel", R.drawable.del);
							// Auth "0" (what the add screen sends when its box is checked) gets
							// btn_unsub, and any other value gets btn_sub.
							if(strAuth.equalsIgnoreCase("0")) {
								map.put("ItemStatus", R.drawable.btn_unsub);
							}
							else {
								map.put("ItemStatus", R.drawable.btn_sub);
							}
						}

						mlistItem.add(map);
					}
				}

				// The key array and the view id array pair up by position: ItemStatus to
				// tvAuthStatus, ItemEmail to tvSubEmail, ItemDel to ivSubAccDel.
				listItemAdapter = new SubAccSimpleAdapter(this, mlistItem, R.layout.s_subacclist_delete,
						new String[] {"ItemStatus","ItemEmail", "ItemDel"}, 
						new int[] {R.id.tvAuthStatus, R.id.tvSubEmail, R.id.ivSubAccDel});

				listItemAdapter.notifyDataSetChanged();
				listview.setAdapter(listItemAdapter);
				listview.setOnItemClickListener(new OnItemClickListenerImpl());
			}
		}
	}

	/**
	 * Taps on row 0, the blank header, are ignored. Any other row opens a Remove/Cancel dialog,
	 * and only Remove deletes.
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{
		   
		  @Override
		  public void onItemClick(AdapterView<?> parent, View arg1, int position,
		    long id) {
		   // Copied to a final local so the dialog's anonymous listener can capture it.
		   final int iposition = position;
		   
		   if(position != 0)
		   {			   
			   Dialog dialog = new AlertDialog.Builder(AuthAccountActivity.this)
						.setTitle("Warning")
						.setMessage(BrilanixApp.getInstance().getString(R.string.remove_sub))
						.setPositiveButton("Remove",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Converts the row to a sub account index; tapping row 2 deletes
								// subAccList.get(1).
								DeleteSubAcc(iposition-1);
							}
						})
						.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				dialog.show();
				// The font size is applied after show(), because an AlertDialog builds its text
				// views when it is first shown.
				BrilanixApp.setDialogFontSize(dialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
		   }
		  }
	}

	/**
	 * iPos indexes the sub account list as read again from the current user at confirm time. The
	 * request body is "subAccID+userID", so sub account 17 of user 5 sends "17+5".
	 */
	private void DeleteSubAcc(int iPos){
		UserObject currUser = BrilanixApp.getCurrUser();
		List<AuthAccObject> subAccList = null;
		if (currUser != null) {
			subAccList = currUser.GetSubAccList();
			if (subAccList != null) {
				AuthAccObject authAccObject = subAccList.get(iPos);
				int subAccID = authAccObject.GetID() ;
				int UserId = BrilanixApp.getCurrUser().GetUserID();
				String deleteSubAccStr = subAccID + "+" + UserId;
				// The handler is registered before the request so the reply for this command is
				// delivered to mHandler.
				BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__DELETE_SUBACC_FROM_CLOUD, mHandler);
				BrilanixApp.IhttpInner.Request(AuthAccountActivity.this, BasicCommand.__DELETE_SUBACC_FROM_CLOUD, deleteSubAccStr);
			}
		}
	}

	/**
	 * Acts only on messages whose arg1 is the delete command and ignores all others; msg.obj
	 * carries the result text.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.arg1 == BasicCommand.__DELETE_SUBACC_FROM_CLOUD){	
				HttpComm.endWaiting();
				String strResult = (String) msg.obj;	
				BrilanixApp.ShowToast(strResult);
				// Rebuilds the rows from the current user's sub account list after the reply.
				ShowSubList();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		ShowSubList();
	}
}
