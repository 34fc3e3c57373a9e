/*
 * Runs the sign-in screen, where a ViewFlipper holds three pages (sign-in at index 0,
 * forgot-password at 1, sign-up at 2) and the buttons move between them with slide animations.
 * Sign-in runs the WaitingProgress AsyncTask, which calls UserHttp on a background thread, stores
 * the user globally in BrilanixApp and opens GardenActivity on success. Password reset and sign-up
 * each start a plain Thread and post the server's reply back to the UI thread as a dialog. Once
 * onCreate finishes building the views, a version check starts through a Handler on the main
 * thread.
 */
package com.brilanix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brilanix.R;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserHttp;
import com.brilanix.config.DataHelper;
import com.brilanix.http.HttpComm;
import com.brilanix.updateversion.Update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActivity
{
    /**
     * Message code that downloadXmlThread sends to mXmlHandler to start the version check.
     */
    private  static final int DOWNLOAD_XML = 10;
    /**
     * Time in milliseconds of the last Back press that showed the exit toast; static, so it keeps
     * its value across instances of this activity.
     */
    private static long firstTime = 0;
    
    /**
     * User id from the last successful sign-in, -1 until then; written only by
     * WaitingProgress.doInBackground when the server returns a positive id.
     */
    public static int miUserID = -1;
    
    private EditText etUserEmail_Signin, etPassword_Signin;
    private Button btnSignin_Signin, btnForgotPW_Signin, btnSignup_Signin;
    
    private EditText etUserEmail_ForgotPW;
    private Button btnSignin_ForgotPW, btnResetPW_ForgotPW;
    
    private EditText etUserEmail_Signup, etPassword_Signup, etConfirmPW_Signup, etNikename_Signup, etZipcode_Signup,etPhoneNum_Signup;
    private Button btnSignin_Signup, btnSignup_Signup;
    
    private ViewFlipper mviewflipper;
    private Animation rightInAnimation;
    private Animation rightOutAnimation;
    private Animation leftInAnimation;
    private Animation leftOutAnimation;
    /**
     * E-mail and password for the request in progress, filled from whichever page's fields are
     * being submitted and read by background threads.
     */
    private String mstrUserEmail = null;
    private String mstrUserPWD = null;
    /**
     * Passed to GardenActivity as the "message" extra; getMessage sets it to "true" when any zone
     * message is unread.
     */
    private String messageReadStatus = "false";
    /**
     * Holds the forgot-password reply from the worker thread until the Runnable posted to the UI
     * thread puts it in a dialog.
     */
    private static String mstrResult = "";
    private ImageView ivSigninProgress;
    private WaitingProgress mwaitInGarden = null;
    private TextView load_fail;
    /**
     * Set to this activity in onCreate and used as the dialog context in the forgot-password
     * Runnable.
     */
    private static Context mContext;
    private RelativeLayout layout ;
    private ImageView logoImage,logoImageSeconed;
    /**
     * Builds the three flipper pages, wires every button and starts the version check; the
     * flipper's child order set here decides where each showNext and showPrevious lands.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height in pixels, captured once so the layout listener can compare it with the
        // visible frame.
        final int screenHeight = dm.heightPixels;//get screen height

        setContentView(R.layout.activity_signin);
        
        mContext = this;
        
        // Permits network and disk work on the main thread from Honeycomb on; updateVersion runs
        // on the main thread through mXmlHandler.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }
        
        layout=(RelativeLayout) this.findViewById(R.id.layout);
        logoImage=(ImageView) this.findViewById(R.id.ivLogo);
        logoImageSeconed=(ImageView) this.findViewById(R.id.ivLogo_seconed);
        // Runs on every layout pass. When the visible frame's bottom is more than 150 pixels above
        // the screen height, the keyboard is taken as shown and the first logo is hidden. Example:
        // height 1920 and r.bottom 1100 give 820, so ivLogo goes GONE; r.bottom 1920 gives 0 and
        // both logos are visible.
        layout.getViewTreeObserver()
        .addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                		@Override
                		public void onGlobalLayout() {
 
                		Rect r = new Rect();
                		layout.getWindowVisibleDisplayFrame(r);
                		int heightDifference = screenHeight - r.bottom;
                		if (heightDifference > 150) { // if more than 150 pixels, its probably a keyboard...
                			logoImage.setVisibility(View.GONE);
                			logoImageSeconed.setVisibility(View.VISIBLE);
                		
                		} else {
                			
                			logoImage.setVisibility(View.VISIBLE);
                			logoImageSeconed.setVisibility(View.VISIBLE);
                	        
                		}
                		}
                });
        
        // The waiting panel stays hidden until WaitingProgress.onPreExecute shows it.
        View viewWaitingProgress = findViewById(R.id.layout_SigninWait);
        viewWaitingProgress.setVisibility(View.INVISIBLE);
        
        // sign-in page
        View viewSignin = LayoutInflater.from(this).inflate(R.layout.signin_signin, null);
        // Children are added in the order sign-in, forgot-password, sign-up, so the sign-in page
        // shows first.
        mviewflipper = (ViewFlipper) findViewById(R.id.vfSignin);
        mviewflipper.addView(viewSignin);
        btnSignin_Signin = (Button) viewSignin.findViewById(R.id.btnSignin);
        btnForgotPW_Signin = (Button) viewSignin.findViewById(R.id.btnForgotPW);
        btnSignup_Signin = (Button) viewSignin.findViewById(R.id.btnSignup);
        etUserEmail_Signin = (EditText) viewSignin.findViewById(R.id.etUserName);
        etPassword_Signin = (EditText) viewSignin.findViewById(R.id.etPassword);
        
		// The e-mail saved by the last successful sign-in is stored under the key "UserID"; an
		// empty value leaves the field blank.
		String strEmail = DataHelper.ReadString("UserID");
		if (strEmail.length() > 0)
		{
			// only the e-mail is kept; the user types the password
			etUserEmail_Signin.setText(strEmail);
			etPassword_Signin.requestFocus();
		}
        
        // forgot-password page
        View viewForgotPW = LayoutInflater.from(this).inflate(R.layout.signin_resetpw, null);
        btnSignin_ForgotPW = (Button) viewForgotPW.findViewById(R.id.btnSignin);
        btnResetPW_ForgotPW = (Button) viewForgotPW.findViewById(R.id.btnResetPassword);
        etUserEmail_ForgotPW = (EditText) viewForgotPW.findViewById(R.id.etUserName);
        mviewflipper.addView(viewForgotPW);
        
        // sign-up page
        View vewSignup = LayoutInflater.from(this).inflate(R.layout.signin_signup, null);
        btnSignin_Signup = (Button) vewSignup.findViewById(R.id.btnSignin);
        btnSignup_Signup = (Button) vewSignup.findViewById(R.id.btnSignup);
        etUserEmail_Signup = (EditText) vewSignup.findViewById(R.id.etUserName);
        etPassword_Signup = (EditText) vewSignup.findViewById(R.id.etPassword);
        etConfirmPW_Signup = (EditText) vewSignup.findViewById(R.id.etConfirmPassword);
        mviewflipper.addView(vewSignup);
        
        // use the default typeface and mask the password fields
     	Typeface typeface = Typeface.DEFAULT;
     	etUserEmail_Signup.setTypeface(typeface);
     	etPassword_Signup.setTypeface(typeface);
     	etPassword_Signup.setTransformationMethod(new PasswordTransformationMethod());
     	etConfirmPW_Signup.setTypeface(typeface);
     	etConfirmPW_Signup.setTransformationMethod(new PasswordTransformationMethod());
        
        // page switch animations
        leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.signin_left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.signin_left_out);
        rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.signin_right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.signin_right_out);
        // Focus goes to the sign-in button, so the keyboard does not open over an empty form at
        // start; a saved e-mail above still moves focus to the password field first.
        btnSignin_Signin.requestFocus();
        btnSignin_Signin.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	// CheckNetworkStatus shows its own toast when offline, so nothing more is done
            	// here.
            	if (CheckNetworkStatus() == true)
            	{
                  Signin();
            	}
                
            }
        });
        
        btnForgotPW_Signin.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Moves from the sign-in page (0) to forgot-password (1).
                mviewflipper.setOutAnimation(leftOutAnimation);
                mviewflipper.setInAnimation(rightInAnimation);
                mviewflipper.showNext();
                // carry the entered e-mail over to the forgot-password page
                final String strEmail = etUserEmail_Signin.getText().toString();
                if (strEmail != null && strEmail.length() > 0)
                {
                	etUserEmail_ForgotPW.setText(strEmail);
                }
            }
        });
        
        
        btnResetPW_ForgotPW.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	if (CheckNetworkStatus() == true)
            	{
	            	// The waiting indicator is ended by the worker thread once the reply has
	            	// arrived.
	            	HttpComm.beginWaiting(SigninActivity.this);
	            	
		            // Created on the UI thread, so Runnables posted to it run there and may show a
		            // dialog.
		            final Handler mHandler = new Handler();
		            new Thread(new Runnable()
		        	{
		  			 public void run()
		  			 {
		                   // Gives the worker thread a Looper, so anything created on it that
		                   // needs one, such as a Handler, does not throw.
		                   Looper.prepare();
		                   // Reads the EditText on this worker thread; returns the server's reply,
		                   // or a prompt to enter an address when the field is empty.
		                   mstrResult = ForgotPassword();
		                   
		                   HttpComm.endWaiting();
		                   // show the result on the UI thread
		                   mHandler.post(new Runnable() {
		                       public void run() {
		                   Dialog dialog = new AlertDialog.Builder(mContext)
		                   .setTitle("Warning")
		                   .setMessage(mstrResult)
		                   .setPositiveButton( "OK" , null )
		                   .create ();
		                   						dialog.show();
		                       }});
		  			 }
			        }).start();
						
						// The flip back to sign-in (1 to 0) happens right away, while the reset
						// request is still running.
						mviewflipper.setOutAnimation(rightOutAnimation);
		                mviewflipper.setInAnimation(leftInAnimation);
		                mviewflipper.showPrevious();
		                
              }
            }
        });
        
        btnSignin_ForgotPW.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mviewflipper.setOutAnimation(rightOutAnimation);
                mviewflipper.setInAnimation(leftInAnimation);
                mviewflipper.showPrevious();
            }
        });
         
        btnSignup_Signin.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // showPrevious from the sign-in page (0) wraps round to the last child, the
                // sign-up page (2).
                mviewflipper.setOutAnimation(leftOutAnimation);
                mviewflipper.setInAnimation(rightInAnimation);
                mviewflipper.showPrevious();
            }
        });
       
        btnSignup_Signup.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {//here to sign up.
            	if (CheckNetworkStatus() == true)
            	{
	               	SignupUser();
	                // SignupUser fills mstrUserEmail before any check, so the sign-in field gets
	                // the typed address even when validation fails and no request is sent.
	                etUserEmail_Signin.setText(mstrUserEmail);
            	}
            	
            }
        });
        
        btnSignin_Signup.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // showNext from the sign-up page (2) wraps round to the sign-in page (0).
                mviewflipper.setOutAnimation(rightOutAnimation);
                mviewflipper.setInAnimation(leftInAnimation);
                mviewflipper.showNext();
            }
        });

        // The thread only sends a message, so updateVersion itself runs on the main thread through
        // mXmlHandler.
        new downloadXmlThread().start();
    }
    
    /**
     * Validates the fields and starts WaitingProgress. The returned miUserID is the value before
     * this attempt, because the task finishes later; callers here ignore it.
     */
    private int Signin()
    {

        // These fields are read by doInBackground, so they must be set before the task starts.
        mstrUserEmail = etUserEmail_Signin.getText().toString();
        mstrUserPWD = etPassword_Signin.getText().toString();
        if(mstrUserEmail.length()>0&&mstrUserPWD.length()>0){
        	
        	SigninWaitingProgress();
          
        }else{
        	String strMsg = BrilanixApp.getInstance().getString(R.string.intput_addr_pw);
        	BrilanixApp.ShowToast(strMsg);
        }

        return miUserID;
    }
    
    /**
     * Called on the worker thread from the reset button; an empty field never reaches the server.
     */
    private String ForgotPassword()
    {

        mstrUserEmail = etUserEmail_ForgotPW.getText().toString();
        if(mstrUserEmail.length()>0)
        {
        	return UserHttp.ForgotPassword(this, mstrUserEmail);
        }
        else
        {
        	return BrilanixApp.getInstance().getString(R.string.intput_addr);
        }
    }

    /**
     * Checks that all three fields are filled and the two passwords match, then sends the request
     * on a new thread and flips to the sign-in page. It returns miUserID, which sign-up does not
     * change.
     */
    private int SignupUser()
    {

        mstrUserEmail = etUserEmail_Signup.getText().toString();
        mstrUserPWD = etPassword_Signup.getText().toString();
        String strUserConfirmPWD = etConfirmPW_Signup.getText().toString();
        
        // An empty field gives the "enter address and password" toast; a password mismatch gives
        // its own toast. In both cases no request is sent and the page does not flip.
        if(mstrUserEmail.length()>0&&mstrUserPWD.length()>0&&strUserConfirmPWD.length()>0){

        if (mstrUserPWD.equals(strUserConfirmPWD))
        {

            // The three empty strings are passed as the remaining SignupUser arguments.
            HttpComm.beginWaiting(SigninActivity.this);

            final Handler mHandler = new Handler();
            new Thread(new Runnable()
            {
                public void run()
                {
                    Looper.prepare();
                    final String strResult = UserHttp.SignupUser(SigninActivity.this, mstrUserEmail, mstrUserPWD,"", "", "");

                    HttpComm.endWaiting();
                    // show the result on the UI thread
                    mHandler.post(new Runnable() {
                        public void run() {
                            Dialog dialog = new AlertDialog.Builder(SigninActivity.this)
                            .setTitle("Warning")
                            .setMessage(strResult)
                            .setPositiveButton( "OK" , null )
                            .create ();
                            dialog.show();
                        }});
                }
            }).start();
     				
        	// Flips from the sign-up page (2) to sign-in (0) at once; the server's reply shows
        	// later as a dialog.
        	mviewflipper.setOutAnimation(rightOutAnimation);
            mviewflipper.setInAnimation(leftInAnimation);
            mviewflipper.showNext();
        	
            }
            else
            {
        	String strMsg = BrilanixApp.getInstance().getString(R.string.pw_notmatch);
        	BrilanixApp.ShowToast(strMsg);
	
            }
           
            }else{
            	String strMsg = BrilanixApp.getInstance().getString(R.string.intput_addr_pw);
            	BrilanixApp.ShowToast(strMsg);
        	  }
            return miUserID;

        }
         
        
    /**
     * Starts a new task each call; the waiting panel hides the form until onPostExecute.
     */
    public void SigninWaitingProgress()
    {
         mwaitInGarden = new WaitingProgress();
         mwaitInGarden.execute(10000);
    }
        
        /**
         * Signs in on a background thread. onPreExecute swaps the form for an animated waiting
         * panel, doInBackground returns "0" on success or a code string, and onPostExecute either
         * opens the garden or shows a message and restarts the activity.
         */
        private class WaitingProgress extends AsyncTask<Integer, Integer, String>
        {
            
            @Override
            protected void onCancelled()
            {
                super.onCancelled();
            }
            
            @Override
            protected void onPostExecute(String result)
            {
            	// reference comparison: only the success literal from doInBackground matches
            	if( result  == "0")
            	{		
	            	//start garden Activity
	            	Intent intent=new Intent(SigninActivity.this, GardenActivity.class);
	            	intent.putExtra("message", messageReadStatus);
	            	startActivity(intent );	
            	}
            	else
            	{
            		// Codes from SigninUser (-1, -2, -3, -5) and "2" (user info could not be
            		// loaded) map to specific toasts; any other value gets the generic try-again
            		// text.
            		if(result.equalsIgnoreCase("-1"))
                	{
                		String strMsg = BrilanixApp.getInstance().getString(R.string.mail_format);
                    	BrilanixApp.ShowToast(strMsg);
                	}
            		else if((result.equalsIgnoreCase("-2")))
            		{
                    	String strMsg = BrilanixApp.getInstance().getString(R.string.mail_notexist);
                    	BrilanixApp.ShowToast(strMsg);
            		}
            		else if((result.equalsIgnoreCase("-3")))
            		{
                    	String strMsg = BrilanixApp.getInstance().getString(R.string.pw_wrong);
                    	BrilanixApp.ShowToast(strMsg);
            		}
            		else if((result.equalsIgnoreCase("-5")))
            		{
                    	String strMsg = BrilanixApp.getInstance().getString(R.string.account_active);
                    	BrilanixApp.ShowToast(strMsg);
            		}
            		else if((result.equalsIgnoreCase("2")))
            		{
                    	String strMsg = BrilanixApp.getInstance().getString(R.string.yard_info_error);
                    	BrilanixApp.ShowToast(strMsg);
            		}
            		else
            		{
                    	String strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
                    	BrilanixApp.ShowToast(strMsg);
            		}
            	
            		// After any failure the activity restarts itself and finishes this instance,
            		// so the form comes back with fresh state; load_fail was found in
            		// onPreExecute.
            		load_fail.setVisibility(View.VISIBLE);
            		startActivity(new Intent( SigninActivity.this , SigninActivity.class));
            		finish();
            	}
            	
       }
            
            /**
             * Runs on the UI thread before doInBackground; it hides the flipper and scroll view
             * and starts the frame animation set as the progress image's background.
             */
            @Override
            protected void onPreExecute()
            {
            View vSigninWait = findViewById(R.id.layout_SigninWait);
            View viewflipper = findViewById(R.id.layout_vfSignin);
            
            ScrollView scrol= (ScrollView) findViewById(R.id.signin_scroll);
           

            viewflipper.setVisibility(View.INVISIBLE);
            scrol.setVisibility(View.INVISIBLE);
            vSigninWait.setVisibility(View.VISIBLE);

        	ivSigninProgress = (ImageView) findViewById(R.id.SigninProgress);
        	load_fail = (TextView) findViewById(R.id.load_fail);
        	ivSigninProgress.setBackgroundResource(R.xml.signinprogress);
        	AnimationDrawable  anim = (AnimationDrawable) ivSigninProgress.getBackground();
        	anim.start();
        	
               
            }
    
            @Override
            protected void onProgressUpdate(Integer... values)
            {
            	
                super.onProgressUpdate(values);
               
            }
            
            /**
             * Only a positive id counts as success. It is stored in BrilanixApp before the user
             * info and zone messages are fetched, because those calls use miUserID.
             */
            @Override
            protected String doInBackground(Integer... params)
            { 	
            	String strResult = "0";
            	// A result of 0 or less is a failure code and becomes the task's result string.
            	int iResult = UserHttp.SigninUser(SigninActivity.this, mstrUserEmail, mstrUserPWD);
            	if(iResult > 0)
            	{
	            		miUserID = iResult;
	                    BrilanixApp.SetUserIdChange(miUserID);
	                    BrilanixApp.SetEmailChange(mstrUserEmail);
	                    
	                    BrilanixApp.SetUserId(miUserID);
		
						    // runtime permissions on Android M and later
						    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
						    {
								// On Android M and later each missing permission is requested
								// separately, with request codes 10, 11 and 12.
								if (SigninActivity.this.
										checkSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) 
										!= PackageManager.PERMISSION_GRANTED)  
								{
								SigninActivity.this.requestPermissions(
								new String[]{android.Manifest.permission.ACCESS_WIFI_STATE},10);
							}
						    } 
						    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
						    {
								if (SigninActivity.this.
										checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) 
										!= PackageManager.PERMISSION_GRANTED)  
								{
								SigninActivity.this.requestPermissions(
								new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},11);
							}
						    } 
						    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
						    {
						         if (SigninActivity.this.
							checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED) 
						         {
						               SigninActivity.this.requestPermissions(
						             new String[]
						           {android.Manifest.permission.ACCESS_FINE_LOCATION}, 12); 
								    }
						     }

	            		// If user info cannot be loaded the result becomes "2", but the zone
	            		// messages are still queried below.
	            		UserHttp oUser = UserHttp.FillUserInfoByID(null, miUserID);
	
	                    // remember the e-mail once the user info is loaded; the password is not kept, and one kept before is cleared
	                    if(oUser != null)
	                    {
		                    BrilanixApp.SetEmailChange(mstrUserEmail);
		                    
		                    DataHelper.WriteString("UserID", mstrUserEmail);
		                    DataHelper.WriteString("UserPWD", "");
		                    
		                    BrilanixApp.setCurrUser(oUser);
 	                    }
	                    else
	                    {
	                    	// "2" makes onPostExecute show the yard-info error and restart the
	                    	// activity.
	                    	strResult = "2";
	                    }
	                    

	                    // A null reply leaves messageReadStatus as it is.
	                    JSONArray jsonMessage = DeviceHttp.QueryDeviceZonesMessage(null, miUserID);
	                    if(jsonMessage != null)
	                    	getMessage(jsonMessage);
            	}
            	else
            	{
            		// For example, -3 becomes "-3", which onPostExecute shows as a wrong-password
            		// toast.
            		strResult = String.valueOf(iResult);
            	}
            	
            	return strResult;
        	}
   		 }
        
 
    /**
     * Marks messages as unread when any entry's read_time is the string "0"; the first such entry
     * stops the loop.
     */
    private void getMessage(JSONArray json){
    	
		// A malformed entry only prints its stack trace and the loop moves on, so one bad item
		// does not stop the scan.
		for(int i = 0; i < json.length(); i++){
		
			try {
				JSONObject item = json.getJSONObject(i);
				if(item.getString("read_time").toString().equalsIgnoreCase("0")){
				messageReadStatus = "true";
				break;
				}
						
	  
			} catch (JSONException e) {
	   
				e.printStackTrace();
			}
	
		}

	}

    /**
     * Back asks to be pressed twice: a press more than 1500 ms after the last toast shows the
     * toast and consumes the key. Example: presses at 10000 and 11000 ms differ by 1000, so the
     * second exits the app.
     */
    public  boolean onKeyDown(int keyCode, KeyEvent event){  
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK){  
    		
    		 long sencondTime = System.currentTimeMillis();  
    		  
             // On the first press ever firstTime is 0, so the toast always shows.
             if (sencondTime - firstTime > 1500){  
                 String str = BrilanixApp.getInstance().getResources().getString(R.string.app_exit);
                 
                 BrilanixApp.ShowToast(str);
                 
                 firstTime = sencondTime;  
                 
                 return true;  
       
             } else {  
                 
            	 // After exit the key still passes to super.onKeyDown below.
            	 BrilanixApp.getInstance().exit();
             } 
       
         }
         
         return super.onKeyDown(keyCode, event);  
         
    }  


    /**
     * Returns whether HttpComm reports a network connection, showing the network-failed toast when
     * it does not.
     */
    private boolean CheckNetworkStatus()
    {
    	  boolean bNetwork = false;

    	if(HttpComm.checkNetWorkInfo() == true)
    	{
    		bNetwork = true;
    	}
    	else
    	{
	        String str = BrilanixApp.getInstance().getResources().getString(R.string.comm_networkfailed);
	        
	        BrilanixApp.ShowToast(str);
    	}
    	
    	return bNetwork;
    }    
    
    
    /**
     * Builds a save folder under external storage and hands it with the version-file URL to
     * Update. The host comes from the system property brilanix.updatehost, then brilanix.host,
     * then a local default.
     */
    private void updateVersion()
    {
    	String sdpath = Environment.getExternalStorageDirectory() + "/";//path1,the code is get the sdcard path
        String mSavePath = sdpath + "boiler/"; //path2,when you create a file,you should confirm which path you want to save.

        // The setting brilanix.updatehost points the check at the version file's host (by default the cloud's)
        Update updateManager = new Update(this,"http://" + System.getProperty("brilanix.updatehost", System.getProperty("brilanix.host", "localhost:8480")) + "/update/app_en_version.xml",mSavePath);   //create the update object,to confirm the parameter for the update
        updateManager.checkUpdate();  //run the update
    }

  


/**
 * Only sends DOWNLOAD_XML to mXmlHandler; the Message it builds is used just for its code.
 */
private class downloadXmlThread extends Thread {
  @Override
  public void run() {
      Message msg = new Message();
      msg.what = DOWNLOAD_XML;
      mXmlHandler.sendEmptyMessage(msg.what);
  }
}

/**
 * Created in the field initializer, so it is bound to the main thread's Looper and handleMessage
 * runs there.
 */
@SuppressLint("HandlerLeak")
private Handler mXmlHandler = new Handler() {
  @Override
  public void handleMessage(Message msg) {
      switch (msg.what) {
      case DOWNLOAD_XML:

          updateVersion();
          break;
      }
  }
};

}
