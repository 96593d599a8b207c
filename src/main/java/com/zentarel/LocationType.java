/*
 * Enumerates location kinds with codes 0 to 400 in steps of 100. InstantMessage keeps the name
 * from toString, defaulting to UNKNOWN, rather than the code.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LocationType implements Serializable {

  UNKNOWN(0),
  HOME(100),
  WORK(200),
  OTHER(300),
  CUSTOM(400);
  
  // reverse-lookup map from code to constant
  private static final Map<Integer, LocationType> codeLookup = new HashMap<Integer, LocationType>();
  static {
    for (LocationType s : EnumSet.allOf(LocationType.class))
      codeLookup.put(s.getCode(), s);
  }

  private int code;

  private LocationType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
