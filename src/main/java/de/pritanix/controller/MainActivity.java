/*
 * Links a ViewPager and the action bar's tabs both ways: selecting a tab moves the pager and
 * swiping selects the tab, both by position. The tabs must therefore keep TabsPagerAdapter's page
 * order. On create it posts the saved credentials to the favourites URL. From the JSON array of
 * shop ids that comes back, it rebuilds Common.favoritesOverview and the bookmarked flags of
 * Common.shopOverview, then asks the favourites and search tabs to redraw.
 */
package de.pritanix.controller;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.adapter.TabsPagerAdapter;
import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * The main screen: five action-bar tabs over a ViewPager in TabsPagerAdapter's order. Loads the
 * user's favourites and marks those shops bookmarked.
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

	ViewPager viewPager;
	/**
	 * The order of the titles is the page order; index 1 is the search page that onBackPressed
	 * checks.
	 */
	private String[] tabs = { "Favoriten", "Suche", "Hot Deals", "Gutscheine", "Account" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);

		viewPager = (ViewPager) findViewById(R.id.pager);
		// All five pages stay alive: the static Notify methods of the tabs use their views.
		viewPager.setOffscreenPageLimit(tabs.length - 1);
		viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String tabName : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tabName).setTabListener(this));
		}

		// Swiping selects the matching tab.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		GetFavorites();
	}

	public void GetFavorites() {
		new AsyncTask<Void, Void, JSONArray>() {

			@Override
			protected JSONArray doInBackground(Void... args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("p", Common.apiPartnerID));
				params.add(new BasicNameValuePair("apk", Common.apiKey));
				params.add(new BasicNameValuePair("email", Common.email));
				// Facebook users are identified by isfacebook=1 and other users by their password,
				// as at login.
				if (Common.isFacebook) {
					params.add(new BasicNameValuePair("isfacebook", "1"));
				} else {
					params.add(new BasicNameValuePair("password", Common.password));
				}
				return new JSONParser().makeHttpRequestJsonArr(Common.APPAPIURLGetFavorites, "POST", params);
			}

			@Override
			protected void onPostExecute(JSONArray favorites) {
				if (favorites == null) {
					// A failed request leaves the previous favourites and marks as they were.
					return;
				}
				Common.favoritesOverview.clear();
				// The shops stay loaded across a logout: only this user's favourites stay marked.
				for (Shop shop : Common.shopOverview) {
					shop.setBookmarked(false);
				}
				for (int i = 0; i < favorites.length(); i++) {
					// optInt gives 0 for an entry that is not a number. Example: the answer [12,
					// 40] marks and adds the shops with ids 12 and 40 in that order, and an id
					// with no matching shop is skipped.
					int favoriteID = favorites.optInt(i);
					for (Shop shop : Common.shopOverview) {
						if (shop.getShopIdentifier() == favoriteID) {
							shop.setBookmarked(true);
							Common.favoritesOverview.add(shop);
						}
					}
				}
				// Tabs not created yet show the favourites when they are.
				if (FavoritesFragment.adapterFavorites != null) {
					FavoritesFragment.Notify();
				}
				// SearchFragment.Notify checks its adapter itself, so it needs no guard here.
				SearchFragment.Notify();
			}
		}.execute();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab's position is used directly as the page index.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	// Back from a category's shop list or a search returns to the categories.
	@Override
	public void onBackPressed() {
		if (viewPager.getCurrentItem() == 1 && !Common.inCategories) {
			SearchFragment.ShowCategories();
		} else {
			super.onBackPressed();
		}
	}
}
