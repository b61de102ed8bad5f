/*
 * Feeds the shop list with rows showing the name, maximum cashback, logo and a favorite icon, and
 * each row has two tap targets. The favorite area toggles the shop's bookmark flag and the shared
 * Common.favoritesOverview list, sends a delete or save request, then notifies FavoritesFragment.
 * The rest of the row stores the shop in Common.currShop and checks connectivity. It then loads
 * the shop details on a background task behind a progress dialog, parses them into
 * Common.currShopDetails, and starts ShopDetailViewController. The detail load relies on
 * Common.currShop being set before the task runs.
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
import android.widget.RelativeLayout;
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

public class ListAdapterShop extends BaseAdapter {
	Context context;
	ArrayList<Shop> categoriesShopOverview = new ArrayList<Shop>();
	private LayoutInflater l_Inflater;
	public ImageLoader imageLoader;
	ProgressDialog dialog;
	int favorite = R.drawable.favoriten_on;
	
	public ListAdapterShop(Context context,ArrayList<Shop> shops) {
		this.context = context;
		this.categoriesShopOverview = shops;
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
		return position;
	}

	/**
	 * position is final because both click listeners capture it. They are re-created on every
	 * call, so a recycled row's taps act on the shop the row currently shows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			
			convertView = l_Inflater.inflate(R.layout.shop_list_view,	null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvShopName);
			holder.invisibleImage = (RelativeLayout) convertView.findViewById(R.id.invisibleImage);
			holder.invisibleRL = (RelativeLayout) convertView.findViewById(R.id.invisibleRL);
			holder.subCategories = (TextView) convertView.findViewById(R.id.tvCashback);
			holder.image = (ImageView) convertView.findViewById(R.id.ivShop);
			holder.fav = (ImageView) convertView.findViewById(R.id.ivFav);
			holder.llTeaser = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//Set the attributes of the current shop
		Shop currShop = categoriesShopOverview.get(position);
		String name = currShop.getName();
		String cashback = currShop.getMaxCashback();
		String imageURL = currShop.getLogoURL();
		
		holder.name.setText(name);
		holder.subCategories.setText(cashback);
		
		imageLoader.DisplayImage(imageURL, holder.image);
		
		// The icon is set from the shop's bookmark flag on every bind, because a recycled view may
		// still show another shop's state.
		if(currShop.getBookmarked())
		{
			holder.fav.setImageResource(R.drawable.favoriten_on);
		}
		else
		{
			holder.fav.setImageResource(R.drawable.favoriten_off);
		}
		
		holder.invisibleImage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Shop currShop = categoriesShopOverview.get(position);
				int currID = currShop.getShopIdentifier();
				if(currShop.getBookmarked())//Shop currently favourited
				{
					// Matching is by shop id, so the entry for this shop is found even if the
					// favorites list holds a separate Shop object for it.
					for(int i=0; i<Common.favoritesOverview.size(); i++)
					{
						Shop currFav = Common.favoritesOverview.get(i);
						int currFavID = currFav.getShopIdentifier();
						if(currFavID == currID)//delete this shop
						{
							currShop.setBookmarked(false);
							Common.favoritesOverview.remove(currFav);
							holder.fav.setImageResource(R.drawable.favoriten_off);
							// Each matching entry also sends a server delete for that id.
							new DeleteFavorite(currID);
						}
					}
				}
				else//Shop currently not favourited//
				{
					// The shared list and the icon change right away, without any result from the
					// server request below.
					currShop.setBookmarked(true);
					Common.favoritesOverview.add(currShop);
					//add this item at the last position of Common.favoritesOverview
					holder.fav.setImageResource(R.drawable.favoriten_on);
					new SaveFavorite(currShop.getShopIdentifier());
				}
				FavoritesFragment.Notify();//redraw favourites list
			}
		});
		
		
		holder.invisibleRL.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				//Open new View Controller
				Common.currShop = categoriesShopOverview.get(position);
				if(isOnline())
				{
					GetShopDetails();
				}
			}
			
			private void GetShopDetails()
			{
				new AsyncTask<Void, Void, String>()
				{
					
					@Override
					protected void onPreExecute()
					{
						// dialog is a single adapter field, so onPostExecute dismisses whichever
						// dialog the field holds when it runs.
						dialog = ProgressDialog.show(context, null , "Wird geladen ...", true);
					}

					protected void onPostExecute(String file_url)
					{
						// file_url is the URL from the shop's details. After a null response it is
						// null, Common.currShopDetails keeps its earlier value and no detail opens.
						dialog.dismiss();
						//Change Activity
						if (file_url != null)
						{
							Intent goDetail = new Intent(context, ShopDetailViewController.class);
							context.startActivity(goDetail);
						}
					}
					
					@Override
					protected String doInBackground(Void... args)
					{
						List<NameValuePair> shopDetails = new ArrayList<NameValuePair>();
						shopDetails.add(new BasicNameValuePair("p", Common.apiPartnerID));
						shopDetails.add(new BasicNameValuePair("apk", Common.apiKey));
						shopDetails.add(new BasicNameValuePair("email", Common.email));
						
						if(Common.isFacebook)
						{
							shopDetails.add(new BasicNameValuePair("isfacebook", "1"));
						}
						else
						{
							shopDetails.add(new BasicNameValuePair("password", Common.password));
						}
						// adv carries the shop id as a decimal string, for example 42 becomes
						// "42".
						shopDetails.add(new BasicNameValuePair("adv", Integer.toString(Common.currShop.getShopIdentifier())));
						
						// Create an new instance of JSON Parser
						JSONParser jsParser = new JSONParser();
						// Get the JSONObject from server
						JSONObject jShopDetails = jsParser.makeHttpRequest(Common.urlShopDetailView, "POST", shopDetails);
						
						if (jShopDetails != null)
						{ // Create a Shop Detail instance
							ArrayList<HashMap<String, String>> cashbacks = new ArrayList<HashMap<String,String>>();
							ShopDetails currShopDetails = new ShopDetails();
							// Parsing stops at the first missing or mistyped key. Fields set
							// before that point keep their values, later ones keep the ShopDetails
							// defaults, and the object is still stored and its shop URL returned.
							try
							{
								currShopDetails.setLogoURL(jShopDetails.getString("logo"));
								currShopDetails.setShopURL(jShopDetails.getString("url"));
								
								// create a JSONArray to parse Cashbacks
								JSONArray jCashbacks = (JSONArray) jShopDetails.get("cashbacks");
								
								for (int i=0; i < jCashbacks.length(); i++)
								{
									JSONObject currObj = jCashbacks.getJSONObject(i);
									HashMap currHash = new HashMap();
									// Cashback entries lacking value or detail are dropped. For
									// example, of three entries where one has no detail, two are
									// kept.
									if (currObj.has("value") && currObj.has("detail"))
									{
										currHash.put("value", currObj.get("value"));
										currHash.put("detail", currObj.get("detail"));
										cashbacks.add(currHash);
									}
								}
								currShopDetails.setCashback(cashbacks);
								currShopDetails.setDescription(jShopDetails.getString("description"));
								
								currShopDetails.setFlag(jShopDetails.getString("flag"));

								currShopDetails.setScreenshotURL(jShopDetails.getString("screenshot"));
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							// AsyncTask runs onPostExecute after doInBackground, so the detail
							// activity started there is launched after this field is written.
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
	 * Returns false when no network is active. A network that is still connecting counts as
	 * online.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = 
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}

	/**
	 * invisibleImage is the favorite tap target and invisibleRL the tap target that opens the
	 * detail screen.
	 */
	static class ViewHolder 
	{
		RelativeLayout invisibleImage;
		RelativeLayout invisibleRL;
		TextView name;
		TextView subCategories;
		ImageView image;
		ImageView fav;
		LinearLayout llTeaser;
	}
}
