/*
 * Lists contact relation kinds with codes 0 to 15, one per constant, and builds a code-to-constant
 * map when the enum loads.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RelationType implements Serializable {
    UNKNOWN(0),
    ASSISTANT(1),
    BROTHER(2),
    CHILD(3),
    DOMESTIC_PARTNER(4),
    FATHER(5),
    FRIEND(6),
    MANAGER(7),
    MOTHER(8),
    PARENT(9),
    PARTNER(10),
    REFERRED_BY(11),
    RELATIVE(12),
    SISTER(13),
    SPOUSE(14),
    CUSTOM(15);

    private int code;

    RelationType(int pCode) {
        code = pCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * Declared before the static block, so the map exists when the block fills it; sixteen
     * distinct codes give sixteen entries.
     */
    private static final Map<Integer, RelationType> lookup = new HashMap<>();

    static {
        for (RelationType s : EnumSet.allOf(RelationType.class))
            lookup.put(s.getCode(), s);
    }
}
