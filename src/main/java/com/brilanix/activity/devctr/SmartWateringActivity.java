/*
 * Shows a device's weather forecast and watering percentages for today and the next four days,
 * loaded from the server on a background task. onCreate reads the device id from the intent and
 * starts SmartWateringTask, whose doInBackground calls getWeatherInformation to fill the static
 * fields and the five-slot arrays (slot 0 is today) from the JSON reply. On success onPostExecute
 * shows the content, draws it with ShowWeatherStatus and wires the fine-tune clicks with
 * UpdateWatering; on failure it shows the loadSmart view instead. Until a load succeeds, the
 * arrays and statics hold their initial values, and a failed load may leave them partly updated.
 * Each resume after the first starts a fresh task, so coming back to the screen reloads the data.
 */
package com.brilanix.activity.devctr;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.http.HttpComm;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view id looked up in InitUI and UpdateWatering must exist in the devctr_smartwatering
 * layout; findViewById returns null for a missing id and the later calls on it throw.
 */
public class SmartWateringActivity extends BaseActivity {
	private String mstrWatering = "70%";
	/**
	 * Today's rain probability without the percent sign; ShowWeatherStatus adds it, so "55" shows
	 * as " 55% (Today)".
	 */
	private String mstrCOR = "55";
	/**
	 * The five-slot arrays are indexed by day: slot 0 is today and slots 1 to 4 are the following
	 * days, matching iv_weather to iv_weather4 and the numbered forecast views.
	 * getWeatherInformation overwrites the slots in place.
	 */
	private String[] mstrWeatherName = { "Unknown", "Unknown", "Unknown",
			"Unknown", "Unknown" };
	private String[] mstrTemp = { "Unknown", "Unknown", "Unknown", "Unknown",
			"Unknown" };
	private String[] mstrHumidity = { "Unknown", "Unknown", "Unknown",
			"Unknown", "Unknown" };
	/**
	 * Min/max temperature text with its unit. A slot keeps its earlier text when temp_tag is
	 * neither "1" nor "0".
	 */
	private String[] mstrTempRH = { "77/86°F ", "77/86°F", "77/86°F",
			"77/86°F", "77/86°F" };
	/**
	 * Watering percentages that already include the "%" sign; the same text is shown on screen and
	 * sent to FineTuneActivity.
	 */
	private String[] mstrWaterings = { "100%", "100%", "100%", "100%", "100%" };
	/**
	 * Per-day tag from the reply. 0 picks the watering_finetune_0 background and any other value
	 * picks watering_finetune_1.
	 */
	private int[] misWeather = { 0, 0, 0, 0, 0 };
	private String mstrSunrise = "06:25 AM";
	private String mstrSunset = "05:25 PM";
	/**
	 * Day labels. The load first stores the raw "day" numbers here, then replaces each with
	 * "Today", "Tomorrow" or a three-letter English weekday.
	 */
	private String[] mstrWeeks = { "Today", "Tomorrow", "Sunday", "Monday",
			"Tuesday" };

	/**
	 * These fields are static, so every instance of the activity shares them and they keep the
	 * last loaded values after the screen closes. They are written on the task's background thread
	 * and read in ShowWeatherStatus.
	 */
	public static String mstrRegion = "Los Angeles";
	/**
	 * Holds the reply's "hour" value, read as "HH:mm" local time for the day/night icon choice.
	 */
	public static String mstrTimeZone = "";
	/**
	 * "1" shows temperatures in °F and rainfall in inches. "0" converts temperatures to °C and
	 * shows rainfall in mm. Any other value leaves the temperatures untouched and shows rainfall
	 * in mm.
	 */
	public static String temp_flag = "";
	public static String updateTime = "15:30";
	/**
	 * Rainfall in millimetres as text; it is converted to inches only for display.
	 */
	public static String rainFall = "0.01";
	/**
	 * Weekday number of the rainfall, from "1" for Monday through "7" for Sunday.
	 */
	public static String rainFallTime = "";

	private TextView tv_loc;
	private TextView tv_temprh;
	private TextView tv_watering;
	private TextView tv_sunrise;
	private TextView tv_sunset;
	private TextView tv_temp;
	private TextView tv_updatetime;
	private TextView tv_rainfall;
	private TextView tv_rainfalltime;
	private TextView loadSmart;

	private LinearLayout layoutWeather;
	private ScrollView scroViewLayout;
	private TextView tv_Date1;
	private TextView tv_Date2;
	private TextView tv_Date3;
	private TextView tv_Date4;
	private TextView tv_temprh1;
	private TextView tv_temprh2;
	private TextView tv_temprh3;
	private TextView tv_temprh4;
	private TextView tv_finetune1;
	private TextView tv_finetune2;
	private TextView tv_finetune3;
	private TextView tv_finetune4;
	private ImageView iv_weather;
	private ImageView iv_weather1;
	private ImageView iv_weather2;
	private ImageView iv_weather3;
	private ImageView iv_weather4;

	private View vWeathers;
	private RelativeLayout lo_weather;
	/**
	 * Parsed from the intent's "deviceid" extra; used for the server query and built into the
	 * fine-tune message.
	 */
	private int mcurDeviceID;
	private int mcurGardenID;
	/**
	 * Created lazily in onPreExecute and set back to null when the task finishes or is cancelled,
	 * so each run gets a fresh dialog.
	 */
	private CustomeProgressDialog smartWateringPbDialog = null;

	/**
	 * Always the most recently started task; the back button cancels this one.
	 */
	private SmartWateringTask smartWateringTask;
	/**
	 * Stays false until the first onResume, which follows the task that onCreate already started.
	 */
	private boolean mbResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.devctr_smartwatering);

		// Both extras must be decimal integer strings. A missing or non-numeric extra makes
		// parseInt throw, and onCreate fails.
		Intent intent = super.getIntent();
		String strdeviceid = intent.getStringExtra("deviceid");
		this.mcurDeviceID = Integer.parseInt(strdeviceid);
		String strgardenid = intent.getStringExtra("gardenid");
		this.mcurGardenID = Integer.parseInt(strgardenid);

		// InitUI must run before the task starts, because onPostExecute uses the views it stores.
		InitUI();

		smartWateringTask = new SmartWateringTask();
		smartWateringTask.execute(this.mcurDeviceID);

		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cancel(true) may interrupt doInBackground. onCancelled then runs instead of
				// onPostExecute and dismisses the dialog.
				smartWateringTask.cancel(true);
				finish();
			}
		});
		Button mSupportBtn = (Button) findViewById(R.id.smart_support_btn);
		mSupportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Whatever app handles ACTION_VIEW for this web address opens the support page;
				// startActivity throws ActivityNotFoundException if no app does.
				String url = "http://www.gardenvendor.example/support.html";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
	}

	private void InitUI() {
		layoutWeather = (LinearLayout) findViewById(R.id.layout_weather);
		scroViewLayout = (ScrollView) findViewById(R.id.layout_Content);
		loadSmart = (TextView) findViewById(R.id.load_samrtWatering);
		tv_loc = (TextView) findViewById(R.id.tv_loc);
		tv_temprh = (TextView) findViewById(R.id.tv_temprh);
		tv_watering = (TextView) findViewById(R.id.tv_raining);
		tv_sunrise = (TextView) findViewById(R.id.tv_sunrise);
		tv_sunset = (TextView) findViewById(R.id.tv_sunset);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		tv_updatetime = (TextView) findViewById(R.id.tv_updata_time);
		tv_rainfall = (TextView) findViewById(R.id.tv_rain);
		tv_rainfalltime = (TextView) findViewById(R.id.rainFallTime);
		iv_weather = (ImageView) findViewById(R.id.iv_weather);
		lo_weather = (RelativeLayout) findViewById(R.id.weather_layout);
		vWeathers = findViewById(R.id.iv_Weathers);
		// Drawable alpha runs from 0 to 255, so 150 makes this background about 59% opaque.
		vWeathers.getBackground().setAlpha(150);
		tv_Date1 = (TextView) findViewById(R.id.tv_Date1);
		tv_Date2 = (TextView) findViewById(R.id.tv_Date2);
		tv_Date3 = (TextView) findViewById(R.id.tv_Date3);
		tv_Date4 = (TextView) findViewById(R.id.tv_Date4);

		iv_weather1 = (ImageView) findViewById(R.id.iv_weather1);
		iv_weather2 = (ImageView) findViewById(R.id.iv_weather2);
		iv_weather3 = (ImageView) findViewById(R.id.iv_weather3);
		iv_weather4 = (ImageView) findViewById(R.id.iv_weather4);

		tv_temprh1 = (TextView) findViewById(R.id.tv_temprh1);
		tv_temprh2 = (TextView) findViewById(R.id.tv_temprh2);
		tv_temprh3 = (TextView) findViewById(R.id.tv_temprh3);
		tv_temprh4 = (TextView) findViewById(R.id.tv_temprh4);
		tv_finetune1 = (TextView) findViewById(R.id.tv_finetune1);
		tv_finetune2 = (TextView) findViewById(R.id.tv_finetune2);
		tv_finetune3 = (TextView) findViewById(R.id.tv_finetune3);
		tv_finetune4 = (TextView) findViewById(R.id.tv_finetune4);

	}

	/**
	 * Draws the loaded data on the UI thread after a successful load. It sets day or night icons
	 * for all five slots, the watering backgrounds, the rainfall in mm or inches with its weekday,
	 * and the text fields.
	 */
	private void ShowWeatherStatus() {
		DateFormat df = new SimpleDateFormat("HH:mm");
		// The fallbacks 5:00 and 18:00 are used when mstrSunrise or mstrSunset is empty. A
		// malformed value stops parsing at the first failing step, so the later parts keep these
		// defaults.
		int iSunrise = 5;
		int iSunset = 18;
		int iSunriseMin = 0;
		int iSunsetMin = 0;
		if (mstrSunrise.length() > 0 && mstrSunset.length() > 0) {
			// For example, "06:25 AM" splits into "06" and "25 AM", giving hour 6; splitting "25
			// AM" on the space gives minute 25. "05:25 PM" gives 17 and 25.
			String[] strSunrise = mstrSunrise.split("\\:");
			String[] strSunset = mstrSunset.split("\\:");
			if (strSunrise != null && strSunset != null) {
				try {
					iSunrise = Integer.parseInt(strSunrise[0]);
					// sunset comes as a 12-hour PM time
					iSunset = Integer.parseInt(strSunset[0]) + 12;
					String[] strR = strSunrise[1].split("\\ ");
					String[] strS = strSunset[1].split("\\ ");
					iSunriseMin = Integer.parseInt(strR[0]);
					iSunsetMin = Integer.parseInt(strS[0]);
				} catch (Exception e) {
				}
			}
		}

		// The text is not zero-padded, as in "6:25" or "17:5". Parsing with "HH:mm" still reads it
		// because the colon separates the fields.
		String rise = iSunrise + ":" + iSunriseMin;
		String set = iSunset + ":" + iSunsetMin;

		Date dNow = null;
		Date dSunrise = null;
		Date dSunset = null;
		try {
			// With no hour from the server, dNow stays null and the icon block below is skipped, so
			// the icons keep whatever the layout gave them.
			if (!mstrTimeZone.equals("") && mstrTimeZone != null)
				dNow = df.parse(mstrTimeZone);
			// All three times parse onto the same base date in the default time zone, so
			// subtracting them compares times of day only.
			dSunrise = df.parse(rise);
			dSunset = df.parse(set);
		} catch (Exception e) {
			// A failure at any parse skips the parses after it, leaving those Dates null. The
			// println only logs the hour text.
			System.out.println("mstrTimeZone ==== " + mstrTimeZone);
		}
		// When any time is missing, only the icons are left alone; the watering backgrounds,
		// rainfall and text fields below are still set.
		if (dNow == null || dSunrise == null || dSunset == null) {

		}

		else {
			long untilSunrise = dSunrise.getTime() - dNow.getTime();
			long untilSunset = dSunset.getTime() - dNow.getTime();
			// Daytime means the current time lies strictly between sunrise and sunset; a time
			// exactly at sunrise or sunset takes the night icons. With sunrise 6:25, sunset 17:25
			// and hour 15:30, untilSunrise is negative and untilSunset positive, so the day icons are used.
			if (untilSunrise < 0 && untilSunset > 0) {

				// Each icon comes from the first test in this chain that matches. Cloud, drizzle,
				// sleet and thunderstorm names must match exactly, ignoring case. "clear", "mist",
				// "haze", "rain" and "snow" are case-sensitive substrings. For example, "light
				// rain" gives the rain icon and "heavy snow" the snow icon. An unmatched name,
				// such as the default "Unknown", gets the clear icon.
				if (mstrWeatherName[0]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[0].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather.setBackgroundResource(R.drawable.wea_broken_clouds_day);
				} else if (mstrWeatherName[0].contains("clear")
						|| mstrWeatherName[0].equalsIgnoreCase("sunny")) {
					iv_weather.setBackgroundResource(R.drawable.wea_clear_day);
				} else if (mstrWeatherName[0].contains("mist")
						|| mstrWeatherName[0].contains("haze")) {
					iv_weather.setBackgroundResource(R.drawable.wea_mist_day);
				} else if (mstrWeatherName[0].contains("rain")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather.setBackgroundResource(R.drawable.wea_rain_day);
				} else if (mstrWeatherName[0]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[0].equalsIgnoreCase("cloudy")) {
					iv_weather
							.setBackgroundResource(R.drawable.wea_scattered_clouds_day);
				} else if (mstrWeatherName[0].contains("snow")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather.setBackgroundResource(R.drawable.wea_snow_day);
				} else if (mstrWeatherName[0]
						.equalsIgnoreCase("thunderstorm")) {
					iv_weather.setBackgroundResource(R.drawable.wea_thunderstorm_day);
				} else {
					iv_weather.setBackgroundResource(R.drawable.wea_clear_day);
				}

				// Slots 1 to 4 repeat the same chain, each with its own name and ImageView.
				if (mstrWeatherName[1]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[1].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_broken_clouds_day);
				} else if (mstrWeatherName[1].contains("clear")
						|| mstrWeatherName[1].equalsIgnoreCase("sunny")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_clear_day);
				} else if (mstrWeatherName[1].contains("mist")
						|| mstrWeatherName[1].contains("haze")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_mist_day);
				} else if (mstrWeatherName[1].contains("rain")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_rain_day);
				} else if (mstrWeatherName[1]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[1].equalsIgnoreCase("cloudy")) {
					iv_weather1
							.setBackgroundResource(R.drawable.wea_scattered_clouds_day);
				} else if (mstrWeatherName[1].contains("snow")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_snow_day);
				} else if (mstrWeatherName[1].equalsIgnoreCase("thunderstorm")) {
					iv_weather1
							.setBackgroundResource(R.drawable.wea_thunderstorm_day);
				} else {
					iv_weather1.setBackgroundResource(R.drawable.wea_clear_day);
				}

				if (mstrWeatherName[2]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[2].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_broken_clouds_day);
				} else if (mstrWeatherName[2].contains("clear")
						|| mstrWeatherName[2].equalsIgnoreCase("sunny")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_clear_day);
				} else if (mstrWeatherName[2].contains("mist")
						|| mstrWeatherName[2].contains("haze")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_mist_day);
				} else if (mstrWeatherName[2].contains("rain")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_rain_day);
				} else if (mstrWeatherName[2]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[2].equalsIgnoreCase("cloudy")) {
					iv_weather2
							.setBackgroundResource(R.drawable.wea_scattered_clouds_day);
				} else if (mstrWeatherName[2].contains("snow")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_snow_day);
				} else if (mstrWeatherName[2].equalsIgnoreCase("thunderstorm")) {
					iv_weather2
							.setBackgroundResource(R.drawable.wea_thunderstorm_day);
				} else {
					iv_weather2.setBackgroundResource(R.drawable.wea_clear_day);
				}

				if (mstrWeatherName[3]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[3].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_broken_clouds_day);
				} else if (mstrWeatherName[3].contains("clear")
						|| mstrWeatherName[3].equalsIgnoreCase("sunny")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_clear_day);
				} else if (mstrWeatherName[3].contains("mist")
						|| mstrWeatherName[3].contains("haze")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_mist_day);
				} else if (mstrWeatherName[3].contains("rain")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_rain_day);
				} else if (mstrWeatherName[3]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[3].equalsIgnoreCase("cloudy")) {
					iv_weather3
							.setBackgroundResource(R.drawable.wea_scattered_clouds_day);
				} else if (mstrWeatherName[3].contains("snow")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_snow_day);
				} else if (mstrWeatherName[3].equalsIgnoreCase("thunderstorm")) {
					iv_weather3
							.setBackgroundResource(R.drawable.wea_thunderstorm_day);
				} else {
					iv_weather3.setBackgroundResource(R.drawable.wea_clear_day);
				}

				if (mstrWeatherName[4]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[4].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_broken_clouds_day);
				} else if (mstrWeatherName[4].contains("clear")
						|| mstrWeatherName[4].equalsIgnoreCase("sunny")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_clear_day);
				} else if (mstrWeatherName[4].contains("mist")
						|| mstrWeatherName[4].contains("haze")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_mist_day);
				} else if (mstrWeatherName[4].contains("rain")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_rain_day);
				} else if (mstrWeatherName[4]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[4].equalsIgnoreCase("cloudy")) {
					iv_weather4
							.setBackgroundResource(R.drawable.wea_scattered_clouds_day);
				} else if (mstrWeatherName[4].contains("snow")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_snow_day);
				} else if (mstrWeatherName[4].equalsIgnoreCase("thunderstorm")) {
					iv_weather4
							.setBackgroundResource(R.drawable.wea_thunderstorm_day);
				} else {
					iv_weather4.setBackgroundResource(R.drawable.wea_clear_day);
				}

			}

			else {
				// Night uses the same tests, in the same order, as the day chain, but picks the
				// _night drawables.
				if (mstrWeatherName[0]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[0].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather.setBackgroundResource(R.drawable.wea_broken_clouds_night);
				} else if (mstrWeatherName[0].contains("clear")
						|| mstrWeatherName[0].equalsIgnoreCase("sunny")) {
					iv_weather.setBackgroundResource(R.drawable.wea_clear_night);
				} else if (mstrWeatherName[0].contains("mist")
						|| mstrWeatherName[0].contains("haze")) {
					iv_weather.setBackgroundResource(R.drawable.wea_mist_night);
				} else if (mstrWeatherName[0].contains("rain")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather.setBackgroundResource(R.drawable.wea_rain_night);
				} else if (mstrWeatherName[0]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[0].equalsIgnoreCase("cloudy")) {
					iv_weather
							.setBackgroundResource(R.drawable.wea_scattered_clouds_night);
				} else if (mstrWeatherName[0].contains("snow")
						|| mstrWeatherName[0]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather.setBackgroundResource(R.drawable.wea_snow_night);
				} else if (mstrWeatherName[0]
						.equalsIgnoreCase("thunderstorm")) {
					iv_weather.setBackgroundResource(R.drawable.wea_thunderstorm_night);
				} else {
					iv_weather.setBackgroundResource(R.drawable.wea_clear_night);
				}

				if (mstrWeatherName[1]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[1].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_broken_clouds_night);
				} else if (mstrWeatherName[1].contains("clear")
						|| mstrWeatherName[1].equalsIgnoreCase("sunny")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_clear_night);
				} else if (mstrWeatherName[1].contains("mist")
						|| mstrWeatherName[1].contains("haze")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_mist_night);
				} else if (mstrWeatherName[1].contains("rain")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_rain_night);
				} else if (mstrWeatherName[1]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[1].equalsIgnoreCase("cloudy")) {
					iv_weather1
							.setBackgroundResource(R.drawable.wea_scattered_clouds_night);
				} else if (mstrWeatherName[1].contains("snow")
						|| mstrWeatherName[1]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather1.setBackgroundResource(R.drawable.wea_snow_night);
				} else if (mstrWeatherName[1].equalsIgnoreCase("thunderstorm")) {
					iv_weather1
							.setBackgroundResource(R.drawable.wea_thunderstorm_night);
				} else {
					iv_weather1
							.setBackgroundResource(R.drawable.wea_clear_night);
				}

				if (mstrWeatherName[2]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[2].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_broken_clouds_night);
				} else if (mstrWeatherName[2].contains("clear")
						|| mstrWeatherName[2].equalsIgnoreCase("sunny")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_clear_night);
				} else if (mstrWeatherName[2].contains("mist")
						|| mstrWeatherName[2].contains("haze")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_mist_night);
				} else if (mstrWeatherName[2].contains("rain")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_rain_night);
				} else if (mstrWeatherName[2]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[2].equalsIgnoreCase("cloudy")) {
					iv_weather2
							.setBackgroundResource(R.drawable.wea_scattered_clouds_night);
				} else if (mstrWeatherName[2].contains("snow")
						|| mstrWeatherName[2]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather2.setBackgroundResource(R.drawable.wea_snow_night);
				} else if (mstrWeatherName[2].equalsIgnoreCase("thunderstorm")) {
					iv_weather2
							.setBackgroundResource(R.drawable.wea_thunderstorm_night);
				} else {
					iv_weather2
							.setBackgroundResource(R.drawable.wea_clear_night);
				}

				if (mstrWeatherName[3]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[3].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_broken_clouds_night);
				} else if (mstrWeatherName[3].contains("clear")
						|| mstrWeatherName[3].equalsIgnoreCase("sunny")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_clear_night);
				} else if (mstrWeatherName[3].contains("mist")
						|| mstrWeatherName[3].contains("haze")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_mist_night);
				} else if (mstrWeatherName[3].contains("rain")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_rain_night);
				} else if (mstrWeatherName[3]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[3].equalsIgnoreCase("cloudy")) {
					iv_weather3
							.setBackgroundResource(R.drawable.wea_scattered_clouds_night);
				} else if (mstrWeatherName[3].contains("snow")
						|| mstrWeatherName[3]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather3.setBackgroundResource(R.drawable.wea_snow_night);
				} else if (mstrWeatherName[3].equalsIgnoreCase("thunderstorm")) {
					iv_weather3
							.setBackgroundResource(R.drawable.wea_thunderstorm_night);
				} else {
					iv_weather3
							.setBackgroundResource(R.drawable.wea_clear_night);
				}

				if (mstrWeatherName[4]
						.equalsIgnoreCase("broken clouds")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("few clouds")
						|| mstrWeatherName[4].equalsIgnoreCase("cloudy")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("partly cloudy")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_broken_clouds_night);
				} else if (mstrWeatherName[4].contains("clear")
						|| mstrWeatherName[4].equalsIgnoreCase("sunny")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_clear_night);
				} else if (mstrWeatherName[4].contains("mist")
						|| mstrWeatherName[4].contains("haze")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_mist_night);
				} else if (mstrWeatherName[4].contains("rain")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("patchy light drizzle")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("light drizzle")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_rain_night);
				} else if (mstrWeatherName[4]
						.equalsIgnoreCase("scattered clouds")
						|| mstrWeatherName[4].equalsIgnoreCase("cloudy")) {
					iv_weather4
							.setBackgroundResource(R.drawable.wea_scattered_clouds_night);
				} else if (mstrWeatherName[4].contains("snow")
						|| mstrWeatherName[4]
								.equalsIgnoreCase("moderate or heavy sleet")) {
					iv_weather4.setBackgroundResource(R.drawable.wea_snow_night);
				} else if (mstrWeatherName[4].equalsIgnoreCase("thunderstorm")) {
					iv_weather4
							.setBackgroundResource(R.drawable.wea_thunderstorm_night);
				} else {
					iv_weather4
							.setBackgroundResource(R.drawable.wea_clear_night);
				}
			}
		}

		// Each day's tag sets the background of its watering text; tv_watering belongs to today's
		// slot.
		if (misWeather[0] == 0) {
			tv_watering
					.setBackgroundResource(R.drawable.watering_finetune_0);
		} else {
			tv_watering
					.setBackgroundResource(R.drawable.watering_finetune_1);
		}
		if (misWeather[1] == 0) {
			tv_finetune1.setBackgroundResource(R.drawable.watering_finetune_0);
		} else {
			tv_finetune1
					.setBackgroundResource(R.drawable.watering_finetune_1);
		}
		if (misWeather[2] == 0) {
			tv_finetune2.setBackgroundResource(R.drawable.watering_finetune_0);
		} else {
			tv_finetune2
					.setBackgroundResource(R.drawable.watering_finetune_1);
		}
		if (misWeather[3] == 0) {
			tv_finetune3.setBackgroundResource(R.drawable.watering_finetune_0);
		} else {
			tv_finetune3
					.setBackgroundResource(R.drawable.watering_finetune_1);
		}
		if (misWeather[4] == 0) {
			tv_finetune4.setBackgroundResource(R.drawable.watering_finetune_0);

		} else {
			tv_finetune4
					.setBackgroundResource(R.drawable.watering_finetune_1);
		}

		if (temp_flag.equals("1")) {// 是华氏度
			try {
				// When the flag is "1", rainfall is converted from millimetres to inches at 25.4
				// mm per inch. Text that isn't a number throws, and the catch leaves tv_rainfall
				// as it was.
				double rain = Double.parseDouble(rainFall);
				double inchs = rain / 25.4;
				System.out.println("rainFall=== " + rainFall + "=====" + inchs);
				// "##.00" writes no integer digit for values under 1 and always writes two
				// decimals. 0.01 mm is 0.00039 in, formatted as ".00"; 25.4 mm formats as "1.00".
				DecimalFormat df1 = new DecimalFormat("##.00");
				String strInch = df1.format(inchs);
				// In locales whose decimal mark is a comma, the pattern yields ",00". The replace
				// turns the comma into a dot so the split below finds it.
				if (strInch.contains(",")) {
					strInch = strInch.replace(",", ".");
				}
				// An empty part before the dot means there is no integer digit, so " 0" is
				// prepended: ".00" shows as " 0.00 Inch".
				if (strInch.split("\\.")[0].equals("")) {
					tv_rainfall.setText(" 0" + strInch + " Inch");
				} else {
					tv_rainfall.setText(" " + strInch + " Inch");
				}

			} catch (Exception e) {
			}
		} else {
			// Any flag other than "1", including an empty one, shows the raw text followed by "
			// mm".
			tv_rainfall.setText(" " + rainFall + " mm");
		}
		// Values outside "1" to "7", such as an empty string, leave the weekday text as it was.
		if (rainFallTime.equals("7")) {
			tv_rainfalltime.setText(" (Sun)");
		} else if (rainFallTime.equals("1")) {
			tv_rainfalltime.setText(" (Mon)");
		} else if (rainFallTime.equals("2")) {
			tv_rainfalltime.setText(" (Tue)");
		} else if (rainFallTime.equals("3")) {
			tv_rainfalltime.setText(" (Wed)");
		} else if (rainFallTime.equals("4")) {
			tv_rainfalltime.setText(" (Thur)");
		} else if (rainFallTime.equals("5")) {
			tv_rainfalltime.setText(" (Fri)");
		} else if (rainFallTime.equals("6")) {
			tv_rainfalltime.setText(" (Sat)");
		}
		// Slot 0 fills today's fields and slots 1 to 4 fill the forecast row. mstrWeeks[0] is not
		// shown, because today's label is fixed in the rain-probability text.
		tv_loc.setText(mstrRegion);
		tv_temp.setText(mstrTempRH[0]);
		tv_temprh.setText(" " + mstrCOR + "% (Today)");
		// Today's percentage goes on the same view that UpdateWatering makes clickable.
		tv_watering.setText(mstrWaterings[0]);
		tv_sunrise.setText(" " + mstrSunrise);
		tv_sunset.setText(" " + mstrSunset);
		tv_updatetime.setText(" " + updateTime);
		tv_Date1.setText(mstrWeeks[1]);
		tv_Date2.setText(mstrWeeks[2]);
		tv_Date3.setText(mstrWeeks[3]);
		tv_Date4.setText(mstrWeeks[4]);

		tv_temprh1.setText(mstrTempRH[1]);
		tv_temprh2.setText(mstrTempRH[2]);
		tv_temprh3.setText(mstrTempRH[3]);
		tv_temprh4.setText(mstrTempRH[4]);

		tv_finetune1.setText(mstrWaterings[1]);
		tv_finetune2.setText(mstrWaterings[2]);
		tv_finetune3.setText(mstrWaterings[3]);
		tv_finetune4.setText(mstrWaterings[4]);
	}

	/**
	 * Fills the static and instance fields from the server reply for the given device. Returns
	 * "fail" when the reply is null or empty, or when parsing it throws; fields are then set up to
	 * the point of failure. A device id of 0 or less still returns "sucessful". Runs from the
	 * task's background thread.
	 */
	private String getWeatherInformation(int mcurDeviceID) {
		// 错误机制"fail" "sucessful"
		if (mcurDeviceID > 0) {
			JSONObject objWeather;
			try {
				JSONObject jsonObj = DeviceHttp.QueryWeather(this,
						mcurDeviceID);
				// A null or empty reply shows the try-again toast and fails before any field is
				// written.
				if (jsonObj != null && jsonObj.length() > 0) {
					mstrRegion = HttpComm.SafeGetJsonString(jsonObj, "region");
					mstrTimeZone = HttpComm.SafeGetJsonString(jsonObj, "hour");
					temp_flag = HttpComm.SafeGetJsonString(jsonObj, "temp_tag");
					String strUpdateTime = HttpComm.SafeGetJsonString(jsonObj,
							"updatetime");
					// An updatetime that getStringToDate can't parse stores null here.
					updateTime = getStringToDate(strUpdateTime);
					rainFall = HttpComm.SafeGetJsonString(jsonObj,
							"rainfallamount");

					rainFallTime = HttpComm.SafeGetJsonString(jsonObj,
							"rainfalltime");

					// The "weather" value is read as text and parsed again as an array. A missing
					// key, or text that isn't an array, throws and the load fails.
					JSONArray jsWeathers = new JSONArray(jsonObj
							.getString("weather"));

					// Reply entries are read in reverse: entry 4 fills slot 0 (today) and entry 0
					// fills slot 4. The array needs at least five entries or getJSONObject throws;
					// entries past index 4 are ignored.
					for (int i = 4; i >= 0; i--) {

						objWeather = jsWeathers.getJSONObject(i);

						mstrWeatherName[4 - i] = objWeather
								.getString("descript");
						mstrHumidity[4 - i] = objWeather.getString("humidity");
						mstrWeeks[4 - i] = objWeather.getString("day");

						// A "%" suffix is added to the finetune number, so "85" is stored as
						// "85%".
						mstrWaterings[4 - i] = objWeather.getString("finetune")
								+ "%";
						// "tag" must convert to an int, or getInt throws and the whole load fails.
						misWeather[4 - i] = objWeather.getInt("tag");

						// With "1", the reply's min and max are kept as given, for example
						// "77/86°F".
						if (temp_flag.equalsIgnoreCase("1")) {// 是华氏度
							String strTemp = objWeather.getString("min_temp")
									+ "/" + objWeather.getString("max_temp");
							mstrTempRH[4 - i] = strTemp + "°F";
						} else if (temp_flag.equalsIgnoreCase("0")) {// 是摄氏度
							// With "0", the values are treated as Fahrenheit and converted with
							// 5/9 × (F − 32): 77 gives 25.0 and 86 gives 30.0, stored as
							// "25.0/30.0°C". String.format uses the default locale's decimal mark.
							String strTempMin = String.format("%-3.1f",
									5.0 / 9 * (Float.parseFloat(objWeather
											.getString("min_temp")) - 32));
							String strTempMax = String.format("%-3.1f", 5.0
									/ 9 * (Float.parseFloat(objWeather
											.getString("max_temp")) - 32));
							String strTemp = strTempMin + "/" + strTempMax;
							mstrTempRH[4 - i] = strTemp + "°C";
						}

						// Only entry 4, which fills today's slot, supplies sunrise, sunset and
						// rain probability.
						if (i == 4) {
							mstrSunrise = objWeather.getString("sunrise");
							mstrSunset = objWeather.getString("sunset");
							mstrCOR = objWeather.getString("rain_probability");
						}
					}

					// Every "day" field must be a whole-number string. A non-numeric one throws
					// here, before any slot is converted, and the load fails.
					int[] iweek = new int[5];
					for (int k = 0; k < iweek.length; k++) {
						iweek[k] = Integer.parseInt(mstrWeeks[k]);
					}
					// For any "day" value other than 0 or 1, the label is computed from the slot
					// index j, not from the day number, as the weekday j days after now. For slot
					// 3 that is the three-letter English weekday three days ahead.
					for (int j = 0; j < 5; j++) {
						if (iweek[j] == 0) {
							mstrWeeks[j] = "Today";
						} else if (iweek[j] == 1) {
							mstrWeeks[j] = "Tomorrow";
						} else {
							// getNowDate is called for each slot because getNextDay moves the Date
							// it is given.
							Date date0 = getNowDate();

							String strNext = getNextDay(date0, (j));
							mstrWeeks[j] = getWeek(strNext);

						}

					}

				} else {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
					return "fail";
				}
			} catch (Exception e) {
				return "fail";
			}

		}

		return "sucessful";
	}

	/**
	 * Turns a 24-hour "HH:mm" into 12-hour text: "15:30" gives "03:30 PM" and "22:05" gives "10:05
	 * PM". The 12 o'clock hour is PM, so "12:40" gives "12:40 PM", and midnight's hour reads 12,
	 * so "00:40" gives "12:40 AM". Other hours keep their text and get " AM". Returns null when
	 * the input is null or its hour can't be parsed.
	 */
	public static String getStringToDate(String timestamp) {
		String time = null;
		try {
			// Only the first two pieces are read. "15:30:45" gives "03:30 PM", but an AM value
			// such as "09:30:45" is returned whole as "09:30:45 AM". A value without a colon
			// returns null in the PM branch.
			String[] TimeStr = timestamp.split("\\:");
			int hour = Integer.parseInt(TimeStr[0]);
			if (hour >= 12) {
				hour = hour > 12 ? hour - 12 : hour;
				String hourstr = String.valueOf(hour);
				if (hour > 9) {
					time = hourstr + ":" + TimeStr[1] + " PM";
				} else {
					time = "0" + hourstr + ":" + TimeStr[1] + " PM";
				}
			} else {
				time = (hour == 0 ? "12:" + TimeStr[1] : timestamp) + " AM";
			}

		} catch (Exception e) {
		}

		return time;
	}

	/**
	 * Converts a count of seconds in text to milliseconds, for example "90" to 90000. Returns -1
	 * when the text is null or not a whole number. The multiply is unchecked, so counts above
	 * Long.MAX_VALUE / 1000 wrap around.
	 */
	public static long IntToLong(String strSeconds) {
		long result = -1;
		try {
			result = Long.parseLong(strSeconds) * 1000;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Formats now as "yyyy-MM-dd HH:mm:ss" and parses it back, giving the current time truncated
	 * to the whole second. Parsing with a ParsePosition returns null on failure instead of
	 * throwing.
	 */
	private Date getNowDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(dateString, pos);
	}

	/**
	 * Adds delay days as delay × 86,400 seconds, so delay 2 moves the time by 172,800 s, then
	 * formats the date part as "yyyy-MM-dd". It also sets nowdate itself to the new time. Returns
	 * "" if anything throws, such as a null nowdate.
	 */
	private String getNextDay(Date nowdate, int delay) {
		String strDay = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			long myTime = (nowdate.getTime() / 1000) + delay * 24 * 60 * 60;
			nowdate.setTime(myTime * 1000);
			strDay = format.format(nowdate);
		} catch (Exception e) {

		}
		return strDay;
	}

	/**
	 * Returns the three-letter English weekday ("Mon", "Tue", ...) of a "yyyy-MM-dd" date. Text
	 * that doesn't parse gives a null Date and setTime(null) throws; in getWeatherInformation that
	 * ends the load as "fail".
	 */
	private String getWeek(String sdate) {
		// 再转换为时间 
		Date date = strToDate(sdate);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.ENGLISH);
		return sdf.format(c.getTime());
	}

	/**
	 * Parses "yyyy-MM-dd" from the start of the text and returns null, instead of throwing, when
	 * the text doesn't match.
	 */
	private Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * Makes today's watering text and the four forecast fine-tune texts open FineTuneActivity. It
	 * runs after each successful load, and each call replaces the earlier listeners on the same
	 * views.
	 */
	private void UpdateWatering() {
		TextView tv_watering = (TextView) this.findViewById(R.id.tv_raining);
		tv_watering.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strDeviceID = String.valueOf(mcurDeviceID);
				// The "wateringmsg" extra joins the device id, slot index and percentage with "|":
				// device 12, slot 0 at "70%" sends "12|0|70%". mstrWaterings is read at click
				// time, so the most recently loaded value is sent.
				String strMsg = strDeviceID + "|" + "0" + "|"
						+ mstrWaterings[0];
				Intent fineTune = new Intent(SmartWateringActivity.this,
						FineTuneActivity.class);
				fineTune.putExtra("wateringmsg", strMsg);
				startActivity(fineTune);
			}
		});

		// Slots 1 to 4 use the same form with their own index, for example "12|3|85%" for slot 3.
		TextView tv_finetune1 = (TextView) this.findViewById(R.id.tv_finetune1);
		tv_finetune1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String strDeviceID = String.valueOf(mcurDeviceID);
				String strMsg = strDeviceID + "|" + "1" + "|"
						+ mstrWaterings[1];
				Intent fineTune = new Intent(SmartWateringActivity.this,
						FineTuneActivity.class);
				fineTune.putExtra("wateringmsg", strMsg);
				startActivity(fineTune);

			}
		});

		TextView tv_finetune2 = (TextView) this.findViewById(R.id.tv_finetune2);
		tv_finetune2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strDeviceID = String.valueOf(mcurDeviceID);
				String strMsg = strDeviceID + "|" + "2" + "|"
						+ mstrWaterings[2];
				Intent fineTune = new Intent(SmartWateringActivity.this,
						FineTuneActivity.class);
				fineTune.putExtra("wateringmsg", strMsg);
				startActivity(fineTune);

			}
		});

		TextView tv_finetune3 = (TextView) this.findViewById(R.id.tv_finetune3);
		tv_finetune3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strDeviceID = String.valueOf(mcurDeviceID);
				String strMsg = strDeviceID + "|" + "3" + "|"
						+ mstrWaterings[3];
				Intent fineTune = new Intent(SmartWateringActivity.this,
						FineTuneActivity.class);
				fineTune.putExtra("wateringmsg", strMsg);
				startActivity(fineTune);
			}
		});

		TextView tv_finetune4 = (TextView) this.findViewById(R.id.tv_finetune4);
		tv_finetune4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strDeviceID = String.valueOf(mcurDeviceID);
				String strMsg = strDeviceID + "|" + "4" + "|"
						+ mstrWaterings[4];
				Intent fineTune = new Intent(SmartWateringActivity.this,
						FineTuneActivity.class);
				fineTune.putExtra("wateringmsg", strMsg);
				startActivity(fineTune);
			}
		});

	}

	/**
	 * Loads the weather off the UI thread and switches the screen between the content and the load
	 * message. An instance runs only once, so onCreate and onResume each start a new one.
	 */
	public class SmartWateringTask extends
			AsyncTask<Integer, String, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is built only when none exists, then shown on every start.
			if (smartWateringPbDialog == null) {
				smartWateringPbDialog = CustomeProgressDialog
						.createDialog(SmartWateringActivity.this);
				smartWateringPbDialog.setMessage("Loading...");
				smartWateringPbDialog.setCanceledOnTouchOutside(false);
			}
			smartWateringPbDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Anything other than "fail" becomes "load finish", including the case where no query
			// was made; the screen then shows whatever the fields already hold.
			String ret = getWeatherInformation(params[0]);

			if (ret.equalsIgnoreCase("fail"))
				return "load fail";
			else {
				return "load finish";
			}
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after a cancel; dismissing here keeps the dialog from
			// staying on screen after the back button.
			if (smartWateringPbDialog != null) {
				smartWateringPbDialog.dismiss();
				smartWateringPbDialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// On success, the content is made visible before ShowWeatherStatus fills it, and
			// UpdateWatering then attaches the click handlers.
			if (result.equals("load finish")) {
				layoutWeather.setVisibility(View.VISIBLE);
				scroViewLayout.setVisibility(View.VISIBLE);
				loadSmart.setVisibility(View.GONE);
				ShowWeatherStatus();
				UpdateWatering();

			} else {
				// On failure, only loadSmart changes. The content views keep their visibility, so
				// data from an earlier load stays visible alongside it.
				loadSmart.setVisibility(View.VISIBLE);
			}
			if (smartWateringPbDialog != null) {
				smartWateringPbDialog.dismiss();
				smartWateringPbDialog = null;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * The first resume is skipped because onCreate has just started the task. Later resumes, such
	 * as coming back from FineTuneActivity, reload with the task again, off the UI thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!mbResume) {
			mbResume = true;
		} else {
			// An AsyncTask instance can run only once, so each reload needs a new one. Storing it
			// in the field lets the back button cancel the latest task.
			smartWateringTask = new SmartWateringTask();
			smartWateringTask.execute(mcurDeviceID);
		}

	}

}
