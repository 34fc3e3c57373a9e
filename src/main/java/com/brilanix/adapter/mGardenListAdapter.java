/*
 * Renders the list of gardens, giving each row a 1-based number, the upper-cased name sized by its
 * length, a status background and an icon picked by icon type. The drawables are loaded from app
 * resources once, when the adapter is created, and every `getView` call reuses them. Rows are
 * recycled through a `ViewHolder` kept in the view's tag. `getItem` returns null and `getItemId`
 * returns 0, so callers must index the garden list themselves.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.comm.DeviceObject;
import com.brilanix.comm.GardenObject;
import com.brilanix.comm.BrilanixApp;

import java.util.List;

public class mGardenListAdapter extends BaseAdapter
{
	private Context mContext;
	private List<GardenObject> mGradenInfo;
	private LayoutInflater mInflater;

	/**
	 * Icon types are matched exactly against these names. Any other value sets no background, so a
	 * recycled row keeps the previous garden's icon.
	 */
	public String[] gardenimage =
	{ "garden1", "garden2", "garden3", "garden4" };

	/**
	 * Drawables are loaded once per adapter and shared by every row, except the btn_garden_enter
	 * selector: each row gets its own copy, as a selector holds one view's pressed state.
	 */
	private Drawable drGarden1 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.garden1);
	private Drawable drGarden2 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.garden2);
	private Drawable drGarden3 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.garden3);
	private Drawable drGarden4 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.garden4);
	private Drawable drGardenEnter = BrilanixApp.getInstance().getResources().getDrawable(R.xml.btn_garden_enter);
	private Drawable drGardenEnter0 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.enter_0_9);
	private Drawable drGardenEnter1 = BrilanixApp.getInstance().getResources().getDrawable(R.drawable.enter_3_9);

	public mGardenListAdapter(Context context, List<GardenObject> mGradenInfo)
	{
		this.mContext = context;
		this.mGradenInfo = mGradenInfo;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return mGradenInfo.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.activity_gardenlist_adapter, null);

			holder = new ViewHolder();
			holder.gardenNumber = (TextView) convertView.findViewById(R.id.garden_num);
			holder.gradenName = (TextView) convertView.findViewById(R.id.garden_name);
			holder.gradenStatue = (TextView) convertView.findViewById(R.id.garden_satutes);
			holder.gradenImage = (TextView) convertView.findViewById(R.id.garden_image);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		GardenObject gardenObject = mGradenInfo.get(position);
		DeviceObject dev = gardenObject.GetDevice();
		// Three states: no device gives `enter_0_9`, a device with online "1" gives a copy of the
		// selector, and any other online value gives `enter_3_9`.
		if (dev != null)
		{
			if (gardenObject.GetOnline().equalsIgnoreCase("1"))
			{
				holder.gradenStatue.setBackgroundDrawable(drGardenEnter.getConstantState().newDrawable());
			} else
			{
				holder.gradenStatue.setBackgroundDrawable(drGardenEnter1);
			}
		} else
		{
			holder.gradenStatue.setBackgroundDrawable(drGardenEnter0);
		}

		// Shifted so the first row shows "1.", not "0."; position is not used after this line.
		position += 1;
		holder.gardenNumber.setText(position + ".");

		// Sized from the name's original length; upper-casing does not change that length for the
		// bucket test.
		textSize(gardenObject.GetName(),holder.gradenName);
		holder.gradenName.setText(gardenObject.GetName().toUpperCase());

		String iconType = gardenObject.GetIconType();
		if (iconType.equals(gardenimage[0]))
		{
			holder.gradenImage.setBackgroundDrawable(drGarden1);
		} else if (iconType.equals(gardenimage[1]))
		{
			holder.gradenImage.setBackgroundDrawable(drGarden2);
		} else if (iconType.equals(gardenimage[2]))
		{
			holder.gradenImage.setBackgroundDrawable(drGarden3);
		} else if (iconType.equals(gardenimage[3]))
		{
			holder.gradenImage.setBackgroundDrawable(drGarden4);
		}

		return convertView;
	}
	/**
	 * Picks a text size by length bucket: up to 10 characters uses size_10, 11–20 uses size_20,
	 * and so on up to 50, e.g. a 25-character name gets size_30. A name over 50 characters sets no
	 * size and keeps whatever size the recycled row last had.
	 */
	private void textSize(String strName,TextView tvZoneName){
		if(strName.length()<=10){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_10));
		}else if(strName.length()<=20&&strName.length()>10){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_20));
		}else if(strName.length()<=30&&strName.length()>20){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_30));
		}else if(strName.length()<=40&&strName.length()>30){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_40));
		}else if(strName.length()<=50&&strName.length()>40){
			tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrilanixApp.getInstance().getResources().getDimension(R.dimen.tvname_byte_size_50));
		}
	}

	/**
	 * Created once per inflated row and stored with `setTag`, so recycled rows skip the
	 * `findViewById` lookups.
	 */
	class ViewHolder
	{
		TextView gradenName, gradenStatue, gradenImage, gardenNumber;
	}

}
