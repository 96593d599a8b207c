/*
 * Enumerates instant-messaging protocols with consecutive codes 0 to 10. InstantMessage stores the
 * constant's name, not its code, and uses PROTOCOL_UNKNOWN's toString as its default. The static
 * block maps each code back to its constant.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ImProtocolType implements Serializable {

  PROTOCOL_UNKNOWN(0),
  PROTOCOL_AIM(1),
  PROTOCOL_MSN(2),
  PROTOCOL_YAHOO(3),
  PROTOCOL_SKYPE(4),
  PROTOCOL_QQ(5),
  PROTOCOL_GOOGLE_TALK(6),
  PROTOCOL_ICQ(7),
  PROTOCOL_JABBER(8),
  PROTOCOL_NETMEETING(9),
  PROTOCOL_CUSTOM(10);
  
  // reverse-lookup map from code to constant
  private static final Map<Integer, ImProtocolType> codeLookup = new HashMap<Integer, ImProtocolType>();
  static {
    for (ImProtocolType s : EnumSet.allOf(ImProtocolType.class))
      codeLookup.put(s.getCode(), s);
  }

  private int code;

  private ImProtocolType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
