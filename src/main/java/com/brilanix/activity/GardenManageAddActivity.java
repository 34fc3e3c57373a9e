/*
 * Creates a garden from a typed name and an icon chosen in a Gallery. insertGarden builds a
 * "+"-joined request, registers mHandler for the add command and sends it. When the reply arrives,
 * mHandler shows the returned string as a toast and opens GardenActivity, whatever the result.
 */
package com.brilanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;

import com.brilanix.R;
import com.brilanix.adapter.AddGardenIconAdapter;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserObject;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

public class GardenManageAddActivity extends BaseActivity	
{
	private Button btnBack;
	private EditText etGardenName;	
	private  Gallery gallery_GardenIcon;
	private Button btn_OK;
	
	/**
	 * These are the icon type names GardenManageActivity checks when it picks row icons;
	 * insertGarden maps gallery positions 0–3 to the same names with its own literals.
	 */
	public String[] strGardenImage = {"garden1","garden2","garden3","garden4"};
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addyard);		

		etGardenName = (EditText) findViewById(R.id.etGardenName);

		btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		 
		gallery_GardenIcon = (Gallery) findViewById(R.id.grvSelect_Garden_Picture);//初始化Gallery	
		 
		 AddGardenIconAdapter adapter = new AddGardenIconAdapter(this, 0);//加载适配器并设置到Gallery上

		 gallery_GardenIcon.setAdapter(adapter);
		 gallery_GardenIcon.setUnselectedAlpha(0.5f);// 设置未选中的图片的透明度
		 
		 btn_OK=(Button) findViewById(R.id.btn_Sure_Pic);
		 btn_OK.setOnClickListener(new View.OnClickListener() {		
		 			@Override
		 			public void onClick(View v) {
		 				insertGarden();
		 			}
		 			});

	}
	
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// 1017: 添加花园的结果
			if (msg.arg1 == BasicCommand.__ADD_GARDENTO_CLOUD)
			{
				HttpComm.endWaiting();
                // The reply string is shown as-is; no result code is checked before moving on.
                String strGardenIDResult = (String) msg.obj;				
				BrilanixApp.ShowToast(strGardenIDResult);
				
                startActivity(new Intent(GardenManageAddActivity.this,GardenActivity.class));
			}
		}
	};

	public void insertGarden()
	{		
		String strGardenName = etGardenName.getText().toString();
		UserObject userobject = BrilanixApp.getCurrUser();
		int iUserID = userobject.GetUserID();		
		// "garden1" is the default, so any position outside 0–3, such as -1 when nothing is
		// selected, still sends garden1.
		String strGardenImage = "garden1";
		int iSelcetGardenImage = gallery_GardenIcon.getSelectedItemPosition();		
		if (iSelcetGardenImage == 0)			strGardenImage = "garden1";		
		else if (iSelcetGardenImage == 1)			strGardenImage = "garden2";				
		else if (iSelcetGardenImage == 2)			strGardenImage = "garden3";		
		else if (iSelcetGardenImage == 3)			strGardenImage = "garden4";
			
		// An empty name shows a toast and sends nothing.
		if(strGardenName != null && strGardenName.length() > 0)
		{
			// For example, user 7, the name "Back Yard" and position 2 give "7+Back Yard+garden3".
			String addGardend = iUserID + "+" + strGardenName + "+" + strGardenImage;
			BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__ADD_GARDENTO_CLOUD, mHandler);
			BrilanixApp.IhttpInner.Request(this, BasicCommand.__ADD_GARDENTO_CLOUD, addGardend);
		}else{
			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.input_yard_name));
		}
	}		 			 		  
}
