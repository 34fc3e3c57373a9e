/*
 * Shows the legal notice from the activity_legal layout; its only behavior is the back button,
 * which finishes the activity.
 */
package com.brilanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilanix.R;

public class LegalActivity extends BaseActivity {
	//主界面上的view
		private TextView tvLegal;
		private TextView tvLegalBody;
		private Button btnBack=null;
		 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			super.setContentView(R.layout.activity_legal);
			//初始化主界面控件
			tvLegal = (TextView) findViewById(R.id.tvLegal);
			tvLegalBody = (TextView) findViewById(R.id.tvLegalBody);
			// Back closes the screen and returns to whichever activity launched it.
			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new Button.OnClickListener() {	
				    public void onClick(View v) {			    	
				    	LegalActivity.this.finish();
					}
				});
			
			
		 }
}
