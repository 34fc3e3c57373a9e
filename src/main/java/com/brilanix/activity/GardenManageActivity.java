/*
 * Lists the current user's gardens, each row with a name, an icon, a link-status image and a
 * delete image, and opens DeviceLinkActivity for the garden tapped. ShowGardenList rebuilds every
 * row from the cached garden list, both in onCreate and in each onResume, so the list reflects
 * changes made in other screens. Row 0 is a text header, so list positions run one ahead of garden
 * indices, and the click listener subtracts one before calling ToDeviceLink. The add button opens
 * GardenManageAddActivity.
 */
package com.brilanix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brilanix.R;
import com.brilanix.adapter.GardenManageSimpleAdapter;
import com.brilanix.comm.GardenHttp;
import com.brilanix.comm.GardenObject;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GardenManageActivity extends BaseActivity
{

	private Button btnBack;
	private Button btnAddGarden;
	private ListView listview;
	private GardenManageSimpleAdapter listItemAdapter;
	
	public ArrayList<String> mlistGardenInfo = null;
	/**
	 * Row data for the adapter: the keys ItemStatus, ItemName, ItemIcon and ItemDel bind, in that
	 * order, to the status, name, icon and delete views.
	 */
	public ArrayList<HashMap<String, Object>> mlistItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myyards);
		
		btnBack=(Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}			
		});
		
		ShowGardenList();
		
		btnAddGarden = (Button) findViewById(R.id.btn_AddGarden);
		btnAddGarden.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v){
				Intent intent=new Intent(GardenManageActivity.this,GardenManageAddActivity.class);
				startActivity(intent);		
			}
		});
		
	}



	public void ShowGardenList()
	{
		// 准备要添加的数据源
		listview = (ListView) findViewById(R.id.lv_GardenList);
		UserObject currUser = BrilanixApp.getCurrUser();
		// Without a user or a garden list the method returns early and any adapter already set
		// stays in place.
		if (currUser == null) { return; }
		
		List<GardenObject> gardenList = currUser.GetGardenList();
		
		if (gardenList == null) { return; }			
		mlistItem = new ArrayList<HashMap<String, Object>>();
		int nCount = gardenList.size();
		
		// 第一行为表头
		for (int i = 0; i < nCount+1; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(i==0){
				map.put("ItemName", "Controller   Name");
				map.put("ItemIcon", "Logo");
				map.put("ItemStatus", "STAT.");
				map.put("ItemDel", "Del");				
				 
			}else{
			GardenObject gardenObject = gardenList.get(i-1);
			String strName = gardenObject.GetName();			
				map.put("ItemName", strName);
				
				String strIcon=gardenObject.GetIconType();				
				// Icon type is matched ignoring case: garden1 to garden3 get their own icons, and
				// anything else, garden4 included, gets devicon31.
				if(strIcon.equalsIgnoreCase("garden1")){					
					 map.put("ItemIcon", R.drawable.devicon01);
				} else if(strIcon.equalsIgnoreCase("garden2")){			
					 map.put("ItemIcon", R.drawable.devicon11);
				} else if(strIcon.equalsIgnoreCase("garden3")){		
					 map.put("ItemIcon", R.drawable.devicon21);
				}else{			
					 map.put("ItemIcon", R.drawable.devicon31);
				}					
				
				// Status is green when a device is bound and gray otherwise; the delete image is
				// the same either way.
				if (gardenObject.GetDevice() != null){						
					map.put("ItemStatus", R.drawable.slid_gree_9);
					map.put("ItemDel", R.drawable.del);					
				}else{
					map.put("ItemStatus", R.drawable.slid_gray_9);
					map.put("ItemDel", R.drawable.del);
				}
			}
			mlistItem.add(map);
		}

		listItemAdapter = new GardenManageSimpleAdapter(this,mlistItem,
										R.layout.s_gardenlist_delete,
										new String[] { "ItemStatus", "ItemName", "ItemIcon", "ItemDel"},
										new int[] {R.id.tvGardenStatus, R.id.tvGardenName, R.id.ivDeviceLink, R.id.ivGardenAccDel});
		// 添加并且显示
		listview.setAdapter(listItemAdapter);
		
		// 添加点击监听
		listview.setOnItemClickListener(new OnItemClickListenerImpl());
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{

		

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{		
			// Taps on the header row do nothing.
			if(position==0){
			}else{
			if(BrilanixApp.FrequencyControl.isFastDoubleClick()){
				BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
				return;
			}
			ToDeviceLink(position-1);
			
			}

		}
	}
	
	private class OnItemLongClickListenerImpl implements AdapterView.OnItemLongClickListener
	{
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			final int iposition=position;
			Dialog dialog = new AlertDialog.Builder(GardenManageActivity.this)
						       .setTitle("Warning")
						       .setMessage(BrilanixApp.getInstance().getString(R.string.remove_yard))
						       .setPositiveButton("Remove", new DialogInterface.OnClickListener()
						       {
							        public void onClick(DialogInterface dialog, int which)
							        {
							        	DeleteGarden(iposition);		        
							        }
						        })
						       .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {							
						    	public void onClick(DialogInterface dialog, int which) {
						    		 dialog.dismiss();
						    	}
							})
						.create();
			dialog.show();
			BrilanixApp.setDialogFontSize(dialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
			return true;
		}
	}
	

	/**
	 * iPos is a garden index, not a list position. The garden id is sent as a string, the form
	 * DeviceLinkActivity parses, together with the garden name.
	 */
	public void ToDeviceLink(int iPos)
	{
		
		UserObject currUser = BrilanixApp.getCurrUser();
		if (currUser == null) { return; }

		List<GardenObject> gardenList = currUser.GetGardenList();
		if (gardenList == null) { return; }

		GardenObject gardenObject = gardenList.get(iPos);
		
			int iGardenID = gardenObject.GetGardenID();
			String strGardenID = String.valueOf(iGardenID);
			if (strGardenID.length() > 0)
			{
				Intent intent = new Intent(this, DeviceLinkActivity.class);
				intent.putExtra("gardenid", strGardenID);
				intent.putExtra("gardenName", gardenObject.GetName());
				startActivity(intent);
			}
		}
	

	/**
	 * Deletes the garden at index iPos through GardenHttp, shows the returned string as a toast,
	 * then rebuilds the list.
	 */
	private void DeleteGarden(int iPos)
	{
		UserObject currUser = BrilanixApp.getCurrUser();
		if (currUser == null) { return; }

		List<GardenObject> gardenList = currUser.GetGardenList();
		if (gardenList == null) { return; }

		GardenObject gardenObject = gardenList.get(iPos);

		int GardenID = gardenObject.GetGardenID();
		String strResult=GardenHttp.DeleteGardenfromCloud(this, GardenID);
		BrilanixApp.ShowToast(strResult);
		ShowGardenList();
		
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilding here means the rows match the cached garden list each time this screen comes
		// back to the front.
		ShowGardenList();
	}
	
}
