/*
 * Gathers what is known about one contact: lists of addresses, details, names, events and other
 * entries, plus scalar fields. Every list getter creates and stores an empty ArrayList when its
 * field is null, then returns the stored list itself, so adding to it changes the contact. Static
 * helpers read the first stored address, the first structured name or the first matching detail.
 * They return null instead of an empty string when nothing usable exists. getDetailText chains the
 * voice, e-mail and address helpers into one fallback line.
 */
package com.zentarel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact2 implements Serializable {

  private Contact2 linkedContact = null;
  private String displayName = null;
  private String company = null;
  private String jobTitle = null;

  private List<Address2> addresses = null;
  private List<ContactDetail> details = null;
  /**
   * @return the groupNames
   */
  public List<String> getGroupNames() {
    // groupNames is declared further down; Java lets methods use instance fields regardless of
    // declaration order.
    if (groupNames == null) {
      groupNames = new ArrayList<String>();
    }
    return groupNames;
  }

  /**
   * @param groupNames the groupNames to set
   */
  public void setGroupNames(List<String> groupNames) {
    this.groupNames = groupNames;
  }

  /**
   * The getter already creates the list, so the name is appended to the list stored in the
   * contact. c must not be null.
   */
  public static void addGroupName(Contact2 c, String name) {
    if (c.getGroupNames() == null) {
      c.setGroupNames(new ArrayList<String>());
    }
    c.getGroupNames().add(name);
  }

  private List<ProfileData> structuredNames = null;
  private List<String> webUrls = null;
  private List<AddressEntry> attachments = null;
  private List<ContactEvent> events = null;
  private List<InstantMessage> instantMessages = null;
  private List<FormattedName> formattedNames = null;
  private List<RelationEntry> relations = null;
  private List<String> notes = null;
  private List<Organization> organizations = null;
  private List<String> groupNames = null;

  private ExtendedData extendedData = null;

  private String photo = null;

  private String ringtone = null;
  private String sortKey = null;
  private String nickname = null;
  private String birthday = null;
  private String revision = null;
  private String uid = null;
  private List<String> tags = null;
  private List<String> sources = null;
  /**
   * These values are held as strings starting at "0", unlike ratingScore and contactId, which use
   * numeric types.
   */
  private String timesContacted = "0";
  private String lastContacted = "0";
  private String accountName = "";
  private String sendToVoicemail = "0";
  private float ratingScore = 100f;
  private String version = "0";
  private int contactId = -1;
  private String displayPhoto = null;
  private String thumbnail = null;
  private String lookupKey = null;
  private String groupsLink = null;

  /**
   * @return the company
   */
  public String getCompany() {
    return company;
  }

  /**
   * @return the addresses
   */
  public List<Address2> getAddresses() {
    // Because the list is created on first read, even a read-only call such as firstAddress leaves
    // an empty list stored in the contact.
    if (addresses == null) {
      addresses = new ArrayList<Address2>();
    }
    return addresses;
  }

  /**
   * @param addresses
   *          the addresses to set
   */
  public void setAddresses(List<Address2> addresses) {
    this.addresses = addresses;
  }

  /**
   * @return the details
   */
  public List<ContactDetail> getDetails() {
    if (details == null) {
      details = new ArrayList<ContactDetail>();
    }
    return details;
  }

  /**
   * @param details
   *          the details to set
   */
  public void setDetails(List<ContactDetail> details) {
    this.details = details;
  }

  /**
   * @return the events
   */
  public List<ContactEvent> getEvents() {
    if (events == null) {
      events = new ArrayList<ContactEvent>();
    }
    return events;
  }

  /**
   * @param events
   *          the events to set
   */
  public void setEvents(List<ContactEvent> events) {
    this.events = events;
  }

  /**
   * c must not be null. The event is appended at the end, so the list keeps insertion order.
   */
  public static void addEvent(Contact2 c, ContactEvent e) {
    if (c.getEvents() == null) {
      c.setEvents(new ArrayList<ContactEvent>());
    }
    c.getEvents().add(e);
  }

  /**
   * @return the formattedNames
   */
  public List<FormattedName> getFormattedNames() {
    if (formattedNames == null) {
      formattedNames = new ArrayList<FormattedName>();
    }
    return formattedNames;
  }

  /**
   * @param formattedNames
   *          the formattedNames to set
   */
  public void setFormattedNames(List<FormattedName> formattedNames) {
    this.formattedNames = formattedNames;
  }

  public static void addFormattedName(Contact2 c, FormattedName fn) {
    if (c.getFormattedNames() == null) {
      c.setFormattedNames(new ArrayList<FormattedName>());
    }
    c.getFormattedNames().add(fn);
  }

  /**
   * @return the webUrls
   */
  public List<String> getWebUrls() {
    if (webUrls == null) {
      webUrls = new ArrayList<String>();
    }
    return webUrls;
  }

  /**
   * @param webUrls
   *          the webUrls to set
   */
  public void setWebUrls(List<String> webUrls) {
    this.webUrls = webUrls;
  }

  public static void addWebUrl(Contact2 c, String u) {
    if (c.getWebUrls() == null) {
      c.setWebUrls(new ArrayList<String>());
    }
    c.getWebUrls().add(u);
  }

  /**
   * @return the instantMessages
   */
  public List<InstantMessage> getInstantMessages() {
    if (instantMessages == null) {
      instantMessages = new ArrayList<InstantMessage>();
    }
    return instantMessages;
  }

  /**
   * @param instantMessages
   *          the instantMessages to set
   */
  public void setInstantMessages(List<InstantMessage> instantMessages) {
    this.instantMessages = instantMessages;
  }

  public static void addInstantMessage(Contact2 c, InstantMessage m) {
    if (c.getInstantMessages() == null) {
      c.setInstantMessages(new ArrayList<InstantMessage>());
    }
    c.getInstantMessages().add(m);
  }

  /**
   * @return the attachments
   */
  public List<AddressEntry> getAttachments() {
    if (attachments == null) {
      attachments = new ArrayList<AddressEntry>();
    }
    return attachments;
  }

  /**
   * Appends the entry to the attachments list through its lazily created getter; c must not be
   * null.
   */
  public static void addAddressEntry(Contact2 c, AddressEntry a) {
    c.getAttachments().add(a);
  }

  /**
   * @return the notes
   */
  public List<String> getNotes() {
    if (notes == null) {
      notes = new ArrayList<String>();
    }
    return notes;
  }

  /**
   * @param notes
   *          the notes to set
   */
  public void setNotes(List<String> notes) {
    this.notes = notes;
  }

  public static void addNote(Contact2 c, String n) {
    if (c.getNotes() == null) {
      c.setNotes(new ArrayList<String>());
    }
    c.getNotes().add(n);
  }

  /**
   * @return the organizations
   */
  public List<Organization> getOrganizations() {
    if (organizations == null) {
      organizations = new ArrayList<Organization>();
    }
    return organizations;
  }

  /**
   * @param organizations
   *          the organizations to set
   */
  public void setOrganizations(List<Organization> organizations) {
    this.organizations = organizations;
  }

  public static void addOrganization(Contact2 c, Organization o) {
    if (c.getOrganizations() == null) {
      c.setOrganizations(new ArrayList<Organization>());
    }
    c.getOrganizations().add(o);
  }

  /**
   * Appending keeps earlier addresses in front, so firstAddress returns the first one added unless
   * the list is replaced or reordered.
   */
  public static void addAddress(Contact2 c, Address2 a) {
    if (c.getAddresses() == null) {
      c.setAddresses(new ArrayList<Address2>());
    }
    c.getAddresses().add(a);
  }

  public static void addDetail(Contact2 c, ContactDetail d) {
    if (c.getDetails() == null) {
      c.setDetails(new ArrayList<ContactDetail>());
    }
    c.getDetails().add(d);
  }

  /**
   * @return the structuredNames
   */
  public List<ProfileData> getStructuredNames() {
    if (structuredNames == null) {
      structuredNames = new ArrayList<ProfileData>();
    }
    return structuredNames;
  }

  /**
   * @param structuredNames
   *          the structuredNames to set
   */
  public void setStructuredNames(List<ProfileData> structuredNames) {
    this.structuredNames = structuredNames;
  }

  public static void addStructuredName(Contact2 c, ProfileData nm) {
    if (c.getStructuredNames() == null) {
      c.setStructuredNames(new ArrayList<ProfileData>());
    }
    c.getStructuredNames().add(nm);
  }

  /**
   * @return the relations
   */
  public List<RelationEntry> getRelations() {
    if (relations == null) {
      relations = new ArrayList<RelationEntry>();
    }
    return relations;
  }

  /**
   * @param relations
   *          the relations to set
   */
  public void setRelations(List<RelationEntry> relations) {
    this.relations = relations;
  }

  /**
   * Appends the RelationEntry to the relations list, not to the events list.
   */
  public static void addContactEvent(Contact2 c, RelationEntry e) {
    if (c.getRelations() == null) {
      c.setRelations(new ArrayList<RelationEntry>());
    }
    c.getRelations().add(e);
  }

  /**
   * get the first address from a contact
   * 
   * @param c
   */
  public static Address2 firstAddress(Contact2 c) {
    Address2 addr = null;
    // A null contact or an empty list gives null. Index 0 is the earliest appended address, since
    // the add helpers append at the end.
    if (c != null && c.getAddresses() != null && c.getAddresses().size() > 0) {
      addr = c.getAddresses().get(0);
    }
    return addr;
  }

  /**
   * get the first structured name from a contact
   * 
   * @param c
   * @return
   */
  public static ProfileData firstStructuredName(Contact2 c) {
    ProfileData nm = null;
    // Same rule as firstAddress: null for a null contact or an empty list, otherwise the
    // structured name at index 0.
    if (c != null && c.getStructuredNames() != null && c.getStructuredNames().size() > 0) {
      nm = c.getStructuredNames().get(0);
    }
    return nm;
  }

  /**
   * Joins city, name, nickname, phone and zip of the first structured name, in that order and one
   * space apart, skipping null or empty parts. When that yields nothing, the company is used; if
   * the company is also null or empty, the result is null. Example: city Lyon, name Sam and zip
   * 69001, with no nickname or phone, give Lyon Sam 69001.
   */
  public static String buildDisplayName(Contact2 c) {
    String dn = "";

    ProfileData pd = firstStructuredName(c);

    if (pd != null) {
      // city, first, nick, phone, zip
      if (pd.getCity() != null && pd.getCity().length() > 0) {
        if (dn.length() > 0) {
          dn += " ";
        }
        dn += pd.getCity();
      }

      if (pd.getName() != null && pd.getName().length() > 0) {
        if (dn.length() > 0) {
          dn += " ";
        }
        dn += pd.getName();
      }

      if (pd.getNickname() != null && pd.getNickname().length() > 0) {
        if (dn.length() > 0) {
          dn += " ";
        }
        dn += pd.getNickname();
      }

      if (pd.getPhone() != null && pd.getPhone().length() > 0) {
        if (dn.length() > 0) {
          dn += " ";
        }
        dn += pd.getPhone();
      }

      if (pd.getZip() != null && pd.getZip().length() > 0) {
        if (dn.length() > 0) {
          dn += " ";
        }
        dn += pd.getZip();
      }
    }

    // The company is only a fallback and is ignored as soon as any structured-name part was found.
    if (dn.length() == 0 && c != null && c.getCompany() != null && c.getCompany().length() > 0) {
      dn = c.getCompany();
    }

    return (dn.length() > 0 ? dn : null);
  }

  /**
   * Returns the first structured name's city, or null when the contact, the structured name or the
   * city is missing or empty. getZip, getName, getPhone and getNickname follow the same pattern
   * for their own field.
   */
  public static String getCity(Contact2 c) {
    String s = "";
    ProfileData pd = firstStructuredName(c);
    if (pd != null) {
      if (pd.getCity() != null && pd.getCity().length() > 0) {
        s = pd.getCity();
      }
    }
    return (s.length() > 0 ? s : null);
  }

  public static String getZip(Contact2 c) {
    String s = "";
    ProfileData pd = firstStructuredName(c);
    if (pd != null) {
      if (pd.getZip() != null && pd.getZip().length() > 0) {
        s = pd.getZip();
      }
    }
    return (s.length() > 0 ? s : null);
  }

  public static String getName(Contact2 c) {
    String s = "";
    ProfileData pd = firstStructuredName(c);
    if (pd != null) {
      if (pd.getName() != null && pd.getName().length() > 0) {
        s = pd.getName();
      }
    }
    return (s.length() > 0 ? s : null);
  }

  public static String getPhone(Contact2 c) {
    String s = "";
    ProfileData pd = firstStructuredName(c);
    if (pd != null) {
      if (pd.getPhone() != null && pd.getPhone().length() > 0) {
        s = pd.getPhone();
      }
    }
    return (s.length() > 0 ? s : null);
  }

  public static String getNickname(Contact2 c) {
    String s = "";
    ProfileData pd = firstStructuredName(c);
    if (pd != null) {
      if (pd.getNickname() != null && pd.getNickname().length() > 0) {
        s = pd.getNickname();
      }
    }
    return (s.length() > 0 ? s : null);
  }

  /**
   * Delegates to Address2 on the first address. A null contact or an empty address list reaches
   * Address2 as null and gives null.
   */
  public static String getStreet(Contact2 c) {
    return Address2.streetOf(Contact2.firstAddress(c));
  }

  public static String getCityRegion(Contact2 c) {
    return Address2.formatCityRegion(Contact2.firstAddress(c));
  }

  /**
   * nameFirst passes through to formatLine, which decides whether the recipient precedes the
   * street.
   */
  public static String getFormattedAddress(Contact2 c, boolean nameFirst) {
    return Address2.formatFull(Contact2.firstAddress(c), nameFirst);
  }

  /**
   * Only the first voice detail is read. If its value is null or empty the result is null, even
   * when a later voice detail has a value.
   */
  public static String getVoiceNumber(Contact2 c) {
    String s = null;
    ContactDetail d = Contact2.findVoiceDetail(c);
    if (d != null) {
      if (d.getValue() != null && d.getValue().length() > 0) {
        s = d.getValue();
      }
    }
    return s;
  }

  /**
   * Scans the details in list order and stops at the first one whose isVoice is true. Every
   * detail's type must be non-null, since isVoice calls compareTo on it.
   */
  public static ContactDetail findVoiceDetail(Contact2 c) {
    ContactDetail cd = null;
    if (c != null && c.getDetails() != null) {
      for (ContactDetail d : c.getDetails()) {
        if (d.isVoice()) {
          cd = d;
          break;
        }
      }
    }
    return cd;
  }

  /**
   * Same rule as getVoiceNumber, applied to the first detail whose isEmail is true.
   */
  public static String getEmail(Contact2 c) {
    String s = null;
    ContactDetail d = Contact2.findEmailDetail(c);
    if (d != null) {
      if (d.getValue() != null && d.getValue().length() > 0) {
        s = d.getValue();
      }
    }
    return s;
  }

  public static ContactDetail findEmailDetail(Contact2 c) {
    ContactDetail cd = null;
    if (c != null && c.getDetails() != null) {
      for (ContactDetail d : c.getDetails()) {
        if (d.isEmail()) {
          cd = d;
          break;
        }
      }
    }
    return cd;
  }

  /**
   * The thumbnail when asked for and set, else the photo; null when the contact has none.
   */
  public static String getPhoto(Contact2 c, boolean thumbnail) {
    // Unlike the other static helpers, this one reads c's fields without a null check, so c must
    // not be null. An unset thumbnail falls back to the photo even when thumbnail is true.
    if (thumbnail && c.thumbnail != null) {
      return c.thumbnail;
    }
    return c.photo;
  }

  /**
   * The line shown for a contact: its first voice number, else its first e-mail, else its first
   * address; null when it has none of them.
   */
  public static String getDetailText(Contact2 c) {
    // A voice detail with an empty value counts as absent, so the e-mail is tried next. The
    // address fallback passes nameFirst as true, which puts the recipient before the street.
    String s = getVoiceNumber(c);
    if (s == null) {
      s = getEmail(c);
    }
    if (s == null) {
      s = getFormattedAddress(c, true);
    }
    return s;
  }

}
