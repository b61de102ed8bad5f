/*
 * Holds one voucher as plain text fields plus the int identifier of its shop. Nothing is parsed or
 * checked when a field is set, so the getters return the set values unchanged.
 */
package de.pritanix.controller;

/**
 * Data holder for a voucher. The validity dates are kept as the strings they were set with.
 */
public class Voucher {

	private String shopName, shopLogoURL, teaser, code, value, validFrom, validTo;
	/**
	 * An int like Shop's identifier, so a voucher and its shop can be compared by number.
	 */
	private int shopIdentifier;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setValue(String value) {
		this.value = value;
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
