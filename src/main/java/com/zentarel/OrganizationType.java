/*
 * Enumerates organization kinds with codes 0 to 300 in steps of 100. Code 100 here means WORK
 * while in LocationType it means HOME, so a code only has meaning within its own enum.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum OrganizationType implements Serializable {

  UNKNOWN(0),
  WORK(100),
  OTHER(200),
  CUSTOM(300);

  // reverse-lookup map from code to constant
  private static final Map<Integer, OrganizationType> codeLookup = new HashMap<Integer, OrganizationType>();
  static {
    for (OrganizationType s : EnumSet.allOf(OrganizationType.class))
      codeLookup.put(s.getCode(), s);
  }

  private int code;

  private OrganizationType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
