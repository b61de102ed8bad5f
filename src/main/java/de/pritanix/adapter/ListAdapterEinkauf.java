/*
 * Feeds a ListView with one row per Einkauf, showing the shop name, date, status and commission.
 * Rows reuse recycled views through a ViewHolder in the view's tag, so the child views are looked
 * up only when a row is first inflated. The adapter keeps the list passed in rather than a copy,
 * so changes to that list show after notifyDataSetChanged.
 */
package de.pritanix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.pritanix.R;
import de.pritanix.controller.Einkauf;

import java.util.ArrayList;

public class ListAdapterEinkauf extends BaseAdapter {
	Context context;
	ArrayList<Einkauf> einkaeufeOverview = new ArrayList<Einkauf>();
	private LayoutInflater l_Inflater;
	public ImageLoader imageLoader;
	ProgressDialog dialog;
	
	public ListAdapterEinkauf(Context context,ArrayList<Einkauf> einkaeufe) {
		this.context = context;
		this.einkaeufeOverview = einkaeufe;
		l_Inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	public int getCount() {
		return einkaeufeOverview.size();
	}

	public Object getItem(int position) {
		return einkaeufeOverview.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the item id, so ids shift whenever the list changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.my_cashback_view_adapter,	null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.commission = (TextView) convertView.findViewById(R.id.commission);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//Set the attributes of the current purchase
		Einkauf currEinkauf = einkaeufeOverview.get(position);
		String name = currEinkauf.getShopName();
		String commission = currEinkauf.getCommission();
		String date = currEinkauf.getDate();
		String state = currEinkauf.getStatus();
		
		holder.name.setText(name);
		holder.date.setText(date);
		holder.state.setText(state);
		
		// commission must parse as a double. For example "3" becomes "3.00 €", with the separator
		// following the default locale. A null or non-numeric value throws while the row is being
		// built.
		holder.commission.setText(String.format("%.2f €", Double.parseDouble(commission)));
		
		return convertView;
	}

	static class ViewHolder 
	{
		TextView name;
		TextView date;
		TextView state;
		TextView commission;
	}
}
