/*
 * Tests the account screens, each opened straight after a logged-in start, against the portal the
 * base class serves. The screens covered are personal data, cashback sums and purchases, payouts
 * and payout requests, feedback, and the static pages. Assertions read the screens' fields and
 * list rows. Side effects are checked by asking the portal again or by searching the lines of
 * portalLogNow(). open() sets the order every test relies on: the login start, then the screen's
 * full setup, then idle.
 */
package de.pritanix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import de.pritanix.PortalTestBase;
import de.pritanix.R;
import de.pritanix.StartApp;
import de.pritanix.adapter.JSONParser;
import de.pritanix.common.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountScreensTest extends PortalTestBase {

	/** Starts the app logged in, then opens the screen as its account row does. */
	static <T extends Activity> ActivityController<T> open(Class<T> screen, String email, String password) {
		startApp(email, password);
		// The controller is returned rather than the activity, so that tests can drive the
		// lifecycle further, as the personal data tests do when they leave the screen.
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		idle();
		return controller;
	}

	@Test
	public void myDataShowsTheDetailsAndSendsAChangedFieldOnLeaving() throws Exception {
		ActivityController<MyDataViewController> controller = open(MyDataViewController.class, MAX, MAX_PASSWORD);
		MyDataViewController myData = controller.get();
		assertEquals("Max", myData.vorname.getText().toString());
		assertEquals("12345", myData.plz.getText().toString());
		assertEquals("DE89370400440532013000", myData.iban.getText().toString());
		// The edits are sent only when the screen is left. So the test pauses, stops and destroys
		// the controller, then reads the details back from the portal. This checks what the portal
		// stored, not what the screen shows.
		myData.ort.setText("Neustadt");
		// ten digits, as many account numbers have
		myData.kontonummer.setText("5320130000");
		controller.pause().stop().destroy();
		idle();
		JSONObject stored = new JSONParser().makeHttpRequest(Common.urlGetUserDetails, "POST", userParams(MAX, MAX_PASSWORD));
		assertEquals("Neustadt", stored.getString("ort"));
		assertEquals("5320130000", stored.getString("kontonummer"));
	}

	@Test
	public void myDataSendsNothingWhenNothingChanged() throws Exception {
		open(MyDataViewController.class, MAX, MAX_PASSWORD).pause().stop().destroy();
		idle();
		// This is a negative check through the portal log: leaving the screen without any edits
		// must not produce a details update line for MAX.
		assertFalse(portalLogNow().contains("details updated for " + MAX));
	}

	@Test
	public void myCashbackShowsTheSumsAndThePurchases() {
		MyCashbackViewController cashback = open(MyCashbackViewController.class, MAX, MAX_PASSWORD).get();
		// The expected amounts use String.format with the default locale. So 20.5 becomes "20,50
		// €" under a German locale and "20.50 €" under an English one.
		assertEquals(String.format("%.2f €", 20.5), cashback.bestaetigt.getText().toString());
		assertEquals(String.format("%.2f €", 7.3), cashback.bearbeitung.getText().toString());
		assertEquals(String.format("%.2f €", 4.2), cashback.vorgemerkt.getText().toString());
		View first = row(cashback.einkaeufe, 0);
		assertEquals("Alpha Mode", text(first, R.id.name));
		assertEquals("bestätigt", text(first, R.id.state));
		assertEquals(String.format("%.2f €", 12.5), text(first, R.id.commission));
		// Only the first purchase row is checked field by field; the count of 5 checks that every
		// purchase is listed.
		assertEquals(5, cashback.einkaeufe.getAdapter().getCount());
	}

	@Test
	public void myCashbackSaysNoEntryWithoutSales() {
		MyCashbackViewController cashback = open(MyCashbackViewController.class, "tom@example.de", "tom12345").get();
		// For an account without sales, the empty hint is shown and the list itself is gone,
		// rather than shown empty.
		assertEquals(View.VISIBLE, cashback.noEntry.getVisibility());
		assertEquals(View.GONE, cashback.einkaeufe.getVisibility());
	}

	@Test
	public void myPayoutsShowTheConfirmedSumAndThePayouts() {
		DisbursedViewController payouts = open(DisbursedViewController.class, MAX, MAX_PASSWORD).get();
		// The confirmed sum only has to appear somewhere in the info text, so contains is used
		// instead of equality.
		assertTrue(payouts.tvInfo.getText().toString().contains(String.format("%.2f €", 20.5)));
		assertTrue(payouts.beantragen.isEnabled());
		View voucher = row(payouts.auszahlungen, 0);
		assertEquals("Amazon-Gutschein", text(voucher, R.id.type));
		assertEquals("Ausgezahlt", text(voucher, R.id.state));
		assertEquals("2014-03-05", text(voucher, R.id.payed));
		View bank = row(payouts.auszahlungen, 1);
		assertEquals("Bankkonto", text(bank, R.id.type));
		assertEquals("In Bearbeitung", text(bank, R.id.state));
		// A payout that has not been paid yet shows "-" where the date would go.
		assertEquals("-", text(bank, R.id.payed));
	}

	@Test
	public void belowTenEurosNoPayoutCanBeRequested() {
		DisbursedViewController payouts = open(DisbursedViewController.class, "tom@example.de", "tom12345").get();
		// This account's confirmed sum is below the threshold named in the test, so the request
		// button starts disabled and the empty hint shows.
		assertFalse(payouts.beantragen.isEnabled());
		assertEquals(View.VISIBLE, payouts.noEntry.getVisibility());
	}

	/**
	 * Shared request flow: open the payouts, tap the request button, check the choice dialog's
	 * title, press one of its buttons, and return the title of the dialog that answers. In these
	 * tests BUTTON_NEGATIVE picks the bank account and BUTTON_POSITIVE the voucher, as the logged
	 * lines show.
	 */
	String requestPayout(String email, String password, int button) throws Exception {
		DisbursedViewController payouts = open(DisbursedViewController.class, email, password).get();
		click(payouts.beantragen);
		assertEquals("Auszahlungsart", alertTitle());
		click(latestAlert().getButton(button));
		return alertTitle();
	}

	@Test
	public void bankkontoRequestsAPayout() throws Exception {
		assertEquals("Auszahlung beantragt", requestPayout(MAX, MAX_PASSWORD, AlertDialog.BUTTON_NEGATIVE));
		// The log line gives the amount with two decimals and a dot whatever the locale, so 20.5
		// shows up as "20.50".
		assertTrue(portalLogNow().contains("payment requested " + MAX + " konto 20.50"));
	}

	@Test
	public void bankkontoWithoutBankDataIsRefused() throws Exception {
		// Choosing the bank account for an account with no bank details stored is refused.
		assertEquals("Antrag abgelehnt", requestPayout("erika@example.de", "passwort1", AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void amazonVoucherRequestsAPayout() throws Exception {
		assertEquals("Auszahlung beantragt", requestPayout("erika@example.de", "passwort1", AlertDialog.BUTTON_POSITIVE));
		// That same account can still request the voucher, and the logged amount is 15.00.
		assertTrue(portalLogNow().contains("payment requested erika@example.de gutschein 15.00"));
	}

	@Test
	public void feedbackCountsCutsAndSends() throws Exception {
		FeedbackViewController feedback = open(FeedbackViewController.class, MAX, MAX_PASSWORD).get();
		assertFalse(feedback.sendFeedback.isEnabled());
		// new char[300] is filled with '\0', and replace turns each one into 'a', giving 300
		// letters. The field keeps only 250 of them, so the counter reads 0 left.
		feedback.etFeedback.setText(new String(new char[300]).replace('\0', 'a'));
		assertEquals(250, feedback.etFeedback.getText().length());
		assertEquals("Noch 0 Zeichen", feedback.charsLeft.getText().toString());
		feedback.etFeedback.setText("");
		// Emptying the field disables the send button again.
		assertFalse(feedback.sendFeedback.isEnabled());
		feedback.etFeedback.setText("Tolle App");
		// "Tolle App" has 9 characters, so 250 - 9 = 241 remain.
		assertEquals("Noch 241 Zeichen", feedback.charsLeft.getText().toString());
		click(feedback.sendFeedback);
		assertEquals("Feedback gesendet", alertTitle());
		// The logged contact line carries the subject in brackets followed by the text that was
		// sent.
		assertTrue(portalLogNow().contains("contact " + MAX + " [App-Feedback (Android)] Tolle App"));
	}

	@Test
	public void staticPagesShowTheirText() {
		// rowText flattens the whole content view, so contains finds the phrase anywhere on the
		// page. Only the first page is opened after a login; the other two are built without one.
		assertTrue(StartApp.rowText(open(AGBViewController.class, MAX, MAX_PASSWORD).get().findViewById(android.R.id.content))
				.contains("Datenschutz"));
		assertTrue(StartApp.rowText(Robolectric.buildActivity(ImpressumViewController.class).setup().get()
				.findViewById(android.R.id.content)).contains("Musterstraße 1"));
		assertTrue(StartApp.rowText(Robolectric.buildActivity(DescriptionViewController.class).setup().get()
				.findViewById(android.R.id.content)).contains("10,00 €"));
	}
}
