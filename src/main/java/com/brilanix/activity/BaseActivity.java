package com.brilanix.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.brilanix.comm.BrilanixApp;

/**
 * Every screen built on this class is locked to portrait and registered with BrilanixApp when it is
 * created.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        BrilanixApp.addActivity(this);
	}

    
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
	}
}
