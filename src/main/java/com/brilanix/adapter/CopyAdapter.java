/*
 * Shows a grid of numbered zone cells for choosing the zones a schedule is copied to. Each
 * position has a flag in totalzones that a tap toggles, and getZones turns the flags into a
 * comma-separated list of 1-based zone numbers. The source zone named by copyZone is highlighted
 * and disabled. Cells listed in zones that are also selected show a success mark and are disabled.
 * When mMaster is set, cell 12 (or cell 8 for the two eight-cell firmware strings) reads "Master".
 */
package com.brilanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.model.DevRoute;

import java.util.List;

public class CopyAdapter extends BaseAdapter {

	private List<DevRoute> listItem;
	private Context context;
	private String copyZone;
	/**
	 * One selection flag per list position, sized from the constructor's list. setCopyAdapter does
	 * not resize it, so a later list must be no longer than the first.
	 */
	private boolean[] totalzones;
	private String zones;
	private boolean mMaster = false;


	/**
	 * When this equals "HWN8-100" or "HWN8-200", ignoring case, the grid is cut to eight cells and
	 * cell 8 becomes the master cell.
	 */
	private String mFwVersionString = "";

	public CopyAdapter(Context context, String copyZone, String zones,
			List<DevRoute> listItem, boolean mMaster, String mFwVer) {
		super();
		this.context = context;
		this.copyZone = copyZone;
		this.listItem = listItem;
		this.mMaster = mMaster;
		this.zones = zones;
		this.mFwVersionString = mFwVer;
		totalzones = new boolean[listItem.size()];
		for (int i = 0; i < totalzones.length; i++) {
			totalzones[i] = false;
		}

	}

	public void setCopyAdapter(Context context, String copyZone, String zones,
			List<DevRoute> listItem, boolean mMaster) {
		this.context = context;
		this.copyZone = copyZone;
		this.zones = zones;
		this.listItem = listItem;
		this.mMaster = mMaster;
		// Rebinds the grid with the new data, while the selection flags are kept.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		if (mFwVersionString.equalsIgnoreCase("HWN8-100") || mFwVersionString.equalsIgnoreCase("HWN8-200")) {
			// The list must then hold at least eight entries, since getView reads listItem at
			// every shown position.
			return 8;
		} else {
			return listItem.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class viewHolder {
		private TextView tv;
	}

	public String getZones() {
		String zoneStt = "";
		for (int i = 0; i < totalzones.length; i++) {
			if (totalzones[i]) {
				// Builds 1-based numbers: of three flags, true at indexes 0 and 2 gives "1,3";
				// with none set the result is "".
				if (zoneStt.length() > 0) {
					zoneStt += "," + (i + 1);
				} else {
					zoneStt = "" + (i + 1);
				}

			}
		}
		return zoneStt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		viewHolder hodlers = null;

		if (convertView == null) {
			hodlers = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.copy_item, null);
			hodlers.tv = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(hodlers);
		} else {
			hodlers = (viewHolder) convertView.getTag();
		}

		// Zone numbers are 1-based strings, so position 0 is compared as "1" against copyZone and
		// zones.
		String position_ = (position + 1) + "";

		// For the twelfth cell with mMaster set, the cell reads "Master", is grayed and disabled;
		// otherwise it is drawn like any other cell.
		if (position_.equalsIgnoreCase("12")
				&& (!mFwVersionString.equalsIgnoreCase("HWN8-100") || !mFwVersionString.equalsIgnoreCase("HWN8-200"))) {
			if (mMaster) {
				hodlers.tv.setText("Master");
				hodlers.tv.setBackgroundResource(R.anim.circle_gray);
				hodlers.tv.setEnabled(false);
			} else {

				hodlers.tv.setText(listItem.get(position).getNum());
				if (copyZone.equalsIgnoreCase(position_)) {
					hodlers.tv.setBackgroundResource(R.anim.circle_maincolor);
					hodlers.tv.setEnabled(false);
				} else {
					if (!zones.equalsIgnoreCase("")
							&& zones.contains(position_) && totalzones[position]) {
						hodlers.tv
								.setBackgroundResource(R.drawable.copy_schedlue_sucess);
						hodlers.tv.setEnabled(false);
					} else {
						hodlers.tv
								.setBackgroundResource(totalzones[position] ? R.drawable.copy_schedlue_cilck : R.drawable.cop_schedlue_nomal);
						hodlers.tv.setEnabled(true);

					}
				}
			}
		} else if (position_.equalsIgnoreCase("8") && (mFwVersionString.equalsIgnoreCase("HWN8-100") || mFwVersionString.equalsIgnoreCase("HWN8-200"))){
			// For the two eight-cell firmware strings, cell 8 follows the same master rules as the
			// twelfth cell above.
			if (mMaster) {
				hodlers.tv.setText("Master");
				hodlers.tv.setBackgroundResource(R.anim.circle_gray);
				hodlers.tv.setEnabled(false);
			} else {

				hodlers.tv.setText(listItem.get(position).getNum());
				if (copyZone.equalsIgnoreCase(position_)) {
					hodlers.tv.setBackgroundResource(R.anim.circle_maincolor);
					hodlers.tv.setEnabled(false);
				} else {
					if (!zones.equalsIgnoreCase("")
							&& zones.contains(position_) && totalzones[position]) {
						hodlers.tv
								.setBackgroundResource(R.drawable.copy_schedlue_sucess);
						hodlers.tv.setEnabled(false);
					} else {
						hodlers.tv
								.setBackgroundResource(totalzones[position] ? R.drawable.copy_schedlue_cilck : R.drawable.cop_schedlue_nomal);
						hodlers.tv.setEnabled(true);

					}
				}
			}
		} else {

			hodlers.tv.setText(listItem.get(position).getNum());
			if (copyZone.equalsIgnoreCase(position_)) {
				hodlers.tv.setBackgroundResource(R.anim.circle_maincolor);
				hodlers.tv.setEnabled(false);
			} else {

				// A cell shows success only when its number occurs in zones and it is selected;
				// otherwise its background follows the selection flag.
				if (!zones.equalsIgnoreCase("") && zones.contains(position_)
						&& totalzones[position]) {
					hodlers.tv
							.setBackgroundResource(R.drawable.copy_schedlue_sucess);
					hodlers.tv.setEnabled(false);
					System.out.println("LXX-----" + zones);

				} else {
					hodlers.tv
							.setBackgroundResource(totalzones[position] ? R.drawable.copy_schedlue_cilck : R.drawable.cop_schedlue_nomal);
					hodlers.tv.setEnabled(true);
				}
			}

		}

		final viewHolder holder1 = hodlers;

		// The listener is attached on every bind, so a recycled cell toggles the flag for its
		// current position. Disabled cells do not fire it.
		hodlers.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Only the tapped cell's background and flag change, with no notifyDataSetChanged;
				// getZones reads the flags when the caller asks.
				if (!totalzones[position]) {
					holder1.tv.setBackgroundResource(R.drawable.copy_schedlue_cilck);
					totalzones[position] = true;

				} else {
					holder1.tv.setBackgroundResource(R.drawable.cop_schedlue_nomal);
					totalzones[position] = false;

				}

			}
		});

		return convertView;
	}
}
