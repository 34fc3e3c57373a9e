/*
 * Lets the user rename a garden and pick one of four icons, then saves both through GardenHttp.
 * onCreate reads the garden ID from the launching intent. init then loads the stored name and icon
 * type into the text field and miIcon, and ShowGardenGridView preselects that icon in the gallery,
 * so init must run before the gallery is built. Pressing OK runs UpdateGardenInfo, which maps the
 * gallery position back to an icon type and uploads it with the name.
 */
package com.brilanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;

import com.brilanix.R;
import com.brilanix.adapter.AddGardenIconAdapter;
import com.brilanix.comm.GardenHttp;
import com.brilanix.comm.GardenObject;
import com.brilanix.comm.BrilanixApp;

public class GardenManageEditActivity extends BaseActivity {

    private Button btnBack;
    private Button btn_OK;
    private EditText etGardenName;
    /**
     * Garden being edited, parsed from the launching intent and passed to both the query and the
     * update.
     */
    private int mcurGardenID;
    /**
     * Gallery index 0 to 3 of the stored icon; it stays 0 when the stored type matches none of the
     * four names.
     */
    private int miIcon;
    private Gallery gallery_GardenIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_addyard);
	
	Intent intent = super.getIntent();
	String strgardenid = intent.getStringExtra("gardenid");
	// The "gardenid" extra must be a decimal integer string, otherwise parseInt throws and the
	// activity fails to start.
	mcurGardenID = Integer.parseInt(strgardenid);
	
	etGardenName = (EditText) findViewById(R.id.etGardenName);
	
	btnBack = (Button) findViewById(R.id.btnBack);
	btnBack.setOnClickListener(new Button.OnClickListener() {	
	    public void onClick(View v) {			    	
	    	GardenManageEditActivity.this.finish();
		}
	});
	
	
	// Must follow the lookup of etGardenName, since init writes into it, and must precede
	// ShowGardenGridView, which reads miIcon.
	init();
	
    ShowGardenGridView(miIcon);
    
    btn_OK = (Button) findViewById(R.id.btn_Sure_Pic);
	btn_OK.setOnClickListener(new Button.OnClickListener() {
	    public void onClick(View v) {
	    	UpdateGardenInfo();
	    }	
	});
	
    }
    
    private void init()
    {
	 	GardenObject objCurGarden = new GardenObject();
	 	objCurGarden = GardenHttp.QueryGardenInfobyID(mcurGardenID);
	 	
	    etGardenName.setText(objCurGarden.GetName());
	    etGardenName.requestFocus();
	    // Puts the cursor after the last character of the loaded name.
	    etGardenName.setSelection(objCurGarden.GetName().length());
		
		String strGardenImage = objCurGarden.GetIconType();
		 
		// Maps "garden1" through "garden4" to gallery positions 0 through 3, the inverse of the
		// mapping in UpdateGardenInfo.
		if(strGardenImage.length() > 0 && strGardenImage.equals("garden1"))
		{
		    miIcon = 0;
		}
		else if(strGardenImage.length() > 0 && strGardenImage.equals("garden2"))
		{
		    miIcon = 1;
		}
		else if(strGardenImage.length() > 0 && strGardenImage.equals("garden3"))
		{
		    miIcon = 2;
		}
		else if(strGardenImage.length() > 0 && strGardenImage.equals("garden4"))
		{
		    miIcon = 3;
		}
    }
    
    private void ShowGardenGridView(int selectedGardenIcon)
    {
    	gallery_GardenIcon = (Gallery) findViewById(R.id.grvSelect_Garden_Picture);   
    	gallery_GardenIcon.setAdapter(new AddGardenIconAdapter(this, selectedGardenIcon));
    	gallery_GardenIcon.setSelection(selectedGardenIcon);
	    // Dims every icon except the selected one to half opacity.
	    gallery_GardenIcon.setUnselectedAlpha(0.5f);
	    
    }
    
    public void UpdateGardenInfo()
    {
    	String strGardenName = etGardenName.getText().toString();
    	// Positions other than 0 to 3, including -1 when nothing is selected, keep the "garden1"
    	// default; for example, position 2 becomes "garden3".
    	int iSelcetGardenImage = gallery_GardenIcon.getSelectedItemPosition();
    	String strGardenImage = "garden1";
    	
    	if(iSelcetGardenImage == 0)
    	{
    		strGardenImage = "garden1";
    	}
    	else if(iSelcetGardenImage == 1)
    	{
    		strGardenImage = "garden2";
    	}
    	else if(iSelcetGardenImage == 2)
    	{
    		strGardenImage = "garden3";
    	}
    	else if(iSelcetGardenImage == 3)
    	{
    		strGardenImage = "garden4";
    	}
    	
    	
    	// An empty name shows a prompt toast and skips the update entirely.
    	if(strGardenName != null && strGardenName.length() > 0)
    	{    		
    		String strGardenIDResult = GardenHttp.UpdateGardenToCloud(this, mcurGardenID, strGardenName, strGardenImage);
    		// Only the exact reply "Success" counts; any other string, including an empty one,
    		// shows the failure toast and leaves this screen open.
    		if(strGardenIDResult.length() > 0 && strGardenIDResult.equals("Success"))
    		{
    			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_suc));
    			startActivity(new Intent(this, GardenManageActivity.class));
    		}
    		else
    		{
    			BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.update_faild));
    		}
    	}
    	else
    	{
    		BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.input_yard_name));
    	}
    }
}
