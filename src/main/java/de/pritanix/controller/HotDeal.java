/*
 * Plain data holder for one deal: shop name, logo URL, validity strings, teaser text, a shop
 * number and a bookmark flag, each read and written through a getter and setter with no checks.
 */
package de.pritanix.controller;

public class HotDeal {
	
	/**
	 * These strings are null until set, and the validity dates are kept as strings exactly as
	 * given.
	 */
	private String shopName, shopLogoURL, validFrom, validTo, teaser;
	private boolean bookmarked;
	/**
	 * Numeric shop identifier, 0 until set; bookmarked likewise starts false.
	 */
	private int shopIdentifier;
	
	public boolean getBookmarked(){
		return bookmarked;
	}
	
	public void setBookmarked(boolean bookmarked){
		this.bookmarked = bookmarked;
	}
	
	public int getShopIdentifier() {
		return shopIdentifier;
	}

	public void setShopIdentifier(int shopIdentifier) {
		this.shopIdentifier = shopIdentifier;
	}
	
	public String getShopLogoURL() {
		return shopLogoURL;
	}
	public void setShopLogoURL(String shopLogoURL) {
		this.shopLogoURL = shopLogoURL;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getTeaser() {
		return teaser;
	}
	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getValidTo() {
		return validTo;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}
}
