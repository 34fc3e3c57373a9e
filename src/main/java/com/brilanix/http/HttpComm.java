/*
 * Runs blocking HTTP GET requests on a worker thread while the caller polls for the result. Also
 * provides helpers for network checks, URL encoding, lenient JSON reads and a modal waiting
 * dialog. A caller first runs httpConnGetJson, which takes the slot lock and starts an
 * HttpConnThread. It then runs WaitforDataBackfromCloud on the same thread, which polls the shared
 * flag until the worker sets it or the wait time runs out, reads the shared result, maps error
 * markers into strError and releases the lock. AsyncCallHttpCloud chains both steps and turns the
 * JSON reply into a user message.
 */
package com.brilanix.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.brilanix.R;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.comm.BrilanixApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All requests share one static worker thread, result string and completion flag, so only one
 * request can be tracked at a time: a thread holds the slot from httpConnGetJson to the end of
 * its WaitforDataBackfromCloud.
 */
public class HttpComm {
	
	private static final ReentrantLock slot = new ReentrantLock();
	
	private static HttpConnThread mHttpThread = null;
	private static  String jsonValue = "";
	/**
	 * Result code of the last httpConnection call: 200 for success, -1 for a non-200 reply, -2 for
	 * a parse failure and -3 for an I/O failure. HttpConnThread reads it right after that call, on
	 * the same thread.
	 */
	static int status;
	/**
	 * Set to false before each request starts and to true by the worker once its result is stored;
	 * the waiter polls it.
	 */
	static boolean flag = false;
	/**
	 * Cleared at the start of each wait, then set to "Access failed!" or "Time out!"; it stays
	 * empty when the network is down.
	 */
	public static String strError = "";
	static long lBeginTime = 0;

	private static CustomeProgressDialog pd = null;
	private static boolean isTimeOut = false;

	/**
	 * Built without a Looper argument, so it posts to the thread that first loads HttpComm;
	 * endWaiting sends the dismissal through it, which lets a worker thread end the dialog.
	 */
	private static Handler handler = new Handler() {
	     @Override
	     public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            if(pd != null){
	            	pd.dismiss();
	            	pd = null;
	            }
	     }        	    	
	};
	
	/**
	 * The dialog is built once, with the first non-null context, and reused until the handler
	 * dismisses it and clears pd; the next call after that builds a new one.
	 */
	public static void beginWaiting(Context context) {  
		if(context != null){
			if(pd == null){
				pd = CustomeProgressDialog.createDialog(context);
				pd.setMessage("");
				pd.setCanceledOnTouchOutside(false);
			}
		}
	
		pd.show();
	}  

	public static void endWaiting() {  
		handler.sendEmptyMessage(0);
	}  
	
	/**
	 * The connection timeout is the same wait time used by the polling loop in
	 * WaitforDataBackfromCloud. A non-200 reply returns "Request failed!", while an exception
	 * returns an empty string and status records which kind occurred.
	 */
	public static String httpConnection(String urlConn) {
		
		HttpGet get = new HttpGet(urlConn);
		String strResult = "";

		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, BrilanixApp.getHttpConnWaitTime());
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(response.getEntity());
				status = 200;
			} else {
				strResult = "Request failed!";
				status = -1;
			}

		} catch (ParseException e) {
			e.printStackTrace();
			status = -2;
		} catch (IOException e) {
			e.printStackTrace();
			status = -3;
		}
		
		return strResult;
	}

	/**
	 * Thread used to send the HttpConnection and Parse data
	 **/
	public static void httpConnGetJson(Context context, String strUrl, String jsonKey) {
		// The lock is taken before the URL check, so it is held even for an empty URL. Only
		// WaitforDataBackfromCloud, called on this same thread, releases it, and until then every
		// other caller blocks here.
		slot.lock();
		if (strUrl.length() > 0) {
			mHttpThread = new HttpConnThread();
			mHttpThread.setUrl(strUrl);
			mHttpThread.setJsonKey(jsonKey);
			
			// Cleared before the start so that a flag left true by the previous request cannot end
			// the new wait at once.
			setFlag(false);
			if (!mHttpThread.isAlive()) {
				mHttpThread.start();
			}			
		}
	}
	
	public static String WaitforDataBackfromCloud() {
		strError = "";
		String jsonValue = "";
		if (HttpComm.checkNetWorkInfo()) {
			// A local variable, separate from the static isTimeOut field.
			boolean isTimeOut = false;
			lBeginTime = System.currentTimeMillis();
			while (!isFlag()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				long lCurrTime = System.currentTimeMillis();
				// With a wait time of 10000 ms, for example, the loop polls about every 50 ms,
				// roughly 200 times, before it gives up.
				if((lCurrTime - lBeginTime) > BrilanixApp.getHttpConnWaitTime())
				{
					if(mHttpThread != null) {
						mHttpThread.interrupt(); //Here, we need to interrupt the connection thread
						isTimeOut = true;
					}
					break;
				}
			}
			// Read after either outcome; the two checks below blank it for the access-failure and
			// timeout cases.
			jsonValue = HttpComm.GetJsonValue();

			if (jsonValue.equalsIgnoreCase("error:-3")) {
				strError = "Access failed!";
				jsonValue = "";
			}
			
			// A timeout is reported only while the network still looks connected; if the network
			// dropped during the wait, the value read is returned and strError stays empty.
			if (HttpComm.checkNetWorkInfo() && isTimeOut) {
				strError = "Time out!";
				jsonValue = "";
			} 
		} else {
			// With no network there is no wait: a toast is shown and an empty string is returned.
			mHttpThread.interrupt();
			String strFaild = BrilanixApp.getInstance().getResources().getString(R.string.comm_networkfailed);
			BrilanixApp.ShowToast(strFaild);
		}
		// Guarded because only the holder may release the lock; if this thread never called
		// httpConnGetJson, the unlock is skipped.
		if (slot.isHeldByCurrentThread()) {
			slot.unlock();
		}
		return jsonValue;
	}

	public static String GetJsonValue() {
		return jsonValue;
	}

	public static void SetJsonValue(String jsonValue) {
		HttpComm.jsonValue = jsonValue;
	}

	public static boolean isFlag() {
		return flag;
	}

	public static void setFlag(boolean flag) {
		HttpComm.flag = flag;
	}

	/*
	 * check the network
	 */
	public static boolean checkNetWorkInfo() {
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) BrilanixApp.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Wi-Fi is checked first, then mobile; any exception while querying counts as no
			// network.
			NetworkInfo.State wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi != null && wifi == NetworkInfo.State.CONNECTED) {
				return true;
			}
			NetworkInfo.State mobile = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			if (mobile != null && mobile == NetworkInfo.State.CONNECTED) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Encodes each element in place, so the caller's array holds the encoded strings afterwards.
	 */
	public static void encodePara(String str[]) {
		for (int i = 0; i < str.length; i++) {
			try {
				str[i] = URLEncoder.encode(str[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One value for a query, URL-encoded as UTF-8: "Oak & 5th" gives "Oak+%26+5th".
	 */
	public static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this catch only wraps the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * A missing key, a null object or a non-numeric value gives 0; getInt turns a numeric string
	 * such as "12" into 12.
	 */
	public static int SafeGetJsonInt(JSONObject jsonData, String strKey) {
		int iRet = 0;
		
		if (null != jsonData && jsonData.has(strKey)) {
			try {
				iRet = jsonData.getInt(strKey);
			} catch (JSONException e) {
			}
		}
		
		return iRet;
	}
	
	/**
	 * A missing key or a null object gives ""; non-string values come back as text, so the number
	 * 200 reads as "200".
	 */
	public static String SafeGetJsonString(JSONObject jsonData, String strKey) {
		String strRet = "";
		
		if (null != jsonData && jsonData.has(strKey)) {
			try {
				strRet = jsonData.getString(strKey);
			} catch (JSONException e) {
			}
		}
		
		return strRet;
	}
	
	/**
	 * Blocks the calling thread until a reply arrives or the wait times out; AsyncHttp calls it
	 * from doInBackground. An "error" field of "200" gives the success text and any other value
	 * gives the retry text. A reply that is not JSON, including the empty string returned on
	 * timeout, leaves the message empty.
	 */
	public static String AsyncCallHttpCloud(Context context, String strURL) {
		
		String strMsg = "";
		
		httpConnGetJson(context, strURL, "");
		
		String webResStr = HttpComm.WaitforDataBackfromCloud();		
		try {
			JSONObject jsonobj = new JSONObject(webResStr);
			String strError = SafeGetJsonString(jsonobj, "error");
			if (strError.equals("200")) {
				strMsg = BrilanixApp.getInstance().getString(R.string.comm_updateinfosuccessed);
			} else {
				strMsg = BrilanixApp.getInstance().getString(R.string.comm_tryagainlater);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
				
		return strMsg;
	}
	
}
