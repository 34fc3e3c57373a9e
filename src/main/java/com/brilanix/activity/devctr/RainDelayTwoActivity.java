/*
 * Screen for setting a rain delay, in hours, on the device that belongs to a garden, and for
 * showing a live countdown of the delay the device reports. onCreate reads the garden id and runs
 * DelayTask, which looks up the device in the background and keeps its id and subhost in fields.
 * On success the controls appear and a worker thread starts; every 10 seconds it reads the
 * remaining delay and posts it to handlerTimeDelay, which restarts TimerDelay to draw HH : MM :
 * SS. Apply checks the hours against a firmware-dependent cap and sends the delay in minutes, with
 * the reply coming back to the same handler. onDestroy cancels the task, ends polling and stops
 * the timer.
 */
package com.brilanix.activity.devctr;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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

public class RainDelayTwoActivity extends BaseActivity {

	private EditText etDelayTimeHour;
	private TextView mtvDelayTime;
	private Button btnMinus,btnPlus,btnApply;
	
	private LinearLayout delayHour,tipsLayout,setDelayHour;
	private RelativeLayout days;
	private TextView loadPlant;
	
	private TextView oneDay;
	private TextView twoDay;
	private TextView threeDay;
	
	private int mcurGardenID;
	private String mcurSubHost;
	private int mcurDeviceID;

	private DeviceObject mcurDeviceObject = null;
	private float currentTime=0;
	private TimerDelay mTimerDelay;
	private CustomeProgressDialog delayPbDialog;
	
	 private DelayTask delayTask;
	private static final int  SET=1;
	boolean mbDelayUpdate = true;
	private boolean threeFlag=true,threeFlagClick=false;
	private boolean twoFlag=true,twoFlagClick=false;
	private boolean oneFlag=true,oneFlagClick=false;
	private int versionInt;
	private JSONObject versionInfo,strData;
	private String model;
	@Override
    public void onCreate(Bundle saveinstanceState)
    {
		super.onCreate(saveinstanceState);
		setContentView(R.layout.devctr_raindelay_two);
		
		//获得从外部传入的值gardenID
		String strgardenid = super.getIntent().getStringExtra("gardenid");
		// getStringExtra gives null when the extra is absent, and Integer.parseInt then throws
		// NumberFormatException, so the caller must pass a numeric "gardenid".
		mcurGardenID=Integer.parseInt(strgardenid);
		delayTask = new DelayTask();
		// execute() runs onPreExecute at once, so the dialog shows before init(); onPostExecute
		// runs on the main thread after onCreate returns, when the views it touches are already
		// bound.
		delayTask.execute(mcurGardenID);
		
		init();
		EditDelayTimeClickListener();//添加数量变化监听事件
		//添加应用按钮监听事件
		btnApply.setOnClickListener(new OnClickListener()
		{
		@Override
		public void onClick(View arg0) 
		{
			ApplyRainDelay();
		}}); 
		
		  Button btnBack= (Button) findViewById(R.id.btnBack);
		  btnBack.setOnClickListener(new OnClickListener()
			{
			@Override
			public void onClick(View arg0) 
			{
				// Cancelling makes the task finish in onCancelled, which dismisses the dialog, so
				// onPostExecute never starts the polling thread.
				delayTask.cancel(true);
				RainDelayTwoActivity.this.finish();
			}
			});
		  
		  oneDay.setOnClickListener(new OnClickListener(){
	  		@Override
	  		public void onClick(View arg0){
	  			   // 获取当前系统时间  
                Date date = new Date(System.currentTimeMillis());  
                SimpleDateFormat format           
                        = new SimpleDateFormat("HH");  
                String strHour = format.format(date);  
                int curHour = Integer.parseInt(strHour); 
                // Hours to the next midnight by the device clock, minutes ignored: at 15:40 this
                // gives 24-15 = 9.
                int delayHours=24-curHour;
	  			etDelayTimeHour.setText(""+delayHours);
	  		}
	  	});
		  
		  twoDay.setOnClickListener(new OnClickListener(){
		  		@Override
		  		public void onClick(View arg0){
		  			   // 获取当前系统时间  
	                Date date = new Date(System.currentTimeMillis());  
	                SimpleDateFormat format           
	                        = new SimpleDateFormat("HH");  
	                String strHour = format.format(date);  
	                int curHour = Integer.parseInt(strHour); 
	                // One more day than the single-day button: at 15:40, 24-15+24 = 33.
	                int delayHours=24-curHour+24;
		  			etDelayTimeHour.setText(""+delayHours);
		  		}
		  	});
		  
		  threeDay.setOnClickListener(new OnClickListener(){
		  		@Override
		  		public void onClick(View arg0){
		  			   // 获取当前系统时间  
	                Date date = new Date(System.currentTimeMillis());  
	                SimpleDateFormat format           
	                        = new SimpleDateFormat("HH");  
	                String strHour = format.format(date);  
	                int curHour = Integer.parseInt(strHour); 
	                // Two more days than the single-day button: at 15:40, 24-15+48 = 57.
	                int delayHours=24-curHour+48;
		  			etDelayTimeHour.setText(""+delayHours);
		  		}
		  	});
	} 
	
   /**
    * 初始化组件
    */
	private void init()
	{	
		tipsLayout = (LinearLayout)findViewById(R.id.layout_tips);
		setDelayHour=(LinearLayout)findViewById(R.id.layout_time_hour);
		delayHour=(LinearLayout)findViewById(R.id.delayHour);
		days = (RelativeLayout)findViewById(R.id.days);
		loadPlant = (TextView)findViewById(R.id.load_delay);
		oneDay = (TextView)findViewById(R.id.one_days);
		twoDay = (TextView)findViewById(R.id.two_days);
		threeDay = (TextView)findViewById(R.id.three_days);
		
		 
		 
		btnMinus  = (Button) findViewById(R.id.btnMinus);
		btnPlus = (Button) findViewById(R.id.btnPlus);
		etDelayTimeHour = (EditText) findViewById(R.id.etDelayTimeHour);
		mtvDelayTime = (TextView) findViewById(R.id.tvDelayTime);
		// Starting at "0" gives the plus and minus buttons a number to parse.
		etDelayTimeHour.setText("0");
		btnApply = (Button) findViewById(R.id.btnApply);
		Calendar c = Calendar.getInstance();  
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		c.get(Calendar.DAY_OF_WEEK);
		
	}
	
    /**
	* 延时时间变化监听事件
	*/
	private void EditDelayTimeClickListener()
	{
		btnPlus.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				String strtime=etDelayTimeHour.getText().toString();
				if(strtime!=null&&strtime.length()>0)
				{
					int iTime=Integer.parseInt(strtime);
					
					// Steps by 4 below 68, then by 1 up to 72, and stops there: 66 → 70 → 71 → 72
					// → 72.
					if (iTime < 68)
					{
						String strTime=String.valueOf(iTime+4);
						etDelayTimeHour.setText(strTime);
					}
					else if ((iTime >= 68) && (iTime < 72))
					{
						String strTime=String.valueOf(iTime+1);
						etDelayTimeHour.setText(strTime);	
					}
				}
			}
		});
		
		btnMinus.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View arg0) 
			{
				String strtime=etDelayTimeHour.getText().toString();
				if(strtime!=null&&strtime.length()>0)
				{
					int iTime=Integer.parseInt(strtime);	
					// Mirrors plus: steps by 4 above 4, then by 1 down to 0, which stays: 6 → 2 →
					// 1 → 0.
					if (iTime > 4)
					{
						String strTime=String.valueOf(iTime-4);
						etDelayTimeHour.setText(strTime);					
					}
					else if ((iTime > 0) && (iTime <= 4))
					{
						String strTime=String.valueOf(iTime-1);
						etDelayTimeHour.setText(strTime);	
					}
				}
			}
		});	
	}
	
	/**
	 * 获取版本号
	 * @param version
	 */
	private int getVersion(String version){
		// Joins the dot-separated parts and parses the digits, so "2.3.3" becomes 233; a null or
		// non-numeric version is caught and yields -1.
		int VerSionNum = -1; 
		try {
			String [] versionParts = version.split("\\.");  
			String output = "";  
			for (String string : versionParts) { 
				output += string;  
			}  
			VerSionNum = Integer.parseInt(output);  
		} catch (Exception e) {
		}
		return VerSionNum;
	}
	/**
	 * 应用点击延时
	 */
	private void ApplyRainDelay()
	{
		int iH = 0;
		String strtimeHour=etDelayTimeHour.getText().toString();
		if((strtimeHour!=null)&&(strtimeHour.length()>0))
			iH = Integer.parseInt(strtimeHour);
		
		//获取版本号
		versionInfo = DeviceHttp.getVersion(this,BrilanixApp.getCurrUser().GetUserID(), mcurDeviceID);
		String version = HttpComm.SafeGetJsonString(versionInfo, "fwver"); 
		versionInt = getVersion(version);
		
		// Firmware 233 or newer allows up to 120 hours; older firmware, or a version that failed
		// to parse (-1), is capped at 72.
		if(versionInt >= 233)
		{
			if (iH > 120)
			{
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.max_delay120));
				return;
			}
		}
		else
		{
			if (iH > 72)
			{
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.max_delay72));
				return;
			}
		}
		
		// The hours are sent as minutes in a "deviceID+minutes" string: device 57 with 3 hours
		// gives "57+180".
		int iDelayTime = iH*60;
		String UpdateRainDelay = mcurDeviceID+"+"+iDelayTime;
		// The handler is registered before the request goes out; its handleMessage treats a
		// message with arg1 equal to __RAINDELAY_TIME and a String obj as the reply.
		BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__RAINDELAY_TIME, handlerTimeDelay);
		BrilanixApp.IhttpInner.Request(RainDelayTwoActivity.this, BasicCommand.__RAINDELAY_TIME,UpdateRainDelay);
	}
	
	private void StartThread()
	{
		// Cleared here and set again in onDestroy, which ends the polling loop below. Each screen
		// has its own flag.
		mbDelayUpdate = false;
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				while(mbDelayUpdate == false)
				{
					try
					{
						String strTime = DeviceHttp.GetRainDelayTime(RainDelayTwoActivity.this,mcurDeviceID);
						// The reported value is in seconds and is converted to milliseconds. A
						// null or non-numeric value throws here and goes to the catch block, so no
						// message is sent for that poll.
						long lTime = Long.parseLong(strTime);	
						lTime = lTime * 1000;
				       
				        if(strTime!=null&&strTime.length()>0)
				        {
				        	//设置延时间隔时间
				            Message msg = handlerTimeDelay.obtainMessage(SET,lTime);
				            handlerTimeDelay.sendMessage(msg); 
				        }
				        // Each poll restarts the countdown from the device's value, so the display
				        // is corrected every 10 seconds. The flag is only checked after the sleep.
				        Thread.sleep(1000*10);//10秒
					}
					catch(Exception e)
					{
						// A failed poll waits as long, rather than polling again at once.
						try { Thread.sleep(1000*10); } catch (InterruptedException ie) { }
					}
				}
			}
		}).start();
	} 
	/**
	 * handlers 设置计时器间隔时间
	 */
	final Handler handlerTimeDelay = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {		         		          
				case SET: {
					//传递过来毫秒数
		    		long lDelayTime = Long.parseLong(msg.obj.toString());	             
					// The old timer is cancelled first so that only one countdown writes to
					// mtvDelayTime.
					if(mTimerDelay!=null)
						mTimerDelay.cancel();
					mTimerDelay = new TimerDelay(lDelayTime, 1000);
					mTimerDelay.start();
				}
				break;
				
				default:
					break;
			}
			
			if(msg.arg1 == BasicCommand.__RAINDELAY_TIME)
			{
				HttpComm.endWaiting();
				// A status of "200" means the command was accepted; any other String status shows
				// the try-again message.
				if(((String)msg.obj).equals("200"))
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandsentsuccessed));//"命令下发成功"
				else
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));//"请稍后再试"
			}	
		}
	};
	
	
	/*
	 * 倒计时
	 */
	
	private class TimerDelay extends CountDownTimer {

		public TimerDelay(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// The display is reset to zero when the countdown runs out.
			mtvDelayTime.setText("00 : 00 : 00");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 3725000 ms is 3725 s, which splits into 1 h and 125 s, then 2 m 5 s, and shows "01 :
			// 02 : 05".
			long iTime = millisUntilFinished / (1000); // sec
        	long iH = iTime/3600;
        	long iTmp = iTime % 3600;
        	long iM = iTmp / 60;
        	long iS = iTmp % 60;        	

        	String strH = String.valueOf(iH);
        	DecimalFormat dfH=new DecimalFormat("00");
        	// The "00" pattern pads to at least two digits, so delays of 100 hours or more show
        	// three.
        	strH = dfH.format(Integer.parseInt(strH));
        	
        	String strM = String.valueOf(iM);
        	DecimalFormat dfM=new DecimalFormat("00");
        	strM = dfM.format(Integer.parseInt(strM));
        	
        	String strS = String.valueOf(iS);
        	DecimalFormat dfS=new DecimalFormat("00");
        	strS = dfS.format(Integer.parseInt(strS));        	
        	
        	mtvDelayTime.setText(strH+" : "+strM+" : "+strS);
		}
	}
	
	/**
	 * 销毁时停止查询线程和计时器
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling keeps a late onPostExecute from starting the poll. Setting the flag ends the
		// poll loop after its current sleep, and cancelling the timer stops ticks from writing to
		// the finished screen.
		delayTask.cancel(true);
		mbDelayUpdate = true;
	
		//销毁计时器
		if(mTimerDelay!=null)
		{
			mTimerDelay.cancel();
			mTimerDelay = null;
		}	
	}
	
	/**
	 * Query Device info by Garden
	 *
	 */
	
	public class DelayTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			// The field is set back to null after each dismiss, so every run builds a fresh
			// dialog.
			if (delayPbDialog == null) {
				delayPbDialog = CustomeProgressDialog
						.createDialog(RainDelayTwoActivity.this);
				delayPbDialog.setMessage("Loading...");
				delayPbDialog.setCanceledOnTouchOutside(false);
			}

			// 显示进度框
			delayPbDialog.show();
			BrilanixApp.setDialogFontSize(delayPbDialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			String strresult = "load fail";
			
			
			// A garden id of 0 or less skips the lookup, so mcurDeviceObject stays null and the
			// result is "load fail".
			if(params[0] > 0)
			{
				//先获取设备信息----------------------------------------------------------------
				mcurDeviceObject = DeviceHttp.QueryDeviceInfobyGarden(RainDelayTwoActivity.this, params[0]);
				
			}
			//获取设备信息
			if(mcurDeviceObject != null)
			{					
				// These fields are written on the background thread and read on the UI and poll
				// threads only after onPostExecute has run.
				mcurDeviceID = mcurDeviceObject.GetDeviceID();
				mcurSubHost = mcurDeviceObject.GetSubHost();
				
				strresult = "load finish";
			}

			
			return strresult;
		}

		
		@Override
		protected void onCancelled() {
			
			if(delayPbDialog!=null)
			{
				delayPbDialog.dismiss();
				delayPbDialog = null;
			}
			
			super.onCancelled();
		}


		@Override
		protected void onPostExecute(String result) {
			// Only a successful lookup reveals the delay controls and starts polling; a failure
			// leaves loadPlant visible.
			if(result.equals("load finish"))
			{
				tipsLayout.setVisibility(View.VISIBLE);
				setDelayHour.setVisibility(View.VISIBLE);
				delayHour.setVisibility(View.VISIBLE);
				mtvDelayTime.setVisibility(View.VISIBLE);
				days.setVisibility(View.VISIBLE);
				
				loadPlant.setVisibility(View.GONE);

				StartThread();
			}
			else
			{
				loadPlant.setVisibility(View.VISIBLE);
			}

			// The dialog is dismissed on both the success and the failure path.
			if(delayPbDialog!=null)
			{
				delayPbDialog.dismiss();
				delayPbDialog = null;
			}
			super.onPostExecute(result);
		}
	}
	
}
