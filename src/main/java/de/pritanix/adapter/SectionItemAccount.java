/*
 * Wraps a title in an ItemAccount whose isSection is always true.
 */
package de.pritanix.adapter;

/**
 * Header row of the account list, showing only its title.
 */
public class SectionItemAccount implements ItemAccount {

	private final String title;

	public SectionItemAccount(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

}
