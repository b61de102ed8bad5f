/*
 * Supplies the five tab pages to a view pager by index: favorites, search, hot deals, vouchers and
 * account. Each getItem call builds a new fragment, and FragmentPagerAdapter decides when to call
 * it.
 */
package de.pritanix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.pritanix.controller.AccountFragment;
import de.pritanix.controller.FavoritesFragment;
import de.pritanix.controller.HotDealFragment;
import de.pritanix.controller.SearchFragment;
import de.pritanix.controller.VouchersFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
		// Indices outside 0 to 4 return null. getCount keeps the pager within that range, so the
		// two must change together.
		switch (index) {
		case 0:
			// FavoritenFragment
			fragment = new FavoritesFragment();
			break;
		case 1:
			// SuchFragment
			fragment = new SearchFragment();
			break;
		case 2:
			// HotDealFragment
			fragment = new HotDealFragment();
			break;
		case 3:
			// GutscheineFragment
			fragment = new VouchersFragment();
			break;
		case 4:
			// AccountFragment
			fragment = new AccountFragment();
			break;

		}
		return fragment;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 5;
	}

}
