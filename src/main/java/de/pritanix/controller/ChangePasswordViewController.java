/*
 * Checks the three fields locally, then posts the current credentials from Common together with
 * the new password. Only on a success answer does it write the new password to Common and to the
 * default prefs. The progress dialog and changeOK are fields shared between the task's steps:
 * doInBackground sets changeOK, and onPostExecute reads it after dismissing the dialog. Every
 * outcome is reported in an alert, and only the success alert closes the screen.
 */
package de.pritanix.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Changes the password of an e-mail user; on success the saved password changes too.
 */
public class ChangePasswordViewController extends Activity {

	EditText oldPassword;
	EditText newPassword;
	EditText newPasswordRepeat;
	Dialog dialog;
	boolean changeOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_view);
		setTitle("Passwort ändern");

		oldPassword = (EditText) findViewById(R.id.etOldPassword);
		newPassword = (EditText) findViewById(R.id.etNewPassword);
		newPasswordRepeat = (EditText) findViewById(R.id.etNewPasswordRepeat);

		findViewById(R.id.btnChangePassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newValue = newPassword.getText().toString();
				// The checks run in this order, so a wrong current password is reported before an
				// empty or mismatched new one. The current password is compared with the one held
				// in Common, not asked from the portal.
				if (!oldPassword.getText().toString().equals(Common.password)) {
					ShowAlert("Passwort nicht geändert", "Das aktuelle Passwort ist falsch.", false);
				} else if (newValue.equals("")) {
					ShowAlert("Passwort nicht geändert", "Bitte gib ein neues Passwort ein.", false);
				} else if (!newValue.equals(newPasswordRepeat.getText().toString())) {
					ShowAlert("Passwort nicht geändert", "Die neuen Passwörter stimmen nicht überein.", false);
				} else {
					ChangePassword(newValue);
				}
			}
		});
	}

	public void ChangePassword(final String newValue) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(ChangePasswordViewController.this, null, "Wird geladen ...", true);
			}

			@Override
			protected String doInBackground(Void... args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("p", Common.apiPartnerID));
				params.add(new BasicNameValuePair("apk", Common.apiKey));
				params.add(new BasicNameValuePair("email", Common.email));
				// The old password goes as the credential. Common.password changes only after
				// success, so a failed change leaves the login as it was.
				params.add(new BasicNameValuePair("password", Common.password));
				params.add(new BasicNameValuePair("newpassword", newValue));

				JSONObject success = new JSONParser().makeHttpRequest(Common.urlChangePassword, "POST", params);
				// A failed request gives null, which counts as not changed; so does an answer
				// without a true success.
				changeOK = success != null && success.optBoolean("success");
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if (changeOK) {
					Common.password = newValue;
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ChangePasswordViewController.this);
					// The prefs are updated too, so the saved login carries the new password.
					settings.edit().putString("password", newValue).commit();
					ShowAlert("Passwort geändert", "Dein Passwort wurde erfolgreich geändert.", true);
				} else {
					ShowAlert("Passwort nicht geändert", "Ein Fehler ist aufgetreten. Versuche es bitte noch einmal.", false);
				}
			}
		}.execute();
	}

	// With close, OK ends this screen.
	public void ShowAlert(String title, String message, final boolean close) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (close) {
					finish();
				}
			}
		});
		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty shop list opens StartViewController on top. This screen is not finished and
		// stays below it.
		if (Common.shopOverview.size() <= 0) {
			startActivity(new Intent(this, StartViewController.class));
		}
	}
}
