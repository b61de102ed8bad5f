/*
 * Lets the user write feedback of up to 250 characters and post it to the server. A text watcher
 * enables the send button only while there is text, updates the characters-left label and cuts the
 * input back to 250. Pressing send shows a loading dialog and calls SendFeedback. Its background
 * step posts the login parameters with a fixed subject and the message, and feedbackOK carries the
 * server's answer to onPostExecute. onPostExecute dismisses the dialog, then closes the screen on
 * success or shows a retry hint on failure.
 */
package de.pritanix.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class FeedbackViewController extends Activity{
	
	Button sendFeedback;
	EditText etFeedback;
	TextView charsLeft;
	/**
	 * Reset to false in onCreate and written only by the background step of SendFeedback.
	 */
	boolean feedbackOK;
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_view);
		
		feedbackOK = false;
		
		dialog = new Dialog(this);
		sendFeedback = (Button) findViewById(R.id.sendFeedback);
		sendFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loading dialog is shown here rather than in onPreExecute, and SendFeedback's
				// onPostExecute dismisses it, so SendFeedback must be called only after this line.
				if(isOnline()){
					dialog = ProgressDialog.show(FeedbackViewController.this, null,
							"Wird geladen ...", true);
					SendFeedback();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(
							FeedbackViewController.this).create();
					alertDialog.setTitle("Keine Internetverbindung");
					alertDialog
							.setMessage("Die App benötigt eine funktionierende Internetverbindung.");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					alertDialog.show();
				}
			}
		});
		
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		charsLeft = (TextView) findViewById(R.id.charsLeft);
		
		etFeedback.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters, e.g. 240 typed leaves 10; a negative value skips the label
				// update.
				int charsLeftInt = 250 - s.length();
				if(s.length() > 0)
					sendFeedback.setEnabled(true);
				else
					sendFeedback.setEnabled(false);
				if(charsLeftInt >= 0)
					charsLeft.setText("Noch " + String.valueOf(charsLeftInt) + " Zeichen");
				// Typing a 251st character leaves -1, so the label is skipped. setText with the
				// first 250 characters then calls this method again with length 250, which sets
				// the label to 0, and the outer call moves the cursor to the end.
				if(s.length() > 250){
					etFeedback.setText(etFeedback.getText().toString().substring(0, 250));
					etFeedback.setSelection(250);
				}
			}
		});
	}
	
	public void SendFeedback(){
		new AsyncTask<Void, Void, String>() {

			// vor der Ausführung der Methode
			@Override
			protected void onPreExecute() {

			}

			// Im Hintergrund, ausgefuehrter Thread der nicht den UI Thread
			// blockiert
			@Override
			protected String doInBackground(Void... params) {
				List<NameValuePair> searchParams = new ArrayList<NameValuePair>();
				searchParams.add(new BasicNameValuePair("p", Common.apiPartnerID));
				searchParams.add(new BasicNameValuePair("apk", Common.apiKey));
				searchParams.add(new BasicNameValuePair("email", Common.email));
				if(Common.isFacebook)
					searchParams.add(new BasicNameValuePair("isfacebook", "1"));
				else
					searchParams.add(new BasicNameValuePair("password",
							Common.password));
				searchParams.add(new BasicNameValuePair("subj", "App-Feedback (Android)"));
				// The message is read from the text field when the background step runs, not when
				// send was pressed.
				searchParams.add(new BasicNameValuePair("msg", etFeedback.getText().toString()));
				
				JSONParser jsonParser = new JSONParser();
				JSONObject success = jsonParser.makeHttpRequest(
						Common.urlSendFeedback, "POST", searchParams);
				
				if(success != null){
					try {
						// A false success marks failure; a missing key throws and leaves
						// feedbackOK unchanged, as does a null response.
						if(success.getBoolean("success")){
							feedbackOK = true;
						} else {
							feedbackOK = false;
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
				return null;
			}

			// nach der Ausfuehrung
			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				
				// On success, OK closes the screen. On failure, the text stays so the user can
				// press send again.
				if(feedbackOK){
					AlertDialog alertDialog = new AlertDialog.Builder(FeedbackViewController.this).create();
					 alertDialog.setTitle("Feedback gesendet");
					 alertDialog.setMessage("Feedback wurde erfolgreich gesendet. Vielen Dank.");
					 alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    finish();
					    }
					 });
					 
					 alertDialog.show();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(FeedbackViewController.this).create();
					 alertDialog.setTitle("Feedback nicht gesendet");
					 alertDialog.setMessage("Ein Fehler ist aufgetreten. Versuche es bitte noch einmal.");
					 alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    }
					 });
					 
					 alertDialog.show();
				}
			}
		}.execute();
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is connected or still connecting counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	@Override
	 public void onResume() {
	     super.onResume();
	     // Uses the same redirect to StartViewController as the other screens when
	     // Common.shopOverview is empty.
	     if(Common.shopOverview.size() <= 0)
	    	 startActivity(new Intent(FeedbackViewController.this, StartViewController.class));
	 }
}
