/*
 * Tests the main screen's tabs, the favourites and the search. Many checks read static state: the
 * lists and flags in Common, and the static views on FavoritesFragment and SearchFragment, which
 * hold whatever the latest fragment set. starOf tells which drawable resource a row's star was
 * created from. portalFavorites asks the portal directly for an account's favourite ids, so tests
 * check both the screen and what the portal stored.
 */
package de.pritanix.controller;

import static de.pritanix.controller.StartTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import de.pritanix.PortalTestBase;
import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.adapter.ListAdapterCategories;
import de.pritanix.common.Common;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

public class MainSearchTest extends PortalTestBase {

	static int starOf(View row) {
		// getCreatedFromResId is Robolectric's record of the resource a drawable came from; it
		// tells the on and off stars apart.
		return shadowOf(((ImageView) row.findViewById(R.id.ivFav)).getDrawable()).getCreatedFromResId();
	}

	static String portalFavorites(String email, String password) {
		JSONArray favorites = new JSONParser().makeHttpRequestJsonArr(Common.APPAPIURLGetFavorites, "POST",
				userParams(email, password));
		// JSONArray.toString gives the compact form without spaces, such as "[101,103]", in the
		// portal's order.
		return favorites.toString();
	}

	static void showCategory(int position) {
		ListView list = SearchFragment.lvSearch;
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	@Test
	public void mainScreenHasFiveTabsInStepWithThePagerAndTheUsersFavourites() {
		MainActivity main = (MainActivity) startApp(MAX, MAX_PASSWORD);
		ActionBar bar = main.getSupportActionBar();
		assertEquals(5, bar.getTabCount());
		assertEquals("Account", bar.getTabAt(4).getText());
		// Tabs and pager stay in step in both directions: selecting tab 2 moves the pager to 2,
		// and moving the pager to 3 selects tab 3.
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, main.viewPager.getCurrentItem());
		main.viewPager.setCurrentItem(3);
		assertEquals(3, bar.getSelectedNavigationIndex());

		assertEquals(Arrays.asList("Alpha Mode", "Computerwelt"), names(Common.favoritesOverview));
		View first = row(FavoritesFragment.lvFavorites, 0);
		assertEquals("Alpha Mode", text(first, R.id.tvShopName));
		assertEquals(R.drawable.favoriten_on, starOf(first));
		assertEquals(View.GONE, FavoritesFragment.noFav.getVisibility());

		// max logs out and erika, who has no favourites, logs in in the same run of the app
		ListView account = ListsTest.tab(main, AccountFragment.class).lvAccount;
		// Position 12 is logout, as in AccountTest; confirming it opens the login screen from
		// main.
		account.performItemClick(row(account, 12), 12, 12);
		idle();
		click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
		LoginViewController login = next(main, LoginViewController.class);
		LoginTest.send(login, "erika@example.de", "passwort1", R.id.btnLogin);
		MainActivity erikasMain = next(login, MainActivity.class);
		// After the second login in the same process, no shop in the overview is still bookmarked,
		// so the first account's favourites do not carry over.
		for (Shop shop : Common.shopOverview) {
			assertFalse(shop.getName(), shop.getBookmarked());
		}
		ShopDetailViewController alphaMode = ShopDetailTest.openShop(erikasMain, "Alpha Mode");
		assertEquals(R.drawable.favoriten_off, shadowOf(((ImageView) alphaMode.findViewById(R.id.detailFav)).getDrawable()).getCreatedFromResId());
		// One tap on the shop screen's image leaves exactly one favourite id stored for the new
		// account.
		tap(alphaMode.getWindow().getDecorView(), alphaMode.image);
		assertEquals("[101]", portalFavorites("erika@example.de", "passwort1"));
	}

	@Test
	public void favouritesTabShowsTheHintWhenThereAreNone() {
		startApp("tom@example.de", "tom12345");
		assertEquals(View.VISIBLE, FavoritesFragment.noFav.getVisibility());
		assertEquals(View.GONE, FavoritesFragment.lvFavorites.getVisibility());
	}

	@Test
	public void aFavouriteRowOpensItsShop() {
		MainActivity main = (MainActivity) startApp(MAX, MAX_PASSWORD);
		// The click goes to the row's inner layout rather than through performItemClick, because
		// that layout is what opens the shop here.
		click(row(FavoritesFragment.lvFavorites, 1).findViewById(R.id.linearLayout1));
		assertEquals("Computerwelt", next(main, ShopDetailViewController.class).getTitle());
		ListsTest.assertNoShopOpensWhenTheDetailsAreRefused(main,
				() -> click(row(FavoritesFragment.lvFavorites, 0).findViewById(R.id.linearLayout1)));
	}

	@Test
	public void aCategoryListsExactlyItsShopsAndBackReturnsToTheCategories() {
		MainActivity main = (MainActivity) startApp(MAX, MAX_PASSWORD);
		showCategory(1);
		// Category position 1 holds exactly three shops, both in Common.categoryShopOverview and
		// in the list adapter.
		assertEquals(Arrays.asList("Computerwelt", "Elektro Eck", "Fotoparadies"), names(Common.categoryShopOverview));
		assertEquals(3, SearchFragment.lvSearch.getAdapter().getCount());
		assertEquals("Elektro Eck", text(row(SearchFragment.lvSearch, 1), R.id.tvShopName));

		main.viewPager.setCurrentItem(1);
		// Back, pressed while showing a category, returns to the category list instead of
		// finishing the activity.
		main.onBackPressed();
		assertTrue(Common.inCategories);
		assertTrue(SearchFragment.lvSearch.getAdapter() instanceof ListAdapterCategories);
		assertFalse(main.isFinishing());
	}

	@Test
	public void theSearchFieldFiltersByNameAndAnEmptyFieldShowsTheCategories() {
		startApp(MAX, MAX_PASSWORD);
		SearchFragment.etSearch.setText("EK");
		assertEquals("EK", Common.etFilterValue);
		// The upper-case "EK" matches the "ek" inside "Elektro", so the expected match ignores
		// case.
		assertEquals(Arrays.asList("Elektro Eck"), names(Common.shopOverviewFiltered));
		assertFalse(Common.inCategories);
		assertEquals(1, SearchFragment.lvSearch.getAdapter().getCount());
		SearchFragment.etSearch.setText("");
		assertTrue(Common.inCategories);
		// An empty field switches back to the categories, and the adapter then holds the 4
		// category rows.
		assertEquals(4, SearchFragment.lvSearch.getAdapter().getCount());
	}

	@Test
	public void aFingerOnAShopRowsStarTogglesTheFavouriteAndOnItsNameOpensTheShop() {
		MainActivity main = (MainActivity) startApp(MAX, MAX_PASSWORD);
		showCategory(3);
		ListView list = SearchFragment.lvSearch;
		// The first row view is kept and read again after each tap, so the star checked is the one
		// on that same view.
		View bergreisen = list.getChildAt(0);
		tap(list, bergreisen.findViewById(R.id.ivFav));
		assertEquals(R.drawable.favoriten_on, starOf(bergreisen));
		assertEquals(3, FavoritesFragment.lvFavorites.getAdapter().getCount());
		// Turning the star on grows the favourites list to 3 and appends the new id at the end of
		// the portal's list.
		assertEquals("[101,103,102]", portalFavorites(MAX, MAX_PASSWORD));

		tap(list, bergreisen.findViewById(R.id.ivFav));
		assertEquals(R.drawable.favoriten_off, starOf(bergreisen));
		assertEquals(Arrays.asList("Alpha Mode", "Computerwelt"), names(Common.favoritesOverview));
		// The second tap on the star removes it again, bringing both the names and the portal list
		// back to their starting state.
		assertEquals("[101,103]", portalFavorites(MAX, MAX_PASSWORD));

		tap(list, bergreisen.findViewById(R.id.tvShopName));
		assertEquals("Bergreisen", next(main, ShopDetailViewController.class).getTitle());
		// The refusal check comes last because it leaves the wrong password in place.
		ListsTest.assertNoShopOpensWhenTheDetailsAreRefused(main, () -> tap(list, bergreisen.findViewById(R.id.tvShopName)));
	}
}
