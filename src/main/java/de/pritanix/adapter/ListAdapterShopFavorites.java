/*
 * Binds a list of Shop objects to rows that show the shop's name, maximum cashback, logo and a
 * bookmark icon, and gives each row two tap targets. Tapping the logo flips the shop's bookmarked
 * flag, keeps Common.favoritesOverview in step, starts a SaveFavorite or DeleteFavorite request
 * and then calls FavoritesFragment.Notify. Tapping the teaser area stores the shop in
 * Common.currShop. If a network is present, it then fetches the shop's details in a background
 * task, stores them in Common.currShopDetails and opens ShopDetailViewController. The static
 * fields on Common are the shared state that carries the chosen shop and its details to the other
 * screens.
 */
package de.pritanix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.pritanix.R;
import de.pritanix.common.Common;
import de.pritanix.controller.FavoritesFragment;
import de.pritanix.controller.Shop;
import de.pritanix.controller.ShopDetailViewController;
import de.pritanix.controller.ShopDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapterShopFavorites extends BaseAdapter {
	int favorite = R.drawable.favoriten_on;
	/**
	 * Held as a field so the anonymous task can show the dialog in onPreExecute and dismiss it in
	 * onPostExecute.
	 */
	ProgressDialog dialog;
	/**
	 * The constructor replaces this with the caller's list itself, so later changes to that list
	 * show up once the view is refreshed.
	 */
	ArrayList<Shop> categoriesShopOverview = new ArrayList<Shop>();
	private LayoutInflater l_Inflater;
	public ImageLoader imageLoader;
	Context context;

	public ListAdapterShopFavorites(Context context,
			ArrayList<Shop> categoriesShopOverview) {
		super();
		this.categoriesShopOverview = categoriesShopOverview;
		this.context = context;
		l_Inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	public int getCount() {
		return categoriesShopOverview.size();
	}

	public Object getItem(int position) {
		return categoriesShopOverview.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than shop identity.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are inflated only when the list offers no recycled view. The holder stored in the
		// tag saves repeating the findViewById lookups on reuse.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.shop_list_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvShopName);
			holder.subCategories = (TextView) convertView
					.findViewById(R.id.tvCashback);
			holder.image = (ImageView) convertView.findViewById(R.id.ivShop);
			holder.fav = (ImageView) convertView.findViewById(R.id.ivFav);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Shop currShop = categoriesShopOverview.get(position);
		String name = currShop.getName();
		String cashback = currShop.getMaxCashback();
		String imageURL = currShop.getLogoURL();

		holder.name.setText(name);
		holder.subCategories.setText(cashback);
		imageLoader.DisplayImage(imageURL, holder.image);
		
		// Both branches set the icon because a recycled row still shows the icon of the shop it
		// displayed before.
		if (currShop.getBookmarked() == true) {
			holder.fav.setImageResource(R.drawable.favoriten_on);
		} else {
			holder.fav.setImageResource(R.drawable.favoriten_off);
		}
		holder.llTeaser = (LinearLayout) convertView
				.findViewById(R.id.linearLayout1);
		// A new listener is attached on every bind, so each one captures the current position and
		// holder.
		holder.image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The shop is read again by position when the click happens, rather than taken
				// from the bind.
				final Shop currShop = categoriesShopOverview.get(position);
				final int currID = currShop.getShopIdentifier();
				// A bookmarked shop is matched in Common.favoritesOverview by identifier rather
				// than by object, so a different Shop instance with the same identifier is also
				// found and removed.
				if (currShop.getBookmarked() == true) {
					for (int i = 0; i < Common.favoritesOverview.size(); i++) {
						Shop currFav = Common.favoritesOverview.get(i);
						int currFavID = currFav.getShopIdentifier();
						if (currFavID == currID) {
							currShop.setBookmarked(false);
							Common.favoritesOverview.remove(currFav);
							holder.fav.setImageResource(R.drawable.favoriten_off);
							new DeleteFavorite(currID);
						}
					}
				}

				else {
					// An unbookmarked shop adds this same instance to the shared favorites list.
					// The SaveFavorite constructor starts the server request by itself.
					currShop.setBookmarked(true);
					Common.favoritesOverview.add(currShop);
					holder.fav.setImageResource(R.drawable.favoriten_on);
					new SaveFavorite(currShop.getShopIdentifier());
				}
				// This runs after either branch, so the favorites screen is told about both adding
				// and removing.
				FavoritesFragment.Notify();

			}
		});
		holder.llTeaser.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The shop is stored before the connectivity check, so Common.currShop changes
				// even when offline and no request follows.
				Common.currShop = categoriesShopOverview.get(position);
				if (isOnline()) {
					GetShopDetails();
				}
			}

			private void GetShopDetails() {
				new AsyncTask<Void, Void, String>() {
					protected void onPreExecute() {
						dialog = ProgressDialog
								.show(context, null, "Wird geladen ...", true);
					}

					// Runs on the UI thread and opens the detail screen only when the request
					// succeeded: file_url is the URL from the shop's details. On a null response,
					// Common.currShopDetails keeps whatever it held before.
					protected void onPostExecute(String file_url) {
						dialog.dismiss();
						if (file_url != null) {
							Intent goDetail = new Intent(context,
									ShopDetailViewController.class);
							context.startActivity(goDetail);
						}
					}

					// Posts the login fields, either isfacebook=1 or the password, plus the shop
					// identifier as "adv". It returns the shop URL, or null only when no JSON came
					// back.
					protected String doInBackground(Void... arg0) {

						// Building Parameters
						List<NameValuePair> searchParams = new ArrayList<NameValuePair>();
						searchParams.add(new BasicNameValuePair("p",
								Common.apiPartnerID));
						searchParams.add(new BasicNameValuePair("apk",
								Common.apiKey));
						searchParams.add(new BasicNameValuePair("email",
								Common.email));

						if (Common.isFacebook) {
							searchParams.add(new BasicNameValuePair(
									"isfacebook", "1"));
						} else {
							searchParams.add(new BasicNameValuePair("password",
									Common.password));
						}
						searchParams
								.add(new BasicNameValuePair("adv", Integer
										.toString(Common.currShop
												.getShopIdentifier())));

						// getting JSON Object
						JSONParser jsonParser = new JSONParser();
						JSONObject jsonShopDetails = jsonParser
								.makeHttpRequest(Common.urlShopDetailView,
										"POST", searchParams);

						// getting details for shop
						if (jsonShopDetails != null) {
							ArrayList<HashMap<String, String>> cashbacks = new ArrayList<HashMap<String, String>>();
							ShopDetails currShopDetails = new ShopDetails();
							// A JSONException stops parsing partway, but the partial object is
							// still stored and returned. For example, if "description" is missing,
							// the logo, URL and cashbacks stay set while description, flag and
							// screenshot stay unset.
							try {
								currShopDetails.setLogoURL(jsonShopDetails
										.getString("logo"));
								currShopDetails.setShopURL(jsonShopDetails
										.getString("url"));
								JSONArray cashbacksJSON = (JSONArray) jsonShopDetails
										.get("cashbacks");

								for (int i = 0; i < cashbacksJSON.length(); i++) {
									JSONObject currObj = cashbacksJSON
											.getJSONObject(i);
									HashMap currHash = new HashMap();

									// Entries that lack either key are skipped. Three entries with
									// one missing "detail" give a cashback list of size 2.
									if (currObj.has("value")
											&& currObj.has("detail")) {
										currHash.put("value", currObj
												.get("value"));
										currHash.put("detail", currObj
												.get("detail"));

										cashbacks.add(currHash);
									}
								}
								currShopDetails.setCashback(cashbacks);
								currShopDetails
										.setDescription(jsonShopDetails
												.getString("description"));
								currShopDetails.setFlag(jsonShopDetails
										.getString("flag"));
								currShopDetails.setScreenshotURL(jsonShopDetails
										.getString("screenshot"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// This is stored before returning, so the detail screen started in
							// onPostExecute can read it.
							Common.currShopDetails = currShopDetails;
							return currShopDetails.getShopURL();
						}
						return null;
					}
				}.execute();
			}
		});
		return convertView;
	}

	/**
	 * Returns true when an active network exists and is connected or connecting. A null active
	 * network counts as offline.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}

	}

	static class ViewHolder {
		ImageView image;
		ImageView fav;
		LinearLayout llTeaser;
		TextView name;
		TextView subCategories;
	}
}
