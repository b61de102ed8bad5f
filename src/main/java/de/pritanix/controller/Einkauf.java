/*
 * Holds one purchase as four text fields stored as given. Each field is null until it is set, and
 * the commission is never turned into a number here.
 */
package de.pritanix.controller;

/**
 * Data holder for a purchase of the user. The commission is kept as the dot-decimal text sent.
 */
public class Einkauf {

	private String shopName, date, status, commission;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}
}
