/*
 * Shows a controller's zones as swipeable rows, each marked with the ScheudlePlan whose number
 * matches the zone's. getView picks the nozzle picture and percentage from the plan's use_weather
 * and xishu fields together with the fine-tune and smart-watering values. With mbMaster set,
 * position 11 on HWN12 firmware or 7 on other firmware is drawn as the master valve. Clicks go to
 * an OnRouteClickListerner. Copy opens a popup and sends command 1027, after which mHandler
 * reloads the schedules; this needs setDeviceID and an earlier getView call.
 */
package com.brilanix.adapter;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.comm.ImageLoaderHelper2;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.DeviceHttp;
import com.brilanix.http.HttpComm;
import com.brilanix.model.DevRoute;
import com.brilanix.model.ScheudlePlan;
import com.brilanix.widget.SwipeLayout;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ScheduleRoutesAdapter extends BaseAdapter implements View.OnClickListener
{

	private OnRouteClickListerner mOnRouteClickListerner;
	private List<DevRoute> mData;
	private List<ScheudlePlan> mScheudlePlans;
	/**
	 * Holds at most one entry, the row last opened by a swipe, keyed by position.
	 */
	private HashMap<Integer,SwipeLayout> mSwipeLayoutList;
	private boolean mbMaster = false;
	private GridView mGrView;
	private PopupWindow mPopupWindow;
	private View mPopupWindowContentView;
	private CopyAdapter mAdapter;
	private String copyzone = "";
	private String mFwVersionString = "";
	/**
	 * 0 lets xishu shape a weather-based plan's percentage; any other value makes matched plans
	 * show 100%.
	 */
	private int miSmarterWatering = 0;
	private int mShowConut = 0;
	/**
	 * 0 makes the percentage come from xishu alone; otherwise it is this value times xishu. Rows
	 * without a matching plan show it rounded.
	 */
	private float mFineturn;
	private int mcurDeviceID;
	/** The list the rows are shown in: the copy popup's context and anchor. */
	private ViewGroup mParentView;

	/**
	 * Reacts only when arg1 is 1027; msg.obj must then be a String, which is shown as a toast
	 * after the waiting indicator ends. The schedules are then read again, as the copy changed
	 * them.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.arg1 == BasicCommand.__COPY_DEV_SCHEDULE)
			{
				HttpComm.endWaiting();
				String msgStr = (String) msg.obj;
				BrilanixApp.ShowToast(msgStr);
				String s = BrilanixApp.mstrMainHostAddr + "/api/rest/client/getschedule?&devid="
						+ mcurDeviceID;
				// The fetch runs on a worker thread. post is the enclosing Handler's method, so
				// refilling mScheudlePlans and notifyDataSetChanged run back on mHandler's thread.
				// A null result leaves the old plans shown.
				new Thread() {
					@Override
					public void run() {
						final JSONArray plans = DeviceHttp.GetDevSchedulesbyProgramDetail(
								mParentView.getContext(), String.valueOf(mcurDeviceID));
						if (plans != null) {
							post(new Runnable() {
								public void run() {
									mScheudlePlans.clear();
									mScheudlePlans.addAll(ScheudlePlan.list(plans));
									notifyDataSetChanged();
								}
							});
						}
					}
				}.start();
			}
		}
	};
	

	public ScheduleRoutesAdapter(List<DevRoute> list, List<ScheudlePlan> scheudlePlans,
			boolean master,String version,int smartwater,float fineturn)
	{
		// A null list becomes a new empty one. A given list is kept by reference, so setData and
		// stDataRoute change the caller's list too, and passing getData() back to either empties
		// it because clear runs first.
		mData = (list == null ? new ArrayList<DevRoute>() : list);
		mScheudlePlans = (scheudlePlans == null ? new ArrayList<ScheudlePlan>()
				: scheudlePlans);
		mbMaster = master;
		mFwVersionString = version;
		miSmarterWatering = smartwater;
		mFineturn = fineturn;
		mSwipeLayoutList = new HashMap<Integer, SwipeLayout>();
	}

	public void setOnRouteClickListerner(OnRouteClickListerner l)
	{
		mOnRouteClickListerner = l;
	}

	/** The controller whose schedules are copied. */
	public void setDeviceID(int deviceID)
	{
		mcurDeviceID = deviceID;
	}

	public void stDataRoute(List<DevRoute> list, boolean isRefresh)
	{
		mData.clear();
		mData.addAll(list);
		// With isRefresh false the rows redraw only on the next notifyDataSetChanged.
		if (isRefresh)
		{
			notifyDataSetChanged();
		}
	}

	public void setData(List<DevRoute> dlist, List<ScheudlePlan> pList,
			boolean master, String version, int smartwatering,float fineturn)
	{
		mData.clear();
		mData.addAll(dlist);
		mScheudlePlans.clear();
		mScheudlePlans.addAll(pList);

		mbMaster = master;
		mFwVersionString = version;
		miSmarterWatering = smartwatering;
		mFineturn = fineturn;
		notifyDataSetChanged();
	}

	public List<DevRoute> getData()
	{
		return mData;
	}

	/**
	 * Returns the first plan whose number matches the route's, ignoring case, or null; position
	 * must index mData.
	 */
	public ScheudlePlan getPlan(int position)
	{
		ScheudlePlan p = null;
		for (ScheudlePlan tempP : mScheudlePlans)
		{
			if (tempP.getNum().equalsIgnoreCase(mData.get(position).getNum()))
			{
				p = tempP;
				break;
			}
		}
		return p;
	}
	
	/**
	 * number of items shown
	 * 
	 * @param count
	 */
	public void setShowCount(int count)
	{
		mShowConut = count;
		notifyDataSetChanged();
	}
	

	/**
	 * Nothing is shown until setShowCount() is called, since the count starts at 0. For HWN8
	 * firmware, a show count at or above the route count gives 8 rows, or fewer when there are
	 * fewer routes. Otherwise the
	 * result is min(show count, routes): a show count of 5 with 12 routes gives 5 rows.
	 */
	@Override
	public int getCount()
	{
		int count = 0;
		if (mFwVersionString.equalsIgnoreCase("HWN8-100")
				|| mFwVersionString.equalsIgnoreCase("HWN8-200"))
		{
			if (mShowConut >= mData.size())
			{
				count = Math.min(8, mData.size());
			} else
			{
				count = mShowConut;
			}
		} else
		{
			if (mShowConut >= mData.size())
			{
				count = mData.size();
			} else
			{
				count = mShowConut;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)			
	{
		ViewHodler hodler = null;
		// Stored on every bind because copyClickHandle takes its context and popup anchor from
		// here.
		mParentView = parent;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_zones_item, null);
			hodler = new ViewHodler(convertView, position);
			convertView.setTag(hodler);
		} else
		{
			hodler = (ViewHodler) convertView.getTag();
			// Updated on reuse, since onClick reads the row's position from the holder.
			hodler.position = position;
		}
		
		textSize(mData.get(position).getZonename(), hodler.nameView);
		
		hodler.numberView.setText(mData.get(position).getNum());
		
		if (mData.size() != 36)
		{
			if (mbMaster && getCount() == mData.size()
					&& position == mData.size() - 1)
			{
			} else
			{
				if (!mFwVersionString.equals("HWN12-100")
						|| !mFwVersionString.equals("HWN8-100")
						|| !mFwVersionString.equals("HWN8-200"))
				{
					hodler.numberView.setOnClickListener(this);
					hodler.routeLayoutView.getFrontView().setOnClickListener(
							this);
					
				}
			}
		} else
		{
			// A list of exactly 36 routes treats position 11 as the master row. Any other size
			// treats the last route as the master row when every route is shown.
			if (mbMaster && getCount() == mData.size() && position == 11)
			{
			} else
			{
				if (!mFwVersionString.equals("HWN8-100")
						|| !mFwVersionString.equals("HWN8-200"))
				{
					hodler.numberView.setOnClickListener(this);
					hodler.routeLayoutView.getFrontView().setOnClickListener(
							this);
				}
			}
		}

		// Set on every bind so onClick's cast of the tag finds the holder of the row now shown.
		hodler.routeLayoutView.getFrontView().setTag(hodler);
		hodler.numberView.setTag(hodler);

		final SwipeLayout sl = hodler.routeLayoutView;
		hodler.routeLayoutView
				.setSwipeListener(new SwipeLayout.SwipeListener()
				{

					@Override
					public void onStartOpen(SwipeLayout swipeLayout)
					{
						
					}

					@Override
					public void onStartClose(SwipeLayout swipeLayout)
					{
						
					}

					@Override
					public void onOpen(SwipeLayout swipeLayout)
					{
					
						// Closing and clearing every recorded row before adding this one keeps at
						// most one row open; the key is the position captured at bind time.
						for (Map.Entry<Integer, SwipeLayout> entry : mSwipeLayoutList
								.entrySet())
						{
							entry.getValue().close(true);
						}
						mSwipeLayoutList.clear();
						if (!mSwipeLayoutList.containsKey(position))
						{
							mSwipeLayoutList.put(position, sl);
						}
					}

					@Override
					public void onClose(SwipeLayout swipeLayout)
					{
						
					}
				});

		// default_zone is passed to ImageLoaderHelper2 as the default drawable.
		ImageLoaderHelper2.show(hodler.imageView, mData.get(position)
				.getImage(), R.drawable.default_zone);
		
		if (mFwVersionString.equalsIgnoreCase("HWN12-100")
				|| mFwVersionString.equalsIgnoreCase("HWN12-200"))
		{
			if (position == 11 && mbMaster)
			{
				// The master row gets nozzle3 and hides the photo, copy, icon and percentage
				// views. The else branch makes the photo and percentage visible again for reused
				// rows.
				hodler.numberView.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.nozzle3));

				hodler.nameView.setText("Master Value");
				hodler.imageView.setVisibility(View.GONE);
				hodler.copyView.setVisibility(View.GONE);
				hodler.iconView.setVisibility(View.GONE);
				hodler.fineView.setVisibility(View.GONE);
			} else
			{
				hodler.nameView.setText(mData.get(position).getZonename());
				// Only HWN12-200 shows the copy button and icon.
				if (mFwVersionString.equalsIgnoreCase("HWN12-100"))
				{
					hodler.iconView.setVisibility(View.GONE);
					hodler.copyView.setVisibility(View.GONE);

				} else
				{
					hodler.iconView.setVisibility(View.VISIBLE);
					hodler.copyView.setVisibility(View.VISIBLE);
				}

				hodler.imageView.setVisibility(View.VISIBLE);
				hodler.fineView.setVisibility(View.VISIBLE);
				if (mScheudlePlans != null && mScheudlePlans.size() > 0)
				{

					// A non-matching plan sets nozzle0 and the rounded fine-tune, but the loop
					// goes on; a match overwrites both and stops it. With no match, the last
					// plan's nozzle0 stays.
					for (int i = 0; i < mScheudlePlans.size(); i++)
					{
						if (mScheudlePlans.get(i).getNum()
								.equalsIgnoreCase(mData.get(position).getNum()))
						{
							// use_weather "0" gives nozzle1, any other value nozzle2.
							if (mScheudlePlans.get(i).getUse_weather().equalsIgnoreCase("0"))
							{
								hodler.numberView.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.nozzle1));
							}
							else
							{
								hodler.numberView.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.nozzle2));
							}

							// xishu must parse as a float or this throws NumberFormatException.
							float fine = Float.parseFloat(mScheudlePlans.get(i).getXishu());
							if (mScheudlePlans.get(i).getUse_weather().equalsIgnoreCase("1") && miSmarterWatering == 0)
							{
								// Worked: with mFineturn 0, xishu 1.25 shows round(0.25*100) =
								// 25%, and any xishu below 1 shows 0%. With mFineturn 80 and xishu
								// 1.25, the else branch shows round(80*1.25) = 100%.
								if (mFineturn == 0)
								{

									if (fine >= 1)
									{
										hodler.fineView.setText(Math.round((fine - 1) * 100) + "%");
									} else
									{
										hodler.fineView.setText("0%");
									}

								} 
								else
								{
									hodler.fineView.setText(Math.round(mFineturn * fine) + "%");
								}
								break;
							}
							else
							{
								// Weather off, or smart watering on, shows a flat 100%.
								hodler.fineView.setText("100%");
								break;
							}
						} else
						{
							hodler.numberView.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.nozzle0));
							hodler.fineView.setText(Math.round(mFineturn) + "%");
						}

					}
				} else
				{
					hodler.numberView.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.nozzle0));

					hodler.fineView.setText(Math.round(mFineturn) + "%");
				}

			}
		}
		else
		{
			// Other firmware puts the master valve at position 7 and never shows the copy button
			// or icon.
			if (position == 7 && mbMaster)
			{
				hodler.imageView.setVisibility(View.GONE);
				hodler.copyView.setVisibility(View.GONE);
				hodler.iconView.setVisibility(View.GONE);
				hodler.fineView.setVisibility(View.GONE);
				hodler.numberView.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.nozzle3));

				hodler.nameView.setText("Master Value");
			} 
			else
			{
				hodler.imageView.setVisibility(View.VISIBLE);
				hodler.copyView.setVisibility(View.GONE);
				hodler.iconView.setVisibility(View.GONE);
				hodler.fineView.setVisibility(View.VISIBLE);
				hodler.nameView.setText(mData.get(position).getZonename());
				if (mScheudlePlans != null && mScheudlePlans.size() > 0)
				{

					for (int i = 0; i < mScheudlePlans.size(); i++)
					{
						if (mScheudlePlans.get(i).getNum().equalsIgnoreCase(mData.get(position).getNum()))
						{
							// Here every matched plan gets nozzle2 whatever its use_weather value;
							// the percentage follows the same rules as the HWN12 branch.
							hodler.numberView.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.nozzle2));

							float fine = Float.parseFloat(mScheudlePlans.get(i).getXishu());
							if (mScheudlePlans.get(i).getUse_weather().equalsIgnoreCase("1") && miSmarterWatering == 0)
							{
								if (mFineturn == 0)
								{
									if (fine >= 1)
									{
										hodler.fineView.setText(Math.round((fine - 1) * 100) + "%");
									} else
									{
										hodler.fineView.setText("0%");
									}
								} else
								{
									hodler.fineView.setText(Math.round(mFineturn * fine) + "%");
								}
								break;
							} else
							{
								hodler.fineView.setText("100%");
								break;
							}
						} else
						{
							hodler.numberView.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.nozzle0));

							hodler.fineView.setText(Math.round(mFineturn) + "%");
						}

					}
				} else
				{
					hodler.numberView.setBackgroundDrawable(BrilanixApp.getInstance().getResources().getDrawable(R.drawable.nozzle0));

					hodler.fineView.setText(Math.round(mFineturn) + "%");
				}

			}
		}

		// Photo and copy listeners are set on every row, including the master row, where those
		// views are hidden.
		hodler.imageView.setOnClickListener(this);
		hodler.imageView.setTag(hodler);
		hodler.copyView.setOnClickListener(this);
		hodler.copyView.setTag(hodler);
		return convertView;
		 
	}
	/**
	 * Picks the size in bands of ten characters: 1-10 up to 41-50 map to size_10 through size_50,
	 * and an empty name takes size_10. A name over 50 characters leaves the size unchanged, so a
	 * reused row keeps its earlier size; a null name throws.
	 */
	private void textSize(String strName,TextView tvZoneName)
	{
		
		if(strName.length()<=10)
		{
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_10));
		}
		else if(strName.length()<=20&&strName.length()>10)
		{
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
		}
		else if(strName.length()<=30&&strName.length()>20)
		{
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_30));
		}
		else if(strName.length()<=40&&strName.length()>30)
		{
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_40));
		}
		else if(strName.length()<=50&&strName.length()>40)
		{
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_50));
		}
	}

	/**
	 * The view's tag must be a ViewHodler. Copy first closes the swiped row, then calls the
	 * listener. Number and front-view clicks on the master row (position 11 on HWN12 firmware,
	 * 7 on other firmware, as getView shows it) are dropped when mbMaster is set.
	 */
	@Override
	public void onClick(View v)
	{
		ViewHodler hodler = (ViewHodler) v.getTag();
		switch (v.getId())
		{
		case R.id.fl_schedule_num_zones:
		case R.id.schedule_num:
			if (mOnRouteClickListerner == null)
				break;
			if (hodler.position == (mFwVersionString.equalsIgnoreCase("HWN12-100")
					|| mFwVersionString.equalsIgnoreCase("HWN12-200") ? 11 : 7) && mbMaster)
				break;
			mOnRouteClickListerner.onItemClick(v, hodler.position);
			break;
		case R.id.schedule_copy:
			// The swiped row closes before the popup opens.
			hodler.routeLayoutView.close(true);
			copyClickHandle(hodler.position);
			
			if (mOnRouteClickListerner == null)
				break;
			mOnRouteClickListerner.onCopyClick(v, hodler.position);
			break;
		case R.id.schedule_zone_photo:
			if (mOnRouteClickListerner == null)
				break;
			mOnRouteClickListerner.onImageClick(v, hodler.position);
			break;
		}
	}
	
	/**
	 * Shows the copy popup: the zones (CopyAdapter), the copied one marked. Copy sends 1027, the
	 * zone's schedule to the chosen ones, whose reply mHandler takes; with none chosen it only
	 * closes.
	 */
	private void copyClickHandle(int iPosition)
	{
		// Kept for the request built when Copy is pressed.
		copyzone = mData.get(iPosition).getNum();
		mPopupWindowContentView = LayoutInflater.from(mParentView.getContext()).inflate(
				R.layout.popwindow_copy_dialog, null);
		mGrView = (GridView) mPopupWindowContentView.findViewById(R.id.gradview);
		mAdapter = new CopyAdapter(mParentView.getContext(), copyzone, "", mData, mbMaster, mFwVersionString);
		mGrView.setAdapter(mAdapter);
		// The last argument makes the popup focusable; a new popup and CopyAdapter are built on
		// every copy click.
		mPopupWindow = new PopupWindow(mPopupWindowContentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowContentView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopupWindow.dismiss();
				// The payload joins device ID, source zone and chosen zones with "+": device 42
				// copying zone 3 sends "42+3+" followed by getZones(). mHandler is registered
				// before the request goes out and ends the waiting begun here.
				if (mAdapter.getZones().length() > 0)
				{
					HttpComm.beginWaiting(mParentView.getContext());
					BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__COPY_DEV_SCHEDULE, mHandler);
					BrilanixApp.IhttpInner.Request(mParentView.getContext(), BasicCommand.__COPY_DEV_SCHEDULE,
							mcurDeviceID + "+" + copyzone + "+" + mAdapter.getZones());
				}
			}
		});
		mPopupWindowContentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Positions passed are indices into the route list.
	 */
	public interface OnRouteClickListerner
	{
		public void onItemClick(View v, int position);

		public void onImageClick(View v, int position);

		public void onCopyClick(View v, int position);
		
	}

	/**
	 * One per inflated row; the views are looked up once here, and position is reset on each bind.
	 */
	class ViewHodler
	{
		private SwipeLayout routeLayoutView;
		private TextView numberView;
		private TextView nameView;
		private XCRoundRectImageView imageView;
		private TextView fineView;
		private TextView copyView;
		private TextView iconView;
		private int position;

		public ViewHodler(View v, int position)
		{
			this.position = position;
			routeLayoutView = (SwipeLayout) v
					.findViewById(R.id.schedule_num_zones);
			numberView = (TextView) v.findViewById(R.id.schedule_num);
			nameView = (TextView) v.findViewById(R.id.schedule_tv_num);
			imageView = (XCRoundRectImageView) v
					.findViewById(R.id.schedule_zone_photo);
			fineView = (TextView) v.findViewById(R.id.schedule_zone_fine);
			copyView = (TextView) v.findViewById(R.id.schedule_copy);
			iconView = (TextView) v.findViewById(R.id.icon_row);
		}
	}

}
