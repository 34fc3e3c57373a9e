/*
 * Shows the current user's gardens as swipeable pages when there are five or fewer, or as a
 * scrolling list when there are more, and opens a garden's device controls when it has a device. A
 * garden without a device leads instead through a chain of dialogs: WiFiSetupAndSearchDevice, then
 * SearchLiveDevice, which calls FindIPLiveDevice and then AutoLinkDevice on a hit, or offers
 * manual linking in DeviceLinkActivity on a miss. onCreate, onResume and the refresh broadcast
 * each re-read the garden list from the current user and rebuild the pages or the list. backFlag,
 * once set by onResume or the back key, stops the WiFi setup toast. Two back presses within 1.5
 * seconds exit the app.
 */
package com.brilanix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.adapter.mGardenListAdapter;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.DeviceObject;
import com.brilanix.comm.GardenObject;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserHttp;
import com.brilanix.http.HttpComm;
import com.brilanix.widget.PageControlView;
import com.brilanix.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * onCreate builds the views once, and onResume rebuilds them on every resume. The refresh receiver
 * rebuilds them whenever its broadcast arrives. A change to view set-up usually has to be made in
 * all three places.
 */
public class GardenActivity extends BaseActivity {
	/**
	 * Time of the last back press that showed the exit prompt. It is static, so every instance
	 * shares it. Its start value of 0 makes the first press in a process always show the prompt.
	 */
	private static long firstTime = 0;
	private TextView load;
	private ListView mGradenListView;
	/**
	 * Replaced by onCreate, onResume and the refresh receiver. The list item listener and the
	 * manual-link handlers index it by position when clicked, so they always see the latest
	 * assignment.
	 */
	private List<GardenObject> gardenList;
    private mGardenListAdapter adapter;
    private ScrollLayout mScrollLayout;
    /**
     * Reassigned for each page inside initScrollLayout, so after a rebuild it refers to the last
     * page's setup panel.
     */
    private LinearLayout WifiDialog;
    /**
     * Reassigned per page like WifiDialog. Each page's own click listener is attached before the
     * next page overwrites this field.
     */
    public Button btnOpenDevCtr;
    public Button btnUser;
    private PageControlView pageControl;
    /**
     * Page views, filled from index 0 by initScrollLayout with one entry per garden. Each
     * instance has its own, so no page outlives its activity.
     */
    private View[] vgarden = new View[200];
    /**
     * Holds the "Connect" extra. Only the value "auto" acts, by opening the registration dialog at
     * start-up.
     */
    private String connect;
    /**
     * Set by AutoLinkDevice and read by its Yes handler at click time. A later AutoLinkDevice call
     * overwrites it before an earlier dialog's Yes is pressed.
     */
    private String mstrDevCode;
    private int position;
    /**
     * Stays false until onResume runs or the back key is pressed. While it is false, a garden
     * without a device shows the WiFi setup toast on its first page or on a swipe.
     */
    private boolean backFlag = false; 
  //设备区域使用的图标
    public String[] gardenimage ={"garden1","garden2","garden3","garden4"};
       
    private List<View> mViewList = null;
    // 设备区域图标
    private Drawable drGarden1 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.garden1);
    private Drawable drGarden2 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.garden2);
    private Drawable drGarden3 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.garden3);
    private Drawable drGarden4 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.garden4);
    
    private TextView MessageRedPoint;
    //设备区域状态图标
    private Drawable drGardenEnter = BrilanixApp.getInstance().getResources().getDrawable(R.xml.btn_garden_enter);
    private Drawable drGardenEnter0 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.enter_0_9);
    private Drawable drGardenEnter1 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.enter_3_9); 
    
    /**
     * Holds "true" or "false" once getMessage has run, or the "message" extra. It stays empty
     * until one of them sets it, and empty counts as no unread message.
     */
    private String messageStatus ="";
    
    /**
     * Registers the refresh receiver, handles the "Connect" and "message" extras, then picks page
     * mode or list mode from the garden count. When there is no current user, no views or
     * listeners are set up. When the user has no garden list, only the loading text is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden);
        
        // Registered before the views exist, so a refresh broadcast can rebuild them as soon as it
        // arrives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mRefreshBroadcastReceiver.ACTION_REFRESH_GARDEN);
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        
        // On "auto", the registration dialog opens at once with the "Position" extra, which is -1
        // when absent. Its handlers read gardenList only when clicked, after it is assigned below.
        // Any exception here is swallowed.
        if ((super.getIntent() != null)&&(super.getIntent().getStringExtra("Connect") != null)) {
	        connect = super.getIntent().getStringExtra("Connect");
	        if (connect != null) {
	        	if (connect.equals("auto")) {
	        		try {
	        			int pos = getIntent().getIntExtra("Position", -1);
	        			SearchLiveDevice(pos);
	        		} catch(Exception e) {
	        			
	        		}
	        	}
	        }
        }
        if ((super.getIntent() != null)&&(super.getIntent().getStringExtra("message") != null)) {
        	messageStatus = super.getIntent().getStringExtra("message");
        }
        
        // Must exist before bindScrollViewGroup is called on it below.
        dataLoad=new DataLoading();
        load = (TextView) findViewById(R.id.load_garden);
        mGradenListView = (ListView) findViewById(R.id.gradenListInfo);
        mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutGarden);
        pageControl = (PageControlView) findViewById(R.id.pageControl);
        MessageRedPoint = (TextView) findViewById(R.id.message_status);
        // The "message" extra turns the red point on only when it equals "true", ignoring case.
        if (messageStatus.equalsIgnoreCase("true")) {
        	MessageRedPoint.setVisibility(View.VISIBLE);
        } else {
        	MessageRedPoint.setVisibility(View.GONE);
        }
       
        UserHttp currUser = BrilanixApp.getCurrUser();
        if (currUser != null) {
        	gardenList = currUser.GetGardenList();
        	if (gardenList != null) {
	        	// The count picks the display. Three gardens give three swipeable pages, and six
	        	// gardens give the list with the page indicator hidden.
	        	if (gardenList.size() <= 5) {
	        		 mGradenListView.setVisibility(View.GONE);
	        		 initScrollLayout(gardenList);
	        		 // Both bindings run after initScrollLayout, so they see the pages just added.
	        		 // DataLoading records the child count at this moment.
	        		 pageControl.bindScrollViewGroup(mScrollLayout);
	        		 dataLoad.bindScrollViewGroup(mScrollLayout);
	        		 pageControl.setVisibility(View.VISIBLE);
	        	 } else {
	        		 mGradenListView.setVisibility(View.VISIBLE);
	        		 pageControl.setVisibility(View.GONE);
	        		 adapter = new mGardenListAdapter(GardenActivity.this, gardenList);
	        		 mGradenListView.setAdapter(adapter);
	        	 }
	        	 btnUser = (Button)findViewById(R.id.devctr_user_title);
	             btnUser.setOnClickListener(new View.OnClickListener() {
	     			@Override
	     			public void onClick(View v) {
	     				Intent intent = new Intent(GardenActivity.this,AccountManageActivity.class);
	     	           	startActivity(intent);
	     			}
	     		});
        	 } else {
        		 load.setVisibility(View.VISIBLE);
        	 }
        	 
        	 // Attached even in page mode, where the list is hidden. The listener's position
        	 // parameter shadows the field and indexes gardenList directly.
        	 mGradenListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
	            @Override  
	            public void onItemClick(AdapterView<?> parent, View view, int position, long ID) 
	            {   
		            GardenObject gardenObject = gardenList.get(position);
		            DeviceObject objDeviceObject = gardenObject.GetDevice();
		        	int iGardenID = gardenObject.GetGardenID();	
		        	String mStrGardenName = gardenObject.GetName();
		            if (objDeviceObject != null) {
		            	onEnter(mStrGardenName,iGardenID,position,"Onclick");
		            
		            } else {
		            	WiFiSetupAndSearchDevice(position);
		            }
	            }  
	       }); 
    	}
	}
  
    /**
     * Clears the scroll layout and mViewList, then inflates one page per garden into vgarden[i],
     * filling in its name, icon, enter button and setup panel. Each page is added to mViewList and
     * the layout in the same order, so a page index, a mViewList index and a gardenList index all
     * name the same garden; onEnter and DataLoading rely on this. Afterwards it toasts the WiFi
     * tip for the first garden.
     */
    public void initScrollLayout(List<GardenObject> gardenList) {

        mScrollLayout.removeAllViews();
        mViewList = new ArrayList<View>();
        
        LayoutInflater mInflater = getLayoutInflater();
      	for (int i = 0; i < gardenList.size(); i++) {
      		GardenObject gardenObject = gardenList.get(i);
      		// Inflated with no parent, so the scroll layout gives the page its layout parameters
      		// when it is added.
      		vgarden[i] = mInflater.inflate(R.layout.s_gardenview_main, null);
      		WifiDialog = (LinearLayout)vgarden[i].findViewById(R.id.wifi_setting_dialog);
      		// Declared final so the enter button's listener can hide this page's guide.
      		final ImageView wifiGuide = (ImageView)vgarden[i].findViewById(R.id.wifi_guide);
      		ImageView ivGardenImage = (ImageView)vgarden[i].findViewById(R.id.ivGardenImage);
      		DeviceObject objDeviceObject = gardenObject.GetDevice();
      		// A garden that has a device hides pageControl and the whole scroll layout. The
      		// onCreate, onResume and refresh paths make them visible again after this method
      		// returns, so that order must be kept.
      		if (objDeviceObject != null) {
      			WifiDialog.setVisibility(View.GONE);
      			wifiGuide.setVisibility(View.GONE);
      			pageControl.setVisibility(View.GONE);
      			mScrollLayout.setVisibility(View.GONE);
      		} else {
      			WifiDialog.setVisibility(View.VISIBLE);
      			wifiGuide.setVisibility(View.VISIBLE);
      		}
      		// An icon type matching none of the four names leaves the inflated image's background
      		// unchanged.
      		String strGardenImage = gardenObject.GetIconType();
      		String strGardenName = gardenObject.GetName();
      		TextView tvGardenName = (TextView)vgarden[i].findViewById(R.id.tvGardenName);
      		// The text size is chosen from the name's length before the name is set.
      		textSize(strGardenName,tvGardenName);
			// A null or empty name keeps the layout's default text. Any other name is shown
			// upper-cased.
			if (strGardenName != null && strGardenName.length() > 0) {
				tvGardenName.setText(strGardenName.toUpperCase()); 
			}
      		if (strGardenImage.equals(gardenimage[0])) {
        		ivGardenImage.setBackgroundDrawable(drGarden1);
        	} else if(strGardenImage.equals(gardenimage[1])) {
        		ivGardenImage.setBackgroundDrawable(drGarden2);
        	} else if(strGardenImage.equals(gardenimage[2])) {
        		ivGardenImage.setBackgroundDrawable(drGarden3);
        	} else if(strGardenImage.equals(gardenimage[3])) {
        		ivGardenImage.setBackgroundDrawable(drGarden4);
        	}
      		//图标的样式
			DeviceObject dev = gardenObject.GetDevice();
	  		btnOpenDevCtr = (Button)vgarden[i].findViewById(R.id.btn_OpenDevCtr);
			if (dev != null) {
				// The online flag is compared with "1" ignoring case. Any other value gets the
				// offline drawable.
				if (gardenObject.GetOnline().equalsIgnoreCase("1")) {
					btnOpenDevCtr.setBackgroundDrawable(drGardenEnter);
				} else {
					btnOpenDevCtr.setBackgroundDrawable(drGardenEnter1);
				}
	  		} else {//enter_0_9   
				btnOpenDevCtr.setBackgroundDrawable(drGardenEnter0);
			}
			//按钮的触发事件
      	btnOpenDevCtr.setOnClickListener(new View.OnClickListener() {
      			@Override
      			public void onClick(View curView) {
      			wifiGuide.setVisibility(View.GONE);
      			String onclick = "Onclick";
      	        UserHttp currUser = BrilanixApp.getCurrUser();                   	     
				if (currUser != null) {           	 
					List<GardenObject> gardenList = currUser.GetGardenList();	         	    
					if (gardenList != null) {	   
						int intcurView = ScrollLayout.getCurScreen();
						GardenObject gardenObject = gardenList.get(intcurView);
						DeviceObject objDeviceObject = gardenObject.GetDevice();
					    int iGardenID = gardenObject.GetGardenID(); 
					    String mStrGardenName = gardenObject.GetName();
						if (objDeviceObject != null) {
					    	onEnter(mStrGardenName,iGardenID,intcurView,onclick);
							    		
					    } else {
					    	WiFiSetupAndSearchDevice(intcurView);
					    }
			        }
				 }
      			}
      			});
      		//添加为视图
      		mViewList.add(vgarden[i]);
      		mScrollLayout.addView(vgarden[i]);           
	    }
      	// Only garden 0 is checked here because the layout starts on page 0. DataLoading toasts
      	// for the other pages as they are swiped to.
      	if (gardenList.size() > 0) {
			GardenObject go = gardenList.get(0);
			if (go != null) {
				DeviceObject dobj = go.GetDevice();
				if (dobj == null) {
					if (!backFlag) {
						String str = BrilanixApp.getInstance().getResources().getString(R.string.setup_wifi_tip);
						BrilanixApp.ShowToast(str);
					}
				}
			}
		}
        
	}
	/**
	 * Picks a pixel text size from the name's character count in steps of ten. Up to 20 uses
	 * gardenName_byte_size_10, 21 to 30 uses _20, 31 to 40 uses _30, 41 to 50 uses _40, and
	 * anything longer uses _50. A 25-character name therefore gets gardenName_byte_size_20.
	 */
	private void textSize(String strName, TextView tvZoneName) {
		if (strName.length() <= 20) {
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_10));
		} else if (strName.length() <= 30 && strName.length() > 20) {
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_20));
		} else if (strName.length() <= 40 && strName.length() > 30){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_30));
		} else if (strName.length() <= 50 && strName.length() > 40) {
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_40));
		} else {
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.gardenName_byte_size_50));
		}
	}
	/**
     * 连接Wifi或跳过并注册设备的提示对话框
     * @param pos 
     */
    private void WiFiSetupAndSearchDevice(int pos) {    	
    	// Copied into a final local so the dialog buttons and clickable spans can capture it. Both
    	// the buttons and the matching words in the body lead to the same two paths:
    	// WifiSettingActivity with Connect=auto and the position, or SearchLiveDevice.
    	final int position = pos;
    	ScrollView scrollView = new ScrollView(this);
    	final TextView view = new TextView(this);
        view.setText("Connecting to the \nBrilaNix Cloud");
        view.setTextSize(25);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        final TextView view2 = new TextView(this);
        String str = "\nMake sure your phone is connected to the same 2.4 GHz WiFi Network that you want your Brilanix Controller to connect to.\n\nIf the Blue and Green lights are off, please press CONNECT to WiFi.\n\nIf both the Blue and Green lights are on, please press SKIP to Register.";
        // indexOf finds only the first "Blue" and "Green". The spans placed at literal offsets
        // depend on the exact characters of str, so editing the text moves what they cover.
        int bfstart = str.indexOf("Blue");
        int bfend = bfstart + "Blue".length();
        int fstart = str.indexOf("Green");
        int fend = fstart + "Green".length();
        SpannableStringBuilder style = new SpannableStringBuilder(str);  
        //背景色的实现
        style.setSpan(new BackgroundColorSpan(Color.GRAY), 174, 189, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        style.setSpan(new ForegroundColorSpan(Color.BLUE), bfstart, bfend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLUE), 204, 208, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new BackgroundColorSpan(Color.GRAY), 247, 263, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        style.setSpan(new ForegroundColorSpan(Color.GREEN), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.GREEN), 213, 218, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        view2.setText(style);
        view2.setTextSize(25);
        view2.setPadding(30, 0, 5, 0);
        view2.setGravity(Gravity.LEFT);
        view2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        final TextView view3 = new TextView(this);
        view3.setText("If both the Blue and Green lights are on, please press SKIP to Register.");
        view3.setTextSize(25);
        view3.setPadding(30, 0, 5, 0);
        view3.setGravity(Gravity.LEFT);
        view3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      
     // 创建布局  
        LinearLayout layout = new LinearLayout(this);  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
        layout.setOrientation(LinearLayout.VERTICAL);  
        layout.addView(view);
        layout.addView(view2);
        scrollView.addView(layout); 
        
        // AlertDialog buttons dismiss the dialog themselves, so these handlers only start the next
        // step.
        final Dialog dialogstp1 = new AlertDialog.Builder(this)
            .setView(scrollView)
            .setPositiveButton("CONNECT to WiFi", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(GardenActivity.this, WifiSettingActivity.class);
				intent.putExtra("Connect", "auto");
				intent.putExtra("Position", position);
				startActivity(intent);
			}
		})
         .setNegativeButton("SKIP to Register", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SearchLiveDevice(position);  
			}
		})
         .create();
        // The dialog is created before the clickable spans because their handlers need dialogstp1
        // to dismiss it.
        dialogstp1.show();
        //字符能连接
        Pattern mPattern = Pattern.compile("SKIP to Register");
        Matcher mMatcher = mPattern.matcher(str);
        Pattern mPattern1 = Pattern.compile("CONNECT to WiFi");
        Matcher mMatcher1 = mPattern1.matcher(str);
        while (mMatcher.find()) {  
        	ClickableSpan what = new ClickableSpan() {  
        		@Override  
        		public void onClick(View view) {  
        			dialogstp1.dismiss();
        			SearchLiveDevice(position);  
        		}  
        	};  
        	style.setSpan(what, mMatcher.start(), mMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        }  
        while (mMatcher1.find()) {  
        	ClickableSpan what = new ClickableSpan() {  
        		@Override  
        		public void onClick(View view) {  
        			dialogstp1.dismiss();
        			Intent intent = new Intent(GardenActivity.this, WifiSettingActivity.class);
    				intent.putExtra("Connect", "auto");
    				intent.putExtra("Position", position);
    				startActivity(intent);
        		}  
        	};  
        	style.setSpan(what, mMatcher1.start(), mMatcher1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        }  
        // Without LinkMovementMethod, taps never reach a ClickableSpan.
        view2.setMovementMethod(LinkMovementMethod.getInstance());
        // view2 received style before the clickable spans were added, so setting it again makes
        // them part of the shown text.
        view2.setText(style);
        //设置字体的大小
        BrilanixApp.setDialogFontSize(dialogstp1, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
    }
    /**
     * 询问是否注册新设备，找不到设备时提供手动添加
     * @param pos
     */
    private void SearchLiveDevice(int pos) {
    	// Asks whether to register a new device. Register looks up a live device for the user's IP
    	// and offers AutoLinkDevice on a hit. On a miss, a second dialog offers Manual, which
    	// opens DeviceLinkActivity with the garden id as a string and the garden name, or Cancel.
    	// The clickable "Register" word in the message repeats the same flow after dismissing this
    	// dialog.
    	final int position = pos;
    	
    	// 创建对话框
        Dialog dialog = new AlertDialog.Builder(this)   
        .setMessage(BrilanixApp.getInstance().getString(R.string.reg_new_device))
        .setPositiveButton("Register",new DialogInterface.OnClickListener() {   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
            	// FindIPLiveDevice returns "" on a miss and on any error, so this one length test
            	// covers both.
            	String strLiveDevCode = FindIPLiveDevice();
		    	if (strLiveDevCode.length() > 0) {
		    		AutoLinkDevice(strLiveDevCode,position);    		           	
		    	} else {	 
	            	// 创建对话框
		    		final Dialog dlgErr =  new AlertDialog.Builder(GardenActivity.this)
	            	.setMessage(BrilanixApp.getInstance().getString(R.string.nofind_new_device))
	            	.setPositiveButton("Manual", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(GardenActivity.this,DeviceLinkActivity.class);
               			 	// gardenList and position are read when Manual is pressed, not when
               			 	// the dialog was built.
               			 	intent.putExtra("gardenid", String.valueOf(gardenList.get(position).GetGardenID()));
               			 	intent.putExtra("gardenName", gardenList.get(position).GetName());
                			startActivity(intent);
	            		   }
					})
                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {   
                        @Override   
                        public void onClick(DialogInterface dialog, int which) {   }   
                    })   
                   .create(); 
		            	// 显示它
		            	dlgErr.show();
		    			// The message view is looked up only after show(), because AlertDialog
		    			// creates its views when first shown.
		    			TextView textView = (TextView)dlgErr.findViewById(android.R.id.message);
		    		    String str = textView.getText().toString();
		    		    // The highlighting requires the nofind_new_device text to contain "Manual"
		    		    // and "Cancel"; indexOf returns -1 when it does not.
		    		    int fstart = str.indexOf("Manual");
		    	        int fend = fstart + "Manual".length();
		    	        
		    	        int wfstart = str.indexOf("Cancel");
		    	        int wfend = wfstart + "Cancel".length();
		    	        SpannableStringBuilder style = new SpannableStringBuilder(str);  
		    	        style.setSpan(new BackgroundColorSpan(Color.GRAY), wfstart, wfend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		    	        style.setSpan(new BackgroundColorSpan(Color.GRAY), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		    	         Pattern mPattern = Pattern.compile("Manual");
		    	         Matcher mMatcher = mPattern.matcher(str);
		    	         Pattern mPattern1 = Pattern.compile("Cancel");
		    	         Matcher mMatcher1 = mPattern1.matcher(str);
		    	        while (mMatcher.find()) {  
		    	         	ClickableSpan what = new ClickableSpan() {  
		    	         		@Override  
		    	         		public void onClick(View view) {
		    	         			Intent intent = new Intent(GardenActivity.this, DeviceLinkActivity.class);
		    	            	     intent.putExtra("gardenid", String.valueOf(gardenList.get(position).GetGardenID()));
		    	            	     intent.putExtra("gardenName", gardenList.get(position).GetName());                	         
		    	            	     startActivity(intent);
		    	            	     // A ClickableSpan does not close the dialog by itself, so
		    	            	     // this handler dismisses it after starting the activity.
		    	            	     dlgErr.dismiss();
		    	         		}  
		    	         	};  
		    	         	style.setSpan(what, mMatcher.start(), mMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		    	         }  
		    	         while (mMatcher1.find()) {  
		    	           	ClickableSpan what = new ClickableSpan() {  
		    	           		@Override  
		    	           		public void onClick(View view) {  
		    	           			dlgErr.dismiss();
		    	           		}  
		    	           	};  
		    	           	style.setSpan(what, mMatcher1.start(), mMatcher1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		    	         } 		        
		    	         textView.setMovementMethod(LinkMovementMethod.getInstance());
		    	         textView.setText(style);
		    	         BrilanixApp.setDialogFontSize(dlgErr,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
		    	          	
		    	} 
	            
            }}) 
        //对话框监听
       .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   }   
        })   
       .create();  
      
        dialog.show();
        // As in the error dialog, the message view is available only after show(). The
        // highlighting expects reg_new_device to contain "Register" and "Cancel".
        TextView textView = (TextView)dialog.findViewById(android.R.id.message);
		String str = textView.getText().toString();
		int fstart = str.indexOf("Register");
        int fend = fstart + "Register".length();
        
        int wfstart = str.indexOf("Cancel");
        int wfend = wfstart + "Cancel".length();
        SpannableStringBuilder style = new SpannableStringBuilder(str);  
        style.setSpan(new BackgroundColorSpan(Color.GRAY), wfstart, wfend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
        style.setSpan(new BackgroundColorSpan(Color.GRAY), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
         Pattern mPattern = Pattern.compile("Register");
         Pattern mPattern1 = Pattern.compile("Cancel");
         Matcher mMatcher = mPattern.matcher(str);
         Matcher mMatcher1 = mPattern1.matcher(str);
         while (mMatcher.find()) {  
          	// Clicking the word does what the Register button does. It first dismisses the dialog,
          	// which a button would do by itself.
          	final ClickableSpan what = new ClickableSpan() {  
          		@Override  
          		public void onClick(View view) {  
          	       dialog.dismiss();
          	       String strLiveDevCode = FindIPLiveDevice();
   		    	   if (strLiveDevCode.length() > 0) {
   		    		   AutoLinkDevice(strLiveDevCode,position);    		           	
   		    	   } else {	 
   	            	// 创建对话框
   		    		   final Dialog dlgErr =  new AlertDialog.Builder(GardenActivity.this)
   	            	   .setMessage(BrilanixApp.getInstance().getString(R.string.nofind_new_device))
   	            	   .setPositiveButton("Manual", new DialogInterface.OnClickListener() {
   						  @Override
   						  public void onClick(DialogInterface arg0, int arg1) {
   					    	Intent intent = new Intent(GardenActivity.this,DeviceLinkActivity.class);
   	               			intent.putExtra("gardenid", String.valueOf(gardenList.get(position).GetGardenID()));
   	               			intent.putExtra("gardenName", gardenList.get(position).GetName());
   	                        startActivity(intent);
   	           	           }
   					    })
                       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {   
                    	  @Override   
                          public void onClick(DialogInterface dialog, int which) {   }   
                          })   
                      .create(); 	  
   		            // 显示它
   		            dlgErr.show();
	    			TextView textView = (TextView)dlgErr.findViewById(android.R.id.message);
	    		    String str = textView.getText().toString();
	    		    final int fstart = str.indexOf("Manual");
	    	        final int fend = fstart + "Manual".length();
	    	        
	    	        final int wfstart = str.indexOf("Cancel");
	    	        final int wfend = wfstart + "Cancel".length();
	    	        SpannableStringBuilder style = new SpannableStringBuilder(str);  
	    	        style.setSpan(new BackgroundColorSpan(Color.GRAY), wfstart, wfend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
	    	        style.setSpan(new BackgroundColorSpan(Color.GRAY), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
	    	         Pattern mPattern = Pattern.compile("Manual");
	    	         Pattern mPattern1 = Pattern.compile("Cancel");
	    	         Matcher mMatcher = mPattern.matcher(str);
	    	         Matcher mMatcher1 = mPattern1.matcher(str);
	    	        while (mMatcher.find()) {  
	    	         	ClickableSpan what = new ClickableSpan() {  
	    	         		@Override  
	    	         		public void onClick(View view) {
	    	         			Intent intent = new Intent(GardenActivity.this, DeviceLinkActivity.class);
               			 		intent.putExtra("gardenid", String.valueOf(gardenList.get(position).GetGardenID()));
               			 		intent.putExtra("gardenName", gardenList.get(position).GetName());                	         
               			 		startActivity(intent);
	    	            	     
	    	         		}  
	    	         	};  
	    	         	style.setSpan(what, mMatcher.start(), mMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    	           }  
	    	         while (mMatcher1.find()) {  
	    	           	ClickableSpan what = new ClickableSpan() {  
	    	           		@Override  
	    	           		public void onClick(View view) {  
	    	           			dlgErr.dismiss();
	    	           		}  
	    	           	};  
	    	           	style.setSpan(what, mMatcher1.start(), mMatcher1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    	         } 		        
	    	        textView.setMovementMethod(LinkMovementMethod.getInstance());
	    	        textView.setText(style);
	    	        BrilanixApp.setDialogFontSize(dlgErr,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
   		    	  } 
          		}  
          	};  
          	style.setSpan(what, mMatcher.start(), mMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
         }  
        // Clicking the word "Cancel" closes the dialog like the Cancel button.
        while (mMatcher1.find()) {  
          	ClickableSpan what = new ClickableSpan() {  
          		@Override  
          		public void onClick(View view) {  
          			dialog.dismiss();
          		}  
          	};  
          	style.setSpan(what, mMatcher1.start(), mMatcher1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
         } 		 
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);
        BrilanixApp.setDialogFontSize(dialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
       }
    /**
     * 查找当前IP下的在线设备，返回设备码，找不到时返回空字符串
     * @return 
     */
    private String FindIPLiveDevice() {
    	// Starts as "" and stays "" if anything in the lookup throws, including a missing current
    	// user. Callers treat a non-empty result as a found device code.
    	String strRet = "";
    	try {    		
    		UserHttp currUser = BrilanixApp.getCurrUser();
    		int iUserID = currUser.GetUserID();
    		// Asks the server about a live device for this user and returns the response's
    		// "devcode" field.
    		strRet = HttpComm.SafeGetJsonString(DeviceHttp.CheckIPLiveDevice(this, iUserID), "devcode");
    	} catch (Exception e) {
    		
    	}
    	return strRet;
    }
    /**
     * 询问是否把找到的设备自动添加到该设备区域
     * @param strDevCode
     * @param pos
     */
    private void AutoLinkDevice(String strDevCode,int pos) {
    	// Shows a Yes/No dialog. Yes links the device code to the garden at pos. On success it
    	// toasts, refreshes the user's garden list and enters the garden with the "unOnclick" tag,
    	// unlike the "Onclick" tag passed by taps. On failure it only toasts.
    	mstrDevCode = strDevCode;
    	final int position = pos;
    	// 创建对话框
        Dialog dialog = new AlertDialog.Builder(this)   
        .setMessage(BrilanixApp.getInstance().getString(R.string.find_a_device))
        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
            	// Re-reads the list from the current user at click time instead of using the
            	// gardenList field.
            	List<GardenObject> gardenList = BrilanixApp.getCurrUser().GetGardenList();
		        GardenObject gardenObject = gardenList.get(position);
		        int iGardenID = gardenObject.GetGardenID();
		        String mStrGardenName = gardenObject.GetName();
		        if (DeviceHttp.AutoLinkDevice(GardenActivity.this, mstrDevCode, iGardenID)) {
		        	BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.autoadd_device_suc));
                	UserHttp.RefreshUserGardenList();
                	onEnter(mStrGardenName, iGardenID, position, "unOnclick");		        	
		        } else {
		        	BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.autoadd_device_faild));
		        }
            }   
        })   
       .setNegativeButton("No",new DialogInterface.OnClickListener() {   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   }   
        })   
        .create(); 	
        dialog.show();
        BrilanixApp.setDialogFontSize(dialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
    	
    }
    
    private DataLoading dataLoad;
    /**
     * Attaches the screen-change hook used in page mode. On each swipe it shows the WiFi setup
     * toast when the garden at the new index has no device and backFlag is still false.
     */
    class DataLoading {
		
		private int count;
		
		
		/** 
	     * 設置ScrollViewGroup 
	     *  
	     * @param scrollViewGroup 
	     */
		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			// Records how many pages the layout held at binding time.
			count=scrollViewGroup.getChildCount();
			scrollViewGroup.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {

				@Override
				public void onScreenChange(int currentIndex) {
					
					UserHttp currUser = BrilanixApp.getCurrUser();            
					if (currUser != null) {
						List<GardenObject> gardenList = currUser.GetGardenList();		         	    
						if (gardenList != null) {
							 // currentIndex is used directly as a gardenList index, which works
							 // because initScrollLayout adds page i for garden i.
							 GardenObject go = gardenList.get(currentIndex);
							 if (go != null) {
								   DeviceObject dobj = go.GetDevice();
								   if (dobj == null) {
									   if (!backFlag) {
									       String str = BrilanixApp.getInstance().getResources().getString(R.string.setup_wifi_tip);
									       BrilanixApp.ShowToast(str);
									   }
								   }
							 }
						}
				    }
		      }
		    });
	    }
	}
    
    /*
     * 进入到设备的操作界面
     */
    private void onEnter(String mStrGardenName,int gardenid,int position,String onclick){
    	// Launches DeviceControlActivity with extras "gardenid" (the id as a string), "onclick"
    	// (the caller's tag) and "mStrGardenName". In page mode it first makes the current page
    	// and the page indicator invisible. In list mode it rebuilds the pages and makes the list
    	// invisible.
    	List<GardenObject> gardenList = BrilanixApp.getCurrUser().GetGardenList();
		if (gardenList != null) {
			if (gardenList.size() <= 5){
				// The shown screen index selects the page in mViewList, which initScrollLayout
				// fills in page order.
				int intcurView= ScrollLayout.getCurScreen();
				View curviewView =mViewList.get(intcurView); 
				curviewView.setVisibility(View.INVISIBLE);
				View pageControl = findViewById(R.id.pageControl);
			    pageControl.setVisibility(View.INVISIBLE);
			    String strGardenID = String.valueOf(gardenid);
				Intent intent = new Intent(GardenActivity.this, DeviceControlActivity.class);
					intent.putExtra("gardenid", strGardenID);
				    intent.putExtra("onclick", onclick);
				    intent.putExtra("mStrGardenName", mStrGardenName);
					startActivity(intent);
					curviewView.setVisibility(View.INVISIBLE);
			        pageControl.setVisibility(View.INVISIBLE);
			} else {
				initScrollLayout(gardenList);
				mGradenListView.setVisibility(View.INVISIBLE);
				String strGardenID = String.valueOf(gardenid);
				Intent intent = new Intent(GardenActivity.this, DeviceControlActivity.class);
				intent.putExtra("gardenid", strGardenID);
				intent.putExtra("onclick", onclick);
				intent.putExtra("mStrGardenName", mStrGardenName);
				startActivity(intent);
			}
    		// Build.VERSION.SDK is a string and is parsed to an int. The transition is set right
    		// after startActivity, which is when overridePendingTransition affects the launch.
    		int version = Integer.valueOf(Build.VERSION.SDK);// SDK版本
    		if(version > 5)
    		{
	    		overridePendingTransition(R.xml.zoomin,R.xml.zoomout);
	    	}
	    }
	}
    
    /**
     * On the ACTION_REFRESH_GARDEN broadcast, it re-reads the garden list and rebuilds the same
     * way onCreate does. In page mode it also makes the scroll layout visible.
     */
    class mRefreshBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Broadcasts must use this exact action string to trigger a rebuild.
		 */
		public static final String ACTION_REFRESH_GARDEN = "action.refreshGarden";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_REFRESH_GARDEN)) {
				UserHttp currUser = BrilanixApp.getCurrUser();
				if (currUser != null) {
					// Assigns the activity's gardenList field, so later list clicks index the
					// refreshed list.
					gardenList = currUser.GetGardenList();
					final View pageControl = findViewById(R.id.pageControl);
					if (gardenList != null) {
	                   if (gardenList.size() <= 5) {
					       mGradenListView.setVisibility(View.GONE);
					       initScrollLayout(gardenList);//初始化ScrollLayout
					       // the new pages need their listeners, and a garden with a device hid them
					       ((PageControlView) pageControl).bindScrollViewGroup(mScrollLayout);
					       dataLoad.bindScrollViewGroup(mScrollLayout);
					       pageControl.setVisibility(View.VISIBLE);
					       mScrollLayout.setVisibility(View.VISIBLE);
	            	   } else {
		            	  pageControl.setVisibility(View.GONE);
						  mGradenListView.setVisibility(View.VISIBLE);
						  mGardenListAdapter adapter = new mGardenListAdapter(GardenActivity.this,gardenList);
						  mGradenListView.setAdapter(adapter);
	            	}
					} else {
	            		load.setVisibility(View.VISIBLE);
	            	 }    
		        }
			}         	
		  }      
	}
    /**
     * The field shares its class's name. In expressions the name resolves to this field, and
     * ACTION_REFRESH_GARDEN is read through it as a static constant. It is created with the
     * activity, before onCreate registers it.
     */
    private mRefreshBroadcastReceiver mRefreshBroadcastReceiver = new mRefreshBroadcastReceiver();    
   /**
    * Registers the receiver, sets backFlag so the WiFi toast is no longer shown, and rebuilds page
    * mode or list mode from the current list. It then recomputes the unread-message flag and shows
    * or hides the red point to match.
    */
   @Override
   protected void onResume() {
	   super.onResume();
	   IntentFilter intentFilter = new IntentFilter();  
	   intentFilter.addAction(mRefreshBroadcastReceiver.ACTION_REFRESH_GARDEN); 
	   registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	   backFlag = true;
	   UserHttp currUser = BrilanixApp.getCurrUser();                   	     
	   if (currUser != null) {           	 
	   	    gardenList = currUser.GetGardenList();
	   	    if (gardenList.size() <= 5) {
	   	    	mGradenListView.setVisibility(View.GONE);
	   	    	// A fresh DataLoading is bound to the rebuilt pages on every resume.
	   	    	dataLoad=new DataLoading();
				final View pageControl = findViewById(R.id.pageControl);
				mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutGarden);
				initScrollLayout(gardenList);
				//初始化ScrollLayout
	    		((PageControlView) pageControl).bindScrollViewGroup(mScrollLayout);
	    		dataLoad.bindScrollViewGroup(mScrollLayout);
	    		pageControl.setVisibility(View.VISIBLE);
	    		mScrollLayout.setVisibility(View.VISIBLE);
	    	} else {
	    		pageControl.setVisibility(View.GONE);
	    		mScrollLayout.setVisibility(View.GONE);
				mGradenListView.setVisibility(View.VISIBLE);
				adapter = new mGardenListAdapter(GardenActivity.this,gardenList);
				mGradenListView.setAdapter(adapter);
	    	}   
	   	    // When the query returns null, messageStatus keeps its previous value, from the extra
	   	    // or an earlier resume.
	   	    JSONArray jsonMessage = DeviceHttp.QueryDeviceZonesMessage(null,BrilanixApp.getCurrUser().GetUserID());
			if (jsonMessage != null) {
				getMessage(jsonMessage);
			}
			if (messageStatus.equalsIgnoreCase("true")) {
	        	MessageRedPoint.setVisibility(View.VISIBLE);
	        } else {
	        	MessageRedPoint.setVisibility(View.GONE);
	        }
   	 }  
    }
   /**
	 * 判断消息是已读过还是没读的
	 */
	private void getMessage(JSONArray json) {
		// Starts at "false" and becomes "true" at the first entry whose "read_time" equals "0",
		// ignoring case, then stops. For entries with read_time "123" then "0", it stops at the
		// second. An entry that fails to parse is skipped after its stack trace is printed, and an
		// empty array leaves "false".
		messageStatus = "false";
		for(int i = 0; i < json.length(); i++) {
			try {
				if (json.getJSONObject(i).getString("read_time").toString().equalsIgnoreCase("0")) {
					messageStatus = "true";
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	//capture the back key event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// A back press more than 1500 ms after the last prompt shows the prompt again and is
		// consumed. A press within 1500 ms calls exit() and then passes on to super. With a prompt
		// at t=10000, a press at 11200 (a 1200 ms gap) exits, while a press at 12000 (a 2000 ms
		// gap) prompts again. A gap of exactly 1500 ms exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 1500) {
	             // give out prompt to alert "press one more key to exit"      
			     String str = BrilanixApp.getInstance().getResources().getString(R.string.app_exit);
			     // Also stops the WiFi setup toast from here on.
			     backFlag = true;
			     BrilanixApp.ShowToast(str);
			     firstTime = secondTime;
			     return true;   
			}
			BrilanixApp.getInstance().exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver calls made in onCreate and onResume.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
}
