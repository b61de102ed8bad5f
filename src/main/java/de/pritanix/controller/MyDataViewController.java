/*
 * Shows the user's profile form and loads its values in the background from the user-details URL
 * into myData. FillEditText then copies every non-empty or non-zero value into its field and
 * closes the progress dialog. When the activity is destroyed, each field is compared with myData.
 * If any field differs, UpdateUserData writes the inputs back into myData and posts them with the
 * credentials as JSON. Facebook accounts see no email, password or change-password controls.
 */
package de.pritanix.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDataViewController extends Activity {

	EditText email;
	EditText password;
	EditText vorname;
	EditText name;
	EditText strasse;
	EditText plz;
	EditText ort;
	EditText kontoinhaber;
	EditText kontonummer;
	EditText blz;
	EditText iban;
	EditText bic;
	LinearLayout linearLayoutPassword;
	TextView tvZugangsdaten;
	Button changePassword;
	
	Dialog dialog;
	/**
	 * Becomes true when any profile field first gains or loses focus, and is reset only in
	 * onCreate.
	 */
	boolean edited;
	/**
	 * Stays null if loading failed, which makes both FillEditText and onDestroy skip their work.
	 */
	JSONObject myData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_data_view);
		dialog = new Dialog(this);
		dialog = ProgressDialog.show(this, null,
				"Wird geladen ...", true);
		edited = false;
		
		// One listener is shared by all profile fields and fires on both gaining and losing focus.
		View.OnFocusChangeListener onEdit = new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(!edited){
					
					edited = true;
				}
			}
			
		};
		
		tvZugangsdaten = (TextView) findViewById(R.id.textView1);
		linearLayoutPassword = (LinearLayout) findViewById(R.id.linearLayout2);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		vorname = (EditText) findViewById(R.id.vorname);
		vorname.setOnFocusChangeListener(onEdit);
		name = (EditText) findViewById(R.id.name);
		name.setOnFocusChangeListener(onEdit);
		strasse = (EditText) findViewById(R.id.strasse);
		strasse.setOnFocusChangeListener(onEdit);
		plz = (EditText) findViewById(R.id.plz);
		plz.setOnFocusChangeListener(onEdit);
		ort = (EditText) findViewById(R.id.ort);
		ort.setOnFocusChangeListener(onEdit);
		kontoinhaber = (EditText) findViewById(R.id.kontoinhaber);
		kontoinhaber.setOnFocusChangeListener(onEdit);
		kontonummer = (EditText) findViewById(R.id.kontonummer);
		kontonummer.setOnFocusChangeListener(onEdit);
		blz = (EditText) findViewById(R.id.blz);
		blz.setOnFocusChangeListener(onEdit);
		iban = (EditText) findViewById(R.id.iban);
		iban.setOnFocusChangeListener(onEdit);
		bic = (EditText) findViewById(R.id.bic);
		bic.setOnFocusChangeListener(onEdit);
		
		// Facebook accounts have no email or password here, so the whole credentials block is
		// hidden.
		if(Common.isFacebook){
			
			tvZugangsdaten.setVisibility(View.GONE);
			email.setVisibility(View.GONE);
			linearLayoutPassword.setVisibility(View.GONE);
		} else{
			
			tvZugangsdaten.setVisibility(View.VISIBLE);
			email.setVisibility(View.VISIBLE);
			linearLayoutPassword.setVisibility(View.VISIBLE);
		}
		
		

		changePassword = (Button) findViewById(R.id.changePassword);
		
		if(Common.isFacebook){
			
			changePassword.setVisibility(View.GONE);
		} else{
			
			changePassword.setVisibility(View.VISIBLE);
		}
		
		changePassword.setOnClickListener(new View.OnClickListener() {         

	        @Override
	        public void onClick(View v) {
	        Intent i = new Intent(MyDataViewController.this, 
	                ChangePasswordViewController.class);

	       startActivity(i);

		}
		});
		// The email comes from Common.email right away, not from the server response.
		email.setText(Common.email);
		
		new AsyncTask<Void, Void, String>(){

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String file_url) {

				// Runs even when the request failed; FillEditText dismisses the dialog in either
				// case.
				FillEditText();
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

				JSONObject userDetails = jsonParser.makeHttpRequest(Common.urlGetUserDetails, "POST", searchParams);
				
				if(userDetails != null){
					
					myData = userDetails;
				}
				
				return null;
			}
		}.execute();
	}
	
	public void FillEditText(){
		
		if(myData != null){
			
			try {

				// Empty strings are skipped, so the field keeps whatever the layout gives it.
				if(!myData.getString("vorname").equals("")){
					vorname.setText(myData.getString("vorname"));
				}
		
				if(!myData.getString("name").equals("")){
					name.setText(myData.getString("name"));
				}
					
				if(!myData.getString("strasse").equals("")){
					strasse.setText(myData.getString("strasse"));
				}
					
				// optInt gives 0 for a missing, zero or non-numeric value, so the field stays
				// blank; a value of 10115 is shown as "10115".
				if(myData.optInt("plz") != 0){
					plz.setText(myData.getString("plz"));
				}
				
				if(!myData.getString("ort").equals("")){
					ort.setText(myData.getString("ort"));
				}
					
				if(!myData.getString("kontoinhaber").equals("")){
					kontoinhaber.setText(myData.getString("kontoinhaber"));
				}
					
				// optLong is used here so that account numbers beyond the int range, such as
				// ten-digit ones, still count as present.
				if(myData.optLong("kontonummer") != 0){
					kontonummer.setText(myData.getString("kontonummer"));
				}
					
				if(myData.optInt("blz") != 0){
					blz.setText(myData.getString("blz"));
				}
					
				if(!myData.getString("iban").equals("")){
					iban.setText(myData.getString("iban"));
				}
					
				if(!myData.getString("bic").equals("")){
					bic.setText(myData.getString("bic"));
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		// Placed after the try so the dialog closes even when a missing key stops the filling
		// partway.
		dialog.dismiss();
	}

	@Override
	protected void onDestroy(){

		try {

			// only send changes when the user data was loaded and differs from the input
			if(myData != null && !(myData.getString("vorname").equals(vorname.getText().toString()) && myData.getString("name").equals(name.getText().toString()) && 
					myData.getString("strasse").equals(strasse.getText().toString()) && myData.getString("plz").equals(plz.getText().toString())
					&& myData.getString("ort").equals(ort.getText().toString()) && myData.getString("kontoinhaber").equals(kontoinhaber.getText().toString()) &&
					myData.getString("kontonummer").equals(kontonummer.getText().toString()) && myData.getString("blz").equals(blz.getText().toString())
					&& myData.getString("iban").equals(iban.getText().toString()) && myData.getString("bic").equals(bic.getText().toString()))){

				// execute runs onPreExecute synchronously on this thread, so the field texts are
				// read into myData before super.onDestroy. The comparison uses getString, so a plz
				// of 0 that was left blank compares "0" with "" and triggers an update.
				UpdateUserData();
			} 
		} catch (JSONException e) {

			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void UpdateUserData(){

		new AsyncTask<Void, Void, String>(){

			@Override
			protected void onPreExecute() {

				try {
					// Reading the views happens in onPreExecute on the UI thread; doInBackground
					// only serializes myData.
					myData.put("vorname", vorname.getText().toString());
					myData.put("name", name.getText().toString());
					
					// An empty numeric field keeps the previously loaded value in myData; filled
					// ones are stored as numbers rather than text.
					if(!plz.getText().toString().equals("")){
						
						myData.put("plz", Integer.parseInt(plz.getText().toString()));
					}
					
					myData.put("strasse", strasse.getText().toString());
					myData.put("ort", ort.getText().toString());
					myData.put("kontoinhaber", kontoinhaber.getText().toString());
					
					if(!kontonummer.getText().toString().equals("")){
						
						// Parsed as long because account numbers can exceed the int range.
						myData.put("kontonummer", Long.parseLong(kontonummer.getText().toString()));
					}
					
					if(!blz.getText().toString().equals("")){
						
						myData.put("blz", Integer.parseInt(blz.getText().toString()));
					}
					
					myData.put("iban", iban.getText().toString());
					myData.put("bic", bic.getText().toString());
					
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(String file_url) {

			}

			@Override
			protected String doInBackground(Void... params) {

				
				// The body is a JSON object, not form pairs; the profile is nested under "data" as
				// a serialized string.
				JSONObject jsonObj = new JSONObject();
				
				try {
					
					jsonObj.put("p", Common.apiPartnerID);
					jsonObj.put("apk", Common.apiKey);
					jsonObj.put("email", Common.email);
					
					if(Common.isFacebook){

						jsonObj.put("isfacebook", "1");
					} else{

						jsonObj.put("password", Common.password);
					}
					
					jsonObj.put("data", myData.toString());
					
				} catch (JSONException e) {

					e.printStackTrace();
				}
				JSONParser jsonParser = new JSONParser();
				
				// The response is ignored and onPostExecute is empty, so the user gets no feedback
				// about the save.
				jsonParser.makeJSONRequest(Common.urlSetUserDetails, "POST", jsonObj);
				
				return null;
			}
		}.execute();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The soft keyboard is hidden on every resume, not only on the first start.
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// An empty shop list sends the user to StartViewController on every resume.
		if(Common.shopOverview.size() <= 0){
			
			Intent goStart = new Intent(this, StartViewController.class);
			startActivity(goStart);
		}
	}
}
