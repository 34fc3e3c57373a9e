/*
 * Shows the dial for one garden's controller. loadDevice starts LoadTask, which queries the
 * device, firmware version, master status, first program and delay setting in the background. It
 * stores them in the activity's fields and then rebuilds the dial on the main thread. Those fields
 * are handed as extras to whichever screen a dial icon opens. The load runs on create and on every
 * restart, never two at once, and a garden without a device empties the dial area and shows a
 * toast.
 */
package com.brilanix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.devctr.HistoryActivity;
import com.brilanix.activity.devctr.PlantsActivity;
import com.brilanix.activity.devctr.RainDelayActivity;
import com.brilanix.activity.devctr.RainDelayTwoActivity;
import com.brilanix.activity.devctr.ScheduleActivity;
import com.brilanix.activity.devctr.SettingsActivity;
import com.brilanix.activity.devctr.SmartWateringActivity;
import com.brilanix.activity.devctr.WateringActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.DeviceObject;
import com.brilanix.http.HttpComm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The controller hub of one garden: loads the garden's device (firmware, master valve, first
 * program, online state, infinite rain delay) and shows the TurnplateView dial, whose icons open the
 * device screens. Started with the String extras "gardenid", "onclick" ("unOnclick" right after a
 * controller was linked, which opens the settings at once) and "mStrGardenName".
 */
public class DeviceControlActivity extends BaseActivity {

	/** Firmware from which RainDelayActivity offers the infinite delay (its own test). */
	private static final int INFINITE_DELAY_VERSION = 242;

	/**
	 * Both come from the starting intent and are passed on unchanged to the screens opened here.
	 */
	private String mstrGardenID;
	private String mstrOnclick;

	/**
	 * showDial empties and refills this holder on each finished load.
	 */
	private LinearLayout mDialLayout;
	private LoadTask mLoadTask;
	private CustomeProgressDialog mLoadDialog;

	// filled by LoadTask
	private DeviceObject mDevice;
	/**
	 * These defaults hold until the first load finishes. No dial, and so no icon, exists before
	 * then.
	 */
	private String mstrVersion = "";
	/**
	 * Numeric form of mstrVersion from versionNumber. An unreadable version gives -1 and so
	 * selects the older rain delay screen.
	 */
	private int miVersion = -1;
	private boolean mbMaster = false;
	private String mstrProgramID = "";
	/**
	 * Both are kept as text and handed to TurnplateView, and the delay one also to
	 * RainDelayActivity, exactly as they are.
	 */
	private String mstrOnline = "0";
	private String mstrIsDelay = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicecontrol);

		Intent intent = super.getIntent();
		// Must hold a number, since loadDevice parses it with Integer.parseInt.
		mstrGardenID = intent.getStringExtra("gardenid");
		mstrOnclick = intent.getStringExtra("onclick");

		TextView tvGardenName = (TextView) findViewById(R.id.tv_garden_name);
		tvGardenName.setText(intent.getStringExtra("mStrGardenName"));
		mDialLayout = (LinearLayout) findViewById(R.id.openDevCtrLayout);

		Button btnHome = (Button) findViewById(R.id.btn_devctr_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton btnPlants = (ImageButton) findViewById(R.id.btnPlant);
		btnPlants.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
					return;
				}
				startActivity(new Intent(DeviceControlActivity.this, PlantsActivity.class));
			}
		});

		// The load starts before the settings screen, so it keeps running behind that screen.
		loadDevice();

		// A controller that was just linked goes straight to its settings, which greet it.
		if ("unOnclick".equalsIgnoreCase(mstrOnclick)) {
			startSettings();
		}
	}

	/** The device may have changed on the screen just closed (e.g. the infinite rain delay). */
	@Override
	protected void onRestart() {
		super.onRestart();
		// A load that is still running is not started again; see loadDevice.
		loadDevice();
	}

	@Override
	protected void onDestroy() {
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
			mLoadDialog = null;
		}
		super.onDestroy();
	}

	private void loadDevice() {
		// Skips while the last task is pending or running, so a restart during a load starts no
		// second one.
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		mLoadTask = new LoadTask();
		mLoadTask.execute(Integer.parseInt(mstrGardenID));
	}

	/** Builds the dial for the loaded state; its icons open the device screens. */
	private void showDial() {
		// A fresh dial is built on every load because the online and delay state are given to
		// TurnplateView's constructor.
		mDialLayout.removeAllViews();
		TurnplateView dial = new TurnplateView(this, mstrOnline, mstrIsDelay);
		dial.setOnTurnplateListener(new TurnplateView.OnTurnplateListener() {
			@Override
			public void onLongClick(TurnplateView.IconPoint pm) {
				// One touch can report several icons (and the centre, flag 10): only the first
				// icon of a touch opens a screen.
				if (pm.flag < 0 || pm.flag > 5 || BrilanixApp.FrequencyControl.isFastDoubleClick()) {
					return;
				}
				openScreen(pm.flag);
			}
		});
		mDialLayout.addView(dial, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void openScreen(int flag) {
		// A dial, and so a click, exists only after a load that set mDevice.
		String strDevID = String.valueOf(mDevice.GetDeviceID());
		Intent intent;
		switch (flag) {
		case 0:
			startSettings();
			return;
		case 1:
			intent = new Intent(this, WateringActivity.class);
			intent.putExtra("gardenid", mstrGardenID);
			break;
		case 2:
			intent = new Intent(this, ScheduleActivity.class);
			intent.putExtra("mode", mstrProgramID);
			intent.putExtra("devid", strDevID);
			intent.putExtra("devcode", mDevice.GetDevCode());
			intent.putExtra("mbMaster", mbMaster ? "1" : "0");
			intent.putExtra("version", mstrVersion);
			break;
		case 3:
			// For example, "2.4.2" gives 242 and opens RainDelayActivity. "2.4.1" gives 241 and
			// opens RainDelayTwoActivity, which gets only the garden.
			if (miVersion >= INFINITE_DELAY_VERSION) {
				intent = new Intent(this, RainDelayActivity.class);
				intent.putExtra("gardenid", mstrGardenID);
				intent.putExtra("isDelay", mstrIsDelay);
				intent.putExtra("devcode", mDevice.GetDevCode());
				intent.putExtra("version", String.valueOf(miVersion));
			} else {
				intent = new Intent(this, RainDelayTwoActivity.class);
				intent.putExtra("gardenid", mstrGardenID);
			}
			break;
		case 4:
			intent = new Intent(this, HistoryActivity.class);
			intent.putExtra("deviceid", strDevID);
			break;
		// Flag 5, the only value that showDial's range check leaves for this branch.
		default:
			intent = new Intent(this, SmartWateringActivity.class);
			intent.putExtra("deviceid", strDevID);
			intent.putExtra("gardenid", mstrGardenID);
			break;
		}
		startActivity(intent);
	}

	private void startSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("gardenid", mstrGardenID);
		// The onclick extra is passed on as it came in.
		intent.putExtra("onclick", mstrOnclick);
		startActivity(intent);
	}

	/** "2.4.2" -> 242; -1 when the firmware text has no number. */
	private static int versionNumber(String strVersion) {
		try {
			// Removing every dot turns "2.4.2" into 242. A null version, or one with letters such
			// as "2.4b", fails to parse and gives -1.
			return Integer.parseInt(strVersion.replace(".", ""));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Reads the garden's device and its state off the main thread. The argument is the garden ID;
	 * the result is "load finish", or "no device" when the garden has none.
	 */
	class LoadTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An existing dialog is reused; both the end of the task and its cancellation dismiss
			// and clear it.
			if (mLoadDialog == null) {
				mLoadDialog = CustomeProgressDialog.createDialog(DeviceControlActivity.this);
				mLoadDialog.setMessage("Loading...");
				mLoadDialog.setCanceledOnTouchOutside(false);
			}
			mLoadDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			DeviceObject device = DeviceHttp.QueryDeviceInfobyGarden(DeviceControlActivity.this, params[0]);
			// A missing device, or a device ID of zero or less, is reported as "no device".
			if (device == null || device.GetDeviceID() <= 0) {
				return "no device";
			}
			String strDevCode = device.GetDevCode();

			JSONObject objVersion = DeviceHttp.getVersion(DeviceControlActivity.this,
					BrilanixApp.getCurrUser().GetUserID(), device.GetDeviceID());
			String strVersion = HttpComm.SafeGetJsonString(objVersion, "fwver");
			boolean bMaster = DeviceHttp.QueryMasterStatus(DeviceControlActivity.this, strDevCode);

			String strProgramID = "";
			JSONArray arrPrograms = DeviceHttp.GetDevProgramName(DeviceControlActivity.this, device.GetDeviceID());
			// Only the first program's ID is kept. When there is none, the schedule screen gets ""
			// as its mode.
			if (arrPrograms != null && arrPrograms.length() > 0) {
				strProgramID = HttpComm.SafeGetJsonString(arrPrograms.optJSONObject(0), "id");
			}

			String strIsDelay = "0";
			try {
				JSONObject objConfig = DeviceHttp.QueryDevConfig(DeviceControlActivity.this, strDevCode);
				// Any failure, such as a null config or a missing params or on_delay key, leaves
				// strIsDelay at "0".
				if ("1".equals(objConfig.getJSONObject("params").get("on_delay").toString())) {
					strIsDelay = "1";
				}
			} catch (Exception e) {
				// no config or no on_delay: the infinite delay is off
			}

			// The fields are written only after every query has returned and only when a device
			// exists, so a garden without one keeps the previous values.
			mDevice = device;
			mstrVersion = strVersion;
			miVersion = versionNumber(strVersion);
			mbMaster = bMaster;
			mstrProgramID = strProgramID;
			mstrOnline = String.valueOf(device.GetOnline());
			mstrIsDelay = strIsDelay;
			return "load finish";
		}

		@Override
		protected void onCancelled() {
			if (mLoadDialog != null) {
				mLoadDialog.dismiss();
				mLoadDialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (mLoadDialog != null) {
				mLoadDialog.dismiss();
				mLoadDialog = null;
			}
			if (result.equals("load finish")) {
				showDial();
			} else {
				// The old dial is removed so that no icon opens a screen for a device that is no
				// longer there.
				mDialLayout.removeAllViews();
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.device_nodev));
			}
			super.onPostExecute(result);
		}
	}
}
