/*
 * Enumerates address kinds with integer codes spaced by 100, from UNKNOWN at 0 up to CUSTOM at
 * 400. The static block then maps each distinct code to its constant.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AddressType implements Serializable {

  UNKNOWN(0),
  PRIVATE(100),
  BUSINESS(200),
  OTHER(300),
  CUSTOM(400);

  // reverse-lookup map from code to constant
  private static final Map<Integer, AddressType> codeLookup = new HashMap<Integer, AddressType>();
  static {
    for (AddressType s : EnumSet.allOf(AddressType.class))
      codeLookup.put(s.getCode(), s);
  }

  private int code;

  private AddressType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
