/*
 * Enumerates kinds of special dates with consecutive codes 0 to 4, from UNKNOWN through CUSTOM.
 * The static block maps each code to its constant, and the formatter markers keep the constant
 * list's layout as written.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SpecialDateType implements Serializable {
        // @formatter:off
        UNKNOWN(0), 
        ANNIVERSARY(1), 
        BIRTHDAY(2), 
        OTHER(3), 
        CUSTOM(4);
        // @formatter:on

  // reverse-lookup map from code to constant
  private static final Map<Integer, SpecialDateType> codeLookup = new HashMap<Integer, SpecialDateType>();
  static {
    for (SpecialDateType s : EnumSet.allOf(SpecialDateType.class))
      codeLookup.put(s.getCode(), s);
  }

  private int code;

  private SpecialDateType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
