/*
 * Feeds a ListView with one row per Category, showing its name, its subcategory text and an icon.
 * Rows reuse recycled views through a ViewHolder kept in the view's tag, so the child views are
 * looked up only on first inflation. Every call sets all three fields again, so a reused row never
 * shows a previous category's values.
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
import de.pritanix.controller.Category;

import java.util.ArrayList;

public class ListAdapterCategories extends BaseAdapter {

	ArrayList<Category> categoriesOverview = new ArrayList<Category>();
	private LayoutInflater l_Inflater;

	int favorite = R.drawable.favoriten_on;
	
	public ListAdapterCategories(Context context,ArrayList<Category> categories) {
		this.categoriesOverview = categories;
		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return categoriesOverview.size();
	}

	public Object getItem(int position) {
		return categoriesOverview.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.search_list_view,	null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.subCategories = (TextView) convertView.findViewById(R.id.tvSubCategories);
			holder.image = (ImageView) convertView.findViewById(R.id.imageCategory);
			convertView.setTag(holder);
		} else {
			// Every row uses the same layout, so a recycled view always carries a holder with the
			// same three views.
			holder = (ViewHolder) convertView.getTag();
		}

		//Set the attributes of the current category
		Category currCategory = categoriesOverview.get(position);
		String name = currCategory.getName();
		String subCategories = currCategory.getSubCategories();
		int imageRes = currCategory.getImage();

		holder.name.setText(name);
		holder.subCategories.setText(subCategories);
		// getImage yields a drawable resource id, not a URL, so the icon comes from app resources
		// rather than through an image loader.
		holder.image.setImageResource(imageRes);

		return convertView;
	}

	static class ViewHolder 
	{
		TextView name;
		TextView subCategories;
		ImageView image;
	}
}
