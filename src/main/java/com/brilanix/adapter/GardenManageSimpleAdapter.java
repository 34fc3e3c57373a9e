/*
 * Shows gardens as a table whose first row is a header and each further row one garden. It lets
 * the user remove a garden or open one for editing. Rows come from the list of maps given to the
 * constructor, which is held in a static field shared by every instance. A row's delete icon asks
 * for confirmation, then deletes garden n-1 of the current user's garden list and starts
 * GardenManageActivity. A message with what 1001 sent to mHandler opens the edit screen for a
 * garden chosen by index.
 */
package com.brilanix.adapter;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.activity.GardenManageActivity;
import com.brilanix.activity.GardenManageEditActivity;
import com.brilanix.comm.GardenHttp;
import com.brilanix.comm.GardenObject;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GardenManageSimpleAdapter extends SimpleAdapter {
	private Context mContext;
	/**
	 * Holds 1001, the same value mHandler switches on to open the edit screen.
	 */
	public int BUTTON_DEVICE = 1001;
	/**
	 * Static, so each new adapter replaces the list every instance's getView reads. Data rows must
	 * follow the current user's garden list in order, shifted by one for the header, or the delete
	 * icon removes a different garden.
	 */
	public static ArrayList<HashMap<String, Object>> mData;
	private boolean flag = true;

	public GardenManageSimpleAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		mData = data;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int mPosition = position;
		// The base class binds the from/to columns and may hand back a recycled row. So both
		// branches set the same text, size, colour, background and click listener, or a row would
		// keep what its previous position showed.
		View view = super.getView(position, convertView, parent);
		ImageView gradenView = ((ImageView) view
				.findViewById(R.id.ivGardenAccDel));
		RelativeLayout totalLayout = ((RelativeLayout) view
				.findViewById(R.id.graden_info));
		TextView tvGardenStatus = ((TextView) view
				.findViewById(R.id.tv_tvGardenStatus));
		TextView tvGardenName = ((TextView) view
				.findViewById(R.id.tvGardenName));
		TextView tvGardenLink = ((TextView) view
				.findViewById(R.id.tv_ivDeviceLink));
		TextView tvGardenDel = ((TextView) view
				.findViewById(R.id.tv_ivGardenAccDel));

		// Position 0 is the header: fixed labels at size_20 on the main colour. Garden rows use
		// size_30 on white.
		if (position == 0) {
			tvGardenStatus.setText("  STAT.");
			tvGardenName.setTextColor(BrilanixApp.getInstance().getResources()
					.getColor(R.color.lightblack));
			tvGardenName.setText("Controller   Name");
			tvGardenLink.setText("Logo   ");
			tvGardenDel.setText("Del");
			tvGardenStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension((R.dimen.tvname_byte_size_20)));
			tvGardenName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			tvGardenLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			tvGardenDel.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
			totalLayout.setBackgroundColor(BrilanixApp.getInstance()
					.getResources().getColor(R.color.maincolor));
			// A recycled garden row's delete listener would remove that garden.
			gradenView.setOnClickListener(null);
		} else {
			tvGardenStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_30));
			tvGardenName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_30));
			tvGardenLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_30));
			tvGardenDel.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_30));
			tvGardenStatus.setText("");
			tvGardenName.setTextColor(BrilanixApp.getInstance().getResources()
					.getColor(R.color.gray));
			// Throws NullPointerException if this row's map has no "ItemName" entry.
			tvGardenName.setText(mData.get(mPosition).get("ItemName")
					.toString());
			tvGardenLink.setText("");
			tvGardenDel.setText("");
			totalLayout.setBackgroundColor(BrilanixApp.getInstance()
					.getResources().getColor(R.color.white));
			gradenView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dialog = new AlertDialog.Builder(mContext)
							.setTitle("Warning").setMessage(BrilanixApp.getInstance().getString(R.string.remove_yard))
							.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {

											// Row 0 is the header, so tapping Remove on row 3
											// deletes garden 2 of the user's list.
											int index = mPosition - 1;
											DeleteGarden(index);
										}
									})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
					BrilanixApp.setDialogFontSize(dialog, BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
				}
			});
		}
		return view;
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter; codes other than 1001 are ignored.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch (msg.what) 
			{
			case 1001:
				editGarden(msg);
				break;

			default:
				break;
			}
		}
	};
	
	private void textSize(String strName, TextView tvZoneName) {

		tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources()
				.getDimension(R.dimen.tvname_byte_size_30));

	}
	
	//edit device page
	public void editGarden(Message msg)
	{
		// msg.arg2 is a direct index into the user's garden list, with no header offset; an index
		// out of range makes List.get throw. Nothing happens without a current user or garden
		// list.
		UserObject user = BrilanixApp.getCurrUser();
		
		if(null != user)
		{
			List<GardenObject> gardens = user.GetGardenList();
			
			if(null != gardens)
			{
				GardenObject garden = gardens.get(msg.arg2);
				
				int iGardenID = garden.GetGardenID();
				String strGardenID = String.valueOf(iGardenID);
				if (strGardenID.length() > 0) 
				{
					// The garden ID reaches the edit screen as a string extra under "gardenid".
					Intent intent = new Intent(mContext, GardenManageEditActivity.class);
					intent.putExtra("gardenid", strGardenID);	
					mContext.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Called from the dialog's Remove button; a null user or garden list makes it do nothing, and
	 * an index outside the list makes List.get throw.
	 */
	private void DeleteGarden(int iPos)
	{
		
		UserObject user = BrilanixApp.getCurrUser();
		
		if(null != user)
		{
			List<GardenObject> gardens = user.GetGardenList();
			
			if(null != gardens)
			{
				GardenObject garden = gardens.get(iPos);
				
				int GardenID = garden.GetGardenID();
				
				// mData is left unchanged here; the returned string is shown as a toast and
				// GardenManageActivity is started again.
				String strResult = GardenHttp.DeleteGardenfromCloud(mContext, GardenID);
				notifyDataSetChanged();
				
				BrilanixApp.ShowToast(strResult);
				
				Intent intent = new Intent(mContext,GardenManageActivity.class);
				mContext.startActivity(intent);
				
			}
			
		}
	}
}
