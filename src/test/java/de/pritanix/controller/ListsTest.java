/*
 * Tests the hot-deal and voucher tabs and the image loader. tab() looks up a fragment of a given
 * type among MainActivity's fragments. openRow clicks a list row and returns the shop screen that
 * opens, using next. assertNoShopOpensWhenTheDetailsAreRefused is shared with MainSearchTest: it
 * breaks the stored password so that the next detail request is refused. The image loader test
 * shows that the image requested last for a view decides what that view shows. It also shows that
 * an image already loaded still appears with the portal stopped.
 */
package de.pritanix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;

import de.pritanix.PortalTestBase;
import de.pritanix.R;
import de.pritanix.adapter.ImageLoader;
import de.pritanix.common.Common;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ListsTest extends PortalTestBase {

	static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
		// The first fragment of the type wins. If the tab is not among the manager's fragments,
		// the test fails with an AssertionError that names the type.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError(type + " not shown");
	}

	static ShopDetailViewController openRow(MainActivity main, ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
		return next(main, ShopDetailViewController.class);
	}

	@Test
	public void hotDealRowsShowTheirDealAndOpenTheirShop() {
		MainActivity main = (MainActivity) startApp(MAX, MAX_PASSWORD);
		ListView list = tab(main, HotDealFragment.class).lv;
		assertEquals("Alpha Mode", text(row(list, 0), R.id.tvShopName));
		assertEquals("Sommerschlussverkauf: bis zu 50 % Rabatt", text(row(list, 0), R.id.tvTeaser));
		assertEquals("gültig bis zum 31.12.2015", text(row(list, 0), R.id.tvDate));
		assertEquals("Computerwelt", openRow(main, list, 4).getTitle());
		assertNoShopOpensWhenTheDetailsAreRefused(main, () -> list.performItemClick(row(list, 0), 0, 0));
	}

	/** The portal refuses the detail request, as it does once the password was changed elsewhere: no shop opens. */
	static void assertNoShopOpensWhenTheDetailsAreRefused(MainActivity main, Runnable tapOnAShop) {
		// Only the app's copy of the password is changed, so its next detail request carries the
		// wrong one. Each caller runs this last, because the session keeps the wrong password
		// afterwards.
		Common.password = "anderes";
		tapOnAShop.run();
		idle();
		// Null means that tapping started no activity at all.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void voucherRowsShowTheirVoucherAndOpenTheirShop() {
		MainActivity main = (MainActivity) startApp(MAX, MAX_PASSWORD);
		ListView list = tab(main, VouchersFragment.class).lv;
		assertEquals("5 Euro Sommergutschein", text(row(list, 1), R.id.tvTeaser));
		assertEquals("gültig bis zum 31.08.2015", text(row(list, 1), R.id.tvDate));
		assertEquals("Deltastrom", openRow(main, list, 4).getTitle());
		assertNoShopOpensWhenTheDetailsAreRefused(main, () -> list.performItemClick(row(list, 0), 0, 0));
	}

	@Test
	public void imageLoaderSetsAnImageOnlyOnTheRowThatLastAskedForIt() throws Exception {
		// The start runs without a login, yet the first shop's logo URL is read from
		// Common.shopOverview.
		startApp(null, null);
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
		ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		String logo = Common.shopOverview.get(0).getLogoURL();
		loader.DisplayImage(logo, recycled);
		// A second request for the same view, with a URL that finds no image, replaces the first
		// one. The view staying empty after idle shows that the first image was not set on it.
		loader.DisplayImage(logo.replace("/img/", "/missing/"), recycled);
		idle();
		assertNull(recycled.getDrawable());

		// With the portal stopped, the test still expects the first logo to appear on a new view.
		// So the image cannot come from a new portal request.
		stopPortal();
		loader.DisplayImage(logo, other);
		idle();
		assertNotNull(other.getDrawable());
	}
}
