/*
 * Tests the login screen and the password change against the portal: login, registration, password
 * reset, Facebook login and changing the password. send fills both fields and clicks a button.
 * Results are read from the latest alert's title or message, from the next started activity, and
 * from the default SharedPreferences where the login is saved for the start to read. Common.login
 * and Common.isFacebook are checked as global state the app keeps after a login.
 */
package de.pritanix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import de.pritanix.PortalTestBase;
import de.pritanix.R;
import de.pritanix.common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends PortalTestBase {

	/**
	 * These are the default preferences of the Robolectric application, the same store the app
	 * reads at start.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void send(LoginViewController login, String email, String password, int button) {
		((EditText) login.findViewById(R.id.etEmail)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		click(login.findViewById(button));
	}

	static String alertMessage() {
		// The password change checks need the message, because its refusals give their reason
		// there rather than in the title.
		return shadowOf(latestAlert()).getMessage().toString();
	}

	@Test
	public void loginOpensMainAndSavesThePrefsTheStartReads() {
		LoginViewController login = (LoginViewController) startApp(null, null);
		send(login, MAX, MAX_PASSWORD, R.id.btnLogin);
		next(login, MainActivity.class);
		assertEquals(MAX, prefs().getString("email", null));
		assertEquals(MAX_PASSWORD, prefs().getString("password", null));
		// The getter's default is true, so a missing isfacebook key would fail this check just as
		// a true value would.
		assertFalse(prefs().getBoolean("isfacebook", true));
		assertTrue(Common.login);
		// After a successful login the login screen finishes itself.
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordMalformedAddressAndEmptyPasswordAreRefused() {
		LoginViewController login = (LoginViewController) startApp(null, null);
		// Three refusals in a row on the same screen, each with its own title. Afterwards no
		// activity was started, the login flag is unset and no email was saved.
		send(login, MAX, "falsch", R.id.btnLogin);
		assertEquals("Login fehlgeschlagen", alertTitle());
		// An address with no dot after the @ is refused as invalid.
		send(login, "max@example", MAX_PASSWORD, R.id.btnLogin);
		assertEquals("Ungültige E-Mail-Adresse", alertTitle());
		send(login, MAX, "", R.id.btnLogin);
		assertEquals("Kein Passwort", alertTitle());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(Common.login);
		assertFalse(prefs().contains("email"));
	}

	@Test
	public void registerThenLoginWithTheNewAccount() {
		LoginViewController login = (LoginViewController) startApp(null, null);
		// Registering with an address that already has an account fails.
		send(login, MAX, "neu", R.id.btnRegister);
		assertEquals("Registrierung fehlgeschlagen", alertTitle());
		send(login, "neu@example.de", "neu12345", R.id.btnRegister);
		next(login, MainActivity.class);
		assertEquals("neu@example.de", prefs().getString("email", null));

		// A new login screen shows that the portal kept the new account, not just this run's
		// preferences.
		LoginViewController again = Robolectric.buildActivity(LoginViewController.class).setup().get();
		send(again, "neu@example.de", "neu12345", R.id.btnLogin);
		next(again, MainActivity.class);
	}

	@Test
	public void resetAnswersForKnownAndUnknownAddresses() throws Exception {
		LoginViewController login = (LoginViewController) startApp(null, null);
		send(login, "nobody@example.de", "", R.id.btnForgot);
		assertEquals("Passwort nicht zurückgesetzt", alertTitle());
		send(login, "tom@example.de", "", R.id.btnForgot);
		assertEquals("Passwort zurückgesetzt", alertTitle());

		String newPassword = null;
		// The new password can only be found in the portal log. The last matching line is used and
		// its final space-separated word taken. If no line matches, newPassword stays null and the
		// last login fails.
		for (String line : portalLogNow()) {
			if (line.startsWith("reset tom@example.de: new password ")) {
				newPassword = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		send(login, "tom@example.de", "tom12345", R.id.btnLogin);
		// After the reset, the old password is refused.
		assertEquals("Login fehlgeschlagen", alertTitle());
		send(login, "tom@example.de", newPassword, R.id.btnLogin);
		next(login, MainActivity.class);
	}

	@Test
	public void facebookLoginUsesTheAddressFacebookGives() {
		LoginViewController login = (LoginViewController) startApp(null, null);
		// The Facebook SDK is not run: a GraphUser holding only an email is handed straight to
		// onCompleted with a null response, and idle lets the login that follows finish.
		GraphUser user = GraphObject.Factory.create(GraphUser.class);
		user.setProperty("email", MAX);
		login.onCompleted(user, null);
		idle();
		next(login, MainActivity.class);
		assertTrue(prefs().getBoolean("isfacebook", false));
		assertEquals(MAX, prefs().getString("email", null));
		assertTrue(Common.isFacebook);
	}

	@Test
	public void changePasswordThenTheOldOneIsRefusedAndTheNewOneWorks() {
		startApp("tom@example.de", "tom12345");
		MyDataViewController myData = Robolectric.buildActivity(MyDataViewController.class).setup().get();
		idle();
		click(myData.findViewById(R.id.changePassword));
		ChangePasswordViewController change = next(myData, ChangePasswordViewController.class);
		EditText old = (EditText) change.findViewById(R.id.etOldPassword);
		EditText fresh = (EditText) change.findViewById(R.id.etNewPassword);
		EditText repeat = (EditText) change.findViewById(R.id.etNewPasswordRepeat);

		// The new fields are still empty at this point, and the answer names the old password.
		old.setText("falsch");
		click(change.findViewById(R.id.btnChangePassword));
		assertEquals("Das aktuelle Passwort ist falsch.", alertMessage());
		old.setText("tom12345");
		fresh.setText("neu-1");
		repeat.setText("neu-2");
		click(change.findViewById(R.id.btnChangePassword));
		assertEquals("Die neuen Passwörter stimmen nicht überein.", alertMessage());
		repeat.setText("neu-1");
		click(change.findViewById(R.id.btnChangePassword));
		assertEquals("Passwort geändert", alertTitle());
		// The saved password is already the new one before the dialog is confirmed. Confirming it
		// finishes the screen.
		assertEquals("neu-1", prefs().getString("password", null));
		click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(change.isFinishing());

		// A new login screen checks the portal itself: the old password is refused and the new one
		// accepted.
		LoginViewController login = Robolectric.buildActivity(LoginViewController.class).setup().get();
		send(login, "tom@example.de", "tom12345", R.id.btnLogin);
		assertEquals("Login fehlgeschlagen", alertTitle());
		send(login, "tom@example.de", "neu-1", R.id.btnLogin);
		next(login, MainActivity.class);
	}
}
