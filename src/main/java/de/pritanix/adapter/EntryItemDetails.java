/*
 * Heading-only list entry that implements ItemAccount and is never a section.
 */
package de.pritanix.adapter;

public class EntryItemDetails implements ItemAccount {
	
	public final String heading;

    public EntryItemDetails(String heading) {
        this.heading = heading;

    }

    @Override
    public boolean isSection() {
        return false;
    }

}
