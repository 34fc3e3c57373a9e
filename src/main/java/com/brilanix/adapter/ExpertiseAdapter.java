/*
 * Binds a list of plants, each row with a thumbnail, title, lover count, price, and favorite and
 * buy toggles. Row data comes from parallel lists indexed by position: mAppList holds per-row
 * maps, urlArrays the image URLs fetched through ImageLoader, and idArrays the plant IDs. Tapping
 * a toggle flips its 0/1 tag in the row's map and refreshes the list. It then registers mHandler
 * for the matching add or remove command and sends a request of the form userID+plantID+kind,
 * where kind is 0 for favorite and 1 for buy.
 */
package com.brilanix.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;
import com.brilanix.comm.UserObject;
import com.brilanix.http.ihttplocal.BasicCommand;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: ExpertiseAdapter
 * @Description: plant list adapter with favorite and buy buttons
 * 
 */
public class ExpertiseAdapter extends BaseAdapter {
    private static final String TAG = "ExpertiseAdapter";
    /**
     * Holds the holder of the row bound most recently. The click listener uses it only for the
     * button IDs, which are the same on every row.
     */
    private ViewHolder viewHolder = null;
    /**
     * The row count comes from the caller, so mAppList, urlArrays and idArrays each need at least
     * this many entries.
     */
    private int mCount;
    private Context mContext;
    private ArrayList<HashMap<String, Object>> mAppList;
    private ArrayList<String> urlArrays;
    private ArrayList<Integer> idArrays;
    /**
     * Passed to ImageLoader.DisplayImage as its third argument for every row; the caller switches
     * it with setFlagBusy.
     */
    private boolean mBusy = false;
    private ImageLoader mImageLoader;
    private android.os.Handler mHandler;

    public ExpertiseAdapter(int count, Context context, ArrayList<HashMap<String, Object>> data, ArrayList<Integer> arrListPaintIDs, ArrayList<String> urlList,
                            android.os.Handler mHandler) {
        mCount = count;
        mContext = context;
        mAppList = data;
        idArrays = arrListPaintIDs;
        urlArrays = urlList;
        this.mHandler = mHandler;
        mImageLoader = new ImageLoader(context);
    }

    public void setFlagBusy(boolean busy) {
        mBusy = busy;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.s_expert, null);

            viewHolder = new ViewHolder();

            viewHolder.iv_imagePlant = (ImageView) convertView
                    .findViewById(R.id.iv_imagePlant);
            viewHolder.tv_textTitle = (TextView) convertView
                    .findViewById(R.id.tv_textTitle);
            viewHolder.tv_textDetails = (TextView) convertView
                    .findViewById(R.id.tv_textDetails);
            viewHolder.ivFavorite = (ImageView) convertView
                    .findViewById(R.id.iv_favorite);
            viewHolder.ivBuy = (ImageView) convertView
                    .findViewById(R.id.iv_buy);
            viewHolder.tv_price = (TextView) convertView
                    .findViewById(R.id.tv_price);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

		/* set image thumbnail */

        String url = urlArrays.get(position);

        // The placeholder is set before DisplayImage runs, so a reused row starts from it rather
        // than from the previous plant's picture.
        viewHolder.iv_imagePlant
                .setImageResource(R.drawable.funknown);

        if (!mBusy) {

            mImageLoader.DisplayImage(url, viewHolder.iv_imagePlant, false);

        } else {
            mImageLoader.DisplayImage(url, viewHolder.iv_imagePlant, true);
        }

        HashMap<String, Object> hash = mAppList.get(position);
        String strTitle = (String) hash.get("ItemTextTitle");
        // The lover count may be any object and is shown through its toString; for example, 12
        // becomes "12 lovers".
        String strDetails = hash.get("ItemTextLovers").toString() + " lovers";
        // Each row's map must hold these keys. The Integer values are unboxed for
        // setBackgroundResource and the tag checks, so a missing key fails there.
        Integer favoriteRes = (Integer) hash.get("ItemImageFavorite");
        Integer favoriteTag = (Integer) hash.get("ItemImageFavoriteTag");
        Integer buyRes = (Integer) hash.get("ItemImageBuy");
        Integer buyTag = (Integer) hash.get("ItemImageBuyTag");
        String strPrice = (String) hash.get("ItemPrice");
        viewHolder.tv_textTitle.setText(strTitle);
        viewHolder.tv_textDetails.setText(strDetails);
        viewHolder.ivFavorite.setBackgroundResource(favoriteRes);
        // The view tag carries the row's 0/1 state so the click handler can read it from the
        // tapped view.
        viewHolder.ivFavorite.setTag(favoriteTag);
        // A click shows the new mark as the image; a recycled row shows its own plant's mark.
        viewHolder.ivFavorite.setImageResource(favoriteTag == 0 ? R.drawable.love0 : R.drawable.love1);
        viewHolder.ivBuy.setBackgroundResource(buyRes);
        viewHolder.ivBuy.setTag(buyTag);
        viewHolder.ivBuy.setImageResource(buyTag == 0 ? R.drawable.buy0 : R.drawable.buy1);
        viewHolder.tv_price.setText(strPrice);
		/* set listen */
        HashMap<String, Object> appInfo = mAppList.get(position);
        if (null != appInfo) {
            // A new listener is made on each bind and captures this position, so a recycled row
            // acts on its current plant.
            viewHolder.ivFavorite
                    .setOnClickListener(new lvButtonListener(position));
            viewHolder.ivBuy
                    .setOnClickListener(new lvButtonListener(position));
        }

        return convertView;
    }

    class lvButtonListener implements View.OnClickListener {
        private int position;

        lvButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Taps that BrilanixApp.FrequencyControl treats as too fast only show a toast and
            // change nothing.
            if (BrilanixApp.FrequencyControl.isFastDoubleClick()) {
                BrilanixApp.ShowToast(BrilanixApp.getInstance().getString(R.string.comm_commandtoomany));
            } else {

                HashMap<String, Object> hash = mAppList.get(position);

                UserObject currUser = BrilanixApp.getCurrUser();
                // With no current user the tap does nothing, and the image is not flipped.
                if (currUser != null) {
                    int iUserID = currUser.GetUserID();
                    int iPaintID = idArrays.get(position);

                    int vid = v.getId();

                    // Buttons are told apart by view ID. Any row's holder gives the same IDs
                    // because every row inflates s_expert.
                    if (vid == viewHolder.ivFavorite.getId()) {
                        // findViewById on the tapped view returns the view itself, since its own
                        // ID matches.
                        ImageView iv_favorite = (ImageView) v
                                .findViewById(R.id.iv_favorite);
                        if (iv_favorite.getTag().toString()
                                .equalsIgnoreCase("0")) {
                            iv_favorite.setImageResource(R.drawable.love1);
                            hash.put("ItemImageFavoriteTag", 1);
                            // Writing the new tag into the map before notifyDataSetChanged makes
                            // the rebind keep the new state rather than restore the old one.
                            notifyDataSetChanged();
                            // For user 42 and plant 7 this builds "42+7+0"; the trailing 0 marks a
                            // favorite.
                            String addPlanteOrUsed = iUserID + "+" + iPaintID
                                    + "+" + 0;
                            // mHandler is registered for this command before each request, so that
                            // handler is in place before the request goes out.
                            BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__ADD_PLANT_FAVORITE_OR_USED, mHandler);
                            BrilanixApp.IhttpInner.Request(mContext, BasicCommand.__ADD_PLANT_FAVORITE_OR_USED,
                                    addPlanteOrUsed);
                        } else {
                            iv_favorite.setImageResource(R.drawable.love0);
                            hash.put("ItemImageFavoriteTag", 0);
                            notifyDataSetChanged();
                            String removePlanteOrUsed = iUserID + "+" + iPaintID
                                    + "+" + 0;
                            BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__REMOVE_PLANT_FAVORITE_OR_USED, mHandler);
                            BrilanixApp.IhttpInner.Request(mContext, BasicCommand.__REMOVE_PLANT_FAVORITE_OR_USED,
                                    removePlanteOrUsed);
                        }
                    } else if (vid == viewHolder.ivBuy.getId()) {
                        ImageView ivBuy = (ImageView) v
                                .findViewById(R.id.iv_buy);
                        if (ivBuy.getTag().toString().equalsIgnoreCase("0")) {
                            ivBuy.setImageResource(R.drawable.buy1);
                            hash.put("ItemImageBuyTag", 1);
                            notifyDataSetChanged();
                            // Same format with kind 1 for buy, for example "42+7+1".
                            String addPlanteOrUsed = iUserID + "+" + iPaintID
                                    + "+" + 1;
                            BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__ADD_PLANT_FAVORITE_OR_USED, mHandler);
                            BrilanixApp.IhttpInner.Request(mContext, BasicCommand.__ADD_PLANT_FAVORITE_OR_USED,
                                    addPlanteOrUsed);
                        } else {
                            ivBuy.setImageResource(R.drawable.buy0);
                            hash.put("ItemImageBuyTag", 0);
                            notifyDataSetChanged();
                            String removePlanteOrUsed = iUserID + "+" + iPaintID
                                    + "+" + 1;
                            BrilanixApp.mhandleUI.regiestHandle(BasicCommand.__REMOVE_PLANT_FAVORITE_OR_USED, mHandler);
                            BrilanixApp.IhttpInner.Request(mContext, BasicCommand.__REMOVE_PLANT_FAVORITE_OR_USED,
                                    removePlanteOrUsed);
                        }
                    }
                }
            }

        }
    }

    static class ViewHolder {
        ImageView iv_imagePlant;
        TextView tv_textTitle;
        TextView tv_textDetails;
        ImageView ivFavorite;
        ImageView ivBuy;
        TextView tv_price;
    }
}
