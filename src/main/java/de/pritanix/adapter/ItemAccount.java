/*
 * Lets account list adapters tell section headers from entry rows.
 */
package de.pritanix.adapter;

public interface ItemAccount {
    public boolean isSection();
}
