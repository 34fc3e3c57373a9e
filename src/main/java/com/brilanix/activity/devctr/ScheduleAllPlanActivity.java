/*
 * Loads every schedule of one device's program and shows them as a list under a header row.
 * onCreate reads the device and program identifiers from the launching intent and starts
 * AllPlanTask. That task fetches the schedules and program names over HTTP off the UI thread,
 * turns each schedule into a display map with getAllPlanInfo, and hands the list to
 * ScheduleAllPlanAdapter. The raw schedule array stays in scheduleAllPlan so that tapping a row
 * can pass that schedule's JSON to ScheduleUpdateActivity.
 */
package com.brilanix.activity.devctr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAllPlanActivity extends BaseActivity{
	private String modeStr;
	private String devidStr;
	private String mcurDeviceCode;
	private String mbMasterStr;
	private String versionStr;
	private ListView planList;
	/**
	 * Raw schedules as returned by the server, written by the background task; row clicks index
	 * into this array rather than into the display list.
	 */
	private JSONArray scheduleAllPlan;
	private JSONArray programNameArr;
	/**
	 * Display maps keyed zonename, tag, weeks and start_times; getAllPlanInfo appends to this same
	 * list and returns it.
	 */
	private ArrayList<HashMap<String, Object>> planAllArr;
	private String programName;
	private CustomeProgressDialog planDialog;
	private AllPlanTask task;
	private TextView tvProgramName;
	/**
	 * Screen width in pixels, passed to the adapter to size its three columns.
	 */
	private int width;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Display display =getWindowManager().getDefaultDisplay();  
		width = display.getWidth(); 
		
		Intent intent=super.getIntent();
		modeStr=intent.getStringExtra("mode");
		devidStr=intent.getStringExtra("devid");
		mcurDeviceCode = intent.getStringExtra("devcode");
		mbMasterStr = intent.getStringExtra("mbMaster");
		versionStr =  intent.getStringExtra("version");
		
		setContentView(R.layout.schedule_all_plan);
		Button backBtn = (Button)findViewById(R.id.btnBack);
		planList = (ListView) findViewById(R.id.All_plan);
		tvProgramName =(TextView) findViewById(R.id.programName);
		
		if(null==planAllArr){
			planAllArr = new ArrayList<HashMap<String,Object>>();
		}
		
		task = new AllPlanTask();
		task.execute(devidStr);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				String schedule = null;
				String zoneNum = null;
				// Row 0 is the header row; list rows are offset by one
				if(position != 0){
					try {
						// The tapped row's whole schedule is serialized and handed on as a string
						// extra, and its num field becomes the zone number.
						schedule = scheduleAllPlan.getJSONObject(position-1).toString();
						zoneNum = scheduleAllPlan.getJSONObject(position-1).get("num").toString();
						Intent intUpdate = new Intent(ScheduleAllPlanActivity.this,ScheduleUpdateActivity.class);
						intUpdate.putExtra("schedule", schedule);
						intUpdate.putExtra("deviceid", devidStr);
						intUpdate.putExtra("zonenum", zoneNum);
		    			intUpdate.putExtra("program", modeStr);
		    			intUpdate.putExtra("version", versionStr);
		    			intUpdate.putExtra("devcode", mcurDeviceCode);
		    			intUpdate.putExtra("mbMaster", mbMasterStr);
						startActivity(intUpdate);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		// If the load is still running, cancelling sends the task to onCancelled instead of
		// onPostExecute, so the list is not filled on a destroyed activity.
		task.cancel(true);
		if(planDialog != null){
			planDialog.dismiss();
			planDialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Scans every entry and keeps the name of the last one whose id equals modeStr ignoring case;
	 * returns an empty string when none matches, and an entry missing id or name is skipped after
	 * its exception is logged.
	 */
	public String getProgramName(JSONArray programInfo){
		String strName="";
		for(int i=0;i<programInfo.length();i++){
			try {
				JSONObject programInfos=programInfo.getJSONObject(i);
				String id=programInfos.getString("id");
				if(id.equalsIgnoreCase(modeStr)){
					strName=programInfos.getString("name");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return strName;
	}
	
	/**
	 * When tag is "0", weeks holds comma-separated day digits 0 to 6 that become names, so "1,3,5"
	 * becomes "Mon,Wed,Fri" and other digits are dropped; any other tag keeps weeks as given.
	 * times holds comma-separated start-duration pairs whose start is parsed as mm:ss and
	 * zero-padded, so "7:5-10,12:30-5" becomes "07:05-10,12:30-5".
	 */
	public ArrayList<HashMap<String, Object>> getAllPlanInfo(JSONArray planAllInfo){
		// Both buffers are shared across entries and emptied after each one, so text from one
		// schedule never carries into the next.
		StringBuffer weekDay = new StringBuffer();
		StringBuffer strTimeBuffer = new StringBuffer();
		for(int i=0; i<planAllInfo.length(); i++){
			try {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject plan_all_jsonobj=planAllInfo.getJSONObject(i);
				String zoneName=plan_all_jsonobj.getString("zonename");
				map.put("zonename", zoneName);
				String tag=plan_all_jsonobj.getString("tag");
				map.put("tag", tag);
				String week=plan_all_jsonobj.getString("weeks");
				if(tag.equalsIgnoreCase("0")){
					String[] weekStr = week.split("\\,");
					for(int j=0;j<weekStr.length;j++){
						if(weekStr[j].equalsIgnoreCase("0")){
							if(weekDay.length()<=0){
								weekDay.append("Sun");
							}else{
								weekDay.append(",Sun");
							} 
						}else if(weekStr[j].equalsIgnoreCase("1")){
							if(weekDay.length()<=0){
								weekDay.append("Mon");
							}else{
								weekDay.append(",Mon");
							} 
						}else if(weekStr[j].equalsIgnoreCase("2")){
							if(weekDay.length()<=0){
								weekDay.append("Tue");
							}else{
								weekDay.append(",Tue");
							} 
						}else if(weekStr[j].equalsIgnoreCase("3")){
							if(weekDay.length()<=0){
								weekDay.append("Wed");
							}else{
								weekDay.append(",Wed");
							} 
						}else if(weekStr[j].equalsIgnoreCase("4")){
							if(weekDay.length()<=0){
								weekDay.append("Thur");
							}else{
								weekDay.append(",Thur");
							} 
						}else if(weekStr[j].equalsIgnoreCase("5")){
							if(weekDay.length()<=0){
								weekDay.append("Fri");
							}else{
								weekDay.append(",Fri");
							} 
						}else if(weekStr[j].equalsIgnoreCase("6")){
							if(weekDay.length()<=0){
								weekDay.append("Sat");
							}else{
								weekDay.append(",Sat");
							} 
						}
					}
					map.put("weeks", weekDay.toString());
					weekDay.delete(0, weekDay.length());
				}else{
					map.put("weeks", week);
				}
				String times =plan_all_jsonobj.getString("times");
				String[] timeStr = times.split("\\,");
				for(int k=0;k<timeStr.length;k++){
					String strTime;
					// A pair without a hyphen makes timeStrHour[1] throw below, which leaves the
					// whole entry out of the list through the catch.
					String[] timeStrHour=timeStr[k].split("\\-");
					SimpleDateFormat format = new SimpleDateFormat("mm:ss");
					Date sd=format.parse(timeStrHour[0]);
					// Zero-pad both fields to two digits
					if(sd.getMinutes()<10&&sd.getSeconds()<10){
						strTime="0"+sd.getMinutes()+":0"+sd.getSeconds();
					}else if(sd.getMinutes() < 10)
					{
						strTime="0"+sd.getMinutes()+":"+sd.getSeconds();
					}else if (sd.getSeconds() < 10)
					{
						strTime=sd.getMinutes()+":0"+sd.getSeconds();
					}else
					{

						// Both fields already have two digits here, so the text is kept as
						// received.
						strTime=timeStrHour[0];
					}
					
					if(strTimeBuffer.length()<=0){
							strTimeBuffer.append(strTime+"-"+timeStrHour[1]);
							
					}else{
						strTimeBuffer.append(","+strTime+"-"+timeStrHour[1]);
					}
				}
				
				map.put("start_times", strTimeBuffer.toString());
				strTimeBuffer.delete(0, strTimeBuffer.length());
				planAllArr.add(map);
			
			} catch (Exception e) {
				// the dropped entry's times must not lead the next entry's
				strTimeBuffer.delete(0, strTimeBuffer.length());
			}
				
		}
		return planAllArr;
	}
	
	
	/**
	 * The background step returns one of three tokens, sucessful, no or fail, which onPostExecute
	 * matches to choose between filling the list and showing a toast.
	 */
	class AllPlanTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(null == planDialog){
				planDialog = CustomeProgressDialog.createDialog(ScheduleAllPlanActivity.this);
				planDialog.setMessage("");
				planDialog.setCanceledOnTouchOutside(false);
			}
			planDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String flag = "sucessful";
			try {
				// A non-numeric device id throws here and ends in fail before any request is made.
				int iDevID=Integer.parseInt(params[0]);
				scheduleAllPlan = DeviceHttp.GetDevSchedulesbyProgramDetail(ScheduleAllPlanActivity.this,params[0]);
				programNameArr = DeviceHttp.GetDevProgramName(ScheduleAllPlanActivity.this,iDevID);
				if(programNameArr != null){
					programName= getProgramName(programNameArr);
				}
				if(null != scheduleAllPlan && scheduleAllPlan.length() > 0){
				 planAllArr=getAllPlanInfo(scheduleAllPlan);
				}else{
					// An empty array means the device has no schedules and is reported as no,
					// while a null array counts as a failed load.
					flag = (null != scheduleAllPlan) ? "no" : "fail";
				}
			} catch (Exception e) {
				flag = "fail";
			}
			return flag;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(planDialog != null){
				planDialog.dismiss();
				planDialog = null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equalsIgnoreCase("sucessful")){
				tvProgramName.setText(programName);
				ScheduleAllPlanAdapter adapter = new ScheduleAllPlanAdapter(ScheduleAllPlanActivity.this, planAllArr, width);
				planList.setAdapter(adapter);
			}else if(result.equalsIgnoreCase("no")){
				BrilanixApp.ShowToast("No plan currently.");
			}else if(result.equalsIgnoreCase("fail")){
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.load_failed));
			}
			// The field is cleared after dismissal so onDestroy and onCancelled skip a dialog that
			// is already gone.
			if(planDialog != null){
				planDialog.dismiss();
				planDialog = null;
			}
		}
	}
}
