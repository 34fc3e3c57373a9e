/*
 * Shows the account menu as a list and swaps the profile or password form into the same window,
 * with miFormCode recording which one is up. A row tap either starts another screen, logs out, or
 * calls showProfileForm or showPasswordForm. Those replace the content view, register mHandler for
 * their request code and then send the request. mHandler toasts the reply and rebuilds the menu
 * when the change went through. MessageTask runs on each resume to look for an unread message, and
 * it rebuilds the list's adapter with the red-point flag only while the menu is showing.
 */
package com.brilanix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.devctr.MasterUserListActivity;
import com.brilanix.adapter.AccountManageAdapter;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.UserHttp;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The account menu. Its rows follow AccountManageAdapter's index rules: 0 profile, 1 my yards,
 * 2 sub-account password, 3 authorized accounts, 4 switch account, 5 owner password, 6 messages
 * (red point when one is unread), then feedback, quick start, legal, new Wi-Fi and log out. The
 * profile and password forms are shown in this screen in place of the menu.
 */
public class AccountManageActivity extends BaseActivity {

	/**
	 * Row positions: they must stay in step with the order the labels are added in onCreate,
	 * because openRow switches on the clicked position.
	 */
	private static final int ROW_PROFILE = 0;
	private static final int ROW_YARDS = 1;
	private static final int ROW_SUB_PASSWORD = 2;
	private static final int ROW_AUTH_ACCOUNTS = 3;
	private static final int ROW_SWITCH_ACCOUNT = 4;
	private static final int ROW_PASSWORD = 5;
	private static final int ROW_MESSAGES = 6;
	private static final int ROW_FEEDBACK = 7;
	private static final int ROW_QUICK_START = 8;
	private static final int ROW_LEGAL = 9;
	private static final int ROW_WIFI = 10;
	private static final int ROW_LOGOUT = 11;

	/**
	 * Labels in row order, built once in onCreate and reused each time showMenu makes a fresh
	 * adapter.
	 */
	private List<String> mRowLabels = new ArrayList<String>();
	/**
	 * Handed to the adapter as text: "true" shows the red point. MessageTask sets it to "true" or
	 * "false".
	 */
	private String mMessageFlag = "false";
	private ListView mListView;
	/**
	 * Kept so that onResume starts no second read while one is running, and so that onDestroy can
	 * cancel it.
	 */
	private MessageTask mMessageTask;

	/** The form shown instead of the menu, 0 when the menu shows. */
	private int miFormCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Rows 2 and 5 share the label "Change Password"; openRow tells them apart only by
		// position, sub account against owner.
		mRowLabels.add("Update Profile");
		mRowLabels.add("My Yards");
		mRowLabels.add("Change Password");
		mRowLabels.add("Authorized Accounts");
		mRowLabels.add(getString(R.string.change_master_user));
		mRowLabels.add("Change Password");
		mRowLabels.add("Messages");
		mRowLabels.add("Feedback");
		mRowLabels.add("Quick Start");
		mRowLabels.add("Legal");
		mRowLabels.add(getString(R.string.setup_new_wifi));
		mRowLabels.add(getString(R.string.logout));

		// The red point is not known yet; it appears once MessageTask, started in onResume, finds
		// an unread message.
		showMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The red point may have changed on the messages screen.
		if (mMessageTask == null || mMessageTask.getStatus() == AsyncTask.Status.FINISHED) {
			mMessageTask = new MessageTask();
			mMessageTask.execute(BrilanixApp.getCurrUser().GetUserID());
		}
	}

	@Override
	protected void onDestroy() {
		if (mMessageTask != null) {
			mMessageTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from a form returns to the menu.
		if (keyCode == KeyEvent.KEYCODE_BACK && miFormCode != 0) {
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets the form code first, so the back key and MessageTask know the menu is up. It then
	 * inflates the layout anew, which drops a form's views, and gives the list a new adapter
	 * carrying the current flag.
	 */
	private void showMenu() {
		miFormCode = 0;
		setContentView(R.layout.activity_account);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.list_User);
		mListView.setAdapter(new AccountManageAdapter(this, mRowLabels, mMessageFlag));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap that comes too soon after the last one is refused with a toast, so a
				// double tap cannot open a screen twice.
				if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
					return;
				}
				openRow(position);
			}
		});
	}

	/**
	 * A position with no case here does nothing.
	 */
	private void openRow(int position) {
		switch (position) {
		case ROW_PROFILE:
			showProfileForm();
			break;
		case ROW_YARDS:
			startActivity(new Intent(this, GardenManageActivity.class));
			break;
		case ROW_SUB_PASSWORD:
			showPasswordForm(BasicCommand.__UPDATE_SUBUSER_PASSWORD);
			break;
		case ROW_AUTH_ACCOUNTS:
			startActivity(new Intent(this, AuthAccountActivity.class));
			break;
		case ROW_SWITCH_ACCOUNT:
			startActivity(new Intent(this, MasterUserListActivity.class));
			break;
		case ROW_PASSWORD:
			showPasswordForm(BasicCommand.__UPDATE_USER_PASSWORD);
			break;
		case ROW_MESSAGES:
			startActivity(new Intent(this, MessageList.class));
			break;
		case ROW_FEEDBACK:
			startActivity(new Intent(this, ChatActivity.class));
			break;
		case ROW_QUICK_START:
			startActivity(new Intent(this, QuickStartActivity.class));
			break;
		case ROW_LEGAL:
			startActivity(new Intent(this, LegalActivity.class));
			break;
		case ROW_WIFI:
			startActivity(new Intent(this, WifiSettingActivity.class));
			break;
		case ROW_LOGOUT:
			logout();
			break;
		}
	}

	/** Forgets the signed-in user, closes every screen and returns to sign-in. */
	private void logout() {
		// The user is cleared first so no screen started afterwards finds the old one. The two
		// flags make sign-in the root of a new task, so back from it cannot reach this menu.
		BrilanixApp.setCurrUser(null);
		Intent intent = new Intent(this, SigninActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/** The profile form (request 1018), filled with the current values. */
	private void showProfileForm() {
		// The form code is set before the layout is swapped, so back and mHandler treat this form
		// as the one shown.
		miFormCode = BasicCommand.__UPDATE_USER_INFO;
		setContentView(R.layout.activity_account_update);
		setFormBack();

		// The user object is read once here; on save the boxes are compared with its values to
		// detect a change.
		final UserHttp user = BrilanixApp.getCurrUser();
		final EditText etTitle = (EditText) findViewById(R.id.etTitle);
		final EditText etNickname = (EditText) findViewById(R.id.etNickname);
		final EditText etPhone = (EditText) findViewById(R.id.etPhone);
		final EditText etAddr = (EditText) findViewById(R.id.etAddr);
		final EditText etZipCode = (EditText) findViewById(R.id.etZipCode);
		etTitle.setText(user.GetTitle());
		etNickname.setText(user.GetNickname());
		etPhone.setText(user.GetPhone());
		etAddr.setText(user.GetAddr());
		etZipCode.setText(user.GetZipCode());

		Button btnSave = (Button) findViewById(R.id.btn_OK);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
					return;
				}
				String strTitle = etTitle.getText().toString();
				String strNickname = etNickname.getText().toString();
				String strPhone = etPhone.getText().toString();
				String strAddr = etAddr.getText().toString();
				String strZipCode = etZipCode.getText().toString();
				// textOf maps a null field to "", so an empty box over a null value counts as
				// unchanged. Nothing is sent only when all five boxes match.
				if (strTitle.equals(textOf(user.GetTitle())) && strNickname.equals(textOf(user.GetNickname()))
						&& strPhone.equals(textOf(user.GetPhone())) && strAddr.equals(textOf(user.GetAddr()))
						&& strZipCode.equals(textOf(user.GetZipCode()))) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_nochange));
					return;
				}
				// The five boxes and the unchanged UI style are joined with '+'. For example,
				// title "Mr", nickname "Al", phone "555", address "1 Elm", zip "12345" and style 2
				// give "Mr+Al+555+1 Elm+12345+2".
				String strInfo = strTitle + "+" + strNickname + "+" + strPhone + "+" + strAddr + "+"
						+ strZipCode + "+" + user.GetUIStyle();
				// The handler is registered before the request, so the reply delivered under the
				// same code reaches mHandler.
				BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__UPDATE_USER_INFO, mHandler);
				BrilanixApp.IhttpInner.Request(AccountManageActivity.this, BasicCommand.__UPDATE_USER_INFO, strInfo);
			}
		});
	}

	/** The password form: 1019 changes the owner's password, 1020 the sub account's. */
	private void showPasswordForm(final int code) {
		// The code picks the title and the request that is sent, and mHandler compares replies
		// against it.
		miFormCode = code;
		setContentView(R.layout.activity_account_changepassword);
		setFormBack();

		TextView tvTitle = (TextView) findViewById(R.id.tv_changepassword);
		tvTitle.setText(code == BasicCommand.__UPDATE_SUBUSER_PASSWORD ? "Change Sub-account Password" : "Change Password");
		final EditText etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		final EditText etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		final EditText etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);

		Button btnSave = (Button) findViewById(R.id.btn_OK);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
					return;
				}
				String strOld = etOldPassword.getText().toString();
				String strNew = etNewPassword.getText().toString();
				String strConfirm = etConfirmPassword.getText().toString();
				// Emptiness is tested before the match, so three empty boxes show the input prompt
				// and not the mismatch message.
				if (strOld.length() == 0 || strNew.length() == 0 || strConfirm.length() == 0) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.inputpwd));
				} else if (!strNew.equals(strConfirm)) {
					BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.newnotequalconfirm));
				} else {
					BrilanixApp.mhandleUI.regiestHandle(code, mHandler);
					// Sent as "old+new"; for example, old "abc" and new "xyz" give "abc+xyz".
					BrilanixApp.IhttpInner.Request(AccountManageActivity.this, code, strOld + "+" + strNew);
				}
			}
		});
	}

	/**
	 * The form's own back button rebuilds the menu instead of closing the screen.
	 */
	private void setFormBack() {
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
	}

	/**
	 * Gives "" for null so the comparison in the profile form never calls equals on a null value.
	 */
	private static String textOf(String str) {
		return str == null ? "" : str;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies to other codes are ignored. Each of these three ends the wait indicator and
			// shows the reply text as a toast.
			if (msg.arg1 == BasicCommand.__UPDATE_USER_INFO || msg.arg1 == BasicCommand.__UPDATE_USER_PASSWORD || msg.arg1 == BasicCommand.__UPDATE_SUBUSER_PASSWORD) {
				HttpComm.endWaiting();
				String strResult = (String) msg.obj;
				// The reply text is matched against the two success strings. The code check
				// against miFormCode keeps a late reply to a form already left from closing the
				// form now shown.
				BrilanixApp.ShowToast(strResult);
				// A change that went through returns to the menu; otherwise the form stays.
				if (msg.arg1 == miFormCode
						&& (strResult.equals(getString(R.string.update_info_successed))
						|| strResult.equals(getString(R.string.updatepw_successed)))) {
					showMenu();
				}
			}
		}
	};

	/** Reads the message list and sets the red point when one is unread (read_time "0"). */
	class MessageTask extends AsyncTask<Integer, String, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// A null list means the read failed, and returning null makes onPostExecute keep the
			// old flag.
			JSONArray jsonMessage = DeviceHttp.QueryDeviceZonesMessage(null, params[0]);
			if (jsonMessage == null) {
				return null;
			}
			String strFlag = "false";
			// Stops at the first message whose read_time is "0". An entry that cannot be read is
			// skipped and the scan goes on.
			for (int i = 0; i < jsonMessage.length(); i++) {
				try {
					if (jsonMessage.getJSONObject(i).getString("read_time").equalsIgnoreCase("0")) {
						strFlag = "true";
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return strFlag;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed read keeps the previous point.
			if (result != null && !result.equals(mMessageFlag)) {
				mMessageFlag = result;
				// While a form is showing only the flag is stored; showMenu uses it when the menu
				// comes back.
				if (miFormCode == 0) {
					mListView.setAdapter(new AccountManageAdapter(AccountManageActivity.this, mRowLabels,
							mMessageFlag));
				}
			}
			super.onPostExecute(result);
		}
	}
}
