/*
 * Lists the current user's sub accounts, with row 0 as a header and row n showing sub account n-1
 * of `GetSubAccList()`. The delete button posts a message to `mHandler`, which asks for
 * confirmation and sends the delete command through `BrilanixApp.IhttpInner`. The command's result
 * comes back to the same handler, which shows it, closes the hosting activity and reopens
 * `AccountManageActivity`. The status button fetches the attached users with Volley, reads the
 * matching entry's "auth" value into `auth_flag`, and `AuthStatus` asks for confirmation before
 * sending a readonly change and swapping the button image. `auth_flag` is one field shared by
 * every row.
 */
package com.brilanix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.brilanix.R;
import com.brilanix.activity.AccountManageActivity;
import com.brilanix.comm.AuthAccObject;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserObject;
import com.brilanix.http.HttpComm;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubAccSimpleAdapter extends SimpleAdapter
{
	private Context mContext;
	/**
	 * Static, so each new adapter's constructor replaces the list that every instance sees.
	 */
	public static ArrayList<HashMap<String, Object>> mData;
	/**
	 * 1001 and 1002 are repeated as literal case labels in `mHandler`, so changing these values
	 * does not change the switch.
	 */
	public int BUTTON_DEVICE = 1001; // 按钮处理
	public int USER_AUTH = 1002;
	private RequestQueue mQueue;
	/**
	 * True means the last status fetch found "auth" equal to "0". The dialog outcomes in
	 * `AuthStatus` keep it in step with the button image: `btn_sub` pairs with false and
	 * `btn_unsub` pairs with true.
	 */
	private boolean auth_flag = false;

	public SubAccSimpleAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		mContext = context;
		mData = data;
		// The cast requires an Activity context; it is held weakly so the handler can finish that
		// activity after a delete.
		weakActivity = new WeakReference<Activity>((Activity) context);
		mQueue = Volley.newRequestQueue(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final int mPosition = position;
		// `SimpleAdapter` binds the from/to columns and may return a recycled row, so each branch
		// below must reset every view the other branch changes.
		View row = super.getView(position, convertView, parent);
		RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.subAuth);
		TextView tvEmail = (TextView) row.findViewById(R.id.tvSubEmail);
		TextView tvDevdel = (TextView) row.findViewById(R.id.tv_ivSubAccDel);
		TextView tvDevStatus = (TextView) row.findViewById(R.id.tv_tvAuthStatus);
		ImageView ivDelete = (ImageView) row.findViewById(R.id.ivSubAccDel);
		final ImageButton changeStatus = (ImageButton) row.findViewById(R.id.tvAuthStatus);
		if (mPosition == 0)
		{
			tvEmail.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.lightblack));
			tvEmail.setText("  " + "Authorized Accounts");
			tvDevdel.setText("Del");
			tvDevStatus.setText("  " + "Full \nRights");
			tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			tvDevdel.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			tvDevStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			layout.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.maincolor));
			// A recycled row's listeners would act on the account it showed before.
			ivDelete.setOnClickListener(null);
			changeStatus.setOnClickListener(null);

		} else
		{
			tvEmail.setTextColor(BrilanixApp.getInstance().getResources().getColor(R.color.gray));
			tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			tvDevdel.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			tvDevStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			tvDevdel.setText("");
			tvDevStatus.setText("");
			layout.setBackgroundColor(BrilanixApp.getInstance().getResources().getColor(R.color.white));
			// 给删除按钮添加事件
			ivDelete.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// arg1 carries the row position, which `delItem` reads back out of the
					// message.
					mHandler.obtainMessage(BUTTON_DEVICE, mPosition, 0).sendToTarget();
				}
			});
			// 给授权状态按钮添加事件
			changeStatus.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 获取子账号信息
					UserObject currUser = BrilanixApp.getCurrUser();
					if (currUser == null)
						return;
					List<AuthAccObject> subAccList = currUser.GetSubAccList();
					if (subAccList == null)
						return;
					// Row 1 maps to sub account 0, so the user's sub account list must be in the
					// same order as the rows after the header; a shorter list throws here.
					int iIndex = mPosition - 1;
					AuthAccObject authAccObject = subAccList.get(iIndex);
					final int subAccID = authAccObject.GetID();
					final int UserId = BrilanixApp.getCurrUser().GetUserID();
					// Fetches every attached user of the current user; the response array is
					// matched to rows by index, not by sub account id.
					String strParams = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getattachuser?userid=" + UserId;

					final CustomeProgressDialog dialogs = CustomeProgressDialog.createDialog(mContext);
					dialogs.show();

					JsonObjectRequest requestgetAnth = new JsonObjectRequest(strParams, null, new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject respons)
						{
							dialogs.dismiss();
							try
							{
								System.out.println("respons=====" + respons + "=====mData====" + mPosition);
								// Any "error" other than "200" only dismisses the progress dialog,
								// and the button and flag stay as they were.
								if (respons.getString("error").equals("200"))
								{
									JSONArray json = respons.getJSONArray("data");
									// 根据服务返回系信息
									for (int i = 0; i < json.length(); i++)
									{
										JSONObject objSubAcc = json.getJSONObject(i);
										// E.g. tapping row 3 looks only at data[2]; if the array
										// has fewer entries, `AuthStatus` is never called.
										if (i == mPosition - 1)
										{
											// "0" leads to the readonly=1 dialog, and any other
											// value leads to the readonly=0 dialog.
											if (HttpComm.SafeGetJsonString(objSubAcc, "auth").equals("0"))
											{
												auth_flag = true;
											} else
											{
												auth_flag = false;
											}
											AuthStatus(auth_flag, changeStatus, subAccID, UserId);
										}
									}

								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener()
					{

						@Override
						public void onErrorResponse(VolleyError error)
						{
							dialogs.dismiss();
							BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.comm_tryagainlater));
						}
					});
					mQueue.add(requestgetAnth);
				}
			});
		}
		return row;
	}

	/**
	 * Branches on the field `auth_flag`, not on the `authFlag` parameter; at the one call shown,
	 * the field was set to the same value just before the call.
	 */
	public void AuthStatus(boolean authFlag, final ImageButton changeStatus, final int subAccID, final int UserId)
	{
		System.out.println("auth_flag====" + auth_flag);
		// Yes sends readonly=1: success shows `btn_sub` and clears the flag, while a server error
		// shows `btn_unsub`, keeps it set and toasts the server's "msg". No only shows
		// `btn_unsub`.
		if (auth_flag)
		{
			final String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updateattachauth?id=" + subAccID + "&userid=" + UserId + "&readonly=1";
			final Dialog dialog = new AlertDialog.Builder(mContext).setTitle("Warning").setMessage(" Authorized for Setting Controller,Scheduling,Manual Watering ?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					final CustomeProgressDialog dialogs = CustomeProgressDialog.createDialog(mContext);
					dialogs.show();
					JsonObjectRequest request = new JsonObjectRequest(strParam, null, new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							dialogs.dismiss();
							try
							{
								System.out.println("true   respons=====" + response);
								if (response.getString("error").equals("200"))
								{
									changeStatus.setImageDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.btn_sub));
									auth_flag = false;
									BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.comm_commandsentsuccessed));
								} else
								{
									changeStatus.setImageDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.btn_unsub));
									auth_flag = true;
									BrilanixApp.ShowToast(response.getString("msg"));
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							dialogs.dismiss();
							BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.comm_tryagainlater));
						}
					});
					// The request is queued only after Yes; a network failure leaves both the
					// image and the flag unchanged.
					mQueue.add(request);
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					changeStatus.setImageDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.btn_unsub));
					auth_flag = true;
					dialog.dismiss();
				}
			}).create();
			dialog.show();
		} else
		{
			// Mirror of the branch above: readonly=0, where success shows `btn_unsub` and sets the
			// flag, and No shows `btn_sub`.
			final String strParam = BrilanixApp.mstrMainHostAddr + "/api/rest/client/updateattachauth?id=" + subAccID + "&userid=" + UserId + "&readonly=0";
			final Dialog dialog = new AlertDialog.Builder(mContext).setTitle("Warning").setMessage(" Authorized only for Manual Watering ?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					final CustomeProgressDialog dialogs = CustomeProgressDialog.createDialog(mContext);
					dialogs.show();
					JsonObjectRequest request = new JsonObjectRequest(strParam, null, new Response.Listener<JSONObject>()
					{

						@Override
						public void onResponse(JSONObject response)
						{
							dialogs.dismiss();
							try
							{
								System.out.println(" false      respons=====" + response);
								if (response.getString("error").equals("200"))
								{
									changeStatus.setImageDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.btn_unsub));
									auth_flag = true;
									BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.comm_commandsentsuccessed));
								} else
								{
									changeStatus.setImageDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.btn_sub));
									auth_flag = false;
									BrilanixApp.ShowToast(response.getString("msg"));
								}

							} catch (JSONException e)
							{

								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener()
					{

						@Override
						public void onErrorResponse(VolleyError error)
						{
							dialogs.dismiss();
							BrilanixApp.ShowToast(BrilanixApp.getInstance().getResources().getString(R.string.comm_tryagainlater));
						}
					});
					mQueue.add(request);
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					changeStatus.setImageDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.btn_sub));
					auth_flag = false;
					dialog.dismiss();
				}
			}).create();
			dialog.show();
		}
	}

	/**
	 * Receives both the adapter's own button messages, keyed by what, and the delete result from
	 * the request layer, keyed by arg1. The arg1 test is separate from the switch and runs for
	 * every message.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// 删除按钮处理
			case 1001:
				delItem(msg);
				break;
			case 1002:
				break;
			}
			if (msg.arg1 == BasicCommand.__DELETE_SUBACC_FROM_CLOUD)
			{
				HttpComm.endWaiting();
				// The request layer is expected to put the result text in obj as a String.
				String strResult = (String) msg.obj;
				BrilanixApp.ShowToast(strResult);
				Activity activity = weakActivity.get();
				// Rather than removing the row in place, the screen is closed and
				// `AccountManageActivity` is started again.
				activity.finish();
				mContext.startActivity(new Intent(mContext, AccountManageActivity.class));

			}
		}
	};
	WeakReference<Activity> weakActivity;

	/**
	 * Confirms before deleting; Cancel does nothing, and Remove passes the original row position
	 * on.
	 */
	public void delItem(Message msg)
	{
		final int iposition = msg.arg1;
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle("Warning").setMessage(BrilanixApp.getInstance().getString(R.string.remove_sub)).setPositiveButton("Remove", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				DeleteSubAcc(iposition);
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).create();
		dialog.show();

	}

	// 删除子用户
	private void DeleteSubAcc(int iPos)
	{
		UserObject currUser = BrilanixApp.getCurrUser();
		if (currUser == null)
			return;
		// 获取子账户信息
		List<AuthAccObject> subAccList = currUser.GetSubAccList();
		if (subAccList == null)
			return;
		// Same row-to-index rule as the status button: position minus one for the header.
		int iIndex = iPos - 1;
		AuthAccObject authAccObject = subAccList.get(iIndex);
		int subAccID = authAccObject.GetID();
		int UserId = BrilanixApp.getCurrUser().GetUserID();
		// The command payload joins both ids with a plus sign, e.g. sub account 57 of user 12
		// gives "57+12".
		String deleteSubAccStr = subAccID + "+" + UserId;
		// The handler is registered before the request is sent so that the result is delivered to
		// `mHandler`.
		BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__DELETE_SUBACC_FROM_CLOUD, mHandler);
		BrilanixApp.IhttpInner.Request(mContext, BasicCommand.__DELETE_SUBACC_FROM_CLOUD, deleteSubAccStr);
	}
}
