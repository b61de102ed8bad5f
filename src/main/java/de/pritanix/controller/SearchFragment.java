/*
 * Keeps one list view that shows either Common.categoryOverview or a shop list built into a Common
 * list; Common.inCategories tells which is showing. Typing in the search field filters shop names,
 * clearing it returns to the categories, and tapping a category lists its shops. The static views
 * are set in onCreateView, so ShowCategories, ShowCategory and ShowFiltered need this fragment's
 * view to exist first; Notify checks for its adapter itself.
 */
package de.pritanix.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import de.pritanix.R;
import de.pritanix.adapter.ListAdapterCategories;
import de.pritanix.adapter.ListAdapterShop;
import de.pritanix.common.Common;

import java.util.Arrays;

/**
 * The search tab: the categories, a category's shops, or the shops whose name holds the search
 * text. The views are static so Notify can be called without an instance, as in
 * FavoritesFragment.
 */
public class SearchFragment extends ListFragment {

	static Context context;
	static ListView lvSearch;
	static EditText etSearch;
	static BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_view, container, false);
		context = getActivity();
		lvSearch = (ListView) rootView.findViewById(android.R.id.list);
		etSearch = (EditText) rootView.findViewById(R.id.etSearch);

		etSearch.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Each change is stored in Common before the list is rebuilt, so ShowFiltered
				// reads the current text.
				Common.etFilterValue = s.toString();
				if (Common.etFilterValue.equals("")) {
					ShowCategories();
				} else {
					ShowFiltered();
				}
			}
		});

		ShowCategories();
		return rootView;
	}

	// Only category rows react to a tap on the row; shop rows handle their own taps.
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (Common.inCategories) {
			// The position indexes Common.categoryOverview because that is the list the categories
			// adapter was given.
			ShowCategory(Common.categoryOverview.get(position));
		}
	}

	public static void ShowCategories() {
		Common.inCategories = true;
		// Setting the text fires the watcher, which calls this method again. The length check
		// makes that second call skip setText, so the recursion stops after one step.
		if (etSearch.getText().length() > 0) {
			etSearch.setText("");
		}
		ShowList(new ListAdapterCategories(context, Common.categoryOverview));
	}

	// The shops whose main categories hold the category's name.
	public static void ShowCategory(Category category) {
		Common.categoryShopOverview.clear();
		for (Shop shop : Common.shopOverview) {
			// The main categories are split on comma plus space and compared whole: with "Mode,
			// Technik", the category "Technik" matches but "Tech" does not.
			if (Arrays.asList(shop.getMainCategories().split(", ")).contains(category.getName())) {
				Common.categoryShopOverview.add(shop);
			}
		}
		Common.inCategories = false;
		ShowList(new ListAdapterShop(context, Common.categoryShopOverview));
	}

	// The shops whose name holds the search text, case ignored.
	public static void ShowFiltered() {
		Common.shopOverviewFiltered.clear();
		for (Shop shop : Common.shopOverview) {
			// Both sides are lowered with the default locale. An empty text never reaches this,
			// because afterTextChanged shows the categories for it.
			if (shop.getName().toLowerCase().contains(Common.etFilterValue.toLowerCase())) {
				Common.shopOverviewFiltered.add(shop);
			}
		}
		Common.inCategories = false;
		ShowList(new ListAdapterShop(context, Common.shopOverviewFiltered));
	}

	private static void ShowList(BaseAdapter listAdapter) {
		// The adapter is kept so Notify can redraw whichever list is showing.
		adapter = listAdapter;
		lvSearch.setAdapter(adapter);
	}

	/**
	 * Redraws the shown list, for example after a favourite changed on another screen.
	 */
	public static void Notify() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Common.shopOverview.size() <= 0) {
			startActivity(new Intent(getActivity(), StartViewController.class));
		}
	}
}
