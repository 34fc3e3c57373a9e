/*
 * Shows and sets a watering delay for the device of one garden. On create, DelayTask loads the
 * device by garden id. On success it reveals the hour controls and starts a thread that polls the
 * remaining delay every ten seconds and posts it to handlerTimeDelay, which restarts the
 * TimerDelay countdown. Plus, minus and day buttons only edit the hour field; Apply checks it
 * against a firmware-dependent limit and sends it as minutes. The infinite toggle sends a device
 * parameter through DelayInfiniteTask and, when switched off, also clears the delay. isDelay is
 * shared by the toggle, the countdown and the task results to pick which time view shows.
 */
package com.brilanix.activity.devctr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.DeviceObject;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class RainDelayActivity extends BaseActivity{

	/**
	 * Stops this screen's polling thread; each screen has its own, so a screen opened again does
	 * not revive the thread of one already closed.
	 */
	boolean mbDelayUpdate = true;
	private int mcurGardenID;
	/**
	 * Set by DelayTask on its worker thread and read by the click handlers and the poll loop; it
	 * stays 0 until the device loads.
	 */
	private int mcurDeviceID;
	private String mcurSubHost;
	private DeviceObject mcurDeviceObject;
	private String devcode;
	/**
	 * True while the infinite option is on. When it is on, the countdown text is hidden and
	 * mtvDelayFTime is shown instead.
	 */
	private boolean isDelay = false;
	private DelayTask delayTask;
	private CustomeProgressDialog delayPbDialog;
	private TextView loadPlant;
	private LinearLayout tipsLayout,setDelayHour,delayHour;
	private RelativeLayout delayYYView,days;
	private TextView oneDay,twoDay,threeDay;
	private String model;
	/**
	 * Taken from the intent and used only to decide whether the infinite row is shown; the
	 * 72/120-hour limit uses versionInt, read from the device.
	 */
	private int version;
	private Button btnMinus,btnPlus,btnApply,btnInifiniteView;
	private JSONObject strData;
	private EditText etDelayTimeHour;
	private TextView mtvDelayTitleView;
	private TextView mtvDelayTime,mtvDelayFTime;
	private JSONObject versionInfo;
	private int versionInt;
	/**
	 * The what code of the poll thread's messages that carry the remaining delay in milliseconds.
	 */
	private static final int SET = 1;
	private TimerDelay mTimerDelay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devctr_raindelay);
		
		Intent intent = super.getIntent();
		String strgardenid = intent.getStringExtra("gardenid");
		// The isDelay extra must be present, since equals is called on it; only the exact text "1"
		// turns the flag on.
		if(intent.getStringExtra("isDelay").equals("1")){
			this.isDelay = true;
		}else{
			this.isDelay=false;
		}
		devcode = intent.getStringExtra("devcode");
		
		version = Integer.parseInt(intent.getStringExtra("version")); 
		
		this.mcurGardenID = Integer.parseInt(strgardenid);
		
		// execute request
		delayTask = new DelayTask();
		// execute runs onPreExecute at once on this thread, but onPostExecute only runs later on
		// the UI thread, so the views bound by init below are set before it touches them.
		delayTask.execute( this.mcurGardenID );
		
		init();
		
		EditDelayTimeClickListener();
		
		btnApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// apply settings
				ApplyRainDelay();
			}
		});
		// back
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delayTask.cancel(true);
				finish();
			}
		});
		oneDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date = new Date(System.currentTimeMillis()); 
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
				String strdate = sdf1.format(date); 
				int curHour = Integer.parseInt(strdate);
				// Counts the hours left until midnight in the device's own time zone; at 15:00
				// this gives 24 - 15 = 9.
				int delayHours = 24-curHour;
				etDelayTimeHour.setText(delayHours+"");
			}
		});
		threeDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date = new Date(System.currentTimeMillis()); 
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
				String strdate = sdf1.format(date); 
				int curHour = Integer.parseInt(strdate);
				// At 15:00 this gives 24 - 15 + 72 + 24 = 105.
				int delayHours = 24-curHour+72+24;
				etDelayTimeHour.setText(delayHours+"");
			}
		});
		twoDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date = new Date(System.currentTimeMillis()); 
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
				String strdate = sdf1.format(date); 
				int curHour = Integer.parseInt(strdate);
				// At 15:00 this gives 24 - 15 + 48 = 57, which is the hours up to the end of the
				// day after tomorrow.
				int delayHours = 24-curHour+48;
				etDelayTimeHour.setText(delayHours+"");
			}
		});
		
	}
	
	private void init(){
		tipsLayout = (LinearLayout)findViewById(R.id.layout_tips);
		setDelayHour = (LinearLayout)findViewById(R.id.layout_time_hour);
		delayHour = (LinearLayout)findViewById(R.id.delayHour);
		delayYYView = (RelativeLayout)findViewById(R.id.layout_master_valve);
		days = (RelativeLayout)findViewById(R.id.days);
		loadPlant = (TextView)findViewById(R.id.load_delay);
		oneDay = (TextView)findViewById(R.id.one_days);
		twoDay = (TextView)findViewById(R.id.two_days);
		threeDay = (TextView)findViewById(R.id.three_days);
		mtvDelayTitleView = (TextView)findViewById(R.id.title);
		
		btnMinus = (Button)findViewById(R.id.btnMinus);
		btnPlus = (Button)findViewById(R.id.btnPlus);
		btnInifiniteView = (Button)findViewById(R.id.btn_mastervalve);
		etDelayTimeHour = (EditText)findViewById(R.id.etDelayTimeHour);
		mtvDelayTime=(TextView)findViewById(R.id.tvDelayTime);
		mtvDelayFTime=(TextView)findViewById(R.id.tvDelayfTime);
		etDelayTimeHour.setText("0");
		
		btnApply = (Button)findViewById(R.id.btnApply);
		
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		c.get(Calendar.DAY_OF_WEEK);
		// Firmware 242 and above gets the infinite row and the longer title.
		if(version>=242){
			this.delayYYView.setVisibility(View.VISIBLE);
			this.mtvDelayTitleView.setText("Delay watering up to a maximum of 120 hours or infinite.");
		}else{
			this.delayYYView.setVisibility(View.GONE);
			this.mtvDelayTitleView.setText("Delay watering up maximum of 120 hours.");
		}
		if(isDelay){
			this.btnInifiniteView.setBackgroundResource(R.drawable.btn_sub);
		}else{
			this.btnInifiniteView.setBackgroundResource(R.drawable.btn_unsub);
		}
	}
	private void EditDelayTimeClickListener(){
		this.btnPlus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String strtime = etDelayTimeHour.getText().toString();
					if(strtime != null && strtime.length()>0 ){
						int iTime = Integer.parseInt(strtime);
							// Below 68 the step is 4 hours, and from 68 to 119 it is 1 hour, so
							// the field stops at 120. For example, 66 goes to 70, then 71. Text
							// that is not a number throws in parseInt.
							if(iTime < 68){
							String strTime = String.valueOf(iTime + 4);
							etDelayTimeHour.setText(strTime);
							}else if(iTime>=68&&iTime<120){
								String strTime = String.valueOf(iTime + 1);
								etDelayTimeHour.setText(strTime);
							}
					}
					
				}
		});
		this.btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String strtime = etDelayTimeHour.getText().toString();
				if(strtime != null && strtime.length()>0 ){
					int iTime = Integer.parseInt(strtime);
					// Above 4 the step is 4, and from 1 to 4 it is 1, so 6 goes to 2, then 1, then
					// 0; 0 stays 0.
					if( iTime > 4 ){
						
						String strTime = String.valueOf(iTime - 4);
						etDelayTimeHour.setText(strTime);
					}else if(iTime>0&&iTime<=4){
						String strTime = String.valueOf(iTime-1);
						etDelayTimeHour.setText(strTime);
					}
				}
				
			}
		});
		this.btnInifiniteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching off sends parameter 0 and also sets the delay to 0 minutes. Switching
				// on only sends parameter 1. isDelay flips after the task starts, but the task's
				// onPostExecute runs later on the UI thread and so already sees the new value.
				if(isDelay){
					btnInifiniteView.setBackgroundResource(R.drawable.btn_unsub);
					new DelayInfiniteTask().execute(0);
					
					String s = mcurDeviceID+"+"+"0";
					String strtimeHour = "0";
					int iH =0;
					if(strtimeHour != null && strtimeHour.length()>0 ){
						iH = Integer.parseInt(strtimeHour);
					}
					versionInfo = DeviceHttp.getVersion(RainDelayActivity.this, BrilanixApp.getCurrUser().GetUserID(), 
							mcurDeviceID);
					
					String version = HttpComm.SafeGetJsonString(versionInfo, "fwver");
					versionInt = getVersion(version);
					if(versionInt>=233&&iH>120){
						BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.max_delay120));
					}else if(versionInt<233&&iH>72){
						BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.max_delay72));
					}else{
						// Stops the running countdown and shows zeros, so the old time is not
						// shown while the clear request is pending.
						if(mTimerDelay!=null){
							mTimerDelay.cancel();
							mTimerDelay = null;
						}
						mtvDelayTime.setText("00 : 00 : 00");
						int iDelayTime = iH*60;
						String UpdateRainDelays = mcurDeviceID+"+"+iDelayTime;
						// 1011: set rain delay request
						BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__RAINDELAY_TIME, handlerTimeDelay);
						BrilanixApp.IhttpInner.Request(RainDelayActivity.this,
								BasicCommand.__RAINDELAY_TIME, UpdateRainDelays);
					}
					isDelay = false;
				}else{
					btnInifiniteView.setBackgroundResource(R.drawable.btn_sub);
					new DelayInfiniteTask().execute(1);
					isDelay = true;
				}
			}
		});
	}
	
	/**
	 * Joins the dotted parts into one number, so "2.4.2" gives 242 and "2.3.10" gives 2310. Any
	 * exception, such as from letters or a null string, leaves -1, which falls under the 72-hour
	 * limit.
	 */
	private int getVersion(String version){
		int VerSionNum = -1;
		try
		{
   		    String[] versionParts = version.split("\\.");
   		    String versionNumStr = "";
   		    for (int i = 0; i < versionParts.length; i++) {
				versionNumStr+=versionParts[i];
			}
   			VerSionNum = Integer.parseInt(versionNumStr);
		}
		catch (Exception e)
		{
			// unparsable version stays -1
		}
		
		return VerSionNum;
	}

	/**
	 * Created on the UI thread, so messages from the poll thread are handled there and may touch
	 * views.
	 */
	final Handler handlerTimeDelay = new Handler(){  
	        public void handleMessage(Message msg) {  
	                switch (msg.what) {  
	                case SET:  
	            		// Replaces any running countdown, so each poll result restarts the display
	            		// from the device's value rather than letting two timers tick.
	            		long lDelayTime = Long.parseLong(msg.obj.toString());  
	            		if(mTimerDelay != null){
	            			mTimerDelay.cancel();          			
	            		}
	            		mTimerDelay = new TimerDelay(lDelayTime,1000);
	            		mTimerDelay.start();
	            		break;
	                }  
	                // This check is separate from the switch and is keyed on arg1 matching the
	                // command code. obj "200" selects the success toast, and anything else selects
	                // the retry toast.
	                if (msg.arg1 == BasicCommand.__RAINDELAY_TIME) {
						HttpComm.endWaiting();
						if (msg.obj.equals("200")){
							BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandsentsuccessed));
						}else{
							BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
						}
					}
	        };  
	};
	
	private class TimerDelay extends CountDownTimer {
		public TimerDelay(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			if(isDelay){
				mtvDelayFTime.setVisibility(View.VISIBLE);
				mtvDelayTime.setVisibility(View.GONE);
			}else{
				mtvDelayFTime.setVisibility(View.GONE);
				mtvDelayTime.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {
			long iHour = 0,iMinute=0,iSecond=0,iTmp=0;
			
			// Splits the milliseconds into hours, minutes and seconds. For example, 3,725,000 ms
			// is 3725 s, which gives 1 h, 125 s % 60 = 2 min and 5 s, shown as "01 : 02 : 05". The
			// "00" pattern pads to two digits, and 100 hours or more prints three digits.
			iSecond = millisUntilFinished/1000;
			iHour = iSecond/3600;
			iTmp = iSecond%3600;
			iMinute = iTmp/60;
			iTmp = iTmp%60;
			iSecond = iTmp;
			
			String strHour = String.valueOf(iHour);
			DecimalFormat dfHour = new DecimalFormat("00");
			strHour = dfHour.format(Integer.parseInt(strHour));
			
			String strMinute = String.valueOf(iMinute);
			DecimalFormat dfMinute = new DecimalFormat("00");
			strMinute = dfMinute.format(Integer.parseInt(strMinute));
			
			String strSecond = String.valueOf(iSecond);
			DecimalFormat dfSecond = new DecimalFormat("00");
			strSecond = dfSecond.format(Integer.parseInt(strSecond));
			// While infinite is on, each tick keeps the countdown hidden instead of writing it.
			if(isDelay){
				mtvDelayFTime.setVisibility(View.VISIBLE);
				mtvDelayTime.setVisibility(View.GONE);
			}else{
				mtvDelayFTime.setVisibility(View.GONE);
				mtvDelayTime.setVisibility(View.VISIBLE);
				mtvDelayTime.setText(strHour+" : "+strMinute+" : "+strSecond);
			}
		}
	}
	private void ApplyRainDelay(){
		
		String strtimeHour = etDelayTimeHour.getText().toString();
		int iH =0;
		// An empty field counts as 0 hours.
		if(strtimeHour != null && strtimeHour.length()>0 ){
			iH = Integer.parseInt(strtimeHour);
		}
		versionInfo = DeviceHttp.getVersion(RainDelayActivity.this, BrilanixApp.getCurrUser().GetUserID(), 
				mcurDeviceID);
		
		String version = HttpComm.SafeGetJsonString(versionInfo, "fwver");
		versionInt = getVersion(version);
		// Firmware 233 and above allows 120 hours and older firmware allows 72, so 100 hours is
		// refused on version 232 but sent on 233.
		if(versionInt>=233&&iH>120){
			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.max_delay120));
		}else if(versionInt<233&&iH>72){
			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.max_delay72));
		}else{
			// The device takes minutes, so 5 hours goes out as "<deviceId>+300".
			int iDelayTime = iH*60;
			String UpdateRainDelay = mcurDeviceID+"+"+iDelayTime;
			BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__RAINDELAY_TIME, handlerTimeDelay);
			BrilanixApp.IhttpInner.Request(RainDelayActivity.this,
					BasicCommand.__RAINDELAY_TIME, UpdateRainDelay);
		}
	}
	private void StartThread(){
		// Cleared before the thread starts so that the loop's first check does not exit at once.
		mbDelayUpdate =  false;
		new Thread(new Runnable()  
	    {  
	        public void run()  
	        {  
	        	// Prepares a Looper on this worker thread before the loop starts.
	        	Looper.prepare();  
	            
	            while (true)  
	            {     
	            	if (mbDelayUpdate)
	            		break;   
                  
	            	try 
	                {  
	            		String strTime = DeviceHttp.GetRainDelayTime(RainDelayActivity.this, mcurDeviceID);
	            		// A null or non-numeric reply throws here and goes to the catch, so the
	            		// length check only sees parsed values. The reply is in seconds and is
	            		// scaled to milliseconds for the timer.
	            		long lTime = Long.parseLong(strTime)*1000;
	            		if(strTime != null && strTime.length() > 0 ){	            		
			                Message msg = handlerTimeDelay.obtainMessage(SET, Long.valueOf(lTime));  
			                handlerTimeDelay.sendMessage(msg); 
	            		}
	                     
	                    // Polls every ten seconds; the stop flag is only checked between sleeps,
	                    // so the thread can outlive the screen by up to that long.
	                    Thread.sleep(1000*10);  
	                }   
	                catch (Exception e)
	                {  
	                	// A failed poll waits as long, rather than polling again at once.
	                	try { Thread.sleep(1000*10); } catch (InterruptedException ie) { }
	                }                  
	            }   
	        }  
	    }).start();  
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the load, stops the poll loop and the countdown so that nothing updates the
		// views of a destroyed screen.
		delayTask.cancel(true);	
		mbDelayUpdate = true;
		if(mTimerDelay!=null){
			mTimerDelay.cancel();
			mTimerDelay=null;
		}
	}
	
	public class DelayTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog field is shared with DelayInfiniteTask; the field is reused if it is
			// already set and set to null again when dismissed.
			if (delayPbDialog == null) {
				delayPbDialog = CustomeProgressDialog
						.createDialog(RainDelayActivity.this);
				delayPbDialog.setMessage("Loading...");
				delayPbDialog.setCanceledOnTouchOutside(false);
			}
			delayPbDialog.show();
			BrilanixApp.setDialogFontSize(delayPbDialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			String backValue;
			// With a garden id of 0 or less no query is made and mcurDeviceObject keeps its
			// earlier value, which is null on first load, giving "load fail".
			if (params[0] > 0) {
				mcurDeviceObject = DeviceHttp.QueryDeviceInfobyGarden(
						RainDelayActivity.this, params[0]);
			}
			
			if (mcurDeviceObject != null) {
				mcurDeviceID = mcurDeviceObject.GetDeviceID();
				mcurSubHost = mcurDeviceObject.GetSubHost();
				backValue = "load finish";
			}else{
				backValue = "load fail";
			}
			
			return backValue;
		}
		@Override
		protected void onCancelled() {
			// A cancelled task gets no onPostExecute, so the dialog must be closed here.
			if (delayPbDialog != null) {
				delayPbDialog.dismiss();
				delayPbDialog = null;
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			
			// Controls are revealed and polling starts only on success; on failure the load
			// message stays and nothing polls.
			if (result.equals("load finish")){
				tipsLayout.setVisibility(View.VISIBLE);
				setDelayHour.setVisibility(View.VISIBLE);
				delayHour.setVisibility(View.VISIBLE);
				mtvDelayTime.setVisibility(View.GONE);
				mtvDelayFTime.setVisibility(View.GONE);
				days.setVisibility(View.VISIBLE);
				loadPlant.setVisibility(View.GONE);
				StartThread();
			}else{
				loadPlant.setVisibility(View.VISIBLE);
			}
			if (delayPbDialog != null) {
				delayPbDialog.dismiss();
				delayPbDialog = null;
			}
			super.onPostExecute(result);
		}
	}
	
	public class DelayInfiniteTask extends AsyncTask<Integer, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (delayPbDialog == null) {
				delayPbDialog = CustomeProgressDialog
						.createDialog(RainDelayActivity.this);
				delayPbDialog.setMessage("Loading...");
				delayPbDialog.setCanceledOnTouchOutside(false);
			}
			delayPbDialog.show();
			BrilanixApp.setDialogFontSize(delayPbDialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// The parameter is 1 to turn infinite on or 0 to turn it off, sent with the device
			// code from the intent.
			String backValue = DeviceHttp.setdevparam(RainDelayActivity.this, String.valueOf(params[0]), devcode);
			// Only this exact reply counts as success and is mapped to "finish"; any other reply
			// text is passed on and shown as the toast.
			if(backValue.equals("\u6210\u529f")){
				backValue = "finish";
			}
			return backValue;
		}
		
		@Override
		protected void onCancelled() {
			if (delayPbDialog != null) {
				delayPbDialog.dismiss();
				delayPbDialog = null;
			}
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (delayPbDialog != null) {
				delayPbDialog.dismiss();
				delayPbDialog = null;
			}
			if (result.equals("finish")){
				// Shows the time view that matches the infinite flag as it stands after the click.
				if(isDelay){
					mtvDelayFTime.setVisibility(View.VISIBLE);
					mtvDelayTime.setVisibility(View.GONE);
				}else{
					mtvDelayFTime.setVisibility(View.GONE);
					mtvDelayTime.setVisibility(View.VISIBLE);
				}
				BrilanixApp.ShowToast("success");
			}else{
				BrilanixApp.ShowToast(result);
			}
			super.onPostExecute(result);
		}
	}
}
