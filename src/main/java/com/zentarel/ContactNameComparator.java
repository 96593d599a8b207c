/*
 * Orders ContactRow objects by name with case-sensitive String.compareTo. Arguments that are not
 * ContactRow throw ClassCastException at the cast.
 */
package com.zentarel;

import java.util.Comparator;

public class ContactNameComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        int result;

        ContactRow contact1 = (ContactRow) object1;
        ContactRow contact2 = (ContactRow) object2;

        result = compareByName(contact1, contact2);


        return result;
    }

    public int compareByName(ContactRow o, ContactRow p) {
        int result = 0;
        // If either name is null, the pair compares as equal.
        if (o.getName() != null && p.getName() != null) {

            result = o.getName().compareTo(p.getName());
        }
        return result;
    }


}
