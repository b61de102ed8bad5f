/*
 * Shows the hot-deal list held in Common.hotdealOverview and, when a row is tapped, opens that
 * deal's shop. A tap looks up the shop in Common.shopOverview with the same shop identifier and
 * stores it in Common.currShop. If the device has a network, a background task posts the account
 * credentials and that shop's identifier to the shop-details URL. It builds a ShopDetails into
 * Common.currShopDetails and then starts ShopDetailViewController. onCreateView must run before
 * onStart, because onStart attaches the click listener to the list view created there. Creating
 * the fragment also sends one screen view to analytics.
 */
package de.pritanix.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.adapter.ListAdapterHotDeal;
import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotDealFragment extends ListFragment {
	
	/**
	 * Assigned in onCreateView; onStart dereferences it to attach the click listener.
	 */
	ListView lv;
	/**
	 * Written in onPreExecute and dismissed in onPostExecute, so the two callbacks share the same
	 * dialog through this field.
	 */
	Dialog dialog;
	/**
	 * Set in onStart; isOnline and the detail task both read it, so neither may run before
	 * onStart.
	 */
	Context context;
	GoogleAnalytics analytics;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        analytics = GoogleAnalytics.getInstance(getActivity().getApplication());
        // A new tracker is created on every onCreate; the screen name is set before the hit is
        // built so the hit carries it.
        Tracker t = analytics.newTracker("UA-XXXXXXXX-X");
        t.setScreenName("TopOffers");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.hotdeal_view, container, false);
    	lv = (ListView) rootView.findViewById(android.R.id.list);
        // Rows come from Common.hotdealOverview, the same list that onItemClick indexes with pos.
        lv.setAdapter(new ListAdapterHotDeal(getActivity(), Common.hotdealOverview));

        return rootView; 
    }
	
	@Override
	public void onStart() {
		super.onStart();
		context = getActivity();
		// Each onStart installs a fresh listener, replacing the one from the previous start.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, 
					final View view,
                    int pos, 
                    long id) {
				
				// The scan does not stop at the first match, so the last matching shop wins; for
				// shop ids 5, 7, 5 and a deal with id 5, the third entry is chosen. With no match,
				// Common.currShop keeps its earlier value.
				for(int i = 0; i < Common.shopOverview.size(); i++){
					
					int currShopID = Common.shopOverview.get(i).getShopIdentifier();
					if(currShopID == Common.hotdealOverview.get(pos).getShopIdentifier()){
						Common.currShop = Common.shopOverview.get(i);
					}
				}
				
				// When offline, the tap does nothing further and shows no message.
				if(isOnline()){
					GetShopDetails();
				}
			}
		});
	}
	
	private void GetShopDetails(){
		
		// onPreExecute and onPostExecute run on the UI thread around doInBackground, which
		// performs the network request off it.
		new AsyncTask<Void, Void, String>(){
			
			@Override
			protected void onPreExecute(){
				
				// An indeterminate, non-cancelable-by-default progress dialog that stays up until
				// onPostExecute dismisses it.
				dialog = ProgressDialog.show(context, null,
						"Wird geladen ...", true);
			}
			
			@Override
			protected void onPostExecute(String file_url) {
				
				dialog.dismiss();
				// file_url is the URL from the shop's details, null when none arrived: the shop
				// opens only with its own details
				if(file_url != null){
					Intent goDetail = new Intent(context, ShopDetailViewController.class);
					context.startActivity(goDetail);
				}
			}

			@Override
			protected String doInBackground(Void... params) {

				List<NameValuePair> searchParams = new ArrayList<NameValuePair>();
				
				searchParams.add(new BasicNameValuePair("p", Common.apiPartnerID));
				searchParams.add(new BasicNameValuePair("apk", Common.apiKey));
				searchParams.add(new BasicNameValuePair("email", Common.email));
				// Facebook accounts send a flag in place of the password.
				if(Common.isFacebook){
					
					searchParams.add(new BasicNameValuePair("isfacebook", "1"));
				} else{
					
					searchParams.add(new BasicNameValuePair("password", Common.password));
				}
				
				// Reads Common.currShop when the task runs, so the click handler must assign it
				// before GetShopDetails is called.
				searchParams.add(new BasicNameValuePair("adv", Integer.toString(Common.currShop.getShopIdentifier())));
				
				JSONParser jsonParser = new JSONParser();
				
				// A null result is treated as no response: the method returns null and no detail
				// screen opens.
				JSONObject jsonShopDetails = jsonParser.makeHttpRequest(Common.urlShopDetailView, "POST", searchParams);
				
				if(jsonShopDetails != null){
					
					ArrayList<HashMap<String, String>> cashbacks = new ArrayList<HashMap<String, String>>();
					ShopDetails currShopDetails = new ShopDetails();
					
					// A missing key throws at that point; the fields set before it stay filled and
					// the partly filled object is still stored and returned.
					try {
						currShopDetails.setLogoURL(jsonShopDetails.getString("logo"));
						currShopDetails.setShopURL(jsonShopDetails.getString("url"));
						
						// Each cashback entry becomes a map with the keys "value" and "detail".
						JSONArray cashbacksJSON = (JSONArray) jsonShopDetails.get("cashbacks");
						
						for(int i = 0; i < cashbacksJSON.length(); i++){
							
							JSONObject currObj = cashbacksJSON.getJSONObject(i);
							
							HashMap<String, String> currHash = new HashMap<String, String>();
							
							currHash.put("value", currObj.getString("value"));
							currHash.put("detail", currObj.getString("detail"));
							
							cashbacks.add(currHash);
						}
						
						currShopDetails.setCashback(cashbacks);
						currShopDetails.setDescription(jsonShopDetails.getString("description"));
						currShopDetails.setFlag(jsonShopDetails.getString("flag"));
						currShopDetails.setScreenshotURL(jsonShopDetails.getString("screenshot"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Published before returning so that ShopDetailViewController, started in
					// onPostExecute, finds it in Common.
					Common.currShopDetails = currShopDetails;
					return currShopDetails.getShopURL();
				}
				return null;
			}
			
		}.execute();
	}
	
	/**
	 * True for a connected or connecting network; no active network yields false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	public void callParentMethod(){
		
		// Delegates to the hosting activity's back handling.
		getActivity().onBackPressed();
	}
	
	
	
	@Override
	public void onResume(){
		super.onResume();
		
		// An empty hot-deal list sends the user to StartViewController on every resume.
		if(Common.hotdealOverview.size() <= 0){
			
			Intent goStart = new Intent(getActivity(), StartViewController.class);
			startActivity(goStart);
		}
	}
}
