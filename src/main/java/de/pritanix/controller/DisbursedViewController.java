/*
 * Shows the user's confirmed cashback and past payouts, and lets the user request a new payout.
 * onCreate shows a loading dialog and posts the login parameters to Common.urlBalance in a
 * background task. The response is kept in myDisbursed, and each entry of its payments array
 * becomes an Auszahlung in the shared Common.auszahlungen list. onPostExecute then calls
 * FillViews, which reads both to set the info text, the request button and the list, and only
 * afterwards closes the dialog. The request button asks for a payout kind, stores it in
 * requestType and calls RequestPayment, which posts it to Common.urlRequestPayment and shows the
 * answer.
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
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.adapter.ListAdapterAuszahlung;
import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisbursedViewController extends Activity {

	/**
	 * Carries the payout result from the background step of RequestPayment to its onPostExecute;
	 * starts false.
	 */
	boolean requestOK;
	TextView tvInfo, noEntry;
	Button beantragen;
	/**
	 * Payout kind sent as the type parameter; the chosen dialog button sets it right before
	 * calling RequestPayment.
	 */
	String requestType;
	ListAdapterAuszahlung adapter;
	ListView auszahlungen;
	/**
	 * Whole balance response, holding the commissions object read by FillViews and the payments
	 * array parsed in onCreate; stays null when the request returns nothing.
	 */
	JSONObject myDisbursed;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_disbursed_view);
		setTitle("Meine Auszahlungen");

		requestType = "";
		dialog = new Dialog(this);

		// The load task's onPostExecute dismisses this dialog only after FillViews has run.
		dialog = ProgressDialog.show(DisbursedViewController.this, null,
				"Wird geladen ...", true);

		// The adapter is built over the shared Common.auszahlungen list, which the background step
		// refills in place; FillViews attaches it to the list view only when entries exist.
		adapter = new ListAdapterAuszahlung(DisbursedViewController.this,
				Common.auszahlungen);
		beantragen = (Button) findViewById(R.id.beantragen);
		beantragen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Without a network the choice dialog is not offered; an info dialog with a no-op
				// OK button appears instead.
				if (isOnline()) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							DisbursedViewController.this).create();
					alertDialog.setTitle("Auszahlungsart");
					alertDialog.setMessage("Bitte wähle eine Auszahlungsart.");
					alertDialog.setButton("Amazon-Gutschein",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// requestType must be set before RequestPayment runs, because
									// the task sends this field as the type parameter.
									requestType = "gutschein";
									RequestPayment();
								}
							});
					alertDialog.setButton2("Bankkonto",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									requestType = "konto";
									RequestPayment();
								}
							});

					alertDialog.show();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(
							DisbursedViewController.this).create();
					alertDialog.setTitle("Keine Internetverbindung");
					alertDialog
							.setMessage("Die App benötigt eine funktionierende Internetverbindung.");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
				}
			}
		});

		tvInfo = (TextView) findViewById(R.id.tvInfo);
		auszahlungen = (ListView) findViewById(R.id.listViewAuszahlungen);
		noEntry = (TextView) findViewById(R.id.noEntry);

		// Loads balance and payouts off the UI thread; the fields written in doInBackground are
		// read only in onPostExecute, after that step has finished.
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
				searchParams.add(new BasicNameValuePair("p",
						Common.apiPartnerID));
				searchParams.add(new BasicNameValuePair("apk", Common.apiKey));
				searchParams.add(new BasicNameValuePair("email", Common.email));
				// Flagged accounts in Common send a marker parameter instead of the password;
				// RequestPayment builds the same login parameters again.
				if (Common.isFacebook)
					searchParams.add(new BasicNameValuePair("isfacebook", "1"));
				else
					searchParams.add(new BasicNameValuePair("password",
							Common.password));

				JSONParser jsonParser = new JSONParser();
				JSONObject userBalance = jsonParser.makeHttpRequest(
						Common.urlBalance, "POST", searchParams);

				if (userBalance != null) {
					myDisbursed = userBalance;

					try {
						// getJSONArray throws when payments is missing, which skips the loop and
						// leaves the earlier list entries in place.
						JSONArray balanceArr = myDisbursed
								.getJSONArray("payments");

						if (balanceArr != null && balanceArr.length() > 0) {

							// Old entries are cleared only when the response holds at least one
							// payment, so an empty array leaves the list as it was.
							if (Common.auszahlungen != null
									&& Common.auszahlungen.size() > 0)
								Common.auszahlungen.clear();

							for (int i = 0; i < balanceArr.length(); i++) {
								Auszahlung auszahlung = new Auszahlung();

								JSONObject currSale = balanceArr
										.getJSONObject(i);

								String currDate = currSale
										.getString("requested");
								String currType = currSale.getString("type");
								String type;
								// Maps the server code to a label, e.g. konto becomes Bankkonto;
								// any other code shows as an unknown type.
								if (currType.equals("konto"))
									type = "Bankkonto";
								else if (currType.equals("gutschein"))
									type = "Amazon-Gutschein";
								else
									type = "Unbekannter Typ";
								String currCommission = currSale
										.getString("commission");
								String currState = currSale.getString("state");
								String state;
								if (currState.equals("0"))
									state = "In Bearbeitung";
								else if (currState.equals("1"))
									state = "Ausgezahlt";
								else
									state = "Unbekannter Status";
								String currPayed = currSale.getString("payed");
								String payed;
								// The paid amount is shown only when the state is not 0. A pending
								// entry therefore shows - even when the server sent a value, while
								// state 1 or an unknown state shows the server's value.
								if (currState.equals("0"))
									payed = "-";
								else
									payed = currPayed;

								auszahlung.setCommission(currCommission);
								auszahlung.setDate(currDate);
								auszahlung.setPayed(payed);
								auszahlung.setState(state);
								auszahlung.setType(type);
								Common.auszahlungen.add(auszahlung);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The return value is unused; onPostExecute reads the fields written above.
				return null;
			}

			// nach der Ausfuehrung
			@Override
			protected void onPostExecute(String result) {
				FillViews();
				dialog.dismiss();
			}
		}.execute();
	}

	/**
	 * Call this only on the UI thread after the load. Any exception in the try block, including
	 * one from a null myDisbursed or a missing commissions key, leaves the info text and the
	 * button as laid out, and the list part still runs.
	 */
	public void FillViews() {

		try {
			JSONObject commissions = (JSONObject) myDisbursed
					.get("commissions");
			// Payout threshold in euros. For example, 9.99 confirmed disables and greys the
			// button, while 10.0 enables it and makes it green. The info text repeats 10,00 € as
			// fixed text, so both must change together.
			Double minConfirmed = 10.00;
			if (commissions.getDouble("confirmed") >= minConfirmed) {
				beantragen.setEnabled(true);
				beantragen.setBackgroundResource(R.color.buttonGreen);
			} else {
				beantragen.setEnabled(false);
				beantragen.setBackgroundResource(R.color.darkGrey);
			}
			// Formats to two decimals in the device's default locale, e.g. 12.5 becomes 12,50 € on
			// a German device.
			String userCashback = String.format("%.2f €",
					commissions.getDouble("confirmed"));

			tvInfo.setText(Html
					.fromHtml("Dein bestätigtes Cashback beträgt zurzeit <b>"
							+ userCashback
							+ "</b>. Eine Auszahlung ist erst ab einem bestätigten Cashbackbetrag von <b>10,00 € </b>möglich."));
			tvInfo.setTextSize(18);
		} catch (Exception e) {

		}

		// The adapter is attached only when there is at least one payout; otherwise the empty hint
		// replaces the list.
		if (Common.auszahlungen != null && Common.auszahlungen.size() > 0) {
			auszahlungen.setAdapter(adapter);
			auszahlungen.setVisibility(View.VISIBLE);
			noEntry.setVisibility(View.GONE);
		} else {
			auszahlungen.setVisibility(View.GONE);
			noEntry.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A network that is still connecting counts as online; with no active network this returns
	 * false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void RequestPayment() {

		// Sends the payout request off the UI thread; requestOK carries the answer from the
		// background step to onPostExecute.
		new AsyncTask<Void, Void, String>() {

			// vor der Ausführung der Methode
			@Override
			protected void onPreExecute() {
				// blocks a second request until this one is answered
				dialog = ProgressDialog.show(DisbursedViewController.this, null,
						"Wird geladen ...", true);
			}

			// Im Hintergrund, ausgefuehrter Thread der nicht den UI Thread
			// blockiert
			@Override
			protected String doInBackground(Void... params) {
				List<NameValuePair> searchParams = new ArrayList<NameValuePair>();
				searchParams.add(new BasicNameValuePair("p",
						Common.apiPartnerID));
				searchParams.add(new BasicNameValuePair("apk", Common.apiKey));
				searchParams.add(new BasicNameValuePair("email", Common.email));
				if (Common.isFacebook)
					searchParams.add(new BasicNameValuePair("isfacebook", "1"));
				else
					searchParams.add(new BasicNameValuePair("password",
							Common.password));
				// The only parameter beyond the login set: the payout kind chosen in the dialog.
				searchParams.add(new BasicNameValuePair("type", requestType));

				JSONParser jsonParser = new JSONParser();
				JSONObject success = jsonParser.makeHttpRequest(
						Common.urlRequestPayment, "POST", searchParams);

				// A null response, or a missing success key, leaves requestOK unchanged.
				if (success != null) {
					try {
						if (success.getBoolean("success")) {
							requestOK = true;
						} else {
							requestOK = false;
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

				// On success, OK closes this activity. On a refusal, the dialog asks the user to
				// complete personal data and the screen stays open.
				if (requestOK) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							DisbursedViewController.this).create();
					alertDialog.setTitle("Auszahlung beantragt");
					alertDialog
							.setMessage("Deine Auszahlung wurde erfolgreich beantragt und wird in Kürze bearbeitet.");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					alertDialog.show();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(
							DisbursedViewController.this).create();
					alertDialog.setTitle("Antrag abgelehnt");
					alertDialog
							.setMessage("Bitte fülle deine persönlichen Daten vollständig aus, bevor du eine Auszahlung beantragst.");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
				}
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When Common.shopOverview is empty, the user is sent to StartViewController; this
		// activity is not finished and stays below it.
		if (Common.shopOverview.size() <= 0)
			startActivity(new Intent(DisbursedViewController.this,
					StartViewController.class));
	}
}
