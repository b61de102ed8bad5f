/*
 * Holds one shop of Common.shopOverview: its names and URLs as text, and its sub and main category
 * names as comma-separated strings that SearchFragment splits on ", ". It also holds an int
 * identifier that MainActivity matches against the favourite ids.
 */
package de.pritanix.controller;

import java.util.ArrayList;

/**
 * Data holder for a shop of the overview. The category ids are kept as sent, the main and sub
 * category names as comma-separated text.
 */
public class Shop {

	private String name, logoURL, flagURL, maxCashback, subCategories, mainCategories;
	private ArrayList<Integer> categories;
	/**
	 * Set from the favourites answer; MainActivity clears it on every shop before marking the
	 * current user's.
	 */
	private boolean bookmarked;
	/**
	 * Compared with == against the favourite ids in MainActivity.
	 */
	private int shopIdentifier;

	public boolean getBookmarked() {
		return bookmarked;
	}

	public void setBookmarked(boolean bookmarked) {
		this.bookmarked = bookmarked;
	}

	public int getShopIdentifier() {
		return shopIdentifier;
	}

	public void setShopIdentifier(int shopIdentifier) {
		this.shopIdentifier = shopIdentifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public void setFlagURL(String flagURL) {
		this.flagURL = flagURL;
	}

	public String getMaxCashback() {
		return maxCashback;
	}

	public void setMaxCashback(String maxCashback) {
		this.maxCashback = maxCashback;
	}

	public void setCategories(ArrayList<Integer> categories) {
		this.categories = categories;
	}

	public String getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(String subCategories) {
		this.subCategories = subCategories;
	}

	public String getMainCategories() {
		return mainCategories;
	}

	public void setMainCategories(String mainCategories) {
		this.mainCategories = mainCategories;
	}
}
