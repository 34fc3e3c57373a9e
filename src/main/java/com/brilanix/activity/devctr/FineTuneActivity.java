/*
 * Lets the user set a fine-tune percentage for one watering entry by pinch-zooming a picture,
 * where the percentage is the zoom level times 200. onCreate parses the "wateringmsg" extra into
 * ids and a starting percentage. It then decodes the picture on a worker thread and hands it to
 * handler, which builds the zoom state from the stored percentage. The static changeTvZoom updates
 * the shared static text view and percentage. The apply button sends a changed value through the
 * app's HTTP layer, and the reply returns to handler, which closes the screen.
 */
package com.brilanix.activity.devctr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.BaseActivity;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.http.HttpComm;
import com.brilanix.widget.ImageZoomView;
import com.brilanix.widget.SimpleZoomListener;
import com.brilanix.widget.ZoomState;
import com.brilanix.http.ihttplocal.BasicCommand;

public class FineTuneActivity  extends BaseActivity {

    private ImageZoomView mZoomView;
    private SimpleZoomListener mZoomListener;
    private ZoomState mZoomState;
    
    /**
     * Static so that the static changeTvZoom can reach it; it holds the view set by the latest
     * init call.
     */
    private static TextView tvFineTune;
    private int miCurrStatus = 2;
    
    private int mcurrDevID = 0;		/**当前设备ID*/
    private int mcurWateringID = 0;		/**当前灌水ID*/
    /**
     * Static percentages shared with changeTvZoom; zoom equals percent / 200, so 100 means zoom
     * 0.5.
     */
    private static int miFineTune = 100;		/**当前调节度*/
    private static int miFineTuneOld = 100;		/**之前调节度*/
    
    private Bitmap mBitmap;
    
	private ImageView ivFineTune;
	private Button btnApply;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.devctr_finetune);		

		String strGotMsg = super.getIntent().getStringExtra("wateringmsg") ;
		// Expected as device id, watering id and a percentage ending in %, separated by a literal
		// |.
		String[] strMsg = strGotMsg.split("\\|");
		
		
		// A failed parse leaves the later values unset. A device id of 0 makes the apply button
		// just close the screen, and the static old percentage keeps whatever an earlier screen
		// left.
		try { 
			mcurrDevID = Integer.parseInt(strMsg[0]);
			mcurWateringID =  Integer.parseInt(strMsg[1]);
			String strPercent[] = strMsg[2].split("\\%");
			miFineTuneOld = Integer.parseInt(strPercent[0]);
		} catch (Exception e) {}
		// Starting equal to the stored value means apply sends nothing until the zoom changes.
		miFineTune = miFineTuneOld;

		init();

		
		/****************************************************
		 * Back
		 ****************************************************/

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				
				FineTuneActivity.this.finish();
				
			}
			});
		Button btnSupport = (Button) findViewById(R.id.fine_support_btn);
		btnSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.vendor.example/support.html";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));  
				startActivity(intent);     
				
			}
		});
		/****************************************************
		 * Image Zoom Process
		 ****************************************************/
        Thread thread = new Thread(new Runnable(){     
            @Override  
            public void run() {    
                Looper.prepare();
                // Decoded off the UI thread. handler was created with the main looper during
                // construction, so message 0 is handled on the UI thread.
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.devctr_finetune);
                handler.sendEmptyMessage(0);  
            }     
        });    
        thread.start();
        
        
	}
	
	
	/**
	 * Handles both the decode-done message (what 0) and the server reply (arg1 1014). Both paths
	 * rebuild the zoom state and reset it, except that a picture decoded after the screen was
	 * destroyed is only released.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 != BasicCommand.__UPDATE_FINETUNE && isDestroyed()) {
				mBitmap.recycle();
				return;
			}
			mZoomView.setImage(mBitmap);
	        mZoomState = new ZoomState();
	        mZoomView.setZoomState(mZoomState);
	        mZoomListener = new SimpleZoomListener();
	        mZoomListener.setZoomState(mZoomState);
	        mZoomView.setOnTouchListener(mZoomListener);
			resetZoomState();
			
			//Net Msg process
			if (msg.arg1 == BasicCommand.__UPDATE_FINETUNE) {
	            //stop Waiting
	            HttpComm.endWaiting();
	            
	            String strRet = (String)msg.obj;
	            BrilanixApp.ShowToast(strRet);
	            
	            FineTuneActivity.this.finish();
			}
		};
	};
	
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBitmap!=null)mBitmap.recycle();
    }

    /** 
     * 重置缩放状态
     */
    private void resetZoomState() {
    	// Converts percent to zoom: 120 gives 0.6. A value of 0 or below is replaced by 0.9,
    	// giving zoom 0.0045. Pan 0.5 on both axes centres the picture.
    	float fFineTune = miFineTune;
    	if (fFineTune <= 0)
    		fFineTune = 0.9f;
        mZoomState.setPanX(0.5f);
        mZoomState.setPanY(0.5f);
        mZoomState.setZoom(fFineTune/200);
        mZoomState.notifyObservers();
    }   
    
    
	/** 
	 * 显示透光率
	 */
	public static void changeTvZoom(float fZoom)
	{
		// Converts zoom to percent, truncating: 0.604 gives 120. A zoom of 0.755 or more gives
		// over 150 and is ignored, so the text and value keep their last state.
		int iZoom = (int) (fZoom * 200);
		if (iZoom > 150)
			return;
		tvFineTune.setText(String.valueOf(iZoom) + "%");
		miFineTune = iZoom;
		
	}
	/****************************************************
	 * 初期化
	 ****************************************************/
	private void init() {
		mZoomView = (ImageZoomView)findViewById(R.id.zoomView);
		tvFineTune = (TextView) findViewById(R.id.tv_raining);	//显示透光率
		Button btnFineTune = (Button) findViewById(R.id.btnFineTune);	//表示调节完毕
		btnFineTune.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				
				updateFineTune() ;	//更新数据到设备和服务器端
			}
			});
		
		ImageView ivTouchIt = (ImageView) findViewById(R.id.iv_touchit);	//触摸提示，触摸后隐藏
		ivTouchIt.getBackground().setAlpha(200);
        ivTouchIt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.INVISIBLE);
				return false;
			}
		});
    	
	}
	/** 
	 * 更新透光率
	 */
	private void updateFineTune() {
		// Sends only for a positive device id and a non-negative value that differs from the
		// starting one; otherwise it closes. Parameters are joined with +, so device 12, watering
		// 3 and 120% give "12+3+120".
		if (mcurrDevID > 0 && miFineTune >= 0 && miFineTune != miFineTuneOld) {
			String strParam = mcurrDevID + "+" + mcurWateringID + "+" + miFineTune ;
			// Registered before the request so the reply for this command can reach handler, whose
			// arg1 branch ends the waiting state.
			BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__UPDATE_FINETUNE, handler);
			BrilanixApp.IhttpInner.Request(this, BasicCommand.__UPDATE_FINETUNE, strParam);
		}else{
			FineTuneActivity.this.finish();
		}
	}

}
