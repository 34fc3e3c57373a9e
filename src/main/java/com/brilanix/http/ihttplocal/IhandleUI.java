/*
 * Registers and looks up UI Handlers keyed by an integer type.
 */
package com.brilanix.http.ihttplocal;

import android.os.Handler;

public interface IhandleUI {
	
	
	public  void regiestHandle(int type,Handler mHandle);
	
	public  Handler getHandle(int type);
	
	public int getType();
}
