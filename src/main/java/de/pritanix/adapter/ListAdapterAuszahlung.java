/*
 * Feeds a ListView with one row per Auszahlung, showing its type, date, paid value, state and
 * commission. Rows use a ViewHolder stored in the view's tag, so findViewById runs only when a row
 * is first inflated, and a recycled row just gets new text. The adapter keeps the list passed in
 * rather than a copy, so changes to that list show after notifyDataSetChanged.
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
import de.pritanix.controller.Auszahlung;

import java.util.ArrayList;

public class ListAdapterAuszahlung extends BaseAdapter {
	Context context;
	ArrayList<Auszahlung> auszahlungenOverview = new ArrayList<Auszahlung>();
	private LayoutInflater l_Inflater;
	public ImageLoader imageLoader;
	ProgressDialog dialog;
	public ListAdapterAuszahlung(Context context,ArrayList<Auszahlung> auszahlungen) {
		this.context = context;
		this.auszahlungenOverview = auszahlungen;
		l_Inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	public int getCount() {
		return auszahlungenOverview.size();
	}

	public Object getItem(int position) {
		return auszahlungenOverview.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the item id, so ids shift whenever the list changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.my_disbursed_view_adapter,	null);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.payed = (TextView) convertView.findViewById(R.id.payed);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.commission = (TextView) convertView.findViewById(R.id.commission);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//Set the attributes of the current payout
		Auszahlung currAuszahlung = auszahlungenOverview.get(position);
		String date = currAuszahlung.getDate();
		String type = currAuszahlung.getType();
		String commission = currAuszahlung.getCommission();
		String state = currAuszahlung.getState();
		String payed =  currAuszahlung.getPayed();
		
		holder.date.setText(date);
		holder.type.setText(type);
		
		// commission must parse as a double. For example "12.5" shows as "12.50 €", with the
		// decimal separator taken from the default locale, so German devices show "12,50 €". A
		// null or non-numeric string throws here.
		holder.commission.setText(String.format("%.2f €", Double.parseDouble(commission)));
		
		holder.state.setText(state);
		holder.payed.setText(payed);
		
		return convertView;
	}

	static class ViewHolder 
	{
		TextView type;
		TextView date;
		TextView payed;
		TextView state;
		TextView commission;
	}
}
