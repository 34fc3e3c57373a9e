/*
 * A form for opening a new support ticket with a priority spinner, a type spinner and a message.
 * Submitting, guarded against fast double taps, builds one "+"-joined string: user id, phone,
 * title, encoded message, priority text and 1-based type. It registers mHandler for the submit
 * command, then sends the request. The reply is always shown as a toast. Only a reply equal to the
 * app's own success string closes the form and opens a new ticket list screen.
 */
package com.brilanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserHttp;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChatNewQuestion extends BaseActivity {

	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_question);

		Spinner spPriority = (Spinner)findViewById(R.id.spinner_priority); 
		
		// The form starts at priority index 1 and type index 0.
		if (spPriority != null)
			spPriority.setSelection(1);

	   Spinner spType = (Spinner)findViewById(R.id.spinner_type);  
		if (spType != null)
			spType.setSelection(0);
		
		EditText etMessage = (EditText)findViewById(R.id.content);
		etMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
		
		Button btnSubmit = (Button) findViewById(R.id.Send_Ticket);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
				} 
				else
					SubmitNewTicket();
			}
		});
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				finish(); 
			}
		});
		
	}
	
	/**
	 * With no current user nothing happens. A user id of 0 or less gives "try again later", and an
	 * empty message gives a prompt to enter one; neither sends anything.
	 */
	private void SubmitNewTicket()
	{
		String strPriority="";
		int iType = 0;
		String strMessage="";

		UserHttp currUser = BrilanixApp.getCurrUser();
		if (currUser != null) {
			int iUserID = currUser.GetUserID();
			String strPhone = currUser.GetPhone();
			String strCall = currUser.GetTitle();
		
		  	Spinner spPriority =(Spinner)findViewById(R.id.spinner_priority); 
		  	if (spPriority != null)
		  		strPriority = spPriority.getSelectedItem().toString();
		
		  	Spinner spType = (Spinner)findViewById(R.id.spinner_type);  
		  	// The type is sent 1-based, so the first spinner entry is sent as 1.
		  	if (spType != null)
		  		iType = spType.getSelectedItemPosition()+1;
		  			
		  	EditText etMessage = (EditText)findViewById(R.id.content);
		  	String strInput = etMessage.getText().toString();

	        try {
	          //编码; spaces as %20, not '+', which splits the request's fields
	          strMessage = URLEncoder.encode(strInput, "UTF-8").replace("+", "%20");
	        }
	        catch (UnsupportedEncodingException e) {
	          // On failure strMessage stays "", which leads to the empty-message toast below.
	          e.printStackTrace();
	        }
	        
			if (iUserID > 0)
			{
				if (strMessage != null && strMessage.length() > 0) {
					// For user 5, phone P, title T, message "hi there", priority "High" and the
					// first type, this builds "5+P+T+hi%20there+High+1". The phone, title and
					// priority are not encoded.
					String chatSubmitStr = iUserID + "+" + strPhone + "+" + strCall + "+" + strMessage + "+" + strPriority + "+" + iType;
		            // Registered before the request so the submit reply is routed to mHandler.
		            BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__SUBMIT_NEW_TICKET, mHandler);
		            BrilanixApp.IhttpInner.Request(ChatNewQuestion.this, BasicCommand.__SUBMIT_NEW_TICKET, chatSubmitStr);
				} 
				else { 
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.new_qustion_input));
				}
			}
			else
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_tryagainlater));
		}

	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.arg1 == BasicCommand.__SUBMIT_NEW_TICKET){	
				HttpComm.endWaiting();
				String strResult = (String) msg.obj;
				BrilanixApp.ShowToast(strResult);
				// The reply text must equal the app's success string exactly; any other text keeps
				// the form open with the input intact.
				if (strResult.equals(BrilanixApp.getInstance().getString(R.string.new_qustion_successfully))){

					// The new ChatActivity fetches the ticket list when it is created, so the new
					// ticket appears there.
					finish();
					startActivity(new Intent(ChatNewQuestion.this,ChatActivity.class));
				}
			}
		}
	};

}
