/*
 * Contract for sending a UI request and posting its result back.
 */
package com.brilanix.http.ihttplocal;

import android.content.Context;

public interface IHttpInner {
	
	public void Responed(int handle,String result);
	
	public void Request(Context context,int command,String paramUrl);

}
