/*
 * Offers three e-mail actions that each check the fields and then post to one portal URL through
 * Send. The Facebook login, once its session opens, asks Facebook for the user's address and
 * passes it to Send with isfacebook instead of a password. Send's answer decides the outcome: a
 * reset only reports. A successful login or registration fills Common, saves the prefs, opens
 * MainActivity and ends this screen. Any failure shows an alert. The UiLifecycleHelper must get
 * every lifecycle call and activity result for the Facebook session to work.
 */
package de.pritanix.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Login with e-mail and password or with Facebook; registers a new account and resets a
 * forgotten password. A successful login saves the prefs StartViewController reads.
 */
public class LoginViewController extends Activity implements Request.GraphUserCallback {

	EditText etEmail;
	EditText etPassword;
	Dialog dialog;
	private UiLifecycleHelper uiHelper;

	// The Facebook session opened: the address is read with a me request, see onCompleted.
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Common.login stops a second me request, and with it a second login, when the session
			// reports again after the user is already logged in.
			if (session.isOpened() && !Common.login) {
				Request.newMeRequest(session, LoginViewController.this).executeAsync();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		setTitle("Login");

		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
		// The email permission is what lets the me request return an address.
		authButton.setReadPermissions(Arrays.asList("email"));

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckInput(true)) {
					Send(Common.urlLogin, etEmail.getText().toString(), etPassword.getText().toString(), false);
				}
			}
		});

		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckInput(true)) {
					Send(Common.urlRegister, etEmail.getText().toString(), etPassword.getText().toString(), false);
				}
			}
		});

		findViewById(R.id.btnForgot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckInput(false)) {
					// No password is passed: Send then sends none, and the answer is handled as a
					// reset.
					Send(Common.urlResetPassword, etEmail.getText().toString(), null, false);
				}
			}
		});
	}

	/**
	 * The answer to the Facebook me request: logs in with the user's address and isfacebook=1.
	 */
	@Override
	public void onCompleted(GraphUser user, Response response) {
		if (user != null && user.getProperty("email") != null) {
			// An empty password is passed, but Send sends isfacebook in its place. The empty
			// string is also what ends up in Common.password.
			Send(Common.urlLogin, (String) user.getProperty("email"), "", true);
		} else {
			ShowAlert("Login fehlgeschlagen", "Deine E-Mail-Adresse konnte nicht von Facebook gelesen werden.");
		}
	}

	// Checks the address against the pattern, and the password where one is sent.
	public boolean CheckInput(boolean withPassword) {
		// The order of the checks decides which alert shows first: the address, then the password,
		// then the network.
		if (!etEmail.getText().toString().matches(Common.kEmailAddressPattern)) {
			ShowAlert("Ungültige E-Mail-Adresse", "Bitte gib eine gültige E-Mail-Adresse ein.");
			return false;
		}
		if (withPassword && etPassword.getText().toString().equals("")) {
			ShowAlert("Kein Passwort", "Bitte gib dein Passwort ein.");
			return false;
		}
		if (!isOnline()) {
			ShowAlert("Keine Internetverbindung", "Die App benötigt eine funktionierende Internetverbindung.");
			return false;
		}
		return true;
	}

	/**
	 * Posts the login, the registration (with a password) or the reset (password null) to url. A
	 * successful login or registration logs the user in and opens MainActivity.
	 */
	public void Send(final String url, final String email, final String password, final boolean isFacebook) {
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(LoginViewController.this, null, "Wird geladen ...", true);
			}

			@Override
			protected JSONObject doInBackground(Void... args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("p", Common.apiPartnerID));
				params.add(new BasicNameValuePair("apk", Common.apiKey));
				params.add(new BasicNameValuePair("email", email));
				if (isFacebook) {
					params.add(new BasicNameValuePair("isfacebook", "1"));
				} else if (password != null) {
					params.add(new BasicNameValuePair("password", password));
				}
				return new JSONParser().makeHttpRequest(url, "POST", params);
			}

			@Override
			protected void onPostExecute(JSONObject answer) {
				dialog.dismiss();
				// A missing answer counts as no success. It is reported as no connection before
				// the URL is looked at.
				boolean success = answer != null && answer.optBoolean("success");
				if (answer == null) {
					ShowAlert("Keine Verbindung", "Ein Fehler ist aufgetreten. Versuche es bitte noch einmal.");
				} else if (url.equals(Common.urlResetPassword)) {
					if (success) {
						ShowAlert("Passwort zurückgesetzt", "Ein neues Passwort wurde an " + email + " gesendet.");
					} else {
						ShowAlert("Passwort nicht zurückgesetzt", "Diese E-Mail-Adresse ist nicht registriert.");
					}
				} else if (success) {
					Common.email = email;
					// For a Facebook login this stores the empty password passed by onCompleted.
					Common.password = password;
					Common.isFacebook = isFacebook;
					Common.login = true;
					SetSharedPrefs();
					startActivity(new Intent(LoginViewController.this, MainActivity.class));
					// finish removes the login screen, so Back from MainActivity does not return
					// to it.
					finish();
				} else if (url.equals(Common.urlRegister)) {
					ShowAlert("Registrierung fehlgeschlagen", "Diese E-Mail-Adresse ist bereits registriert.");
				} else {
					ShowAlert("Login fehlgeschlagen", "E-Mail-Adresse oder Passwort ist falsch.");
				}
			}
		}.execute();
	}

	public void SetSharedPrefs() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("email", Common.email);
		editor.putString("password", Common.password);
		editor.putBoolean("isfacebook", Common.isFacebook);
		// commit writes synchronously, so the prefs are stored before MainActivity starts.
		editor.commit();
	}

	public void ShowAlert(String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the info is null. A network still connecting counts as online, so
		// a request may still fail; Send then reports it.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of the Facebook login activity on to the session; without it the
		// session callback never sees the login.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
}
