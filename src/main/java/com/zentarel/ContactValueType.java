/*
 * Enumerates kinds of contact values, each with a unique integer code grouped in bands of one
 * hundred. ContactDetail stores these codes as decimal strings in its type field and matches them
 * in its predicates.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ContactValueType implements Serializable {

  // unclassified entries
  UNKNOWN(0),
  UNKNOWN_PHONE(1),
  UNKNOWN_MOBILE(2),
  UNKNOWN_FAX(3),
  UNKNOWN_EMAIL(4),
  UNKNOWN_URL(5),
  UNKNOWN_PAGER(6),

  // private entries
  PRIVATE_PHONE(100),
  PRIVATE_MOBILE(101),
  PRIVATE_FAX(102),
  PRIVATE_EMAIL(103),
  PRIVATE_URL(104),
  PRIVATE_PAGER(105),

  // business entries
  BUSINESS_PHONE(200),
  BUSINESS_MOBILE(201),
  BUSINESS_FAX(202),
  BUSINESS_EMAIL(203),
  BUSINESS_URL(204),
  BUSINESS_PAGER(205),
  
  CALLING_CODES(300),
  DA_CALLS(301),
  NCS_NAME(302),

  // custom entries
  CUSTOM_PHONE(400),
  
  OTHER_PHONE(401),
  CALLBACK_PHONE(402),
  CAR_PHONE(403),
  MAIN_PHONE(404),
  COMPANY_MAIN_PHONE(405),
  ISDN(406),
  OTHER_FAX(407),
  RADIO(408),
  TELEX(409),
  TTY_TDD(410),
  ASSISTANT_PHONE(411),
  MMS(412),
  
  // more e-mail types
  EMAIL_OTHER(500),
  EMAIL_CUSTOM(501),
  EMAIL_MOBILE(502),
  
  URL_CUSTOM(600),
  URL_HOMEPAGE(601),
  URL_BLOG(602),
  URL_PROFILE(603),
  URL_FTP(604),
  URL_OTHER(605);
  
  // reverse-lookup map from code to constant
  private static final Map<Integer, ContactValueType> codeLookup = new HashMap<Integer, ContactValueType>();
  static {
    // Runs after all constants exist. Because no two codes repeat, the map ends with one entry per
    // constant; a repeated code would let the later constant replace the earlier.
    for (ContactValueType s : EnumSet.allOf(ContactValueType.class))
      codeLookup.put(s.getCode(), s);
  }

  private int code;

  private ContactValueType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
