/*
 * Holds state for the whole process in static fields: the signed-in user and the flags that go
 * with them, the list of screens that have been opened, and the http and UI handler objects that
 * screens reach through public static fields. onCreate must run before any helper that uses
 * instance or mainHandler, such as ShowToast or getScreenWidth; Android creates the Application
 * before any activity. Because the fields are static, a value set by one screen is seen by every
 * later screen until it is set again.
 */
package com.brilanix.comm;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilanix.http.ihttplocal.IHttpInner;
import com.brilanix.http.ihttplocal.IhandleUI;
import com.brilanix.http.ihttplocal.IhanderRealize;
import com.brilanix.http.ihttplocal.IhttpRequestResponed;

import java.util.ArrayList;

/**
 * The application: the cloud's address, the signed-in user, the screens that exit() closes, and the
 * request/response channel between the screens and the cloud calls.
 */
public class BrilanixApp extends Application {

	/** The cloud service; the setting brilanix.host points it at this machine. */
	public static final String mstrMainHostAddr = "http://" + System.getProperty("brilanix.host", "localhost:8480");

	/**
	 * Created in onCreate and null until then.
	 */
	public static IHttpInner IhttpInner;
	public static IhandleUI mhandleUI;

	private static BrilanixApp instance;
	private static Handler mainHandler;
	/**
	 * Keeps every screen passed to addActivity until exit clears the list; there is no check for
	 * duplicates, so a screen added twice is listed twice.
	 */
	private static ArrayList<Activity> mlistActivity = new ArrayList<Activity>();

	private static UserHttp mCurrUser = null;
	private static boolean mbCurrIsSub = false;
	private static int miCurrIsSubId = 0;
	private static boolean mbCurrIsMain = false;
	private static int miUserId = 0;
	private static int miUserIdChange = 0;
	private static String mstrEmailChange = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that every helper used after this point can rely on it.
		instance = this;
		// both bind their Handlers to the looper of the thread that makes them: the main one
		mainHandler = new Handler(Looper.getMainLooper());
		IhttpInner = new IhttpRequestResponed();
		mhandleUI = new IhanderRealize();
		ImageLoaderHelper2.init(this);
		// a new process has had no click yet (a host may keep this class loaded between runs)
		FrequencyControl.lastClickTime = 0;
	}

	public static BrilanixApp getInstance() {
		return instance;
	}

	public static void addActivity(Activity activity) {
		mlistActivity.add(activity);
	}

	/** Finishes every screen that was opened, then ends the app. */
	public void exit() {
		for (Activity activity : mlistActivity) {
			// Screens that are already closing are skipped, so finish is called only on screens
			// still open.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared so that a later exit does not go through screens that are already finished.
		mlistActivity.clear();
	}

	/** Shows a short toast; safe from any thread. */
	public static void ShowToast(final String strMsg) {
		// Posting to the main looper lets background threads call this, and the toast shows once
		// the main thread gets to it; the application is the context, so the toast does not depend
		// on any screen.
		mainHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(instance, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Sets the text size, in pixels, of every text in a dialog that is showing. */
	public static void setDialogFontSize(Dialog dialog, int size) {
		if (dialog.getWindow() != null) {
			setViewFontSize(dialog.getWindow().getDecorView(), size);
		}
	}

	private static void setViewFontSize(View view, int size) {
		// Walks every descendant; anything that extends TextView, such as buttons and edit fields,
		// also gets the new size.
		if (view instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) view;
			for (int i = 0; i < parent.getChildCount(); i++) {
				setViewFontSize(parent.getChildAt(i), size);
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/** Cuts a text to maxLen characters, marking the cut with "...". */
	public static String suffixString(String str, int maxLen) {
		// A null text comes back unchanged. "Sprinkler" with maxLen 4 gives "Spri...", so the
		// result can be maxLen + 3 characters long.
		if (str == null || str.length() <= maxLen) {
			return str;
		}
		return str.substring(0, maxLen) + "...";
	}

	public static int getScreenWidth() {
		return instance.getResources().getDisplayMetrics().widthPixels;
	}

	/** How long, in ms, a cloud call is waited for. */
	public static int getHttpConnWaitTime() {
		// Ten seconds.
		return 10000;
	}

	public static UserHttp getCurrUser() {
		return mCurrUser;
	}

	public static void setCurrUser(UserHttp user) {
		mCurrUser = user;
	}

	public static boolean getCurrIsSub() {
		return mbCurrIsSub;
	}

	public static void setCurrIsSub(boolean isSub) {
		mbCurrIsSub = isSub;
	}

	public static int getCurrIsSubId() {
		return miCurrIsSubId;
	}

	public static void setCurrIsSubId(int subId) {
		miCurrIsSubId = subId;
	}

	public static boolean getCurrIsMain() {
		return mbCurrIsMain;
	}

	public static void setCurrIsMain(boolean isMain) {
		mbCurrIsMain = isMain;
	}

	/** Not getUserId(): Context has an instance method of that name. */
	public static int getUserID() {
		return miUserId;
	}

	public static void SetUserId(int userId) {
		miUserId = userId;
	}

	public static int getUserIdChange() {
		return miUserIdChange;
	}

	public static void SetUserIdChange(int userId) {
		miUserIdChange = userId;
	}

	public static String getEmailChange() {
		return mstrEmailChange;
	}

	public static void SetEmailChange(String email) {
		mstrEmailChange = email;
	}

	/** Keeps a second click on the same kind of action from firing while the first is under way. */
	public static class FrequencyControl {
		/**
		 * A single time stamp shared by every caller, so a click on any action within one second
		 * of the last accepted click is refused.
		 */
		private static long lastClickTime = 0;

		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			// A click at t returns false and stores t; one at t + 600 returns true without moving
			// the stamp; one at t + 1000 returns false again, so refused clicks never make the
			// wait longer.
			if (time - lastClickTime < 1000) {
				return true;
			}
			lastClickTime = time;
			return false;
		}
	}
}
