/*
 * Worker that performs one GET request and hands the outcome to HttpComm's shared result fields.
 * run escapes a few characters in the URL, fetches the body through HttpComm.httpConnection and
 * re-decodes it as UTF-8. It then optionally extracts one JSON key, stores the value or an error
 * marker with SetJsonValue, and finally sets the flag that WaitforDataBackfromCloud polls.
 */
package com.brilanix.http;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnThread extends Thread {
	
	private String url;
	private String jsonKey;

	public void run() {
		
		// Gives this thread a message Looper; loop() is never called, so no messages are handled
		// here.
		Looper.prepare();
		
		try {
			// These are regex replacements, so | is escaped, since on its own it means
			// alternation. For example, "a b|c" becomes "a%20b%7Cc".
			String strURL = url.replaceAll(" ", "%20").replaceAll("<", "%3C").replaceAll("\\|", "%7C").replaceAll(">", "%3E");
			String webContent = HttpComm.httpConnection(strURL);
			// ISO8859-1 maps each char below 256 back to a single byte, so text that was decoded
			// byte for byte as Latin-1 is reread as UTF-8.
			String utf8Content = new String(webContent.getBytes("ISO8859-1"),"UTF-8");
			int res = HttpComm.status;
			if (res == 200) {
				String jsonvalue = null;
				if (jsonKey != null && jsonKey.length() != 0) {
					jsonvalue = getJson(utf8Content, jsonKey);
				} else {
					jsonvalue = utf8Content;
				}
				HttpComm.SetJsonValue(jsonvalue);
			} else if(res == -3) {
				HttpComm.SetJsonValue("error:-3");
			} else {
				HttpComm.SetJsonValue("Request failed!");
			}
			// Set after the value is stored, both here and in the catch, so the waiting caller
			// gets a result rather than running into its timeout.
			HttpComm.setFlag(true);
		} catch (Exception e) {
			HttpComm.SetJsonValue("Request failed!");
			HttpComm.setFlag(true);
			e.printStackTrace();
		}
	}
	
	/**
	 * Strips the first and last character, e.g. the enclosing [] of a JSON array
	 */
	public String toJSONObect(String webContent){	
		// Input shorter than two characters throws StringIndexOutOfBoundsException.
		return webContent.substring(1, webContent.length()-1);
	}
	
	/**
	 * Returns "" when the text is not JSON or lacks the key, and that empty string reaches the
	 * caller as the result.
	 */
	public String getJson(String jsonWebContent,String key){
		String value = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonWebContent);
			value = jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJsonKey() {
		return jsonKey;
	}

	public void setJsonKey(String jsonKey) {
		this.jsonKey = jsonKey;
	}

}
