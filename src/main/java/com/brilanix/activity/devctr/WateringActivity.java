/*
 * Runs a manual-watering screen for one garden's irrigation controller. It loads the controller's
 * zones and settings, shows each zone's selection, running state and remaining time, and sends
 * start and stop commands. onCreate starts WateringTask, which fetches the device, zones, presets,
 * master-valve flag, firmware model and watering limits in the background; its onPostExecute fills
 * the views and starts a polling thread. That thread writes live zone state into shared arrays,
 * while two Timers post ticks to handlerUpdate to redraw valve backgrounds and count down the
 * running zone. Start and Stop check device status over Volley, then send RainOnce or RainClose
 * through BrilanixApp.IhttpInner, with mHandler registered for the replies.
 */
package com.brilanix.activity.devctr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.adapter.ImageLoader;
import com.brilanix.adapter.XCRoundRectImageDialogView;
import com.brilanix.adapter.XCRoundRectImageView;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.DeviceObject;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.config.DataHelper;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

/**
 * The zone count depends on model and mbMaster. "HWN12-100" has 12 zones and any other model has
 * 8. With a master valve, the last zone (12 or 8) is the master and is left out of selection,
 * timing and commands. Most loops express this as iLenth of 13 or 12 (or 9 or 8), with i running
 * from 1 to iLenth-1.
 */
public class WateringActivity extends BaseActivity
{
	/**
	 * The 1-based zone whose photo popup was opened last. PostHandler uses it to put an uploaded
	 * photo on that zone's picture view.
	 */
	private int imageOnclickNum =0;
	/**
	 * Screen size in pixels, read in onCreate. The photo popup takes 6/7 of the width and 4/5 of
	 * the height.
	 */
	private int heigth;
	private int width;
	/**
	 * The 1-based zone the polling thread last saw in the "now" list, or 0 before any. The
	 * once-a-second tick subtracts time only for this zone, and a value outside 1 to 12 skips the
	 * countdown.
	 */
	private int iCurrTimerZone =0;
	/**
	 * Set by the polling thread when "now" is non-empty while no zone was marked running. The next
	 * zone-time read that fills a slot clears it and sets bTimeStart.
	 */
	private boolean bNowFirst =false;//立即执行中第一个时间调整
	/**
	 * While false, the current zone's countdown view shows "-:--" instead of its time. The Start
	 * button, a zone leaving "now" and the first time read after a new run set it true.
	 */
	private boolean bTimeStart =false;//等待执行中第一个时间开始倒数计时
	/**
	 * Comma list of selected zones built by StopManualWatering. The status callback reads this
	 * field when the reply arrives, not the value held at tap time.
	 */
	private String strSprayZones =null;
	/**
	 * Shared builder for zone lists in StartManualWatering and StopManualWatering. Each replaces
	 * it with a new buffer at its end, so the next call starts from an empty list.
	 */
	private StringBuffer mstrbfZones;
	/**
	 * The new name and name view of the latest rename request, kept so the rename reply in
	 * mHandler can apply the name. Because they are static, a later request replaces them before
	 * an earlier reply is handled.
	 */
	private static String strNew ="";
	private static TextView fTextV;
	/**
	 * The latest cropped photo, set in onActivityResult. It is copied onto the zone's picture only
	 * when the upload reports status 200.
	 */
	private Drawable mZoneDrawable;
	/**
	 * Firmware model string from getVersion, null until WateringTask finishes. "HWN12-100" selects
	 * the 12-zone layout and any other value selects 8 zones.
	 */
	private String model;
	/**
	 * Path of the last cropped JPEG written by savaBitmap. The popup's save button uploads this
	 * file.
	 */
	private String filename;
    private String cutnameString;
	/**
	 * Preview view inside the currently open photo popup. onActivityResult shows the cropped photo
	 * there.
	 */
	private XCRoundRectImageDialogView image;
	/**
	 * Base file name of the camera photo. It is set when the camera starts and used again when the
	 * camera result arrives, to find the same file.
	 */
	private String timeString;
	/**
	 * Running and waiting zone lists from the last status read, wrapped in commas like ",3,5,". A
	 * test for ",1," therefore cannot match zone 10.
	 */
	String mstrcurNowValue ="";
	String mstrcurInlineValue ="";
	/**
	 * Created in init and cancelled in onDestroy. Their threads only post messages, so all view
	 * changes happen in handlerUpdate on the main thread.
	 */
	private Timer timerUpdate =null;
	private Timer timerCountDown =null;
	private TextView tvZone_1,tvZone_2,tvZone_3,tvZone_4,tvZone_5,tvZone_6;
	private TextView tvZone_7,tvZone_8,tvZone_9,tvZone_10,tvZone_11,tvZone_12;
	private TextView ibtnZone_1,ibtnZone_2,ibtnZone_3,ibtnZone_4,ibtnZone_5,ibtnZone_6;
	private TextView ibtnZone_7,ibtnZone_8,ibtnZone_9,ibtnZone_10,ibtnZone_11,ibtnZone_12;
	private TextView tvZone_TimeLen1,tvZone_TimeLen2,tvZone_TimeLen3,tvZone_TimeLen4,tvZone_TimeLen5,tvZone_TimeLen6;
	private TextView tvZone_TimeLen7,tvZone_TimeLen8,tvZone_TimeLen9,tvZone_TimeLen10,tvZone_TimeLen11,tvZone_TimeLen12;
	private TextView tvZone_Time1,tvZone_Time2,tvZone_Time3,tvZone_Time4,tvZone_Time5,tvZone_Time6;
	private TextView tvZone_Time7,tvZone_Time8,tvZone_Time9,tvZone_Time10,tvZone_Time11,tvZone_Time12;
	private XCRoundRectImageView tvZone_image1,tvZone_image2,tvZone_image3,tvZone_image4,tvZone_image5,tvZone_image6;
	private XCRoundRectImageView tvZone_image7,tvZone_image8,tvZone_image9,tvZone_image10,tvZone_image11,tvZone_image12;
	private RelativeLayout iLayoutZone_9,iLayoutZone_10,iLayoutZone_11,iLayoutZone_12;
	private View viewLine_9,viewLine_10,viewLine_11;
	private LinearLayout zones1Layout;
	private LinearLayout tipsLayout;
	private LinearLayout totalLayout;
	private RelativeLayout presetBtn;
	private RelativeLayout presetLayout;
	private RelativeLayout mMinimizeClear;// "Minimize" Clear
	private RelativeLayout mExpandClear;// "More" Clear
	private RelativeLayout mManualOn;
	private TextView tvTips;
	private TextView preset1;
	private TextView preset2;
	private TextView preset3;
	private TextView presetShowBtn;
	private Button btnStart;
	private Button btnStop;
	private TextView tvFindMore;// "More"
	private TextView tvMinimizeMore;// "Minimize"
	private TextView tvMinimizeClearMins;// "Clear"
	private LinearLayout zone_two;
	static String mcurSubHost;
	static int mcurDeviceID;
	/**
	 * Per-zone state indexed by zone minus one. iStatusNow is 1 while a zone runs, iStatusInline
	 * is 1 while it waits, and iSelect is 1 when it is chosen for the next command. These arrays
	 * are static, so values outlive one activity instance; init zeroes these three but not the
	 * ones below.
	 */
	static int[] iStatusNow =new int[12];
	static int[] iStatusInline =new int[12];
	static int[] iSelect =new int[12];
	/**
	 * Per-zone tick counters that handlerUpdate increments every 500 ms while a zone is running or
	 * waiting. iNow picks the frame of the running-valve animation.
	 */
	static int[] iNow =new int[]{1,1,1,1,1,1,1,1,1,1,1,1};
	static int[] iInline =new int[]{1,1,1,1,1,1,1,1,1,1,1,1};
	static float[] fTime =new float[]{0f,0f,0f,0f,0f,0f
		,0f,0f,0f,0f,0f,0f};
	/**
	 * Remaining run time per zone as "s", "m:s" or "h:m:s" text, where empty means no time. The
	 * polling thread fills it and the once-a-second tick counts the current zone down.
	 */
	static String[] mstrTime = new String[]{"","","","","","","","","","","",""};
	private String strNowTime;
	/**
	 * Loop guard for the polling thread. It starts true, so nothing polls before StartListenThread
	 * clears it.
	 */
	boolean mbStopUpdate =true;
	private Thread queryThread;
	private RequestQueue mQueue;
	/**
	 * Raw zone array from QueryDeviceZones. zoneRename reads each zone's id at index zone minus
	 * one.
	 */
	private JSONArray jsonArray;
	private ImageLoader mImageLoader;;
	/**
	 * Last "devstatus" from getstatus. "OM" and "MWM" block commands with a toast; any other
	 * non-null value lets them go ahead.
	 */
	private String grade = null;
	/**
	 * Zone status fetched while loading. onPostExecute only checks that it is non-empty, to choose
	 * between trimming selections and clearing countdowns.
	 */
	private JSONObject objZoneStatus;
	private JSONObject versionStrObj;
	private String version;
	private TextView loadRemind;
	private WateringTask waterTask;
	private CustomeProgressDialog waterPbLog;
	/**
	 * Zone maps holding "zonename", "num", "image" and "id" strings in server order, built by
	 * getJsonData. Index k describes zone k+1.
	 */
	ArrayList<HashMap<String,Object>>listItem;
	private DeviceObject mcurDeviceObject;
	/**
	 * True when the controller has a master valve, which then occupies the last zone (12 or 8).
	 */
	private boolean mbMaster =false;
	/**
	 * Upload progress dialog, created on the first save and reused after that. PostHandler
	 * dismisses it on status 200 or 0.
	 */
	private ProgressDialog proDialog;
	/**
	 * Upload address for the zone whose popup was opened last. PostImageThread posts to the value
	 * this field holds when the thread runs.
	 */
	private String URL;
	private PopupWindow popupWindow;
	/**
	 * Whether the preset panel is open. The preset button flips it together with the arrow
	 * drawable.
	 */
	private boolean presetShowFlag =false;
	private TextView dialogPreset;
	private boolean preSetFlag =false;
	/**
	 * Set to the first zone in "now" when a single zone is stopped. Together with manualOnZone and
	 * manualStopZoneFlag, it lets the polling thread put back that zone's countdown text instead
	 * of reading a fresh time.
	 */
	private int manualStopZone =0;// Stop Zone
	private String manualOnZone = "";// Stop TimeLen
	private boolean manualStopZoneFlag =false;
	/**
	 * presetFlag makes the next preset tap save instead of load, and presetFlagSave tracks the
	 * save button's toggle. Both are set together and cleared together after a save.
	 */
	private boolean presetFlag =false;// Choose preset
	private boolean presetFlagSave =false;
	private TextView presetSave;
	/**
	 * Garden id from the launching intent. It ends every DataHelper key, so each garden keeps its
	 * own selections and presets.
	 */
	private int mcurGardenID = 0;
	private boolean zoneStopFlag = false;
	private int  stoppedZone =0;
	/**
	 * True for a zone that has a server image or a photo uploaded on this screen. When it is false
	 * and the server image is empty, the popup previews the default picture.
	 */
	private boolean[] ifImage = {false,false,false,false,false,false,false,
		false,false,false,false,false};
	/**
	 * HTTP status of the latest upload response.
	 */
	private int responsecode =0;

	// Results of the manual watering and zone rename requests
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each reply arrives as a JSON string in msg.obj. A reply that is not valid JSON ends
			// in the JSONException catch and shows nothing.
			try
			{
				// 1001 answers a RainOnce start, 1002 a RainClose stop and 1006 a zone rename.
				// Each code was registered with BrilanixApp.mhandleUI just before its request.
				if (msg.arg1 == BasicCommand.__WATERING_OPEN)
				{
					// endWaiting runs first, so the waiting state ends whatever the reply says.
					HttpComm.endWaiting();
					String msgStr = (String) msg.obj;
					JSONObject allData = new JSONObject(msgStr);
					if (allData != null)
					{
						// An "error" value of "200" means the command was accepted. Otherwise the
						// server's "msg" text is shown as the toast.
						if (HttpComm.SafeGetJsonString(allData, "error").equalsIgnoreCase("200"))
						{
							String strMsg = BrilanixApp.getInstance().getString(R.string.comm_commandsentsuccessed);
							BrilanixApp.ShowToast(strMsg);
						}
						else
						{
							String strMsg = HttpComm.SafeGetJsonString(allData, "msg");
							BrilanixApp.ShowToast(strMsg);
						}
					}
				}
				else if (msg.arg1 == BasicCommand.__WATERING_CLOSE)
				{
					HttpComm.endWaiting();
					String msgStr = (String) msg.obj;
					JSONObject allData = new JSONObject(msgStr);
					if (allData != null)
					{
						if (HttpComm.SafeGetJsonString(allData, "error").equalsIgnoreCase("200"))
						{
							String strMsg = BrilanixApp.getInstance().getString(R.string.comm_commandsentsuccessed);
							// zoneStopFlag is set only by a single-zone stop, so this reset applies to
							// stoppedZone and not to a full StopManualWatering.
							if (zoneStopFlag)
							{
								zoneStopFlag = false;
								// stoppedZone comes from a tapped zone number from 1 to 12, which
								// GetTimeLenByZone maps to a field; it returns null only outside
								// that range.
								GetTimeLenByZone(stoppedZone).setText("0");
							}
							BrilanixApp.ShowToast(strMsg);
						}
						else
						{
							String strMsg = HttpComm.SafeGetJsonString(allData, "msg");
							BrilanixApp.ShowToast(strMsg);
						}
					}
				}
				else if (msg.arg1 == BasicCommand.__SCHEDULE_UPDATA_ZONENANE)
				{
					HttpComm.endWaiting();
					String msgStr = (String) msg.obj;
					JSONObject allData = new JSONObject(msgStr);
					if (allData != null && HttpComm.SafeGetJsonString(allData, "error").equalsIgnoreCase("200"))
					{
						// textSize runs before setText so the font size fits the new name's
						// length. A name longer than 50 characters keeps the previous size.
						textSize(strNew, fTextV);
						fTextV.setText(strNew);
						String strMsg = BrilanixApp.getInstance().getString(R.string.comm_zone_commandsentsuccessed);
						BrilanixApp.ShowToast(strMsg);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle saveinstanceState)
	{
		super.onCreate(saveinstanceState);
		setContentView(R.layout.devctr_watering);
		// Screen size
		WindowManager wm = this.getWindowManager();
		// Both values are read with the older Display getters. They are used only to size the
		// photo popup.
		width = wm.getDefaultDisplay().getWidth();
        heigth = wm.getDefaultDisplay().getHeight();
        String strgardenid = super.getIntent().getStringExtra("gardenid");
        // parseInt throws NumberFormatException if the "gardenid" extra is missing or not a
        // number, which ends onCreate.
        mcurGardenID = Integer.parseInt(strgardenid);
        // The task starts before init. That works because onPostExecute runs later on this same
        // main thread, after init has found every view it touches.
        waterTask = new WateringTask();
		waterTask.execute(mcurGardenID);
		//camera
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	       {
	            // Check runtime permissions
	            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
	            // Request code 10 is used only here. The camera button launches the camera intent
	            // whatever the user answers.
	            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED)
	            {
	                // Do not have permission, request permission
	                requestPermissions(new String[]{Manifest.permission.CAMERA},
	                        10);
	            }
	        }
		      StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		      StrictMode.setVmPolicy(builder.build());
		      builder.detectFileUriExposure();
		      // init wires every view and starts both timers; onPostExecute fills in the data
		      // later.
		      init();
	}
	private void init()
	{
		mstrbfZones = new StringBuffer();	
		dialogPreset = (TextView)findViewById(R.id.preset_remind);
		loadRemind = (TextView)findViewById(R.id.load);
	    ibtnZone_1 = (TextView) findViewById(R.id.num_1);
		ibtnZone_2 = (TextView) findViewById(R.id.num_2);
		ibtnZone_3 = (TextView) findViewById(R.id.num_3);
		ibtnZone_4 = (TextView) findViewById(R.id.num_4);
		ibtnZone_5 = (TextView) findViewById(R.id.num_5);
		ibtnZone_6 = (TextView) findViewById(R.id.num_6);
		ibtnZone_7 = (TextView) findViewById(R.id.num_7);
		ibtnZone_8 = (TextView) findViewById(R.id.num_8);
		ibtnZone_9= (TextView) findViewById(R.id.num_9);
		ibtnZone_10= (TextView) findViewById(R.id.num_10);
		ibtnZone_11= (TextView) findViewById(R.id.num_11);
		ibtnZone_12= (TextView) findViewById(R.id.num_12);
		tvZone_1 = (TextView) findViewById(R.id.tv_num_1);
		tvZone_2 = (TextView) findViewById(R.id.tv_num_2);
		tvZone_3 = (TextView) findViewById(R.id.tv_num_3);
		tvZone_4 = (TextView) findViewById(R.id.tv_num_4);
		tvZone_5 = (TextView) findViewById(R.id.tv_num_5);
		tvZone_6 = (TextView) findViewById(R.id.tv_num_6);
		tvZone_7 = (TextView) findViewById(R.id.tv_num_7);	
		tvZone_8 = (TextView) findViewById(R.id.tv_num_8);
		tvZone_9 = (TextView) findViewById(R.id.tv_num_9);
		tvZone_10 = (TextView) findViewById(R.id.tv_num_10);
		tvZone_11 = (TextView) findViewById(R.id.tv_num_11);
		tvZone_12 = (TextView) findViewById(R.id.tv_num_12);
		tvZone_TimeLen1 = (TextView) findViewById(R.id.ettime1);
		tvZone_TimeLen2 = (TextView) findViewById(R.id.ettime2);
		tvZone_TimeLen3 = (TextView) findViewById(R.id.ettime3);
		tvZone_TimeLen4 = (TextView) findViewById(R.id.ettime4);
		tvZone_TimeLen5 = (TextView) findViewById(R.id.ettime5);
		tvZone_TimeLen6 = (TextView) findViewById(R.id.ettime6);
		tvZone_TimeLen7 = (TextView) findViewById(R.id.ettime7);
		tvZone_TimeLen8 = (TextView) findViewById(R.id.ettime8);
		tvZone_TimeLen9 = (TextView) findViewById(R.id.ettime9);
		tvZone_TimeLen10 = (TextView) findViewById(R.id.ettime10);
		tvZone_TimeLen11 = (TextView) findViewById(R.id.ettime11);
		tvZone_TimeLen12 = (TextView) findViewById(R.id.ettime12);
		tvZone_Time1 = (TextView) findViewById(R.id.tv_num_1_time);
		tvZone_Time2 = (TextView) findViewById(R.id.tv_num_2_time);
		tvZone_Time3 = (TextView) findViewById(R.id.tv_num_3_time);
		tvZone_Time4 = (TextView) findViewById(R.id.tv_num_4_time);
		tvZone_Time5 = (TextView) findViewById(R.id.tv_num_5_time);
		tvZone_Time6 = (TextView) findViewById(R.id.tv_num_6_time);
		tvZone_Time7 = (TextView) findViewById(R.id.tv_num_7_time);	
		tvZone_Time8 = (TextView) findViewById(R.id.tv_num_8_time);
		tvZone_Time9 = (TextView) findViewById(R.id.tv_num_9_time);
		tvZone_Time10 = (TextView) findViewById(R.id.tv_num_10_time);
		tvZone_Time11 = (TextView) findViewById(R.id.tv_num_11_time);
		tvZone_Time12 = (TextView) findViewById(R.id.tv_num_12_time);

		tvZone_image1 = (XCRoundRectImageView) findViewById(R.id.zone_photo1);
		tvZone_image2 = (XCRoundRectImageView)findViewById(R.id.zone_photo2);
		tvZone_image3 = (XCRoundRectImageView)findViewById(R.id.zone_photo3);
		tvZone_image4 = (XCRoundRectImageView)findViewById(R.id.zone_photo4);
		tvZone_image5 = (XCRoundRectImageView)findViewById(R.id.zone_photo5);
		tvZone_image6 = (XCRoundRectImageView)findViewById(R.id.zone_photo6);
		tvZone_image7 = (XCRoundRectImageView)findViewById(R.id.zone_photo7);
		tvZone_image8 = (XCRoundRectImageView)findViewById(R.id.zone_photo8);
		tvZone_image9 = (XCRoundRectImageView)findViewById(R.id.zone_photo9);
		tvZone_image10 = (XCRoundRectImageView)findViewById(R.id.zone_photo10);
		tvZone_image11 = (XCRoundRectImageView)findViewById(R.id.zone_photo11);
		tvZone_image12 = (XCRoundRectImageView)findViewById(R.id.zone_photo12);
		iLayoutZone_9 = (RelativeLayout) findViewById(R.id.num_zones_9);
		iLayoutZone_10 = (RelativeLayout) findViewById(R.id.num_zones_10);
		iLayoutZone_11 = (RelativeLayout) findViewById(R.id.num_zones_11);
		iLayoutZone_12 = (RelativeLayout) findViewById(R.id.num_zones_12);
		viewLine_9  = (View)findViewById(R.id.tv_view9);
		viewLine_10 = (View)findViewById(R.id.tv_view10);
		viewLine_11 = (View)findViewById(R.id.tv_view11);
		zones1Layout = (LinearLayout)findViewById(R.id.zones_1);
		tipsLayout = (LinearLayout)findViewById(R.id.layout_tips);
		totalLayout = (LinearLayout)findViewById(R.id.watering_total_layout);
		presetLayout = (RelativeLayout)findViewById(R.id.preset);
		presetBtn = (RelativeLayout)findViewById(R.id.preset_btn);
		mMinimizeClear=(RelativeLayout)findViewById(R.id.minimize_clear);
		mExpandClear = (RelativeLayout)findViewById(R.id.expand_clear);
		mManualOn = (RelativeLayout)findViewById(R.id.layout_222);
		tvTips = (TextView)findViewById(R.id.tvTips);
		preset1= (TextView)findViewById(R.id.preset1);
		preset2= (TextView)findViewById(R.id.preset2);
		preset3= (TextView)findViewById(R.id.preset3);
		presetShowBtn = (TextView)findViewById(R.id.view2_preset);
		btnStart = (Button) findViewById(R.id.btnRain);
		btnStop = (Button) findViewById(R.id.btnStop);
		tvFindMore=(TextView)findViewById(R.id.tvExpanding_down);
		tvMinimizeMore=(TextView)findViewById(R.id.tvExpanding);
		tvMinimizeClearMins=(TextView)findViewById(R.id.tvClearMins);
		zone_two = (LinearLayout)findViewById(R.id.zones_expanding);
		presetSave = (TextView)findViewById(R.id.touch_save);
		wateringTitle = (TextView)findViewById(R.id.watering_title);
		// Both branches leave the "More" row visible and the "Minimize" row hidden, which matches
		// a collapsed second group of zones.
		if (zone_two.getVisibility()==View.GONE)
		{
			mMinimizeClear.setVisibility(View.INVISIBLE);
			mExpandClear.setVisibility(View.VISIBLE);
		}else
		{
			mExpandClear.setVisibility(View.VISIBLE);
			mMinimizeClear.setVisibility(View.INVISIBLE);
		}
		// These setup calls and the listeners below capture the view fields, so they must come
		// after every findViewById above.
		AddZonePhoto();
		zoneRename();
		SelectZonesClickListener();
		SelectEditClickListener();
		presetBtn.setOnClickListener(new OnClickListener()
		{
	        public void onClick(View v)
	        {
			    // The first tap opens the preset panel and the next one closes it, swapping the
			    // arrow drawable each time.
			    if (!presetShowFlag)
			    {	
			    	presetLayout.setVisibility(View.VISIBLE);
			    	presetShowBtn.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.preset_expand));
			    	presetShowFlag =true;
			    }
			    else 
			    {
			    	presetLayout.setVisibility(View.GONE);
			    	presetShowBtn.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.preset_minimize));
			    	presetShowFlag =false;
			    }		    	
	        }
		});
		
		// bTimeStart is set as soon as the call returns, before the server replies, so the
		// countdown shows a real time instead of "-:--" once the new zone's time arrives.
		btnStart.setOnClickListener(new OnClickListener()
		{
	        public void onClick(View v)
	        {
	        	StartManualWatering();
	        	bTimeStart = true;
		    }
		 });
		
		btnStop.setOnClickListener(new OnClickListener()
        {
		    public void onClick(View v)
            {
		    	StopManualWatering();
		    }
	    });
		
		//Minimize Water List Clear 
		tvMinimizeClearMins.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Clears every non-master zone: lengths show 0 and selections drop. The saved
				// selection and length strings become one "0" per zone, for example twelve zeros
				// for "HWN12-100" without a master.
				int iLenth =0;//Zone Times
				String strSprayZones = "";
				String strSprayTimeLen = "";
				if (model.equalsIgnoreCase("HWN12-100"))
				{
					if (mbMaster)
					{
						iLenth =12;
					}
					else
					{
						iLenth =13;
					}
				}
				else
				{
					if (mbMaster)
					{
						iLenth =8;
					}
					else
					{
						iLenth =9;
					}
				}
				for (int i =1;i<iLenth;i++)
				{
					TextView tvLen = GetTimeLenByZone(i);
				    tvLen.setText("0");
				    iSelect[i-1] =0;
				    strSprayZones +="0";
				    strSprayTimeLen +="0";
				}
				// These are the keys ReadWateringInfo reads the next time the screen loads for
				// this garden.
				DataHelper.WriteString("Watering_Selection"+mcurGardenID,strSprayZones);
				DataHelper.WriteString("Watering_TimeLen"+mcurGardenID,strSprayTimeLen);							
			}
		});
		
		// "More" Clear
		tvFindMore.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{
				// Shows the second group of zones and swaps which clear row is visible. "Minimize"
				// below undoes this.
				zone_two.setVisibility(View.VISIBLE);
				mExpandClear.setVisibility(View.GONE);
				mMinimizeClear.setVisibility(View.VISIBLE);
			}
		});
		
		// "Minimize" Clear
		tvMinimizeMore.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{
				
				zone_two.setVisibility(View.GONE);
				mMinimizeClear.setVisibility(View.INVISIBLE);
				mExpandClear.setVisibility(View.VISIBLE);
			}
		});
		
		// Preset Save
		presetSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The first tap enters save mode: the hint shows, the button reads "Cancel" and
				// the presets switch to the editable background. The second tap leaves save mode.
				if (!presetFlagSave)
				{
					presetFlag = true;
					dialogPreset.setVisibility(View.VISIBLE);
					presetSave.setText("Cancel");
					preset1.setBackgroundResource(R.xml.textview_preset_background);
					preset2.setBackgroundResource(R.xml.textview_preset_background);
					preset3.setBackgroundResource(R.xml.textview_preset_background);
					presetFlagSave = true;
				}
				else {
					presetFlag = false;
					dialogPreset.setVisibility(View.GONE);
					presetSave.setText(BrilanixApp.getInstance().getResources().getString(R.string.touch_save));
					preset1.setBackgroundResource(R.xml.textview_preset_background_read);
					preset2.setBackgroundResource(R.xml.textview_preset_background_read);
					preset3.setBackgroundResource(R.xml.textview_preset_background_read);
					presetFlagSave = false;
				}
			}
		});
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
            {
				// Cancels a load still running before finishing the screen.
				if (null != waterTask && waterTask.getStatus() != AsyncTask.Status.FINISHED)
				{
					waterTask.cancel(true);
				}
				finish();
		    }
        });
		// Zeroes the static status and selection arrays, which may still hold values from an
		// earlier visit to this screen.
		for (int i =0;i<12;i++)
		{
			iStatusNow[i] =0;
			iStatusInline[i] =0;
			iSelect[i] =0;
		}
		iCurrTimerZone =0;
		// The 500 ms timer starts at once and sends what=2, which redraws valve backgrounds.
		// handlerUpdate is an instance field initialised when the object is built, so it already
		// exists here even though it is declared further down.
		timerUpdate = new Timer();
	    timerUpdate.schedule(new TimerTask() {
	        public void run() {
	        	Message msg = new Message();
	        	msg.what = 2;
	        	handlerUpdate.sendMessage(msg);
	        }
	    },0,500); 
	    
	    iCurrTimerZone =0;
		// The 1 s timer starts after 10 ms and sends what=3, which drives the countdown. Both
		// timers run before loading ends, and handlerUpdate drops the exceptions their early ticks
		// raise while model is still null.
		timerCountDown= new Timer();
	    timerCountDown.schedule(new TimerTask() {
	        public void run() {
	        	Message msg = new Message();
	        	msg.what = 3;
	        	handlerUpdate.sendMessage(msg);
	        }
	    },10,1000);
	    
	    // Wires the three preset buttons for saving and loading.
	    presetSave();
	}
	/**
	 * 在SD卡上创建一个文件夹
	 */
	public void createSDCardDir() {
		// Runs only when external storage is mounted. It makes DCIM/Camera so the camera intent
		// has a folder for its output file.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File sdcardDir = Environment.getExternalStorageDirectory();
			// 得到一个路径，内容是sdcard的文件夹路径和名字  
			String path = sdcardDir.getAbsolutePath() + "/DCIM/Camera";
			File path1 = new File(path);
			if (!path1.exists()) {
				// 若不存在，创建目录，可以在应用启动的时候创建
				path1.mkdirs();
			}
		}
	}

	/**
	 * Fixed output location for the crop. Request code 3 decodes the bitmap from here, and each
	 * crop overwrites small.jpg.
	 */
	private Uri uritempFile;

	/*
	 * 剪切图片
	 */
	public void startPhotoZoom(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Uses the system crop action with a 1:1 frame and a 300x300 output. return-data is false,
		// so the result is written to uritempFile instead of coming back in the intent.
		intent.setDataAndType(uri, "image/*");

		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
        
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		
		//uri路径  
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/small.jpg");
		intent.putExtra("output", uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 剪裁完成返回图片
		startActivityForResult(intent, 3);
	}
	
	/**
	 * 相册与相机请求回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes chain the photo steps: 1 (gallery) and 2 (camera) both pass their image to
		// startPhotoZoom, which returns as 3 to decode, save and preview. Only the request code
		// picks the step; resultCode is not read.
		switch (requestCode)
		{
		case 1: //相册
			if (data != null) 
			{
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		case 2:
			// timeString was set when the camera started, so this path matches the EXTRA_OUTPUT
			// file the camera wrote.
			File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + timeString + ".jpg");
			startPhotoZoom(Uri.fromFile(temp));// continues in case 3
			break;
		case 3:
			if (uritempFile != null)
			{
				// savaBitmap writes the JPEG that the save button later uploads. mZoneDrawable
				// waits for a 200 reply before the zone view shows it.
				Bitmap bp = decodeUriAsBitmap(uritempFile);
				if (bp != null)
				{
					savaBitmap(bp);
					Drawable drawable = new BitmapDrawable(bp);
					mZoneDrawable=drawable;
					image.setImageDrawable(drawable); 
				}
			}
			break;
		default: 
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns null when the file cannot be opened. decodeStream also gives null for data it cannot
	 * decode, and the caller skips both cases.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 70 to the external storage root, named "IMG_"
	 * followed by the time down to the second. The path goes into filename for the upload. An
	 * IOException is printed, and filename still holds the intended path.
	 */
	public void savaBitmap(Bitmap bitmap) 
	{
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		cutnameString = dateFormat.format(date);
		filename = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + cutnameString + ".jpg";
		File f = new File(filename);
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Starts the background poll that mirrors the controller. Each pass reads zone status, then
	 * zone time, updates the shared arrays and strings, and posts view changes to the views' own
	 * queues.
	 */
	private void StartListenThread()
	{
        mbStopUpdate = false;	
		queryThread = new Thread(new Runnable()
		{	
			@Override
			public void run()
			{
				Looper.prepare();
				// mbStopUpdate is this screen's own. It is cleared just before this thread starts and
				// set by onDestroy. The loop checks it once per pass, so the thread can run for up to
				// one more sleep (3 s) after the activity is destroyed.
				while (!mbStopUpdate)
				{
					boolean bHasData =false;
					try
					{
						// This local objZoneStatus hides the field of the same name, so only this
						// pass sees it.
						JSONObject objZoneStatus = DeviceHttp.QueryZoneStatus(null,mcurSubHost, mcurDeviceID);
						if (objZoneStatus !=null)
						{
							String strNow = objZoneStatus.getString("now");
							String strInline = objZoneStatus.getString("inline");
							int i;
							// A non-empty "now" while no zone was marked running means a run has
							// just begun. bNowFirst asks the time read below to start the
							// countdown.
							if (strNow.length() > 0)
							{
								bHasData = true;
								boolean bHasZoneRun = false;
								for (i = 0;i < 12;i ++)
								{
									if (iStatusNow[i] == 1)
									{
										bHasZoneRun = true;
										break;
									}
								}
								
								if (!bHasZoneRun)
								{
									bNowFirst = true;
								}
							}
							else
							{
								bHasData = false;
							}
							if (strInline !=null && strInline.length() > 0)
							{
								String strT = strInline;
								// Turns "3,5" into "3,#5", so the tip reads "Zone #3,#5 are
								// Waiting.". A single zone has no "#" and gets the singular text.
								strT = strT.replace(",", ",#");
								final String fstrT = strT;
								tvTips.post(new Runnable()
								{
									
									@Override
									public void run()
									{
										if (fstrT.contains("#"))
										{
											tvTips.setText("Zone #"+BrilanixApp.suffixString(fstrT,20)+" are Waiting.");
										}
										else
										{
											tvTips.setText("Zone #"+fstrT+" is Waiting.");
										}		
									}
								});
								
							}
							else
							{
								tvTips.post(new Runnable()
								{									
									@Override
									public void run()
									{
										tvTips.setText(BrilanixApp.getInstance().getString(R.string.mins_tips_title));
									}
								});
								
							}
							
							// Example: now "1,10" becomes ",1,10,". Zone 1 matches ",1," and zone
							// 10 matches ",10,", but zone 2 matches nothing.
							mstrcurNowValue = ","+strNow+",";
							mstrcurInlineValue = ","+strInline+",";
							for (i = 0;i < 12;i ++)
							{
								String strNum = ","+String.valueOf(i+1)+",";
								// A zone in "now" is marked running and selected and becomes
								// iCurrTimerZone. When several run at once, the highest number
								// wins because the loop counts upward.
								if (mstrcurNowValue.contains(strNum))
								{
									iStatusNow[i] =1;
									iSelect[i] =1;
									iCurrTimerZone = i+1;
								}
								else
								{
									// A zone that was running and has left "now" has finished. Its
									// selection and time are cleared, its length field is reset to
									// 0 on the UI thread, and bTimeStart is set for the next zone.
									if (iStatusNow[i] ==1)
									{
										iSelect[i] =0;
										mstrTime[i] ="";
										bTimeStart = true;// Wait for the end of time
										final TextView tvLen = GetTimeLenByZone(i+1);
										if (tvLen != null)
										{
											tvLen.post(new Runnable()
											{
												
												@Override
												public void run()
												{
													tvLen.setText("0");
												}
											});	
										}
									}							
									iStatusNow[i] =0;
								}
								// Waiting zones are selected as well, so their number keeps the
								// waiting background and Start skips them.
								if (mstrcurInlineValue.contains(strNum))
								{
									iStatusInline[i] =1;
									iSelect[i] =1;
								}
								else
								{
									iStatusInline[i] =0;
								}
								
							}							
						}
				    }catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						JSONObject objZoneTime = DeviceHttp.QueryZoneTime(null,mcurSubHost, mcurDeviceID);
						if (objZoneTime !=null)
						{
							String strZoneTime = objZoneTime.getString("zone_time");
							if (strZoneTime.length() > 0)
							{	
								// "zone_time" has the form "zones-minutes", for example "3-5.5".
								// Here strZs is "3" and strTimes[0] is "5.5", which
								// TimeStringfromFloat turns into "5:30".
								String[] strZ = strZoneTime.split("-");
								strZ[0].split("\\:");
								String[] strTimes = strZ[1].split("\\:");
								String strZs = strZ[0];
								int iLenth =0;//Zone times
								if (model.equalsIgnoreCase("HWN12-100"))
								{
									if (mbMaster)
									{
										iLenth =12;
									}
									else
									{
										iLenth =13;
									}
								}
								else
								{
									if (mbMaster)
									{
										iLenth =8;
									}
									else
									{
										iLenth =9;
									}
								}		
								for (int j =1;j<iLenth;j++)
								{
									final String strOldText = mstrTime[j-1];
									// Only the current zone gets a time, and only while its slot
									// is empty, so a countdown in progress is not reset by each
									// poll. contains is a substring test, but j must also equal
									// iCurrTimerZone.
									if (strZs.contains(String.valueOf(j)) && j == iCurrTimerZone)
									{
										if (strOldText.length() == 0)
                                        {
                                                // After a single-zone stop, the zone that was
                                                // running at that moment gets back the countdown
                                                // text saved in manualOnZone instead of the server
                                                // time. The flag is then cleared, so this happens
                                                // only once.
                                                if (manualStopZoneFlag && iCurrTimerZone == manualStopZone)
                                                {
                                                        mstrTime[j-1] =manualOnZone;
                                                        manualStopZoneFlag = false;
                                                }
                                                else
                                                {
                                                        float fNowTime = Float.parseFloat(strTimes[0]);
                                                        strNowTime =TimeStringfromFloat(fNowTime);
                                                        mstrTime[j-1]=strNowTime;
                                                }

                                                // The first time after a new run begins, the
                                                // countdown is started right away.
                                                if (bNowFirst)
                                                {
                                                        bNowFirst =false;
                                                        bTimeStart =true;
                                                }
                                        }
                                        else
                                        {
                                                // The slot already has a time, so the title switches
                                                // to its timed text.
                                                wateringTitle.post(new Runnable()
                                                {

                                                        @Override
                                                        public void run()
                                                        {
                                                                wateringTitle.setText(BrilanixApp.getInstance().getResources().getString(R.string.watering_title_time));
                                                        }
                                                });
                                        }
                                }
                       }                                                              				
							}
							else
							{
								// An empty zone time means nothing is being timed. Every
								// non-master countdown view is blanked and the plain title comes
								// back; mstrTime is left unchanged.
								int iLenth =0;//Zone times
								if (model.equalsIgnoreCase("HWN12-100"))
								{
									if (mbMaster)
									{
										iLenth =12;
									}
									else
									{
										iLenth =13;
									}
								}
								else
								{
									if (mbMaster)
									{
										iLenth =8;
									}
									else
									{
										iLenth =9;
									}
								}
								for (int i = 1;i < iLenth;i++)
								{								
									final TextView tv =GetTimeTextViewByZone(i);
									tv.post(new Runnable()
									{									
										@Override
										public void run()
										{
											tv.setText("");
										}
									});			
								}
								wateringTitle.post(new Runnable()
								{
									
									@Override
									public void run()
									{
										wateringTitle.setText(BrilanixApp.getInstance().getResources().getString(R.string.watering_title));
									}
								});
								
							}
						}
				    }catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						// Polls every 1 s while a zone is running and every 3 s otherwise.
						if (bHasData)
						{
							Thread.sleep(1000);
						}
						else
						{
							Thread.sleep(3000);
						}
					}catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
            // A newly created thread is not yet alive, so this test passes and the thread starts.
            if (!queryThread.isAlive())
            {
                    queryThread.start();
            }
	}

	/**
	 * Trims the selection restored by ReadWateringInfo to the live status. A zone stays selected
	 * only if it was selected and appears in "now" or "inline"; any other zone gets length 0 and
	 * is deselected. For example, saved zones 1 and 2 with now "2" keep 2 and drop 1. An empty
	 * status clears every zone.
	 */
	private void ReadWateringZone()
	{
		JSONObject objZoneStatus = DeviceHttp.QueryZoneStatus(null,mcurSubHost, mcurDeviceID);
		if (objZoneStatus !=null)
		{
			try
			{
				String strNow = objZoneStatus.getString("now");
				String strInline = objZoneStatus.getString("inline");
				mstrcurNowValue = "," + strNow + ",";
				mstrcurInlineValue = "," + strInline + ",";
				for (int i = 0;i < 12;i ++)
				{
					String strNum = "," + String.valueOf(i + 1) + ",";	
					if (0 == iSelect[i] || (mstrcurInlineValue.equals(",,") && mstrcurNowValue.equals(",,")))
					{
						int zoneInt = i + 1;
						TextView tvLen = GetTimeLenByZone(zoneInt);
						if (tvLen != null)
						{
							tvLen.setText("0");
						}
						iSelect[i] = 0;
						continue;
					}
					String strZones = mstrcurInlineValue + mstrcurNowValue;
					if(!strZones.contains(strNum))
					{
						int zoneInt = i + 1;
						TextView tvLen = GetTimeLenByZone(zoneInt);
						if (tvLen != null)
						{
							tvLen.setText("0");
						}
						iSelect[i] = 0;
					}
				}
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * Title that shows the timed text while a countdown runs. Both the tick handler and the
	 * polling thread change it, the latter through post.
	 */
	private TextView wateringTitle;

	/**
	 * Picks a font size from the name's length, in steps of 10 characters up to 50. For example, a
	 * 15-character name uses tvname_byte_size_20; a longer name keeps its current size.
	 */
	private void textSize(String strName,TextView tvZoneName)
	{
		if (strName.length() <= 10)
		{
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_10));
		}
		else if (strName.length() <= 20 && strName.length() > 10){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
		}
		else if (strName.length() <= 30 && strName.length() > 20){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_30));
		}
		else if (strName.length() <= 40 && strName.length() > 30){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_40));
		}
		else if (strName.length() <= 50 && strName.length() > 40){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_50));
		}
	}

	/**
	 * An empty URL shows the default zone picture. Any other URL goes to mImageLoader, which
	 * exists only after onPostExecute has created it.
	 */
	private void ZoneImage(XCRoundRectImageView imageview,String URL)
	{
		if (URL.equals(""))
		{
			Drawable dr = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.default_zone);
			imageview.setImageDrawable(dr);
		}else {
			mImageLoader.DisplayImage(URL, imageview,false);
		}
	}
	
	/**
	 * Fills zone numbers, names and pictures from listItem in order, with index k feeding zone
	 * k+1. The list must hold 12 entries for "HWN12-100" and 8 otherwise. A shorter list throws
	 * partway through, and the catch leaves the remaining zones unfilled.
	 */
	private void fillZoneInformation(ArrayList<HashMap<String,Object>>listItem)
	{
		try
		{
			//text
			ibtnZone_1.setText(listItem.get(0).get("num").toString());
			textSize(listItem.get(0).get("zonename").toString(),tvZone_1);
			tvZone_1.setText(listItem.get(0).get("zonename").toString());
			ZoneImage(tvZone_image1,listItem.get(0).get("image").toString());
			
			ibtnZone_2.setText(listItem.get(1).get("num").toString());
			textSize(listItem.get(1).get("zonename").toString(),tvZone_2);
			tvZone_2.setText(listItem.get(1).get("zonename").toString());
			ZoneImage(tvZone_image2,listItem.get(1).get("image").toString());
			
			ibtnZone_3.setText(listItem.get(2).get("num").toString());
			textSize(listItem.get(2).get("zonename").toString(),tvZone_3);
			tvZone_3.setText(listItem.get(2).get("zonename").toString());
			ZoneImage(tvZone_image3,listItem.get(2).get("image").toString());
			
			ibtnZone_4.setText(listItem.get(3).get("num").toString());
			textSize(listItem.get(3).get("zonename").toString(),tvZone_4);
			tvZone_4.setText(listItem.get(3).get("zonename").toString());
			ZoneImage(tvZone_image4,listItem.get(3).get("image").toString());

			ibtnZone_5.setText(listItem.get(4).get("num").toString());
			textSize(listItem.get(4).get("zonename").toString(),tvZone_5);
			tvZone_5.setText(listItem.get(4).get("zonename").toString());
			ZoneImage(tvZone_image5,listItem.get(4).get("image").toString());
			
			ibtnZone_6.setText(listItem.get(5).get("num").toString());
			textSize(listItem.get(5).get("zonename").toString(),tvZone_6);
			tvZone_6.setText(listItem.get(5).get("zonename").toString());
			ZoneImage(tvZone_image6,listItem.get(5).get("image").toString());
				
			ibtnZone_7.setText(listItem.get(6).get("num").toString());
			textSize(listItem.get(6).get("zonename").toString(),tvZone_7);
			tvZone_7.setText(listItem.get(6).get("zonename").toString());
			ZoneImage(tvZone_image7,listItem.get(6).get("image").toString());
			// The 12-zone layout fills zones 8 to 12. The other layout hides rows 9 to 12 and
			// their dividers and fills only zone 8.
			if (model.equalsIgnoreCase("HWN12-100"))
			{
				ibtnZone_8.setText(listItem.get(7).get("num").toString());
				textSize(listItem.get(7).get("zonename").toString(),tvZone_8);
				tvZone_8.setText(listItem.get(7).get("zonename").toString());
				ZoneImage(tvZone_image8,listItem.get(7).get("image").toString());
				
				ibtnZone_9.setText(listItem.get(8).get("num").toString());
				textSize(listItem.get(8).get("zonename").toString(),tvZone_9);
				tvZone_9.setText(listItem.get(8).get("zonename").toString());
				ZoneImage(tvZone_image9,listItem.get(8).get("image").toString());
				
				ibtnZone_10.setText(listItem.get(9).get("num").toString());
				textSize(listItem.get(9).get("zonename").toString(),tvZone_10);
				tvZone_10.setText(listItem.get(9).get("zonename").toString());
				ZoneImage(tvZone_image10,listItem.get(9).get("image").toString());
				
				ibtnZone_11.setText(listItem.get(10).get("num").toString());
				textSize(listItem.get(10).get("zonename").toString(),tvZone_11);
				tvZone_11.setText(listItem.get(10).get("zonename").toString());
				ZoneImage(tvZone_image11,listItem.get(10).get("image").toString());
				
				ibtnZone_12.setText(listItem.get(11).get("num").toString());
				// With a master valve, zone 12 shows "Master Valve" and hides its length field and
				// picture, so it cannot be timed or given a photo here.
				if (mbMaster)
				{
					tvZone_12.setText("Master Valve");
					tvZone_TimeLen12.setVisibility(View.INVISIBLE);
					tvZone_image12.setVisibility(View.INVISIBLE);
				}
				else
				{
					textSize(listItem.get(11).get("zonename").toString(),tvZone_12);
					tvZone_12.setText(listItem.get(11).get("zonename").toString());
					ZoneImage(tvZone_image12,listItem.get(11).get("image").toString());
					tvZone_TimeLen12.setVisibility(View.VISIBLE);
					tvZone_image12.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				iLayoutZone_9.setVisibility(View.GONE);
				viewLine_9.setVisibility(View.GONE);
				iLayoutZone_10.setVisibility(View.GONE);
				viewLine_10.setVisibility(View.GONE);
				iLayoutZone_11.setVisibility(View.GONE);
				viewLine_11.setVisibility(View.GONE);
				iLayoutZone_12.setVisibility(View.GONE);
				
				ibtnZone_8.setText(listItem.get(7).get("num").toString());
				// Same master handling as above, for zone 8 in the 8-zone layout.
				if (mbMaster)
				{
					tvZone_8.setText("Master Valve");
					tvZone_TimeLen8.setVisibility(View.INVISIBLE);
					tvZone_image8.setVisibility(View.INVISIBLE);
				}
				else
				{
					textSize(listItem.get(7).get("zonename").toString(),tvZone_8);
					tvZone_8.setText(listItem.get(7).get("zonename").toString());
					ZoneImage(tvZone_image8,listItem.get(7).get("image").toString());
					tvZone_TimeLen8.setVisibility(View.VISIBLE);
					tvZone_image8.setVisibility(View.VISIBLE);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adds a long-press rename to each zone name view. The zone id comes from jsonArray at zone
	 * minus one, and a JSONException from a missing entry or id is only printed. Returning false
	 * leaves the long press unconsumed.
	 */
	private void zoneRename()
	{
		TextView tvZone;
		for (int i=1;i<13;i++)
		{
			tvZone = null;
			switch (i)
			{
				case 1:
					tvZone = tvZone_1;
					break;
				case 2:
					tvZone = tvZone_2;
					break;
				case 3:
					tvZone = tvZone_3;
					break;
				case 4:
					tvZone = tvZone_4;
					break;
				case 5:
					tvZone = tvZone_5;
					break;
				case 6:
					tvZone = tvZone_6;
					break;
				case 7:
					tvZone = tvZone_7;
					break;
				case 8:
					tvZone = tvZone_8;
					break;
				case 9:
					tvZone = tvZone_9;
					break;
				case 10:
					tvZone = tvZone_10;
					break;
				case 11:
					tvZone = tvZone_11;
					break;
				case 12:
					tvZone = tvZone_12;
					break;
				default:
					break;
			 }
			
			final TextView ftvZone = tvZone;
			final int fI = i; 
			tvZone.setOnLongClickListener(new OnLongClickListener()
			{
			        
			        @Override
			        public boolean onLongClick(View arg0)
			        {
					try
					{
						DialogOnclick(ftvZone, jsonArray.getJSONObject(fI-1).getInt("id"));
					}
					catch (JSONException e)
					{
					    e.printStackTrace();
					}
					return false;
			        }
			});
		}
	}
	 /**
	  * Decodes a raw drawable resource in RGB_565, two bytes per pixel, which is half the memory
	  * of ARGB_8888.
	  */
	 public static Bitmap readBitMap(Context context, int resId)
     {
		 BitmapFactory.Options opt = new BitmapFactory.Options();  
		 opt.inPreferredConfig = Bitmap.Config.RGB_565;   
		 opt.inPurgeable = true;  
		 opt.inInputShareable = true;  
		 //获取资源图片  
		 InputStream is = context.getResources().openRawResource(resId); 
          return BitmapFactory.decodeStream(is,null,opt);
      }
	/**
	 * Gives each zone picture a tap that opens the photo popup, with preview, camera, gallery,
	 * save and cancel. Each tap records the zone in imageOnclickNum and sets URL to that zone's
	 * upload address, so a later upload and PostHandler both refer to the zone tapped last.
	 */
	private void AddZonePhoto()
	{
		XCRoundRectImageView tvZonePhoto;
		for (int i=1;i<13;i++)
		{
			tvZonePhoto = null;
			switch (i)
			{
			case 1:
				tvZonePhoto = tvZone_image1;
				break;
			case 2:
				tvZonePhoto = tvZone_image2;
				break;
			case 3:
				tvZonePhoto = tvZone_image3;
				break;
			case 4:
				tvZonePhoto = tvZone_image4;
				break;
			case 5:
				tvZonePhoto = tvZone_image5;
				break;
			case 6:
				tvZonePhoto = tvZone_image6;
				break;
			case 7:
				tvZonePhoto = tvZone_image7;
				break;
			case 8:
				tvZonePhoto = tvZone_image8;
				break;
			case 9:
				tvZonePhoto = tvZone_image9;
				break;
			case 10:
				tvZonePhoto = tvZone_image10;
				break;
			case 11:
				tvZonePhoto = tvZone_image11;
				break;
			case 12:
				tvZonePhoto = tvZone_image12;
				break;
			default:
				break;
			 }
			
			final XCRoundRectImageView ftvZone = tvZonePhoto;
			final int fI = i; 
			if (null !=ftvZone)
			{
				ftvZone.setOnClickListener(new OnClickListener()
				    {                
					    @SuppressLint("InflateParams") 
				        @Override
				        public void onClick(View v)
				        {			
				        	imageOnclickNum = fI;
				    		View contentView = LayoutInflater.from(WateringActivity.this).inflate(R.layout.popwindow_carmer_dialog, null);
				    		contentView.setFocusable(true);
				    		contentView.setFocusableInTouchMode(true);
				    		// Sized from the screen size read in onCreate. It is not focusable at
				    		// creation but is made focusable right after, so the Back key reaches
				    		// contentView.
				    		popupWindow = new PopupWindow(contentView, width*6/7, heigth*4/5, false);
				    		popupWindow.setFocusable(true);
				    		popupWindow.setTouchable(true);
				    		popupWindow.setOutsideTouchable(false);
				    		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 50);
				    		popupWindow.showAsDropDown(ftvZone);
			    		    	
				    		contentView.setOnKeyListener(new View.OnKeyListener() //menu Back 
				    		{
				    			@Override
				    			public boolean onKey(View v, int keyCode, KeyEvent event) 
				    			{
				    				// Back closes only the popup. Returning false lets the key
				    				// continue to other handlers.
				    				if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow !=null)
				    				{  
				    					popupWindow.dismiss();	  
				    				} 
				    				return false;
				    			}
				    		});
				    				
				    		image = (XCRoundRectImageDialogView) contentView.findViewById(R.id.image);
				    		// With no server image and no upload on this screen, the preview is
				    		// the default picture read from resources and scaled by 2. Otherwise
				    		// the preview is the zone view's current bitmap, scaled the same way.
				    		// If ZoomBitmap returns null, the unscaled bitmap is used.
				    		if (listItem.get(fI - 1).get("image").toString().equals("") 
				    				&& !ifImage[fI -1])
				    		{
				    			int  resid = R.drawable.default_zone1;
				    	        Bitmap bt = readBitMap(WateringActivity.this, resid);
				    	        if (bt !=null)
                                {
                                        Bitmap bp = BitmapMem.ZoomBitmap(bt,2.0f);
                                        if (bp == null)
                                        {
                                                bp = bt;
                                        }
                                        Drawable drawable = new BitmapDrawable(bp);
                                        if (drawable !=null)
                                        {
                                                image.setImageDrawable(drawable);
                                        }
                                }
				    		}
				    		else
				    		{
				    			Drawable dr = ftvZone.getDrawable();
				    			if (dr !=null)
				    			{
				    			 BitmapDrawable bd = (BitmapDrawable)dr;
							     Bitmap bt = bd.getBitmap();
							     Bitmap bp = BitmapMem.ZoomBitmap(bt,2.0f);
							     if (bp == null)
							     {
							            bp = bt;
							     }
							     Drawable drawable = new BitmapDrawable(bp);
							     image.setImageDrawable(drawable);
						     }
						    }
				    		
				    		// The zone id comes from listItem, so this depends on a finished load.
				    		// PostImageThread reads the field when it runs.
				    		URL = BrilanixApp.mstrMainHostAddr+"/api/rest/client/upzoneimg"+"?&zoneid="+listItem.get(fI - 1).get("id").toString();
				    		TextView save = (TextView)contentView.findViewById(R.id.save);
				    		save.setOnClickListener(new OnClickListener()
				    		{
				    			@Override
				    			public void onClick(View v)
				    			{	
				    				// The dialog is created once and reused for later saves, since
				    				// PostHandler dismisses it without clearing the field.
				    				if (null == proDialog){
		    		        	    proDialog = ProgressDialog.show(WateringActivity.this,"Saving Photo",
				    		        	    		"Waiting...",true,true);}
				    		        // Uploads the file named by filename, the most recent cropped
				    		        // photo. If none exists yet, submit_Data fails and reports 0.
				    		        Thread PostThread = new Thread(new PostImageThread(filename));
				    		        PostThread.start();
					    		}
				    		});
				    		
				    		TextView tv = (TextView)contentView.findViewById(R.id.cancel);
				    		tv.setOnClickListener(new OnClickListener()
				    		{                
				    			@Override
				    			public void onClick(View v)
				    			{
				    				// Resets the zone's picture to its current drawable and closes
				    				// the popup without uploading.
				    				ftvZone.setImageDrawable(ftvZone.getDrawable());		    				
				    		        popupWindow.dismiss();
				    			}
				    		});
				    		TextView tvcamer = (TextView)contentView.findViewById(R.id.Camera);
				    		tvcamer.setOnClickListener(new OnClickListener()
				    		{                
				    			@Override
				    			public void onClick(View v)
				    			{   
				    				// Timestamp
				    				Date date = new Date(System.currentTimeMillis());
				    				// The timestamp names the photo, and onActivityResult rebuilds
				    				// the same path from timeString under request code 2.
				    				SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
				    				timeString = dateFormat.format(date);
				    				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); 
				    				// Where the camera stores the photo
				    				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera",timeString + ".jpg")));
				    				createSDCardDir();
				    				startActivityForResult(intent, 2);// Startactivity with Results	
				    			}                
				    		});
				    		TextView tvphto = (TextView)contentView.findViewById(R.id.Photo);
				    		tvphto.setOnClickListener(new OnClickListener()
				    		{
				    			@Override
				    			public void onClick(View v)
				    			{
				    				// Opens the gallery picker; its result comes back under
				    				// request code 1 and goes on to the crop step.
				    				Intent intent  = new Intent("android.intent.action.PICK", null);
				    				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				    				startActivityForResult(intent, 1);				    				
				    			}
				    		});
				        }
				    });
			}				
		}
	}
	
	/**
	 * Runs on the main thread with the upload's HTTP status in msg.what. 200 closes the dialogs,
	 * shows mZoneDrawable on the zone in imageOnclickNum and sets ifImage. 0, the value for a
	 * thrown error, shows the failure toast. Any other status goes to default and changes nothing.
	 */
	Handler PostHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			switch(msg.what)
			{
			case 200:
				if (null !=proDialog)
				{
					proDialog.dismiss();
				}
				if (popupWindow !=null)
				{
					popupWindow.dismiss();	  
				}
				// Zones 1 to 12 map to the twelve picture views. Setting ifImage makes the next
				// popup for this zone preview the new photo instead of the default.
				switch (imageOnclickNum)
				{
				case 1:
					tvZone_image1.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 2:
					tvZone_image2.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 3:
					tvZone_image3.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 4:
					tvZone_image4.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 5:
					tvZone_image5.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 6:
					tvZone_image6.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 7:
					tvZone_image7.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 8:
					tvZone_image8.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 9:
					tvZone_image9.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 10:
					tvZone_image10.setImageDrawable(mZoneDrawable);
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 11:
					tvZone_image11.setImageDrawable(mZoneDrawable);	
					ifImage[ imageOnclickNum - 1] = true;
					break;
				case 12:
					tvZone_image12.setImageDrawable(mZoneDrawable);	
					ifImage[ imageOnclickNum - 1] = true;
					break;
				default:
					break;
				}
				BrilanixApp.ShowToast("Saved successfully.");
				break;
			case 0:
				if (null !=proDialog)
				{
					proDialog.dismiss();
				}
				BrilanixApp.ShowToast("Save failed. Please try again later.");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Uploads one file off the main thread and reports the result to PostHandler as msg.what.
	 */
	class PostImageThread implements Runnable
	{
		private String picpath;
		public PostImageThread(String picpath){
			this.picpath=picpath;
		}
		public void run()
		{
			Looper.prepare();
			int resultformServer = -1;
			resultformServer = submit_Data(picpath);
			System.out.println("在run()方法中打印服务器端返回的数据"+resultformServer+imageOnclickNum);
			
			Message msg = PostHandler.obtainMessage();     
	     	msg.what = resultformServer;
	     	PostHandler.sendMessage(msg);    // Report the upload result
		}
			
			/**
			 * Posts the file at picpath to URL as the multipart part "zoneimg", in
			 * browser-compatible mode, and returns the HTTP status. Any exception, including a
			 * null path or an unreadable file, returns 0.
			 */
			public int submit_Data(String picpath)
			{
				// Create parameter list
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("zoneimg", picpath));
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(URL);
				try
				{
					MultipartEntity entity = new MultipartEntity(
			                       HttpMultipartMode.BROWSER_COMPATIBLE);
					for (int index = 0; index < params.size(); index++)
					{
						// The list holds only "zoneimg", so the loop adds exactly one file part.
						if (params.get(index).getName().equalsIgnoreCase("zoneimg"))
						{
							//The picture parameters package into a file,after addpart
							entity.addPart(params.get(index).getName(), new FileBody(
									new File(params.get(index).getValue())));
						}
					}
					httpPost.setEntity(entity);
					HttpResponse response = httpClient.execute(httpPost); 
					// The status is kept in a field and returned on success. The exception path
					// returns 0, a failed save, not the status of an earlier upload.
					responsecode = response.getStatusLine().getStatusCode();
					
				} catch (Exception e)
				{
					e.printStackTrace();
					return 0;
				}
				return responsecode;
 			}
	}
	
	/**
	 * Opens a rename dialog filled with the current name, with the cursor at the end. OK stores
	 * the new name and view in the static fields, registers mHandler for the reply and sends
	 * "zoneid+name", for example "17+Back Lawn". Cancel closes without a request.
	 */
	private void DialogOnclick(TextView textV,int zoneid)
	{
		fTextV = textV;
		final int fZoneid = zoneid;
		final AlertDialog.Builder dialog =  new AlertDialog.Builder(WateringActivity.this);   
		LayoutInflater inflater = LayoutInflater.from(WateringActivity.this);
		View textEntryView = inflater.inflate(R.layout.s_renamedialog, null);
		final EditText mname_edit = (EditText)textEntryView.findViewById(R.id.rename_edit);
		String strName = textV.getText().toString();
		mname_edit.setText(strName);
		mname_edit.setSelection(mname_edit.getText().length());
		dialog.setView(textEntryView)
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{				
				strNew = mname_edit.getText().toString();
				String updateZoneName = fZoneid+"+"+strNew;
				BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__SCHEDULE_UPDATA_ZONENANE, mHandler);
				BrilanixApp.IhttpInner.Request(WateringActivity.this, BasicCommand.__SCHEDULE_UPDATA_ZONENANE,updateZoneName);
				dialog.dismiss();
			}})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();			
				}}).create().show();
	}
	
	/**
	 * Copies four string fields for each zone. An entry missing any of them is skipped, which
	 * shifts later list positions away from their jsonArray positions.
	 */
	private ArrayList<HashMap<String,Object>> getJsonData(JSONArray jsonarray)
	{
		ArrayList<HashMap<String,Object>>listItem = new ArrayList<HashMap<String,Object>>();	
		
		for (int i=0;i<jsonarray.length();i++)
		{
			HashMap<String,Object>map= new HashMap<String,Object>();
			try
			{
				JSONObject json = (JSONObject) jsonarray.get(i);
				map.put("zonename", json.getString("zonename"));
				map.put("num", json.getString("num"));
				map.put("image", json.getString("image"));
				map.put("id", json.getString("id"));
				listItem.add(map);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return listItem;
	}
	
	// Gets the presets zones
	private void getJsonPresetData(JSONArray jsonarray)
	{
			new ArrayList<HashMap<String,Object>>();

			// Each preset's "param" has the form "zones-lengths", for example "1,3-5,0,10". Both
			// halves are stored under keys with the preset number and garden id, which
			// ReadPresetWatering reads when that preset is tapped.
			for (int i=0;i<jsonarray.length();i++)
			{
				try
				{
					JSONObject json = (JSONObject) jsonarray.get(i);
					String presetNum = json.getString("num");
					String[] presetData = json.getString("param").split("\\-");
					String strSprayZones = presetData[0];
					String strSprayTimeLen = presetData[1];
					DataHelper.WriteString("preSet"+presetNum+"Zone"+mcurGardenID,strSprayZones);
					DataHelper.WriteString("preSet"+presetNum+"_TimeLen"+mcurGardenID,strSprayTimeLen);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * Copies the controller's limits into SettingsActivity's static fields: maximum run time,
	 * prohibited window, and watering days wrapped in commas (",," when there are none). It runs
	 * inside doInBackground. Any failure keeps the previous values, which VerifyMaxTime and
	 * VerifyProhibitTime then use.
	 */
	private void QueryWateringDays()//Get the day of irrigation
    {
        int mcurDeviceID =WateringActivity.mcurDeviceID;
        try
        {
                if (mcurDeviceID > 0)
                {
                        JSONObject jsonObj = DeviceHttp.QueryWateringDay(this, WateringActivity.mcurDeviceID);
                        jsonObj.get("streetno").toString();
                        String strdays = jsonObj.get("waterday").toString();
                        String strmaxtime = jsonObj.get("waterlong").toString();
                        String strprohibit =jsonObj.get("prohibit_time").toString();
                        // Store
                        SettingsActivity.miMaxTime = Integer.parseInt(strmaxtime);
                        SettingsActivity.mstrProhibit = strprohibit;
                        if (strdays != null && strdays.length() > 0)
                        {
                                SettingsActivity.mstrWateringDays = ","+strdays+",";
                        }
                        else
                        {
                                SettingsActivity.mstrWateringDays = ",,";
                        }
                }
        }catch (Exception en)
        {

        }
    }
	
	//Select Zones
	private void SelectZonesClickListener()
	{
		// Wires a tap on each zone number. An idle zone toggles its selection and background. A
		// running or waiting zone is stopped on its own instead: after getstatus allows it,
		// RainClose is sent for that zone only.
		TextView btZone;
        for(int i = 1; i < 13; i++)
        {
                btZone = null;
                switch (i)
                {
                        case 1:
                                btZone = ibtnZone_1;
                                break;
                        case 2:
                                btZone = ibtnZone_2;
                                break;
                        case 3:
                                btZone = ibtnZone_3;
                                break;
                        case 4:
                                btZone = ibtnZone_4;
                                break;
                        case 5:
                                btZone = ibtnZone_5;
                                break;
                        case 6:
                                btZone = ibtnZone_6;
                                break;
                        case 7:
                                btZone = ibtnZone_7;
                                break;
                        case 8:
                                btZone = ibtnZone_8;
                                break;
                        case 9:
                                btZone = ibtnZone_9;
                                break;
                        case 10:
                                btZone = ibtnZone_10;
                                break;
                        case 11:
                                btZone = ibtnZone_11;
                                break;
                        case 12:
                                btZone = ibtnZone_12;
                                break;
                        default:
                                break;
                 }
                final TextView ftvZone = btZone;
                final int fI = i;
                ftvZone.setOnClickListener(new OnClickListener()
                {
                        @Override
                        public void onClick(View v)
                        {
                                
                                // The master valve cannot be selected or stopped by itself; a tap
                                // on it only shows a toast.
                                if (model.equalsIgnoreCase("HWN12-100"))
                                { 
                                	//Check  Master Valve
                                	if (fI == 12 && mbMaster==true)
                                			{	
                                			BrilanixApp.ShowToast("This is the master valve.");                          			
                                			return;
                                			}
                                }
                                else
                                {
                                	//Check  Master Valve
                                	if (fI == 8 && mbMaster==true)
                                			{	
                                			BrilanixApp.ShowToast("This is the master valve.");                          			
                                			return;
                                			}
                                }
                                // Toggles only zones that are neither running nor waiting. The 500
                                // ms tick redraws every background anyway, from iSelect and the
                                // status arrays.
                                if (!(mstrcurNowValue.contains(","+fI+",")) 
                                		&& !(mstrcurInlineValue.contains(","+fI+",")))
                                {
                                        if (iSelect[fI -1] == 0)
                                        {
                                                ftvZone.setBackgroundResource(R.drawable.valvebk1);
                                                iSelect[fI -1] = 1;
                                        }
                                        else
                                        {
                                                ftvZone.setBackgroundResource(R.drawable.valvebk0);
                                                iSelect[fI -1] = 0;
                                        }
                                }
                                // A running or waiting zone is stopped instead of toggled. Its
                                // background is reset at once, before the status check answers.
                                if ((mstrcurNowValue.contains(","+fI+",")) 
                                		|| (mstrcurInlineValue.contains(","+fI+",")))
                                {
                                	ftvZone.setBackgroundResource(R.drawable.valvebk0);
									String strParam =  BrilanixApp.mstrMainHostAddr+"/api/rest/client/getstatus"+"?&devid="+mcurDeviceID;
	                                final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(WateringActivity.this);
	                                dialog.show();
	                        		JsonObjectRequest jsonRequest = new JsonObjectRequest(strParam, null,
	                        			new Response.Listener<JSONObject>() {
	                        					@Override
	                        					public void onResponse(JSONObject response)
	                        					{						
	                        							dialog.dismiss();
	                        							try
	                        							{
	                        								if (response.getString("error").equals("200"))
	                        									{ 																						
	                        										JSONObject objData =response.getJSONObject("data");
	                        										grade = HttpComm.SafeGetJsonString(objData, "devstatus");
	                        									if(grade !=null)
	                        									{
	                        										if (grade.equalsIgnoreCase("OM"))
	                        										{
	                        												BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.dvice_grade_off));
	                        										}
	                        										else if (grade.equalsIgnoreCase("MWM"))
	                        										{
	                        												BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.dvice_grade_manual));
	                        										}
	                        										else
	                        										{
	                        										String strCmd = "RainClose";
	                        										String strParams = "param:2;type:1;whichvalve:"+fI;
	                        										// ",3,5," splits into "", "3" and "5", so index 1 is
	                        										// the first running zone. With nothing running the
	                        										// parse fails, and manualStopZone keeps its previous
	                        										// value.
	                        										String[] strNowZones = mstrcurNowValue.split("\\,");
	                        										try
	                        										{
	                        											manualStopZone = Integer.parseInt(strNowZones[1]);
	                        										}catch(Exception e){}
	                        										String RainClose = mcurSubHost+"+"+mcurDeviceID+"+"+strCmd+"+"+strParams;
	                        										BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__WATERING_CLOSE, mHandler);
	                        										BrilanixApp.IhttpInner.Request(WateringActivity.this, BasicCommand.__WATERING_CLOSE, RainClose);
	                        										// zoneStopFlag and stoppedZone let the 1002 handler zero this
	                        										// zone's length field once the stop is confirmed.
	                        										zoneStopFlag = true;
	                        										stoppedZone =fI;
	                        										int iLenth =0;//Zone times
	                        										if (model.equalsIgnoreCase("HWN12-100"))
	                                                                {
	                                                                        if (mbMaster)
	                                                                        {
	                                                                                iLenth =12;
	                                                                        }
	                                                                        else
	                                                                        {
	                                                                                iLenth =13;
	                                                                        }
	                                                                }
	                                                                else
	                                                                {
	                                                                        if (mbMaster)
	                                                                        {
	                                                                                iLenth =8;
	                                                                        }
	                                                                        else
	                                                                        {
	                                                                                iLenth =9;
	                                                                        }
	                                                                }
	                        										// The current countdown text of that zone is saved
	                        										// in manualOnZone. manualStopZoneFlag then lets the
	                        										// polling thread put it back when that zone is
	                        										// current again with an empty time.
	                        										for (int i = 1;i < iLenth;i ++)
	                        										{
	                        											if (i == manualStopZone)
	                        											{
	                        												TextView tv = GetTimeTextViewByZone(i);
	                        												manualOnZone = tv.getText().toString();
	                        											}
	                        										}
	                        										manualStopZoneFlag = true;
	                        								        }
	                        									}
	                        								 }
	                        								else if (response.getString("error").equals("5100"))
	                        								 {	                        									
	                        									 BrilanixApp.ShowToast(response.getString("msg"));
	                        								 }
	                        							}catch(Exception e)
	                        							{
	                        								e.printStackTrace();
	                        							}
	                        					}
	                        				},new Response.ErrorListener()
	                        				{
	                        					@Override
	                        					public void onErrorResponse(VolleyError error)
	                        				{
	                        					System.out.println("errorresponse==="+error);
	                        				}});
	                        		mQueue.add(jsonRequest);
	                        		
             	                }                           
                        }		                  
                });
        }
	}
	
	/**
	 * Gaining focus clears a length field for typing. Losing focus writes "0" back if the field
	 * was left empty, so StartManualWatering does not see an empty field.
	 */
	private void SelectEditClickListener()
	{
		for(int i =1;i<13;i++)
		{
				final TextView tvTimeLen = GetTimeLenByZone(i);
				tvTimeLen.setOnFocusChangeListener(new  OnFocusChangeListener()
		        {
		            public void onFocusChange(View v, boolean hasFocus)
		            {
		                    if (hasFocus)
		                    {
		                            tvTimeLen.setText("");
		                    }
		                    else
		                    {
		                            tvTimeLen.setCursorVisible(true);//setCursorVisible true/false
		                            String str = tvTimeLen.getText().toString();
		                            if (str.length() == 0)
		                            {
		                                    tvTimeLen.setText("0");
		                            }
		                    }					
		            }
		        });
		}
	}
		
	//Save preset watering 
	       private void SavePresetWatering(int presetNum)
	       {
	    	        // Builds a preset as "zones-lengths". Zones are the selected idle zones;
	    	        // lengths are every non-master zone's field in order, selected or not.
	    	        // Example: 8 zones, zones 1 and 3 selected, lengths 5, 0, 10, then zeros give
	    	        // "1,3-5,0,10,0,0,0,0,0". Any exception is dropped.
	    	        try
	                {
	                        String strSprayZones ="";
	                        String strSprayTimeLen ="";
	                        int iLenth =0;
	                        if (model.equalsIgnoreCase("HWN12-100"))
	                        {
	                                if (mbMaster)
	                                {
	                                        iLenth =12;
	                                }
	                                else
	                                {
	                                        iLenth =13;
	                                }
	                        }
	                        else
	                        {
	                                if (mbMaster)
	                                {
	                                        iLenth =8;
	                                }
	                                else
	                                {
	                                        iLenth =9;
	                                }
	                        }
	                        for (int i = 1;i<iLenth;i++)
	                        {
	                                TextView tvTimeLen = GetTimeLenByZone(i);
	                                if (iSelect[i-1] ==1 && iStatusNow[i-1] ==0 && iStatusInline[i-1] ==0)
	                                {
	                                        if (strSprayZones.length() > 0)
	                                        {
	                                                strSprayZones +=","+i;
	                                        }
	                                        else
	                                        {
	                                                strSprayZones +=i;
	                                        }
	                                }
	                                if (strSprayTimeLen.length() > 0)
	                                {
	                                	strSprayTimeLen += ","+tvTimeLen.getText().toString();	
	                                }
	                                else
	                                {
	                                	strSprayTimeLen +=tvTimeLen.getText().toString();
	                                }
	                        }
	                        String waterPresetStr = strSprayZones+"-"+strSprayTimeLen;
	                        // The same string goes to the server and then, split in two, into
	                        // local storage.
	                        AddPreset(presetNum, waterPresetStr);	                      		
	                        DataHelper.WriteString("preSet"+presetNum+"Zone"+mcurGardenID,strSprayZones);
							DataHelper.WriteString("preSet"+presetNum+"_TimeLen"+mcurGardenID,strSprayTimeLen);
	                }catch(Exception e){}
	       			}
	       
		      	/**
		      	 * Sends the preset to addpreset with devid, num and param in the query string.
		      	 * "200" shows the saved toast; any other code shows the server's "msg".
		      	 */
		      	private void AddPreset(int presetNum,String waterStr)
		      	{			
		      		String URL = BrilanixApp.mstrMainHostAddr + "/api/rest/client/addpreset?"
		      				+ "devid=" + mcurDeviceID + "&num=" + presetNum + "&param="+waterStr;
		      		final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(this);
		      		dialog.show();
		      		JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, null,
		      			new Response.Listener<JSONObject>() {

		      					@Override
		      					public void onResponse(JSONObject response)
		      					{														
		      							dialog.dismiss();
		      							try
		      							{
		      								if (response.getString("error").equals("200"))
			      							{
			      							  BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.save_sucessful));
			      							}
		      								else
		      								{
		      									BrilanixApp.ShowToast(response.getString("msg"));
		      								}
		      							}catch(Exception e)
		      							{
		      								e.printStackTrace();
		      							}
		      					}
		      				},new Response.ErrorListener()
		      				{
		      					@Override
		      					public void onErrorResponse(VolleyError error)
		      				{
		      				}});
		      		mQueue.add(jsonRequest);
		      	} 
			//Save Watering	      
			private void SaveWatering()
			{
				// Saves the selection for the next visit. Zones become a comma list of selected
				// idle zones. Lengths become every zone's field, each followed by a comma, such as
				// "5,0,10,0,0,0,0,0,". The trailing empty piece is dropped when split reads the
				// string back.
				try
				{
						String strSprayZones ="";
						String strSprayTimeLen ="";
						int iLenth =0;
						if (model.equalsIgnoreCase("HWN12-100"))
					    {
								if (mbMaster)
								{
										iLenth =12;
								}
								else
								{
										iLenth =13;
								}
						}
						else
						{
										if (mbMaster)
										{
												iLenth =8;
										}
										else
										{
												iLenth =9;
										}
										}
						for (int i = 1;i<iLenth;i++)
						{
							TextView tvTimeLen = GetTimeLenByZone(i);
							// Both branches append the length the same way, so every non-master
							// zone keeps its position in the length string.
							if (iSelect[i-1] ==1 && iStatusNow[i-1] ==0 && iStatusInline[i-1] ==0)
							{
								if (strSprayZones.length() > 0)
								{
									strSprayZones +=","+i;
								}
								else
								{
									strSprayZones +=i;	
								}
								strSprayTimeLen += tvTimeLen.getText().toString()+",";
							}
							else{
								strSprayTimeLen += tvTimeLen.getText().toString()+",";
							}
						}
						DataHelper.WriteString("Watering_Selection"+mcurGardenID,strSprayZones);
						DataHelper.WriteString("Watering_TimeLen"+mcurGardenID,strSprayTimeLen);
			        }catch(Exception e){}
				}
			
			//Read preset Watering
			private void ReadPresetWatering(int presetNum)
			{
				// Loads a preset: clears selections, selects the stored zones, drops the master,
				// zeroes every length and fills lengths by position. Example: zones "1,3" with
				// lengths "5,0,10" select zones 1 and 3 and set fields 1 to 3 to 5, 0 and 10.
				// Backgrounds follow on the next 500 ms tick. A non-number stops the load partway.
				try
				{
					String strSprayZones = DataHelper.ReadString("preSet"+presetNum+"Zone"+mcurGardenID);
					String strSprayTimeLen = DataHelper.ReadString("preSet"+presetNum+"_TimeLen"+mcurGardenID);
					int iLenth =0;
					if (model.equalsIgnoreCase("HWN12-100"))
					{
						if (mbMaster)
						{
							iLenth =12;
						}
						else
						{
							iLenth =13;
						}
					}
					else
					{
						if (mbMaster)
						{
							iLenth =8;
						}
						else
						{
							iLenth =9;
						}
					}
					for (int i = 1;i<iLenth;i++)
					{
						iSelect[i-1] =0;
					}
					String[] str = strSprayZones.split(",");
					if (str != null)
					{
						for (int i =0;i<str.length;i++)
						{
							if (str[i].length() > 0)
							{
								int iSel = Integer.parseInt(str[i]);
								iSelect[iSel-1] =1;
							}
						}
					}
					for (int i = 1;i<iLenth;i++)
					{
						// The master check runs on each pass but only needs to clear the master's
						// selection once.
						if (model.equalsIgnoreCase("HWN12-100"))
						{
							//Check master valve
							if (mbMaster && iLenth==12)
							{
								iSelect[11] = 0;
							}
						}
						else
						{
							//Check master valve
							if (mbMaster &&iLenth == 8)
							{
								iSelect[7] = 0;
							}
						}
						final TextView tvTimeLen = GetTimeLenByZone(i);
						if (!tvTimeLen.getText().toString().equals("0"))
						{
							tvTimeLen.setText("0");
						}
					}
					String[] strLen = strSprayTimeLen.split(",");
					if (strLen != null)
					{
						for (int i =0;i<strLen.length;i++)
						{
							if (strLen[i].length() > 0)
							{
								int iLen = Integer.parseInt(strLen[i]);
								final TextView tvLen = GetTimeLenByZone(i+1);
								tvLen.setText(""+iLen);
							}
						}
					}
				}catch(Exception e){}
			}
			//Read Watering info
			private void ReadWateringInfo()
			{
				// Restores the selection and lengths saved at the last start or clear; the master
				// zone is not reselected. onPostExecute calls it before ReadWateringZone, which
				// then drops zones that are no longer running or waiting.
				try
				{
						String strSprayZones = DataHelper.ReadString("Watering_Selection"+mcurGardenID);
						String strSprayTimeLen = DataHelper.ReadString("Watering_TimeLen"+mcurGardenID);
						int iLenth =0;
						if (model.equalsIgnoreCase("HWN12-100"))
						{
								if (mbMaster)
								{
									iLenth =12;
								}
								else
								{
									iLenth =13;
								}
						}
						else
						{
								if (mbMaster)
								{
										iLenth =8;
								}
								else
								{
										iLenth =9;
								}
						}
						for (int i = 1;i<iLenth;i++)
						{
				    	iSelect[i-1] =0;
						}
						String[] str = strSprayZones.split(",");
						if (str != null)
						{
							for (int i =0;i<str.length;i++)
							{
	                          if (str[i].length() > 0)
	                          {
	                        	  int iSel = Integer.parseInt(str[i]);
	                                if (model.equalsIgnoreCase("HWN12-100"))
	                                {
	                                        //Check master valve
	                                        if (iSel == 12 && mbMaster==true)
	                                        {
	                                        	iSelect[iSel-1]=0;
	                                        }
	                                        else
	                                        {
	                                        	iSelect[iSel-1]=1;
	                                        }
	                                }
	                                else
	                                {
	                                        //Check master valve
	                                        if (iSel == 8 && mbMaster==true)
	                                        {
	                                        	iSelect[iSel-1]=0;
	                                        }
	                                        else
	                                        {
	                                        	iSelect[iSel-1]=1;
	                                        }
	                                }
	                          }
	                        }
						}
						String[] strLen = strSprayTimeLen.split(",");
						if (strLen != null)
						{
							for (int i =0;i<strLen.length;i++)
							{
								if (strLen[i].length() > 0)
								{
									int iLen = Integer.parseInt(strLen[i]);
									final TextView tvLen = GetTimeLenByZone(i+1);
									tvLen.setText(""+iLen);
								}
							}
						}
			        }catch(Exception e){}
				}
			/**
			 * Checks the selection and sends start commands; only selected zones that are neither
			 * running nor waiting count. The checks run in this order: a zone is chosen, the
			 * longest length is above 0 and at most 600, it does not exceed miMaxTime, the time is
			 * outside the prohibited window (otherwise a confirmation), the controller is online,
			 * then getstatus.
			 */
			private void StartManualWatering()
			{			
			try
			{
					// Lengths are captured here, at tap time, and the reply callbacks read this
					// array. The callbacks read iSelect and the status arrays again, so a zone
					// that started in the meantime is left out.
					final int[] iCurrTimeLen =new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
					String strSprayZones = null;
					int Lenth =0;
					if (model.equalsIgnoreCase("HWN12-100"))
					{
						if (mbMaster)
						{
							Lenth =12;
						}
				        else
				        {
				        	Lenth =13;
				        }
					}
					else
					{
						if (mbMaster)
						{
							Lenth =8;
						}
						else
						{
							Lenth =9;
						}
					}
						for (int i = 1;i<Lenth;i++)
						{
							if (iSelect[i-1] ==1 &&
									iStatusNow[i-1] ==0 && iStatusInline[i-1] ==0)
							{
								if (mstrbfZones.length() > 0)
								{
									mstrbfZones.append(","+i);
								}
								else
								{
										mstrbfZones.append(""+i);
								}
							}
						}
						if (mstrbfZones.length() > 0)
						{
							strSprayZones = mstrbfZones.toString();
						}
						int iSprayTimeMax =0;
						for (int i = 1;i<Lenth;i++)
						{
							if (iSelect[i-1] ==1 &&
									iStatusNow[i-1] ==0 && iStatusInline[i-1] ==0)
							{
								TextView tvTimeLen = GetTimeLenByZone(i);
								String strTimeLen = tvTimeLen.getText().toString();
								if (strTimeLen.length() ==0)
								{
									strTimeLen ="0";
								}
								// parseInt throws on text that is not digits. The outer catch then
								// ends the whole start silently.
								int iSprayTime = Integer.parseInt(strTimeLen);
								iCurrTimeLen[i-1] = iSprayTime;
								if (iSprayTime > iSprayTimeMax)
								{
									iSprayTimeMax = iSprayTime;
								}
							}
						}
							
						if (strSprayZones == null || strSprayZones.length() == 0)
						{
							BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.now_select_zone));
						}
						else
						{
							if (iSprayTimeMax > 0)
							{
								if (iSprayTimeMax > 0 && iSprayTimeMax <=600)
								{
								    if (VerifyMaxTime(iSprayTimeMax))
								    {
									if (VerifyProhibitTime())
									{
										if (DeviceHttp.QueryOnlineStatus(null, BrilanixApp.mstrMainHostAddr,
												mcurDeviceObject.GetDevCode()))
										{
											String strParam =  BrilanixApp.mstrMainHostAddr+"/api/rest/client/getstatus"+"?&devid="+mcurDeviceID;
											final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(this);
			                                dialog.show();
			                        		JsonObjectRequest jsonRequest = new JsonObjectRequest(strParam, null,
			                        			new Response.Listener<JSONObject>() {
			                        					@Override
			                        					public void onResponse(JSONObject response)
			                        					{						
			                        							dialog.dismiss();
			                        							try
			                        							{
			                        								if (response.getString("error").equals("200"))
			                        									{ 																					
			                        										JSONObject objData =response.getJSONObject("data");
			                        										grade = HttpComm.SafeGetJsonString(objData, "devstatus");
			                        									if(grade !=null)
			                        									{
			                        										if (grade.equalsIgnoreCase("OM"))
			                        										{
			                        												BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.dvice_grade_off));
			                        										}
			                        										else if (grade.equalsIgnoreCase("MWM"))
			                        										{
			                        												BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.dvice_grade_manual));
			                        										}
			                        										else
			                        										{
			                        										// Zones with equal lengths share one command.
			                        										// Example: zones 1, 2 and 3 with lengths 10, 5 and
			                        										// 10 give strTL "10", "5" and strZone "1,3", "2".
			                        										// That sends two RainOnce commands:
			                        										// whichvalve:1,3;howlong:10 and
			                        										// whichvalve:2;howlong:5.
			                        										String[] strZone = new String[]{"","","","",
			                        												"","","","","","","",""};
			                        								               String[] strTL = new String[]{"","","","",
			                        								                	"","","","","","","",""};
			                        								               int i;
			                        								               for (i = 0; i < 12; i ++)
			                        								               {
			                        								            	   if (iSelect[i] ==1 && iStatusNow[i]==0
			                        								            			   && iStatusInline[i]==0 && iCurrTimeLen[i] >0)
			                        								            	   {
			                        								            		   for (int k =0;k< 12;k++)
			                        								            		   {
			                        								            			   // The == test works here because each unfilled slot
			                        								            			   // still holds the same "" literal from the array
			                        								            			   // initializer, and a filled slot is never empty.
			                        								            			   if (strTL[k] == "")
			                        								            			   {
			                        								            				   strTL[k] = ""+iCurrTimeLen[i];
			                        								            				   strZone[k] = ""+(i+1);
			                        								            				   break;
			                        								            			   }
			                        								            			   else if (strTL[k].equalsIgnoreCase(""+iCurrTimeLen[i]))
			                        								            			   {
			                        								            				   strZone[k] = strZone[k]+","+(i+1);
			                        								            				   break;
			                        								            			   }
			                        								            		   }
			                        								            	   }
			                        								               }// for

			                        								               for (i = 0;i<12;i ++)
			                        								               {
			                        								            	   String strCmd = "RainOnce";
			                        								            	   if (strZone[i].length() > 0)
			                        								            	   {
			                        								            		   // The source address and source type are appended to
			                        								            		   // the params string after an "&".
			                        								            		   String strParams = "param:3;type:1;whichvalve:"+strZone[i]
			                                                                                   +";howlong:"+strTL[i] +"&srcip="+getLocalIpAddress()+"&srctype=2";
			                        								            		   String RainOnce = mcurSubHost+"+"+mcurDeviceID+"+"+strCmd+"+"+strParams;
			                        								            		   BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__WATERING_OPEN, mHandler);
			                        								            		   BrilanixApp.IhttpInner.Request(WateringActivity.this, BasicCommand.__WATERING_OPEN, RainOnce);
			                        								            		   // SaveWatering runs once per command sent; every
			                        								            		   // call writes the same values.
			                        								            		   SaveWatering();
			                        								            	   }
			                        								            }
			                        										}
			                        								 }
			                        							}
			                        								else if (response.getString("error").equals("5100"))
			                        								{	                
			                        									BrilanixApp.ShowToast(response.getString("msg"));
			                        								}
			                        							}catch(Exception e)
			                        							{
			                        								e.printStackTrace();
			                        							}
			                        					}
			                        				},new Response.ErrorListener()
			                        				{
			                        					@Override
			                        					public void onErrorResponse(VolleyError error)
			                        				{
			                        					System.out.println("errorresponse==="+error);
			                        				}});
			                        		mQueue.add(jsonRequest);
										}else{
											BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.controller_states));
										}
									}
									else
									{
										// Inside the prohibited window, Yes repeats the online
										// check, status check and grouping above, and No does
										// nothing.
										final Dialog dialog = new AlertDialog.Builder(this).setTitle("Warning").setMessage(
												SettingsActivity.mstrProhibit + 
												" is a restricted time" +
												BrilanixApp.getInstance().getString(R.string.illegal_week_water))
											.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
											{    
											@Override    
											public void onClick(DialogInterface dialog, int which) 
											{            
												if (DeviceHttp.QueryOnlineStatus(null, BrilanixApp.mstrMainHostAddr,
														mcurDeviceObject.GetDevCode()))
												{
													String strParam =  BrilanixApp.mstrMainHostAddr+"/api/rest/client/getstatus"+"?&devid="+mcurDeviceID;
													final CustomeProgressDialog dialogCustome = CustomeProgressDialog.createDialog
															(WateringActivity.this);
													dialogCustome.show();
													JsonObjectRequest jsonRequest = new JsonObjectRequest(strParam, null,
			                                        			new Response.Listener<JSONObject>() {
			                                        					@Override
			                                        					public void onResponse(JSONObject response)
			                                        					{						
			                                        							dialogCustome.dismiss();
			                                        							try
			                                        							{
			                                        								if (response.getString("error").equals("200"))
			                                        									{ 																					
			                                        										JSONObject objData =response.getJSONObject("data");
			                                        										grade = HttpComm.SafeGetJsonString(objData, "devstatus");
			                                        									if(grade !=null)
			                                        									{
			                                        										if (grade.equalsIgnoreCase("OM"))
			                                        										{
			                                        												BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.dvice_grade_off));
			                                        										}
			                                        										else if (grade.equalsIgnoreCase("MWM"))
			                                        										{
			                                        												BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.dvice_grade_manual));
			                                        										}
			                                        										else
			                                        										{
			                                        										String[] strZone = new String[]{"","","","",
			                                        												"","","","","","","",""};
			                                        								               String[] strTL = new String[]{"","","","",
			                                        								                	"","","","","","","",""};
			                                        								               int i;
			                                        								               for (i = 0; i < 12; i ++)
			                                        								               {
			                                        								            	   if (iSelect[i] ==1 && iStatusNow[i]==0
			                                        								            			   && iStatusInline[i]==0 && iCurrTimeLen[i] >0)
			                                        								            	   {
			                                        								            		   for (int k =0;k< 12;k++)
			                                        								            		   {
			                                        								            			   if (strTL[k] == "")
			                                        								            			   {
			                                        								            				   strTL[k] = ""+iCurrTimeLen[i];
			                                        								            				   strZone[k] = ""+(i+1);
			                                        								            				   break;
			                                        								            			   }
			                                        								            			   else if (strTL[k].equalsIgnoreCase(""+iCurrTimeLen[i]))
			                                        								            			   {
			                                        								            				   strZone[k] = strZone[k]+","+(i+1);
			                                        								            				   break;
			                                        								            			   }
			                                        								            		   }
			                                        								            	   }
			                                        								               }// for

			                                        								               for (i = 0;i<12;i ++)
			                                        								               {
			                                        								            	   String strCmd = "RainOnce";	                  								            		  
			                                        								            	   if (strZone[i].length() > 0)
			                                        								            	   {
			                                        								            		   String strParams = "param:3;type:1;whichvalve:"+strZone[i]
			                                                                                                        +";howlong:"+strTL[i] +"&srcip="+getLocalIpAddress()+"&srctype=2";
			                                        								            		   String RainOnce = mcurSubHost+"+"+mcurDeviceID+"+"+strCmd+"+"+strParams;
			                                        								            		   BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__WATERING_OPEN, mHandler);
			                                        								            		   BrilanixApp.IhttpInner.Request(WateringActivity.this, BasicCommand.__WATERING_OPEN, RainOnce);
			                                        								            		   SaveWatering();
			                                        								            	   }
			                                        								            }
			                                        										}
			                                        								 }
			                                        							}
			                                        								else if (response.getString("error").equals("5100"))
			                                        								{	                
			                                        									BrilanixApp.ShowToast(response.getString("msg"));
			                                        								}
			                                        							}catch(Exception e)
			                                        							{
			                                        								e.printStackTrace();
			                                        							}
			                                        					}
			                                        				},new Response.ErrorListener()
			                                        				{
			                                        					@Override
			                                        					public void onErrorResponse(VolleyError error)
			                                        				{
			                                        					System.out.println("errorresponse==="+error);
			                                        				}});
			                                        		mQueue.add(jsonRequest);
												}else{
													BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.controller_states));
												}
											}
										})
							            .setNegativeButton("No", new DialogInterface.OnClickListener()
							            {    
							            @Override    
							            public void onClick(DialogInterface dialog, int which) {} 
							            
							            }).create();// check prohibit time
										
									dialog.show();
									BrilanixApp.setDialogFontSize(dialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
									}
								    }else
								    {
								    	BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.max_watering_time)+" "
                                            +SettingsActivity.miMaxTime+" "+BrilanixApp.getInstance().getString(R.string.max_watering_time_mins));
								    } //VerifyMaxTime()															
								}
								else
								{
									BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.now_reduce_time_60));
								}
							}else
							{
								BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.now_input_time));
							}
						}
						// The buffer is replaced at the end so StopManualWatering and the next
						// start begin with an empty list.
						mstrbfZones = new StringBuffer();
			    }catch(Exception e){}
			}

	/**
	 * Fetches "devstatus" into grade without acting on it. "5100" shows the server's message.
	 */
	private void VolleyGetGarde(String URL)
	{
		final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(this);
		dialog.show();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, null,
			new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response)
					{						dialog.dismiss();
							try
							{
								if (response.getString("error").equals("200"))
									{
										JSONObject objData =response.getJSONObject("data");
										grade = HttpComm.SafeGetJsonString(objData, "devstatus");
								 }
								else if (response.getString("error").equals("5100"))
								{	                
									BrilanixApp.ShowToast(response.getString("msg"));
								}
							}catch(Exception e)
							{
								e.printStackTrace();
							}
					}
				},new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
				{
				}});
		mQueue.add(jsonRequest);
	}
	
	
	private void presetSave()
	{
		// In save mode, a preset tap saves, restores the read-only backgrounds and leaves save
		// mode. Otherwise the tap loads that preset.
		preset1.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				if (presetFlag)
				{										
					SavePresetWatering(1);
					dialogPreset.setVisibility(View.GONE);
					presetSave.setText(BrilanixApp.getInstance().getResources().getString(R.string.touch_save));
					preset1.setBackgroundResource(R.xml.textview_preset_background_read);
					preset2.setBackgroundResource(R.xml.textview_preset_background_read);
					preset3.setBackgroundResource(R.xml.textview_preset_background_read);
					presetFlag = false;
					presetFlagSave = false;
				}
				else
				{
					ReadPresetWatering(1);
				}
			}
		});
		
		preset2.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				if (presetFlag)
				{					
					SavePresetWatering(2);
					dialogPreset.setVisibility(View.GONE);
					presetSave.setText(BrilanixApp.getInstance().getResources().getString(R.string.touch_save));
					preset1.setBackgroundResource(R.xml.textview_preset_background_read);
					preset2.setBackgroundResource(R.xml.textview_preset_background_read);
					preset3.setBackgroundResource(R.xml.textview_preset_background_read);
					presetFlag = false;
					presetFlagSave = false;
				}
				else{
					ReadPresetWatering(2);
				}
			}
		});
		preset3.setOnClickListener(new OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				if (presetFlag)
				{
					SavePresetWatering(3);
					dialogPreset.setVisibility(View.GONE);
					presetSave.setText(BrilanixApp.getInstance().getResources().getString(R.string.touch_save));
					preset1.setBackgroundResource(R.xml.textview_preset_background_read);
					preset2.setBackgroundResource(R.xml.textview_preset_background_read);
					preset3.setBackgroundResource(R.xml.textview_preset_background_read);
					presetFlag = false;
					presetFlagSave = false;
				}
				else
				{
					ReadPresetWatering(3);
				}
			}
		});
	}
		
	/**
	 * Stops every selected zone from 1 to 12, running and waiting ones included, with one
	 * RainClose. The status callback reads the list from the strSprayZones field when the reply
	 * comes. With nothing selected, it shows a toast and sends nothing.
	 */
	private void StopManualWatering()
	{	
		for (int i = 1;i<13;i++)
		{
			if (iSelect[i-1] ==1)
			{
				if (mstrbfZones.length() > 0)
				{
					mstrbfZones.append(","+i);
				}
				else
				{
					mstrbfZones.append(""+i);
				}
			}
		}
		strSprayZones = null;
		if (mstrbfZones.length() > 0)
		{
			strSprayZones = mstrbfZones.toString();
		}
		if (strSprayZones == null || strSprayZones.length() == 0)
		{
			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.now_select_zone));
		}
		else
		{
			String strParam =  BrilanixApp.mstrMainHostAddr+"/api/rest/client/getstatus"+"?&devid="+mcurDeviceID;
			final CustomeProgressDialog dialog = CustomeProgressDialog.createDialog(this);
			dialog.show();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(strParam, null,
            			new Response.Listener<JSONObject>() {
            					@Override
            					public void onResponse(JSONObject response)
            					{						
            							dialog.dismiss();
            							try
            							{
            								if (response.getString("error").equals("200"))
            									{ 																					
            										JSONObject objData =response.getJSONObject("data");
            										grade = HttpComm.SafeGetJsonString(objData, "devstatus");
            									if(grade !=null)
            									{
            										if (grade.equalsIgnoreCase("OM"))
            										{
            												BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.dvice_grade_off));
            										}
            										else if (grade.equalsIgnoreCase("MWM"))
            										{
            												BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.dvice_grade_manual));
            										}
            										else
            										{
            										String strCmd = "RainClose";
            										String strParams = "param:2;type:1;whichvalve:"+strSprayZones;
            										String RainClose = mcurSubHost+"+"+mcurDeviceID+"+"+strCmd+"+"+strParams;
            										BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__WATERING_CLOSE, mHandler);
            										BrilanixApp.IhttpInner.Request(WateringActivity.this, BasicCommand.__WATERING_CLOSE, RainClose);
            								        }
            									}
            								 }
            								else if (response.getString("error").equals("5100"))
            								 {	
            									 BrilanixApp.ShowToast(response.getString("msg"));
            								 }
            							}catch(Exception e)
            							{
            								e.printStackTrace();
            							}
            					}
            				},new Response.ErrorListener()
            				{
            					@Override
            					public void onErrorResponse(VolleyError error)
            				{
            					System.out.println("errorresponse==="+error);
            				}});
            		mQueue.add(jsonRequest);
		}
		mstrbfZones = new StringBuffer();
	}
		
	/**
	 * Converts decimal minutes to "m:s" text by scaling the fraction to seconds by its own number
	 * of digits. Examples: 2.5 gives "2:30" (5*60/10), 2.25 gives "2:15" (25*60/100), 2.05 gives
	 * "2:3" (5*60/100), and 2.0 gives "2:0", which ZeroizeString later shows as "2:00".
	 */
	private String TimeStringfromFloat(float fTime) 
	{
		// String.valueOf prints very large or small floats in exponent form, such as "1.0E7". The
		// fraction "0E7" then fails to parse, DecimalPoint returns 0 and only the whole part "1"
		// is returned.
		String[] strParts = String.valueOf(fTime).split("\\.");
		String strResult = strParts[0];
		if (DecimalPoint(strParts[1]) == 1)
		{
			if (strParts.length > 1)
			{
				String strSeconds =""+Integer.parseInt(strParts[1])*60/(int)Math.pow(10, strParts[1].length());
				strResult +=":"+strSeconds;
			}									
		}
		else if (DecimalPoint(strParts[1]) == 2)
		{
			String strSeconds =""+Integer.parseInt(strParts[1])*60/(int)Math.pow(10, strParts[1].length());
			strResult +=":"+strSeconds;
		}
		return strResult;					
	}
	
	/**
	 * Returns 2 when the digits parse to more than 9, and 1 when they parse to 0 to 9, "05"
	 * included. Returns 0 when they do not parse.
	 */
	private int DecimalPoint(String tenStr)
	{
		int num =0;
		try
		{
			if (Integer.parseInt(tenStr) > 9)
			{
				num =2;
			}
			else
			{
				num =1;
			}
		}catch(Exception e){}
		return num;
	}
	
	/**
	 * Joins the dot-separated parts and parses the result, so "1.2.10" gives 1210. A null or
	 * non-numeric version gives 0.
	 */
	private int getVersionInt(String version)
	{
		int versionNum = 0;		
		if(version != null){
			String versionStr[] = version.split("\\.");
			String versionNumStr="";		
			for(int i=0;i<versionStr.length ;i++){
				versionNumStr = versionNumStr+versionStr[i];		
			}
			try{
				versionNum = Integer.parseInt(versionNumStr);
			}catch(Exception e){}
		}
		return versionNum;		
	}
		 
	/**
	 * Subtracts one second from an "s", "m:s" or "h:m:s" string. Examples: "45" gives "44", "2:30"
	 * gives "2:29", "2:0" gives "1:59", and "1:0" gives "59", since a zero minute part is dropped.
	 * "1:0:0" gives "59:59". The seconds form stops at "0".
	 */
	private String countDownfromString(String strTime)
	{
		String strResult ="";
		if (strTime.length() > 0 && strTime != "0")
		{
			Integer iTH,iTM,iTS;
			String[] str = strTime.split("\\:");
			if (str != null)
			{
				iTH = Integer.valueOf(0);
				iTM = Integer.valueOf(0);
				iTS = Integer.valueOf(0);
			    switch (str.length)
			    {
			    case 1:   
				    iTS = Integer.parseInt(str[0]) - 1;
				    if (iTS <= 0)
				    {
					   iTS = 0;
				    }
				    strResult = iTS.toString();
				    break;
			    case 2:
			        iTS = Integer.parseInt(str[1]) - 1;
				    if (iTS < 0)
				    {
					    iTS = 59;
					    iTM = Integer.parseInt(str[0]) - 1;
				    }
				    else
				    {
					    iTM = Integer.parseInt(str[0]);
				    }
				    if (iTM > 0)
				    {
					   strResult = iTM.toString()+":";
				    }
				    strResult += iTS;
				    break;
			    case 3:
				    iTS = Integer.parseInt(str[2]) - 1;
				    if (iTS < 0)
				    {
					    iTS = 59;
					    iTM = Integer.parseInt(str[1]) - 1;
				    }
				    else
				    {
				    	iTM = Integer.parseInt(str[1]);
				    }
				    if (iTM < 0)
				    {
					   iTM = 59;
					   iTH = Integer.parseInt(str[0]) - 1;
				    }
				    else
				    {
				    	iTH = Integer.parseInt(str[0]);
				    }
				    if (iTH <= 0)
				    {
					    iTH = 0;
				    }
				    if (iTH > 0)
				    {
				       strResult = iTH.toString()+":";
				    }
				    strResult = strResult +iTM.toString()+":"+iTS;
				    break;
				default:
				    break;
				}						
			}
		}
		if (strResult =="0")
		{
			strResult ="";
		}
		return strResult;
	}
	
	/**
	 * Formats a countdown for display. "0" and "" come back unchanged. Seconds alone get a zero
	 * minute ("5" gives "0:05", "45" gives "0:45"), and "m:s" gets two-digit seconds ("2:5" gives
	 * "2:05"). For "h:m:s" only the first two parts are kept.
	 */
	private String ZeroizeString(String strT)
	{
		String strResult ="";
		String[] st;		
		if (!strT.equalsIgnoreCase("0") && !strT.equalsIgnoreCase("") )
		{
			if (!strT.contains(":"))//Time
			{
				strResult = strT;
				if (strT.length()==1)
				{	
					strResult = '0'+strT;
				}
				if (strT.length() > 0)
				{
					strResult = '0'+":"+strResult;
				}
			}
			else
			{
				st =strT.split("\\:");
				if (st.length > 1)
				{
					if (st[1].length()==1)
					{	
						st[1] = '0'+st[1];
					}
					strResult = st[0]+":"+st[1];
				}
			}
			strT = strResult;
		}
		return strT;
	}
		
	 /**
	  * Maps zones 1 to 12 to their length fields; any other number gives null.
	  */
	 private TextView GetTimeLenByZone(int iZone)
	 {
	 	TextView tvZone_TimeLen = null;
	 	 switch (iZone)  
         {  
            case 1:    
                tvZone_TimeLen = tvZone_TimeLen1;  
                break; 
            case 2:    
                tvZone_TimeLen = tvZone_TimeLen2;  
                break; 
            case 3:    
                tvZone_TimeLen = tvZone_TimeLen3;  
                break; 
            case 4:    
                tvZone_TimeLen = tvZone_TimeLen4;  
                break; 
            case 5:    
                tvZone_TimeLen = tvZone_TimeLen5;  
                break; 
            case 6:    
                tvZone_TimeLen = tvZone_TimeLen6;  
                break; 
            case 7:    
                tvZone_TimeLen = tvZone_TimeLen7;  
                break; 
            case 8:    
                tvZone_TimeLen = tvZone_TimeLen8;  
                break; 
            case 9:    
                tvZone_TimeLen = tvZone_TimeLen9;  
                break; 
            case 10:    
                tvZone_TimeLen = tvZone_TimeLen10;  
                break; 
            case 11:    
                tvZone_TimeLen = tvZone_TimeLen11;  
                break;
            case 12:    
                tvZone_TimeLen = tvZone_TimeLen12;  
                break;
            default:    
                break;  
	     }
		return tvZone_TimeLen;
		}
		 
	/**
	 * Maps zones 1 to 12 to their countdown views. It returns null for numbers outside that range,
	 * for zone 8 when the model is "HWN8-100" with a master, and for zone 12 on "HWN12-100" with a
	 * master. The callers shown loop only over non-master zones.
	 */
	private TextView GetTimeTextViewByZone(int iZone)
	{
		TextView tvZone_Time = null;
	   switch (iZone)  
         {  
            case 1:    
                tvZone_Time = tvZone_Time1;  
                break; 
            case 2:    
                tvZone_Time = tvZone_Time2;  
                break; 
            case 3:    
                tvZone_Time = tvZone_Time3;  
                break; 
            case 4:    
                tvZone_Time = tvZone_Time4;  
                break; 
            case 5:    
                tvZone_Time = tvZone_Time5;  
                break; 
            case 6:    
                tvZone_Time = tvZone_Time6;  
                break; 
            case 7:    
                tvZone_Time = tvZone_Time7;  
                break;
            case 8:
            	// The master valve has no countdown view
            	if (model.equalsIgnoreCase("HWN8-100"))
    			{    				
    				if (mbMaster == false)
    				{
    					tvZone_Time = tvZone_Time8;
    				}
    			}
    			 else
    			{
    				tvZone_Time = tvZone_Time8;
    			}   
                break; 
            case 9:    
                tvZone_Time = tvZone_Time9;  
                break; 
            case 10:    
                tvZone_Time = tvZone_Time10;  
                break; 
            case 11:    
                tvZone_Time = tvZone_Time11;  
                break;
            case 12:    
            	// The master valve has no countdown view
            	if (model.equalsIgnoreCase("HWN12-100"))
    			{    				
    				if (mbMaster == false)
    				{
    					tvZone_Time = tvZone_Time12;
    				}
    			}
    			 else
    			{
    				tvZone_Time = tvZone_Time12;
    			}                     
                break; 
            default:    
                 break;   
         }  
	   return tvZone_Time;
	}
	 
	 /**
	  * Passes when the longest requested length is at or below SettingsActivity.miMaxTime.
	  */
	 private boolean VerifyMaxTime(int iSprayTimeMax)
	 {
		 boolean bMaxTime = true;
		 if (iSprayTimeMax > SettingsActivity.miMaxTime)
		 {
			 bMaxTime =false;
		 }
		 return bMaxTime;
	 }

    /**
     * Reads mstrProhibit as "HH:MM-HH:MM" and returns false when the current minute of the day
     * lies strictly inside it. A window whose start is after its end wraps past midnight. For
     * "22:00-06:00" (1320 and 360), 23:30 (1410) is blocked, but 22:00 itself is allowed. Equal
     * start and end block nothing. A malformed string throws.
     */
    private boolean VerifyProhibitTime()
    {
	 boolean bProhibit = true;
	 String[] strpro = SettingsActivity.mstrProhibit.split("\\-");
	 String[] strstart = strpro[0].split("\\:");
	 String[] strend = strpro[1].split("\\:");
	 int iStart = Integer.parseInt(strstart[0])*60 + Integer.parseInt(strstart[1]);
	 int iEnd = Integer.parseInt(strend[0])*60 + Integer.parseInt(strend[1]);
	 Date date = new Date();
	 SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	 String[] strCurTime = df.format(date).split("\\:");
	 int iCurTime =Integer.parseInt(strCurTime[0])*60 + Integer.parseInt(strCurTime[1]);
	 if (iStart < iEnd)
	 {
		 if (iCurTime > iStart && iCurTime < iEnd)
		 {
			 bProhibit =false;
		 }
	 }
	 else if (iStart > iEnd)
	 {
		 if (iCurTime > iStart || iCurTime < iEnd)
		 {
			 bProhibit =false;
		 }
	 }
	 return bProhibit;
   }

		 /**
		  * Returns the Wi-Fi address as dotted text. If that text is empty, it takes a
		  * non-loopback interface address. If still empty, it uses 127.0.0.1. StartManualWatering
		  * sends the result as srcip.
		  */
		 public String getLocalIpAddress() 
		 {
			 String strResult = "";
			 try
			 {
				 WifiManager wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
				 WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				 int ipAddress = wifiInfo.getIpAddress();
				 strResult = intToIp(ipAddress);
				 if (strResult.length() == 0)
				 {
					 for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
					 {
						 NetworkInterface intf = en.nextElement();
						 for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
						 {
							 InetAddress inetAddress = enumIpAddr.nextElement();
							 if (!inetAddress.isLoopbackAddress())
							 {
								 strResult = inetAddress.getHostAddress().toString();
							 }
						 }
					 }
				 }
				 if (strResult.length() == 0)
				 {
					 strResult = "127.0.0.1";
				 }
			 }
			 catch (SocketException ex)
			 {
				 Log.e("WifiPreference IpAddress", ex.toString());
			 }
			 return strResult;
		 }

		 /**
		  * Prints the int's low byte first, then each higher byte, so the least significant byte
		  * becomes the first part. An int of 0 gives four zero parts.
		  */
		 private String intToIp(int i) 
		 {
			 return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
		 }
		 
		/**
		 * Handles ticks from both timers on the main thread. what=2 redraws every zone number's
		 * background from iStatusNow, iStatusInline and iSelect. what=3 refreshes the countdown
		 * views and subtracts one second from the current zone. Until WateringTask sets model,
		 * model.equalsIgnoreCase throws and the final catch drops the tick.
		 */
		final Handler handlerUpdate = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {        		
	        super.handleMessage(msg);  
	        try
	        {
	        	//update running Zone Status
	        	if (msg.what ==2)
	        	{
	        		int iLenth =0;//Zone times
		    		if (model.equalsIgnoreCase("HWN12-100"))
		            {
		    			if (mbMaster)
		    			{
		    				iLenth =11;
		    			}
		    			else
		    			{
		    				iLenth =12;
		    			}
		            }
		    		else
		    		{
		    			if (mbMaster)
		    			{
		    				iLenth =7;
		    			}
		    			else
		    			{
		    				iLenth =8;
		    			}
		    		}
		    		// With a master valve, the master is shown running whenever any other zone
		    		// runs and idle otherwise. iLenth here counts only the non-master zones, 11 or
		    		// 7.
		    		if (mbMaster)
        			{
        				boolean bFound =false;
		    			for (int k =0;k<iLenth;k++)
		    			{
		    				if (iStatusNow[k] > 0)
		    				{
		    					if (model.equalsIgnoreCase("HWN12-100"))
		    					{
		    						iStatusNow[11] =1;
		    					}
		    					else
		    					{
		    						iStatusNow[7] =1;
		    					}
		    					bFound =true;
		    					break;
		    				}
		    			}
		    			if (model.equalsIgnoreCase("HWN12-100"))
		    			{
		    				if (!bFound)
		    				{
		    					iStatusNow[11] =0;
		    				}
		    			}
		    			else
		    			{
		    				if (!bFound)
		    				{
		    					iStatusNow[7] =0;
		    				}
		    			}
        			}
		    		// Counters grow by one per 500 ms tick while a zone runs or waits.
		    		for (int k =0;k<12;k++)
		    		{
		    			if (iStatusNow[k] > 0)
		    			{
		    				iNow[k]++;
		    			}
		    			if (iStatusInline[k] > 0)
		    			{
		    				iInline[k]++;
		    			}
		    		}
                 for (int i = 0;i<12;i++)
    			  {
                TextView tvValve = null;
     		    switch (i+1)
     		    {
     		    case 1:    
                     tvValve = ibtnZone_1;  
                     break; 
                 case 2:    
                     tvValve = ibtnZone_2;  
                     break; 
                 case 3:    
                     tvValve = ibtnZone_3;  
                     break; 
                 case 4:    
                     tvValve = ibtnZone_4;  
                     break; 
                 case 5:    
                     tvValve = ibtnZone_5;  
                     break; 
                 case 6:    
                     tvValve = ibtnZone_6;  
                     break; 
                 case 7:    
                     tvValve = ibtnZone_7;  
                     break;
                 case 8:    
                     tvValve = ibtnZone_8;  
                     break; 
                 case 9:    
                     tvValve = ibtnZone_9;  
                     break; 
                 case 10:    
                     tvValve = ibtnZone_10;  
                     break; 
                 case 11:
                     tvValve = ibtnZone_11;  
                     break;
                 case 12:    
                     tvValve = ibtnZone_12;  
                     break;
                 default:    
                      break;   
     	}
                		 if (iStatusNow[i] > 0)
                		 {
                        if (null != tvValve)
                        {
                        	// The frame is iNow % 4 + 2, so counter values 1, 2, 3 and 4 pick
                        	// valvebk3, valvebk4, valvebk5 and valvebk2, and the animation repeats
                        	// every four ticks.
                        	int iImage = (iNow[i]%4)+2;
                        	if (iImage ==2)
                        	{
                        		tvValve.setBackgroundResource(R.drawable.valvebk2);
                        	}
                        	else if (iImage==3)
                        	{
                        		tvValve.setBackgroundResource(R.drawable.valvebk3);
                        	}
                        	else if (iImage==4)
                        	{
                        		tvValve.setBackgroundResource(R.drawable.valvebk4);
                        	}
                        	else if (iImage==5)
                        	{
                        		tvValve.setBackgroundResource(R.drawable.valvebk5);
                        	}
                        }
                		 }
                		 else if (iStatusInline[i] > 0)
                		 {                           
                                 // A waiting zone keeps the single valvebk2 frame instead of
                                 // animating.
                                 tvValve.setBackgroundResource(R.drawable.valvebk2);
                		 }
                		 else
                		 {
                        if (null != tvValve)
                        {
                                // An idle zone shows whether it is selected for the next command.
                                if (iSelect[i] == 1)
                                {
                                        tvValve.setBackgroundResource(R.drawable.valvebk1);
                                }
                                else
                                {
                                        tvValve.setBackgroundResource(R.drawable.valvebk0);
                                }
                        }
                		 }
    			  }
                }
                //Current Zone Time
             	 else if (msg.what == 3)
               	{
                	int iLenth =0;//Zone times
        	    	if (model.equalsIgnoreCase("HWN12-100"))
        	        {
        	    	    if (mbMaster)
        	    		{
        	    			iLenth =11;
        	    		}
        	    		else
        	    		{
        	    			iLenth =12;
        	    		}
        	        }
        	    	else
        	    	{
	        	    	if (mbMaster)
	  	    			{
	  	    				iLenth =7;
	  	    			}
	        	    	else
		    			{
		    				iLenth =8;
		    			}
        	    	}
                 // Runs from 1 to iLenth inclusive, which covers every zone except the master.
                 // GetTimeTextViewByZone returns a view for each of these.
                 for (int i = 1;i <= iLenth;i++)
				 {	
                	 final TextView tv =GetTimeTextViewByZone(i);
                	 String strCT = mstrTime[i -1];
                	 strCT = ZeroizeString(strCT);  
                	 // ZeroizeString leaves "0" unchanged, so "0" here means the count has reached
                	 // zero. The current zone then shows "-:--" with the timed title, and any
                	 // other zone shows nothing with the plain title.
                	 if (strCT.equalsIgnoreCase("0"))
                	 {
                		 if (i-1 == iCurrTimerZone-1)
                		 {
                			 strCT ="-:--";
                			 wateringTitle.setText(BrilanixApp.getInstance().getResources().getString(R.string.watering_title_time));
                		 }
                		 else
                		 {
                			 strCT ="";
                			 wateringTitle.setText(BrilanixApp.getInstance().getResources().getString(R.string.watering_title));
                		 }
                	 }
                	 if (strCT.length() > 0)
                	 {
                		 strCT ="" + strCT;
                	 }
                	 // Before bTimeStart is set, the current zone shows "-:--" instead of its
                	 // time.
                	 if(i-1 == iCurrTimerZone-1 && !bTimeStart)
				     {
				    	 strCT ="-:--";
				     }
                	 final TextView tvTimeLen =GetTimeLenByZone(i);
                	 // Only running zones show a countdown. Every other zone shows its length
                	 // field instead.
                	 if (strCT.length()>0 && iStatusNow[i-1] ==1)
                	 {	              		 
                		tv.setText(strCT); 
                		tv.setVisibility(View.VISIBLE);
	    			 }
                	 else
                	 {
                          tv.setVisibility(View.INVISIBLE);
                          tvTimeLen.setVisibility(View.VISIBLE);
                	 }
				  }
                // Every case does the same thing, so any current zone from 1 to 12 loses one
                // second per tick. Its slot stays at "0" once reached, since countDownfromString
                // does not go below zero.
                if (iCurrTimerZone > 0)
                {
	               	String strNew = "";
	               	String strTime ="";
	               	switch (iCurrTimerZone)
	               	{
	               		case 1:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 2:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 3:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 4:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 5:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 6:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 7:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 8:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 9:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 10:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 11:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		case 12:
            				strTime = mstrTime[iCurrTimerZone -1];
            				if (strTime.length() > 0)	         	               			
            				{	         	               				
            					strNew = countDownfromString(strTime);
            				}	                                			
	               			break;
	               		default:
	               			break;
	               	}
	               	if (strNew =="0")
	               	{
	               		strNew ="";
	               	}
	               	mstrTime[iCurrTimerZone -1] = strNew;  
                 }
                }
               }
             	catch(Exception e){}
            }  
	    };
	    
	    /**
	     * Shows the length fields and hides the countdown views of non-master zones. On the first
	     * resume model is still null, so the throw is caught and nothing changes. The tick handler
	     * later shows countdowns for running zones.
	     */
	    @Override
		public void onResume()
		{
			super.onResume();
			try  
			{  
				int iLenth =0;//Zone times
					if (model.equalsIgnoreCase("HWN12-100"))
					{
							if (mbMaster)
							{
									iLenth =12;
							}
							else
							{
									iLenth =13;
							}
					}
					else
					{
						if (mbMaster)
						{
								iLenth =8;
						}
						else
						{
								iLenth =9;
						}
					}
					for (int i = 1;i<iLenth;i++)
					{            
					TextView tv = GetTimeLenByZone(i);
					tv.setVisibility(View.VISIBLE);
					tv = GetTimeTextViewByZone(i);
					tv.setVisibility(View.INVISIBLE);
					}			         
	      } catch(Exception e){}  
		}
	    
	  /**
	   * Stops the load task, tells the polling thread to end, and cancels both timers so no new
	   * ticks reach handlerUpdate. A tick message already queued may still be handled.
	   */
	  @Override
	    protected void onDestroy()
	    {
		    super.onDestroy();		   
		    if (null != waterTask && waterTask.getStatus() != AsyncTask.Status.FINISHED)
			{
		    	waterTask.cancel(true);
			}
			mbStopUpdate = true;
			if (null != timerUpdate)
		    {
		    	timerUpdate.cancel();
		    	timerUpdate = null;
		    }
		    if (null != timerCountDown)
		    {
		    	timerCountDown.cancel();
		    	timerCountDown = null;
		    }
	    }
	  
	    /**
	     * Back finishes the screen directly; onDestroy does the cleanup.
	     */
	    @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                        finish();
                        return true;
                }
                else
                {
                        return super.onKeyDown(keyCode, event);
                }
        }
		
	    /**
	     * Loads everything the screen needs for the garden id passed to execute. doInBackground
	     * makes the device queries off the main thread and returns "load finish" only when the
	     * device and a non-empty zone list were found. onPostExecute then builds the screen, or
	     * shows the load-failure text.
	     */
	    public class WateringTask extends AsyncTask<Integer, String, String>
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// The dialog is created only if none exists, and is cleared again on cancel or
				// after loading.
				if (waterPbLog == null)
				{
					waterPbLog = CustomeProgressDialog.createDialog(WateringActivity.this);
					waterPbLog.setMessage("");
					waterPbLog.setCanceledOnTouchOutside(false);
				}
				waterPbLog.show();
			}
			@Override
			protected String doInBackground(Integer... params)
			{
				String strResult = "load failed";
				// A garden id of 0 or less skips the device query, leaving mcurDeviceObject null
				// and the result "load failed".
				if (params[0] > 0)
				{
					mcurDeviceObject = DeviceHttp.QueryDeviceInfobyGarden(null, params[0]);
				}
				if (null != mcurDeviceObject)
				{
					// These static fields are the device id and sub-host that every later status
					// query and command uses.
					mcurDeviceID = mcurDeviceObject.GetDeviceID();
					mcurSubHost = mcurDeviceObject.GetSubHost();
					jsonArray = DeviceHttp.QueryDeviceZones(null,mcurDeviceID);
					JSONArray presetData = DeviceHttp.getDevicePreSetZones(null, mcurDeviceID);
					if (presetData != null)
					{
						// Presets are written to local storage before the zone list is checked, so
						// they are stored even when loading fails afterwards.
						getJsonPresetData(presetData);
					}
					if (jsonArray !=null && jsonArray.length() > 0)
					{
						listItem = getJsonData(jsonArray);
						String strDevCode = mcurDeviceObject.GetDevCode();
						// The master flag, live status, firmware version and model are read only
						// when zones exist. model therefore stays null on a failed load.
						mbMaster = DeviceHttp.QueryMasterStatus(null, strDevCode);
						objZoneStatus = DeviceHttp.QueryZoneStatus(null, mcurSubHost, mcurDeviceID);
						versionStrObj = DeviceHttp.getVersion(WateringActivity.this, 
								BrilanixApp.getCurrUser().GetUserID(), mcurDeviceID);
						version = HttpComm.SafeGetJsonString(versionStrObj, "fwver");
						model = HttpComm.SafeGetJsonString(versionStrObj, "model");
						QueryWateringDays();
						strResult ="load finish";
					}
				}
				return strResult;
			}
			@Override
            protected void onCancelled()
            {
                if (waterPbLog != null)
                {
                	waterPbLog.dismiss();
                	waterPbLog = null;
                }
                super.onCancelled();
            }
			@Override
			protected void onPostExecute(String result)
			{
				try
				{
					if (result.equals("load finish"))
					{
						// Reveals the zone list, tips and controls that stay hidden until a load
						// succeeds.
						loadRemind.setVisibility(View.GONE);
						tipsLayout.setVisibility(View.VISIBLE);
						zones1Layout.setVisibility(View.VISIBLE);
						totalLayout.setVisibility(View.VISIBLE);
						mManualOn.setVisibility(View.VISIBLE);
						// The Volley queue and image loader are created only here, so commands and
						// zone pictures need a finished load.
						mQueue = Volley.newRequestQueue(WateringActivity.this);
						mImageLoader =new ImageLoader(WateringActivity.this);
						// Saved selections are restored first and then trimmed to the live status,
						// so a zone that finished while the screen was closed comes back
						// unselected.
						ReadWateringInfo();					
						if (objZoneStatus != null && objZoneStatus.length() > 0)
						{
							ReadWateringZone();													
						}
						else
						{
							// Without live status, every non-master zone's time and countdown text
							// are cleared.
							int iLenth =0;//Zone times
								if (model.equalsIgnoreCase("HWN12-100"))
								{
										if (mbMaster)
										{
												iLenth =12;
										}
										else
										{
												iLenth =13;
										}
								}
								else
								{
										if (mbMaster)
										{
												iLenth =8;
										}
										else
										{
												iLenth =9;
										}	
								}
							for (int i = 1;i < iLenth;i ++)
							{
								mstrTime[i-1] = "";
								GetTimeTextViewByZone(i).setText("");                     
							}
						}
						// Records which zones have a server image, so the photo popup knows
						// whether to preview the default picture.
						for (int i = 0; i<listItem.size(); i++)
						{
							if (listItem.get(i).get("image").toString().equals(""))
							{
								ifImage[i] = false;
							}
							else
							{
								ifImage[i] = true;
							}							
						}
						fillZoneInformation(listItem);	                               
						// Polling starts last, after the views hold zone data and the timing
						// arrays are set.
						StartListenThread();																			
					}
					else
					{
						loadRemind.setVisibility(View.VISIBLE);
					}	
					// The progress dialog closes on success and on failure alike.
					if (waterPbLog != null)
					{
						waterPbLog.dismiss();
						waterPbLog = null;
					}
				}catch (Exception e) {}
				super.onPostExecute(result);
			}
		}
}
