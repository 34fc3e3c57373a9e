/*
 * Lets the user attach a controller to one garden, or detach it, for the garden whose id and name
 * arrive as intent extras. onCreate reads the garden, highlights parts of the two tip texts and
 * fills the serial field from a device query. It then sets the fields and buttons by whether the
 * garden already has a device. Link and separate requests go out through the app's request channel
 * with mHandler registered for that command, and mHandler reads the server's result code to update
 * the form or move to another activity. The garden id and name, both input fields and both action
 * buttons are static, so every instance and the handler share them.
 */
package com.brilanix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.DeviceObject;
import com.brilanix.comm.GardenObject;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserHttp;
import com.brilanix.comm.UserObject;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

public class DeviceLinkActivity extends BaseActivity	
{
	/**
	 * Static so mHandler reaches the same views; each onCreate reassigns them from the current
	 * layout.
	 */
	private static EditText etSerialCode;
	private static EditText etPassword;
	/**
	 * Chooses what happens after a successful separate: when true, the flag is cleared, the garden
	 * list is refreshed and GardenActivity opens; when false, this form is reset in place.
	 */
	static boolean isDevice = false;
	private String strGardenName;
	private Button btnBack;
	private static Button btnDevLink;
	private static Button btnDevSperate;
	private Button btnDevName;
	private EditText etGardenName;
	/**
	 * Garden being handled, parsed from the "gardenid" extra; RefreshUI, both requests and the
	 * follow-up intents all read it.
	 */
	private static int mcurGardenID = 0;
	private TextView gardenName;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_link);

		Intent intent = super.getIntent();
		if (intent != null)
		{
			// The id comes as a string extra (GardenManageActivity sends String.valueOf of the int
			// id) and is parsed back to int here.
			String strgardenid= intent.getStringExtra("gardenid");
			mcurGardenID = Integer.parseInt(strgardenid);
			mcurGardenName = intent.getStringExtra("gardenName");
		}

		etSerialCode = (EditText) findViewById(R.id.etSerialCode);
		etPassword = (EditText) findViewById(R.id.etPassword);
		gardenName=(TextView) findViewById(R.id.gardenName);
		TextView tips = (TextView) findViewById(R.id.tv_devlink_tip);
		TextView tips_below=(TextView) findViewById(R.id.tv_devlink_tip_below);
		// Finds the support address in the layout's tip text and colours exactly that substring
		// blue, its end being start plus the address length.
		String tipText = tips.getText().toString();
		int emailStart = tipText.indexOf("support@brilanix.com");
		int emailEnd = emailStart + "support@brilanix.com".length();
		android.text.SpannableStringBuilder style = new android.text.SpannableStringBuilder(tipText);
		style.setSpan(new ForegroundColorSpan(Color.BLUE), emailStart, emailEnd, android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tips.setText(style);
		
		String tipBelowText = tips_below.getText().toString();
		// The lower tip gets a teal background behind the word "Register", located the same way.
		int registerStart = tipBelowText.indexOf("Register");
		int registerEnd= registerStart + "Register".length();
		SpannableStringBuilder style1 = new SpannableStringBuilder(tipBelowText);
		style1.setSpan(new BackgroundColorSpan(Color.rgb(19, 218, 206)), registerStart, registerEnd, android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tips_below.setText(style1);
		
		gardenName.setText(mcurGardenName);
		// Font size is picked from the name's length so that longer names get a different
		// dimension.
		textSize(mcurGardenName,gardenName);

		// init runs before RefreshUI, so the serial field already shows a linked device's code
		// when the fields are disabled.
		init();

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// RefreshUI looks the buttons up itself, so it can run before the static button fields
		// below are assigned.
		RefreshUI();
		
		 btnDevLink=(Button) findViewById(R.id.btn_Device_Link);	
		 btnDevLink.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){					
					// Taps that come too quickly show a toast and send nothing, so the link
					// request is not sent twice.
					if(BrilanixApp.FrequencyControl.isFastDoubleClick()){
						BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
						return;
					}
					DeviceLink();
				}				
			});
		
		 btnDevSperate=(Button) findViewById(R.id.btn_Device_Separate);	
		 btnDevSperate.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Separating asks for confirmation first; only "Yes" calls DeviceSeparate, and
					// "No" just closes the dialog.
					Dialog dialog =new AlertDialog.Builder(DeviceLinkActivity.this)
					              .setMessage(BrilanixApp.getInstance().getString(R.string.account_remove_dialog))
					              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {								
								      public void onClick(DialogInterface dialog, int which) {									
									  DeviceSeparate();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {								
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create();
					dialog.show();
					BrilanixApp.setDialogFontSize(dialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
				}
			});
		 
		    btnDevName=(Button) findViewById(R.id.btn_Device_Separate_edit_name);	
		 	btnDevName.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Uses the static garden id, so the edit screen opens for the same garden
					// shown here.
					String strGardenID=String.valueOf(DeviceLinkActivity.mcurGardenID);
					if (strGardenID.length()>0){
					Intent intent=new Intent(DeviceLinkActivity.this,GardenManageEditActivity.class);
					intent.putExtra("gardenid", strGardenID);
					startActivity(intent);
				}
				}				
			});
	}
	
	/**
	 * Picks one of five dimensions by name length: up to 20, 21–30, 31–40, 41–50 and over 50
	 * characters; a 25-character name, for example, gets gardenName_byte_size_20.
	 */
	private void textSize(String strName,TextView tvZoneName){				
		if (strName.length() <= 20) {
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_10));
		} else if (strName.length() <= 30 && strName.length() > 20) {
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_20));
		} else if (strName.length() <= 40 && strName.length() > 30) {
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_30));
		} else if (strName.length() <= 50 && strName.length() > 40) {
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_40));
		} else  {
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_50));
		}
	}
	
	
	/**
	 * Sets the form to the linked or unlinked state from the cached user's garden. With a device,
	 * both inputs and the link button are disabled, their hints are blanked and separate is
	 * enabled. Without one, the reverse applies and the hints are restored. Any exception, such as
	 * no current user or no garden with this id, is swallowed and leaves the views unchanged.
	 */
	private void RefreshUI()
	{
		try {
			UserObject user = BrilanixApp.getCurrUser();
			GardenObject garden = user.FindGardenByID(mcurGardenID);
			DeviceObject dev = garden.GetDevice();
			EditText etSerialCode = (EditText) findViewById(R.id.etSerialCode);
			EditText etPassword = (EditText) findViewById(R.id.etPassword);
			Button btnDeviceLink = (Button) findViewById(R.id.btn_Device_Link);
			Button btnDeviceSep = (Button) findViewById(R.id.btn_Device_Separate);
			if (dev != null)
			{
				etSerialCode.setEnabled(false);
				etPassword.setEnabled(false);
				etPassword.setHint("");
				etSerialCode.setHint("");
				btnDeviceLink.setEnabled(false);
				btnDeviceSep.setEnabled(true);
				// Backgrounds follow enablement: the enabled button gets button_backgroud and the
				// disabled one gets button_background_enable.
				btnDeviceLink.setBackgroundResource(R.drawable.button_background_enable);
				btnDeviceSep.setBackgroundResource(R.xml.button_backgroud);
			} else {
				etSerialCode.setEnabled(true);
				etPassword.setEnabled(true);
				etPassword.setHint("Code at Setting LCD");
				etSerialCode.setHint("S/N of Controller");
				btnDeviceLink.setEnabled(true);
				btnDeviceSep.setEnabled(false);
				btnDeviceLink.setBackgroundResource(R.xml.button_backgroud);
				btnDeviceSep.setBackgroundResource(R.drawable.button_background_enable);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Asks for the device bound to this garden and, if there is one, puts its code in the serial
	 * field; the password field is not filled.
	 */
	private void init()
	{
		DeviceObject objDevice = DeviceHttp.QueryDeviceInfobyGarden(this, mcurGardenID);

		if (objDevice != null)
		{
			String strDeviceCode = objDevice.GetDevCode();
			etSerialCode.setText(strDeviceCode);
		}
	}
	

	// 连接设备与花园
	protected void DeviceLink()
	{
		// Nothing is sent unless both fields are non-empty; otherwise a toast asks for input.
		// Without a current user the method returns silently.
		String strSerialCode = etSerialCode.getText().toString();
		String strPassword = etPassword.getText().toString();
		UserHttp currUser = BrilanixApp.getCurrUser();
		if (currUser == null) { return; }
		int iUserID = currUser.GetUserID();
		if (strSerialCode.length() > 0 && strPassword.length() > 0)
		{
			// Joins user id, garden id, serial and password with "+"; for example user 7, garden
			// 12, serial AB1 and password 999 give "7+12+AB1+999".
			String manualDevice= iUserID + "+" + mcurGardenID + "+"+ strSerialCode + "+" + strPassword;
			// The handler is registered for this command before the request, so the reply is
			// routed to mHandler.
			BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__MANUAL_DEVICE_LINK, mHandler);
			BrilanixApp.IhttpInner.Request(this, BasicCommand.__MANUAL_DEVICE_LINK, manualDevice);
		}else {
			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.add_device_input));
		}
	}

	// 删除设备与花园的链接
	protected void DeviceSeparate()
	{
		// Queries the bound device again instead of reading the serial field. The request is sent
		// only when its code is non-empty and the user id is non-zero; otherwise nothing happens
		// and no message is shown.
		DeviceObject objDevice = DeviceHttp.QueryDeviceInfobyGarden(this, mcurGardenID);
		if (objDevice != null)
		{
			String strDeviceCode = objDevice.GetDevCode();
			UserHttp currUser = BrilanixApp.getCurrUser();
			if (currUser == null) { return; }
			int iUserID = currUser.GetUserID();
			if (strDeviceCode.length() > 0 && iUserID != 0)
			{
				// Payload is "userId+deviceCode", e.g. "7+AB1".
				String deviceSeparate = iUserID + "+" + strDeviceCode;
				BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__REMOVE_DEVICE_LINK, mHandler);
				BrilanixApp.IhttpInner.Request(this, BasicCommand.__REMOVE_DEVICE_LINK, deviceSeparate);
			}
		}
	}

	/**
	 * Replies carry the command in arg1 and the server's result code as a String in obj; each
	 * branch calls endWaiting before it examines the code.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// 1015: 连接设备的结果
			if (msg.arg1 == BasicCommand.__MANUAL_DEVICE_LINK)
			{
				HttpComm.endWaiting();
				String strError = (String) msg.obj;
				// "200" means linked; "2004" and "2007" get their own toasts, and any other code
				// shows a generic retry toast.
				if (strError.equals("200"))
				{
					// 重新加载用户的花园列表
					UserHttp.RefreshUserGardenList();
					RefreshUI();
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.add_device_suc));

					// On success this screen opens DeviceControlActivity for the same garden,
					// passing its id and name, and then finishes, so Back does not return to this
					// form.
					Intent intent = new Intent(DeviceLinkActivity.this, DeviceControlActivity.class);
					String strGradenid = String.valueOf(DeviceLinkActivity.mcurGardenID);
					intent.putExtra("gardenid", strGradenid);
					intent.putExtra("onclick", "unOnclick");
					intent.putExtra("mStrGardenName", mcurGardenName);
					startActivity(intent);
					
					finish();

				} else if (strError.equals("2004"))
				{
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.add_device_donotmatch));
				} else if (strError.equals("2007"))
				{
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.add_device_associated));
				} else
				{
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
				}
			} 
			// 1016: 删除设备链接的结果
			else if (msg.arg1 == BasicCommand.__REMOVE_DEVICE_LINK)
			{
				HttpComm.endWaiting();
				String strError = (String) msg.obj;
				if (strError.equals("200"))
				{
					// After a removal, either jump to GardenActivity or reset this form without
					// re-reading the garden. The reset clears and enables both inputs, enables
					// link, disables separate and swaps the backgrounds to match the unlinked
					// branch of RefreshUI.
					if(isDevice){
						isDevice = false;
						UserHttp.RefreshUserGardenList();
						startActivity(new Intent(DeviceLinkActivity.this, GardenActivity.class));
					}else{
					etSerialCode.setText("");
					etPassword.setText("");
					etSerialCode.setHint("S/N of Controller");
					etPassword.setHint("Code at Setting LCD");
					etSerialCode.setEnabled(true);
					etPassword.setEnabled(true);
					btnDevLink.setEnabled(true);
					btnDevSperate.setEnabled(false);
					btnDevLink.setBackgroundResource(R.xml.button_backgroud);
					btnDevSperate.setBackgroundResource(R.drawable.button_background_enable);
					UserHttp.RefreshUserGardenList();
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.remove_device));
					}
				} else
				{
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
				}
			}
		}
	};
	/**
	 * Garden name from the "gardenName" extra, shown in the title view and forwarded to
	 * DeviceControlActivity.
	 */
	private static String mcurGardenName;
}
