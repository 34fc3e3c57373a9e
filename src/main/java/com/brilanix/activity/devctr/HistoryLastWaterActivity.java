/*
 * Shows the last-watering history of one device. onCreate reads the device id from the "devid"
 * extra (0 if absent), records the screen width and starts HistoryTask. The task shows a progress
 * dialog and fetches a JSON array off the UI thread. It parses the records into the shared list,
 * then either binds a HistoryAdapter or shows a toast for an empty or failed result. The dialog is
 * dismissed and cleared on completion, on cancellation and in onDestroy.
 */
package com.brilanix.activity.devctr;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryLastWaterActivity extends BaseActivity {
	private int mDevid = 0;
	private int  width = 0;
	private ArrayList<HashMap<String, Object>> list;
	private ListView listHistory;
	private CustomeProgressDialog HistoryPbLog;
	private HistoryTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		Display display = getWindowManager().getDefaultDisplay();
		// The screen width in pixels is handed to the adapter to size its columns.
		width = display.getWidth();
		if(getIntent() != null) {
			mDevid = getIntent().getIntExtra("devid", 0);
		}
		listHistory = (ListView) findViewById(R.id.history_listview);
		if(list == null) {
			list = new ArrayList<HashMap<String,Object>>();
		}
		task = new HistoryTask();
		// An AsyncTask instance can run only once, so each onCreate makes a new one.
		task.execute(mDevid);
		Button backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling routes the task to onCancelled instead of onPostExecute. Both that path and
		// this one null-check the dialog because either may clear it first.
		task.cancel(true);
		if (HistoryPbLog != null) {
			HistoryPbLog.dismiss();
			HistoryPbLog = null;
		}
		super.onDestroy();
	}

	/**
	 * 解析json数组并加入列表
	 *
	 */
	private void getJSonDate(JSONArray jsonarray) {
		// Runs on the background thread and fills list before onPostExecute creates the adapter. A
		// JSONException skips only that element, and the later elements are still added.
		for(int i=0; i<jsonarray.length(); i++) {
			HashMap<String,Object> map=new HashMap<String,Object>();
			JSONObject json;
			try {
				json = (JSONObject) jsonarray.get(i);
				String zonename = json.getString("zonename");
				map.put("zonename", zonename);

				String time = json.getString("time");
				map.put("time", time);

				String date = json.getString("date");
				map.put("date", date);

				String sumtime = json.getString("sumtime");
				map.put("sumtime", sumtime);

				String finetune = json.getString("finetune");
				map.put("finetune", finetune);
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取Last Water历史记录
	 *
	 */

	public class HistoryTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (HistoryPbLog == null) {
				HistoryPbLog = CustomeProgressDialog.createDialog(HistoryLastWaterActivity.this);
				HistoryPbLog.setMessage("Loading...");
				HistoryPbLog.setCanceledOnTouchOutside(false);
			}
			HistoryPbLog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// A null array gives "fail", an empty one gives "no", and anything else is parsed and
			// gives "sucessful". These strings must match the checks in onPostExecute. If every
			// element fails to parse, the result is still "sucessful" and only the header row
			// shows.
			JSONArray json =  DeviceHttp.QueryWaterZonesStates(null, params[0]);
			String result;
			if(json != null && json.length() > 0) {
				getJSonDate(json);
				result = "sucessful";
			} else {
				result = json == null ? "fail" : "no";
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			if(HistoryPbLog != null) {
				HistoryPbLog.dismiss();
				HistoryPbLog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// This branch compares exactly and the others ignore case. All three strings come
			// verbatim from doInBackground.
			if(result.equals("sucessful")) {
				if(listHistory != null) {
					HistoryAdapter adapter = new HistoryAdapter(HistoryLastWaterActivity.this, list, width);
					listHistory.setAdapter(adapter);

				}
			} else if(result.equalsIgnoreCase("no")) {
				BrilanixApp.ShowToast("No Last Watered.");
			} else if(result.equalsIgnoreCase("fail")) {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.load_failed));
			}
			if(HistoryPbLog != null) {
				HistoryPbLog.dismiss();
				HistoryPbLog = null;
			}
			super.onPostExecute(result);
		}
	}
}
