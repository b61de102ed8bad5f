/*
 * Lets a list tell section items from ordinary entries.
 */
package de.pritanix.adapter;

public interface ItemDetails {
	public boolean isSection();
}
