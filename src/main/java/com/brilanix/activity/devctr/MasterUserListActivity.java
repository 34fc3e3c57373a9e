/*
 * Lists the accounts linked to the current account so the user can switch to one. When the current
 * account is a sub account, UserTask fetches them with DeviceHttp.GetMasterUserInfo and turns them
 * into id/email maps in masterUserInfos. It then binds a MasterUserListAdapter. Tapping a row asks
 * for confirmation. Confirming sets the user id, registers mHandler for __FILL_USER_INFO_BYTD and
 * sends that request. The handler then ends the wait, shows the returned message and opens
 * GardenActivity.
 */
package com.brilanix.activity.devctr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.activity.GardenActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.adapter.MasterUserListAdapter;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterUserListActivity extends BaseActivity {
	private ListView masterUserList;
	private TextView btnBack;
	private CustomeProgressDialog userdialog;
	private UserTask userTask;
	private ArrayList<HashMap<String, Object>> masterUserInfos;
	private JSONArray masterUserInfo;

	/**
	 * Reacts only to messages whose arg1 is __FILL_USER_INFO_BYTD, and expects msg.obj to be a
	 * String.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == BasicCommand.__FILL_USER_INFO_BYTD) {
				HttpComm.endWaiting();
				String strMsg = (String) msg.obj;
				BrilanixApp.ShowToast(strMsg);
				startActivity(new Intent(MasterUserListActivity.this, GardenActivity.class));
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_user);
		masterUserList = (ListView) findViewById(R.id.master_user_list);
		btnBack = (TextView) findViewById(R.id.btnBack);
		if(masterUserInfos == null) {
			masterUserInfos = new ArrayList<HashMap<String,Object>>();
		}
		// For an account that is not a sub account, no task runs, the list stays empty and no
		// adapter is set.
		if(BrilanixApp.getCurrIsSub()){
			userTask = new UserTask();
			userTask.execute(BrilanixApp.getCurrIsSubId());
		}

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userTask != null) {
					userTask.cancel(true);
				}
				finish();
			}
		});

		masterUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Row p maps to masterUserInfos entry p-1. For a main-and-sub account, row size-1
				// is entry size-2, which is the "Owner Account" entry appended by getUserInfo. For
				// example, with 3 fetched plus 2 appended entries, row 4 is index 3 and is not
				// selectable.
				if (position == 0) {
					return;
				} else if (position == masterUserInfos.size() - 1
						&& BrilanixApp.getCurrIsMain()
						&& BrilanixApp.getCurrIsSub()) {
					return;
				} else {
					Dialog dialog = new AlertDialog.Builder(MasterUserListActivity.this)
						.setTitle("Warning")
						.setMessage(BrilanixApp.getInstance().getString(R.string.master_user))
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// If the id is not numeric, parseInt throws before SetUserId.
								// Nothing changes, and the dialog still closes.
								String strUserId = masterUserInfos.get(position - 1).get("id").toString();
								try {
									int UserId = Integer.parseInt(strUserId);
									BrilanixApp.SetUserId(UserId);
									// The handler is registered before the request is sent, so the
									// reply has a receiver.
									BrilanixApp.mhandleUI.regiestHandle(
											BasicCommand.__FILL_USER_INFO_BYTD, MasterUserListActivity.this.mHandler);
									BrilanixApp.IhttpInner.Request(MasterUserListActivity.this,
											BasicCommand.__FILL_USER_INFO_BYTD, strUserId);

								} catch (Exception e) {
								}
								dialog.dismiss();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
						.create();
					dialog.show();
					// The font size is applied after show.
					BrilanixApp.setDialogFontSize(dialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
				}
			}
		});
	}

	/**
	 * Runs on the background thread and appends to the shared masterUserInfos without clearing it,
	 * then returns that same list. A JSONException stops at the failing element, keeps the earlier
	 * entries and skips the two extra entries.
	 */
	private ArrayList<HashMap<String, Object>> getUserInfo(JSONArray userInfos)  {
		JSONObject userInfo;
		try {
			for(int i = 0; i < userInfos.length(); i++) {
				HashMap<String,Object> map = new HashMap<String,Object>();
				userInfo = userInfos.getJSONObject(i);
				String id = userInfo.getString("id");
				map.put("id", id);
				String email = userInfo.getString("email");
				map.put("email", email);
				masterUserInfos.add(map);
			}
			// For an account that is both main and sub, two entries are appended: "Owner Account"
			// with id "0", and then the current switch target's id and email.
			if (BrilanixApp.getCurrIsMain() && BrilanixApp.getCurrIsSub()) {
				for (int i = 0; i < 2; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (i == 0) {
						map.put("email", "Owner Account");
						map.put("id", "0");
					} else {
						String userId = String.valueOf(BrilanixApp.getUserIdChange());
						map.put("id", userId);

						String email = BrilanixApp.getEmailChange();
						map.put("email", email);
					}
					masterUserInfos.add(map);
				}

			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return masterUserInfos;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (userTask != null) {
			userTask.cancel(true);
		}
	}

	/**
	 * 请求主从账号集合
	 *
	 */
	private class UserTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {
			if (userdialog == null) {
				userdialog = CustomeProgressDialog.createDialog(MasterUserListActivity.this);
				userdialog.setMessage("");
				userdialog.setCanceledOnTouchOutside(false);
			}

			userdialog.show();
			BrilanixApp.setDialogFontSize(userdialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result;
			// A non-positive id fails without any network call. On "fail", onPostExecute only
			// dismisses the dialog and shows no message.
			if(params[0] > 0) {
				masterUserInfo = DeviceHttp.GetMasterUserInfo(null, params[0]);
				if(masterUserInfo != null) {
					// The assignment stores the same list object that getUserInfo already filled.
					masterUserInfos = getUserInfo(masterUserInfo);
					result = "sucessful";
				} else {
					result = "fail";
				}
			} else {
				result = "fail";
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			if (userdialog != null) {
				userdialog.dismiss();
				userdialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equalsIgnoreCase("sucessful")){
				MasterUserListAdapter adpater = new MasterUserListAdapter(MasterUserListActivity.this, masterUserInfos);
				masterUserList.setAdapter(adpater);
			}

			if (userdialog != null) {
				userdialog.dismiss();
				userdialog = null;
			}
		}
	}

}
