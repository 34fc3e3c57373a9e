/*
 * Collects a sub account email and an auth checkbox, then sends them as one "+"-joined string with
 * the add command. mHandler is registered for that command first, and when the reply arrives it
 * shows the result text, closes this screen and starts a new list screen.
 */
package com.brilanix.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

public class AuthAccountAddActivity extends BaseActivity{
	
	private CheckBox btnAuthStatus;

	private EditText etSubAccEmail;

	private Button btnBack;
	private Button btn_OK;

	/**
	 * Sent as the third field: "1" while the box is unchecked (the start state), "0" once it is
	 * checked.
	 */
	private String AuthStatusFlag = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authaccadd);	

		btnAuthStatus = (CheckBox)findViewById(R.id.auth_status);	

		etSubAccEmail = (EditText)findViewById(R.id.etSubAccEmail);	

		etSubAccEmail.setTypeface(Typeface.DEFAULT);
		etSubAccEmail.setTextSize(14);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				finish(); 
			}
		});

		btn_OK = (Button)findViewById(R.id.btn_Sure_Pic);
		btn_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				 
				insertSubAccount();
			}
		});

		btnAuthStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AuthStatusFlag = "0";
				}else{
					AuthStatusFlag = "1";
				}
			}
		});	
	
	}
	
	/**
	 * An empty email only shows a toast and sends nothing. For user 5, email E and the box
	 * unchecked, the body is "5+E+1".
	 */
	public void insertSubAccount(){
		String strSunAccEmail = etSubAccEmail.getText().toString();
		int iUserID = BrilanixApp.getCurrUser().GetUserID();

		if (strSunAccEmail != null && strSunAccEmail.length() >0){
						
			String addSubStr = iUserID + "+" + strSunAccEmail + "+" + AuthStatusFlag ;			
			
            // Registering before the request ensures the add reply is routed to mHandler.
            BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__ADD_SUBACCUTO_CLOUD, mHandler);
            BrilanixApp.IhttpInner.Request(AuthAccountAddActivity.this, BasicCommand.__ADD_SUBACCUTO_CLOUD, addSubStr);

		}
		else { 
			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.input_subacc_email));
		}
	}

	private Handler mHandler = new Handler(){	
		
        @Override
        public void handleMessage(Message msg){ 
			// Only the add command's reply is handled; msg.obj holds the result text shown to the
			// user.
			if(msg.arg1 == BasicCommand.__ADD_SUBACCUTO_CLOUD){	
				// close the progress bar dialog		
				HttpComm.endWaiting();
				String strAddSubResult = (String) msg.obj;	
				BrilanixApp.ShowToast(strAddSubResult);
				// Finishes first and then starts a new list screen, so that list screen reads the
				// user's sub accounts again.
				finish();	
				startActivity(new Intent(AuthAccountAddActivity.this,AuthAccountActivity.class));
			}
		}
	};
		
    
}
