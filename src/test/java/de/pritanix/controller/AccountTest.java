/*
 * Tests the account tab of MainActivity after a logged-in start. startAccount fills main and rows,
 * which tap reads, so every test calls it first. tap clicks a row, lets the app idle and returns
 * the next activity that main started, or null if there is none. The tests cover which screen each
 * row opens, the share menu for recommending the app, and logout.
 */
package de.pritanix.controller;

import static de.pritanix.controller.ListsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.widget.WebDialog;

import de.pritanix.PortalTestBase;
import de.pritanix.common.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends PortalTestBase {

	MainActivity main;
	ListView rows;

	void startAccount() {
		main = (MainActivity) startApp(MAX, MAX_PASSWORD);
		rows = tab(main, AccountFragment.class).lvAccount;
	}

	Intent tap(int position) {
		// The position is passed both as the list position and as the row id.
		rows.performItemClick(row(rows, position), position, position);
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void eachRowOpensItsScreen() {
		startAccount();
		// Entry i belongs to list position i + 1, so position 0 is never tapped. A null entry is a
		// row that is skipped here: position 6 opens a menu instead of a screen.
		Class<?>[] screens = { MyDataViewController.class, MyCashbackViewController.class, DisbursedViewController.class,
				null, DescriptionViewController.class, null, FeedbackViewController.class, AGBViewController.class,
				ImpressumViewController.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				assertEquals(screens[i].getName(), opened(tap(i + 1)));
			}
		}
		// The row at position 11 shows the logged-in address in its header.
		assertEquals(MAX, text(row(rows, 11), de.pritanix.R.id.tvHeader));
	}

	@Test
	public void recommendingTheAppOffersFourShares() {
		startAccount();
		Intent[] started = new Intent[4];
		for (int which = 0; which < 4; which++) {
			// The menu is opened again for every item, so that each pick starts from a fresh menu.
			tap(6);
			AlertDialog menu = latestAlert();
			assertEquals("App weiterempfehlen", shadowOf(menu).getTitle().toString());
			shadowOf(menu).clickOnItem(which);
			idle();
			started[which] = shadowOf(main).getNextStartedActivity();
			// Only item 1 shows a Facebook WebDialog. Item 0 starts a chooser, item 2 a tweet
			// link, and item 3 an intent whose text ends with the portal's link.
			assertEquals(which == 1, ShadowDialog.getLatestDialog() instanceof WebDialog);
		}
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		assertTrue(started[2].getDataString().startsWith("http://www.twitter.com/intent/tweet"));
		assertTrue(started[3].getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.portal.example"));
	}

	@Test
	public void logoutClearsTheSavedLoginAndOpensTheLogin() {
		startAccount();
		// Position 12 is logout. Confirming it clears Common.login and the saved email, then opens
		// the login screen.
		tap(12);
		assertEquals("Ausloggen", alertTitle());
		click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(Common.login);
		assertFalse(LoginTest.prefs().contains("email"));
		assertEquals(LoginViewController.class.getName(), opened(shadowOf(main).getNextStartedActivity()));
	}
}
