/*
 * Keeps one Android Handler per integer type in a static map shared by every instance, so
 * registering a type again replaces its handler; type and mHandler hold only the latest
 * registration.
 */
package com.brilanix.http.ihttplocal;

import android.os.Handler;

import java.util.HashMap;

public class IhanderRealize implements IhandleUI  {
	public int type;
	public Handler mHandler;
	public static HashMap<Integer,Handler> handle = new HashMap<Integer, Handler>();
	
	public void regiestHandle(int type,Handler mHandler ) {
			
		if(handle.containsKey(type)){
			handle.remove(type);
		}
		
		handle.put(type,mHandler);
		this.type = type;
		this.mHandler = mHandler;
		
		System.out.println("regiestHandle");
	}
	
	public Handler getHandle(int type) {
		System.out.println("getHandle");
		
		return handle.get(type);
	}
	
	public int getType() {
		
		return type;
	}

}
