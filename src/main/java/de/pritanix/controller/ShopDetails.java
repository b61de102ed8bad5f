/*
 * Holds the detail fields of one shop, with the cashback rates as a list of string maps, one map
 * per rate.
 */
package de.pritanix.controller;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data holder for the details of Common.currShop. Each cashback entry maps "value" and "detail".
 */
public class ShopDetails {

	private String logoURL, shopURL, description, flag, screenshotURL;
	/**
	 * Each map is read by key, so an entry missing "value" or "detail" gives null for that key.
	 */
	private ArrayList<HashMap<String, String>> cashback;

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getShopURL() {
		return shopURL;
	}

	public void setShopURL(String shopURL) {
		this.shopURL = shopURL;
	}

	public ArrayList<HashMap<String, String>> getCashback() {
		return cashback;
	}

	public void setCashback(ArrayList<HashMap<String, String>> cashback) {
		this.cashback = cashback;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setScreenshotURL(String screenshotURL) {
		this.screenshotURL = screenshotURL;
	}
}
