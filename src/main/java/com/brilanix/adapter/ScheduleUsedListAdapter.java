/*
 * Shows one page of plant entries taken from a JSON array, each row with an icon, a name and a
 * user count. The constructor copies only the slice for page nLoad, so `getCount` and `getItem`
 * see that page alone. `getView` reads the row's fields, reuses the holder stored on a recycled
 * row view, and hands the icon URL to `ImageLoader`, which callers can reach through
 * `getImageLoader`.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;

import org.json.JSONArray;

public class ScheduleUsedListAdapter extends BaseAdapter
{
	public static final int APP_PAGE_SIZE = 6;
	private JSONArray mjsonUsedPlants;
	/**
	 * Overwritten on every `getView` call, so it only ever refers to the holder of the last row
	 * drawn.
	 */
	private UsedPlantHolder mholder = null;
	private ImageLoader mImageLoader;
	private Context mContext;
	public ScheduleUsedListAdapter(Context context, JSONArray arrayUsedPlants, int nLoad)
	{
		mContext = context;
		mjsonUsedPlants = new JSONArray();
		mImageLoader = new ImageLoader(context);
		// Page nLoad covers indexes nLoad*6 up to but not including nLoad*6+6; e.g. nLoad=2 with
		// 14 entries copies only entries 12 and 13, and a page past the end leaves the adapter
		// empty.
		int nStartPos = nLoad * APP_PAGE_SIZE;
		int nEndPos = nStartPos + APP_PAGE_SIZE;
		for (int i = nStartPos; i < arrayUsedPlants.length(); i++)
		{
			if (i < nEndPos)
			{
				// An entry that cannot be read is skipped silently, so a page may hold fewer than
				// six items.
				try
				{
					mjsonUsedPlants.put(arrayUsedPlants.get(i));
				} catch (Exception e)
				{
				}
			}
		}
	}

	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}

	@Override
	public int getCount()
	{
		return mjsonUsedPlants.length();
	}

	@Override
	public Object getItem(int position)
	{
		return mjsonUsedPlants.opt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String strName = "";
		int iCount = 0;
		String strImgUrl = "";
		// Any missing field or non-integer id or count stops the parsing at that point, and the
		// row falls back to the defaults above: "", "0 users" and an empty image URL.
		try
		{
			Object objID = this.mjsonUsedPlants.getJSONObject(position).get("id");
			Object objIconURL = this.mjsonUsedPlants.getJSONObject(position).get("icon");
			Object objName = this.mjsonUsedPlants.getJSONObject(position).get("name");
			Object objCount = this.mjsonUsedPlants.getJSONObject(position).get("count");

			int iID = Integer.valueOf(String.valueOf(objID));
			String strIconURL = String.valueOf(objIconURL);
			strName = BrilanixApp.suffixString(String.valueOf(objName), 7);
			iCount = Integer.valueOf(String.valueOf(objCount));
			strImgUrl = "http://" + strIconURL;
		} catch (Exception ex)
		{
		}
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.s_scheduleused, null);
			mholder = new UsedPlantHolder();
			// 设定GridView中每个Item的内容,并把Holder类的内容指向这个Item
			mholder.ivUsedPlant = (ImageView) convertView.findViewById(R.id.ivHotPlant);
			mholder.tvPlantName = (TextView) convertView.findViewById(R.id.tvHotPlName);
			mholder.tv_PlantFavs = (TextView) convertView.findViewById(R.id.tvHotPlFav);
			convertView.setTag(mholder);
		} else
		{
			mholder = (UsedPlantHolder) convertView.getTag();
		}
		// 设定内容
		// 图片
		mholder.ivUsedPlant.setImageResource(R.drawable.funknown);
		mImageLoader.DisplayImage(strImgUrl, mholder.ivUsedPlant, false);
		mholder.tvPlantName.setText(strName);
		mholder.tv_PlantFavs.setText(String.valueOf(iCount) + " users");

		return convertView;
	}

	private class UsedPlantHolder
	{
		ImageView ivUsedPlant;
		TextView tvPlantName;
		TextView tv_PlantFavs;
	}
}
