/*
 * Account list entry holding one heading text; it never reports itself as a section.
 */
package de.pritanix.adapter;

public class EntryItemAccount implements ItemAccount {

	
	public final String heading;

    public EntryItemAccount(String heading) {
        this.heading = heading;

    }

    @Override
    public boolean isSection() {
        return false;
    }

}
