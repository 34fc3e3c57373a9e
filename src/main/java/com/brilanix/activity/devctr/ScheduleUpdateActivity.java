package com.brilanix.activity.devctr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.brilanix.adapter.ImageLoader;
import com.brilanix.adapter.ScheduleUsedListAdapter;
import com.brilanix.adapter.XCRoundRectImageDialogView;
import com.brilanix.adapter.XCRoundRectImageView;
import com.brilanix.adapter.ZJBCircleSeekBar;
import com.brilanix.comm.AuthAccObject;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserObject;
import com.brilanix.http.HttpComm;
import com.brilanix.widget.ScheduleHotScrollLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleUpdateActivity extends BaseActivity implements ZJBCircleSeekBar.DragListener {
	/**
	 * Program id from the "program" extra; it is sent as modeid on add, update and delete, and
	 * handed on when paging to another zone.
	 */
	private int miProgramID;
	/**
	 * Set in onPostExecute from the text before "|" in the schedule list result, for example 5
	 * from "5|[...]".
	 */
	private int micurProgramID;
	private int mcurDeviceID;// 当前设备id
	private String mcurDeviceCode;
	/**
	 * Read from the schedule's "id" in initUI; it stays 0 for a zone opened without a schedule,
	 * and DeleteSchedule sends nothing unless it is above 0.
	 */
	private int miSchID; // 浇水计划id
	private int miMaxValveNum;
	/**
	 * When true, the four duration fields hold seconds: initUI fills them with the stored minutes
	 * times 60, and saving and VerifyMaxTime divide by 60 and round half up to two decimals, so 90
	 * becomes 1.5.
	 */
	private boolean mSecChangeMins = false;
	private static final float APP_PAGE_SIZE = 6.0F;
	private static final int APP_COLUMN_NUM = 3;
	/**
	 * Upload endpoint for the zone picture, rebuilt from miZoneID each time the picture popup
	 * opens and read later by PostImageThread.
	 */
	private String URL;
	private JSONObject mcurobjSchedule = null;
	/**
	 * HTTP status of the last picture upload; 0 until one completes, and submit_Data returns
	 * whatever it holds when the post throws.
	 */
	private int responsecode = 0;
	/**
	 * Raw schedule list for the program in the form "programid|jsonarray", split in onPostExecute;
	 * the empty default skips that step.
	 */
	private String strsch = "";
	/**
	 * Each entry carries a "num" field; LeftPageDisplay and RigthPageDisplay search it for the
	 * neighbouring zone's schedule. Null when the list did not parse, in which case paging passes
	 * an empty schedule.
	 */
	private JSONArray mjsSchedules;
	/**
	 * Starts true and becomes false in onPostExecute when a schedule came in, which picks
	 * updateschedule over setschedule on save; a successful delete sets it back to true so the
	 * next save creates a new schedule.
	 */
	private Boolean mbAdd = true; // add or update
	/**
	 * Cleared by VerifyWeeks when a chosen weekday is not among the allowed watering days, and set
	 * back to true near the end of UpdateSchedule.
	 */
	private Boolean mbLegalWeeks = true; // 判断是否有在禁浇天
	/**
	 * Comma list from the schedule's "weeks": weekday numbers 0 to 6 with Sunday as 0 when tag is
	 * "0", or month days 1 to 31 when tag is "1".
	 */
	private String mstrSchWeeks = "";
	/**
	 * Comma list from the schedule's "times", each entry "start-duration" such as
	 * "6:30-10,18:00-5"; initUI fills at most four slots from it.
	 */
	private String mstrSchTimes = "";
	/**
	 * Read from the schedule's "plantid" and sent back unchanged as pid.
	 */
	private int miPlantID = 0;
	/**
	 * Day mode of the schedule: "0" picks the weekday boxes and "1" the month-day boxes. It comes
	 * from the schedule, flips with the mode button, and decides which boxes UpdateSchedule,
	 * VerifyWeeks and the delete reset read.
	 */
	private String tag = "0";
	/**
	 * Created in init; UpdateSchedule appends the selected days and time slots to the weeks and
	 * times buffers and replaces all three with empty buffers after each attempt, so a second save
	 * starts from nothing instead of appending onto the first.
	 */
	private StringBuffer mstrbfZones;
	private StringBuffer mstrbfWeeks;
	private StringBuffer mstrbfTimes;
	private String mstrIconUrl = "";
	/**
	 * Server id of the zone whose "num" matches this screen's zone, found in init from zonearr;
	 * used in the rename and picture upload URLs and left at 0 when no entry matches.
	 */
	private int miZoneID = 0;
	/**
	 * Converts all four duration fields between seconds and minutes on the main thread: message 3
	 * divides each by 60 and rounds half up to two decimals, and message 4 multiplies by 60 and
	 * rounds to a whole number.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Seconds to minutes: "90" gives 1.5 and "100" gives 1.67; empty fields are skipped,
			// and a parse error in one field stops the rest silently because all four share one
			// try.
			if (msg.what == 3) {
				try {
					if (!metTimelen_1.getText().toString().equalsIgnoreCase("")) {
						float f = Float.parseFloat(metTimelen_1.getText().toString())/60;
						BigDecimal b = new BigDecimal(f);
						f = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
						metTimelen_1.setText(f + "");
					}
					if (!metTimelen_2.getText().toString().equalsIgnoreCase("")) {
						float f = Float.parseFloat(metTimelen_2.getText().toString())/60;
						BigDecimal b = new BigDecimal(f);
						f = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
						metTimelen_2.setText(f + "");
					}
					if (!metTimelen_3.getText().toString().equalsIgnoreCase("")) {
						float f = Float.parseFloat(metTimelen_3.getText().toString())/60;
						BigDecimal b = new BigDecimal(f);
						f = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
						metTimelen_3.setText(f + "");
					}
					if (!metTimelen_4.getText().toString().equalsIgnoreCase("")) {
						float f = Float.parseFloat(metTimelen_4.getText().toString())/60;
						BigDecimal b = new BigDecimal(f);
						f = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
						metTimelen_4.setText(f + "");
					}
				} catch (Exception e) {
				}
			} else if (msg.what == 4) {
				// Minutes to seconds: "1.5" gives 90 and "0.33" gives 19.8, shown as 20.
				try {
					if (!metTimelen_1.getText().toString().equalsIgnoreCase("")) {
						float f = Float.parseFloat(metTimelen_1.getText().toString())*60;
						metTimelen_1.setText(Math.round(f) + "");
					}
					if (!metTimelen_2.getText().toString().equalsIgnoreCase("")) {
						float f = Float.parseFloat(metTimelen_2.getText().toString())*60;
						metTimelen_2.setText(Math.round(f) + "");
					}
					if (!metTimelen_3.getText().toString().equalsIgnoreCase("")) {
						float f = Float.parseFloat(metTimelen_3.getText().toString())*60;
						metTimelen_3.setText(Math.round(f) + "");
					}
					if (!metTimelen_4.getText().toString().equalsIgnoreCase("")) {
						float f = Float.parseFloat(metTimelen_4.getText().toString())*60;
						metTimelen_4.setText(Math.round(f) + "");
					}
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * From the device config's params.weather_status; any value other than 0 means smart watering
	 * is on, which forces the weather switch off and gives the dial its 80 to 120 range.
	 */
	private int miSmarterWatering = 0;
	private ImageLoader mImageLoader;

	/**
	 * Parsed from the schedule's "xishu"; stays 1 when there is no schedule or the field is
	 * missing or not numeric, and seeds both the dial's start value and fineturnResult.
	 */
	private float Coefficient = 1; // 获取系数

	private String mstrTimeZone;
	private TextView mtvTime_1;
	private TextView mtvTime_2;
	private TextView mtvTime_3;
	private TextView mtvTime_4;
	private TextView mtvUnit_1;
	private TextView mtvUnit_2;
	private TextView mtvUnit_3;
	private TextView mtvUnit_4;

	private EditText metTimelen_1;
	private EditText metTimelen_2;
	private EditText metTimelen_3;
	private EditText metTimelen_4;

	// 保存，删除按钮
	private Button btnSave, btnDelete, btnUsed;

	// 单日、双日、清除按钮及标题
	private TextView oddBtn;
	private TextView evenBtn;
	private TextView clearBtn;
	private TextView titleBtn;
	// 星期和天切换
	private TextView changeDateBtn;

	/**
	 * Cropped picture kept from the crop result so PostHandler can show it on the zone image once
	 * the upload returns 200.
	 */
	private Drawable mZoneDrawable;
	private String cutnameString;
	/**
	 * File that the crop activity writes to; case 3 of onActivityResult decodes it.
	 */
	private Uri uritempFile;
	/**
	 * Screen width and height, read once in onCreate to size the picture popup at six sevenths by
	 * four fifths with integer division; a 1080 by 1920 screen gives 925 by 1536.
	 */
	private int width;
	private int heigth;
	private PopupWindow popupWindow;
	private ProgressDialog proDialog;
	private XCRoundRectImageDialogView image;
	private CustomeProgressDialog schedulePbDialog;
	private ScheduleTask task;
	/**
	 * Path of the last JPEG written by savaBitmap; the popup's save button uploads this file. Null
	 * until a crop has been saved.
	 */
	private String filename;
	/**
	 * Weather adjustment read by GetWeather; 0 when the weather data lacked it, which switches
	 * IsOpenWeather and onDrag to the percentage mapping.
	 */
	private float fineturn = 0; // 返回的加减
	/**
	 * Coefficient sent as xishu on save; set in init and then on every dial drag.
	 */
	private float fineturnResult = 0; // 返回的加减
	private ZJBCircleSeekBar seekBarFine; // 环形精准调节拖动条
	/**
	 * 600 while the time limit box is checked and 840 when it is not; UpdateSchedule rejects any
	 * whole-number duration above it.
	 */
	private int mMaxLimitTime = 600; // 最大浇水时间
	
	private TextView leftPage;
	private TextView rigthPage;
	private ScheduleHotScrollLayout mUsedScrollLayout;	
	private List<ScheduleUsedListAdapter> adapterUsedList;
	private GridView gvUsedplants;
	/**
	 * 1 or 0 from the schedule's use_weather, sent as weather; the switch listener changes it only
	 * while smart watering is off.
	 */
	private int isUseWeather = 1;
	/**
	 * Sent as timelimit; 1 selects the 600 cap and the device maximum in VerifyMaxTime, 0 selects
	 * 840.
	 */
	private int isTimeLimit = 1;
	private Boolean mbExpert = false;
	private String version = "";
	private String model = "";
	/**
	 * Digits of the version extra joined into one number, or -1 if that fails. Below 167 the
	 * month-day mode is hidden, below 226 the weather switch is hidden, and seconds are converted
	 * on save only from 218 on.
	 */
	private int versionNum = -1;

	// 星期和日期布局
	private LinearLayout weeksLayout;
	private LinearLayout smartLayout;
	private RelativeLayout daysLayout;
	private CheckBox mcb_day1;
	private CheckBox mcb_day2;
	private CheckBox mcb_day3;
	private CheckBox mcb_day4;
	private CheckBox mcb_day5;
	private CheckBox mcb_day6;
	private CheckBox mcb_day7;
	private CheckBox mcb_day8;
	private CheckBox mcb_day9;
	private CheckBox mcb_day10;
	private CheckBox mcb_day11;
	private CheckBox mcb_day12;
	private CheckBox mcb_day13;
	private CheckBox mcb_day14;
	private CheckBox mcb_day15;
	private CheckBox mcb_day16;
	private CheckBox mcb_day17;
	private CheckBox mcb_day18;
	private CheckBox mcb_day19;
	private CheckBox mcb_day20;
	private CheckBox mcb_day21;
	private CheckBox mcb_day22;
	private CheckBox mcb_day23;
	private CheckBox mcb_day24;
	private CheckBox mcb_day25;
	private CheckBox mcb_day26;
	private CheckBox mcb_day27;
	private CheckBox mcb_day28;
	private CheckBox mcb_day29;
	private CheckBox mcb_day30;
	private CheckBox mcb_day31;
	private CheckBox mcb_Sun;
	private CheckBox mcb_Mon;
	private CheckBox mcb_Tue;
	private CheckBox mcb_Wed;
	private CheckBox mcb_Thur;
	private CheckBox mcb_Fri;
	private CheckBox mcb_Sat;
	/**
	 * True while the month-day grid is in view; the smart watering box reads it to bring back the
	 * right grid when unchecked.
	 */
	private boolean changeDaysFlag = false;
	/**
	 * Set by the rename response: true on "200", false on any other code.
	 */
	private boolean bResult = false;

	private ImageButton mibtnClock_1;
	private ImageButton mibtnClock_2;
	private ImageButton mibtnClock_3;
	private ImageButton mibtnClock_4;

	private EditText etZoneName;
	private XCRoundRectImageView mcurivUsedPlant;

	private CheckBox isTimeLimitImage;
	private CheckBox isUseWaeatherImage;
	private CheckBox smartWatering;
	private ImageView switchSecAndMins;

	private RelativeLayout mSchedleSwitch;	
	private RelativeLayout mSchedleTimeLimitSwitch;
	private RequestQueue mQueue;    //异步加载请求队列
	private DataLoading dataLoad;	
	/**
	 * True when the "mbMaster" extra is "1". It makes one zone fewer count as the last page, for
	 * example 11 instead of 12, and on models outside the three listed ones it disables save and
	 * delete on zone 12.
	 */
	private boolean mbMaster = false;
	private String mbMasterStr = "";
	/**
	 * Numeric zone number from the "zonenum" extra, 0 if parsing failed; the arrow buttons move it
	 * by one before restarting the screen.
	 */
	private int mcurZoneNumInt = 0;
	/**
	 * Zones of the device from the server, null until ScheduleTask sets it; init reads each
	 * entry's "num", "image", "zonename" and "id".
	 */
	private JSONArray zonearr = null;
	/**
	 * Zone number as text; shown in the title and number label and sent as zones when adding.
	 */
	private String mcurZoneNum = "0";
	private String mSecChangeMinsStr = "";

	/**
	 * Parses the schedule JSON from the Intent, then its xishu and use_weather. A missing or
	 * non-JSON extra makes the constructor throw, mcurobjSchedule stays null and the screen treats
	 * the zone as having no schedule. If the JSON parses but a field is absent, mcurobjSchedule is
	 * already set, so the edit path is still used with Coefficient left at 1 or isUseWeather at 1.
	 */
	private void getScheduleCol(String strSchedule) {
		try {
			mcurobjSchedule = new JSONObject(strSchedule);
			
			String xishu = mcurobjSchedule.getString("xishu").toString();
			Coefficient = Float.parseFloat(xishu);
			
			isUseWeather = Integer.parseInt(mcurobjSchedule.getString("use_weather").toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the Intent extras, asks for missing runtime permissions and starts ScheduleTask; views
	 * are wired only later in init, once the task has loaded the data they need.
	 */
	@Override
	protected void onCreate(Bundle saveinstanceState) {
		super.onCreate(saveinstanceState);
		setContentView(R.layout.devctr_scheduleupdate);

		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		heigth = wm.getDefaultDisplay().getHeight();

		mUsedScrollLayout = (ScheduleHotScrollLayout) findViewById(R.id.UsedScrollLayout);
		dataLoad = new DataLoading();
		Intent intent = super.getIntent();
		String strSchedule = intent.getStringExtra("schedule");
		// Runs first because it decides mcurobjSchedule, which later picks add or update.
		getScheduleCol(strSchedule);
		String strdevid = intent.getStringExtra("deviceid");
		String strprogramid = intent.getStringExtra("program");
		mcurDeviceCode = intent.getStringExtra("devcode");
		mbMasterStr = intent.getStringExtra("mbMaster");
		/*判断app权限*/
		List<String> permissions = new ArrayList<String>(3);
		// On Android 6 and later, collects the camera and storage permissions not yet granted and
		// asks for them together under request code 10; nothing is asked when all are held.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			String[] permissionsstr = new String[permissions.size()];
			for (int i = 0; i < permissions.size(); i++) {
				permissionsstr[i] = permissions.get(i);
			}
			if (permissionsstr.length > 0) {
				this.requestPermissions(permissionsstr, 10);
			}
		}

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		// One request queue for this screen; the rename, add, update and delete requests all go
		// through it.
		mQueue = Volley.newRequestQueue(this);
		
		// An empty extra leaves the id at 0.
		if (strdevid.length() > 0) {
			mcurDeviceID = Integer.parseInt(strdevid);
		}
		if (strprogramid.length() > 0) {
			miProgramID = Integer.parseInt(strprogramid);
		}
		System.out.println("TAG-----"+miProgramID);

		// Only the text "1" sets the master flag; any other value clears it.
		if (mbMasterStr.equalsIgnoreCase("1")) {
			mbMaster = true;
		} else {
			mbMaster = false;
		}

		mcurZoneNum = intent.getStringExtra("zonenum");
		
		// 将版本号去掉小数点后转换为数字
		version = intent.getStringExtra("version");
		// Dots are removed by joining the split parts, so "2.2.6" becomes "226" and then 226.
		String[] versionStr = version.split("\\.");
		String versionNumStr = "";
		for (String string : versionStr) {
			versionNumStr += string;
		}
		
		// Both parses share one try: if the version fails, the zone number is not parsed either
		// and stays 0.
		try {
			versionNum = Integer.parseInt(versionNumStr);
			mcurZoneNumInt = Integer.parseInt(mcurZoneNum);
			
		} catch (Exception e) {
		}

		// Loads device data off the main thread; init and initUI run from its onPostExecute.
		task = new ScheduleTask();
		task.execute(mcurDeviceID);
	}

	/**
	 * Cancelling keeps a late onPostExecute from wiring views on a destroyed screen, and
	 * dismissing the dialog keeps its window from outliving the activity.
	 */
	@Override
	protected void onDestroy() {
		task.cancel(true);
		if (schedulePbDialog != null) {
			schedulePbDialog.dismiss();
			schedulePbDialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Binds the views and listeners once the task has set model, miSmarterWatering, fineturn,
	 * zonearr and versionNum; onPostExecute calls it before initUI, which fills the views found
	 * here. The back and arrow listeners and the permission styling are set up only when a current
	 * user with a sub-account list is present.
	 */
	@SuppressLint("ResourceAsColor")
	private void init() {

		// Created here rather than at declaration; UpdateSchedule appends to them.
		mstrbfZones = new StringBuffer();
		mstrbfWeeks = new StringBuffer();
		mstrbfTimes = new StringBuffer();

		mImageLoader = new ImageLoader(this);

		weeksLayout = (LinearLayout) findViewById(R.id.layout_weeks);
		smartLayout = (LinearLayout) findViewById(R.id.layout_smart);
		daysLayout = (RelativeLayout) findViewById(R.id.layout_days);
		
		changeDateBtn = (TextView) findViewById(R.id.btnPlant);
		switchSecAndMins = (ImageView) findViewById(R.id.switchSecAndMins);
		
		smartWatering = (CheckBox) findViewById(R.id.btnsmartWatering);
		oddBtn = (TextView) findViewById(R.id.odd);
		evenBtn = (TextView) findViewById(R.id.even);
		clearBtn = (TextView) findViewById(R.id.clear);
		titleBtn = (TextView) findViewById(R.id.title);

		mcb_day1 = (CheckBox) findViewById(R.id.days_1);
		mcb_day2 = (CheckBox) findViewById(R.id.days_2);
		mcb_day3 = (CheckBox) findViewById(R.id.days_3);
		mcb_day4 = (CheckBox) findViewById(R.id.days_4);
		mcb_day5 = (CheckBox) findViewById(R.id.days_5);
		mcb_day6 = (CheckBox) findViewById(R.id.days_6);
		mcb_day7 = (CheckBox) findViewById(R.id.days_7);
		mcb_day8 = (CheckBox) findViewById(R.id.days_8);
		mcb_day9 = (CheckBox) findViewById(R.id.days_9);
		mcb_day10 = (CheckBox) findViewById(R.id.days_10);
		mcb_day11 = (CheckBox) findViewById(R.id.days_11);
		mcb_day12 = (CheckBox) findViewById(R.id.days_12);
		mcb_day13 = (CheckBox) findViewById(R.id.days_13);
		mcb_day14 = (CheckBox) findViewById(R.id.days_14);
		mcb_day15 = (CheckBox) findViewById(R.id.days_15);
		mcb_day16 = (CheckBox) findViewById(R.id.days_16);
		mcb_day17 = (CheckBox) findViewById(R.id.days_17);
		mcb_day18 = (CheckBox) findViewById(R.id.days_18);
		mcb_day19 = (CheckBox) findViewById(R.id.days_19);
		mcb_day20 = (CheckBox) findViewById(R.id.days_20);
		mcb_day21 = (CheckBox) findViewById(R.id.days_21);
		mcb_day22 = (CheckBox) findViewById(R.id.days_22);
		mcb_day23 = (CheckBox) findViewById(R.id.days_23);
		mcb_day24 = (CheckBox) findViewById(R.id.days_24);
		mcb_day25 = (CheckBox) findViewById(R.id.days_25);
		mcb_day26 = (CheckBox) findViewById(R.id.days_26);
		mcb_day27 = (CheckBox) findViewById(R.id.days_27);
		mcb_day28 = (CheckBox) findViewById(R.id.days_28);
		mcb_day29 = (CheckBox) findViewById(R.id.days_29);
		mcb_day30 = (CheckBox) findViewById(R.id.days_30);
		mcb_day31 = (CheckBox) findViewById(R.id.days_31);

		mcb_Sun = (CheckBox) findViewById(R.id.cbSun);
		mcb_Mon = (CheckBox) findViewById(R.id.cbMon);
		mcb_Tue = (CheckBox) findViewById(R.id.cbTue);
		mcb_Wed = (CheckBox) findViewById(R.id.cbWed);
		mcb_Thur = (CheckBox) findViewById(R.id.cbThur);
		mcb_Fri = (CheckBox) findViewById(R.id.cbFri);
		mcb_Sat = (CheckBox) findViewById(R.id.cbSat);

		mibtnClock_1 = (ImageButton) findViewById(R.id.ibtn_clock1);
		mibtnClock_2 = (ImageButton) findViewById(R.id.ibtn_clock2);
		mibtnClock_3 = (ImageButton) findViewById(R.id.ibtn_clock3);
		mibtnClock_4 = (ImageButton) findViewById(R.id.ibtn_clock4);

		mtvTime_1 = (TextView) findViewById(R.id.tv_time1);
		mtvTime_2 = (TextView) findViewById(R.id.tv_time2);
		mtvTime_3 = (TextView) findViewById(R.id.tv_time3);
		mtvTime_4 = (TextView) findViewById(R.id.tv_time4);
		mtvUnit_1 = (TextView) findViewById(R.id.tv_Mintue1);
		mtvUnit_2 = (TextView) findViewById(R.id.tv_Mintue2);
		mtvUnit_3 = (TextView) findViewById(R.id.tv_Mintue3);
		mtvUnit_4 = (TextView) findViewById(R.id.tv_Mintue4);

		metTimelen_1 = (EditText) findViewById(R.id.etTimeLen1);
		metTimelen_2 = (EditText) findViewById(R.id.etTimeLen2);
		metTimelen_3 = (EditText) findViewById(R.id.etTimeLen3);
		metTimelen_4 = (EditText) findViewById(R.id.etTimeLen4);

		isUseWaeatherImage = (CheckBox) findViewById(R.id.is_weather);
		isTimeLimitImage = (CheckBox) findViewById(R.id.toggle_time_limit);
		mSchedleSwitch = (RelativeLayout) findViewById(R.id.schedle_switch);
		mSchedleTimeLimitSwitch = (RelativeLayout) findViewById(R.id.time_schedule_layout);
		Button mSupportBtn = (Button) findViewById(R.id.schedle_support_btn);
		
		seekBarFine = (ZJBCircleSeekBar) findViewById(R.id.seekBar_smart);
		leftPage = (TextView)findViewById(R.id.left_page);
		rigthPage = (TextView)findViewById(R.id.rigth_page);
		
		// Only the two listed models show the smart watering box and get unit labels, in seconds
		// or minutes according to mSecChangeMins.
		if (model.equalsIgnoreCase("HWN12-200") || model.equalsIgnoreCase("HWN8-200")) {
			smartWatering.setVisibility(View.VISIBLE);
			if (mSecChangeMins) {
				mtvUnit_1.setText("Second(s)");
				mtvUnit_2.setText("Second(s)");
				mtvUnit_3.setText("Second(s)");
				mtvUnit_4.setText("Second(s)");	
			} else {
				mtvUnit_1.setText("Min.(s)");
				mtvUnit_2.setText("Min.(s)");
				mtvUnit_3.setText("Min.(s)");
				mtvUnit_4.setText("Min.(s)");
			}
		} else {
			smartWatering.setVisibility(View.GONE);
		}

		// Focus handlers on the four duration fields.
		SelectEditClickTime();
		//跳转到客服
		mSupportBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "http://www.vendor.example/support.html";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		
		// An untouched dial sends the schedule's own coefficient, as onDrag would map it back.
		fineturnResult = Coefficient;
		// The weather switch starts on only when the schedule uses weather and smart watering is
		// off. These calls run before the switch's listener is attached further down, so setting
		// the box here does not change isUseWeather.
		if (isUseWeather == 1 && miSmarterWatering == 0) {
			isUseWaeatherImage.setChecked(true);
			IsOpenWeather();
			seekBarFine.setIsUseWeather(1);
		} else {
			isUseWaeatherImage.setChecked(false);
			IsOffWeather();
			seekBarFine.setIsUseWeather(0);
		}
		
		// isTimeLimit starts at 1, so the box starts checked with a 600 cap.
		if (isTimeLimit == 1) {
			isTimeLimitImage.setChecked(true);
			mMaxLimitTime = 600;
		} else {
			isTimeLimitImage.setChecked(false);
			mMaxLimitTime = 840;
		}

		// From version 226 the weather switch is shown; the time limit row stays hidden in both
		// cases.
		if (versionNum < 226) {
			mSchedleSwitch.setVisibility(View.GONE);
			mSchedleTimeLimitSwitch.setVisibility(View.GONE);
		} else {
			mSchedleSwitch.setVisibility(View.VISIBLE);
			mSchedleTimeLimitSwitch.setVisibility(View.GONE);
		}

		// Marks drawn on the dial: minus, centre, plus.
		List<String> scaleList = new ArrayList<String>();
		scaleList.add("-");
		scaleList.add("*");
		scaleList.add("+");

		seekBarFine.setmScaleList(scaleList);

		mcurivUsedPlant = (XCRoundRectImageView) findViewById(R.id.ivUsedPlant);
		mcurivUsedPlant.setImageResource(R.drawable.default_zone1);
		etZoneName = (EditText) findViewById(R.id.etZoneName);
		TextView tvNum = (TextView) findViewById(R.id.tvNum);
		tvNum.setText(mcurZoneNum);
		titleBtn.setText("Zone "+mcurZoneNum+"  Schedule");

		// Every entry's image is loaded into the same view until the loop breaks at the matching
		// zone, so the matching zone's picture is the last request; with no match the last entry's
		// picture is used and miZoneID stays 0.
		if (zonearr != null) {
			for (int i = 0; i < zonearr.length(); i++) {
				try {
					JSONObject jsonobj = zonearr.getJSONObject(i);
					String strNum = jsonobj.getString("num");
					String imageUrl = jsonobj.getString("image");
					mImageLoader.DisplayImage(imageUrl, mcurivUsedPlant, false);
					if (strNum.equals(mcurZoneNum)) {
						String strName = jsonobj.getString("zonename");
						miZoneID = jsonobj.getInt("id");
						// Longer names get a smaller text size: 1 to 10 characters use the size_10
						// dimension, 11 to 20 size_20, and so on up to 50; a 15 character name
						// gets size_20, and a name over 50 keeps the current size.
						if (strName.length() > 0) {
							if (strName.length() <= 10) {
								etZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().
										getDimension(R.dimen.tvname_byte_size_10));
							}else if (strName.length() <= 20 && strName.length() > 10) {
								etZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().
										getDimension(R.dimen.tvname_byte_size_20));
							}else if (strName.length() <= 30 && strName.length() > 20) {
								etZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().
										getDimension(R.dimen.tvname_byte_size_30));
							}else if (strName.length() <= 40 && strName.length() > 30) {
								etZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().
										getDimension(R.dimen.tvname_byte_size_40));
							}else if (strName.length() <= 50 && strName.length() > 40) {
								etZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().
										getDimension(R.dimen.tvname_byte_size_50));
							}
							etZoneName.setText(strName);
							etZoneName.setSelection(strName.length());
						}
						break;
					}
				} catch (Exception e) {
				}

			}
		}

		// While smart watering is on the switch cannot be turned on: it is set back off and a hint
		// toast is shown. That setChecked(false) calls this listener again with false, which
		// reaches the same branch without further change.
		isUseWaeatherImage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (miSmarterWatering == 0) {
					if (isChecked) {
						isUseWeather = 1;
						IsOpenWeather();
						seekBarFine.setIsUseWeather(1);
					} else {
						isUseWeather = 0;
						IsOffWeather();
						seekBarFine.setIsUseWeather(0);
					}
				} else {
					isUseWaeatherImage.setChecked(false);
					IsOffWeather();
					seekBarFine.setIsUseWeather(0);
					BrilanixApp.ShowToast("Open the Settings page of smart watering");
				}

			}
		});

		// Switches the cap used by UpdateSchedule between 600 and 840.
		isTimeLimitImage.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isTimeLimit = 1;
					mMaxLimitTime = 600;
				} else {
					isTimeLimit = 0;
					mMaxLimitTime = 840;
				}
			}
		});
		
		// Checking shows only the smart layout; unchecking brings back the month-day grid or
		// weekday row according to changeDaysFlag and resets the mode button text.
		smartWatering.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					weeksLayout.setVisibility(View.GONE);
					daysLayout.setVisibility(View.GONE);
					smartLayout.setVisibility(View.VISIBLE);
				} else {
					if (changeDaysFlag) {
						changeDateBtn.setText("W");
						daysLayout.setVisibility(View.VISIBLE);
						smartLayout.setVisibility(View.GONE);
						weeksLayout.setVisibility(View.GONE);
					} else {
						changeDateBtn.setText("M");
						daysLayout.setVisibility(View.GONE);
						smartLayout.setVisibility(View.GONE);
						weeksLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Opens a popup to replace the zone picture: camera and gallery start activities whose
		// results arrive in onActivityResult, save uploads the last saved crop, and cancel closes
		// the popup.
		mcurivUsedPlant.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				View contentView = LayoutInflater.from(ScheduleUpdateActivity.this).inflate(
						R.layout.popwindow_carmer_dialog, null);
				contentView.setFocusable(true); 
				contentView.setFocusableInTouchMode(true); 

				popupWindow = new PopupWindow(contentView, width * 6 / 7, heigth * 4 / 5, false);
				popupWindow.setFocusable(true); 
				popupWindow.setTouchable(true);  
				popupWindow.setOutsideTouchable(false);   

				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 50);
				popupWindow.showAsDropDown(mcurivUsedPlant);

				// The back key closes the popup; returning false lets the key event carry on.
				contentView.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
						}
						return false;
					}
				});

				image = (XCRoundRectImageDialogView) contentView.findViewById(R.id.image);

				// The current zone picture is shown in the popup at twice its size, or unscaled
				// when the scaler returns null; the cast expects the view to hold a bitmap
				// drawable.
				Drawable dr = mcurivUsedPlant.getDrawable();
				if (dr != null) {
					BitmapDrawable bd = (BitmapDrawable) dr;
					Bitmap bt = bd.getBitmap();
					Bitmap bp = BitmapMem.ZoomBitmap(bt, 2.0F);   
					if (bp == null) {
						bp = bt;
					}
					@SuppressWarnings("deprecation")
					Drawable drawable = new BitmapDrawable(bp);
					image.setImageDrawable(drawable);
				}  
				// Built with miZoneID at popup time, so the upload targets the zone found in init.
				URL = BrilanixApp.mstrMainHostAddr + "/api/rest/client/upzoneimg?&zoneid=" + miZoneID;
				TextView save = (TextView) contentView.findViewById(R.id.save);
				save.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The progress dialog is created once and reused; PostHandler closes it.
						if (proDialog == null) {
							proDialog = ProgressDialog.show(ScheduleUpdateActivity.this, "Saving Photo", "Waiting...",
									true, true);
						}
						// The upload runs on a new thread because it is a blocking HTTP post; its
						// status code returns through PostHandler.
						Thread PostThread = new Thread(new PostImageThread(filename));
						PostThread.start();
					}
				});

				TextView tv = (TextView) contentView.findViewById(R.id.cancel);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mcurivUsedPlant.setImageDrawable(mcurivUsedPlant.getDrawable());
						popupWindow.dismiss();
					}

				});

				TextView tvcamer = (TextView) contentView.findViewById(R.id.Camera);
				tvcamer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The timestamped name is stored in timeString so case 2 of
						// onActivityResult opens the same file the camera was told to write.
						Date date = new Date(System.currentTimeMillis());
						SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
						timeString = dateFormat.format(date);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
								.getExternalStorageDirectory() + "/DCIM/Camera", timeString + ".jpg")));
						// Makes sure the camera folder exists before the camera app is asked to
						// write into it.
						createSDCardDir();
						startActivityForResult(intent, 2);// 采用ForResult打开
					}
				});

				TextView tvphto = (TextView) contentView.findViewById(R.id.Photo);
				tvphto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Gallery pick; case 1 of onActivityResult crops the chosen image.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, 1);
					}
				});
			}
		});

		// 天和星期的转换
		changeDateBtn.setOnClickListener(new OnClickListener() {

			// Toggles between weekday and month-day mode. tag changes with the view, so
			// UpdateSchedule reads only the grid now shown; the boxes of the hidden grid keep
			// their state.
			@Override
			public void onClick(View view) {

				if (changeDaysFlag == false) {
					changeDateBtn.setText("W");
					
					daysLayout.setVisibility(View.VISIBLE);
					smartLayout.setVisibility(View.GONE);
					weeksLayout.setVisibility(View.GONE);
					tag = "1";
					changeDaysFlag = true;
				} else {
					changeDateBtn.setText("M");
					
					daysLayout.setVisibility(View.GONE);
					smartLayout.setVisibility(View.GONE);
					weeksLayout.setVisibility(View.VISIBLE);
					tag = "0";
					changeDaysFlag = false;
				}
				
			}
		});

		// “奇数”转换为“1,3,5,7,9,11,13,15,17,19,21,23,25,27,29,31” btn
		oddBtn.setOnClickListener(new OnClickListener() {

			// Checks every odd day and unchecks every even day.
			@Override
			public void onClick(View view) {
				mcb_day1.setChecked(true);
				mcb_day2.setChecked(false);
				mcb_day3.setChecked(true);
				mcb_day4.setChecked(false);
				mcb_day5.setChecked(true);
				mcb_day6.setChecked(false);
				mcb_day7.setChecked(true);
				mcb_day8.setChecked(false);
				mcb_day9.setChecked(true);
				mcb_day10.setChecked(false);
				mcb_day11.setChecked(true);
				mcb_day12.setChecked(false);
				mcb_day13.setChecked(true);
				mcb_day14.setChecked(false);
				mcb_day15.setChecked(true);
				mcb_day16.setChecked(false);
				mcb_day17.setChecked(true);
				mcb_day18.setChecked(false);
				mcb_day19.setChecked(true);
				mcb_day20.setChecked(false);
				mcb_day21.setChecked(true);
				mcb_day22.setChecked(false);
				mcb_day23.setChecked(true);
				mcb_day24.setChecked(false);
				mcb_day25.setChecked(true);
				mcb_day26.setChecked(false);
				mcb_day27.setChecked(true);
				mcb_day28.setChecked(false);
				mcb_day29.setChecked(true);
				mcb_day30.setChecked(false);
				mcb_day31.setChecked(true);
			}
		});

		// “偶数”转换为“2,4,6,8,10,12,14,16,18,20,22,24,26,28,30” 按钮
		evenBtn.setOnClickListener(new OnClickListener() {

			// Checks every even day and unchecks every odd day.
			@Override
			public void onClick(View view) {
				mcb_day1.setChecked(false);
				mcb_day2.setChecked(true);
				mcb_day3.setChecked(false);
				mcb_day4.setChecked(true);
				mcb_day5.setChecked(false);
				mcb_day6.setChecked(true);
				mcb_day7.setChecked(false);
				mcb_day8.setChecked(true);
				mcb_day9.setChecked(false);
				mcb_day10.setChecked(true);
				mcb_day11.setChecked(false);
				mcb_day12.setChecked(true);
				mcb_day13.setChecked(false);
				mcb_day14.setChecked(true);
				mcb_day15.setChecked(false);
				mcb_day16.setChecked(true);
				mcb_day17.setChecked(false);
				mcb_day18.setChecked(true);
				mcb_day19.setChecked(false);
				mcb_day20.setChecked(true);
				mcb_day21.setChecked(false);
				mcb_day22.setChecked(true);
				mcb_day23.setChecked(false);
				mcb_day24.setChecked(true);
				mcb_day25.setChecked(false);
				mcb_day26.setChecked(true);
				mcb_day27.setChecked(false);
				mcb_day28.setChecked(true);
				mcb_day29.setChecked(false);
				mcb_day30.setChecked(true);
				mcb_day31.setChecked(false);
			}
		});

		// “清除”按钮，取消所有日期的选中
		clearBtn.setOnClickListener(new OnClickListener() {

			// Unchecks all 31 month days; the weekday boxes are untouched.
			@Override
			public void onClick(View view) {
				mcb_day1.setChecked(false);
				mcb_day2.setChecked(false);
				mcb_day3.setChecked(false);
				mcb_day4.setChecked(false);
				mcb_day5.setChecked(false);
				mcb_day6.setChecked(false);
				mcb_day7.setChecked(false);
				mcb_day8.setChecked(false);
				mcb_day9.setChecked(false);
				mcb_day10.setChecked(false);
				mcb_day11.setChecked(false);
				mcb_day12.setChecked(false);
				mcb_day13.setChecked(false);
				mcb_day14.setChecked(false);
				mcb_day15.setChecked(false);
				mcb_day16.setChecked(false);
				mcb_day17.setChecked(false);
				mcb_day18.setChecked(false);
				mcb_day19.setChecked(false);
				mcb_day20.setChecked(false);
				mcb_day21.setChecked(false);
				mcb_day22.setChecked(false);
				mcb_day23.setChecked(false);
				mcb_day24.setChecked(false);
				mcb_day25.setChecked(false);
				mcb_day26.setChecked(false);
				mcb_day27.setChecked(false);
				mcb_day28.setChecked(false);
				mcb_day29.setChecked(false);
				mcb_day30.setChecked(false);
				mcb_day31.setChecked(false);
			}
		});

		// Time pickers for the start labels, then the zone name focus handler.
		SetScheduleClock();
		SelectEditClickListener();

		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Rapid repeated taps get a warning toast instead of a second save.
				if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
				} else {
					UpdateSchedule();
				}
			}
		});

		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Asks for confirmation before DeleteSchedule sends the request; Cancel does
				// nothing.
				Dialog alertDialog = new AlertDialog.Builder(ScheduleUpdateActivity.this).setTitle("Warning")
						.setMessage(BrilanixApp.getInstance().getString(R.string.update_delete_schedule))
						.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DeleteSchedule();
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				alertDialog.show();
				BrilanixApp.setDialogFontSize(alertDialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
			}
		});

		/** 获取当前用户信息，用于权限管理 **/
		UserObject currUser = BrilanixApp.getCurrUser();
		// For the sub-account whose email matches the current login, auth "0" greys out and
		// disables save and delete and any other value enables them; with no match the buttons
		// keep their layout state.
		if (currUser != null) {
			List<AuthAccObject> subAccList = currUser.GetSubAccList();
			if (subAccList != null) {
				int nCount = subAccList.size();
				String currentEmail = BrilanixApp.getEmailChange();
				/* 遍历授权用户列表，判断用户是否有权限 */
				for (int i = 0; i < nCount; i++) {
					AuthAccObject authAccObject = subAccList.get(i);
					if (authAccObject.GetEmail().equalsIgnoreCase(currentEmail)) {
						String strAuth = authAccObject.GetAuth();
						if (strAuth.equalsIgnoreCase("0")) {
							btnSave.setBackgroundResource(R.drawable.button_background_3);
							btnDelete.setBackgroundResource(R.drawable.button_background_3);
							btnDelete.setTextColor(R.color.lightgray);
							btnSave.setTextColor(R.color.lightgray);
							btnSave.setClickable(false);
							btnDelete.setClickable(false);
						} else {
							btnSave.setBackgroundResource(R.xml.button_backgroud);
							btnDelete.setBackgroundResource(R.xml.button_backgroud);
							btnDelete.setTextColor(R.color.white);
							btnSave.setTextColor(R.color.white);
							btnSave.setClickable(true);
							btnDelete.setClickable(true);
						}
					}
				}

				Button btnBack = (Button) findViewById(R.id.btnBack);
				btnBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
				
				//根据区域号控制左右翻页按钮
				if (model.equalsIgnoreCase("HWN8-100") || model.equalsIgnoreCase("HWN8-200") || model.equalsIgnoreCase("HWN12-100")) {
					// Initial state of the arrow buttons. On the three listed models the last zone
					// is 12 or 8, one less when master; on others it is 36, or 12 (11 when master)
					// if the device lists exactly 12 zones. Zone 1 disables the left arrow on
					// every model, and on other models a master's zone 12 disables save and
					// delete.
					if (mcurZoneNumInt == 1) {
						leftPage.setClickable(false);
						leftPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.left_page_unonclick));
					}else if ((mcurZoneNumInt == 11 && mbMaster) || (mcurZoneNumInt == 12 && !mbMaster) ||
							(mcurZoneNumInt == 7 && mbMaster) || (mcurZoneNumInt == 8 && !mbMaster)) {
						rigthPage.setClickable(false);
						rigthPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.rigth_page_unonclick));
					}
				} else {
					if (mcurZoneNumInt == 1) {
						leftPage.setClickable(false);
						leftPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.left_page_unonclick));				
					}else if (mcurZoneNumInt == 36 || (mcurZoneNumInt == 12 && !mbMaster && zonearr.length() == 12) || 
							(mbMaster && mcurZoneNumInt == 11 && zonearr.length() == 12)) {
						rigthPage.setClickable(false);
						rigthPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.rigth_page_unonclick));
					}else if (mbMaster && mcurZoneNumInt == 12) {
						btnSave.setBackgroundResource(R.drawable.button_background_3);
						btnDelete.setBackgroundResource(R.drawable.button_background_3);
						btnDelete.setTextColor(R.color.lightgray);
						btnSave.setTextColor(R.color.lightgray);
						btnSave.setClickable(false);
						btnDelete.setClickable(false);
					}
				}
				//左边向左滑动数据表
				leftPage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Zone 1 has no left neighbour, so the arrow is disabled and a toast
						// shown.
						if (mcurZoneNumInt > 1) {
							LeftPageDisplay();
						}else{
							//设置向左翻页的按钮背景图片
							leftPage.setClickable(false);
							leftPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.left_page_unonclick));
							BrilanixApp.ShowToast("This is the first zone.");
						}
					}
				});
				
				//右边向右滑动数据表
				rigthPage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The same end rules as the initial state, checked again at tap time: at
						// the last zone the arrow is disabled, otherwise RigthPageDisplay opens
						// the next zone. On the other models a master on zone 12 greys out save
						// and delete and still pages on.
						if (model.equalsIgnoreCase("HWN12-100")) {
							if (mcurZoneNumInt < 12) {
								if (mcurZoneNumInt == 11 && mbMaster) {
									rigthPage.setClickable(false);
									rigthPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.rigth_page_unonclick));
								}else{
									RigthPageDisplay();
								}
							}else {
								rigthPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.rigth_page_unonclick));
								BrilanixApp.ShowToast("This is the last zone.");
							}
						}else if (model.equalsIgnoreCase("HWN8-100") || model.equalsIgnoreCase("HWN8-200")) {
							if (mcurZoneNumInt < 8) {
								if (mcurZoneNumInt == 7 && mbMaster) {
									rigthPage.setClickable(false);
									rigthPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.rigth_page_unonclick));
								}else{
									RigthPageDisplay();
								}
							}else{
								rigthPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.rigth_page_unonclick));
								BrilanixApp.ShowToast("This is the last zone.");
							}
						}else{
							if (mcurZoneNumInt < 36) {
								if (mbMaster && mcurZoneNumInt == 12) {
									btnSave.setBackgroundResource(R.drawable.button_background_3);
									btnDelete.setBackgroundResource(R.drawable.button_background_3);
									btnDelete.setTextColor(R.color.lightgray);
									btnSave.setTextColor(R.color.lightgray);
									btnSave.setClickable(false);
									btnDelete.setClickable(false);
									RigthPageDisplay();
								}else if (mcurZoneNumInt == 36 && !mbMaster || (mcurZoneNumInt == 12 && !mbMaster && zonearr.length() == 12) ||
										(mbMaster && mcurZoneNumInt == 11 && zonearr.length() == 12)) {
									rigthPage.setClickable(false);
									rigthPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.rigth_page_unonclick));
								}else{
									RigthPageDisplay();
								}
							}else{
								rigthPage.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.rigth_page_unonclick));
								BrilanixApp.ShowToast("This is the last zone.");
							}
						}						
					}
				});
			}
		}
	}

	/**
	 * Sets the dial for weather mode. Without smart watering the range is fineturn plus and minus
	 * 20, rounded, with the lower end held at 0: fineturn 15 gives 35 and 0. The start value is
	 * the part of Coefficient above 1 as a percentage when fineturn is 0, so 1.35 starts at 35 and
	 * 0.9 at 0, or fineturn times Coefficient otherwise. With smart watering the dial runs from 80
	 * to 120 starting at 100.
	 */
	private void IsOpenWeather() {

		if (miSmarterWatering == 0) {		//判断是否开启智能浇水
			
			float maxSmart = Math.round(fineturn + 20);
			float minSmart = Math.round(fineturn - 20);
			seekBarFine.setMaxOffsetValue(maxSmart);
			if (minSmart < 0) {
				seekBarFine.setMinOffsetValue(0);
			} else {
				seekBarFine.setMinOffsetValue(minSmart);
			}
			
			if (fineturn == 0) {
				if (Coefficient >= 1) {
					seekBarFine.setmFirstValue(Math.round((Coefficient - 1)*100));
					seekBarFine.setmSecondValue(Math.round((Coefficient - 1)*100));
				} else {				
					seekBarFine.setmFirstValue(0);
					seekBarFine.setmSecondValue(0);
				}
			} else {
				seekBarFine.setmFirstValue(Math.round(fineturn*Coefficient));
				seekBarFine.setmSecondValue(Math.round(fineturn*Coefficient));
			}
			
			// The height string resource is parsed as a float for the track and as an int for the
			// touch width; the same resource is used in every dial setup.
			seekBarFine.setmProgressRealHeight(Float.parseFloat(BrilanixApp.getInstance()
					.getResources().getString(R.string.program_heigt)));
			seekBarFine.setDrawDragClickWidth(Integer.parseInt(BrilanixApp.getInstance()
					.getResources().getString(R.string.program_heigt)));
			seekBarFine.setmDragListener(this);
		} else {
			seekBarFine.setMaxOffsetValue(120);
			seekBarFine.setMinOffsetValue(80);
			seekBarFine.setmFirstValue(100);
			seekBarFine.setmSecondValue(100);
			seekBarFine.setmProgressRealHeight(Float.parseFloat(BrilanixApp.getInstance()
					.getResources().getString(R.string.program_heigt)));
			seekBarFine.setDrawDragClickWidth(Integer.parseInt(BrilanixApp.getInstance()
					.getResources().getString(R.string.program_heigt)));
			seekBarFine.setmDragListener(this);
		}
		seekBarFine.setEnabled(true);
	}

	/**
	 * Weather off: the dial runs 0 to 100 and starts at 100; onDrag then ignores the value and
	 * keeps Coefficient.
	 */
	private void IsOffWeather() {
		seekBarFine.setMaxOffsetValue(100);
		seekBarFine.setMinOffsetValue(0);
		seekBarFine.setmFirstValue(100);
		seekBarFine.setmSecondValue(100);
		seekBarFine.setmProgressRealHeight(Float.parseFloat(BrilanixApp.getInstance()
				.getResources().getString(R.string.program_heigt)));
		seekBarFine.setDrawDragClickWidth(Integer.parseInt(BrilanixApp.getInstance()
				.getResources().getString(R.string.program_heigt)));
		seekBarFine.setmDragListener(this);

	}

	/**
	 * 区域名称输入框的焦点处理
	 */
	private void SelectEditClickListener() {
		// Gaining focus writes the name back unchanged; losing it keeps the cursor visible, and an
		// empty field is set to empty text again.
		etZoneName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				if (hasFocus == true) {
					etZoneName.setText(etZoneName.getText().toString());
				} else {
					etZoneName.setCursorVisible(true);
					String str = etZoneName.getText().toString();
					if (str.length() == 0) {
						etZoneName.setText("");
					}
				}
			}
		});
	}
	
	/**
	 * 浇水时长输入框的焦点处理
	 */
	private void SelectEditClickTime() {
		// Focusing a duration field clears both text and hint, so the old value is gone once the
		// field is touched; leaving it empty shows a "0" hint. An empty field is skipped on save,
		// so tapping in and out drops that slot.
		metTimelen_1.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				if (hasFocus == true) {
					metTimelen_1.setText("");
					metTimelen_1.setHint("");
				} else {
					metTimelen_1.setCursorVisible(true);
					String str = metTimelen_1.getText().toString();
					if (str.length() == 0) {
						metTimelen_1.setHint("0");
					}
				}
			}
		});
		
		metTimelen_2.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				
				if (hasFocus == true) {
					metTimelen_2.setHint("");
					metTimelen_2.setText("");
				} else {
					metTimelen_2.setCursorVisible(true);
					String str = metTimelen_2.getText().toString();
					if (str.length() == 0) {
						metTimelen_2.setHint("0");
					}
				}
			}
		});
		
		metTimelen_3.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				
				if (hasFocus == true) {
					metTimelen_3.setHint("");
					metTimelen_3.setText("");
				} else {
					metTimelen_3.setCursorVisible(true);
					String str = metTimelen_3.getText().toString();
					if (str.length() == 0) {
						metTimelen_3.setHint("0");
					}
				}
			}
		});
		
		metTimelen_4.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				
				if (hasFocus == true) {
					metTimelen_4.setHint("");
					metTimelen_4.setText("");
				} else {
					metTimelen_4.setCursorVisible(true);
					String str = metTimelen_4.getText().toString();
					if (str.length() == 0) {
						metTimelen_4.setHint("0");
					}
				}
			}
		});
		
	}

	/**
	 * Fills the views from the incoming schedule; onPostExecute calls it only when one came in,
	 * after init. An empty or non-numeric weeks entry throws out of this method to onPostExecute's
	 * catch, so the time slots and schedule list are then not loaded.
	 */
	private void initUI() {
		if (mcurobjSchedule == null) {
			return;
		}
		miSchID = HttpComm.SafeGetJsonInt(mcurobjSchedule, "id");
		mstrSchWeeks = HttpComm.SafeGetJsonString(mcurobjSchedule, "weeks");
		mstrSchTimes = HttpComm.SafeGetJsonString(mcurobjSchedule, "times");
		miPlantID = HttpComm.SafeGetJsonInt(mcurobjSchedule, "plantid");
		HttpComm.SafeGetJsonString(mcurobjSchedule, "icon");
		tag = HttpComm.SafeGetJsonString(mcurobjSchedule, "tag");

		String[] strWeeks = mstrSchWeeks.split("\\,");
		// Before version 167 only weekday mode exists: the mode button is hidden and day numbers
		// are read as weekdays whatever tag says.
		if (versionNum < 167) {
			changeDateBtn.setVisibility(View.GONE);
			daysLayout.setVisibility(View.GONE);
			weeksLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < strWeeks.length; i++) {
				int iWeek = Integer.parseInt(strWeeks[i]);
				switch (iWeek) {
				case 0:
					mcb_Sun.setChecked(true);
					break;
				case 1:
					mcb_Mon.setChecked(true);
					break;
				case 2:
					mcb_Tue.setChecked(true);
					break;
				case 3:
					mcb_Wed.setChecked(true);
					break;
				case 4:
					mcb_Thur.setChecked(true);
					break;
				case 5:
					mcb_Fri.setChecked(true);
					break;
				case 6:
					mcb_Sat.setChecked(true);
					break;

				}
			}
		} else {
			// tag "1": numbers are month days; values outside 1 to 31 match no case and are
			// ignored.
			if (tag.equals("1")) {
				changeDateBtn.setVisibility(View.VISIBLE);
				changeDaysFlag = true;
				changeDateBtn.setText("W");
				daysLayout.setVisibility(View.VISIBLE);
				weeksLayout.setVisibility(View.GONE);
				for (int i = 0; i < strWeeks.length; i++) {
					int iWeek = Integer.parseInt(strWeeks[i]);
					switch (iWeek) {
					case 1:
						mcb_day1.setChecked(true);
						break;
					case 2:
						mcb_day2.setChecked(true);
						break;
					case 3:
						mcb_day3.setChecked(true);
						break;
					case 4:
						mcb_day4.setChecked(true);
						break;
					case 5:
						mcb_day5.setChecked(true);
						break;
					case 6:
						mcb_day6.setChecked(true);
						break;
					case 7:
						mcb_day7.setChecked(true);
						break;
					case 8:
						mcb_day8.setChecked(true);
						break;
					case 9:
						mcb_day9.setChecked(true);
						break;
					case 10:
						mcb_day10.setChecked(true);
						break;
					case 11:
						mcb_day11.setChecked(true);
						break;
					case 12:
						mcb_day12.setChecked(true);
						break;
					case 13:
						mcb_day13.setChecked(true);
						break;
					case 14:
						mcb_day14.setChecked(true);
						break;
					case 15:
						mcb_day15.setChecked(true);
						break;
					case 16:
						mcb_day16.setChecked(true);
						break;
					case 17:
						mcb_day17.setChecked(true);
						break;
					case 18:
						mcb_day18.setChecked(true);
						break;
					case 19:
						mcb_day19.setChecked(true);
						break;
					case 20:
						mcb_day20.setChecked(true);
						break;
					case 21:
						mcb_day21.setChecked(true);
						break;
					case 22:
						mcb_day22.setChecked(true);
						break;
					case 23:
						mcb_day23.setChecked(true);
						break;
					case 24:
						mcb_day24.setChecked(true);
						break;
					case 25:
						mcb_day25.setChecked(true);
						break;
					case 26:
						mcb_day26.setChecked(true);
						break;
					case 27:
						mcb_day27.setChecked(true);
						break;
					case 28:
						mcb_day28.setChecked(true);
						break;
					case 29:
						mcb_day29.setChecked(true);
						break;
					case 30:
						mcb_day30.setChecked(true);
						break;
					case 31:
						mcb_day31.setChecked(true);
						break;

					}
				}
			} else {
				// Any tag other than "1" is shown as weekdays, numbers 0 to 6 with 0 as Sunday.
				changeDateBtn.setVisibility(View.VISIBLE);
				changeDateBtn.setText("M");
				changeDaysFlag = false;
				daysLayout.setVisibility(View.GONE);
				weeksLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < strWeeks.length; i++) {
					int iWeek = Integer.parseInt(strWeeks[i]);
					switch (iWeek) {
					case 0:
						mcb_Sun.setChecked(true);
						break;
					case 1:
						mcb_Mon.setChecked(true);
						break;
					case 2:
						mcb_Tue.setChecked(true);
						break;
					case 3:
						mcb_Wed.setChecked(true);
						break;
					case 4:
						mcb_Thur.setChecked(true);
						break;
					case 5:
						mcb_Fri.setChecked(true);
						break;
					case 6:
						mcb_Sat.setChecked(true);
						break;
					}
				}
			}
		}
		
		// Each entry is "H:M-duration". The start is padded to two digits, so "6:5-10" shows
		// "06:05" with duration "10"; in seconds mode the stored minutes are multiplied by 60, so
		// "1.5" shows 90. Only counts 1 to 4 have a case, so five or more entries fill no slot,
		// and a bad entry leaves its slot and later ones empty since one try covers each case.
		String[] strTimes = mstrSchTimes.split("\\,");

		int itimesize = strTimes.length;
		DecimalFormat df = new DecimalFormat("00");
		switch (itimesize) {
		case 1:
			try {
				String[] strTime = strTimes[0].split("\\-");
				String[] str = strTime[0].split("\\:");
				str[0] = df.format(Integer.parseInt(str[0]));
				str[1] = df.format(Integer.parseInt(str[1]));
				String strTime1 = str[0] + ":" + str[1];
				mtvTime_1.setText(strTime1);
				if (mSecChangeMins) {
					metTimelen_1.setText(Math.round(Float.parseFloat(strTime[1])*60)+ "");
				}else{
					metTimelen_1.setText(strTime[1]);
				}
			} catch (Exception e) {
			};
			break;
		case 2:
			try {
				String[] strTime1 = strTimes[0].split("\\-");
				String[] str1 = strTime1[0].split("\\:");
				str1[0] = df.format(Integer.parseInt(str1[0]));
				str1[1] = df.format(Integer.parseInt(str1[1]));
				String Time1 = str1[0] + ":" + str1[1];
				mtvTime_1.setText(Time1);
				if (mSecChangeMins) {
					metTimelen_1.setText(Math.round(Float.parseFloat(strTime1[1])*60)+ "");
				}else{
					metTimelen_1.setText(strTime1[1]);
				}
				String[] strTime2 = strTimes[1].split("\\-");
				String[] str2 = strTime2[0].split("\\:");
				str2[0] = df.format(Integer.parseInt(str2[0]));
				str2[1] = df.format(Integer.parseInt(str2[1]));
				String Time2 = str2[0] + ":" + str2[1];
				mtvTime_2.setText(Time2);
				if (mSecChangeMins) {
					metTimelen_2.setText(Math.round(Float.parseFloat(strTime2[1])*60)+ "");
				}else{
					metTimelen_2.setText(strTime2[1]);
				}
			} catch (Exception e) {
			};
			break;
		case 3:
			try {
				String[] strTime1 = strTimes[0].split("\\-");
				String[] str1 = strTime1[0].split("\\:");
				str1[0] = df.format(Integer.parseInt(str1[0]));
				str1[1] = df.format(Integer.parseInt(str1[1]));
				String Time1 = str1[0] + ":" + str1[1];
				mtvTime_1.setText(Time1);
				if (mSecChangeMins) {
					metTimelen_1.setText(Math.round(Float.parseFloat(strTime1[1])*60)+ "");
				}else{
					metTimelen_1.setText(strTime1[1]);
				}
				String[] strTime2 = strTimes[1].split("\\-");
				String[] str2 = strTime2[0].split("\\:");
				str2[0] = df.format(Integer.parseInt(str2[0]));
				str2[1] = df.format(Integer.parseInt(str2[1]));
				String Time2 = str2[0] + ":" + str2[1];
				mtvTime_2.setText(Time2);
				if (mSecChangeMins) {
					metTimelen_2.setText(Math.round(Float.parseFloat(strTime2[1])*60)+ "");
				}else{
					metTimelen_2.setText(strTime2[1]);
				}
				String[] strTime3 = strTimes[2].split("\\-");
				String[] str3 = strTime3[0].split("\\:");
				str3[0] = df.format(Integer.parseInt(str3[0]));
				str3[1] = df.format(Integer.parseInt(str3[1]));
				String Time3 = str3[0] + ":" + str3[1];
				mtvTime_3.setText(Time3);
				if (mSecChangeMins) {
					metTimelen_3.setText(Math.round(Float.parseFloat(strTime3[1])*60)+ "");
				}else{
					metTimelen_3.setText(strTime3[1]);
				}
			} catch (Exception e) {
			};
			break;
		case 4:
			try {
				String[] strTime1 = strTimes[0].split("\\-");
				String[] str1 = strTime1[0].split("\\:");
				str1[0] = df.format(Integer.parseInt(str1[0]));
				str1[1] = df.format(Integer.parseInt(str1[1]));
				String Time1 = str1[0] + ":" + str1[1];
				mtvTime_1.setText(Time1);
				if (mSecChangeMins) {
					metTimelen_1.setText(Math.round(Float.parseFloat(strTime1[1])*60)+ "");
				}else{
					metTimelen_1.setText(strTime1[1]);
				}
				String[] strTime2 = strTimes[1].split("\\-");
				String[] str2 = strTime2[0].split("\\:");
				str2[0] = df.format(Integer.parseInt(str2[0]));
				str2[1] = df.format(Integer.parseInt(str2[1]));
				String Time2 = str2[0] + ":" + str2[1];
				mtvTime_2.setText(Time2);
				if (mSecChangeMins) {
					metTimelen_2.setText(Math.round(Float.parseFloat(strTime2[1])*60)+ "");
				}else{
					metTimelen_2.setText(strTime2[1]);
				}
				String[] strTime3 = strTimes[2].split("\\-");
				String[] str3 = strTime3[0].split("\\:");
				str3[0] = df.format(Integer.parseInt(str3[0]));
				str3[1] = df.format(Integer.parseInt(str3[1]));
				String Time3 = str3[0] + ":" + str3[1];
				mtvTime_3.setText(Time3);
				if (mSecChangeMins) {
					metTimelen_3.setText(Math.round(Float.parseFloat(strTime3[1])*60)+ "");
				}else{
					metTimelen_3.setText(strTime3[1]);
				}
				String[] strTime4 = strTimes[3].split("\\-");
				String[] str4 = strTime4[0].split("\\:");
				str4[0] = df.format(Integer.parseInt(str4[0]));
				str4[1] = df.format(Integer.parseInt(str4[1]));
				String Time4 = str4[0] + ":" + str4[1];
				mtvTime_4.setText(Time4);
				if (mSecChangeMins) {
					metTimelen_4.setText(Math.round(Float.parseFloat(strTime4[1])*60)+ "");
				}else{
					metTimelen_4.setText(strTime4[1]);
				}
			} catch (Exception e) {
			};
			break;

		}

	}

	/**
	 * Opens the previous zone by restarting this activity. It decrements the zone number, takes
	 * the schedule whose "num" equals it (the last match wins), and passes it with the same
	 * device, program, version, master and device code extras; with no match or no list the
	 * schedule extra is empty and the new screen starts as an add.
	 */
	private void LeftPageDisplay() {
		String strSchedule = "";
		mcurZoneNumInt--;
		try {
			if (mjsSchedules != null) {
				int iSchedules = mjsSchedules.length();

				for (int i = 0; i < iSchedules; i++) {
					// "num" may be stored as text or as a number; going through String.valueOf
					// handles both.
					Object objNum = mjsSchedules.getJSONObject(i).get("num");
					int iNum = Integer.valueOf((String.valueOf(objNum)));
					if (iNum == mcurZoneNumInt) {
						JSONObject objSchedule = mjsSchedules.getJSONObject(i);
						strSchedule = String.valueOf(objSchedule);
					}
				}
			}

			String strZoneNum = String.valueOf(mcurZoneNumInt);
			String strDevceID = String.valueOf(mcurDeviceID);
			String strProgramID = String.valueOf(miProgramID);
			Intent intUpdate = new Intent(ScheduleUpdateActivity.this, ScheduleUpdateActivity.class);
			intUpdate.putExtra("schedule", strSchedule);
			intUpdate.putExtra("deviceid", strDevceID);
			intUpdate.putExtra("zonenum", strZoneNum);
			intUpdate.putExtra("program", strProgramID);
			intUpdate.putExtra("version", version);
			intUpdate.putExtra("mbMaster", mbMasterStr);
			intUpdate.putExtra("devcode", mcurDeviceCode);
			// Finishing before starting leaves only the new copy of this screen on the back stack.
			finish();
			startActivity(intUpdate);
		} catch (Exception e) {

		}

	}

	/**
	 * Same as LeftPageDisplay for the next zone number.
	 */
	private void RigthPageDisplay() {
		String strSchedule = "";
		mcurZoneNumInt++;
		try {
			if (mjsSchedules != null) {
				int iSchedules = mjsSchedules.length();

				for (int i = 0; i < iSchedules; i++) {
					Object objNum = mjsSchedules.getJSONObject(i).get("num");
					int iNum = Integer.valueOf((String.valueOf(objNum)));
					if (iNum == mcurZoneNumInt) {
						JSONObject objSchedule = mjsSchedules.getJSONObject(i);
						strSchedule = String.valueOf(objSchedule);
					}
				}
			}

			String strZoneNum = String.valueOf(mcurZoneNumInt);
			String strDevceID = String.valueOf(mcurDeviceID);
			String strProgramID = String.valueOf(miProgramID);
			Intent intUpdate = new Intent(ScheduleUpdateActivity.this, ScheduleUpdateActivity.class);
			intUpdate.putExtra("schedule", strSchedule);
			intUpdate.putExtra("deviceid", strDevceID);
			intUpdate.putExtra("zonenum", strZoneNum);
			intUpdate.putExtra("program", strProgramID);
			intUpdate.putExtra("version", version);
			intUpdate.putExtra("mbMaster", mbMasterStr);
			intUpdate.putExtra("devcode", mcurDeviceCode);
			finish();
			startActivity(intUpdate);
		} catch (Exception e) {

		}

	}

	/**
	 * 设置浇水时间点弹出窗口
	 */
	@SuppressWarnings("deprecation")
	private void SetScheduleClock() {

		// Opens a 24-hour time picker seeded from the label's "HH:MM" text and writes the picked
		// time back padded to two digits, so 7:05 shows as "07:05". The label must hold a colon
		// between two numbers or the parse throws before the dialog opens.
		mtvTime_1.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				String[] str = mtvTime_1.getText().toString().split("\\:");
				int iH = Integer.parseInt(str[0]);
				int iM = Integer.parseInt(str[1]);
				Dialog dialog = new TimePickerDialog(ScheduleUpdateActivity.this, new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						DecimalFormat dfH = new DecimalFormat("00");
						String strH = dfH.format(hourOfDay);

						DecimalFormat dfM = new DecimalFormat("00");
						String strM = dfM.format(minute);
						mtvTime_1.setText(strH + ":" + strM);
					}
				}, iH, iM, true);
				dialog.show();
				BrilanixApp.setDialogFontSize(dialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
			}
		});

		// Same picker for the second start time.
		mtvTime_2.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				String[] str = mtvTime_2.getText().toString().split("\\:");
				int iH = Integer.parseInt(str[0]);
				int iM = Integer.parseInt(str[1]);
				Dialog dialog = new TimePickerDialog(ScheduleUpdateActivity.this, new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						DecimalFormat dfH = new DecimalFormat("00");
						String strH = dfH.format(hourOfDay);

						DecimalFormat dfM = new DecimalFormat("00");
						String strM = dfM.format(minute);
						mtvTime_2.setText(strH + ":" + strM);
					}
				}, iH, iM, true);
				dialog.show();
				BrilanixApp.setDialogFontSize(dialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
			}
		});

		// Same picker for the third start time.
		mtvTime_3.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				String[] str = mtvTime_3.getText().toString().split("\\:");
				int iH = Integer.parseInt(str[0]);
				int iM = Integer.parseInt(str[1]);
				Dialog dialog = new TimePickerDialog(ScheduleUpdateActivity.this, new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						DecimalFormat dfH = new DecimalFormat("00");
						String strH = dfH.format(hourOfDay);

						DecimalFormat dfM = new DecimalFormat("00");
						String strM = dfM.format(minute);
						mtvTime_3.setText(strH + ":" + strM);
					}
				}, iH, iM, true);
				dialog.show();
				BrilanixApp.setDialogFontSize(dialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
			}
		});

		// Same picker for the fourth start time.
		mtvTime_4.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				String[] str = mtvTime_4.getText().toString().split("\\:");
				int iH = Integer.parseInt(str[0]);
				int iM = Integer.parseInt(str[1]);
				Dialog dialog = new TimePickerDialog(ScheduleUpdateActivity.this, new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						DecimalFormat dfH = new DecimalFormat("00");
						String strH = dfH.format(hourOfDay);

						DecimalFormat dfM = new DecimalFormat("00");
						String strM = dfM.format(minute);
						mtvTime_4.setText(strH + ":" + strM);
					}
				}, iH, iM, true);
				dialog.show();
				BrilanixApp.setDialogFontSize(dialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
			}
		});

	}

	/**
	 * 清除已选的星期或日期，并重置浇水时间和时长
	 */
	@SuppressWarnings("unused")
	private void CleanDataBeforeFillSchedule() {
		// Resets the grid that tag selects, every start time to "00:00" and every duration to "0".
		if (tag.equals("0")) {
			mcb_Sun.setChecked(false);
			mcb_Mon.setChecked(false);
			mcb_Tue.setChecked(false);
			mcb_Wed.setChecked(false);
			mcb_Thur.setChecked(false);
			mcb_Fri.setChecked(false);
			mcb_Sat.setChecked(false);
		} else {
			mcb_day1.setChecked(false);
			mcb_day2.setChecked(false);
			mcb_day3.setChecked(false);
			mcb_day4.setChecked(false);
			mcb_day5.setChecked(false);
			mcb_day6.setChecked(false);
			mcb_day7.setChecked(false);
			mcb_day8.setChecked(false);
			mcb_day9.setChecked(false);
			mcb_day10.setChecked(false);
			mcb_day11.setChecked(false);
			mcb_day12.setChecked(false);
			mcb_day13.setChecked(false);
			mcb_day14.setChecked(false);
			mcb_day15.setChecked(false);
			mcb_day16.setChecked(false);
			mcb_day17.setChecked(false);
			mcb_day18.setChecked(false);
			mcb_day19.setChecked(false);
			mcb_day20.setChecked(false);
			mcb_day21.setChecked(false);
			mcb_day22.setChecked(false);
			mcb_day23.setChecked(false);
			mcb_day24.setChecked(false);
			mcb_day25.setChecked(false);
			mcb_day26.setChecked(false);
			mcb_day27.setChecked(false);
			mcb_day28.setChecked(false);
			mcb_day29.setChecked(false);
			mcb_day30.setChecked(false);
			mcb_day31.setChecked(false);
		}
		mtvTime_1.setText("00:00");
		mtvTime_2.setText("00:00");
		mtvTime_3.setText("00:00");
		mtvTime_4.setText("00:00");
		metTimelen_1.setText("0");
		metTimelen_2.setText("0");
		metTimelen_3.setText("0");
		metTimelen_4.setText("0");
	}

	/**
	 * 点保存按钮时将浇水计划提交到服务器
	 */
	private void UpdateSchedule() {
		// Validates and sends the form: length and whole-number caps first, then the day and time
		// lists built into the member buffers, then required-field checks, VerifyMaxTime and
		// VerifyProhibitTime. A restricted-time clash or a disallowed weekday each ask for
		// confirmation before sending, and every send queues a zone rename before the add or
		// update. The dialogs keep their own final copies of the lists, so the buffer reset at the
		// end does not affect them.
		try {
			final String strZones, strWeeks, strTimes, strZoneName;
			String strtime1 = "";
			String strtime2 = "";
			String strtime3 = "";
			String strtime4 = "";
			
			// Only for the one listed model in seconds mode from version 218: the texts used for
			// the cap checks below become minutes, "90" giving "1.5". In every other case the raw
			// field text is checked.
			if (model.equalsIgnoreCase("HWN12-200") && mSecChangeMins && versionNum >= 218) {
				if (!metTimelen_1.getText().toString().equalsIgnoreCase("")) {
					float f = Float.parseFloat(metTimelen_1.getText().toString())/60;
					BigDecimal b = new BigDecimal(f);
					f = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					strtime1 =f + "";
				}
				if (!metTimelen_2.getText().toString().equalsIgnoreCase("")) {
					float f = Float.parseFloat(metTimelen_2.getText().toString())/60;
					BigDecimal b = new BigDecimal(f);
					f = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					strtime2 = f + "";
				}
				if (!metTimelen_3.getText().toString().equalsIgnoreCase("")) {
					float f = Float.parseFloat(metTimelen_3.getText().toString())/60;
					BigDecimal b = new BigDecimal(f);
					f = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					strtime3 = f + "";
				}
				if (!metTimelen_4.getText().toString().equalsIgnoreCase("")) {
					float f = Float.parseFloat(metTimelen_4.getText().toString())/60;
					BigDecimal b = new BigDecimal(f);
					f = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					strtime4 = f + "";
				}
			} else {
				strtime1 = metTimelen_1.getText().toString();
				strtime2 = metTimelen_2.getText().toString();
				strtime3 = metTimelen_3.getText().toString();
				strtime4 = metTimelen_4.getText().toString();
			}
			// More than five characters, such as "123456", is rejected at once with the message
			// for the current limit mode.
			if (strtime1.length() > 5 || strtime2.length() > 5 || strtime3.length() > 5 || strtime4.length() > 5) {
				if (isTimeLimit == 1) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_reduce_time_60));
				} else {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_reduce_time_840));
				}
				return;
			}
			int itime1 = 0;
			int itime2 = 0;
			int itime3 = 0;
			int itime4 = 0;
		
			// Whole-number parse for the cap check; an empty field stays 0, and a parse error
			// leaves the remaining slots at 0 too. With the limit on, "700" exceeds 600 and is
			// rejected.
			try {
				if (strtime1.length() > 0) {
					itime1 = Integer.parseInt(strtime1);
				}
				if (strtime2.length() > 0) {
					itime2 = Integer.parseInt(strtime2);
				}
				if (strtime3.length() > 0) {
					itime3 = Integer.parseInt(strtime3);
				}
				if (strtime4.length() > 0) {
					itime4 = Integer.parseInt(strtime4);
				}
			
			} catch (Exception e) {}
			
			if (itime1 > mMaxLimitTime || itime2 > mMaxLimitTime || itime3 > mMaxLimitTime || itime4 > mMaxLimitTime) {
				if (isTimeLimit == 1) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_reduce_time_60));
				} else {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_reduce_time_840));
				}
				return;
			}

			// Weekday mode: checked boxes are appended in order Sunday to Saturday with commas
			// between, so Monday, Wednesday and Saturday give "1,3,6".
			if (tag.equals("0")) {
				// 获取星期的选中情况
				if (mcb_Sun.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",0");
					} else {
						mstrbfWeeks.append("0");
					}
				}
				
				if (mcb_Mon.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",1");
					} else {
						mstrbfWeeks.append("1");
					}
				}

				if (mcb_Tue.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",2");
					} else {
						mstrbfWeeks.append("2");
					}
				}

				if (mcb_Wed.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",3");
					} else {
						mstrbfWeeks.append("3");
					}
				}

				if (mcb_Thur.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",4");
					} else {
						mstrbfWeeks.append("4");
					}
				}

				if (mcb_Fri.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",5");
					} else {
						mstrbfWeeks.append("5");
					}
				}

				if (mcb_Sat.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",6");
					} else {
						mstrbfWeeks.append("6");
					}
				}
			} else if (tag.equals("1")){
				// 选择“天方式”修改现有计划的处理逻辑
				// 获取天的选中情况
				if (mcb_day1.isChecked()) {
					// Month-day mode: checked days are appended in ascending order, so days 1, 15
					// and 31 give "1,15,31".
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",1");
					} else {
						mstrbfWeeks.append("1");
					}
				}

				if (mcb_day2.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",2");
					} else {
						mstrbfWeeks.append("2");
					}
				}

				if (mcb_day3.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",3");
					} else {
						mstrbfWeeks.append("3");
					}
				}

				if (mcb_day4.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",4");
					} else {
						mstrbfWeeks.append("4");
					}
				}

				if (mcb_day5.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",5");
					} else {
						mstrbfWeeks.append("5");
					}
				}

				if (mcb_day6.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",6");
					} else {
						mstrbfWeeks.append("6");
					}
				}

				if (mcb_day7.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",7");
					} else {
						mstrbfWeeks.append("7");
					}
				}

				if (mcb_day8.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",8");
					} else {
						mstrbfWeeks.append("8");
					}
				}

				if (mcb_day9.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",9");
					} else {
						mstrbfWeeks.append("9");
					}
				}

				if (mcb_day10.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",10");
					} else {
						mstrbfWeeks.append("10");
					}
				}

				if (mcb_day11.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",11");
					} else {
						mstrbfWeeks.append("11");
					}
				}

				if (mcb_day12.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",12");
					} else {
						mstrbfWeeks.append("12");
					}
				}
				if (mcb_day13.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",13");
					} else {
						mstrbfWeeks.append("13");
					}
				}
				if (mcb_day14.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",14");
					} else {
						mstrbfWeeks.append("14");
					}
				}
				if (mcb_day15.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",15");
					} else {
						mstrbfWeeks.append("15");
					}
				}
				if (mcb_day16.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",16");
					} else {
						mstrbfWeeks.append("16");
					}
				}
				if (mcb_day17.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",17");
					} else {
						mstrbfWeeks.append("17");
					}
				}
				if (mcb_day18.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",18");
					} else {
						mstrbfWeeks.append("18");
					}
				}
				if (mcb_day19.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",19");
					} else {
						mstrbfWeeks.append("19");
					}
				}
				if (mcb_day20.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",20");
					} else {
						mstrbfWeeks.append("20");
					}
				}
				if (mcb_day21.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",21");
					} else {
						mstrbfWeeks.append("21");
					}
				}
				if (mcb_day22.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",22");
					} else {
						mstrbfWeeks.append("22");
					}
				}
				if (mcb_day23.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",23");
					} else {
						mstrbfWeeks.append("23");
					}
				}
				if (mcb_day24.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",24");
					} else {
						mstrbfWeeks.append("24");
					}
				}
				if (mcb_day25.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",25");
					} else {
						mstrbfWeeks.append("25");
					}
				}
				if (mcb_day26.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",26");
					} else {
						mstrbfWeeks.append("26");
					}
				}
				if (mcb_day27.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",27");
					} else {
						mstrbfWeeks.append("27");
					}
				}
				if (mcb_day28.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",28");
					} else {
						mstrbfWeeks.append("28");
					}
				}
				if (mcb_day29.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",29");
					} else {
						mstrbfWeeks.append("29");
					}
				}
				if (mcb_day30.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",30");
					} else {
						mstrbfWeeks.append("30");
					}
				}
				if (mcb_day31.isChecked()) {
					if (mstrbfWeeks.length() > 0) {
						mstrbfWeeks.append(",31");
					} else {
						mstrbfWeeks.append("31");
					}
				}
			}

			// Builds the times list from slots whose duration text has one to five characters and
			// a value above 0; other slots are left out, so the list may hold fewer than four
			// entries.
			String strTime;
			float iTimeLen = 0;
		
			System.out.println("---------------mSecChangeMins-----------"+mSecChangeMins);
			// Seconds mode from version 218: each duration is divided by 60 and rounded half up to
			// two decimals, so 06:30 with "90" gives "06:30-1.5". A value that rounds to 0, such
			// as "0.2", drops the slot.
			if (mSecChangeMins && versionNum >= 218) {
				if (metTimelen_1.getText().toString().length() > 0 && metTimelen_1.getText().toString().length() <= 5) {
					
					try {
						BigDecimal b = new BigDecimal(Float.parseFloat(metTimelen_1.getText().toString())/60);
						iTimeLen = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
						System.out.println("iTimeLen-------------"+iTimeLen);
					} catch (Exception e) {
					}
					if (iTimeLen > 0) {
						strTime = mtvTime_1.getText().toString() + "-" + iTimeLen;
						if (mstrbfTimes.length() > 0) {
							mstrbfTimes.append("," + strTime);
						} else {
							mstrbfTimes.append(strTime);
						}
					}
				}
				if (metTimelen_2.getText().toString().length() > 0 && metTimelen_2.getText().toString().length() <= 5) {
					iTimeLen = 0;
					try {
						BigDecimal b = new BigDecimal(Float.parseFloat(metTimelen_2.getText().toString())/60);
						iTimeLen = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					} catch (Exception e) {
					}
					if (iTimeLen > 0) {
						strTime = mtvTime_2.getText().toString() + "-" + iTimeLen;
						if (mstrbfTimes.length() > 0) {
							mstrbfTimes.append("," + strTime);
						} else {
							mstrbfTimes.append(strTime);
						}
					}
				}
				if (metTimelen_3.getText().toString().length() > 0 && metTimelen_3.getText().toString().length() <= 5) {
					iTimeLen = 0;
					try {
						BigDecimal b = new BigDecimal(Float.parseFloat(metTimelen_3.getText().toString())/60);
						iTimeLen = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					} catch (Exception e) {
					}
					if (iTimeLen > 0) {
						strTime = mtvTime_3.getText().toString() + "-" + iTimeLen;
						if (mstrbfTimes.length() > 0) {
							mstrbfTimes.append("," + strTime);
						} else {
							mstrbfTimes.append(strTime);
						}
					}
				}
				if (metTimelen_4.getText().toString().length() > 0 && metTimelen_4.getText().toString().length() <= 5) {
					iTimeLen = 0;
					try {
						BigDecimal b = new BigDecimal(Float.parseFloat(metTimelen_4.getText().toString())/60);
						iTimeLen = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					} catch (Exception e) {
					}
					if (iTimeLen > 0) {
						strTime = mtvTime_4.getText().toString() + "-" + iTimeLen;
						if (mstrbfTimes.length() > 0) {
							mstrbfTimes.append("," + strTime);
						} else {
							mstrbfTimes.append(strTime);
						}
					}
				}
			}else{
				// Minutes mode: the float's text is split at the point and a ".0" fraction
				// dropped, so "10" gives "06:30-10" while "2.5" gives "06:30-2.5". A non-numeric
				// entry stays 0 and the slot is skipped.
				if (metTimelen_1.getText().toString().length() > 0 && metTimelen_1.getText().toString().length() <= 5) {
					iTimeLen = 0;
					try {
						iTimeLen = Float.parseFloat(metTimelen_1.getText().toString());
					} catch (Exception e) {
					}
					String[] strTimeParts = String.valueOf(iTimeLen).split("\\.");
					if (iTimeLen > 0) {
						if (strTimeParts[1].equalsIgnoreCase("0")) {
							strTime = mtvTime_1.getText().toString() + "-" + strTimeParts[0];
						}else{
							strTime = mtvTime_1.getText().toString() + "-" + iTimeLen;
						}
						if (mstrbfTimes.length() > 0) {
							mstrbfTimes.append("," + strTime);
						} else {
							mstrbfTimes.append(strTime);
						}
					}
				}
				if (metTimelen_2.getText().toString().length() > 0 && metTimelen_2.getText().toString().length() <= 5) {
					iTimeLen = 0;
					try {
						iTimeLen = Float.parseFloat(metTimelen_2.getText().toString());
					} catch (Exception e) {
					}
					String[] strTimeParts = String.valueOf(iTimeLen).split("\\.");
					if (iTimeLen > 0) {
						if (strTimeParts[1].equalsIgnoreCase("0")) {
							strTime = mtvTime_2.getText().toString() + "-" + strTimeParts[0];
						}else{
							strTime = mtvTime_2.getText().toString() + "-" + iTimeLen;
						}
					
						if (mstrbfTimes.length() > 0) {
							mstrbfTimes.append("," + strTime);
						} else {
							mstrbfTimes.append(strTime);
						}
					}
				}
				if (metTimelen_3.getText().toString().length() > 0 && metTimelen_3.getText().toString().length() <= 5) {
					iTimeLen = 0;
					try {
						iTimeLen = Float.parseFloat(metTimelen_3.getText().toString());
					} catch (Exception e) {
					}
					String[] strTimeParts = String.valueOf(iTimeLen).split("\\.");
					if (iTimeLen > 0) {
						if (strTimeParts[1].equalsIgnoreCase("0")) {
							strTime = mtvTime_3.getText().toString() + "-" + strTimeParts[0];
						}else{
							strTime = mtvTime_3.getText().toString() + "-" + iTimeLen;
						}
						
						if (mstrbfTimes.length() > 0) {
							mstrbfTimes.append("," + strTime);
						} else {
							mstrbfTimes.append(strTime);
						}
					}
				}
				if (metTimelen_4.getText().toString().length() > 0 && metTimelen_4.getText().toString().length() <= 5) {
					iTimeLen = 0;
					try {
						iTimeLen = Float.parseFloat(metTimelen_4.getText().toString());
					} catch (Exception e) {
					}
					String[] strTimeParts = String.valueOf(iTimeLen).split("\\.");
					if (iTimeLen > 0) {
						if (strTimeParts[1].equalsIgnoreCase("0")) {
							strTime = mtvTime_4.getText().toString() + "-" + strTimeParts[0];
						}else{
							strTime = mtvTime_4.getText().toString() + "-" + iTimeLen;
						}
						
						if (mstrbfTimes.length() > 0) {
							mstrbfTimes.append("," + strTime);
						} else {
							mstrbfTimes.append(strTime);
						}
					}
				}
			}
			// Checks run in this order and stop at the first failure with a toast: zone name, zone
			// number, days, time slots, maximum duration, restricted window.
			strZones = mcurZoneNum;
			strWeeks = mstrbfWeeks.toString();
			strTimes = mstrbfTimes.toString();
			strZoneName = etZoneName.getText().toString();
			if (strZoneName == null || strZoneName.length() <= 0) {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_input_zonename));
			} else if (strZones == null || strZones.length() <= 0) {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_select_zone));
			} else if (strWeeks == null || strWeeks.length() <= 0) {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_select_week));
			} else if (strTimes == null || strTimes.length() <= 0) {
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_input_time));
			} else if (!VerifyMaxTime()) {
				if (isTimeLimit == 1) {
					BrilanixApp.ShowToast("The max watering time is "+SettingsActivity.miMaxTime+" Min.(s), Please reduce time.");
				} else {
					BrilanixApp.ShowToast("The max watering time is "+mMaxLimitTime+" Min.(s), Please reduce time.");
				}
				
			} else if (!VerifyProhibitTime()) {
				// A start inside the restricted window asks first; Yes runs the weekday check and
				// sends, or asks again when a weekday is not allowed; No sends nothing.
				Dialog alertDialog = new AlertDialog.Builder(ScheduleUpdateActivity.this)
				.setTitle("Warning")
				.setMessage("The restricted time is "+SettingsActivity.mstrProhibit+ BrilanixApp.getInstance().getString(R.string.illegal_week_save))				.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								// Runs at click time on the captured day list; in month-day mode
								// it returns empty and leaves mbLegalWeeks unchanged.
								StringBuffer strIllegal = VerifyWeeks(strWeeks);
								if (mbLegalWeeks) {
									// The rename and the schedule request are queued back to back
									// and are not chained, so one can succeed while the other
									// fails.
									if (mbAdd) {                     
										//				Add a new schedule
										String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatezone?&id="
								                + miZoneID+"&name="+encodeZoneName(strZoneName);
										
										VolleyChangeName(strParam);
										
										// Fields are joined with "+" and split again to place them
										// in the query. With device 8, zone 3, days "1,3", times
										// "06:30-10", plant 0, program 5, tag 0, coefficient 1.1,
										// weather 1 and limit 1, the pieces are 8, 3, 1,3,
										// 06:30-10, 0, 5, 0, 1.1, 1 and 1.
										String addSchedule = mcurDeviceID + "+" + mcurZoneNum + "+" + strWeeks
												+ "+" + strTimes + "+" + miPlantID + "+" + miProgramID + "+"+tag+"+"
												+fineturnResult+"+"+isUseWeather+"+"+isTimeLimit;
										String[] msg = addSchedule.split("\\+");

										String strParams = BrilanixApp.mstrMainHostAddr
												+ "/api/rest/client/setschedule?&devid=" + msg[0] + "&zones="+msg[1]+"&weeks="+msg[2]
												+"&times="+msg[3]+"&pid="+msg[4]+"&modeid="+msg[5]+"&tag="+msg[6]+"&xishu="+msg[7]+"&weather="+msg[8]+"&timelimit="+msg[9];
										VolleyAddSchedule(strParams);
										
									} else {
										//				Update a schedule
										String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatezone?&id="
								                + miZoneID+"&name="+encodeZoneName(strZoneName);
										
										VolleyChangeName(strParam);
										
										// Update sends the schedule id instead of device and zone;
										// the other fields match the add request.
										String updateSchedule = miSchID + "+" + strWeeks + "+"
												+ strTimes + "+" + miPlantID + "+"
												+ miProgramID + "+" + tag + "+" + fineturnResult + "+"+isUseWeather
												+"+"+isTimeLimit;

										String[] updateMsg = updateSchedule.split("\\+"); // update
																							// message
										String strParamUpdate = BrilanixApp.mstrMainHostAddr
												+ "/api/rest/client/updateschedule?&id=" + updateMsg[0] + "&weeks="+updateMsg[1]
												+"&times="+updateMsg[2]+"&pid="+updateMsg[3]+"&modeid="+updateMsg[4]+"&tag="+updateMsg[5]
														+"&xishu="+updateMsg[6]+"&weather="+updateMsg[7]+"&timelimit="+updateMsg[8];
										VolleyUpdateSchedule(strParamUpdate);
									}
								} else {
									String Illegalweeks = "";
									if (strIllegal.length() > 0) { 
										Illegalweeks = strIllegal.toString();
									}
									final String finalweeks = Illegalweeks;

									Dialog alertDialog = new AlertDialog.Builder(ScheduleUpdateActivity.this)
									.setTitle("Warning")
									.setMessage(BrilanixApp.getInstance().getString(R.string.illegal_week) + " " + finalweeks + BrilanixApp.getInstance().getString(R.string.illegal_week_save))				.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int which) {
													// The name is read again when the second
													// confirmation is accepted, so edits made while it
													// was open are used.
													String strZoneName = etZoneName.getText().toString();
													
													if (mbAdd) {
														//				Add a new schedule
														String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatezone?&id="
												                + miZoneID+"&name="+encodeZoneName(strZoneName);
														
														VolleyChangeName(strParam);
														
														String addSchedule = mcurDeviceID + "+" + mcurZoneNum + "+" + strWeeks
																+ "+" + strTimes + "+" + miPlantID + "+" + miProgramID + "+"+tag+"+"
																+fineturnResult+"+"+isUseWeather+"+"+isTimeLimit;
														String[] msg = addSchedule.split("\\+");

														String strParams = BrilanixApp.mstrMainHostAddr
																+ "/api/rest/client/setschedule?&devid=" + msg[0] + "&zones="+msg[1]+"&weeks="+msg[2]
																+"&times="+msg[3]+"&pid="+msg[4]+"&modeid="+msg[5]+"&tag="+msg[6]+"&xishu="+msg[7]+"&weather="+msg[8]+"&timelimit="+msg[9];
														VolleyAddSchedule(strParams);
														//			Update a schedule
													} else { 
														String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatezone?&id="
												                + miZoneID+"&name="+encodeZoneName(strZoneName);
														
														VolleyChangeName(strParam);
														
														String updateSchedule = miSchID + "+" + strWeeks + "+"
																+ strTimes + "+" + miPlantID + "+"
																+ miProgramID + "+" + tag + "+" + fineturnResult + "+"+isUseWeather
																+"+"+isTimeLimit;
														
														String[] updateMsg = updateSchedule.split("\\+"); // update
																											// message
														String strParamUpdate = BrilanixApp.mstrMainHostAddr
																+ "/api/rest/client/updateschedule?&id=" + updateMsg[0] + "&weeks="+updateMsg[1]
																		+"&times="+updateMsg[2]+"&pid="+updateMsg[3]+"&modeid="+updateMsg[4]+"&tag="+updateMsg[5]
																				+"&xishu="+updateMsg[6]+"&weather="+updateMsg[7]+"&timelimit="+updateMsg[8];
														VolleyUpdateSchedule(strParamUpdate);
													}
												}
											}).setNegativeButton("No",new DialogInterface.OnClickListener(){
												@Override
												public void onClick(DialogInterface dialog, int which) {

												}
											}).create();
									alertDialog.show();
									BrilanixApp.setDialogFontSize(alertDialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
								}
							}
						}).setNegativeButton("No",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				alertDialog.show();
				BrilanixApp.setDialogFontSize(alertDialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
			} else {
				// No clash with the restricted window: the weekday check runs at once, and only a
				// disallowed weekday asks for confirmation.
				StringBuffer strIllegal = VerifyWeeks(strWeeks);
				if (mbLegalWeeks) {
					if (mbAdd) {
						//				Add a new schedule
						String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatezone?&id="
				                + miZoneID+"&name="+encodeZoneName(strZoneName);
						
						VolleyChangeName(strParam);
						
						String addSchedule = mcurDeviceID + "+" + mcurZoneNum + "+" + strWeeks
								+ "+" + strTimes + "+" + miPlantID + "+" + miProgramID + "+"+tag+"+"
								+fineturnResult+"+"+isUseWeather+"+"+isTimeLimit;
						String[] msg = addSchedule.split("\\+");

						String strParams = BrilanixApp.mstrMainHostAddr
								+ "/api/rest/client/setschedule?&devid=" + msg[0] + "&zones="+msg[1]+"&weeks="+msg[2]
								+"&times="+msg[3]+"&pid="+msg[4]+"&modeid="+msg[5]+"&tag="+msg[6]+"&xishu="+msg[7]+"&weather="+msg[8]+"&timelimit="+msg[9];
						VolleyAddSchedule(strParams);
						//			Update a schedule
					} else {
						String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatezone?&id="
				                + miZoneID+"&name="+encodeZoneName(strZoneName);
						VolleyChangeName(strParam);
						
						String updateSchedule = miSchID + "+" + strWeeks + "+"
								+ strTimes + "+" + miPlantID + "+"
								+ miProgramID + "+" + tag + "+" + fineturnResult + "+"+isUseWeather
								+"+"+isTimeLimit;
						String[] updateMsg = updateSchedule.split("\\+"); // update
																			// message
						String strParamUpdate = BrilanixApp.mstrMainHostAddr
								+ "/api/rest/client/updateschedule?&id=" + updateMsg[0] + "&weeks="+updateMsg[1]
										+"&times="+updateMsg[2]+"&pid="+updateMsg[3]+"&modeid="+updateMsg[4]+"&tag="+updateMsg[5]
										+"&xishu="+updateMsg[6]+"&weather="+updateMsg[7]+"&timelimit="+updateMsg[8];
						VolleyUpdateSchedule(strParamUpdate);
					}
				} else {
					String Illegalweeks = "";
					if (strIllegal.length() > 0) { 
						Illegalweeks = strIllegal.toString();
					}
					final String finalweeks = Illegalweeks;

					// Lists the disallowed weekday names, such as "Sunday,Saturday", and sends
					// only when the user agrees.
					Dialog alertDialogs = new AlertDialog.Builder(ScheduleUpdateActivity.this)
					.setTitle("Warning")
					.setMessage(BrilanixApp.getInstance().getString(R.string.illegal_week) +" "+ finalweeks+ BrilanixApp.getInstance().getString(R.string.illegal_week_save))		
					.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									String strZoneName = etZoneName.getText().toString();
									
									if (mbAdd) {
										//				Add a new schedule
										String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatezone?&id="
								                + miZoneID+"&name="+encodeZoneName(strZoneName);
										
										VolleyChangeName(strParam);
										
										String addSchedule = mcurDeviceID + "+" + mcurZoneNum + "+" + strWeeks
												+ "+" + strTimes + "+" + miPlantID + "+" + miProgramID + "+"+tag+"+"
												+fineturnResult+"+"+isUseWeather+"+"+isTimeLimit;
										String[] msg = addSchedule.split("\\+");

										String strParams = BrilanixApp.mstrMainHostAddr
												+ "/api/rest/client/setschedule?&devid=" + msg[0] + "&zones="+msg[1]+"&weeks="+msg[2]
												+"&times="+msg[3]+"&pid="+msg[4]+"&modeid="+msg[5]+"&tag="+msg[6]+"&xishu="+msg[7]+"&weather="+msg[8]+"&timelimit="+msg[9];
										VolleyAddSchedule(strParams);
										//			Update a schedule
									} else {
										String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updatezone?&id="
								                + miZoneID+"&name="+encodeZoneName(strZoneName);
										
										VolleyChangeName(strParam);
										
										String updateSchedule = miSchID + "+" + strWeeks + "+"
												+ strTimes + "+" + miPlantID + "+"
												+ miProgramID + "+" + tag + "+" + fineturnResult + "+"+isUseWeather
												+"+"+isTimeLimit;
										String[] updateMsg = updateSchedule.split("\\+"); // update
																							// message
										String strParamUpdate = BrilanixApp.mstrMainHostAddr
												+ "/api/rest/client/updateschedule?&id=" + updateMsg[0] + "&weeks="+updateMsg[1]
														+"&times="+updateMsg[2]+"&pid="+updateMsg[3]+"&modeid="+updateMsg[4]+"&tag="+updateMsg[5]
														+"&xishu="+updateMsg[6]+"&weather="+updateMsg[7]+"&timelimit="+updateMsg[8];
										System.out.println("strParamUpdate============"+strParamUpdate);
										VolleyUpdateSchedule(strParamUpdate);
									}
								}
							}).setNegativeButton("No",new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();
					alertDialogs.show();
					BrilanixApp.setDialogFontSize(alertDialogs,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
				}
			}

			// 初始化时间，周和计划时间列表，以便下次使用
			mstrbfZones = new StringBuffer();
			// Reached by every run that got past the two cap checks, including ones that ended at
			// a toast, so the next save rebuilds the lists from the current boxes.
			mstrbfWeeks = new StringBuffer();
			mstrbfTimes = new StringBuffer();
			mbLegalWeeks = true;
		} catch (Exception ee) {
			// A check that throws leaves nothing in the lists for the next save.
			mstrbfWeeks = new StringBuffer();
			mstrbfTimes = new StringBuffer();
		}
	}

	// 对区域名称进行URL编码，避免特殊字符破坏请求参数
	private String encodeZoneName(String name) {
		// URLEncoder turns spaces into "+", which is then replaced with %20; a literal plus in the
		// name is already %2B, so "Front Yard+" becomes "Front%20Yard%2B". If encoding fails the
		// raw name is used.
		try {
			return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return name;
		}
	}
	
	/**
	 * Sends the zone rename. A body whose "error" field is the string "200" sets bResult true; any
	 * other code sets it false and shows the server's "msg". A failed request closes the progress
	 * dialog and asks to try again later.
	 */
	private void VolleyChangeName (String URL){
		final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(ScheduleUpdateActivity.this);
    	dialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, null,  
                new Response.Listener<JSONObject>() {  
              
            @Override  
            public void onResponse(JSONObject response) {  
            	dialog.dismiss();
                try {  
             
                    if (response.getString("error").equals("200")) {
                    	bResult = true;
                    } else {
                    	bResult = false;
                    	BrilanixApp.ShowToast(response.getString("msg"));
                    }
                } catch (Exception e) {  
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
		mQueue.add(jsonRequest);
		
	}
	/**
	 * Shows success only when the schedule request returns "200"; the rename's result does not
	 * count. A failed request closes the progress dialog and asks to try again later.
	 */
	@SuppressLint("DefaultLocale")
	private void VolleyAddSchedule(String URL){
		final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(ScheduleUpdateActivity.this);
    	dialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, null,  
                new Response.Listener<JSONObject>() {  
              
            @Override  
            public void onResponse(JSONObject response) {  
                try { 
                    if (response.getString("error").equals("200")) {
                    	BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_add_successful));
                    } else {
                    	BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
                    }
                    dialog.dismiss();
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
		HttpComm.endWaiting();
		mQueue.add(jsonRequest);
		
	}
	/**
	 * Sends the delete. On "200" it shows success, sets mbAdd so the next save adds, unchecks the
	 * grid for the current tag and resets every start time to "00:00" and duration to "0"; on any
	 * other code it shows the server's "msg". A failed request closes the progress dialog and asks
	 * to try again later.
	 */
	@SuppressLint("DefaultLocale")
	private void VolleyDeletSchedule(String URL){
		final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(ScheduleUpdateActivity.this);
    	dialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, null,  
                new Response.Listener<JSONObject>() {  
              
            @Override  
            public void onResponse(JSONObject response) {  
                try { 
                    if (response.getString("error").equals("200")) {
                    	BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_remove_successful));
                        mbAdd = true;
                        // 删除成功后清除现有信息
                        if (tag.equals("0")) {
                        	mcb_Sun.setChecked(false);
							mcb_Mon.setChecked(false);
							mcb_Tue.setChecked(false);
							mcb_Wed.setChecked(false);
							mcb_Thur.setChecked(false);
							mcb_Fri.setChecked(false);
							mcb_Sat.setChecked(false);
						} else if (tag.equals("1")){
							mcb_day1.setChecked(false);
							mcb_day2.setChecked(false);
							mcb_day3.setChecked(false);
							mcb_day4.setChecked(false);
							mcb_day5.setChecked(false);
							mcb_day6.setChecked(false);
							mcb_day7.setChecked(false);
							mcb_day8.setChecked(false);
							mcb_day9.setChecked(false);
							mcb_day10.setChecked(false);
							mcb_day11.setChecked(false);
							mcb_day12.setChecked(false);
							mcb_day13.setChecked(false);
							mcb_day14.setChecked(false);
							mcb_day15.setChecked(false);
							mcb_day16.setChecked(false);
							mcb_day17.setChecked(false);
							mcb_day18.setChecked(false);
							mcb_day19.setChecked(false);
							mcb_day20.setChecked(false);
							mcb_day21.setChecked(false);
							mcb_day22.setChecked(false);
							mcb_day23.setChecked(false);
							mcb_day24.setChecked(false);
							mcb_day25.setChecked(false);
							mcb_day26.setChecked(false);
							mcb_day27.setChecked(false);
							mcb_day28.setChecked(false);
							mcb_day29.setChecked(false);
							mcb_day30.setChecked(false);
							mcb_day31.setChecked(false);
						}
                        mtvTime_1.setText("00:00");
                        mtvTime_2.setText("00:00");
                        mtvTime_3.setText("00:00");
                        mtvTime_4.setText("00:00");
                        metTimelen_1.setText("0");
                        metTimelen_2.setText("0");
                        metTimelen_3.setText("0");
                        metTimelen_4.setText("0");
                    } else {
                    	BrilanixApp.ShowToast(response.getString("msg"));
                    }
                    
                    dialog.dismiss();
                } catch (JSONException e) {  
                    e.printStackTrace();  
                }  
            }  
        }, new Response.ErrorListener() {  
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("errorresponse==="+error);
				dialog.dismiss();
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
			}
        });  
		HttpComm.endWaiting();
		mQueue.add(jsonRequest);
		
	}
	/**
	 * Handles the response as VolleyAddSchedule does, except that a code other than "200" shows
	 * the server's "msg" instead of a generic retry text.
	 */
	@SuppressLint("DefaultLocale")
	private void VolleyUpdateSchedule(String URL){
		System.out.println("TAG-----"+URL);
		final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(ScheduleUpdateActivity.this);
    	dialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, null,  
                new Response.Listener<JSONObject>() {  
              
            @Override  
            public void onResponse(JSONObject response) {  
                try { 
                    if (response.getString("error").equals("200")) {
                    	BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_add_successful));
                    } else {
                    	BrilanixApp.ShowToast(response.getString("msg"));
                    }
                    dialog.dismiss();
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
		HttpComm.endWaiting();
		mQueue.add(jsonRequest);
		
	}
	/**
	 * 判断是否超出最大计划时间
	 */
	private boolean VerifyMaxTime() {
		// Returns false when any slot's duration is above the allowed maximum. Slots with empty
		// text, over five characters, or a value not above 0 count as 0. A non-numeric entry
		// throws to UpdateSchedule's catch.
		boolean bMaxTime = true;
		// Seconds mode converts to minutes first and compares with the device maximum in both
		// limit modes: with a maximum of 60, "4000" gives 66.67 and fails.
		if (mSecChangeMins) {
			float[] iTimes = new float[4];
			if (metTimelen_1.getText().toString().length() > 0 && metTimelen_1.getText().toString().length() <= 5) {
				float iTimeLen = new BigDecimal(Float.parseFloat(metTimelen_1.getText().toString())/60).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
				if (iTimeLen > 0) {
					iTimes[0] = iTimeLen;
				}
			}
			if (metTimelen_2.getText().toString().length() > 0 && metTimelen_2.getText().toString().length() <= 5) {
				float iTimeLen = new BigDecimal(Float.parseFloat(metTimelen_2.getText().toString())/60).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
				if (iTimeLen > 0) {
					iTimes[1] = iTimeLen;
				}
			}
			if (metTimelen_3.getText().toString().length() > 0 && metTimelen_3.getText().toString().length() <= 5) {
				float iTimeLen = new BigDecimal(Float.parseFloat(metTimelen_3.getText().toString())/60).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
				if (iTimeLen > 0) {
					iTimes[2] = iTimeLen;
				}
			}
			if (metTimelen_4.getText().toString().length() > 0 && metTimelen_4.getText().toString().length() <= 5) {
				float iTimeLen = new BigDecimal(Float.parseFloat(metTimelen_4.getText().toString())/60).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
				if (iTimeLen > 0) {
					iTimes[3] = iTimeLen;
				}
			}
			for (int i = 0; i < iTimes.length; i++) {			
				if (iTimes[i] > SettingsActivity.miMaxTime) {
					bMaxTime = false;
					return bMaxTime;
				}
			}
		}else{
			// Minutes mode uses the device maximum with the limit on and 840 with it off: "75"
			// fails against a maximum of 60 but passes with the limit off.
			float[] iTimes = new float[4];
			if (metTimelen_1.getText().toString().length() > 0 && metTimelen_1.getText().toString().length() <= 5) {
				float iTimeLen = Float.parseFloat(metTimelen_1.getText().toString());
				if (iTimeLen > 0) {
					iTimes[0] = iTimeLen;
				}
			}
			if (metTimelen_2.getText().toString().length() > 0 && metTimelen_2.getText().toString().length() <= 5) {
				float iTimeLen = Float.parseFloat(metTimelen_2.getText().toString());
				if (iTimeLen > 0) {
					iTimes[1] = iTimeLen;
				}
			}
			if (metTimelen_3.getText().toString().length() > 0 && metTimelen_3.getText().toString().length() <= 5) {
				float iTimeLen = Float.parseFloat(metTimelen_3.getText().toString());
				if (iTimeLen > 0) {
					iTimes[2] = iTimeLen;
				}
			}
			if (metTimelen_4.getText().toString().length() > 0 && metTimelen_4.getText().toString().length() <= 5) {
				float iTimeLen = Float.parseFloat(metTimelen_4.getText().toString());
				if (iTimeLen > 0) {
					iTimes[3] = iTimeLen;
				}
			}
			for (int i = 0; i < iTimes.length; i++) {			
				if (isTimeLimit == 1) {
					if (iTimes[i] > SettingsActivity.miMaxTime) {
						bMaxTime = false;
						break;
					}
				} else {
					if (iTimes[i] > 840) {
						bMaxTime = false;
						break;
					}
				}
			}
		}
		
		return bMaxTime;
	}

	/**
	 * 判断是否为禁止浇水时间
	 */
	private boolean VerifyProhibitTime() {
		// Returns false when a used slot starts inside the restricted window from
		// SettingsActivity, written "HH:MM-HH:MM". Times become minutes after midnight, and only
		// slots whose duration text has one to four characters and is above 0 are checked; others
		// stay 0. Both bounds are exclusive, so a start exactly at either edge passes, and equal
		// bounds check nothing. A malformed window string throws to UpdateSchedule's catch.
		boolean bProhibit = true;
		if (mSecChangeMins) {
			String[] strpro = SettingsActivity.mstrProhibit.split("\\-");
	        String[] strstart = strpro[0].split("\\:");
	        String[] strend = strpro[1].split("\\:");
	        float iStart = Integer.parseInt(strstart[0])*60 + Integer.parseInt(strstart[1]);
	        float iEnd = Integer.parseInt(strend[0])*60 + Integer.parseInt(strend[1]);
	        float[] iTimeP = new float[4];
	        if (metTimelen_1.getText().toString().length() > 0 && metTimelen_1.getText().toString().length() < 5) {
	        	if (Float.parseFloat(metTimelen_1.getText().toString()) > 0) {
	        		String strTime1 = mtvTime_1.getText().toString();
	            	if (strTime1.length() > 0) {
	            		String[] strTime = strTime1.split("\\:");
	            		iTimeP[0] = Integer.parseInt(strTime[0])*60 + Integer.parseInt(strTime[1]);
	            	}
				}
	        }
	        if (metTimelen_2.getText().toString().length() > 0 && metTimelen_2.getText().toString().length() < 5) {
	        	if (Float.parseFloat(metTimelen_2.getText().toString()) > 0) {
	        		String strTime2 = mtvTime_2.getText().toString();
	            	if (strTime2.length() > 0) {
	            		String[] strTime = strTime2.split("\\:");
	            		iTimeP[1] = Integer.parseInt(strTime[0])*60 + Integer.parseInt(strTime[1]);
	            	}
				}
	        }
	        if (metTimelen_3.getText().toString().length() > 0 && metTimelen_3.getText().toString().length() < 5) {
	        	if (Float.parseFloat(metTimelen_3.getText().toString()) > 0) {
	        		String strTime3 = mtvTime_3.getText().toString();
	            	if (strTime3.length() > 0) {
	            		String[] strTime = strTime3.split("\\:");
	            		iTimeP[2] = Integer.parseInt(strTime[0])*60 + Integer.parseInt(strTime[1]);
	            	}
				}
	        }
	        if (metTimelen_4.getText().toString().length() > 0 && metTimelen_4.getText().toString().length() < 5) {
	        	if (Float.parseFloat(metTimelen_4.getText().toString()) > 0) {
	        		String strTime4 = mtvTime_4.getText().toString();
	            	if (strTime4.length() > 0) {
	            		String[] strTime = strTime4.split("\\:");
	            		iTimeP[3] = Integer.parseInt(strTime[0])*60 + Integer.parseInt(strTime[1]);
	            	}
				}
	        }
	        // Same-day window: "01:00-05:00" gives 60 and 300, and a 03:00 start (180) fails.
	        if (iStart < iEnd) {
	        	for (int i = 0; i < 4; i++) {
	        		if (iTimeP[i] > iStart && iTimeP[i] < iEnd) {
						bProhibit = false;
						break;
					}
				}
			}else if (iStart > iEnd) {
				for (int i = 0; i < 4; i++) {
	        		if (iTimeP[i] > iStart || (iTimeP[i] < iEnd && iTimeP[i] > 0)) {
	        			bProhibit = false;
						break;
	        		}		        
				}
			}
		} else {
			// Same checks with float parsing of the window and start times.
			String[] strpro = SettingsActivity.mstrProhibit.split("\\-");
	        String[] strstart = strpro[0].split("\\:");
	        String[] strend = strpro[1].split("\\:");
	        float iStart = Float.parseFloat(strstart[0])*60 + Float.parseFloat(strstart[1]);
	        float iEnd = Float.parseFloat(strend[0])*60 + Float.parseFloat(strend[1]);
	        float[] iTimeP = new float[4];
	        if (metTimelen_1.getText().toString().length() > 0 && metTimelen_1.getText().toString().length() < 5) {
	        	if (Float.parseFloat(metTimelen_1.getText().toString()) > 0) {
	        		String strTime1 = mtvTime_1.getText().toString();
	            	if (strTime1.length() > 0) {
	            		String[] strTime = strTime1.split("\\:");
	            		iTimeP[0] = Float.parseFloat(strTime[0])*60 + Float.parseFloat(strTime[1]);
	            	}
				}
	        }
	        if (metTimelen_2.getText().toString().length() > 0 && metTimelen_2.getText().toString().length() < 5) {
	        	if (Float.parseFloat(metTimelen_2.getText().toString()) > 0) {
	        		String strTime2 = mtvTime_2.getText().toString();
	            	if (strTime2.length() > 0) {
	            		String[] strTime = strTime2.split("\\:");
	            		iTimeP[1] = Float.parseFloat(strTime[0])*60 + Float.parseFloat(strTime[1]);
	            	}
				}
	        }
	        if (metTimelen_3.getText().toString().length() > 0 && metTimelen_3.getText().toString().length() < 5) {
	        	if (Float.parseFloat(metTimelen_3.getText().toString()) > 0) {
	        		String strTime3 = mtvTime_3.getText().toString();
	            	if (strTime3.length() > 0) {
	            		String[] strTime = strTime3.split("\\:");
	            		iTimeP[2] = Float.parseFloat(strTime[0])*60 + Float.parseFloat(strTime[1]);
	            	}
				}
	        }
	        if (metTimelen_4.getText().toString().length() > 0 && metTimelen_4.getText().toString().length() < 5) {
	        	if (Float.parseFloat(metTimelen_4.getText().toString()) > 0) {
	        		String strTime4 = mtvTime_4.getText().toString();
	            	if (strTime4.length() > 0) {
	            		String[] strTime = strTime4.split("\\:");
	            		iTimeP[3] = Float.parseFloat(strTime[0])*60 + Float.parseFloat(strTime[1]);
	            	}
				}
	        }
	        if (iStart < iEnd) {
	        	for (int i = 0; i < 4; i++) {
	        		if (iTimeP[i] > iStart && iTimeP[i] < iEnd) {
						bProhibit = false;
						break;
					}
				}
			}else if (iStart > iEnd) {
				for (int i = 0; i < 4; i++) {
	        		if (iTimeP[i] > iStart || (iTimeP[i] < iEnd && iTimeP[i] > 0)) {
	        			bProhibit = false;
						break;
	        		}		        
				}
			}
		}
		return bProhibit;
	}

	/**
	 * 判断星期是否为禁浇日
	 */
	private StringBuffer VerifyWeeks(String strWeeks) {
		// In weekday mode, looks up each chosen day wrapped in commas in the allowed-days string,
		// which ScheduleTask stores with commas at both ends, so "1" matches ",1," exactly. With
		// allowed ",1,3,5," and chosen "0,1" the result is "Sunday" and mbLegalWeeks becomes
		// false. Month-day mode returns an empty buffer.
		StringBuffer strIllegal = new StringBuffer();
		if (tag.equals("0")) {
			String strWateringDays = SettingsActivity.mstrWateringDays;

			String[] str = strWeeks.split("\\,");
			for (int i = 0; i < str.length; i++) {

				String strNum = "," + str[i] + ",";
				if (!strWateringDays.contains(strNum)) {
					mbLegalWeeks = false;
					String week = TransformWeek(str[i]);
					if (strIllegal.length() > 0) {
						strIllegal.append("," + week);
					} else {
						strIllegal.append(week);
					}
				}
			}
		}
		return strIllegal;
	}

	/**
	 * 删除浇水计划
	 */
	private void  DeleteSchedule() {
		// Nothing is sent for a zone opened without a saved schedule id; a toast says there is no
		// plan.
		if (miSchID > 0) {
			
			String s = miSchID + "+" + miProgramID;
			String strParam = BrilanixApp.mstrMainHostAddr
                    + "/api/rest/client/deleteschedule?&id=" + miSchID + "&modeid="
                    + miProgramID;
			
			VolleyDeletSchedule(strParam);
		} else {
			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_delete_noplan));
		}
	}

	/**
	 * 将星期数字转换为星期名称
	 */
	private String TransformWeek(String strweek) {
		// Numbers outside 0 to 6 fall back to "Sunday"; a non-number throws.
		int iWeek = Integer.parseInt(strweek);
		String strWeek;

		switch (iWeek) {
		case 0:
			strWeek = "Sunday";
			break;
		case 1:
			strWeek = "Monday";
			break;
		case 2:
			strWeek = "Tuesday";
			break;
		case 3:
			strWeek = "Wednesday";
			break;
		case 4:
			strWeek = "Thursday";
			break;
		case 5:
			strWeek = "Friday";
			break;
		case 6:
			strWeek = "Saturday";
			break;
		default:
			strWeek = "Sunday";
			break;
		}

		return strWeek;
	}

	/**
	 * 获取天气系数fineturn
	 * 
	 * @param json
	 */
	private void GetWeather(JSONObject json) {
		// Takes "finetune" from the fifth element of the "weather" array; any missing piece leaves
		// fineturn at its current value, 0 at start.
		try {
			String strFinetune = json.getJSONArray("weather").getJSONObject(4).getString("finetune");
			fineturn = Float.parseFloat(strFinetune);
		} catch (Exception e) {
		}
	}

	/**
	 * Timestamped name of the camera shot, shared by the camera button and case 2 of
	 * onActivityResult.
	 */
	private String timeString;

	/**
	 * Creates the camera folder on external storage when it is mounted; does nothing otherwise.
	 */
	public void createSDCardDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String path = sdcardDir.getAbsolutePath() + "/DCIM/Camera";
			File cameraDir = new File(path);
			if (!cameraDir.exists()) {
				cameraDir.mkdirs();
			}
		}
	}

	/**
	 * Starts the system crop for the picture: square aspect, 300 by 300 output, written as JPEG to
	 * small.jpg at the storage root instead of returned in the Intent; the result comes back with
	 * request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 crops the file the camera was told to write, 1 crops the picked image
		// when data is present, and 3 loads the crop result; each case decides from the data or
		// the files rather than from resultCode.
		switch (requestCode) {
		case 2:
			File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"
					+ timeString + ".jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 3:
			if (uritempFile != null) {
				Bitmap bp = decodeUriAsBitmap(uritempFile);
				// Null when the crop was cancelled and left no picture.
				if (bp != null) {
					this.savaBitmap(bp);

					@SuppressWarnings("deprecation")
					Drawable drawable = new BitmapDrawable(bp);
					mZoneDrawable = drawable;
					// The crop appears in the popup preview now and on the zone image only after
					// the upload returns 200.
					image.setImageDrawable(drawable);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null when the file cannot be opened; a file that is not an image also yields null
	 * from the decoder.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 70 to a timestamped file at the storage root and
	 * records its path in filename for the upload. filename is set before writing, so it names the
	 * file even if writing fails.
	 */
	public void savaBitmap(Bitmap bitmap) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		cutnameString = dateFormat.format(date);
		filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + cutnameString + ".jpg";
		File f = new File(filename);
		try {
			f.createNewFile();
			FileOutputStream fOut = null;
			fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads one file as a multipart post to URL and reports the HTTP status to PostHandler as
	 * the message's what.
	 */
	class PostImageThread implements Runnable {
		private String picpath;

		public PostImageThread(String picpath) {
			this.picpath = picpath;
		}

		@Override
		public void run() {
			// Prepares a looper for this worker thread; the result still reaches the views through
			// PostHandler, which belongs to the main thread.
			Looper.prepare();
			int resultformServer = submit_Data(picpath);
			Message msg = PostHandler.obtainMessage();
			msg.what = resultformServer;
			PostHandler.sendMessage(msg);
		}

		/**
		 * Adds the file at picpath as a "zoneimg" file part. Returns the response status, or on
		 * any exception the value responsecode held before, which is 0 until an upload has
		 * completed.
		 */
		public int submit_Data(String picpath) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			int index = 0;
			params.add(new BasicNameValuePair("zoneimg", picpath));

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);

			MultipartEntity entity;
			try {
				entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				for (index = 0; index < params.size(); index++) {
					if (params.get(index).getName().equalsIgnoreCase("zoneimg")) {
						entity.addPart(params.get(index).getName(), new FileBody(new File(params.get(index).getValue()
								.toString())));
					}
				}

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
	             responsecode = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				e.printStackTrace();
				return responsecode;
			}
			

			return responsecode;
		}
	}

	/**
	 * Created with the activity on the main thread, so its cases run there and may update views.
	 * 200 closes the dialog and popup and shows the cropped picture; 0 reports failure; other
	 * status codes have no case.
	 */
	Handler PostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 200:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				mcurivUsedPlant.setImageDrawable(mZoneDrawable);
				BrilanixApp.ShowToast("Saved successfully.");
				break;
			case 0:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				BrilanixApp.ShowToast("Save failed. Please try again later.");
				break;
			}
		}
	};

	/**
	 * Loads everything the screen needs before init runs.
	 */
	public class ScheduleTask extends AsyncTask<Integer, String, String> {  
        @Override  
        protected void onPreExecute() {  
            super.onPreExecute();  
            // The progress dialog is created once per screen and shown for each load.
            if (schedulePbDialog == null) {  
            	schedulePbDialog = CustomeProgressDialog.createDialog(ScheduleUpdateActivity.this); 
            	schedulePbDialog.setMessage("");
            	schedulePbDialog.setCanceledOnTouchOutside(false);
            }  
            schedulePbDialog.show();  
        }  
  
        @Override  
        protected String doInBackground(Integer... deviceIds) { 
        	JSONObject jsonObj;  
        	// Save checks the controller's limits (max minutes, restricted window, watering days),
        	// kept in SettingsActivity's fields, as the watering screen loads them.
        	try {
        		// A failure here leaves the previous values of SettingsActivity's static fields in
        		// place.
        		JSONObject objWaterDay = DeviceHttp.QueryWateringDay(ScheduleUpdateActivity.this, mcurDeviceID);
        		SettingsActivity.miMaxTime = Integer.parseInt(objWaterDay.get("waterlong").toString());
        		SettingsActivity.mstrProhibit = objWaterDay.get("prohibit_time").toString();
        		// Commas at both ends let VerifyWeeks match whole numbers: "1,3,5" is stored as
        		// ",1,3,5,".
        		SettingsActivity.mstrWateringDays = "," + objWaterDay.get("waterday").toString() + ",";
        	} catch (Exception e) {
        	}
            try {  
            	// A failure in this block skips the steps after it and still returns "load
            	// finish", so init runs with defaults for what was not loaded; only a null weather
            	// result returns "load failed".
            	jsonObj = DeviceHttp.QueryDevConfig(ScheduleUpdateActivity.this, mcurDeviceCode);
            	
            	strsch = DeviceHttp.GetDevUpdateSchedules(ScheduleUpdateActivity.this, deviceIds[0] );
            	zonearr = DeviceHttp.QueryDeviceZones(ScheduleUpdateActivity.this, mcurDeviceID);
            	JSONObject versionStrObj = DeviceHttp.getVersion(ScheduleUpdateActivity.this, BrilanixApp.getCurrUser().GetUserID(), mcurDeviceID);
            	model = HttpComm.SafeGetJsonString(versionStrObj, "model");
            	
                JSONObject jsonWeath = DeviceHttp.QueryWeather(ScheduleUpdateActivity.this, mcurDeviceID);
                // With no weather data the task reports failure and onPostExecute skips init, so
                // the screen's controls stay unbound.
                if (jsonWeath == null) {
                	return "load failed";
                }
                
                GetWeather(jsonWeath);
            	// GetWeather swallows its own errors, so this runs unless an earlier query threw;
            	// then miSmarterWatering stays 0.
            	String weather_status = jsonObj.getJSONObject("params").get("weather_status").toString();	            	
            	miSmarterWatering = Integer.parseInt(weather_status);
            	
            } catch (Exception e) {  
            }
	        
            return "load finish";  
        }  
  
        @Override  
        protected void onCancelled() {  
            // Cancelling closes the dialog, and onPostExecute then does not run.
            super.onCancelled();  
            if (schedulePbDialog != null) {  
            	schedulePbDialog.dismiss();  
            	schedulePbDialog = null;  
            }  
        }  
  
        @Override  
        protected void onPostExecute(String result) {  
        	// On success init runs first; a schedule then fills the form and switches to update,
        	// while a new zone shows weekday mode, with the mode button only from version 167.
        	if (result.equals("load finish")) {
				try {
					init();          	
					if (mcurobjSchedule != null) {
						mbAdd = false;
						initUI();
					} else {
						if (versionNum > 166) {
							changeDateBtn.setVisibility(View.VISIBLE);
							changeDateBtn.setText("M");
							daysLayout.setVisibility(View.GONE);
							weeksLayout.setVisibility(View.VISIBLE);
						} else {
							changeDateBtn.setVisibility(View.GONE);
							daysLayout.setVisibility(View.GONE);
							weeksLayout.setVisibility(View.VISIBLE);
						}

					}

					// The schedule list text is "programid|jsonarray"; both parts must be
					// non-empty or a retry toast is shown. Text without "|" throws and is caught
					// below.
					if (!strsch.equals("")) {
						String[] str = strsch.split("\\|");
						if (str[0].length() > 0 && str[1].length() > 0) {
							micurProgramID = Integer.parseInt(str[0]);

							try {
								mjsSchedules = new JSONArray(str[1]);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
						}
					}
				} catch (Exception e) {
				}
			}
                   	
            // Dismissed whatever the result.
            if (schedulePbDialog != null) {  
            	schedulePbDialog.dismiss();  
            	schedulePbDialog = null;  
            }  
            super.onPostExecute(result);  
        }  
    } 

	/**
	 * Records the scroll layout's child count and installs screen-change listeners with empty
	 * bodies.
	 */
	class DataLoading {
		private int count;

		public void bindScrollViewGroup(ScheduleHotScrollLayout scrollViewGroup) {
			this.count = scrollViewGroup.getChildCount();
			scrollViewGroup.setOnScreenChangeListenerDataLoad(new ScheduleHotScrollLayout.OnScreenChangeListenerDataLoad() {
				@Override
				public void onScreenChange(int currentIndex) {
				} 
			});

			scrollViewGroup.setOnScreenChangeListener(new ScheduleHotScrollLayout.OnScreenChangeListener() {
				@Override
				public void onScreenChange(int currentIndex) {
				}
			});
		}

		private void generatePageControl(int currentIndex) {
			if (count == currentIndex + 1) {
				
			}
		}

	}

	/**
	 * Turns the dial position into the coefficient sent as xishu. It reverses the start values set
	 * in IsOpenWeather, so an untouched dial maps back to Coefficient. With fineturn 30 and
	 * Coefficient 1.1 the dial starts at 33, and 33 / 30 gives 1.1. With fineturn 0 and
	 * Coefficient 1.2 it starts at 20, and 1 + 20 / 100 gives 1.2. With weather off the dial is
	 * ignored and Coefficient is passed through unchanged. The result is rounded half up to two
	 * decimals. Until the first drag fineturnResult holds Coefficient (set in init), and
	 * UpdateSchedule sends whatever it holds at that moment.
	 */
	@Override
	public void onDrag(ZJBCircleSeekBar seekBar, float value) {
		try {
			float f = 0;
			if (fineturn != 0) {
				if (isUseWeather == 0) {
					f = Coefficient;
				} else {
					f = value/fineturn;
				}
			} else {
				if (isUseWeather == 0) {
					f = Coefficient;
				} else {
					f = 1 + value/100;
				}
			}

			// new BigDecimal(float) holds the float's exact binary value, so 1.1f is about
			// 1.10000002 before rounding to 1.1.
			BigDecimal b = new BigDecimal(f);
			fineturnResult = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
			System.out.println("value--------------------------"+fineturnResult);
		} catch (Exception e) {
		}
	}

}
