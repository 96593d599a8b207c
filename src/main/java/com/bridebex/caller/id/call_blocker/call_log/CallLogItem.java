/*
 * Holds one call log or contact entry: a name, a type code and a number, plus a mutable selected
 * flag that list adapters toggle from their checkboxes. Equality and hashing use the number alone.
 * Two entries with the same number but different names therefore count as equal in lists and in
 * hash-based collections.
 */
package com.bridebex.caller.id.call_blocker.call_log;

import java.util.Comparator;

public class CallLogItem {

    private String name, number;
    private int type;
    private boolean selected = false;

    public CallLogItem(String name, int type, String number) {
        this.name = name;
        this.type = type;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /*This comparator compares two CallLogItem objects by their name, ignoring case.*/
    public static Comparator<CallLogItem> nameComparator = new Comparator<CallLogItem>() {
        // Upper-cases both names before comparing, so "ann" and "Ann" tie; each name must be
        // non-null.
        public int compareByName(CallLogItem itemFirst, CallLogItem itemSecond) {
            //ascending order
            return itemFirst.getName().toUpperCase().compareTo(itemSecond.getName().toUpperCase());

        }

        @Override
        public int compare(CallLogItem itemFirst, CallLogItem itemSecond) {
            return compareByName(itemFirst, itemSecond);
        }
    };

    @Override
    public boolean equals(Object itemLHS) {
        if (!(itemLHS instanceof CallLogItem))
            return false;
        CallLogItem item = (CallLogItem) itemLHS;
        // This item's number must be non-null; a null number on the other item just compares
        // unequal.
        return (this.number.equals(item.number));
    }

    @Override
    public int hashCode() {
        return this.number.hashCode();
    }
}
