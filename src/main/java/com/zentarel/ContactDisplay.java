/*
 * Turns a ContactItem into the display strings for one result row. It reads only the first phone
 * and the first address, and gives an empty string where a name, phone or address is absent.
 */
package com.zentarel;

public class ContactDisplay {


  private ContactItem contact;

  public ContactDisplay(ContactItem dbContact) {
    this.contact = dbContact;
  }

  public String getDisplayName() {
    return contact.getName() != null ? contact.getName() : "";
  }

  /**
   * Only the first phone is used. A contact without phones gives an empty string.
   */
  public String getPhoneNumber() {
    return !contact.getPhones().isEmpty() && contact.getPhones().get(0) != null ? contact.getPhones().get(0).getNumber() : "";
  }

  public String getFullName() {

    String result = "";
    // Street and number are joined with one space. With no street but number "5", the result is "
    // 5".
    if (contact.getAddresses() != null && contact.getAddresses().size() > 0) {
      if (contact.getAddresses().get(0).getStreet() != null) {
        result = contact.getAddresses().get(0).getStreet();
      }
      if (contact.getAddresses().get(0).getStreetNo() != null) {
        result += " " + contact.getAddresses().get(0).getStreetNo();
      }

    }
    return result;
  }

  /**
   * The zip and city line is formatted by Address3.formatZipCity from the first address only.
   */
  public String getDetail() {
    if (contact.getAddresses() != null && contact.getAddresses().size() > 0) {
      return Address3.formatZipCity(contact.getAddresses().get(0));
    }
    return "";
  }
}
