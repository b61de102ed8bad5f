/*
 * Lists the user's favorite shops from Common.favoritesOverview and switches between the list and
 * a no-favorites hint. The views and adapter sit in static fields, so Notify can be called from
 * outside the fragment after the shared list changes; onCreateView must have run first.
 */
package de.pritanix.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.pritanix.R;
import de.pritanix.adapter.ListAdapterShopFavorites;
import de.pritanix.common.Common;

public class FavoritesFragment extends ListFragment {

	static ListAdapterShopFavorites adapterFavorites;
	static ListView lvFavorites;
	static TextView noFav;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorites_view, container,
				false);
		lvFavorites = (ListView) rootView.findViewById(android.R.id.list);
		noFav = (TextView) rootView.findViewById(R.id.textViewNoFav);

		adapterFavorites = new ListAdapterShopFavorites(this.getActivity(),
				Common.favoritesOverview);
		lvFavorites.setAdapter(adapterFavorites);
		lvFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Sets the right visibility before the view is first shown.
		Notify();
		return rootView;
	}

	/**
	 * Refreshes the adapter, then shows the list when it has at least one entry and the hint
	 * otherwise.
	 */
	public static void Notify() {
		adapterFavorites.notifyDataSetChanged();
		if (Common.favoritesOverview.size() > 0) {
			lvFavorites.setVisibility(View.VISIBLE);
			noFav.setVisibility(View.GONE);
		} else {
			lvFavorites.setVisibility(View.GONE);
			noFav.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Notify();
		// An empty Common.shopOverview sends the user to StartViewController.
		if(Common.shopOverview.size() <= 0)
			startActivity(new Intent(getActivity(), StartViewController.class));
	}

	@Override
	public void onStart() {
		super.onStart();
		Notify();
	}
	
	/**
	 * Passes a back press to the hosting activity.
	 */
	public void callParentMethod() {
	    getActivity().onBackPressed();
	}

}
