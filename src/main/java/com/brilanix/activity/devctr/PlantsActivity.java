/*
 * Loads the current user's plant list in the background and shows it as a list, with a progress
 * dialog while loading. onCreate starts PlantTask. Its doInBackground stores the query result in
 * the arrayPlants field, and onPostExecute then reads that field on the UI thread and passes it to
 * ShowPlantList. ShowPlantList turns each JSON entry into a row map plus parallel ID and icon-URL
 * lists for the adapter. mHandler, given to the adapter, turns favorite/used add or remove results
 * into toasts.
 */
package com.brilanix.activity.devctr;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.adapter.ExpertiseAdapter;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class PlantsActivity extends BaseActivity {

	private ExpertiseAdapter listItemAdapter = null;
	/**
	 * Created lazily in onPreExecute and set back to null by every path that dismisses it, so the
	 * null checks stop a second dismiss.
	 */
	private CustomeProgressDialog plantPbDialog = null;
	private LinearLayout lyPlantslist;
	private TextView loadPlant;
	private PlantTask plantTask;
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
	 * runs after the background work has finished.
	 */
	private JSONArray arrayPlants;

	/**
	 * Static and shared across instances; ShowPlantList clears and refills both together so index
	 * i in each matches row i of the list.
	 */
	private static ArrayList<Integer> mArrListPaintIDs = new ArrayList<Integer>();
	private static ArrayList<String> mArrListPaintURLs = new ArrayList<String>();

	ExecutorService executorService = null;

	/**
	 * msg.arg1 picks the command and msg.obj carries the status as a String; "200" counts as
	 * success and anything else shows the retry toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 == BasicCommand.__ADD_PLANT_FAVORITE_OR_USED) {

				// Ends the waiting state for this request before the toast is shown.
				HttpComm.endWaiting();
				if (((String) msg.obj).equals("200")) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
							R.string.comm_updateinfosuccessed));
				} else {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
							R.string.comm_tryagainlater));
				}
			} else if (msg.arg1 == BasicCommand.__REMOVE_PLANT_FAVORITE_OR_USED) {

				HttpComm.endWaiting();
				if (((String) msg.obj).equals("200")) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
							R.string.comm_updateinfosuccessed));
				} else {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(
							R.string.comm_tryagainlater));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.devctr_plants);

		lyPlantslist = (LinearLayout) findViewById(R.id.ly_plantslist);
		loadPlant = (TextView) findViewById(R.id.load_plant);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel(true) interrupts the background query and routes completion to
				// onCancelled, so the list is never built after finish.
				plantTask.cancel(true);
				finish();
			}
		});

		plantTask = new PlantTask();
		// The user ID becomes params[0] in doInBackground.
		plantTask.execute(BrilanixApp.getCurrUser().GetUserID());

		executorService = Executors.newFixedThreadPool(10);
	}

	@Override
	protected void onDestroy() {
		// Also cancels here, since the activity can be destroyed without the back button.
		plantTask.cancel(true);
		if (plantPbDialog != null) {
			plantPbDialog.dismiss();
			plantPbDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Any exception from DeviceHttp is swallowed, so callers see null and must handle it.
	 */
	private JSONArray QueryPlantList(int UserId) {
		JSONArray arrayPlants = null;
		try {
			arrayPlants = DeviceHttp.QueryPlantList(this, UserId, "fcount", 50);
		} catch (Exception ee) {
		}

		return arrayPlants;
	}

	private void ShowPlantList(JSONArray arrayPlants) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		try {
			// Cleared first so the IDs and URLs match only this list.
			mArrListPaintIDs.clear();
			mArrListPaintURLs.clear();

			int iarrSize = arrayPlants.length();

			// Each entry needs all seven keys. A missing key or a non-numeric value throws, which
			// jumps to the catch and keeps only the rows built so far. The adapter is still
			// created with that partial list.
			for (int j = 0; j < iarrSize; j++) {
				Object objID = arrayPlants.getJSONObject(j).get("id");
				Object objIconURL = arrayPlants.getJSONObject(j).get("icon");
				Object objName = arrayPlants.getJSONObject(j).get("name");
				Object objFtag = arrayPlants.getJSONObject(j).get("ftag");
				Object objUtag = arrayPlants.getJSONObject(j).get("utag");
				Object objFcount = arrayPlants.getJSONObject(j).get("fcount");
				Object objPrice = arrayPlants.getJSONObject(j).get("price");

				int iID = Integer.valueOf(String.valueOf(objID));
				String strIconURL = String.valueOf(objIconURL);
				String strName = BrilanixApp.suffixString(
						String.valueOf(objName), 12);
				int iFtag = Integer.valueOf(String.valueOf(objFtag));
				int iUtag = Integer.valueOf(String.valueOf(objUtag));
				int iFcount = Integer.valueOf(String.valueOf(objFcount));
				double dPrice = Double.valueOf(String.valueOf(objPrice));

				mArrListPaintIDs.add(iID);
				mArrListPaintURLs.add("http://" + strIconURL);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImagePlant", R.drawable.funknown);
				map.put("ItemTextTitle", strName);
				map.put("ItemTextLovers", iFcount);

				// Any nonzero tag selects the "set" icon. The raw tag is stored beside the icon so
				// the row keeps its state.
				if (iFtag == 0) {
					map.put("ItemImageFavorite", R.drawable.love0);
					map.put("ItemImageFavoriteTag", iFtag);
				} else {
					map.put("ItemImageFavorite", R.drawable.love1);
					map.put("ItemImageFavoriteTag", iFtag);
				}

				if (iUtag == 0) {
					map.put("ItemImageBuy", R.drawable.buy0);
					map.put("ItemImageBuyTag", iUtag);
				} else {
					map.put("ItemImageBuy", R.drawable.buy1);
					map.put("ItemImageBuyTag", iUtag);
				}

				DecimalFormat df = new DecimalFormat("0.00");
				// For example, a price of 12.5 becomes "$12.50". A price of 0.01 or less,
				// including 0, shows "Needs" instead.
				if (dPrice > 0.01) {
					map.put("ItemPrice", "$" + df.format(dPrice));
				} else {
					map.put("ItemPrice", "Needs");
				}

				listItem.add(map);
			}
		} catch (Exception ee) {
		}

		// The row count comes from listItem, which after a partial parse can be shorter than the
		// input array.
		listItemAdapter = new ExpertiseAdapter(listItem.size(), this, listItem,
				mArrListPaintIDs, mArrListPaintURLs, mHandler);

		ListView listview = (ListView) findViewById(R.id.listView1);
		listview.setAdapter(listItemAdapter);

		listview.setOnItemClickListener(new OnItemClickListenerImpl());
	}

	public class PlantTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reuses a dialog that is still open. Otherwise a new one is built that a touch
			// outside won't dismiss.
			if (plantPbDialog == null) {
				plantPbDialog = CustomeProgressDialog.createDialog(PlantsActivity.this);
				plantPbDialog.setMessage("Loading...");
				plantPbDialog.setCanceledOnTouchOutside(false);
			}
			plantPbDialog.show();
			BrilanixApp.setDialogFontSize(plantPbDialog,
					BrilanixApp.getInstance().getResources()
							.getDimensionPixelSize(R.dimen.dialog_text_size));
		}

		@Override
		protected String doInBackground(Integer... params) {
			arrayPlants = QueryPlantList(params[0]);
			// a failed query yields null
			int iarrSize = arrayPlants == null ? 0 : arrayPlants.length();
			// An empty array is reported the same way as a failed query.
			if (iarrSize > 0) {
				return "load finish";
			}

			return "load fail";
		}

		@Override
		protected void onCancelled() {
			if (plantPbDialog != null) {
				plantPbDialog.dismiss();
				plantPbDialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			// Matches the exact strings returned by doInBackground.
			if (result.equals("load finish")) {
				lyPlantslist.setVisibility(View.VISIBLE);
				loadPlant.setVisibility(View.GONE);
				ShowPlantList(arrayPlants);
			} else {
				// On failure only the load_plant text is made visible; the list layout's
				// visibility is left unchanged.
				loadPlant.setVisibility(View.VISIBLE);
			}

			// Dismissed on both outcomes, after the views are updated.
			if (plantPbDialog != null) {
				plantPbDialog.dismiss();
				plantPbDialog = null;
			}
			super.onPostExecute(result);
		}
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

		}
	}
}
