/*
 * Moves requests and responses through one Handler. Request starts a wait indicator, packs the
 * Context and parameter string into a map and posts it as what 1. Responed posts a result as what
 * 2. The handler passes what 1 on to DeviceHttp and routes what 2 to the UI Handler registered
 * under the same arg1.
 */
package com.brilanix.http.ihttplocal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.http.HttpComm;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class IhttpRequestResponed  implements IHttpInner {
	
	
	@SuppressLint("HandlerLeak")
	Handler mHandle = new Handler()
	{
	    
        @Override  
        public void handleMessage(Message msg) {  
        		
				// This branch expects msg.obj to be the map built by JoinContext; any other object
				// fails the cast.
				if(msg.what == 1){
					
					int type = msg.arg1;
					HashMap<String , Object> conMap = (HashMap<String, Object>) msg.obj;
					Context mContext =  (Context) conMap.get("Context");
					String msgStrs = (String) conMap.get("msg");
				     
					if(type != BasicCommand.__INVALE && type != BasicCommand.__UNKOWN){
					    DeviceHttp.SendMessage(mContext,type,msgStrs);
					}
					
				}else if(msg.what == 2 ){
					
					// A response whose code has no registered handler is dropped without notice.
					if(IhanderRealize.handle.containsKey(msg.arg1)){
						Message toMessage = new Message();
						toMessage.arg1 = msg.arg1;
						toMessage.obj = msg.obj;
					    BrilanixApp.mhandleUI.getHandle(msg.arg1).sendMessage(toMessage);
					}
					
				}   
                
        }  
   
	};

	@Override
	public void Responed(int handle, String result) {
	
		Message msg = new Message();
		msg.arg1 = handle;
		msg.obj	 = result;
		msg.what = 2;
		mHandle.sendMessage(msg);	
		
	}

	@Override
	public void Request(Context context,int command, String paramUrl) {
		WeakReference<Context> mActivityConText = new WeakReference<Context>(context);
		
		//Start request Http;
		HttpComm.beginWaiting(context);
		
		Message msg = new Message();
		msg.arg1 = command;
		msg.obj  = JoinContext(mActivityConText.get(),paramUrl);
		msg.what = 1;
		mHandle.sendMessage(msg);
		System.out.println("Request--------");
	}

	/**
	 * The keys "Context" and "msg" must match the names that handleMessage reads back.
	 */
	public HashMap<String,Object> JoinContext(Context mContext,String msg){
		
		HashMap<String,Object> conMap = new HashMap<String,Object>();
		conMap.put("Context", mContext);
		conMap.put("msg", msg);
		
		return conMap;
	}
}
