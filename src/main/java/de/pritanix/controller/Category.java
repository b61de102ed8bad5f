/*
 * Holds a category's name, its sub-category text and an int image passed on as a resource id.
 * SearchFragment matches the name against each shop's main categories.
 */
package de.pritanix.controller;

/**
 * Data holder for one of the four main categories. The image is a drawable resource id.
 */
public class Category {

	private String name, subCategories;
	private int image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(String subCategories) {
		this.subCategories = subCategories;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
