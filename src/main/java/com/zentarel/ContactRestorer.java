/*
 * Rebuilds contact records from a retrieve response whose data array holds Base64 strings, each
 * decoding to a byte run of name=value; pairs. parseContacts decodes every array element and
 * passes the bytes to parseResponse, which splits them with indexOfChar and extractValue and hands
 * each URL-decoded pair to handleField in stream order. handleField works as a state machine: a
 * ctype field opens a new entry, person, address or organization, and later fields fill whichever
 * object is current. Type, label and protocol fields are only stored, and a following date,
 * messenger name or data field consumes them. All of that state lives in instance fields and
 * carries over from one array element to the next, so fields must arrive in the order the handlers
 * expect.
 */
package com.zentarel;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds parse state across calls, so one instance is tied to the single response given to its
 * constructor. It is not meant to be shared between threads, because handleField mutates its
 * fields without synchronization.
 */
public class ContactRestorer
{
    /**
     * Source of the encoded contact strings and of the two count strings read in parseContacts.
     */
    ContactRetrieveResponse response;

    /**
     * Created lazily by the first field handleField sees. Every contact opened by ctype=entry is
     * also added here, in addition to the list that parseContacts returns.
     */
    private ContactList contactList = null;

    /**
     * Last ctype value seen. It starts as an empty string rather than null, so the
     * equalsIgnoreCase checks in the messenger, label and data branches can run before any ctype
     * arrives. With the empty string none of those checks match.
     */
    private String currentType = "";

    /**
     * Contact opened by the most recent ctype=entry. Every later person, address, organization,
     * event and detail is attached to it until the next entry replaces it, even when that entry
     * came from an earlier array element.
     */
    private Contact2 currentContact = null;
    /**
     * ProfileData opened by the latest ctype=person. The name fields write into it, so a
     * ctype=person must come before them.
     */
    private ProfileData person = null;
    /**
     * Target of the address fields. The street-to-neighborhood branches check it for null, and
     * when it is null those fields fall through and are dropped.
     */
    private Address2 address;
    /**
     * Target of the company, title, otype and organization label fields. It stays set after later
     * ctype values, so a company field arriving under another ctype still updates the last
     * organization.
     */
    private Organization organization;
    /**
     * Shared by the ntype, stype, etype and mtype fields. It is read by the date, messenger,
     * nickname and sipaddress branches and is never cleared, so a value can carry over to a later
     * item.
     */
    private String type;
    /**
     * Pending label. The organization and address branches apply it immediately, while custom
     * events, custom phones and emails, messengers, nicknames and SIP addresses consume it later.
     * Each consumer resets it to an empty string.
     */
    private String label;
    /**
     * Value of the latest ptype field, mapped to a protocol code when the messenger name arrives.
     * It is never cleared.
     */
    private String protocol;
    /**
     * Value of the latest plabel field. It is stored as the messenger label and then reset to an
     * empty string.
     */
    private String protocolLabel;

    /**
     * Only stores the response; nothing is parsed until parseContacts is called.
     */
    public ContactRestorer(ContactRetrieveResponse response)
    {
        this.response = response;
    }

    /**
     * Builds a fresh ContactList from the response: it sets the two counts and then decodes and
     * parses each data element in array order. A JSONException or IOException inside one element
     * is printed and that element is skipped. A NumberFormatException from Integer.parseInt on a
     * count is not caught and propagates to the caller.
     */
    public ContactList parseContacts()
    {
        ContactList result = new ContactList();
        // Each element of this array is expected to be a Base64 string. The loop below calls
        // getString on every element.
        JSONArray data = this.response.getData();

        result.setContactId(Integer.parseInt(this.response.getTotalCount()));
        result.setTotalCount(Integer.parseInt(this.response.getContactId()));

        // Elements are processed in order against the same instance fields, so state left by
        // element i, such as currentContact or type, is still visible while element i + 1 is
        // parsed.
        for (int i = 0; i < data.length(); i++)
        {
            try
            {
                // Decoding, parsing and adding happen in one expression. An exception thrown
                // during decoding stops the add, and the loop moves on to the next index.
                result.addContact(this.parseResponse(Base64Codec.decode(data.getString(i))));
            }
            catch (JSONException ex)
            {
                // The stack trace is only printed. The result does not record which elements
                // failed, so the returned list can hold fewer contacts than the array has
                // elements.
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        // Contains one entry per element that did not throw, each being the value parseResponse
        // returned for it.
        return result;
    }

    /**
     * Walks the decoded bytes as a sequence of name=value; pairs and feeds each pair to
     * handleField. It returns currentContact, which is the contact from the last ctype=entry seen
     * so far by this instance. If the bytes hold no ctype=entry, that is the contact from an
     * earlier element, or null if there has been none yet.
     */
    private Contact2 parseResponse(byte[] data)
    {
        // An empty decode short-circuits to null without touching any parse state.
        if (data.length == 0)
        {
            return null;
        }
        // Logs the whole decoded payload, converted with the platform default charset.
        Logger.logDebug("Contoso http", "RESPONSE:\n" + new String(data));

        // start marks the first byte of the next name and end marks the first byte of its value.
        // Trace for "a=1;b=2" (length 7): end=2 gives name "a", start=4 gives value "1", end=6
        // gives name "b", and start=7 gives value "2". The loop stops when start reaches 7.
        int start = 0;
        int end;
        do {
            // end comes back one past the '=', which is where the value begins. If no '=' remains,
            // end is data.length and the rest of the bytes become the name.
            end = ContactRestorer.indexOfChar(data, start, '=');
            // The name is taken from bytes start through end-1. extractValue drops the trailing
            // '=' so it is not part of the name.
            String name = ContactRestorer.extractValue(data, start, end, '=');
            if (name != null) {
                // Searching from end keeps an '=' inside the value from being treated as a
                // separator, because only ';' ends a value. The returned index, one past the ';',
                // is where the next name starts.
                start = ContactRestorer.indexOfChar(data, end, ';');
                // The final pair may lack a closing ';'. In that case start is data.length and the
                // value runs to the end of the bytes.
                String value = ContactRestorer.extractValue(data, end, start, ';');
                // Fields are handled one at a time, in stream order. That order matters because
                // handleField relies on earlier fields having set its state.
                this.handleField(name, value);
            } else {
                // Jumping start to the end is the only way out of the loop other than consuming
                // all bytes. It is taken when extractValue yields a null name.
                start = data.length;
            }
        } while (start < data.length);
        // Only one contact is returned, even when the bytes contain several ctype=entry fields.
        // The earlier ones are still reachable through the contactList field.
        return currentContact;
    }

    /**
     * Returns the index just after the first occurrence of ch at or after start. If ch does not
     * occur, it returns data.length. For example, in "ab=c" with ch '=' it returns 3, and with ch
     * ';' it returns 4.
     */
    private static int indexOfChar(byte[] data, int start, char ch) {
        while (start < data.length && data[start] != ch) ++start;
        // The index is advanced past the delimiter only when one was found, so the result never
        // exceeds data.length.
        if (start < data.length) {
            start++;
        }
        return start;
    }

    /**
     * Copies bytes from start up to end and URL-decodes them. If the byte just before end is the
     * delimiter it is left out, which covers both a found delimiter and a run that reached the end
     * of the data without one.
     */
    private static String extractValue(byte[] data, int start, int end, char delimiter) {
        // For "a=1;" with start 2 and end 4, data[3] is ';', so the length is 3-2 = 1 and the
        // bytes hold "1". Without the ';' check the value would keep its trailing separator.
        byte[] bytes = new byte[(end - 1 < data.length && data[end - 1] == delimiter ? end - 1 : end) - start];
        System.arraycopy(data, start, bytes, 0, bytes.length);
        // Percent-encoding lets names and values carry '=' or ';' without breaking the split done
        // in parseResponse.
        return UrlDecoder.decodeUrl(bytes);
    }

    /**
     * Dispatches one field by its name, compared case-insensitively, in a fixed priority order.
     * Some names only act when the right object exists or the right ctype is current. Names that
     * match no branch, and their values, are dropped silently.
     */
    private void handleField(String name, String value)
    {
        // The list is created on first use and kept for the life of the instance, so every later
        // call appends to the same list.
        if (contactList == null)
        {
            // first field
            contactList = new ContactList();
        }

        // Integer.parseInt throws NumberFormatException on a non-numeric value, and parseContacts
        // does not catch that exception.
        if (name.equalsIgnoreCase("contactId"))
            contactList.setContactId(Integer.parseInt(value));
        else if (name.equalsIgnoreCase("total"))
            contactList.setTotalCount(Integer.parseInt(value));
        else if (name.equalsIgnoreCase("ctype"))
        {
            // Every ctype value is recorded, including those that open no object here. The data
            // and messenger branches later decide what to build from it, for example phone_private
            // or messenger.
            currentType = value;
            // An entry starts a new contact. Later person, address and other ctypes attach to this
            // contact, so an entry must come first in the stream.
            if (currentType.equalsIgnoreCase("entry"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW CONTACT ----------\n");
                // The new contact replaces the old one. Previous contacts remain only in the lists
                // they were added to.
                currentContact = new Contact2();
                // The contact is added while still empty and filled in afterwards by reference, as
                // later fields arrive.
                contactList.addContact(currentContact);
            }
            else if (currentType.equalsIgnoreCase("person"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PERSON ----------\n");
                // A new ProfileData replaces the previous person, and the name fields that follow
                // write into it.
                person = new ProfileData();
                // Attached immediately, before its values are set. Later name fields therefore
                // update an object that currentContact already holds.
                Contact2.addStructuredName(currentContact, person);
            }
            else if (currentType.equalsIgnoreCase("address"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW ADDRESS ----------\n");
                // The address is attached empty in the same way, and the atype, street and other
                // address fields fill it in afterwards.
                address = new Address2();
                Contact2.addAddress(currentContact, address);
            }
            else if (currentType.equalsIgnoreCase("organization"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW ORGANIZATION ----------\n");
                // Same attach-then-fill pattern as the address. otype, company, title and label
                // complete the organization.
                organization = new Organization();
                Contact2.addOrganization(currentContact, organization);
            }
        }
        else if (name.equalsIgnoreCase("prefix"))
        {
            // Like every name branch, this assumes a person has already been opened by
            // ctype=person.
            Logger.logDebug("Fabrikam contact restore", "Prefix: " + value + "\n");
            person.setCity(value);
        }
        else if (name.equalsIgnoreCase("first"))
        {
            Logger.logDebug("Fabrikam contact restore", "First name: " + value + "\n");
            // Writes into the ProfileData created by the latest ctype=person.
            person.setName(value);
        }
        else if (name.equalsIgnoreCase("last"))
        {
            Logger.logDebug("Fabrikam contact restore", "Last name: " + value + "\n");
            person.setPhone(value);
        }
        else if (name.equalsIgnoreCase("suffix"))
        {
            Logger.logDebug("Fabrikam contact restore", "Suffix: " + value + "\n");
            person.setZip(value);
        }
        else if (name.equalsIgnoreCase("middle"))
        {
            Logger.logDebug("Fabrikam contact restore", "Middle name: " + value + "\n");
            person.setNickname(value);
        }
        else if (name.equalsIgnoreCase("pfirst"))
        {
            Logger.logDebug("Fabrikam contact restore", "Phonetic first name: " + value + "\n");
            person.setImageUrl(value);
        }
        else if (name.equalsIgnoreCase("pmiddle"))
        {
            Logger.logDebug("Fabrikam contact restore", "Phonetic middle name: " + value + "\n");
            person.setEmail(value);
        }
        else if (name.equalsIgnoreCase("plast"))
        {
            Logger.logDebug("Fabrikam contact restore", "Phonetic last name: " + value + "\n");
            person.setStreet(value);
        }
        else if (name.equalsIgnoreCase("date"))
        {
            Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW EVENT ----------\n");
            Logger.logDebug("Fabrikam contact restore", "type: " + type + "\n");
            Logger.logDebug("Fabrikam contact restore", "date: " + value + "\n");

            // The event kind comes from the last stored type. If type matches none of the four
            // words, no event is added and the date is dropped.
            if (type.equalsIgnoreCase("birthday"))
            {
                Contact2.addEvent(currentContact, new ContactEvent(Integer.toString(SpecialDateType.BIRTHDAY.getCode()), value, ""));
            }
            else if (type.equalsIgnoreCase("anniversary"))
            {
                Contact2.addEvent(currentContact, new ContactEvent(Integer.toString(SpecialDateType.ANNIVERSARY.getCode()), value, ""));
            }
            else if (type.equalsIgnoreCase("other"))
            {
                Contact2.addEvent(currentContact, new ContactEvent(Integer.toString(SpecialDateType.OTHER.getCode()), value, ""));
            }
            else if (type.equalsIgnoreCase("custom"))
            {
                // Only the custom kind carries the pending label, which is then cleared so it
                // cannot attach to a later item.
                Contact2.addEvent(currentContact, new ContactEvent(Integer.toString(SpecialDateType.CUSTOM.getCode()), value, label));
                Logger.logDebug("Fabrikam contact restore", "label: " + label + "\n");
                label = "";
            }
        }
        else if (name.equalsIgnoreCase("atype"))
        {
            // Any value other than the four listed, compared case-insensitively, falls back to the
            // UNKNOWN code.
            Logger.logDebug("Fabrikam contact restore", "Type: " + value + "\n");

            if (value.equalsIgnoreCase("business") && address != null)
            {
                address.setType(Integer.toString(AddressType.BUSINESS.getCode()));
            }
            else if (value.equalsIgnoreCase("private") && address != null)
            {
                address.setType(Integer.toString(AddressType.PRIVATE.getCode()));
            }
            else if (value.equalsIgnoreCase("other") && address != null)
            {
                address.setType(Integer.toString(AddressType.OTHER.getCode()));
            }
            else if (value.equalsIgnoreCase("custom") && address != null)
            {
                address.setType(Integer.toString(AddressType.CUSTOM.getCode()));
            }
            else
            {
                address.setType(Integer.toString(AddressType.UNKNOWN.getCode()));
            }
        }
        else if (name.equalsIgnoreCase("street") && address != null)
        {
            // This field and the other address fields below are only applied when an address is
            // open. Otherwise the name matches nothing further down and the field is ignored.
            Logger.logDebug("Fabrikam contact restore", "Street: " + value + "\n");
            address.setStreet(value);
        }
        else if (name.equalsIgnoreCase("city") && address != null)
        {
            Logger.logDebug("Fabrikam contact restore", "City: " + value + "\n");
            address.setLocality(value);
        }
        else if (name.equalsIgnoreCase("zip") && address != null)
        {
            Logger.logDebug("Fabrikam contact restore", "Zip: " + value + "\n");
            address.setPostalCode(value);
        }
        else if (name.equalsIgnoreCase("state") && address != null)
        {
            Logger.logDebug("Fabrikam contact restore", "State: " + value + "\n");
            address.setRegion(value);
        }
        else if (name.equalsIgnoreCase("country") && address != null)
        {
            Logger.logDebug("Fabrikam contact restore", "Country: " + value + "\n");
            address.setCountry(value);
        }
        else if (name.equalsIgnoreCase("pbox") && address != null)
        {
            Logger.logDebug("Fabrikam contact restore", "Po Box: " + value + "\n");
            address.setAttention(value);
        }
        else if (name.equalsIgnoreCase("neighborhood") && address != null)
        {
            Logger.logDebug("Fabrikam contact restore", "Neighborhood: " + value + "\n");
            address.setDistrictValue(value);
        }
        else if (name.equalsIgnoreCase("otype"))
        {
            // Unlike atype, an unmatched value here leaves the organization's existing type
            // untouched. The accepted values are business, other, custom and unknown.
            Logger.logDebug("Fabrikam contact restore", "Type: " + value + "\n");

            if (value.equalsIgnoreCase("business") && organization != null)
            {
                organization.setType(Integer.toString(OrganizationType.WORK.getCode()));
            }
            else if (value.equalsIgnoreCase("other") && organization != null)
            {
                organization.setType(Integer.toString(OrganizationType.OTHER.getCode()));
            }
            else if (value.equalsIgnoreCase("custom") && organization != null)
            {
                organization.setType(Integer.toString(OrganizationType.CUSTOM.getCode()));
            }
            else if (value.equalsIgnoreCase("unknown") && organization != null)
            {
                organization.setType(Integer.toString(OrganizationType.UNKNOWN.getCode()));
            }
        }
        else if (name.equalsIgnoreCase("company") && organization != null)
        {
            Logger.logDebug("Fabrikam contact restore", "Company: " + value + "\n");
            // Applied to the most recent organization, whatever ctype is current.
            organization.setCompany(value);
        }
        else if (name.equalsIgnoreCase("title") && organization != null)
        {
            Logger.logDebug("Fabrikam contact restore", "Title: " + value + "\n");
            organization.setJobTitle(value);
        }
        else if (currentType.equalsIgnoreCase("messenger") && name.equalsIgnoreCase("name"))
        {
            // The messenger is only built when its handle arrives. Any type, ptype, label or
            // plabel fields meant for it must come earlier in the stream.
            if (name.equalsIgnoreCase("name"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW MESSENGER ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + type + "\n");
                Logger.logDebug("Fabrikam contact restore", "Type label: " + label + "\n");

                Logger.logDebug("Fabrikam contact restore", "Protocol: " + protocol + "\n");
                Logger.logDebug("Fabrikam contact restore", "Protocol label: " + protocolLabel + "\n");

                Logger.logDebug("Fabrikam contact restore", "Username: " + value + "\n");

                // The value becomes the handle. Location is derived from type and protocol from
                // the ptype value.
                InstantMessage instantMessage = new InstantMessage();
                instantMessage.setHandle(value);

                // private maps to HOME, business to WORK and custom to CUSTOM. Any other type,
                // such as other, maps to OTHER.
                if (type.equalsIgnoreCase("private"))
                {
                    instantMessage.setLocation(Integer.toString(LocationType.HOME.getCode()));
                }
                else
                {
                    if (type.equalsIgnoreCase("business"))
                    {
                        instantMessage.setLocation(Integer.toString(LocationType.WORK.getCode()));
                    }
                    else
                    {
                        if (type.equalsIgnoreCase("custom"))
                        {
                            instantMessage.setLocation(Integer.toString(LocationType.CUSTOM.getCode()));
                        }
                        else
                        {
                            instantMessage.setLocation(Integer.toString(LocationType.OTHER.getCode()));
                        }
                    }
                }

                // The protocol is chosen by comparing against nine names without regard to case. A
                // name outside that set leaves the protocol unset on the message.
                if (protocol.equalsIgnoreCase("aim"))
                {
                    instantMessage.setProtocol(Integer.toString(ImProtocolType.PROTOCOL_AIM.getCode()));
                }
                else
                {
                    if (protocol.equalsIgnoreCase("gtalk"))
                    {
                        instantMessage.setProtocol(Integer.toString(ImProtocolType.PROTOCOL_GOOGLE_TALK.getCode()));
                    }
                    else
                    {
                        if (protocol.equalsIgnoreCase("icq"))
                        {
                            instantMessage.setProtocol(Integer.toString(ImProtocolType.PROTOCOL_ICQ.getCode()));
                        }
                        else
                        {
                            if (protocol.equalsIgnoreCase("qq"))
                            {
                                instantMessage.setProtocol(Integer.toString(ImProtocolType.PROTOCOL_QQ.getCode()));
                            }
                            else
                            {
                                if (protocol.equalsIgnoreCase("skype"))
                                {
                                    instantMessage.setProtocol(Integer.toString(ImProtocolType.PROTOCOL_SKYPE.getCode()));
                                }
                                else
                                {
                                    if (protocol.equalsIgnoreCase("yahoo"))
                                    {
                                        instantMessage.setProtocol(Integer.toString(ImProtocolType.PROTOCOL_YAHOO.getCode()));
                                    }
                                    else
                                    {
                                        if (protocol.equalsIgnoreCase("jabber"))
                                        {
                                            instantMessage.setProtocol(Integer.toString(ImProtocolType.PROTOCOL_JABBER.getCode()));
                                        }
                                        else if (protocol.equalsIgnoreCase("msn"))
                                        {
                                            instantMessage.setProtocol(Integer.toString(ImProtocolType.PROTOCOL_MSN.getCode()));
                                        }
                                        else if (protocol.equalsIgnoreCase("custom"))
                                        {
                                            instantMessage.setProtocol(Integer.toString(ImProtocolType.PROTOCOL_CUSTOM.getCode()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The pending label holds a custom protocol name and plabel holds the message
                // label.
                instantMessage.setCustomProtocol(label);
                instantMessage.setLabel(protocolLabel);

                // Both labels are cleared so they cannot leak into the next messenger or custom
                // item. type and protocol are kept and carry over.
                label = "";
                protocolLabel = "";

                Contact2.addInstantMessage(currentContact,instantMessage);
            }
        }
        else if (name.equalsIgnoreCase("label"))
        {
            // The label is stored first. For an organization or an address it is consumed right
            // away, and for any other ctype it waits for a later date, name or data field.
            label = value;

            if (currentType.equalsIgnoreCase("organization") && organization != null)
            {
                organization.setLabel(label);
                label = "";
            }
            else if (currentType.equalsIgnoreCase("address") && address != null)
            {
                address.setNote(label);
                label = "";
            }
        }
        else if (name.equalsIgnoreCase("plabel"))
        {
            // The value is held until the next messenger name consumes it.
            protocolLabel = value;
        }
        else if (name.equalsIgnoreCase("ntype") || name.equalsIgnoreCase("stype") || name.equalsIgnoreCase("etype") || name.equalsIgnoreCase("mtype"))
        {
            // All four type field names share one slot, and the most recent one wins.
            type = value;
        }
        else if (name.equalsIgnoreCase("ptype"))
        {
            // The raw value is kept here and mapped to a protocol code only when the messenger
            // handle arrives.
            protocol = value;
        }
        else if (name.equalsIgnoreCase("data"))
        {
            // The value's meaning depends on the current ctype. Each match adds one item and
            // returns at once, and a ctype with no match here drops the value.
            if (currentType.equalsIgnoreCase("phone_business"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");
                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                // Each phone, fax, pager and email kind maps one-to-one to a ContactValueType
                // code. Only the custom phone and custom email kinds also pass the pending label.
                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.BUSINESS_PHONE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_private"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");
                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.PRIVATE_PHONE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("mobile_business"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.BUSINESS_MOBILE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("mobile_private"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.PRIVATE_MOBILE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("fax_private"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW FAX ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Fax: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.PRIVATE_FAX.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_unknown"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.UNKNOWN_PHONE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("pager_private"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PAGER ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Pager: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.PRIVATE_PAGER.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_assistant"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.ASSISTANT_PHONE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("pager_business"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PAGER ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Pager: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.BUSINESS_PAGER.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("pager_private"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PAGER ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Pager: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.PRIVATE_PAGER.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_custom"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Label: " + label + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.CUSTOM_PHONE.getCode()), value, label));
                // The label is cleared after use so a later custom item does not reuse it.
                label = "";
                return;
            }
            if (currentType.equalsIgnoreCase("fax_other"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW FAX ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Fax: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.OTHER_FAX.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("fax_business"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW FAX ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Fax: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.BUSINESS_FAX.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_car"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.CAR_PHONE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_main"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.MAIN_PHONE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_tty"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.TTY_TDD.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_mms"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.MMS.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_callback"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.CALLBACK_PHONE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_isdn"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.ISDN.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_company"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.COMPANY_MAIN_PHONE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_other"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.OTHER_PHONE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_radio"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.RADIO.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("phone_telex"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW PHONE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Phone: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.TELEX.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("email_private"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW EMAIL ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Email: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.PRIVATE_EMAIL.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("email_business"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW EMAIL ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Email: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.BUSINESS_EMAIL.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("email_other"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW EMAIL ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Email: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.EMAIL_OTHER.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("email_mobile"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW EMAIL ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Email: " + value + "\n");

                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.EMAIL_MOBILE.getCode()), value));
                return;
            }
            if (currentType.equalsIgnoreCase("email_custom"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW EMAIL ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Label: " + label + "\n");
                Logger.logDebug("Fabrikam contact restore", "Email: " + value + "\n");

                // The custom email takes the label collected from an earlier label field, as the
                // custom phone does.
                Contact2.addDetail(currentContact, new ContactDetail(Integer.toString(ContactValueType.EMAIL_CUSTOM.getCode()), value,label));
                label = "";
                return;
            }

            // Both URL kinds become plain web URLs, and the kind itself is not stored.
            if (currentType.equalsIgnoreCase("url_private") || currentType.equalsIgnoreCase("url_other"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW URL ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "URL: " + value + "\n");

                Contact2.addWebUrl(currentContact, value);
                return;
            }

            // The value is stored as a note on the current contact.
            if (currentType.equalsIgnoreCase("note"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW NOTE ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Note: " + value + "\n");

                Contact2.addNote(currentContact, value);
                return;
            }
            if (currentType.equalsIgnoreCase("group"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW GROUP ----------\n");
                Logger.logDebug("Fabrikam contact restore", "Type: " + currentType + "\n");
                Logger.logDebug("Fabrikam contact restore", "Group: " + value + "\n");

                // The value is stored as a group name on the current contact.
                Contact2.addGroupName(currentContact, value);
                return;
            }
            if (currentType.equalsIgnoreCase("nickname"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW NICKNAME ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + type + "\n");
                if (label != "")
                {
                    Logger.logDebug("Fabrikam contact restore", "Label: " + label + "\n");
                }
                Logger.logDebug("Fabrikam contact restore", "Nickname: " + value + "\n");

                // The pending label is stored as the pronunciation. type equal to default,
                // ignoring case, gives the DEFAULT name type, and anything else gives UNKNOWN.
                FormattedName formattedName = new FormattedName();
                formattedName.setText(value);
                formattedName.setPronunciation(label);

                if (type.equalsIgnoreCase("default"))
                {
                    formattedName.setNameType(Integer.toString(NameType.DEFAULT.getCode()));
                }
                else
                {
                    formattedName.setNameType(Integer.toString(NameType.UNKNOWN.getCode()));
                }

                Contact2.addFormattedName(currentContact, formattedName);
                // The label is cleared after being stored as the pronunciation.
                label = "";
                return;
            }
            if (currentType.equalsIgnoreCase("sipaddress"))
            {
                Logger.logDebug("Fabrikam contact restore", "\n\n---------- NEW SIP ADDRESS ----------\n");

                Logger.logDebug("Fabrikam contact restore", "Type: " + type + "\n");
                if (label != "")
                {
                    Logger.logDebug("Fabrikam contact restore", "Type: " + type + "\n");
                }
                Logger.logDebug("Fabrikam contact restore", "Sip Address: " + value + "\n");

                // The SIP address is stored in the street slot and the pending label in the region
                // slot.
                AddressEntry addressEntry = new AddressEntry();
                addressEntry.setStreet(value);
                addressEntry.setRegion(label);

                // unknown maps to OTHER, business to WORK and custom to CUSTOM. Every other type,
                // including private, maps to HOME.
                if (type.equalsIgnoreCase("unknown"))
                {
                    addressEntry.setType(Integer.toString(AddressType2.OTHER.getCode()));
                }
                else if (type.equalsIgnoreCase("business"))
                {
                    addressEntry.setType(Integer.toString(AddressType2.WORK.getCode()));
                }
                else if (type.equalsIgnoreCase("custom"))
                {
                    addressEntry.setType(Integer.toString(AddressType2.CUSTOM.getCode()));
                }
                else
                {
                    addressEntry.setType(Integer.toString(AddressType2.HOME.getCode()));
                }

                // The label is cleared after being stored in the region slot.
                Contact2.addAddressEntry(currentContact, addressEntry);
                label = "";
                return;
            }
        }
    }
}
