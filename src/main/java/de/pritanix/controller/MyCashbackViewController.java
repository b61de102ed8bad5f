/*
 * Loads the user's balance in the background, keeps the raw response in myBalance and rebuilds
 * Common.einkaeufe from its "sales" array. FillViews then runs on the UI thread: it writes the
 * confirmed, in-progress and open commission totals, and it shows either the purchase list or a
 * no-entry text. The progress dialog opened in onCreate stays up until FillViews has finished.
 */
package de.pritanix.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.adapter.ListAdapterEinkauf;
import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCashbackViewController extends Activity {

	TextView bestaetigt;
	TextView bearbeitung;
	TextView vorgemerkt;
	ListView einkaeufe;
	TextView noEntry;
	Dialog dialog;
	
	ListAdapterEinkauf adapter;
	
	/**
	 * Null until the balance request succeeds; FillViews reads it afterwards.
	 */
	JSONObject myBalance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cashback_view);
		setTitle("Mein Cashback");
		dialog = new Dialog(this);
		dialog = ProgressDialog.show(this, null,
				"Wird geladen ...", true);
		// The adapter holds the Common.einkaeufe list itself, which the task clears and refills in
		// place.
		adapter = new ListAdapterEinkauf(this, Common.einkaeufe);
		bestaetigt = (TextView) findViewById(R.id.bestaetigt);
		bearbeitung = (TextView) findViewById(R.id.bearbeitung);
		vorgemerkt = (TextView) findViewById(R.id.vorgemerkt);
		einkaeufe = (ListView) findViewById(R.id.listViewEinkaeufe);
		noEntry = (TextView) findViewById(R.id.noEntry);

		// The task starts in onCreate after all views are looked up, because onPostExecute writes
		// to them.
		new AsyncTask<Void, Void, String>(){

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String file_url) {

				FillViews();
				dialog.dismiss();
			}

			@Override
			protected String doInBackground(Void... params) {

				List<NameValuePair> searchParams = new ArrayList<NameValuePair>();

				searchParams.add(new BasicNameValuePair("p", Common.apiPartnerID));
				searchParams.add(new BasicNameValuePair("apk", Common.apiKey));
				searchParams.add(new BasicNameValuePair("email", Common.email));
				if(Common.isFacebook){

					searchParams.add(new BasicNameValuePair("isfacebook", "1"));
				} else{

					searchParams.add(new BasicNameValuePair("password", Common.password));
				}

				JSONParser jsonParser = new JSONParser();

				JSONObject userBalance = jsonParser.makeHttpRequest(Common.urlBalance, "POST", searchParams);

				if(userBalance != null){

					// Stored before parsing, so the commission totals can still be shown even when
					// the sales part fails to parse.
					myBalance = userBalance;

					try {
						// A missing "sales" key throws and is caught; an empty array leaves the
						// purchases from an earlier load in the list.
						JSONArray einkaeufeArr = myBalance.getJSONArray("sales");

						if(einkaeufeArr != null && einkaeufeArr.length() > 0){

							if(Common.einkaeufe != null){
								// Clearing in place, rather than replacing the list, keeps the
								// adapter's reference pointing at the data it shows.
								Common.einkaeufe.clear();
							}
							
							for(int i = 0; i < einkaeufeArr.length(); i++){

								Einkauf einkauf = new Einkauf();

								JSONObject currSale = einkaeufeArr.getJSONObject(i);

								String currDate = currSale.getString("trackingdate");
								String currShop = currSale.getString("publicname");
								String currCommission = currSale.getString("commissionpublic");
								String state = currSale.getString("state");

								einkauf.setCommission(currCommission);
								einkauf.setDate(currDate);
								einkauf.setShopName(currShop);
								einkauf.setStatus(state);

								// If a sale lacks one of the four keys, the loop stops there and
								// the sales added before it remain.
								Common.einkaeufe.add(einkauf);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

		}.execute();
	}

	/**
	 * When the request failed, myBalance is null and the resulting exception is swallowed, so the
	 * totals keep their layout text. Amounts use the default locale, e.g. 12.5 shows as "12,50 €"
	 * under a German locale.
	 */
	public void FillViews(){

		try {

			JSONObject commissions = (JSONObject) myBalance.get("commissions");

			bestaetigt.setText(String.format("%.2f €", commissions.getDouble("confirmed")));
			bearbeitung.setText(String.format("%.2f €", commissions.getDouble("inprogress")));
			vorgemerkt.setText(String.format("%.2f €", commissions.getDouble("open")));

		} catch (Exception e) {

			// Do nothing
		} 

		// The list and the no-entry text are toggled so that exactly one of them is visible.
		if(Common.einkaeufe != null && Common.einkaeufe.size() > 0){

			einkaeufe.setAdapter(adapter);
			einkaeufe.setVisibility(View.VISIBLE);
			noEntry.setVisibility(View.GONE);
		} else{

			einkaeufe.setVisibility(View.GONE);
			noEntry.setVisibility(View.VISIBLE);

		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// An empty shop list sends the user to StartViewController on every resume.
		if(Common.shopOverview.size() <= 0){
			
			Intent goStart = new Intent(this, StartViewController.class);
			startActivity(goStart);
		}
	}	
}
