/*
 * Shows the current user's alert messages in a list and lets the user open one in a popup.
 * onCreate starts a MessageTask, which fetches the messages as a JSON array on a background thread
 * and copies them into msgList through getMessage. When the task completes, it binds or refreshes
 * the list adapter. Tapping an item sends that message's id, joined with the user ID, to the local
 * request interface and registers mHandler for the reply. The tap also shows a popup with the
 * tapped text at once. When the reply reports success, mHandler starts a fresh MessageTask so the
 * list is reloaded.
 */
package com.brilanix.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.adapter.CustomeProgressDialog;
import com.brilanix.adapter.MessageListAdapter;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This display the new message,display read or unread.
public class MessageList extends BaseActivity {
	private ListView readMessage;
	private Button backBtn;
	/**
	 * Rows shared by getMessage, the adapter and the item-click handler; each map holds the keys
	 * id, content, readTime and addTime.
	 */
	private ArrayList<HashMap<String, Object>> msgList;
	private 	MessageListAdapter adapter;
	private MessageTask messageTask;
	/**
	 * Created lazily in onPreExecute and set to null after dismissal, so each load builds a new
	 * dialog.
	 */
	private CustomeProgressDialog messagePbDialog;
	private PopupWindow popupWindow;
	/**
	 * Display size in pixels, captured once in onCreate and used to size the popup.
	 */
	private int width, heigth;
	/**
	 * Handles the reply to request code 1026, which is sent from the item click. When obj is
	 * "true", a MessageTask reloads the message list for the current user off the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == BasicCommand.__MESSAGE_DEV) {
				// The waiting indicator stops whatever the reply is; only the exact string "true"
				// triggers a reload.
				HttpComm.endWaiting();

				if ("true".equals(msg.obj)) {
					messageTask = new MessageTask();
					messageTask.execute(BrilanixApp.getCurrUser().GetUserID());
				} 
			}
		}
	};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		heigth = wm.getDefaultDisplay().getHeight();
		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageList.this.finish();
			}
		});
		readMessage = (ListView) findViewById(R.id.message_list);
		if (msgList == null) {
			msgList = new ArrayList<HashMap<String, Object>>();
		}
		messageTask = new MessageTask();
		messageTask.execute(BrilanixApp.getCurrUser().GetUserID());

		readMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.message);
				String msg = tv.getText().toString();
				// The request payload is the message id, a plus sign and the user ID; for example,
				// id 57 for user 12 gives "57+12".
				String message = msgList.get(position).get("id").toString()
						+ "+" + BrilanixApp.getCurrUser().GetUserID();
				// The handler is registered before the request is sent, so the reply for this code
				// reaches mHandler.
				BrilanixApp.mhandleUI.regiestHandle(
						BasicCommand.__MESSAGE_DEV, mHandler);
				BrilanixApp.IhttpInner.Request(MessageList.this,
						BasicCommand.__MESSAGE_DEV, message);
				View contentView = LayoutInflater.from(MessageList.this)
						.inflate(R.layout.popwindow_carmer_dialog, null);
				contentView.setFocusable(true); // 这个很重要
				// Focus on the content view lets its key listener receive the back key.
				contentView.setFocusableInTouchMode(true);

				// The popup spans six sevenths of the screen width and two fifths of its height;
				// on a 1080 by 1920 display, integer division gives 925 by 768 pixels.
				popupWindow = new PopupWindow(contentView, width * 6 / 7,
						heigth * 2 / 5, false);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true); // 设置PopupWindow可触摸
				popupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 50);
				popupWindow.showAsDropDown(readMessage);
				contentView.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Back closes the popup; returning false lets the event go on to other
						// handlers.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// 这里写明模拟menu的PopupWindow退出就行
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
						}
						return false;
					}
				});

				TextView cancel = (TextView) contentView
						.findViewById(R.id.cancel);

				TextView save = (TextView) contentView.findViewById(R.id.save);
				TextView Camera = (TextView) contentView.findViewById(R.id.Camera);
				TextView photo = (TextView) contentView.findViewById(R.id.Photo);
				ImageView image = (ImageView) contentView.findViewById(R.id.image);
				// The popup reuses the camera dialog layout. The save view becomes a transparent
				// text area with a fixed heading above the tapped message, and the image and
				// picture options are hidden.
				save.setBackgroundColor(BrilanixApp.getInstance().getResources()
						.getColor(R.color.transparent));
				save.setText("Open or close zone expand board failed" + "\n"
						+ "\n" + "\n" + msg);
				image.setVisibility(View.GONE);
				Camera.setVisibility(View.GONE);
				photo.setVisibility(View.GONE);
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				System.out.println("String =========" + tv.getText().toString());

			}

		});

	}

	// Write data to the list DataArray.
	private void getMessage(JSONArray json) {
		// clear the list data.
		msgList.clear();
		// Each array element becomes one row. If a field is missing, the JSONException is logged
		// and the row is still added, holding only the keys stored before the failure.
		for (int i = 0; i < json.length(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject json_msg = json.getJSONObject(i);
				String id = json_msg.getString("id").toString();
				map.put("id", id);
				String content = json_msg.getString("content").toString();
				map.put("content", content);
				String read_time = json_msg.getString("read_time").toString();
				map.put("readTime", read_time);
				String add_time = json_msg.getString("add_time").toString();
				map.put("addTime", add_time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msgList.add(map);
		}

	}

	// Process parse message
	public class MessageTask extends AsyncTask<Integer, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (messagePbDialog == null) {
				messagePbDialog = CustomeProgressDialog
						.createDialog(MessageList.this);
				messagePbDialog.setMessage("Loading...");
				messagePbDialog.setCanceledOnTouchOutside(false);
			}
			messagePbDialog.show();

			BrilanixApp.setDialogFontSize(messagePbDialog, BrilanixApp.getInstance()
					.getResources()
					.getDimensionPixelSize(R.dimen.dialog_text_size));
		}

		@Override
		protected String doInBackground(Integer... params) {
			// A non-positive user ID skips the query and still reports "load finish", leaving
			// msgList as it was.
			if (params[0] > 0) {
				JSONArray jsonMessage = DeviceHttp.QueryDeviceZonesMessage(null,
						params[0]);
				// A null result means the query failed; msgList is left untouched and
				// onPostExecute only closes the dialog.
				if (jsonMessage == null) {
					return "load failed";
				}
				getMessage(jsonMessage);
			}
			return "load finish";
		}

		@Override
		protected void onCancelled() {

			// Cancellation closes the dialog and clears the field, so the next load creates a new
			// one.
			if (messagePbDialog != null) {
				messagePbDialog.dismiss();
				messagePbDialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("load finish")) {
				// The adapter is created only once, and only if there are messages; an empty list
				// shows the "No Alert" toast instead. A reload refreshes the adapter's view.
				if (adapter == null) {
					if (msgList.size() > 0) {

						adapter = new MessageListAdapter(MessageList.this,
								msgList);
						readMessage.setAdapter(adapter);
					} else {
						BrilanixApp.ShowToast("No Alert");
					}
				} else {
					adapter.notifyDataSetChanged();
				}

			}
			// The dialog is closed for both results.
			if (messagePbDialog != null) {
				messagePbDialog.dismiss();
				messagePbDialog = null;
			}
			super.onPostExecute(result);
		}
	}

}
