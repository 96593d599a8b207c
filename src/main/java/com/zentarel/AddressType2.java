/*
 * Lists address kinds, each tied to a fixed integer code, and builds a map from code to constant
 * when the enum class loads.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AddressType2 implements Serializable {
    UNKNOWN(0),
    HOME(1),
    WORK(2),
    OTHER(3),
    CUSTOM(15);

    private int code;

    AddressType2(int pCode) {
        code = pCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * Keyed by code; if two constants shared a code, only the one listed last would remain.
     */
    private static final Map<Integer, AddressType2> lookup = new HashMap<>();

    static {
        for (AddressType2 s : EnumSet.allOf(AddressType2.class))
            lookup.put(s.getCode(), s);
    }
}
