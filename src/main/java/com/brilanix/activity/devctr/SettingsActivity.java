/*
 * Loads one garden's controller settings in a background task, shows them in a form, and sends
 * edits back when Apply is tapped. settingTask fetches the device, country list, version, status
 * and program names off the UI thread. Its onPostExecute then fills the form through init,
 * initWateringDay and initDailyReport, in that order. Apply sends the base configuration (time
 * zone, flags and zone count) after a zip-code lookup. It separately saves watering days, maximum
 * run time and the restricted time window, first letting the server check edited days or times
 * through Volley. Apply's listener is attached in init, so nothing is sent until a load has
 * succeeded, and many fields, some static, carry state between these steps.
 */
package com.brilanix.activity.devctr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.comm.AuthAccObject;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.DeviceObject;
import com.brilanix.comm.GardenObject;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserHttp;
import com.brilanix.comm.UserObject;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SettingsActivity extends BaseActivity {
	/**
	 * One entry per weekday checkbox, iv_weekday0 to iv_weekday6 by index, where 1 means checked
	 * and 0 unchecked. Being static, this and the other static fields keep their last values
	 * across instances of the activity for as long as the process lives.
	 */
	static int[] miWatering = new int[7];
	/**
	 * Saved day list wrapped in commas, such as ",1,3," for days 1 and 3, and rewritten after each
	 * save whose reply is "200".
	 */
	static String mstrWateringDays = "";
	static String mWateringDays = "";
	/**
	 * Maximum run time; any value above 600 is refused with the setting_maxtime_600 message before
	 * a save is attempted.
	 */
	static int miMaxTime = 600;
	/**
	 * Restricted window written as "start-end" with each part in HH:mm. initWateringDay splits it
	 * on the dash for the two labels, and UpdateWateringDay rebuilds it from them.
	 */
	static String mstrProhibit = "00:00-00:00";
	private RelativeLayout wateringZone;
	private RelativeLayout applaySave;
	private ScrollView scroviewLayout;
	private TextView loadSetting;
	private LinearLayout tipsLayout;
	private Spinner spCountry;
	private DateFormat simpleDateFormat;
	private Date startTime;
	private Date endTime;

	private DeviceObject mcurDeviceObject;
	private String strWateringDays = "";
	/**
	 * Taken from the config's is_second value, where "1" gives true, and sent back as the last
	 * field of the config string.
	 */
	private boolean mSecondChangeMins = false;
	private String mSecondChangeMinsStr="0";
	private String mstrStreetNo = "123456";
	private RequestQueue mQueue = null;
	private int mcurGardenID;
	private int mcurDeviceID = 0;
	private String mDevCode = "";
	private int mcurUserID = 0;
	/**
	 * Started in onCreate; the Back button and onDestroy cancel it.
	 */
	private static settingTask setTask;
	/**
	 * True while the spinners are being filled by a load. FillAllTimeZones then selects the
	 * device's saved zone, and ChangeTimeZone only clears the flag on the first country event
	 * instead of overwriting that zone.
	 */
	private Boolean mbSpInit = true;
	static String mcurSubHost;
	private boolean zipCodeFlag = false;

	private int miMaster = 0;
	private int miSmarterWatering = 0;

	private Boolean mDevStates = false;

	private TextView etZipCode;
	private TextView tvCity;
	private TextView tv_Toggle;
	private EditText etZoneNumber;
	private Button btnMinus;
	private Button btnPlus;
	private EditText etMaxTime;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private String onclickStr;
	private ImageView iv_weekday0, iv_weekday1, iv_weekday2, iv_weekday3,
			iv_weekday4, iv_weekday5, iv_weekday6;
	/**
	 * Set when either restricted-time label is tapped. It sends Apply through the server's time
	 * check and keeps mHandler from showing its success message.
	 */
	private static boolean mEditFlag = false;
	/**
	 * Set when any weekday box is toggled, so Apply checks the days with the server instead of
	 * saving them directly. Both flags are reset only by a successful load.
	 */
	private static boolean mEditDaysFlag = false;
	private String model;
	private JSONObject versionInfo;
	private int versionInt;
	private CustomeProgressDialog progressDialog; 

	private CustomeProgressDialog settingPbDialog;

	private ProgressDialog dialog;
	private JSONObject zoneStatus;
	private Button mSupport;

	/**
	 * Runs the load: a garden ID goes in, a status string comes out, and onPostExecute shows the
	 * form only for "load finish".
	 */
	public class settingTask extends AsyncTask<Integer, String, String> {
		@Override
		protected void onPreExecute() {
			// One dialog is reused while it exists; onCancelled, onPostExecute and onDestroy
			// dismiss it and set it to null, so the next run builds a new one.
			if (settingPbDialog == null) {
				settingPbDialog = CustomeProgressDialog
						.createDialog(SettingsActivity.this);
				settingPbDialog.setMessage("Loading...");
				settingPbDialog.setCanceledOnTouchOutside(false);
			}
			settingPbDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... arg0) {
			String strResult = "load fail";
			// Only a positive garden ID starts the load; zero or less returns "load fail" without
			// any request.
			if (arg0[0] > 0) {

				mcurDeviceObject = DeviceHttp.QueryDeviceInfobyGarden(SettingsActivity.this,
						arg0[0]);
				// No device (none linked, or the lookup failed) shows only loadSetting.
				if (mcurDeviceObject == null) {
					return strResult;
				}
				// The device ID, code and sub-host found here are used by every later request,
				// both in this task and in the Apply path.
				mcurDeviceID = mcurDeviceObject.GetDeviceID();
				mDevCode = mcurDeviceObject.GetDevCode();
				mcurSubHost = mcurDeviceObject.GetSubHost();
				
				// Country rows fill marrCountryNames, which FillCountry, ChangeTimeZone and
				// String2EnLocation read by index. With no current user the list stays empty and
				// the country spinner has no entries.
				UserHttp currUser = BrilanixApp.getCurrUser();
				if (currUser != null) {
					final int iUserID = currUser.GetUserID();
					JSONArray countryInfo = DeviceHttp.GetCountryInfo(null, iUserID);
					if (countryInfo != null) {
						getCountryAndZoneInfo(countryInfo);
					}
				}
				
				versionInfo = DeviceHttp.getVersion(SettingsActivity.this, BrilanixApp
						.getCurrUser().GetUserID(), mcurDeviceID);
				// The model string decides, in onPostExecute and init, whether the watering-zone
				// row shows and which zone the master-valve label names.
				model = HttpComm.SafeGetJsonString(versionInfo, "model");
				String version = HttpComm.SafeGetJsonString(versionInfo,
						"fwver");
				versionInt = getVersion(version);
				mDevStates = DeviceHttp.QueryOnlineStatus(SettingsActivity.this,
						BrilanixApp.mstrMainHostAddr, mcurDeviceObject.GetDevCode());
				zoneStatus = DeviceHttp.QueryZoneStatus(null, mcurSubHost, mcurDeviceID);

				JSONArray arrayMode = DeviceHttp.GetDevProgramName(SettingsActivity.this,
						mcurDeviceID);
				getProgramInfo(arrayMode);
				strResult = "load finish";
			}
			return strResult;
		}

		@Override
		protected void onCancelled() {
			if (settingPbDialog != null) {
				settingPbDialog.dismiss();
				settingPbDialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Any other result leaves the form hidden and shows only loadSetting.
			if (result.equals("load finish")) {
				// The Volley queue is created only here, after a successful load; both server
				// checks in the Apply path add their request only when it is set.
				mQueue = Volley.newRequestQueue(SettingsActivity.this);

				// Set before init, so FillAllTimeZones selects the device's saved time zone and
				// the first country-spinner event after this load is ignored.
				mbSpInit = true;
				
				scroviewLayout.setVisibility(View.VISIBLE);
				tipsLayout.setVisibility(View.VISIBLE);
				applaySave.setVisibility(View.VISIBLE);
				loadSetting.setVisibility(View.GONE);
				
				
				mEditFlag = false;
				mEditDaysFlag = false;
				
				// The watering-zone row, with its zone counter, is shown only for the two models
				// named here and hidden for all others.
				if (model.equalsIgnoreCase("HWN12-200") || model.equalsIgnoreCase("HWN8-200")) {
					wateringZone.setVisibility(View.VISIBLE);
				}else {
					wateringZone.setVisibility(View.GONE);
				}
				
				
				// Order matters. init reads the device config before filling the spinners and
				// labels. initWateringDay creates the mstrbfWeeks buffer that UpdateWateringDay
				// appends to on Apply.
				init();
				initWateringDay();
				initDailyReport();
				
				UserObject currUser = BrilanixApp.getCurrUser();
				if (currUser == null) {
					return;
				}
				// Finds the sub-account whose email matches the current one. An auth value of "0"
				// greys out Apply and makes it unclickable, and any other value enables it; with
				// no match the button keeps its layout look.
				List<AuthAccObject> subAccList = currUser.GetSubAccList();
				if (subAccList == null) {
					return;
				}
				int nCount = subAccList.size();
				String currentEmail = BrilanixApp.getEmailChange();
				for (int i = 0; i < nCount; i++) {
					AuthAccObject authAccObject = subAccList.get(i);
					String strEmail = authAccObject.GetEmail();
					if (strEmail.equalsIgnoreCase(currentEmail)) {
						if (authAccObject.GetAuth().equalsIgnoreCase("0")) {
							btnApply.setBackgroundResource(R.drawable.button_background_3);
							btnApply.setTextColor(getResources().getColor(R.color.lightgray));
							btnApply.setClickable(false);
						}else {
							btnApply.setBackgroundResource(R.xml.button_backgroud);
							btnApply.setTextColor(getResources().getColor(R.color.white));
							btnApply.setClickable(true);
						}
					}
				}
			} else {
				loadSetting.setVisibility(View.VISIBLE);
			}
			if (settingPbDialog != null) {
				settingPbDialog.dismiss();
				settingPbDialog = null;
			}
			super.onPostExecute(result);
		}
	}

	private ArrayList<String> marrTimeZoneIDs = new ArrayList<String>();
	private ArrayList<String> marrTimeZoneNames = new ArrayList<String>();
	private ArrayList<String> mCountrys = new ArrayList<String>();
	private ArrayList<String> mEgZipcode = new ArrayList<String>();
	private ArrayList<HashMap<String, Object>> marrCountryNames = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> mProgram = new ArrayList<HashMap<String, Object>>();
	private StringBuffer mstrbfWeeks;

	private String mstrTimeZone = "America/Los_Angeles";
	private int miSensorStatus = 0;
	private String mstrLocationOld = "";
	private String mstrLocationNow = "";
	private String mstrCountry = "USA";
	private String mstrZipCode = "";
	private String mwspray = "";
	@Override
	protected void onCreate(Bundle saveinstanceState) {
		super.onCreate(saveinstanceState);
		setContentView(R.layout.devctr_settings);

		// Both extras are required: gardenid must parse as an int, and onclick must be non-null
		// because equalsIgnoreCase is called on it.
		Intent intent = super.getIntent();
		String strgardenid = intent.getStringExtra("gardenid");
		onclickStr = intent.getStringExtra("onclick");
		mcurGardenID = Integer.parseInt(strgardenid);
		
		// The value "unOnclick" shows the registration message once on entry.
		if (onclickStr.equalsIgnoreCase("unOnclick")) {
			BrilanixApp.ShowToast("Congratulations.\n This controller is now registered to your account.");
		}
		
		// The task starts before InitUI. This works because onPostExecute runs on the UI thread
		// and cannot run until onCreate has returned, by which time the view fields are set.
		setTask = new settingTask();
		setTask.execute(mcurGardenID);
		
		InitUI();
		
		WateringDayClickListener();

		final Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the load before leaving; if it is still running, onCancelled then
				// dismisses the progress dialog.
				setTask.cancel(true);
				finish();
			}
		});

		mSupport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://www.irrigation-vendor.example/support.html";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}

		});

		
		// Choosing a country moves the time-zone spinner to that country's default zone, except
		// for the first event after a load (see ChangeTimeZone).
		final Spinner spCountry = (Spinner) findViewById(R.id.sp_country);
		spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				ChangeTimeZone();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		final Button btnMaster = (Button) findViewById(R.id.btn_mastervalve);
		btnMaster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// miMaster 1 is shown with btn_sub and 0 with btn_unsub, the same mapping init
				// uses when the config is loaded.
				if (miMaster == 1) {
					miMaster = 0;
					v.setBackgroundResource(R.drawable.btn_unsub);
				} else {
					miMaster = 1;
					v.setBackgroundResource(R.drawable.btn_sub);
				}
			}
		});

		final Button smartWatering = (Button) findViewById(R.id.btn_smartWatering);
		smartWatering.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mapping is reversed from the master button: miSmarterWatering 1 shows
				// btn_unsub and 0 shows btn_sub, as init also does.
				if (miSmarterWatering == 1) {
					miSmarterWatering = 0;
					v.setBackgroundResource(R.drawable.btn_sub);
				} else {
					miSmarterWatering = 1;
					v.setBackgroundResource(R.drawable.btn_unsub);
				}
			}
		});

	}

	/**
	 * Only looks up view fields. WateringDayClickListener, called next in onCreate, attaches
	 * listeners to the weekday and time views found here, so InitUI must run first.
	 */
	private void InitUI() {
		spCountry = (Spinner) findViewById(R.id.sp_country);
		etZipCode = (TextView)findViewById(R.id.etZipCode);
		tvCity = (TextView)findViewById(R.id.tvCity);
		tv_Toggle = (TextView) findViewById(R.id.tv_12th);
		etZoneNumber = (EditText) findViewById(R.id.setting_etZoneNumber);
		btnMinus = (Button) findViewById(R.id.setting_btnMinus);
		btnPlus = (Button) findViewById(R.id.setting_btnPlus);
		mSupport = (Button) findViewById(R.id.setting_support_btn);
		etMaxTime = (EditText) findViewById(R.id.etMaxTime);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		iv_weekday0 = (ImageView) findViewById(R.id.iv_weekday0);
		iv_weekday1 = (ImageView) findViewById(R.id.iv_weekday1);
		iv_weekday2 = (ImageView) findViewById(R.id.iv_weekday2);
		iv_weekday3 = (ImageView) findViewById(R.id.iv_weekday3);
		iv_weekday4 = (ImageView) findViewById(R.id.iv_weekday4);
		iv_weekday5 = (ImageView) findViewById(R.id.iv_weekday5);
		iv_weekday6 = (ImageView) findViewById(R.id.iv_weekday6);
		scroviewLayout = (ScrollView) findViewById(R.id.layout_Content);
		loadSetting = (TextView) findViewById(R.id.load_setting);
		tipsLayout = (LinearLayout) findViewById(R.id.layout_tips);
		applaySave = (RelativeLayout) findViewById(R.id.layout_save);
		wateringZone = (RelativeLayout) findViewById(R.id.watering_zone);
	}

	private void init() {
		// Runs first because the zip code, city, zone count, country and time zone shown below all
		// come from the config fields it sets.
		GetConfigInfo();

		etZipCode.setText(mstrZipCode);
		// String2EnLocation matches against marrCountryNames, which the background load has
		// already filled.
		tvCity.setText(String2EnLocation(mstrLocationOld));
		etZoneNumber.setText(mwspray);
		FillCountry();
		FillAllTimeZones();

		Button btnMaster = (Button) findViewById(R.id.btn_mastervalve);
		if (miMaster > 0) {
			btnMaster.setBackgroundResource(R.drawable.btn_sub);
		} else {
			btnMaster.setBackgroundResource(R.drawable.btn_unsub);
		}

		Button btnSmartWaterting = (Button) findViewById(R.id.btn_smartWatering);
		if (miSmarterWatering > 0) {
			btnSmartWaterting.setBackgroundResource(R.drawable.btn_unsub);
		} else {
			btnSmartWaterting.setBackgroundResource(R.drawable.btn_sub);
		}

		etZipCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZipcodeDialogOnclick(etZipCode);
			}
		});

		// The Apply listener is attached only here, so it exists only after a successful load.
		// When isFastDoubleClick reports true, it shows comm_commandtoomany and sends nothing.
		btnApply = (Button) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
					return;
				}
				// Base settings go first, then the watering schedule; they are separate requests
				// and each reports its own result.
				ApplyBaseSettings();
				UpdateWateringDay();
			}
		});
		
		// The two models listed here get the 12th-zone label, and all others get the 8th-zone
		// label.
		if (model.equalsIgnoreCase("HWN12-100") || model.equalsIgnoreCase("HWN12-200")) {
			tv_Toggle.setText("12th Zone for Master Valve(OFF/ON) : ");
		}else {
			tv_Toggle.setText("8th Zone for Master Valve(OFF/ON) : ");
		}
		
		// Minus stops at 1 and plus at 3, so the buttons keep the zone count between 1 and 3; for
		// example, plus on 3 leaves 3. An empty field is left alone.
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strZoneNumber = etZoneNumber.getText().toString();
				if (strZoneNumber != null && strZoneNumber.length() > 0) {
					int iZoneNumber = Integer.parseInt(strZoneNumber);
					if (iZoneNumber > 1) {
						etZoneNumber.setText(String.valueOf(iZoneNumber-1));
					}
				}
			}
			
		});
		
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strZoneNumber = etZoneNumber.getText().toString();
				if (strZoneNumber != null && strZoneNumber.length() > 0) {
					int iZoneNumber = Integer.parseInt(strZoneNumber);
					if (iZoneNumber < 3) {
						etZoneNumber.setText(String.valueOf(iZoneNumber+1));
					}
				}
			}
			
		});
		
	}
	
	private void initWateringDay() {
		// A fresh buffer each time, so days appended by an earlier Apply do not carry over into
		// the next one.
		mstrbfWeeks = new StringBuffer();
		QueryWateringDays();

		// For example, "06:00-08:30" gives "06:00" and "08:30". tvStartTimeStr and tvEndTimeStr
		// keep these loaded values so the No button of the time check can put them back.
		String[] strProhibit = mstrProhibit.split("\\-");
		tvStartTimeStr = strProhibit[0];
		tvEndTimeStr = strProhibit[1];

		etMaxTime.setText(String.valueOf(miMaxTime));
		tvStartTime.setText(strProhibit[0]);
		tvEndTime.setText(strProhibit[1]);
		// Each checkbox shows checkbox_pressed_9 for a nonzero entry and checkbox_normal_9 for 0.
		if (miWatering[0] == 0) {
			iv_weekday0.setBackgroundResource(R.drawable.checkbox_normal_9);
		} else {
			iv_weekday0.setBackgroundResource(R.drawable.checkbox_pressed_9);
		}
		
		if (miWatering[1] == 0) {
			iv_weekday1.setBackgroundResource(R.drawable.checkbox_normal_9);
		} else {
			iv_weekday1.setBackgroundResource(R.drawable.checkbox_pressed_9);
		}
		
		if (miWatering[2] == 0) {
			iv_weekday2.setBackgroundResource(R.drawable.checkbox_normal_9);
		} else {
			iv_weekday2.setBackgroundResource(R.drawable.checkbox_pressed_9);
		}
		
		if (miWatering[3] == 0) {
			iv_weekday3.setBackgroundResource(R.drawable.checkbox_normal_9);
		} else {
			iv_weekday3.setBackgroundResource(R.drawable.checkbox_pressed_9);
		}
		
		if (miWatering[4] == 0) {
			iv_weekday4.setBackgroundResource(R.drawable.checkbox_normal_9);
		} else {
			iv_weekday4.setBackgroundResource(R.drawable.checkbox_pressed_9);
		}
		
		if (miWatering[5] == 0) {
			iv_weekday5.setBackgroundResource(R.drawable.checkbox_normal_9);
		} else {
			iv_weekday5.setBackgroundResource(R.drawable.checkbox_pressed_9);
		}
		
		if (miWatering[6] == 0) {
			iv_weekday6.setBackgroundResource(R.drawable.checkbox_normal_9);
		} else {
			iv_weekday6.setBackgroundResource(R.drawable.checkbox_pressed_9);
		}
	}

	private void initDailyReport() {
		final int iUserID = BrilanixApp.getCurrUser().GetUserID();
		final TextView tvDaily = (TextView) findViewById(R.id.tvDaily);
		// The selected state mirrors the subscription: 1 selects the label, any other value leaves
		// it unselected, and the drawable follows that state.
		tvDaily.setSelected(DeviceHttp.GetSubscribe(this, iUserID) == 1);
		tvDaily.setBackgroundResource(tvDaily.isSelected() ? R.drawable.btn_sub : R.drawable.btn_unsub);
		tvDaily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the opposite of the current state, 0 when selected and 1 otherwise. It
				// then calls initDailyReport again, so the label is redrawn from the server's new
				// value and the listener is bound afresh.
				DeviceHttp.UpdateSubscribe(SettingsActivity.this, iUserID, v.isSelected() ? 0 : 1);
				initDailyReport();
			}
		});
	}

	private void FillCountry() {
		// mCountrys and mEgZipcode are built in the same order as marrCountryNames, so one spinner
		// position indexes all three lists. Each call appends to them.
		for (int i = 0; i < marrCountryNames.size(); i++) {
			mCountrys.add(marrCountryNames.get(i).get("country").toString());
			mEgZipcode.add(marrCountryNames.get(i).get("egzipcode")
					.toString());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mCountrys);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCountry.setAdapter(adapter);

		// The config can hold "US" or "United States"; both become "USA" before matching. If no
		// entry matches, the spinner keeps its default first entry.
		if (mstrCountry.equalsIgnoreCase("US")
				|| mstrCountry.equalsIgnoreCase("United States")) {
			mstrCountry = "USA";
		}

		for (int i = 0; i < mCountrys.size(); i++) {
			String county = mCountrys.get(i);
			if (mstrCountry.equalsIgnoreCase(county)) {
				spCountry.setSelection(i);
				break;
			}
		}
	}

	private void FillAllTimeZones() {
		// Reads R.xml.timezones: each timezone tag's first attribute gives an ID and each text
		// event a display name. The two lists are paired by position, so the spinner index chosen
		// on Apply is looked up in marrTimeZoneIDs.
		XmlResourceParser xrp = getResources().getXml(R.xml.timezones);

		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String strZoneID;
					if (xrp.getName().equals("timezone")) {
						strZoneID = xrp.getAttributeValue(0);

						if (strZoneID != null && strZoneID.length() > 0) {
							marrTimeZoneIDs.add(strZoneID);
						}
					}
				} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
				} else if (xrp.getEventType() == XmlResourceParser.TEXT) {
					String strZoneName;
					strZoneName = xrp.getText();
					if (strZoneName != null && strZoneName.length() > 0) {
						marrTimeZoneNames.add(strZoneName);
					}
				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error stops reading and keeps whatever IDs and names were already collected.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// With no names read, the time-zone spinner gets no adapter.
		if (marrTimeZoneNames.size() > 0) {
			Spinner timeZones = (Spinner) findViewById(R.id.sp_timezone);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, marrTimeZoneNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
			timeZones.setAdapter(adapter);

			// During a load, the device's saved zone is selected. Otherwise the zone of the
			// selected country is chosen. IDs are compared ignoring case.
			if (mbSpInit) {
				for (int i = 0; i < marrTimeZoneIDs.size(); i++) {
					String strZoneID = marrTimeZoneIDs.get(i);
					if (strZoneID.equalsIgnoreCase(mstrTimeZone)) {
						timeZones.setSelection(i);
						break;
					}
				}
			} else {
				if (marrCountryNames != null) {
					if (marrCountryNames.size() > 0) {
						for (int i = 0; i < marrTimeZoneIDs.size(); i++) {
							String strZoneID = marrTimeZoneIDs.get(i);
							if (strZoneID.equalsIgnoreCase(marrCountryNames.get(
									spCountry.getSelectedItemPosition()).get(
									"timeZone").toString())) {
								timeZones.setSelection(i);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Drops the dots and reads what is left as one int: "1.2.3" gives 123 and "2.10" gives 210. A
	 * null, empty or non-numeric version gives -1.
	 */
	private int getVersion(String version) {
		int versionNum = -1;
		
		try {
			String[] versionParts = version.split("\\.");
			String versionNumStr = "";
			
			for(String part : versionParts) {
				versionNumStr = versionNumStr + part;
			}
			
			versionNum = Integer.parseInt(versionNumStr);
			
		} catch (Exception e) {
			return -1;
		}
		
		return versionNum;
	}
	
	/**
	 * Reads the params object of the device config into the form fields, only when a device ID is
	 * known. Keys are read in order, and a missing key or bad number ends the method silently.
	 * Fields read before that point keep their new values, and those after keep their earlier
	 * ones, such as the America/Los_Angeles and USA defaults.
	 */
	private void GetConfigInfo() {
		try {
			if (mcurDeviceID > 0) {
				JSONObject jsonObj = DeviceHttp.QueryDevConfig(this, mDevCode).getJSONObject("params");
				mstrTimeZone = jsonObj.get("timezone").toString();
				mstrLocationOld = jsonObj.get("location").toString();
				mstrLocationNow = jsonObj.get("location").toString();
				mstrZipCode = jsonObj.get("zipcode").toString();
				mwspray = jsonObj.get("mwspray").toString();
				if (jsonObj.get("is_second").toString()
						.equalsIgnoreCase("1")) {
					mSecondChangeMins = true;
				} else {
					mSecondChangeMins = false;
				}
				String strSensor = jsonObj.get("hassensor").toString();
				miSensorStatus = Integer.parseInt(strSensor);

				// The country is the first space-separated word of the location, so "USA Irvine
				// CA" gives "USA"; FillCountry later maps "US" to "USA".
				if (mstrLocationOld.length() > 0) {
					String[] strList = mstrLocationOld.split(" ");
					if (strList != null) {
						mstrCountry = strList[0];
					}
				}
				
				String strMaster = jsonObj.get("mastertag").toString();
				miMaster = Integer.parseInt(strMaster);

				String weather_status = jsonObj.get("weather_status")
						.toString();
				miSmarterWatering = Integer.parseInt(weather_status);
				mstrZipCode = jsonObj.get("zipcode").toString();
			}
		} catch (Exception e) {
		}
	}

	private void QueryWateringDays() {
		if (mcurDeviceID > 0) {
			// Every day starts checked, so if the query throws before the days are parsed, all
			// seven boxes show as checked.
			for (int i = 0; i < miWatering.length; i++) {
				miWatering[i] = 1;
			}

			try {
				JSONObject jsonObj = DeviceHttp.QueryWateringDay(
						SettingsActivity.this, mcurDeviceID);
				String strdays = jsonObj.get("waterday").toString();
				mWateringDays = strdays;
				Log.d("LXX====", strdays);
				String strmaxtime = jsonObj.get("waterlong").toString();
				String strprohibit = jsonObj.get("prohibit_time")
						.toString();
				// The max time and window are stored before the days are parsed, so they keep
				// their new values even if that parsing stops early.
				miMaxTime = Integer.parseInt(strmaxtime);
				mstrProhibit = strprohibit;
				if (strdays != null && strdays.length() > 0) {
					// Wrapping in commas makes each number match whole: in ",1,11," the test for
					// ",1," cannot hit inside 11. For "1,3", days 1 and 3 are checked and the
					// others cleared.
					mstrWateringDays = "," + strdays + ",";
					for (int i = 0; i < 36; i++) {
						String strNum = "," + String.valueOf(i) + ",";
						if (mstrWateringDays.contains(strNum)) {
							miWatering[i] = 1;
						} else {
							miWatering[i] = 0;
						}
					}
				} else {
					// An empty day list clears all seven boxes.
					for (int i = 0; i < 7; i++) {
						miWatering[i] = 0;
					}
				}
			} catch (Exception e) {

			}

		}
	}

	private void WateringDayClickListener() {
		final TextView tvStartTime = (TextView) findViewById(R.id.tvStartTime);

		final TextView tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a label marks the window as edited, even if the picker is then
				// dismissed. The label must hold "H:M" digits, which open the 24-hour picker. The
				// choice is written back zero-padded, so 7 and 5 give "07:05".
				mEditFlag = true;
				String[] str = tvStartTime.getText().toString().split("\\:");
				int iH = Integer.parseInt(str[0]);
				int iM = Integer.parseInt(str[1]);
				Dialog dialog = new TimePickerDialog(SettingsActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								DecimalFormat dfH = new DecimalFormat("00");
								String strH = dfH.format(hourOfDay);
								DecimalFormat dfM = new DecimalFormat("00");
								String strM = dfM.format(minute);
								tvStartTime.setText(strH + ":" + strM);
							}
						}, iH, iM, true);
				dialog.show();
			}
		});

		tvEndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditFlag = true;
				String[] str = tvEndTime.getText().toString().split("\\:");
				int iH = Integer.parseInt(str[0]);
				int iM = Integer.parseInt(str[1]);
				Dialog dialog = new TimePickerDialog(SettingsActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								DecimalFormat dfH = new DecimalFormat("00");
								String strH = dfH.format(hourOfDay);
								DecimalFormat dfM = new DecimalFormat("00");
								String strM = dfM.format(minute);
								tvEndTime.setText(strH + ":" + strM);
							}
						}, iH, iM, true);
				dialog.show();
			}

		});

		// Each weekday box flips its miWatering entry and its drawable, and marks the days as
		// edited.
		iv_weekday0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditDaysFlag = true;
				if (miWatering[0] == 0) {
					iv_weekday0.setBackgroundResource(R.drawable.checkbox_pressed_9);
					miWatering[0] = 1;
				} else {
					iv_weekday0.setBackgroundResource(R.drawable.checkbox_normal_9);
					miWatering[0] = 0;
				}
			}
		});
		iv_weekday1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditDaysFlag = true;
				if (miWatering[1] == 0) {
					iv_weekday1.setBackgroundResource(R.drawable.checkbox_pressed_9);
					miWatering[1] = 1;
				} else {
					iv_weekday1.setBackgroundResource(R.drawable.checkbox_normal_9);
					miWatering[1] = 0;
				}
			}
		});
		iv_weekday2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditDaysFlag = true;
				if (miWatering[2] == 0) {
					iv_weekday2.setBackgroundResource(R.drawable.checkbox_pressed_9);
					miWatering[2] = 1;
				} else {
					iv_weekday2.setBackgroundResource(R.drawable.checkbox_normal_9);
					miWatering[2] = 0;
				}
			}
		});
		iv_weekday3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditDaysFlag = true;
				if (miWatering[3] == 0) {
					iv_weekday3.setBackgroundResource(R.drawable.checkbox_pressed_9);
					miWatering[3] = 1;
				} else {
					iv_weekday3.setBackgroundResource(R.drawable.checkbox_normal_9);
					miWatering[3] = 0;
				}
			}
		});
		iv_weekday4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditDaysFlag = true;
				if (miWatering[4] == 0) {
					iv_weekday4.setBackgroundResource(R.drawable.checkbox_pressed_9);
					miWatering[4] = 1;
				} else {
					iv_weekday4.setBackgroundResource(R.drawable.checkbox_normal_9);
					miWatering[4] = 0;
				}
			}
		});
		iv_weekday5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditDaysFlag = true;
				if (miWatering[5] == 0) {
					iv_weekday5.setBackgroundResource(R.drawable.checkbox_pressed_9);
					miWatering[5] = 1;
				} else {
					iv_weekday5.setBackgroundResource(R.drawable.checkbox_normal_9);
					miWatering[5] = 0;
				}
			}
		});
		iv_weekday6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditDaysFlag = true;
				if (miWatering[6] == 0) {
					iv_weekday6.setBackgroundResource(R.drawable.checkbox_pressed_9);
					miWatering[6] = 1;
				} else {
					iv_weekday6.setBackgroundResource(R.drawable.checkbox_normal_9);
					miWatering[6] = 0;
				}
			}
		});
	}

	/**
	 * Looks up the city for the zip code in etZipCode and the selected country; it returns true
	 * only when the server returns a name.
	 */
	private boolean SearchCitybyZip() {
		boolean bResult = false;

		try {
			final Spinner spCountry = (Spinner) findViewById(R.id.sp_country);
			// The country is the selected spinner entry, or "USA" if that entry is empty. With
			// nothing selected the call throws, and the catch returns false.
			String strCountry = spCountry.getSelectedItem().toString();
			if (strCountry.length() == 0) {
				strCountry = "USA";
			}

			TextView text = (TextView) findViewById(R.id.etZipCode);
			String strZipCode = text.getText().toString();
			if (strZipCode == null || strZipCode.length() <= 0) {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.setting_input_zipcode));
				return false;
			}
			// Only a non-empty answer counts: it becomes mstrLocationNow, mstrZipCode and the city
			// label. An empty answer keeps the old zip and returns false.
			if (strZipCode != null && strZipCode.length() > 0) {
				String strResult = DeviceHttp.SearchCitybyZipCode(
						SettingsActivity.this, strZipCode, strCountry);
				if (strResult != null && strResult.length() > 0) {
					mstrLocationNow = strResult;
					mstrZipCode = strZipCode;
					text = (TextView) findViewById(R.id.tvCity);
					text.setText(strResult);

					bResult = true;
				}
			}
		} catch (Exception e) {

		}

		return bResult;
	}

	/**
	 * Sends mstrZipCode, the device ID and the selected country. Only a "200" reply returns true,
	 * and then the current user's cached device for this garden also gets the new country.
	 */
	private boolean UpdateRegionbyZip() {
		boolean bResult = false;
		final Spinner spCountry = (Spinner) findViewById(R.id.sp_country);
		String strCountry = spCountry.getSelectedItem().toString();
		if (strCountry.length() == 0) {
			strCountry = "USA";
		}

		// An empty zip sends nothing and returns false.
		if (mstrZipCode != null && mstrZipCode.length() > 0) {
			String strCode = DeviceHttp.UpdateRegionbyZipCode(
					SettingsActivity.this, mstrZipCode, mcurDeviceID,
					strCountry);
			if (strCode.equals("200")) {
				bResult = true;
				if (mcurDeviceObject != null) {
					UserObject user = BrilanixApp.getCurrUser();
					GardenObject garden = user.FindGardenByID(mcurGardenID);
					DeviceObject dev = garden.GetDevice();
					dev.SetCountry(strCountry);
				}
			}
		}
		return bResult;
	}

	private StringBuffer stringBuffer;
	/**
	 * Window as loaded by initWateringDay; the No button of the time check writes these back to
	 * the labels.
	 */
	private String tvStartTimeStr;
	private String tvEndTimeStr;

	/**
	 * Saves the weekly schedule on Apply. Edited days go to checkwaterdays and an edited window to
	 * checktime, and each saves once the server approves. If the window is unedited, it saves
	 * straight away only when the days are also unedited, a device is known and the max time is at
	 * most 600.
	 */
	private void UpdateWateringDay() {
		stringBuffer = new StringBuffer();

		// Checked days are appended in index order, comma-separated, so boxes 0, 2 and 5 give
		// "0,2,5".
		if (miWatering[0] == 1) {
			if (mstrbfWeeks.length() > 0) {
				mstrbfWeeks.append(",0");
			} else {
				mstrbfWeeks.append("0");
			}
		}
		if (miWatering[1] == 1) {
			if (mstrbfWeeks.length() > 0) {
				mstrbfWeeks.append(",1");
			} else {
				mstrbfWeeks.append("1");
			}
		}
		if (miWatering[2] == 1) {
			if (mstrbfWeeks.length() > 0) {
				mstrbfWeeks.append(",2");
			} else {
				mstrbfWeeks.append("2");
			}
		}
		if (miWatering[3] == 1) {
			if (mstrbfWeeks.length() > 0) {
				mstrbfWeeks.append(",3");
			} else {
				mstrbfWeeks.append("3");
			}
		}
		if (miWatering[4] == 1) {
			if (mstrbfWeeks.length() > 0) {
				mstrbfWeeks.append(",4");
			} else {
				mstrbfWeeks.append("4");
			}
		}
		if (miWatering[5] == 1) {
			if (mstrbfWeeks.length() > 0) {
				mstrbfWeeks.append(",5");
			} else {
				mstrbfWeeks.append("5");
			}
		}
		if (miWatering[6] == 1) {
			if (mstrbfWeeks.length() > 0) {
				mstrbfWeeks.append(",6");
			} else {
				mstrbfWeeks.append("6");
			}
		}

		// With no day checked, strWateringDays keeps its previous value and no day check is sent.
		if (mstrbfWeeks.length() > 0) {
			strWateringDays = mstrbfWeeks.toString();
			
			if (mEditDaysFlag) {
			String strParam = BrilanixApp.mstrMainHostAddr
					+ "/api/rest/client/checkwaterdays?&devid="
					+ mcurDeviceID + "&water_days=" + strWateringDays;
			
				VolleyGetScheduleWeek(strParam);
			}
		}

		final EditText etMaxTime = (EditText) findViewById(R.id.etMaxTime);
		final TextView tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		final TextView tvEndTime = (TextView) findViewById(R.id.tvEndTime);

		try {
			// A non-numeric entry keeps the previous miMaxTime.
			miMaxTime = Integer.parseInt(etMaxTime.getText().toString());
		} catch (Exception e) {
		}
		simpleDateFormat = new SimpleDateFormat("HH:mm");
		String strStart = tvStartTime.getText().toString();
		String strEnd = tvEndTime.getText().toString();
		int iStartTime = 0;
		int iEndTime = 0;
		// Rebuilt from the labels, so "22:00" and "06:00" give "22:00-06:00". Every save reads
		// this field, including saves made later from the Volley replies.
		mstrProhibit = strStart + "-" + strEnd;

		String[] strStartParts = strStart.split("\\:");
		String[] strEndParts = strEnd.split("\\:");
		try {
			startTime = (simpleDateFormat.parse(strStart));
			endTime = (simpleDateFormat.parse(strEnd));
			iStartTime = Integer.parseInt(strStartParts[0]) * 60
					+ Integer.parseInt(strStartParts[1]);
			iEndTime = Integer.parseInt(strEndParts[0]) * 60
					+ Integer.parseInt(strEndParts[1]);
		} catch (Exception e) {
		}

		// An edited window always goes to the server check first, whatever the max time is; the
		// reply then decides whether to save.
		if (mEditFlag) {
			String strParam = BrilanixApp.mstrMainHostAddr
					+ "/api/rest/client/checktime?&devid="
					+ mcurDeviceID + "&begintime="
					+ tvStartTime.getText().toString() + "&endtime="
					+ tvEndTime.getText().toString();

			VolleyGetSchedule(strParam);
		} else if (miMaxTime <= 600) {
			if (mcurDeviceID > 0) {
				if (!mEditDaysFlag) {
				String strResult = DeviceHttp.UpdateWateringDay(
						SettingsActivity.this, mcurDeviceID, strWateringDays,
						mstrStreetNo, miMaxTime, mstrProhibit);
				if (strResult.equals("200")) {
					mstrWateringDays = "," + strWateringDays + ",";
				}}

			} else {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
			}
		} else {
			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.setting_maxtime_600));
		}
		// Cleared so the next Apply builds the day list from empty.
		mstrbfWeeks = new StringBuffer();
	}

	/**
	 * Asks the server to check the restricted window and saves the schedule according to the
	 * reply. strWateringDays, mstrProhibit and miMaxTime are read when the reply arrives, not when
	 * the request is built.
	 */
	private void VolleyGetSchedule(String URL) {
		final CustomeProgressDialog dialog =  CustomeProgressDialog.createDialog(SettingsActivity.this);
		dialog.show();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						try {
							// Error "200" with an empty msg saves at once. "200" with a msg asks
							// the user first. Any other error code shows the server's msg as a
							// toast.
							if (response.getString("error").equalsIgnoreCase(
									"200")) {
								if (response.getString("msg").equalsIgnoreCase(
										"")) {
										if (miMaxTime <= 600) {
											if (mcurDeviceID > 0) {
												System.out.println("response.getString-------"+response.getString("msg"));
												String strResult = DeviceHttp
														.UpdateWateringDay(
																SettingsActivity.this,
																mcurDeviceID,
																strWateringDays,
																mstrStreetNo,
																miMaxTime,
																mstrProhibit);
												if (strResult.equals("200")) {
													mstrWateringDays = ","
															+ strWateringDays
															+ ",";
												}
											} else {
												BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
											}
										} else {
											BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.setting_maxtime_600));
										}
								} else {
									if (miMaxTime <= 600) {
										if (mcurDeviceID > 0) {
											// Shows the server's msg with a question. Yes saves
											// and shows comm_commandsentfailed unless the reply is
											// "200". No puts back the window loaded by
											// initWateringDay.
											AlertDialog alertDialog = new AlertDialog.Builder(
													SettingsActivity.this)
													.setMessage(
															response.getString("msg")
																	+ "\n\n The current schedules are in the new restricted time period. Are you sure to apply the new restricted time period?")
													.setPositiveButton(
															"Yes",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	String strResult = DeviceHttp
																			.UpdateWateringDay(
																					SettingsActivity.this,
																					mcurDeviceID,
																					strWateringDays,
																					mstrStreetNo,
																					miMaxTime,
																					mstrProhibit);
																	if (strResult
																			.equals("200")) {
																		mstrWateringDays = ","
																				+ strWateringDays
																				+ ",";
																	} else {
																		BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandsentfailed));
																	}
																	dialog.dismiss();
																}
															})
													.setNegativeButton(
															"No",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	tvStartTime
																			.setText(tvStartTimeStr);
																	tvEndTime
																			.setText(tvEndTimeStr);
																}
															}).create();
											alertDialog.show();
											BrilanixApp.setDialogFontSize(alertDialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
										} else {
											BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
										}
									} else {
										BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.setting_maxtime_600));
									}
								}
							} else {
								BrilanixApp.ShowToast(response
										.getString("msg"));
							}
							System.out.println("response String------------"
									+ response.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or parse failure dismisses the progress dialog and shows
						// comm_tryagainlater; nothing is saved.
						dialog.dismiss();
						BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
					}
				});
		if (mQueue != null && jsonRequest != null) {
			mQueue.add(jsonRequest);
		}
	}

	/**
	 * Follows the same flow as VolleyGetSchedule for the checkwaterdays request; only the question
	 * text and the No action differ.
	 */
	private void VolleyGetScheduleWeek(String URL) {
		final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(SettingsActivity.this);
		dialog.show();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						
						try {
							if (response.getString("error").equalsIgnoreCase(
									"200")) {
								if (response.getString("msg").equalsIgnoreCase(
										"")) {
										if (miMaxTime <= 600) {
											if (mcurDeviceID > 0) {
												System.out.println("response.getString-------"+response.getString("msg"));
												String strResult = DeviceHttp
														.UpdateWateringDay(
																SettingsActivity.this,
																mcurDeviceID,
																strWateringDays,
																mstrStreetNo,
																miMaxTime,
																mstrProhibit);
												if (strResult.equals("200")) {
													mstrWateringDays = ","
															+ strWateringDays
															+ ",";
												}
											} else {
												BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
											}
										} else {
											BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.setting_maxtime_600));
										}
								} else {
									if (miMaxTime <= 600) {
										if (mcurDeviceID > 0) {
											AlertDialog alertDialog = new AlertDialog.Builder(
													SettingsActivity.this)
													.setMessage(
															response.getString("msg")
																	+ "\n\n The current schedules are in the new restricted days. Are you sure to apply the new restricted days?")
													.setPositiveButton(
															"Yes",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	String strResult = DeviceHttp
																			.UpdateWateringDay(
																					SettingsActivity.this,
																					mcurDeviceID,
																					strWateringDays,
																					mstrStreetNo,
																					miMaxTime,
																					mstrProhibit);
																	if (strResult
																			.equals("200")) {
																		mstrWateringDays = ","
																				+ strWateringDays
																				+ ",";
																	} else {
																		BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandsentfailed));
																	}
																	dialog.dismiss();
																}
															})
													.setNegativeButton(
															"No",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Reloads the days from the server and redraws the
																	// boxes, which drops the local day edits.
																	initWateringDay();
																}
															}).create();
											alertDialog.show();
											BrilanixApp.setDialogFontSize(alertDialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
										} else {
											BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
										}
									} else {
										BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.setting_maxtime_600));
									}
								}
							} else {
								BrilanixApp.ShowToast(response.getString("msg"));
							}
							System.out.println("response String------------"
									+ response.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
					}
				});
		if (mQueue != null && jsonRequest != null) {
			mQueue.add(jsonRequest);
		}
	}

	/**
	 * Set in init; onPostExecute then changes its look and clickability from the matching
	 * sub-account's auth value.
	 */
	private Button btnApply;

	/**
	 * The config string is, in order: device code, timezone ID, sensor flag, master flag,
	 * smart-watering flag, zone count and the second flag. An example is
	 * "CODE,America/Los_Angeles,0,1,0,2,0". It is sent only if the city lookup and the region
	 * update both succeed, so the zip code must be entered.
	 */
	private void ApplyBaseSettings() {
		// The selected time-zone position indexes marrTimeZoneIDs. If that list is empty the
		// lookup throws, and mstrTimeZone keeps its last value.
		try {
			Spinner timeZones = (Spinner) findViewById(R.id.sp_timezone);
			int iSel = timeZones.getSelectedItemPosition();
			mstrTimeZone = marrTimeZoneIDs.get(iSel);
		} catch (Exception e) {
		}
		// UpdateRegionbyZip reads the mstrZipCode that SearchCitybyZip sets, so the
		// short-circuit order matters. An empty zip stops here with setting_input_zipcode.
		if (SearchCitybyZip() && UpdateRegionbyZip()) {
			// The zone count is sent exactly as it stands in etZoneNumber.
			String  numberZoneStr = etZoneNumber.getText().toString();
			String devConfigureStr = mDevCode + "," + mstrTimeZone + ","
					+ miSensorStatus + ","
					+ miMaster + ","
					+ miSmarterWatering + "," +
					numberZoneStr + "," +
					(mSecondChangeMins ? "1" : "0");
			System.out.println("devConfigureStr-----------" + devConfigureStr);
			// The handler is registered for this command before the request goes out; mHandler
			// acts only on messages whose arg1 is this command.
			BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__SETTING_APPLY_UPDATA_DEV_CONFIG, mHandler);
			BrilanixApp.IhttpInner.Request(SettingsActivity.this, BasicCommand.__SETTING_APPLY_UPDATA_DEV_CONFIG, devConfigureStr);
		}
		
		

	}

	/**
	 * Created while the activity is built on the UI thread, so replies to the base config request
	 * are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1003: reply to the base settings request sent in ApplyBaseSettings
			if (msg.arg1 == BasicCommand.__SETTING_APPLY_UPDATA_DEV_CONFIG) {
				HttpComm.endWaiting();
				
				String strMsg = "";
				String webResStr = (String) msg.obj;

				JSONObject strRsultjson = null;
				try {
					// A reply that is not valid JSON is only logged, and no message is shown.
					strRsultjson = new JSONObject(webResStr);
					
					String strError = HttpComm.SafeGetJsonString(strRsultjson,
							"error");

					// On "200", the success message appears only when neither the window nor the
					// days were edited since the last load.
					if (strError.equals("200")) {
						System.out.println("mEditFlag----------------"+mEditFlag);
						if (!mEditFlag && !mEditDaysFlag) {
							System.out.println("!!!!!mEditFlag----------------"+!mEditFlag);
							strMsg = BrilanixApp.getInstance().getString(R.string.configure_successed);
						}
					} else {
						/**
						 * failed
						 * */

						strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
						BrilanixApp.ShowToast(strMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (strMsg.length() > 0) {
					BrilanixApp.ShowToast(strMsg);
				}
			}
		}
	};

	/**
	 * After a country change, selects the time zone whose ID matches that country's timeZone
	 * entry, ignoring case, and stores it in mstrTimeZone. While mbSpInit is set, it only clears
	 * the flag, so the first event after a load keeps the device's saved zone. With no matching
	 * ID, both spinner and field stay unchanged.
	 */
	private void ChangeTimeZone() {
		if (!mbSpInit) {
			final Spinner spCountry = (Spinner) findViewById(R.id.sp_country);
			int ipos = spCountry.getSelectedItemPosition();
			for (int i = 0; i < marrTimeZoneIDs.size(); i++) {
				String strZoneID = marrTimeZoneIDs.get(i);
				if (strZoneID.equalsIgnoreCase(marrCountryNames.get(ipos).get(
						"timeZone").toString())) {
					mstrTimeZone = strZoneID;

					Spinner timeZones = (Spinner) findViewById(R.id.sp_timezone);
					timeZones.setSelection(i);
					break;
				}
			}
		} else {
			mbSpInit = false;
		}
	}

	/**
	 * "United States" and "US" are checked before the server's country names. The location must
	 * start with the country and a space. For example, "US Irvine CA" loses "US " and becomes
	 * "Irvine CA, USA", as "USA Irvine CA" does. An empty or unmatched location gives "".
	 */
	private String String2EnLocation(String strLoc) {
		String strResult = "";
		try {
			// The two fixed names take slots 0 and 1, so server country i sits at slot i + 2, and
			// the first prefix that matches wins.
			String[] strC = new String[marrCountryNames.size() + 2];
			strC[0] = "United States";
			strC[1] = "US";

			for (int i = 0; i < marrCountryNames.size(); i++) {
				strC[i + 2] = marrCountryNames.get(i).get("country").toString();
			}

			if (strLoc != null && strLoc.length() > 0) {
				for (int i = 0; i < strC.length; i++) {
					if (strLoc.startsWith(strC[i] + " ")) {
						String strCity = strLoc.replace(strC[i] + " ", "");
						if (strC[i].equalsIgnoreCase("United States")
								|| strC[i].equalsIgnoreCase("US")) {
							strResult = strCity + ", USA";
						} else {
							strResult = strCity + ", " + strC[i];
						}

						break;
					}
				}
			}
		} catch (Exception e) {
		}

		return strResult;
	}

	/**
	 * Opens a themed dialog filled with the current zip, with the cursor at the end. OK with text
	 * writes it to the label and runs SearchCitybyZip at once, keeping the result in zipCodeFlag.
	 * OK with empty text, or Cancel, changes nothing.
	 */
	private void ZipcodeDialogOnclick(final TextView text){
		ContextThemeWrapper conThemeWrapper = new ContextThemeWrapper(SettingsActivity.this, R.style.dialog);
		AlertDialog.Builder dialog = new AlertDialog.Builder(conThemeWrapper);
		final View textEntryView = LayoutInflater
				.from(SettingsActivity.this).inflate(R.layout.s_zipcodedialog, null);
		final EditText zipcode_edit = (EditText) textEntryView
				.findViewById(R.id.zipcode_edit);
		String strZipcode = text.getText().toString();
		zipcode_edit.setText(strZipcode);
		Editable etext = zipcode_edit.getText();
		Selection.setSelection(etext, etext.length());
		dialog.setView(textEntryView)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String strNew = zipcode_edit.getText()
										.toString();
								if (strNew.length() > 0) {
									text.setText(strNew);
									dialog.dismiss();
									
									zipCodeFlag = SearchCitybyZip();
									
								}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}
	
	/**
	 * Turns each JSON row into a map with keys country, timeZone and egzipcode and appends it. A
	 * row missing any of the three is skipped, and the remaining rows still load.
	 */
	private void getCountryAndZoneInfo(JSONArray Info) {
		for (int i = 0; i < Info.length(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject countryInfo = Info.getJSONObject(i);
				String coutry = countryInfo.getString("countryname");
				map.put("country", coutry);
				String timeZone = countryInfo.getString("timezone");
				map.put("timeZone", timeZone);
				String egzipcode = countryInfo.getString("egzipcode");
				map.put("egzipcode", egzipcode);
				marrCountryNames.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pattern for program rows with keys id and name; a row missing either is skipped.
	 */
	private void getProgramInfo(JSONArray Info) {
		for (int i = 0; i < Info.length(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject programInfo = Info.getJSONObject(i);
				String strId = programInfo.getString("id");
				map.put("id", strId);
				String strName = programInfo.getString("name");
				map.put("name", strName);
				mProgram.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Cancels the load and dismisses the progress dialog, setting it to null so no dialog of this
	 * activity stays open after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!setTask.isCancelled()) {
			System.gc();
		}
		setTask.cancel(true);
		if (settingPbDialog != null) {
			settingPbDialog.dismiss();
			settingPbDialog = null;
		}

	}

	public static int micurProgramID = 0;
	public static JSONArray mjsSchedules = null;
}
