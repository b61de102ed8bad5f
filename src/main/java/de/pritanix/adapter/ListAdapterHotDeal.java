/*
 * Feeds a ListView with one row per HotDeal, showing the shop name, teaser, a reformatted expiry
 * date and the shop logo. Rows reuse recycled views through a ViewHolder in the view's tag. The
 * text, date and logo are set again on every call, so a reused row never keeps a previous deal's
 * values.
 */
package de.pritanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.pritanix.R;
import de.pritanix.controller.HotDeal;

import java.util.ArrayList;

public class ListAdapterHotDeal extends BaseAdapter {

	private LayoutInflater l_Inflater;
	ArrayList<HotDeal> hotdealOverview = new ArrayList<HotDeal>();
	int favorite = R.drawable.favoriten_on;
	public ImageLoader imageLoader;
	
	public ListAdapterHotDeal(Context context,ArrayList<HotDeal> hotdeals) {
		this.hotdealOverview = hotdeals;
		l_Inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}
	
	public int getCount() {
		return hotdealOverview.size();
	}

	public Object getItem(int position) {
		return hotdealOverview.get(position);
	}

	/**
	 * The position doubles as the item id, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.hotdeal_list_view, null);
			holder = new ViewHolder();
			holder.shopName = (TextView) convertView.findViewById(R.id.tvShopName);
			holder.teaser = (TextView) convertView.findViewById(R.id.tvTeaser);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.imageShop = (ImageView) convertView.findViewById(R.id.ivShop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//Set the attributes of the current hot deal
		HotDeal currHotDeal = hotdealOverview.get(position);
		String title = currHotDeal.getShopName();
		String teaser = currHotDeal.getTeaser();
		// validTo is expected as yyyy-MM-dd and rewritten to dd.MM.yyyy. Fewer than three
		// dash-separated parts throws.
		String[] dateArr = currHotDeal.getValidTo().split("-");
		// The three parts are joined in reverse order with dots, so parts a, b, c become "c.b.a".
		// Any parts after the third are ignored.
		String date = dateArr[2] + "." + dateArr[1] + "." + dateArr[0];
		String imageUrl = currHotDeal.getShopLogoURL();
		
		holder.shopName.setText(title);
		holder.teaser.setText(teaser);
		holder.date.setText("gültig bis zum "+ date);
		
		// Logo loading is handed to ImageLoader, given the URL and this row's ImageView.
		imageLoader.DisplayImage(imageUrl, holder.imageShop);
		
		return convertView;
	}
	static class ViewHolder 
	{
		TextView shopName;
		TextView teaser;
		TextView date;
		ImageView imageShop;
	}
}
