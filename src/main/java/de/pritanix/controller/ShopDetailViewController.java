/*
 * Shows the details of the shop held in the shared Common state: logo, categories, description and
 * three lists of cashback offers, hot deals and vouchers, all built as views at run time from that
 * state. onCreate sets up the Facebook lifecycle helper and sends analytics hits when a network is
 * up. It then calls FillDetails, or starts the start screen when Common.shopOverview is empty, a
 * check onResume repeats. Tapping the logo toggles the shop's favorite state in
 * Common.favoritesOverview and tells the search fragment, and the main button logs a clickout and
 * opens the web view. The options menu offers sharing by e-mail, Facebook, Twitter or Google+, and
 * every lifecycle callback is forwarded to the Facebook helper so pending share calls are tracked.
 */
package de.pritanix.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusShare;
import com.google.gson.Gson;

import de.pritanix.R;
import de.pritanix.adapter.DeleteFavorite;
import de.pritanix.adapter.ImageLoader;
import de.pritanix.adapter.SaveFavorite;
import de.pritanix.common.Common;
import de.pritanix.common.GoogleTracker;

import java.util.ArrayList;
import java.util.HashMap;

// this is the class for the shop detail activity
public class ShopDetailViewController extends ActionBarActivity {

	/**
	 * Preferences private to this activity; SetSharedPreferences and GetSharedPreferences store
	 * and read the current shop and its details as JSON under the keys "currShop" and
	 * "currShopDetails".
	 */
	SharedPreferences mPrefs;

	private Menu menu;

	ImageLoader imgLoader;

	/**
	 * Progress dialog assigned only when Facebook sharing is picked from the share menu; it is
	 * dismissed either in the feed-dialog branch of ShareFacebook or in the share-dialog callbacks
	 * of onActivityResult.
	 */
	Dialog dialoge;

	Button button;

	/**
	 * Favorite icon; the logo's click listener uses it, which works because the listener only runs
	 * after FillDetails has assigned this field a few lines later.
	 */
	ImageView fav;
	ImageView image;
	
	/**
	 * Section header rows; each gets an expand/collapse click listener only when its section has
	 * more than two entries.
	 */
	LinearLayout linearLayoutVouchers;
	LinearLayout linearLayoutHotDeals;
	LinearLayout linearLayoutCashback;
	
	/**
	 * Section containers that receive a placeholder text when the section has no entries.
	 */
	LinearLayout llHotdeals;
	LinearLayout llVouchers;
	LinearLayout llCashback;
	
	/**
	 * The Top layouts hold entries with index 0 and 1, the Bottom layouts all later entries; only
	 * Bottom is shown and hidden by the header toggle.
	 */
	LinearLayout llHotdealsTop;
	LinearLayout llHotdealsBottom;

	LinearLayout llVouchersTop;
	LinearLayout llVouchersBottom;

	LinearLayout llCashbackTop;
	LinearLayout llCashbackBottom;
	
	LinearLayout llDescription;

	/**
	 * Arrow icons made visible only for sections with more than two entries; the toggle swaps them
	 * between the down and the right arrow.
	 */
	ImageView imageHotDeals;
	ImageView imageVouchers;
	ImageView imageCashback;
	
	TextView mainCategories;
	TextView subCategories;

	TextView tvHotDeals;
	TextView tvCashback;
	TextView tvVouchers;

	/**
	 * Facebook SDK helper; every lifecycle callback of this activity and every activity result is
	 * passed to it so native share dialogs can report back.
	 */
	private UiLifecycleHelper uiHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the view
		setContentView(R.layout.shop_detail_view);

		mPrefs = getPreferences(MODE_PRIVATE);

		// No session status callback is registered; the helper serves only to track share dialog
		// calls.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		imgLoader = new ImageLoader(this);

		// Analytics hits are sent only when a network is active or connecting, and only for a
		// current shop: after the app's process died it is gone.
		if (isOnline() && Common.currShop != null) {

			// The cast requires the app's Application object to be a GoogleTracker.
			Tracker t = ((GoogleTracker) getApplication()).getTracker();

			t.setScreenName("TopOffers");

			t.send(new HitBuilders.AppViewBuilder().build());

			// The label carries the shop name and the numeric value the shop identifier, so hits
			// can be grouped by either.
			t.send(new HitBuilders.EventBuilder().setCategory("AdvertiserDetail")
					.setAction("view").setLabel(Common.currShop.getName()).setValue(Common.currShop.getShopIdentifier()).build());

		}

		// if necessary data is missing the user is
		// redirected to the startscreen
		if (Common.shopOverview.size() <= 0) {

			startActivity(new Intent(this, StartViewController.class));

		} else {

			// fill the details page
			FillDetails();
			setTitle(Common.currShop.getName());
		}

	}

	// check internet connection
	public boolean isOnline() {
		// Returns true only when there is an active network that is connected or connecting; with
		// no active network getActiveNetworkInfo gives null and the result is false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	// this method is used for facebook sharing - used from facebook sdk
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Receives the outcome of the native share dialog started in ShareFacebook; both error and
		// success dismiss the progress dialog opened before sharing.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
				dialoge.dismiss();
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
				dialoge.dismiss();
			}
		});
	}

	// this method fills the views
	public void FillDetails() {


		// A third of the screen width becomes the left padding of each cashback detail text, so on
		// a 1080 px wide display the detail starts 360 px in, right of the value column.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		final int myWidth = width/3;

		// find all textviews, buttons, images etc.
		mainCategories = (TextView) findViewById(R.id.detailMainCategories);
		subCategories = (TextView) findViewById(R.id.detailSubCategories);
		
		tvCashback = (TextView) findViewById(R.id.cashbackCounter);

		llCashback = (LinearLayout) findViewById(R.id.llCashback);
		llCashbackTop = (LinearLayout) findViewById(R.id.llCashbackTop);
		llCashbackBottom = (LinearLayout) findViewById(R.id.llCashbackBottom);

		llDescription = (LinearLayout) findViewById(R.id.llDescription);
		

		linearLayoutCashback = (LinearLayout)findViewById(R.id.linearLayoutCashback);
		linearLayoutHotDeals = (LinearLayout)findViewById(R.id.linearLayoutHotDeals);
		linearLayoutVouchers = (LinearLayout)findViewById(R.id.linearLayoutVouchers);
		
		imageCashback = (ImageView)findViewById(R.id.imageCashback);
		imageHotDeals = (ImageView)findViewById(R.id.imageHotDeals);
		imageVouchers = (ImageView)findViewById(R.id.imageVouchers);
		
		tvHotDeals = (TextView) findViewById(R.id.tvHotDeals);
		llHotdeals = (LinearLayout) findViewById(R.id.llHotDeals);
		llHotdealsTop = (LinearLayout) findViewById(R.id.llHotdealsTop);
		llHotdealsBottom = (LinearLayout) findViewById(R.id.llHotDealsBottom);

		tvVouchers = (TextView) findViewById(R.id.tvVouchers);
		llVouchers = (LinearLayout) findViewById(R.id.llGutscheine);
		llVouchersTop = (LinearLayout) findViewById(R.id.llVouchersTop);
		llVouchersBottom = (LinearLayout) findViewById(R.id.llVouchersBottom);

		image = (ImageView) findViewById(R.id.detailImage);
		image.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {

				// check if you have clicked on a favorite - either set it as
				// favorite or remove it, depending on current selection
				int currID = Common.currShop.getShopIdentifier();

				// A bookmarked shop is looked up in the favorites by identifier, unflagged,
				// removed, its icon switched off and deleted through DeleteFavorite; otherwise it
				// is flagged, appended and saved through SaveFavorite.
				if (Common.currShop.getBookmarked()) {
					for (int i = 0; i < Common.favoritesOverview.size(); i++) {
						Shop currFav = Common.favoritesOverview.get(i);
						int currFavID = currFav.getShopIdentifier();
						if (currFavID == currID) {
							Common.currShop.setBookmarked(false);
							Common.favoritesOverview.remove(currFav);
							fav.setImageResource(R.drawable.favoriten_off);
							new DeleteFavorite(currID);
						}
					}
				} else {
					Common.currShop.setBookmarked(true);
					Common.favoritesOverview.add(Common.currShop);
					fav.setImageResource(R.drawable.favoriten_on);
					new SaveFavorite(Common.currShop.getShopIdentifier());
				}

				// Runs in both branches so views showing favorites pick up the change.
				SearchFragment.Notify();

			}

		});

		fav = (ImageView) findViewById(R.id.detailFav);

		button = (Button) findViewById(R.id.detailButton);
		
		// The label quotes the first cashback entry's "value", so a value of "5%" gives "Jetzt bis
		// zu 5% Cashback sichern!"; a null or empty cashback list falls back to a label with the
		// shop name.
		if(Common.currShopDetails.getCashback() != null) {
			if(Common.currShopDetails.getCashback().size() > 0) {
				HashMap<String, String> firstCashback = Common.currShopDetails.getCashback().get(0);
				button.setText("Jetzt bis zu " + firstCashback.get("value") + " Cashback sichern!");
			} else {
				button.setText("Jetzt direkt zu " + Common.currShop.getName() + " wechseln!");
			}
		} else {
			button.setText("Jetzt direkt zu " + Common.currShop.getName() + " wechseln!");
		}

		// Sends a "clickout" event for the current shop before opening the shop's web view.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// travel to webview and show shop
				// 1. fire tracking event
				Tracker t = ((GoogleTracker) getApplication()).getTracker();
				t.setScreenName("TopOffers");
				t.send(new HitBuilders.EventBuilder().setCategory("AdvertiserDetail").setAction("clickout")
						.setLabel(Common.currShop.getName()).setValue(Common.currShop.getShopIdentifier()).build());

				// 2. start webview controller
				startActivity(new Intent(ShopDetailViewController.this, ShopWebViewController.class));

			}

		});

		// write data in the TextView
		mainCategories.setText(Common.currShop.getMainCategories());
		subCategories.setText(Common.currShop.getSubCategories());

		// The logo comes from the shop details object, not from Common.currShop.
		String logoURL = Common.currShopDetails.getLogoURL();
		imgLoader.DisplayImage(logoURL, image);

		// set image
		if (Common.currShop.getBookmarked()) {
			fav.setImageResource(R.drawable.favoriten_on);
		} else {
			fav.setImageResource(R.drawable.favoriten_off);
		}

		// The description block is shown only for a non-null, non-empty description; in both other
		// cases the layout is hidden.
		if(Common.currShopDetails.getDescription() != null) {

			if(!Common.currShopDetails.getDescription().equals("")) {

			String description = Common.currShopDetails.getDescription();
			// "<br><br>" must be replaced before "<br>", otherwise a double break would become two
			// newlines instead of one; bold tags become newlines so a bold heading stands on its
			// own line, and all other tags stay in the text.
			description = description.replaceAll("<br><br>", "\n");
			description = description.replaceAll("<br>", "\n");
			description = description.replaceAll("<br />", "\n");
			description = description.replaceAll("<b>", "\n");
			description = description.replaceAll("</b>", "\n");

			final TextView valueTV = new TextView(this);
			valueTV.setText(description);
			valueTV.setTextSize(17);
			// Starts collapsed at four lines; tapping the text switches between 4 and 150 lines,
			// the latter showing the full description in practice.
			valueTV.setMaxLines(4);
			valueTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// toggle between the short and the full description
			valueTV.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if(valueTV.getMaxLines() == 4) {
						valueTV.setMaxLines(150);
					} else {
						valueTV.setMaxLines(4);
					}
				}
			});
			// A new TextView is appended on each FillDetails call; in this class that call is made
			// only from onCreate.
			llDescription.addView(valueTV);
			llDescription.setVisibility(View.VISIBLE);
		} else {
			llDescription.setVisibility(View.GONE);
		}
		} else {
			llDescription.setVisibility(View.GONE);
		}
		
		
		// Each cashback entry is a map with a "value" (the amount) and a "detail" text.
		if(Common.currShopDetails.getCashback() != null) {

			ArrayList<HashMap<String, String>> cashBacks = Common.currShopDetails.getCashback();

			if(cashBacks.size() > 0) {
				
				// Only with more than two entries does the Bottom layout get content, so only then
				// is the arrow worth showing.
				if(cashBacks.size() > 2) {
					imageCashback.setVisibility(View.VISIBLE);
				}
				
				// The header shows the entry count, for example "Cashback (3)".
				tvCashback.setText("Cashback (" + cashBacks.size() + ")");
				
				for(int i = 0; i < cashBacks.size(); i++) {
					HashMap<String, String> currDetails = cashBacks.get(i);
					String currCashVal = currDetails.get("value");
					String currCashDetail = currDetails.get("detail");
					
					// Turns "10 Euro" into "10 €" for the value column.
					if(currCashVal.contains("Euro")) {
						currCashVal = currCashVal.replace("Euro", "€");
					}
					
					// One row per entry: value at the left, vertically centered, and the detail
					// text on top of the same row pushed right by myWidth, giving two columns
					// without a second layout.
					RelativeLayout rlContainer = new RelativeLayout(this);
					rlContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					rlContainer.setPadding(0, 8, 0, 8);
					
					TextView valueTVLeft = new TextView(this);
					valueTVLeft.setText(currCashVal);
					valueTVLeft.setTextSize(17);
					RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					
					// -1 is RelativeLayout.TRUE, which switches the rule on.
					paramsLeft.addRule(
					    RelativeLayout.CENTER_VERTICAL,-1);
					
					valueTVLeft.setPadding(5,0,0,0);
					valueTVLeft.setLayoutParams(paramsLeft);
					
					rlContainer.addView(valueTVLeft);
					
					TextView valueTVRight = new TextView(this);
					valueTVRight.setText(currCashDetail);
					valueTVRight.setTextSize(17);
					valueTVRight.setEllipsize(TextUtils.TruncateAt.END);
					LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					
					valueTVRight.setPadding(myWidth,0,0,0);
					valueTVRight.setLayoutParams(paramsRight);
					valueTVRight.setGravity(Gravity.CENTER_VERTICAL);
					
					rlContainer.addView(valueTVRight);
					
					// Odd indexes get the list background colour and even ones white, so rows 0,
					// 1, 2 are white, shaded, white.
					if (i % 2 != 0) {
						rlContainer.setBackgroundColor(getResources().getColor(R.color.listbackground));
					} else {
						rlContainer.setBackgroundColor(getResources().getColor(R.color.white));
					}
					
					// Indexes 0 and 1 go to the always visible top list and the rest to the
					// collapsible bottom list; five entries give two on top and three below.
					if (i > 1) {
						llCashbackBottom.addView(rlContainer);
					} else {
						llCashbackTop.addView(rlContainer);
					}
				}
			} else {
				// An empty list shows "(-)" as count and a placeholder text in the section.
				tvCashback.setText("Cashback (-)");

				TextView valueTV = new TextView(this);
				valueTV.setText("Z.Zt. leider kein Cashback-Angebot verfügbar");
				valueTV.setTextSize(17);
				valueTV.setMaxLines(4);
				valueTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				llCashback.addView(valueTV);

			}

			// With two or fewer entries the header stays without a listener, so tapping it does
			// nothing.
			if(cashBacks.size() > 2) {
				linearLayoutCashback.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (llCashbackBottom.getVisibility() == View.GONE){
							llCashbackBottom.setVisibility(View.VISIBLE);
							imageCashback.setImageResource(R.drawable.arrow_down_red);
						}
						else{
							llCashbackBottom.setVisibility(View.GONE);
							imageCashback.setImageResource(R.drawable.arrow_right_red);
						}
					}
				});
			}
		} else {
			// A null cashback list is handled exactly like an empty one.
			tvCashback.setText("Cashback (-)");

			TextView valueTV = new TextView(this);
			valueTV.setText("Z.Zt. leider kein Cashback-Angebot verfügbar");
			valueTV.setTextSize(17);
			valueTV.setMaxLines(4);
			valueTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			llCashback.addView(valueTV);
		}
		
		// Hot deals are not part of the shop details; they are picked out of the global hot deal
		// list by matching shop identifier, keeping only the teaser text.
		ArrayList<String> currHotdeals = new ArrayList<String>();

		// iterate through hotdeal data
		for(int i = 0; i < Common.hotdealOverview.size(); i++) {
			int currShopID = Common.hotdealOverview.get(i).getShopIdentifier();
			if(currShopID == Common.currShop.getShopIdentifier()) {
				currHotdeals.add(Common.hotdealOverview.get(i).getTeaser());
			}
		}
		// Same display rules as cashback: count in the header, alternating colours, first two in
		// the top list, placeholder when none match.
		if(currHotdeals.size() > 0 && currHotdeals != null) {
			if(currHotdeals.size() > 2) {
				imageHotDeals.setVisibility(View.VISIBLE);
			}
			tvHotDeals.setText("Hot Deals (" + currHotdeals.size() + ")");
			for(int i = 0; i < currHotdeals.size(); i++) {
				String currHotDeal = currHotdeals.get(i);
				TextView valueTV = new TextView(this);
				valueTV.setText(currHotDeal);
				valueTV.setTextSize(17);
				valueTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				valueTV.setPadding(0, 4, 0, 4);
				if (i % 2 != 0) {
					valueTV.setBackgroundColor(getResources().getColor(R.color.listbackground));
				} else {
					valueTV.setBackgroundColor(getResources().getColor(R.color.white));
				}
				if (i > 1) {
					llHotdealsBottom.addView(valueTV);
				} else {
					llHotdealsTop.addView(valueTV);
				}
			}
		} else {
			tvHotDeals.setText("Hot Deals (-)");

			TextView valueTV = new TextView(this);
			valueTV.setText("Leider sind z.Zt. keine Hot Deals verfügbar");
			valueTV.setTextSize(17);
			valueTV.setMaxLines(4);
			valueTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			llHotdeals.addView(valueTV);
		}

		// Toggle only when the bottom list has content, i.e. more than two hot deals.
		if(currHotdeals.size() > 2) {
			linearLayoutHotDeals.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (llHotdealsBottom.getVisibility() == View.GONE){
						llHotdealsBottom.setVisibility(View.VISIBLE);
						imageHotDeals.setImageResource(R.drawable.arrow_down_red);
					}
					else{
						llHotdealsBottom.setVisibility(View.GONE);
						imageHotDeals.setImageResource(R.drawable.arrow_right_red);
					}
				}
			});
		}

		// vouchers(gutscheine) block on overview page
		ArrayList<HashMap<String, String>> currVouchers = new ArrayList<HashMap<String, String>>();

		// iterate through voucher data
		for(int i = 0; i < Common.voucherOverview.size(); i++) {
			// Vouchers are filtered from the global voucher list by shop identifier and copied
			// into maps with the keys "teaser" and "code".
			int currShopID = Common.voucherOverview.get(i).getShopIdentifier();
			if(currShopID == Common.currShop.getShopIdentifier()) {
				HashMap<String, String> voucherContainer = new HashMap<String, String>();
				Voucher currVouch = Common.voucherOverview.get(i);
				voucherContainer.put("teaser", currVouch.getTeaser());
				voucherContainer.put("code", currVouch.getCode());
				currVouchers.add(voucherContainer);
			}
		}

		if(currVouchers.size() > 0 && currVouchers != null) {
			if(currVouchers.size() > 2) {
				imageVouchers.setVisibility(View.VISIBLE);
			}
			tvVouchers.setText("Gutscheine (" + currVouchers.size() + ")");
			for(int i = 0; i < currVouchers.size(); i++) {
				HashMap<String, String> currVoucher = currVouchers.get(i);
				TextView valueTV = new TextView(this);
				// A code, when present, follows the teaser after a blank line, as in
				// "...\n\nGutscheincode: <code>"; without a code only the teaser is shown.
				if(currVoucher.get("code") != null) {
					valueTV.setText(currVoucher.get("teaser") + "\n\nGutscheincode: " + currVoucher.get("code"));
				} else {
					valueTV.setText(currVoucher.get("teaser"));
				}
				valueTV.setTextSize(17);
				valueTV.setMaxLines(4);
				valueTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				valueTV.setPadding(6, 4, 0, 6);
				if (i % 2 != 0) {
					valueTV.setBackgroundColor(getResources().getColor(R.color.listbackground));
				} else {
					valueTV.setBackgroundColor(getResources().getColor(R.color.white));
				}
				if (i > 1) {
					llVouchersBottom.addView(valueTV);
				} else {
					llVouchersTop.addView(valueTV);
				}
			}
		} else {
			tvVouchers.setText("Gutscheine (-)");

			TextView valueTV = new TextView(this);
			valueTV.setText("Leider werden z.Zt. keine Gutscheine angeboten");
			valueTV.setTextSize(17);
			valueTV.setMaxLines(4);
			valueTV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			llVouchers.addView(valueTV);
		}

		// Toggle only when the bottom voucher list has content.
		if(currVouchers.size() > 2) {
			linearLayoutVouchers.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (llVouchersBottom.getVisibility() == View.GONE){
						llVouchersBottom.setVisibility(View.VISIBLE);
						imageVouchers.setImageResource(R.drawable.arrow_down_red);
					}
					else{
						llVouchersBottom.setVisibility(View.GONE);
						imageVouchers.setImageResource(R.drawable.arrow_right_red);
					}
				}
			});
		}

	}

	/**
	 * Called from onCreateOptionsMenu to put the action bar in standard navigation mode with the
	 * title shown.
	 */
	public void restoreActionBar() {

		ActionBar actionBar = getSupportActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		actionBar.setDisplayShowTitleEnabled(true);

	}

	public boolean onCreateOptionsMenu(Menu menu) {

		this.menu = menu;

		// The inflated menu holds the share item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.share_shop, menu);

		restoreActionBar();

		return true;

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean oReturn = false;

		if (item.getItemId() == R.id.action_share) {

			AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
			builderSingle.setTitle("Inhalt teilen: ");

			// The order of these entries fixes the indexes of the switch below: 0 e-mail, 1
			// Facebook, 2 Twitter, 3 Google+; changing the order means changing the switch too.
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1);
			arrayAdapter.add("E-Mail");
			arrayAdapter.add("Facebook");
			arrayAdapter.add("Twitter");
			arrayAdapter.add("Google+");

			builderSingle.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

				}

			});

			builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {

					case 0:
						ShareEmail();
						break;
					case 1:
						// The progress dialog is shown before ShareFacebook runs, so dialoge is
						// set by the time either Facebook path dismisses it.
						dialoge = ProgressDialog.show(ShopDetailViewController.this, null, "Wird geladen ...", true);
						ShareFacebook();
						break;
					case 2:
						ShareTwitter();
						break;
					case 3:
						ShareGoogle();
						break;
					}

				}

			});

			builderSingle.show();

			oReturn = true;

		} else {

			// All other items keep the default handling.
			oReturn = super.onOptionsItemSelected(item);

		}

		return oReturn;
	}

	public void onBackPressed() {

		super.onBackPressed();

		finish();

	}

	protected void onResume() {

		super.onResume();

		// Repeats the onCreate check each time the activity comes to the front, sending the user
		// to the start screen when the shop overview list is empty.
		if (Common.shopOverview.size() <= 0) {

			startActivity(new Intent(this, StartViewController.class));

		}

		uiHelper.onResume();

	}

	public void ShareEmail() {

		// The HTML body is turned into styled text with Html.fromHtml so mail apps that keep rich
		// text show a clickable link; the chooser has an empty title.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_SUBJECT, "Angebot bei sparportal");
		
		// The link points to the shop's detail page with the shop identifier as the id parameter.
		String s = "<a href=\"http://sparportal.example/detail.php?id=" + Common.currShop.getShopIdentifier() + "\">Hier geht es zum Angebot von " + Common.currShop.getName() + "</a><br></br><br></br>";
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Ich habe ein attraktives Angebot für dich bei sparportal gefunden.<br></br>" +
				"<br></br>" +
				s +
				"sparportal – Sparen bei jedem Einkauf!"));
		
		startActivity(Intent.createChooser(i, ""));

	}

	// facebook sharing - used with facebook sdk
	@SuppressWarnings("deprecation")
	public void ShareFacebook() {

		String name = "Attraktives Angebot bei sparportal";
		// %s formats the int identifier through its string value.
		String link = String.format("http://sparportal.example/detail.php?id=%s", Common.currShop.getShopIdentifier());
		String caption = Common.currShop.getName();
		String description = "sparportal.example – Sparen bei jedem Einkauf!";
		String picture = Common.currShop.getLogoURL();

		// With a Facebook app able to show the native share dialog, its result comes back through
		// onActivityResult and the helper; otherwise a web feed dialog with the same fields and
		// the app id from resources is shown.
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this).setName(name)
					.setLink(link).setDescription(description).setCaption(caption).setPicture(picture).build();
			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else {
			Bundle params = new Bundle();
			params.putString("name", name);
			params.putString("caption", caption);
			params.putString("description", description);
			params.putString("link", link);
			params.putString("picture", picture);

			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, getResources().getString(R.string.app_id),
					params)).setOnCompleteListener(new OnCompleteListener() {

				// The feed dialog's result is not acted upon.
				@Override
				public void onComplete(Bundle values, FacebookException error) {

				}

			}).build();
			feedDialog.show();
			// The web dialog returns no activity result, so the progress dialog is closed right
			// after showing it.
			dialoge.dismiss();
		}

	}

	public void ShareTwitter() {

		// Only the shop name is encoded with Uri.encode, so spaces or an ampersand in the name
		// stay inside the text parameter.
		String url = String.format(
				"http://www.twitter.com/intent/tweet?url=http://sparportal.example/detail.php?id=%s&text=Attraktives Angebot von %s bei sparportal",
				Common.currShop.getShopIdentifier(), Uri.encode(Common.currShop.getName()));

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);

	}

	public void ShareGoogle() {

		Intent shareIntent = new PlusShare.Builder(this).setType("text/plain")
				.setText(String.format("Attraktives Angebot von %s bei sparportal", Common.currShop.getName()))
				.setContentUrl(
						Uri.parse(String.format("http://sparportal.example/detail.php?id=%s",
								Common.currShop.getShopIdentifier()))).getIntent();
		// The result returns through onActivityResult, which also hands it to the Facebook helper.
		startActivityForResult(shareIntent, 0);

	}

	// facebook sdk methods
	protected void onSaveInstanceState(Bundle outState) {
		// The helper saves its pending dialog call so it survives the activity being recreated.
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	public void SetSharedPreferences() {
		// Serializes the current shop and its details with Gson; commit writes synchronously and
		// reports success as a boolean.
		SharedPreferences.Editor prefsEditor = mPrefs.edit();

		Gson gson = new Gson();

		String json = gson.toJson(Common.currShop);
		String jsonDetails = gson.toJson(Common.currShopDetails);

		prefsEditor.putString("currShop", json);
		prefsEditor.putString("currShopDetails", jsonDetails);

		prefsEditor.commit();
	}

	/**
	 * Reads both JSON strings, with an empty string as default, and parses them back into a Shop
	 * and a ShopDetails held in local variables.
	 */
	public void GetSharedPreferences() {

		Gson gson = new Gson();
		String json = mPrefs.getString("currShop", "");
		String jsonDetails = mPrefs.getString("currShopDetails", "");
		Shop shop = gson.fromJson(json, Shop.class);
		ShopDetails details = gson.fromJson(jsonDetails, ShopDetails.class);
	}

}
