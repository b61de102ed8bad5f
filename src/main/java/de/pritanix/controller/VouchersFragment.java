/*
 * Shows the shared voucher list and opens a shop's detail screen when a voucher is tapped. On
 * creation it reports a screen view to the app's analytics tracker. A tap looks up the matching
 * shop in Common.shopOverview and stores it in Common.currShop. If a network is available, a
 * background task posts the account credentials and the shop identifier, builds a ShopDetails from
 * the JSON reply into Common.currShopDetails, and then starts the detail activity. onCreateView
 * must run before onStart, because onStart attaches the click listener to the list that
 * onCreateView inflates.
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.adapter.ListAdapterVoucher;
import de.pritanix.common.Common;
import de.pritanix.common.GoogleTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VouchersFragment extends ListFragment {

	ListView lv;
	/**
	 * Set in onStart and used by isOnline and the background task, so both need onStart to have
	 * run first.
	 */
	Context context;
	/**
	 * Progress dialog owned by the running detail request; it is shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracker t = ((GoogleTracker) getActivity().getApplication()).getTracker();
		t.setScreenName("Vouchers");
		t.send(new HitBuilders.AppViewBuilder().build());
    } 
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.voucher_view, container, false);
		lv = (ListView) rootView.findViewById(android.R.id.list);		
		// The adapter and onResume read the same shared Common.voucherOverview list.
		lv.setAdapter(new ListAdapterVoucher(getActivity(), Common.voucherOverview ));
		
		return rootView;
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		context = getActivity();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) 
			{
				// open detail
				for(int i = 0; i < Common.shopOverview.size(); i++)
				{
					// The loop has no break, so when several shops share the identifier the last
					// match wins. When none match, Common.currShop keeps the earlier selection,
					// and the request below uses that shop.
					int currShopID = Common.shopOverview.get(i).getShopIdentifier();
					if(currShopID == Common.voucherOverview.get(pos).getShopIdentifier())
					{
						Common.currShop = Common.shopOverview.get(i);
					}
				}

				// While offline, a tap only updates Common.currShop and gives the user no
				// feedback.
				if(isOnline())
				{
					GetShopDetails();
				}
			}
		});
	}
	
	private void GetShopDetails()
	{
		new AsyncTask<Void, Void, String>() {  		
            
            @Override
            protected void onPreExecute() {                  
                dialog = ProgressDialog.show(context, null,"Wird geladen ...", true); 
            }
            
            // The result is the URL from the shop's details, null when none arrived; the detail view
            // reads Common.currShopDetails and opens only with the shop's own details.
            protected void onPostExecute(String file_url) {				
            	dialog.dismiss();
            	if(file_url != null)
            	{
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
            	// Facebook accounts send isfacebook=1 in place of a password, so a request carries
            	// five parameters either way: p, apk, email, one of these two, and adv.
            	if(Common.isFacebook)
            	{
            		searchParams.add(new BasicNameValuePair("isfacebook", "1"));
            	}
            	else
            	{
            		searchParams.add(new BasicNameValuePair("password", Common.password));
            	}
            	// The shop identifier is sent as decimal text, so identifier 42 becomes adv=42.
            	searchParams.add(new BasicNameValuePair("adv", Integer.toString(Common.currShop.getShopIdentifier())));
            	
        		JSONParser jsonParser = new JSONParser();  
            	JSONObject jsonShopDetails = jsonParser.makeHttpRequest(Common.urlShopDetailView, "POST", searchParams);
            	
            	// When the request returns null, Common.currShopDetails keeps its previous value,
            	// and onPostExecute opens no detail view.
            	if(jsonShopDetails != null) // => entry exists
            	{
            		ArrayList<HashMap<String, String>> cashbacks = new ArrayList<HashMap<String, String>>();
            		ShopDetails currShopDetails = new ShopDetails();
            		// A missing key throws here. Setters that ran before the failing key keep
            		// their values and later ones are skipped. The partly filled object is still
            		// stored and its shop URL returned.
            		try 
            		{
						currShopDetails.setLogoURL(jsonShopDetails.getString("logo"));
						currShopDetails.setShopURL(jsonShopDetails.getString("url"));
						
						JSONArray cashbacksJSON = (JSONArray) jsonShopDetails.get("cashbacks");
						for(int i = 0; i < cashbacksJSON.length(); i++)
						{
							JSONObject currObj = cashbacksJSON.getJSONObject(i);
							// The raw map stores each value as the JSON library returns it, so a
							// value is not necessarily a String.
							HashMap currHash = new HashMap();
							currHash.put("value", currObj.get("value"));
							currHash.put("detail", currObj.get("detail"));
							cashbacks.add(currHash);
						}
						currShopDetails.setCashback(cashbacks);
						
						currShopDetails.setDescription(jsonShopDetails.getString("description"));
						currShopDetails.setFlag(jsonShopDetails.getString("flag"));
						currShopDetails.setScreenshotURL(jsonShopDetails.getString("screenshot"));
						
					} 
            		catch (JSONException e) 
					{
						e.printStackTrace();
					}

            		// The details are published before onPostExecute starts the activity that
            		// reads them.
            		Common.currShopDetails = currShopDetails;
            		return currShopDetails.getShopURL();
            	}
            		
				return null;                    
            }  
        }.execute();   
	}
	
	public boolean isOnline() 
	{
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Returns true while a connection is still being set up, so the request can start before
	    // the network is usable.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	} 
	
	public void callParentMethod()
	{
		// Delegates to the host activity's back handling.
		getActivity().onBackPressed();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// An empty list starts the start activity again on every resume for as long as it stays
		// empty.
		if(Common.voucherOverview.size() <= 0)
		{
			//no Vouchers available --> go to start view
			Intent startIntent = new Intent(getActivity(), StartViewController.class);
			startActivity(startIntent);
		}
		
	}
}
