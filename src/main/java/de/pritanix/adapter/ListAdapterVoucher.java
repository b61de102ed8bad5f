/*
 * Binds a list of Voucher objects to rows that show the shop name, a teaser, the shop logo and a
 * validity line. The validity date is rewritten from its hyphen-separated form into day.month.year
 * order. Rows have no click handling; the adapter only displays.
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
import de.pritanix.controller.Voucher;

import java.util.ArrayList;

public class ListAdapterVoucher extends BaseAdapter {
	int favorite = R.drawable.favoriten_on;
	ArrayList<Voucher> vouchersOverview = new ArrayList<Voucher>();
	private LayoutInflater l_Inflater;
	public ImageLoader imageLoader;

	public ListAdapterVoucher(Context context,
			ArrayList<Voucher> vouchersOverview) {
		super();
		this.vouchersOverview = vouchersOverview;
		l_Inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	public int getCount() {
		return vouchersOverview.size();
	}

	public Object getItem(int position) {
		return vouchersOverview.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when no recycled view is offered. Its views are cached in a
		// holder kept in the tag.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.voucher_list_view, null);
			holder = new ViewHolder();
			holder.shopName = (TextView) convertView
					.findViewById(R.id.tvShopName);
			holder.teaser = (TextView) convertView.findViewById(R.id.tvTeaser);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.imageShop = (ImageView) convertView.findViewById(R.id.ivShop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Voucher currVoucher = vouchersOverview.get(position);
		String title = currVoucher.getShopName();
		String teaser = currVoucher.getTeaser();
		// validTo must split into at least three hyphen parts in year-month-day order. YYYY-MM-DD
		// becomes DD.MM.YYYY, and fewer than three parts throw ArrayIndexOutOfBoundsException.
		String[] dateArr = currVoucher.getValidTo().split("-");
		String date = dateArr[2] + "." + dateArr[1] + "." + dateArr[0];
		String imageUrl = currVoucher.getShopLogoURL();

		holder.shopName.setText(title);
		holder.teaser.setText(teaser);
		holder.date.setText("gültig bis zum " + date);
		imageLoader.DisplayImage(imageUrl, holder.imageShop);
		return convertView;
	}

	static class ViewHolder {
		TextView shopName;
		TextView teaser;
		TextView date;
		ImageView imageShop;
	}
}
