/*
 * Wraps one ContactImage for the restore list, together with a selected flag fixed at
 * construction. toString prints only the entry, not the flag.
 */
package com.zentarel;

public class RestoreListItem {
    private boolean selected = false;

    private ContactImage entry;

    public RestoreListItem(ContactImage entry, boolean selected) {
        this.entry = entry;
        this.selected = selected;
    }

    public ContactImage getEntry() {
        return this.entry;
    }

    @Override
    public String toString() {
        return "RestoreListItem{" +
                "entry=" + entry +
                '}';
    }
}
