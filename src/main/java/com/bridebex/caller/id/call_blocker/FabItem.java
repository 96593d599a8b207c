/*
 * Holds a single label string, set once in the constructor and only read afterwards.
 */
package com.bridebex.caller.id.call_blocker;

public class FabItem {
    private String label;

    public FabItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
