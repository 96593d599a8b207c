/*
 * Holds one postal address as string fields, with static helpers that join selected fields into
 * display text. Each helper takes the address as an argument and skips any part that is null or
 * empty. When nothing remains, a helper returns null instead of an empty string. formatFull builds
 * on formatLine, and Contact2 calls all three helpers on a contact's first address.
 */
package com.zentarel;

import java.io.Serializable;

public class Address2 implements Serializable {

  /**
   * Holds the enum constant's name, not its numeric code. AddressType does not override toString,
   * so the default is the string UNKNOWN.
   */
  private String type = AddressType.UNKNOWN.toString();
  /**
   * Text fields start as empty strings, while recipient and the other optional fields start as
   * null. The helpers test both null and length, so either form counts as absent.
   */
  private String street = "";
  private String recipient = null;
  private String poBox = null;
  private String streetExtra = null;
  private String region = "";
  private String locality = "";
  private String landmark = "";
  private String postalCode = "";
  private String subRegion = "";
  private String country = "";
  private String geoCode = null;
  private String timeZone = null;
  private String attention = "";
  private String note = "";
  private String timeZoneName = null;
  private String district = "";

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
   * @return the street
   */
  public String getStreet() {
    return street;
  }

  /**
   * @param street
   *          the street to set
   */
  public void setStreet(String street) {
    this.street = street;
  }

  /**
   * @return the recipient
   */
  public String getRecipient() {
    return recipient;
  }

  /**
   * @return the region
   */
  public String getRegion() {
    return region;
  }

  /**
   * @param region
   *          the region to set
   */
  public void setRegion(String region) {
    this.region = region;
  }

  /**
   * @return the locality
   */
  public String getLocality() {
    return locality;
  }

  /**
   * @param locality
   *          the locality to set
   */
  public void setLocality(String locality) {
    this.locality = locality;
  }

  /**
   * @return the postalCode
   */
  public String getPostalCode() {
    return postalCode;
  }

  /**
   * @param postalCode
   *          the postalCode to set
   */
  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  /**
   * @return the country
   */
  public String getCountry() {
    return country;
  }

  /**
   * @param country
   *          the country to set
   */
  public void setCountry(String country) {
    this.country = country;
  }

  /**
   * @return the attention
   */
  public String getAttention() {
    return attention;
  }

  /**
   * @param attention
   *          the attention to set
   */
  public void setAttention(String attention) {
    this.attention = attention;
  }

  /**
   * @return the note
   */
  public String getNote() {
    return note;
  }

  /**
   * @param note
   *          the note to set
   */
  public void setNote(String note) {
    this.note = note;
  }

  /**
   * Returns the street only when it has at least one character. The default empty street and a
   * null address both give null.
   */
  public static String streetOf(Address2 a) {
    String street = null;
    if (a != null) {
      if (a.getStreet() != null && a.getStreet().length() > 0) {
        street = a.getStreet();
      }
    }
    return street;
  }

  /**
   * Joins recipient and street with one space, putting the recipient first when nameFirst is true
   * and last otherwise. A null or empty part is dropped together with its separator. Example:
   * recipient Front Desk and street 1 Main St give Front Desk 1 Main St, or 1 Main St Front Desk
   * with nameFirst false. With both empty the result is null.
   */
  public static String formatLine(Address2 a, boolean nameFirst) {
    String line = null;
    if (a != null) {
      String temp = "";
      if (nameFirst) {
        if (a.getRecipient() != null && a.getRecipient().length() > 0) {
          if (temp.length() > 0) {
            temp += " ";
          }
          temp += a.getRecipient();
        }
      }
      if (a.getStreet() != null && a.getStreet().length() > 0) {
        if (temp.length() > 0) {
          temp += " ";
        }
        temp += a.getStreet();
      }
      if (!nameFirst) {
        if (a.getRecipient() != null && a.getRecipient().length() > 0) {
          if (temp.length() > 0) {
            temp += " ";
          }
          temp += a.getRecipient();
        }
      }
      if (temp.length() > 0) {
        line = temp;
      }
    }
    return line;
  }

  /**
   * Joins locality and region with one space and returns null when both are null or empty.
   * Springfield and IL give Springfield IL; region alone gives IL.
   */
  public static String formatCityRegion(Address2 a) {
    String cityRegion = null;
    if (a != null) {
      String temp = "";
      if (a.getLocality() != null && a.getLocality().length() > 0) {
        if (temp.length() > 0) {
          temp += " ";
        }
        temp += a.getLocality();
      }
      if (a.getRegion() != null && a.getRegion().length() > 0) {
        if (temp.length() > 0) {
          temp += " ";
        }
        temp += a.getRegion();
      }
      if (temp.length() > 0) {
        cityRegion = temp;
      }
    }
    return cityRegion;
  }

  /**
   * Starts from formatLine, adds the locality after a comma and space, then adds the region after
   * one space. Each separator is written only when text already precedes it. Example: street 1
   * Main St, locality Springfield, region IL and no recipient give 1 Main St, Springfield IL.
   * Without street or recipient the result is Springfield IL, with no leading comma.
   */
  public static String formatFull(Address2 a, boolean nameFirst) {
    String out = null;
    if (a != null) {
      String temp = formatLine(a, nameFirst);
      // formatLine returns null for an empty line, so the start is reset to an empty string before
      // appending.
      if (temp == null) {
        temp = "";
      }
      if (a.getLocality() != null && a.getLocality().length() > 0) {
        if (temp.length() > 0) {
          temp += ", ";
        }
        temp += a.getLocality();
      }
      if (a.getRegion() != null && a.getRegion().length() > 0) {
        if (temp.length() > 0) {
          temp += " ";
        }
        temp += a.getRegion();
      }
      if (temp.length() > 0) {
        out = temp;
      }
    }
    return out;
  }

  /**
   * @return the district
   */
  public String getDistrictValue() {
    return district;
  }

  /**
   * @param district
   *          the district to set
   */
  public void setDistrictValue(String district) {
    this.district = district;
  }

}
