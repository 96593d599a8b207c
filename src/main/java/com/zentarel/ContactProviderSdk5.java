/*
 * Reads contact data from the device's ContactsContract content provider. findContactByPhone turns
 * a phone number into a ContactLookup through the phone-lookup filter URI, after a READ_CONTACTS
 * check. getContactItem turns a contact id into a ContactItem: it reads the contact's
 * structured-name row, then fills in addresses, phones and emails with one query each. Each query
 * opens its own cursor and closes it in a finally block. Exceptions are logged and not rethrown,
 * so callers get a partial or empty result instead of an error.
 */
package com.zentarel;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;



public class ContactProviderSdk5 extends ContactProvider {

    private static final String TAG = ContactProviderSdk5.class.getSimpleName();

    public ContactProviderSdk5() {
        Logger.logDebug(TAG, "constructor()");
    }

    /**
     * Always returns a non-null item. On a null cursor, a missing name row or any exception, the
     * item holds only what was set before that point. This method does not check READ_CONTACTS
     * itself, so the caller must hold that permission.
     */
    @Override
    public ContactItem getContactItem(Context context, int personId) {

        Cursor c = null;
        // Created before the query so that every exit path, including the catch path, has an item
        // to return.
        ContactItem contactItem = new ContactItem();

        Logger.logDebug(TAG, "getContactItem 1");

        try {
            // Query the NAME
            Logger.logDebug(TAG, "getContactItem 2");
            String[] projection = {ContactsContract.Data._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.DATA1,
                    ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME
            };
            // The selection matches only this contact's rows whose mimetype is the structured-name
            // type, so other data rows of the contact are not returned.
            String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            // The int id is passed as a string selection argument, so 42 becomes "42".
            String[] selectionArgs = {personId + "",
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
            c = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    where,
                    selectionArgs,
                    null);


            // A null cursor from the resolver gives back the empty item instead of failing on
            // moveToFirst.
            if (c == null) {
                return contactItem;
            }

            Logger.logDebug(TAG, "getContactItem c != null ");

            // Only the first name row is read. Addresses, phones and emails are loaded only when a
            // name row exists, so a contact without one comes back with no phones.
            // SearchResult.fromContact then adds the searched number in that case.
            if (c.moveToFirst()) {

                Logger.logDebug(TAG, "NAME StructuredName: " + c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1)));
                Logger.logDebug(TAG, "NAME PhoneLookup : " + c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));

                // For a structured-name row, DATA1 is the display-name column.
                String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1));
                contactItem.setName(name);

                addPostalAddresses(context, personId, contactItem);
                addPhones(context, personId, contactItem);
                addEmails(context, personId, contactItem);
            }

        } catch (Exception e) {
            // The item is still returned after the finally block, holding whatever was filled in
            // before the failure.
            Logger.logDebugWithThrowable("dialerkit", "getContactItem", e);
        } finally {
            // The close call has its own try so that a failure while closing is only logged and
            // does not replace the result.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                Logger.logDebugWithThrowable("dialerkit", "close", e);
            }
        }

        return contactItem;
    }

    /**
     * Returns null when the permission is not held, when no row matches, or when any step throws.
     * Otherwise it builds a lookup from the first matching row.
     */
    @Override
    public ContactLookup findContactByPhone(Context context, String number) {

        Cursor contactLookup = null;

        try {
            // The permission is checked before any query, so a missing permission yields null. A
            // SecurityException raised by the check itself also maps to null.
            if (!PermissionUtil.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
                return null;
            }
        } catch (SecurityException e) {
            return null;
        }

        try {
            // Uri.encode keeps the whole number as one path segment. For example, "+49 30" is
            // appended as "%2B49%2030".
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY,
                    ContactsContract.PhoneLookup._ID, PhoneLookup.DISPLAY_NAME};

            contactLookup = context.getContentResolver().query(uri, projection, null, null, null);
            // When several contacts share the number, only the first row returned is used.
            if ((null != contactLookup) && (contactLookup.moveToFirst())) {
                int idIndex = contactLookup.getColumnIndex(ContactsContract.PhoneLookup._ID);
                int lookupIndex = contactLookup.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY);
                int personIdIndex = contactLookup.getColumnIndex(BaseColumns._ID);
                int nameIndex = contactLookup.getColumnIndex(PhoneLookup.DISPLAY_NAME);

                String lookup = contactLookup.getString(lookupIndex);
                String name = contactLookup.getString(nameIndex);
                String id = contactLookup.getString(idIndex);

                if (contactLookup != null) {
                    contactLookup.close();
                }

                // The id is read as a string and parsed. A non-numeric value throws
                // NumberFormatException, which the catch below logs before the method returns
                // null. The second constructor argument is always 0.
                return new ContactLookup(Integer.parseInt(id), 0, lookup, name, number);
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, "find phone", e);
        } finally {
            try {
                if (contactLookup != null) {
                    contactLookup.close();
                }
            } catch (Exception e) {
                Logger.logDebugWithThrowable(TAG, "close", e);
            }
        }

        return null;
    }

    /**
     * Adds one Address3 for each StructuredPostal row of the contact. Any exception stops the
     * loop, and the addresses added up to that point stay on the item.
     */
    private void addPostalAddresses(Context context, int personId, ContactItem contactItem) {
        Cursor c = null;
        Logger.logDebug(TAG, "getContactItem 4 ");

        try {
            c = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + " = " + personId,
                    null,
                    null);
            if (c == null) {
                return;
            }

            Logger.logDebug(TAG, "getContactItem 5 ");
            if (c.moveToFirst()) {

                // Column indexes are looked up once, before the loop, and reused for every row.
                int streetColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                int cityColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                int postalCodeColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                int stateColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
                int poBoxColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
                int countryColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);

                Logger.logDebug(TAG, "getContactItem streetColumn " + streetColumn);
                Logger.logDebug(TAG, "getContactItem cityColumn " + cityColumn);
                Logger.logDebug(TAG, "getContactItem postalCodeColumn " + postalCodeColumn);
                Logger.logDebug(TAG, "getContactItem stateColumn " + stateColumn);
                Logger.logDebug(TAG, "getContactItem poBoxColumn " + poBoxColumn);
                Logger.logDebug(TAG, "getContactItem countryColumn " + countryColumn);

                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row.
                do {
                    Address3 address = new Address3();
                    String street = c.getString(streetColumn);
                    String city = c.getString(cityColumn);
                    String poBox = c.getString(poBoxColumn);
                    String postalCode = c.getString(postalCodeColumn);
                    String state = c.getString(stateColumn);
                    String country = c.getString(countryColumn);

                    address.setStreet(street);
                    address.setCity(city);
                    address.setPostbox(poBox);
                    address.setZip(postalCode);
                    address.setState(state);
                    address.setCountry(country);

                    Logger.logDebug(TAG, "getContactItem love me DO loop ");


                    ContactItem.addAddress(contactItem, address);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logDebugWithThrowable("dialerkit", "get address", e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                Logger.logDebugWithThrowable("dialerkit", "close", e);
            }
        }
    }

    /**
     * Adds a PhoneNumber for each phone row that has a parsable type and a non-empty number. Like
     * its siblings, it swallows exceptions after logging them.
     */
    public void addPhones(Context context, int personId, ContactItem contactItem) {
        Cursor c = null;

        try {
            c = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + " = " + personId, null, null);
            if (c == null) {
                return;
            }

            int phoneTypeIndex = c
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            int phoneNumberIndex = c
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            if (c.moveToFirst()) {
                do {
                    PhoneNumber phoneNumber = new PhoneNumber();

                    // The type is read as a string and parsed. A null, empty or non-numeric value
                    // leaves phoneTypeInt at -1.
                    String phoneTypeString = c.getString(phoneTypeIndex);
                    int phoneTypeInt = -1;
                    try {
                        if (phoneTypeString != null
                                && phoneTypeString.length() > 0) {
                            phoneTypeInt = Integer.parseInt(phoneTypeString);
                        }
                    } catch (Exception e) {
                    }

                    // Maps the provider's phone type codes to this app's labels. Type 17 maps to
                    // business-mobile. Any other numeric type, such as 7, gets "unknown" and is
                    // still added if it has a number.
                    switch (phoneTypeInt) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            phoneNumber.setType("private");
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            phoneNumber
                                    .setType("private-fax");
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            phoneNumber
                                    .setType("business-fax");
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            phoneNumber.setType("business");
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            phoneNumber
                                    .setType("private-mobile");
                            break;
                        case 17:
                            phoneNumber
                                    .setType("business-mobile");
                            break;
                        default:
                            phoneNumber.setType("unknown");
                            break;
                    }

                    // Rows with an unparsable type or an empty number are skipped. For example,
                    // type "2" with number "" is dropped, while type "7" with number "123" is
                    // added as "unknown".
                    if (phoneTypeInt != -1
                            && c.getString(phoneNumberIndex) != null
                            && c.getString(phoneNumberIndex).length() > 0) {

                        phoneNumber.setNumber(c.getString(phoneNumberIndex));

                        ContactItem.addPhone(contactItem, phoneNumber);
                    }

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logDebugWithThrowable("dialerkit", "get phone", e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                Logger.logDebugWithThrowable("dialerkit", "close", e);
            }
        }
    }

    /**
     * Works like addPhones, applied to email rows: each row with a parsable type and a non-empty
     * address is added to the item.
     */
    private void addEmails(Context context, int personId, ContactItem contactItem) {
        Cursor c = null;

        try {
            c = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + " = " + personId, null, null);
            if (c == null) {
                return;
            }

            int emailTypeIndex = c
                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
            int emailAddressIndex = c
                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);

            if (c.moveToFirst()) {
                do {
                    EmailAddress emailAddress = new EmailAddress();

                    String emailTypeString = c.getString(emailTypeIndex);
                    int emailTypeInt = -1;
                    try {
                        if (emailTypeString != null
                                && emailTypeString.length() > 0) {
                            emailTypeInt = Integer.parseInt(emailTypeString);
                        }
                    } catch (Exception e) {
                    }

                    // Only home and work are told apart. Any other numeric type falls back to
                    // "private".
                    switch (emailTypeInt) {
                        case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                            emailAddress.setType("private");
                            break;
                        case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                            emailAddress
                                    .setType("business");
                            break;
                        default:
                            emailAddress.setType("private");
                            break;
                    }

                    // Rows whose type stayed -1 are dropped here, so the "private" default applies
                    // only to numeric types other than home and work.
                    if (emailTypeInt != -1
                            && c.getString(emailAddressIndex) != null
                            && c.getString(emailAddressIndex).length() > 0) {

                        emailAddress.setAddress(c.getString(emailAddressIndex));

                        ContactItem.addEmail(contactItem, emailAddress);
                    }

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logDebugWithThrowable("dialerkit", "get email", e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                Logger.logDebugWithThrowable("dialerkit", "close", e);
            }
        }
    }
}
