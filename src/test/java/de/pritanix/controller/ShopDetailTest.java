/*
 * Robolectric tests of the shop detail screen, run against the test portal of PortalTestBase. Each
 * test logs in as MAX, types a shop name into the search screen and opens the first hit. It then
 * checks what the detail screen shows and what happens on taps: section toggles, the favourite
 * star, the posting web view and the share menu. The helpers depend on the static SearchFragment
 * fields that the started MainActivity has set up.
 */
package de.pritanix.controller;

import static de.pritanix.controller.MainSearchTest.portalFavorites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import de.pritanix.PortalTestBase;
import de.pritanix.R;
import de.pritanix.common.Common;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class ShopDetailTest extends PortalTestBase {

	/** Robolectric's WebView keeps no post: this one remembers it. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both stay null until the web view's postUrl runs, so a test that reads them without this
		 * shadow configured gets null.
		 */
		String postedUrl, postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// The body is form-encoded ASCII, so decoding as UTF-8 turns it into text the test can
			// compare whole, with "@" still escaped as "%40".
			postedData = new String(postData, StandardCharsets.UTF_8);
		}
	}

	static ShopDetailViewController openShop(String name) {
		// With a saved login, startApp lands on MainActivity, as StartTest checks, so the cast
		// holds.
		return openShop((MainActivity) startApp(MAX, MAX_PASSWORD), name);
	}

	static ShopDetailViewController openShop(MainActivity main, String name) {
		// Setting the text filters the search list, so row 0 is the first shop that matches the
		// name.
		SearchFragment.etSearch.setText(name);
		// The click goes to the row's invisibleRL child, which carries the row's click handling.
		click(row(SearchFragment.lvSearch, 0).findViewById(R.id.invisibleRL));
		return next(main, ShopDetailViewController.class);
	}

	/**
	 * Throws if the child is not a TextView or the index is out of range.
	 */
	static String textAt(ViewGroup parent, int index) {
		return ((TextView) parent.getChildAt(index)).getText().toString();
	}

	/** Picks a choice of the share menu; the intent it starts, if any. */
	static Intent share(ShopDetailViewController detail, int which) {
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
		AlertDialog menu = latestAlert();
		// Every call checks that the menu has four choices: mail, Facebook, link and Google+.
		assertEquals(4, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(which);
		// Lets the work the choice posted run before the started intent is read.
		idle();
		// Takes the intent off the queue, so successive calls each see only their own; a choice
		// that only shows a dialog gives null.
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void detailShowsCashbacksDealsVouchersAndTheirToggles() {
		ShopDetailViewController detail = openShop("Alpha Mode");
		assertEquals("Alpha Mode", detail.getTitle());
		assertEquals("Jetzt bis zu 8 % Cashback sichern!", text(detail.findViewById(android.R.id.content), R.id.detailButton));
		assertEquals("Cashback (4)", detail.tvCashback.getText().toString());
		// The header counts four cashbacks, but only two rows sit in the top part; the rest go to
		// the hidden bottom part, which each click on the header toggles.
		assertEquals(2, detail.llCashbackTop.getChildCount());
		assertEquals("10 €", textAt((ViewGroup) detail.llCashbackBottom.getChildAt(0), 0));
		assertEquals(View.VISIBLE, detail.imageCashback.getVisibility());
		assertEquals(View.GONE, detail.llCashbackBottom.getVisibility());
		click(detail.linearLayoutCashback);
		assertEquals(View.VISIBLE, detail.llCashbackBottom.getVisibility());
		click(detail.linearLayoutCashback);
		assertEquals(View.GONE, detail.llCashbackBottom.getVisibility());

		assertEquals("Hot Deals (3)", detail.tvHotDeals.getText().toString());
		assertEquals(1, detail.llHotdealsBottom.getChildCount());
		click(detail.linearLayoutHotDeals);
		assertEquals(View.VISIBLE, detail.llHotdealsBottom.getVisibility());
		assertEquals("Gutscheine (3)", detail.tvVouchers.getText().toString());
		assertEquals("10 % auf alles\n\nGutscheincode: ALPHA10", textAt(detail.llVouchersTop, 0));
		click(detail.linearLayoutVouchers);
		assertEquals(View.VISIBLE, detail.llVouchersBottom.getVisibility());

		TextView description = (TextView) detail.llDescription.getChildAt(0);
		// The portal's HTML breaks are rendered, not shown as text.
		assertFalse(description.getText().toString().contains("<br>"));
		// Collapsed the description shows 4 lines and expanded it shows 150; each click switches
		// between them.
		assertEquals(4, description.getMaxLines());
		click(description);
		assertEquals(150, description.getMaxLines());
		click(description);
		assertEquals(4, description.getMaxLines());
	}

	@Test
	public void aShopWithoutOffersShowsTheDashTexts() {
		ShopDetailViewController detail = openShop("Elektro Eck");
		assertEquals("Jetzt direkt zu Elektro Eck wechseln!", detail.button.getText().toString());
		assertEquals("Cashback (-)", detail.tvCashback.getText().toString());
		// With no offers, the section's last child carries the notice instead of rows.
		assertEquals("Z.Zt. leider kein Cashback-Angebot verfügbar", textAt(detail.llCashback, detail.llCashback.getChildCount() - 1));
		assertEquals("Hot Deals (-)", detail.tvHotDeals.getText().toString());
		assertEquals("Gutscheine (-)", detail.tvVouchers.getText().toString());
		// It is INVISIBLE rather than GONE, so the header keeps its layout even though there is
		// nothing to expand.
		assertEquals(View.INVISIBLE, detail.imageCashback.getVisibility());
	}

	@Test
	public void recreatedWithoutTheAppsDataTheDetailSendsTheUserToTheStart() {
		// the app's process died while the detail was shown: its lists and the current shop are gone
		Common.currShop = null;
		// Built directly, without the search path that sets the current shop.
		ShopDetailViewController detail = Robolectric.buildActivity(ShopDetailViewController.class).setup().get();
		assertEquals(StartViewController.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theStarTogglesTheFavouriteOnThePortal() {
		ShopDetailViewController detail = openShop("Bergreisen");
		ImageView star = (ImageView) detail.findViewById(R.id.detailFav);
		tap(detail.getWindow().getDecorView(), star);
		assertEquals(R.drawable.favoriten_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		// MAX starts with favourites 101 and 103; Bergreisen (102) is appended on the portal and
		// removed again by the second tap.
		assertEquals("[101,103,102]", portalFavorites(MAX, MAX_PASSWORD));
		tap(detail.getWindow().getDecorView(), star);
		assertEquals(R.drawable.favoriten_off, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals("[101,103]", portalFavorites(MAX, MAX_PASSWORD));
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void jetztOpensTheShopWebViewWhichPostsToTheShop() {
		ShopDetailViewController detail = openShop("Alpha Mode");
		click(detail.button);
		ShopWebViewController web = next(detail, ShopWebViewController.class);
		WebView webView = (WebView) web.findViewById(R.id.webViewShop);
		PostingWebView shadow = Shadow.extract(webView);
		// Alpha Mode is shop 101, so the post goes to its shop URL.
		assertTrue(shadow.postedUrl.endsWith("/shop/101"));
		assertEquals("partner=" + Common.apiPartnerID + "&adv=101&email=max%40example.de", shadow.postedData);

		// the user follows a link in the shop's page, then goes back and forward
		shadow.pushEntryToHistory(shadow.postedUrl);
		// Two history entries put the view on the last one: back is possible and forward is not.
		shadow.pushEntryToHistory(shadow.postedUrl + "?page=2");
		// The controller updates the enabled state of the back and forward buttons only when a
		// page finishes, so each navigation is followed by onPageFinished.
		shadow.getWebViewClient().onPageFinished(webView, shadow.postedUrl);
		ImageButton back = (ImageButton) web.findViewById(R.id.button1);
		ImageButton forward = (ImageButton) web.findViewById(R.id.button2);
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());
		click(back);
		shadow.getWebViewClient().onPageFinished(webView, shadow.postedUrl);
		assertTrue(forward.isEnabled());
		click(forward);
		click(web.findViewById(R.id.button3));
		// Each button reaches the web view exactly once: button3 reloads.
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(1, shadow.getReloadInvocations());
	}

	@Test
	public void theShareMenuOffersFourChoicesThatStartTheirIntents() {
		ShopDetailViewController detail = openShop("Alpha Mode");
		Intent mail = share(detail, 0);
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Angebot bei sparportal", inner.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share(detail, 2).getDataString().contains("detail.php?id=101"));
		Intent google = share(detail, 3);
		assertEquals(Intent.ACTION_SEND, google.getAction());
		assertTrue(google.getStringExtra(Intent.EXTRA_TEXT).startsWith("Attraktives Angebot von Alpha Mode"));
		// The Facebook choice is picked last because it starts no intent and leaves its WebDialog
		// as the latest dialog.
		share(detail, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
	}
}
