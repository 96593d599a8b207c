/*
 * ArrayList of CallBlockerItem adding findById, a linear scan returning the first item with that
 * id, else null.
 */
package com.bridebex.caller.id.call_blocker;

import java.util.ArrayList;

public class CallBlockerList extends ArrayList<CallBlockerItem> {

    public CallBlockerItem findById(int id) {
        for (CallBlockerItem item : this) {
            if (id == item.getId()) {
                return item;
            }
        }
        return null;
    }
}
