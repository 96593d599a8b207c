/*
 * Stores one typed contact value whose type is the decimal string of a ContactValueType code
 * rather than an enum name. The is* predicates compare that string against the codes of fixed
 * groups of constants. Contact2 uses isVoice and isEmail to pick a contact's first phone number
 * and e-mail. Every predicate calls compareTo on type, so type must be set before any of them
 * runs; the no-argument constructor leaves it null.
 */
package com.zentarel;

import java.io.Serializable;

public class ContactDetail implements Serializable {

  /**
   * label defaults to empty while type, value and extra default to null. The three-argument
   * constructor is the one place that sets label.
   */
  private String label = "";
  private String type = null;
  private String value = null;
  private String extra = null;
  private boolean preferred = false;

  public ContactDetail() {
    super();
  }

  public ContactDetail(String type, String value) {
    super();
    this.type = type;
    this.value = value;
  }

  public ContactDetail(String type, String value, String label) {
    super();
    this.type = type;
    this.value = value;
    this.label = label;
  }

  /**
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * @param type
   *          the type to set
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * @return the value
   */
  public String getValue() {
    return value;
  }

  /**
   * @param value
   *          the value to set
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Matches phone-like codes, including faxes, ISDN, telex, radio and TTY, but not pagers. For
   * example, BUSINESS_MOBILE has code 201, so type "201" matches while "0201" or "BUSINESS_MOBILE"
   * do not, because compareTo returns 0 only for identical strings.
   */
  public boolean isPhone() {
    // @formatter:off
    return type.compareTo(Integer.toString(ContactValueType.UNKNOWN_PHONE.getCode())) == 0 || 
           type.compareTo(Integer.toString(ContactValueType.UNKNOWN_MOBILE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.UNKNOWN_FAX.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.PRIVATE_PHONE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.PRIVATE_MOBILE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.PRIVATE_FAX.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.BUSINESS_PHONE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.BUSINESS_MOBILE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.BUSINESS_FAX.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.CUSTOM_PHONE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.OTHER_PHONE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.CALLBACK_PHONE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.CAR_PHONE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.MAIN_PHONE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.COMPANY_MAIN_PHONE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.ISDN.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.OTHER_FAX.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.RADIO.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.TELEX.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.TTY_TDD.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.ASSISTANT_PHONE.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.MMS.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.DA_CALLS.getCode())) == 0;
    // @formatter:on
  }

  /**
   * Matches only the three pager codes 6, 105 and 205, none of which isPhone includes.
   */
  public boolean isPager() {
    // @formatter:off
    return type.compareTo(Integer.toString(ContactValueType.UNKNOWN_PAGER.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.PRIVATE_PAGER.getCode())) == 0 ||
           type.compareTo(Integer.toString(ContactValueType.BUSINESS_PAGER.getCode())) == 0;
    // @formatter:on
  }

  /**
   * A narrower subset of isPhone: plain phones and mobiles of the unknown, private and business
   * groups, plus CUSTOM_PHONE and DA_CALLS. It excludes faxes and the 401 to 412 range, and
   * Contact2.findVoiceDetail relies on it.
   */
  public boolean isVoice() {
    // @formatter:off
    return type.compareTo(Integer.toString(ContactValueType.UNKNOWN_PHONE.getCode())) == 0 || 
            type.compareTo(Integer.toString(ContactValueType.UNKNOWN_MOBILE.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.PRIVATE_PHONE.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.PRIVATE_MOBILE.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.BUSINESS_PHONE.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.BUSINESS_MOBILE.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.CUSTOM_PHONE.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.DA_CALLS.getCode())) == 0;
    // @formatter:on
  }

  /**
   * Matches codes 4, 103, 203 and 500 to 502. URL codes such as 5 or 600 are not treated as
   * e-mail.
   */
  public boolean isEmail() {
    // @formatter:off
    return type.compareTo(Integer.toString(ContactValueType.UNKNOWN_EMAIL.getCode())) == 0 || 
            type.compareTo(Integer.toString(ContactValueType.PRIVATE_EMAIL.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.EMAIL_OTHER.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.EMAIL_CUSTOM.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.EMAIL_MOBILE.getCode())) == 0 ||
            type.compareTo(Integer.toString(ContactValueType.BUSINESS_EMAIL.getCode())) == 0;
    // @formatter:on
  }

  public String getLabel() {
    return label;
  }

}
