package com.brilanix.http;

import android.content.Context;
import android.os.AsyncTask;

/**
 * The whole request, including the wait loop, runs in doInBackground on a worker thread, away from
 * the thread that calls execute(). The resulting message is discarded.
 */
public class AsyncHttp extends AsyncTask<Void,Integer,Integer> {

	private Context act;
	private Context context;
	private String mstrURL;
	
	/**
	 * Only act is passed to the request. context is stored only.
	 */
	public AsyncHttp(Context act, Context context, String strURL){
		this.act = act;
		this.context = context;
		this.mstrURL = strURL;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			HttpComm.AsyncCallHttpCloud(act, mstrURL);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
}
