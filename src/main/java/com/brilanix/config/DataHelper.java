/*
 * Reads and writes single string and long values in the app's shared preferences through the
 * BrilanixApp singleton's context. That app object must therefore exist before any call.
 */
package com.brilanix.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilanix.comm.BrilanixApp;

/**
 * All values live in the "brilanix_info" preferences file, opened in private mode (0).
 */
public class DataHelper {
	
	/**
	 * A missing key gives an empty string, so a stored empty value and an absent key look the
	 * same.
	 */
	public static String ReadString(String strKey){
		return BrilanixApp.getInstance().getApplicationContext().getSharedPreferences("brilanix_info", Context.MODE_PRIVATE).getString(strKey, "");
	}
	
	public static void WriteString(String strKey, String strValue){
		// An empty key is ignored without notice; commit() writes synchronously and its boolean
		// result is not checked.
		if(strKey.length() > 0){
			SharedPreferences infoFile = BrilanixApp.getInstance().getSharedPreferences("brilanix_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = infoFile.edit();
			editor.putString(strKey, strValue);
			editor.commit();
		}
	}
	
	/**
	 * A missing key gives -1, so it cannot be told apart from a stored -1.
	 */
	public static long ReadLong(String strKey){
		return BrilanixApp.getInstance().getApplicationContext().getSharedPreferences("brilanix_info", Context.MODE_PRIVATE).getLong(strKey,-1);
	}
	
	public static void WriteLong(String strKey, long time){
		if(strKey.length() > 0){
			SharedPreferences infoFile = BrilanixApp.getInstance().getSharedPreferences("brilanix_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = infoFile.edit();
			editor.putLong(strKey, time);
			editor.commit();
		}
	}

}
