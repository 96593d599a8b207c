/*
 * Enumerates name kinds with consecutive codes 0 to 6. FormattedName defaults its nameType to the
 * name string of UNKNOWN, so it stores names, not codes. The static block maps codes back to
 * constants.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum NameType implements Serializable {

  UNKNOWN(0),
  DEFAULT(1),
  OTHER_NAME(2),
  MAIDEN_NAME(3),
  SHORT_NAME(4),
  INITIALS(5),
  CUSTOM(6);

  // reverse-lookup map from code to constant
  private static final Map<Integer, NameType> codeLookup = new HashMap<Integer, NameType>();
  static {
    for (NameType s : EnumSet.allOf(NameType.class))
      codeLookup.put(s.getCode(), s);
  }

  private int code;

  private NameType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
