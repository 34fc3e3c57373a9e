/*
 * Lists a controller program's zones with their schedules. From here the user opens a zone's
 * schedule in ScheduleUpdateActivity, opens ScheduleAllPlanActivity, or renames the program. load
 * starts LoadTask, which reads zones, schedules, model, smart watering state, today's fine-tune
 * value and the program's name in the background. It hands them to the adapter on the main thread,
 * and it runs on create and again on each restart. The intent's extras are kept in fields and
 * passed on to the screens opened here.
 */
package com.brilanix.activity.devctr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.adapter.ScheduleRoutesAdapter;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.http.HttpComm;
import com.brilanix.model.DevRoute;
import com.brilanix.model.ScheudlePlan;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The schedule screen of a controller's program: its zones (ScheduleRoutesAdapter), each with its
 * schedule's weather mark and percentage. A zone, or its photo, opens the zone's schedule in the
 * editor, where the photo is set too; the program's name renames it (1010); "All" opens the table
 * of all schedules. Started with ScheduleAllPlanActivity's extras: "mode", "devid", "devcode",
 * "mbMaster" and "version".
 */
public class ScheduleActivity extends BaseActivity implements ScheduleRoutesAdapter.OnRouteClickListerner {
	/**
	 * The program ID: LoadTask uses it to pick the program's name, and it goes to the editor as
	 * "program".
	 */
	private String modeStr;
	/**
	 * Must be numeric, since it is parsed for the adapter and again for every load.
	 */
	private String devidStr;
	private String mcurDeviceCode;
	/**
	 * "1" or "0" as text; it becomes the adapter's boolean by comparing it with "1".
	 */
	private String mbMasterStr;
	private String versionStr;
	private TextView tvProgramName;
	private ScheduleRoutesAdapter mAdapter;
	private LoadTask mLoadTask;
	private CustomeProgressDialog mLoadDialog;
	/**
	 * The name last sent, kept so the handler can show it once the reply confirms the change.
	 */
	private String mstrNewName;

	/** The 1010 reply: "200" shows the new name. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == BasicCommand.__SCHEDULE_UPDATE_PROGRAM_NAME) {
				// Any other reply, including null, leaves the shown name as it was.
				if ("200".equals(msg.obj)) {
					tvProgramName.setText(mstrNewName);
					BrilanixApp.ShowToast(getString(R.string.comm_commandsentsuccessed));
				} else {
					BrilanixApp.ShowToast(getString(R.string.comm_tryagainlater));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devctr_schedule);

		Intent intent = super.getIntent();
		modeStr = intent.getStringExtra("mode");
		devidStr = intent.getStringExtra("devid");
		mcurDeviceCode = intent.getStringExtra("devcode");
		mbMasterStr = intent.getStringExtra("mbMaster");
		versionStr = intent.getStringExtra("version");

		tvProgramName = (TextView) findViewById(R.id.programName);
		// Starts with no zones or schedules; LoadTask fills it through setData.
		mAdapter = new ScheduleRoutesAdapter(null, null, "1".equals(mbMasterStr), "", 0, 0);
		mAdapter.setOnRouteClickListerner(this);
		mAdapter.setDeviceID(Integer.parseInt(devidStr));
		((ListView) findViewById(R.id.lv_schedule_zones)).setAdapter(mAdapter);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.schedle_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intAll = new Intent(ScheduleActivity.this, ScheduleAllPlanActivity.class);
				// Copies every extra of this screen, so the table gets the same mode, device and
				// version.
				intAll.putExtras(getIntent());
				startActivity(intAll);
			}
		});
		tvProgramName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				renameProgram();
			}
		});
		load();
	}

	/** Back from the editor, the list shows what was saved there. */
	@Override
	protected void onRestart() {
		super.onRestart();
		load();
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

	private void load() {
		// A load that is still pending or running is not started again.
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		mLoadTask = new LoadTask();
		mLoadTask.execute(Integer.parseInt(devidStr));
	}

	/** The zone's schedule in the editor, or an empty one where it has none. */
	@Override
	public void onItemClick(View v, int position) {
		ScheudlePlan plan = mAdapter.getPlan(position);
		Intent intUpdate = new Intent(this, ScheduleUpdateActivity.class);
		intUpdate.putExtra("schedule", plan == null ? "" : plan.getJson());
		intUpdate.putExtra("deviceid", devidStr);
		// The same position indexes both the adapter's plans and its zone list, so the zone number
		// matches the plan passed above.
		intUpdate.putExtra("zonenum", mAdapter.getData().get(position).getNum());
		intUpdate.putExtra("program", modeStr);
		intUpdate.putExtra("version", versionStr);
		intUpdate.putExtra("devcode", mcurDeviceCode);
		intUpdate.putExtra("mbMaster", mbMasterStr);
		startActivity(intUpdate);
	}

	/** The editor sets the zone's photo. */
	@Override
	public void onImageClick(View v, int position) {
		onItemClick(v, position);
	}

	/** The adapter shows the copy popup itself. */
	@Override
	public void onCopyClick(View v, int position) {
	}

	/** Asks for the program's new name; OK sends 1010 ("<name>+<program id>"). */
	private void renameProgram() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.programnamedialog, null);
		final EditText etName = (EditText) textEntryView.findViewById(R.id.etProgramName);
		etName.setText(tvProgramName.getText());
		new AlertDialog.Builder(this).setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mstrNewName = etName.getText().toString();
						// For example, the name "Front" for program "3" sends "Front+3".
						BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__SCHEDULE_UPDATE_PROGRAM_NAME, mHandler);
						BrilanixApp.IhttpInner.Request(ScheduleActivity.this, BasicCommand.__SCHEDULE_UPDATE_PROGRAM_NAME, mstrNewName + "+" + modeStr);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Reads the program's zones and schedules, the model, smart watering, today's watering
	 * percentage and the program's name off the main thread; the argument is the device id.
	 */
	class LoadTask extends AsyncTask<Integer, String, String> {
		/**
		 * Results stay in the task and reach the adapter only in onPostExecute, on the main
		 * thread.
		 */
		private List<DevRoute> routes = new ArrayList<DevRoute>();
		private List<ScheudlePlan> plans;
		private String model;
		private int smartWatering = 0;
		private float fineturn = 0;
		private String programName = "";

		@Override
		protected void onPreExecute() {
			if (mLoadDialog == null) {
				mLoadDialog = CustomeProgressDialog.createDialog(ScheduleActivity.this);
				mLoadDialog.setMessage("");
				mLoadDialog.setCanceledOnTouchOutside(false);
			}
			mLoadDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			JSONArray arrZones = DeviceHttp.QueryDeviceZones(ScheduleActivity.this, params[0]);
			JSONArray arrPlans = DeviceHttp.GetDevSchedulesbyProgramDetail(ScheduleActivity.this, devidStr);
			// Both lists are needed; without either one the load fails and the list keeps its
			// earlier data.
			if (arrZones == null || arrPlans == null) {
				return "fail";
			}
			for (int i = 0; i < arrZones.length(); i++) {
				routes.add(new DevRoute(arrZones.optJSONObject(i)));
			}
			plans = ScheudlePlan.list(arrPlans);
			// The model is read from the version reply for the device ID.
			model = HttpComm.SafeGetJsonString(DeviceHttp.getVersion(ScheduleActivity.this,
					BrilanixApp.getCurrUser().GetUserID(), params[0]), "model");
			try {
				// Both values sit in one try. A failure in the settings leaves both at 0, while a
				// failure in the forecast keeps the smart watering value already read.
				smartWatering = Integer.parseInt(DeviceHttp.QueryDevConfig(ScheduleActivity.this, mcurDeviceCode)
						.getJSONObject("params").get("weather_status").toString());
				// today is the last of the forecast's days, as the editor reads it
				fineturn = Float.parseFloat(DeviceHttp.QueryWeather(ScheduleActivity.this, params[0])
						.getJSONArray("weather").getJSONObject(4).getString("finetune"));
			} catch (Exception e) {
				// no settings or forecast: no smart watering, and the adapter's 0 percentage
			}
			JSONArray arrPrograms = DeviceHttp.GetDevProgramName(ScheduleActivity.this, params[0]);
			// The loop does not stop at a match, so with duplicate IDs the last name wins. With no
			// match the name stays "".
			for (int i = 0; arrPrograms != null && i < arrPrograms.length(); i++) {
				if (modeStr.equals(HttpComm.SafeGetJsonString(arrPrograms.optJSONObject(i), "id"))) {
					programName = HttpComm.SafeGetJsonString(arrPrograms.optJSONObject(i), "name");
				}
			}
			return "load finish";
		}

		@Override
		protected void onCancelled() {
			if (mLoadDialog != null) {
				mLoadDialog.dismiss();
				mLoadDialog = null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (mLoadDialog != null) {
				mLoadDialog.dismiss();
				mLoadDialog = null;
			}
			if (result.equals("load finish")) {
				tvProgramName.setText(programName);
				mAdapter.setData(routes, plans, "1".equals(mbMasterStr), model, smartWatering, fineturn);
				// The number of rows shown is set to the number of zones just loaded.
				mAdapter.setShowCount(routes.size());
			} else {
				// A failed load only shows a toast; the adapter keeps its earlier data.
				BrilanixApp.ShowToast(getString(R.string.load_failed));
			}
		}
	}
}
