/*
 * Holds one payout as five text fields that are stored and returned exactly as given, with no
 * parsing or checks. Each field is null until it is set.
 */
package de.pritanix.controller;

/**
 * Data holder for a payout of the user, with type and state already as display text.
 */
public class Auszahlung {

	/**
	 * Date and commission stay text, so any formatting is left to the code that shows them.
	 */
	private String date, type, commission, state, payed;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPayed() {
		return payed;
	}

	public void setPayed(String payed) {
		this.payed = payed;
	}
}
