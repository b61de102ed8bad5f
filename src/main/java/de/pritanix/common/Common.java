/*
 * Holds process-wide static state that the controllers read and write directly: web service
 * endpoints, the email pattern, notification keys, stored login data, cached lists and the current
 * shop. Every field is public and non-final, so any class may reassign it, and no locking is done.
 * AccountFragment.GetSharedPrefs loads email, password and isFacebook from default preferences and
 * derives login from them. Logout clears einkaeufe and auszahlungen, and AGBViewController reads
 * shopOverview to decide whether to go back to the start screen.
 */
package de.pritanix.common;

import de.pritanix.controller.Auszahlung;
import de.pritanix.controller.Category;
import de.pritanix.controller.Einkauf;
import de.pritanix.controller.HotDeal;
import de.pritanix.controller.Shop;
import de.pritanix.controller.ShopDetails;
import de.pritanix.controller.Voucher;

import java.util.ArrayList;

public class Common {
	
	//Webservices
	public static String urlRegister = "https://api.portal.example/register.php";
	public static String urlLogin = "https://api.portal.example/login.php";
	public static String urlBalance = "https://api.portal.example/balance.php";
	public static String urlGetUserDetails = "https://api.portal.example/userDetails.php";
	public static String urlSetUserDetails = "https://api.portal.example/userDetailsUpdate.php";
	public static String urlShopOverview = "https://api.portal.example/advertiserOverview.php";
	public static String urlShopDetailView = "https://api.portal.example/advertiserDetailView.php";
	public static String urlResetPassword = "https://api.portal.example/reset.php";
	public static String urlChangePassword = "https://api.portal.example/updatePassword.php";
	public static String urlRequestPayment = "https://api.portal.example/paymentRequest.php";
	public static String urlSendFeedback = "https://api.portal.example/contactForm.php";
	public static String kEmailAddressPattern = "[-0-9a-zA-Z.+_]+@[-0-9a-zA-Z.+_]+\\.[a-zA-Z]{2,4}";
	public static String kFeedbackEmailAddress = "feedback@portal.example";
	public static String urlShopDetail = "https://api.portal.example/stepDetailview.php";
	public static String urlHotDeals = "https://api.portal.example/topOffers.php";
	public static String urlVoucher = "https://api.portal.example/vouchers.php";
	
	//Weitere Werte
	public static String apiKey = "YOUR_API_KEY";
	public static String apiPartnerID = "YOUR_PARTNER_ID";
	/**
	 * Empty means nothing is stored; GetSharedPrefs replaces these only when the matching
	 * preference key exists.
	 */
	public static String email = "";
	public static String password = "";
	/**
	 * When true, a non-empty email alone is enough for login, and the account list shows neither
	 * the email nor the Logout entry.
	 */
	public static boolean isFacebook = false;
	public static String regID = "";
	public static String kBalanceUpdatedNotification = "de.360opg.de.BalanceUpdated";
	public static String kFavoritesFetchedNotification = "de.360opg.FavoritesFetched";
	public static String kHotDealsUpdatedNotification = "de.360opg.HotDealsUpdated";
	public static String kShopsFetchedNotification = "de.360opg.ShopsFetched";
	public static String kUserLogoutNotification = "de.360opg.UserLogout";
	public static String kVouchersUpdatedNotification = "de.360opg.VouchersUpdated";
	public static String APPAPIURLGetFavorites = "https://api.portal.example/favorites.php";
	public static String APPAPIURLAddFavorite ="https://api.portal.example/favoritesAdd.php";
	public static String APPAPIURLDeleteFavorite = "https://api.portal.example/favoritesDelete.php";
	
	//Listen
	public static ArrayList<Shop> shopOverview = new ArrayList<Shop>();
	public static ArrayList<Shop> shopOverviewFiltered = new ArrayList<Shop>();
	public static ArrayList<HotDeal> hotdealOverview = new ArrayList<HotDeal>();
	public static ArrayList<Shop> favoritesOverview = new ArrayList<Shop>();
	public static ArrayList<Shop> categoryShopOverview = new ArrayList<Shop>();
	public static ArrayList<Voucher> voucherOverview = new ArrayList<Voucher>();
	public static ArrayList<Category> categoryOverview = new ArrayList<Category>();
	/**
	 * Both are cleared on every logout path in AccountFragment, the dialog one and the static
	 * logout().
	 */
	public static ArrayList<Einkauf> einkaeufe = new ArrayList<Einkauf>();
	public static ArrayList<Auszahlung> auszahlungen = new ArrayList<Auszahlung>();
	
	//Objekte
	public static Shop currShop = null;
	public static ShopDetails currShopDetails = null;
	/**
	 * Recomputed from stored preferences by GetSharedPrefs and set to false on logout.
	 */
	public static boolean login = false;
	
	//Positionen
	public static boolean inCategories = true;
	
	public static int screenHeight = 0;
	
	public static String etFilterValue = "";
}
