/*
 * Tests of app start: StartViewController fills Common's static category, shop, hot deal and
 * voucher lists and then opens the login or the main screen, depending on the saved login. It also
 * covers a device with no network, where nothing opens, and a stopped portal, where the lists stay
 * empty.
 */
package de.pritanix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import de.pritanix.PortalTestBase;
import de.pritanix.common.Common;
import de.pritanix.common.GoogleTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends PortalTestBase {

	static List<String> names(List<Shop> shops) {
		List<String> names = new ArrayList<String>();
		for (Shop shop : shops) {
			names.add(shop.getName());
		}
		return names;
	}

	@Test
	public void startWithoutLoginLoadsThePortalAndOpensTheLogin() {
		assertEquals(LoginViewController.class, startApp(null, null).getClass());
		assertEquals(4, Common.categoryOverview.size());
		assertEquals(Arrays.asList("Alpha Mode", "Bergreisen", "Computerwelt", "Deltastrom", "Elektro Eck", "Fotoparadies"),
				names(Common.shopOverview));
		// Index 4 is Elektro Eck in the alphabetical list above.
		Shop eck = Common.shopOverview.get(4);
		assertEquals("Zur Zeit leider kein Cashback", eck.getMaxCashback());
		assertEquals("Shopping, Technik", eck.getMainCategories());
		assertEquals("Elektronik, Haushalt, HiFi, Foto & Video", eck.getSubCategories());
		assertEquals(5, Common.hotdealOverview.size());
		assertEquals("CW15", Common.voucherOverview.get(3).getCode());
		// a category id the app doesn't know yet, as the portal may add one
		assertEquals("Sonstiges", new StartViewController().GetSubCategories(36));
	}

	@Test
	public void startWithSavedLoginOpensTheMainScreen() {
		assertEquals(MainActivity.class, startApp(MAX, MAX_PASSWORD).getClass());
		assertTrue(Common.login);
		// the screens send their analytics hits through the application class
		assertTrue(RuntimeEnvironment.getApplication() instanceof GoogleTracker);
	}

	@Test
	public void startOfflineSaysSoAndOpensNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the start show the offline alert instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		StartViewController start = Robolectric.buildActivity(StartViewController.class).setup().get();
		idle();
		assertEquals("Keine Internetverbindung", alertTitle());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(Common.shopOverview.isEmpty());
	}

	@Test
	public void startWithoutThePortalLeavesTheListsEmpty() throws Exception {
		stopPortal();
		assertEquals(LoginViewController.class, startApp(null, null).getClass());
		// the user starts the app again: the categories are there once
		startApp(null, null);
		assertEquals(4, Common.categoryOverview.size());
		assertTrue(Common.shopOverview.isEmpty());
		assertTrue(Common.voucherOverview.isEmpty());
	}
}
