/*
 * Copies phone numbers, postal addresses, emails and, if asked, a display name from a chosen
 * source item into an existing Android contact. Only entries the contact does not already hold are
 * added. updateContact resolves the contact from a lookup key and collects its raw contact ids.
 * For each missing entry, one of the add helpers appends an insert operation, and updateContact
 * applies that one-operation batch at once. The helpers attach each new data row to the first raw
 * contact id, or, when given no id list, to the raw contact made by operation 0 of the same batch.
 */
package com.zentarel;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactSyncer {
    /**
     * The type of each phone and email is compared with these strings, exactly and with case, to
     * choose the stored type code. Any other value, including a different case, falls to the last
     * branch.
     */
    @SuppressWarnings("unused")
    private final String privateLabel = "private" ;
    @SuppressWarnings("unused")
    private final String businessLabel = "business" ;

    /**
     * Merges selectedRegistered into the device contact that contactItem points to, and returns
     * true once any batch has been applied. Matching differs by kind: phones use
     * PhoneNumberMatcher, addresses a case-insensitive substring test on the street, and emails
     * case-insensitive equality. An exception ends the merge early, but batches already applied
     * stay. For example, if the second of two new emails fails, the first is kept and true is
     * returned.
     */
    public boolean updateContact(Context context, ContactItem contactItem, ContactItem selectedRegistered, boolean updateDisplayName) {
        ArrayList<Integer> rawContactIDArray = new ArrayList<Integer>() ;
        boolean changedAnything = false ;

        // Stays -1 when the lookup returns no row, which skips every later step, so nothing is
        // written and false is returned.
        int contactID = -1 ;
        Cursor cursor1 = null ;

        try {
            // The subtitle of contactItem is used as the contact lookup key. lookupContact
            // resolves the lookup URI to the contact's URI so its _ID can be read.
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                    contactItem.getSubtitle());
            Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
            String[] projection1 = new String[] {ContactsContract.Contacts._ID};
            cursor1 = context.getContentResolver().query(contactUri, projection1, null, null, null);

            if (cursor1 != null && cursor1.moveToFirst()) {
                contactID = cursor1.getInt(cursor1.getColumnIndex(ContactsContract.Contacts._ID)) ;
            }
            Logger.logDebug("TESTTEST", "contact name = " + contactItem.getName() + " : searched name = " + selectedRegistered.getName());

            // A contact can consist of several raw contacts. All their ids are gathered, but the
            // add helpers write only to the first.
            if (contactID != -1) {
                String[] projection2 = new String[]{ ContactsContract.RawContacts._ID } ;
                String whereClause = ContactsContract.RawContacts.CONTACT_ID + " = " + contactID ;
                Cursor cursor2 = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection2, whereClause, null, null) ;
                if (cursor2 != null && cursor2.moveToFirst()) {
                    do {
                        rawContactIDArray.add(cursor2.getInt(cursor2.getColumnIndex(ContactsContract.RawContacts._ID))) ;
                    } while (cursor2.moveToNext()) ;
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
            }

            // The size check makes sure idArray.get(0) in the add helpers has an element.
            if (contactID != -1 && rawContactIDArray.size() > 0) {
                // Limits the update to the contact's structured-name data rows, with the contact
                // id passed as a string selection argument.
                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?" ;
                String[] params = new String[] { contactID + "", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
                // Runs only when the caller asks for it and the source name is non-empty. The
                // display name is written to every structured-name row matched across the
                // contact's raw contacts.
                if (updateDisplayName && !selectedRegistered.getName().isEmpty()) {
                    Logger.logDebug("TESTTEST", "searched name = " + selectedRegistered.getName());
                    ArrayList<ContentProviderOperation> updateDisplayNameOp = new ArrayList<ContentProviderOperation>() ;
                    updateDisplayNameOp.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(where, params)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, selectedRegistered.getName())
                            .build());
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, updateDisplayNameOp);
                    changedAnything = true ;
                }

                // For each non-null source number, found starts true and is cleared when any
                // existing number matches it. So true means the number is new and gets inserted.
                if (selectedRegistered.getPhones() != null) {
                    for (PhoneNumber phoneItem : selectedRegistered.getPhones()) {
                        String number = phoneItem.getNumber();
                        if (number != null) {
                            boolean found = true ;
                            if (contactItem.getPhones() != null) {
                                for (PhoneNumber phoneInContact : contactItem.getPhones()) {
                                    if (!phoneItem.getNumber().isEmpty()) {
                                        if (PhoneNumberMatcher.numbersMatch(number, phoneInContact.getNumber())) {
                                            found = false ;
                                        }
                                    }
                                }
                            }
                            // Each new entry goes in its own batch, so a later failure does not
                            // undo it.
                            if (found) {
                                ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>() ;
                                addPhoneNumber(operation, rawContactIDArray, phoneItem);
                                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operation);
                                changedAnything = true ;
                            }
                        }
                    }
                }

                if (selectedRegistered.getAddresses() != null) {
                    for (Address3 addressItem : selectedRegistered.getAddresses()) {
                        String street = addressItem.getStreet();
                        if (street != null) {
                            boolean found = true ;
                            if (contactItem.getAddresses() != null) {
                                for (Address3 addressInContact : contactItem.getAddresses()) {
                                    // The existing street only has to contain the source street,
                                    // ignoring case. An existing MAIN STREET 5 already covers a
                                    // source street of main street, so no address is added.
                                    if (addressInContact.getStreet() != null && addressInContact.getStreet().toUpperCase().contains(street.toUpperCase())) {
                                        found = false ;
                                    }
                                }
                            }
                            if (found) {
                                ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>() ;
                                addPostalAddress(operation, rawContactIDArray, addressItem);
                                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operation);
                                changedAnything = true ;
                            }
                        }
                    }
                }

                if (selectedRegistered.getEmails() != null) {
                    for (EmailAddress emailItem : selectedRegistered.getEmails()) {
                        if (emailItem.getAddress() != null) {
                            boolean found = true ;
                            if (contactItem.getEmails() != null) {
                                for (EmailAddress emailInContact : contactItem.getEmails()) {
                                    if (emailInContact.getAddress() != null && emailInContact.getAddress().equalsIgnoreCase(emailItem.getAddress())) {
                                        found = false ;
                                    }
                                }
                            }
                            if (found) {
                                ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>() ;
                                addEmail(operation, rawContactIDArray, emailItem);
                                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operation);
                                changedAnything = true ;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions from the queries, from building an insert (such as a null type) or from
            // applyBatch end up here. The method then returns whatever value changedAnything had
            // reached.
            Logger.logDebugWithThrowable("adaffix", "update", e);
        } finally {
            // Closing is guarded separately, so a close failure is only logged and cannot change
            // the result.
            try {
                if (cursor1 != null) {
                    cursor1.close();
                }
            } catch (Exception e2) {
                Logger.logDebugWithThrowable("adaffix", "close", e2);
            }
        }

        return changedAnything ;
    }

    /**
     * Appends one phone insert to operation without applying it; the caller runs the batch. The
     * type code comes from an exact match of getType() with the two labels. A null type throws a
     * NullPointerException, which reaches the caller's catch before anything is appended.
     */
    private void addPhoneNumber(ArrayList<ContentProviderOperation> operation, ArrayList<Integer> idArray, PhoneNumber phoneItem) {
        int type = -1 ;
        if (phoneItem.getType().equals(privateLabel)) {
            type = 1 ;
        } else if (phoneItem.getType().equals(businessLabel)) {
            type = 3 ;
        } else {
            type = 7 ;
        }
        if (type != -1) {
            // With an id list, the row goes to the first raw contact. Without one,
            // withValueBackReference takes the raw contact id from the result of operation 0 in
            // the same batch, so that operation must insert a raw contact. The other two helpers
            // branch the same way.
            if (idArray != null) {
                operation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, idArray.get(0))
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneItem.getNumber())
                        .build());
            } else {
                operation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneItem.getNumber())
                        .build());
            }
        }
    }

    /**
     * Builds one postal address insert of type other. The street field is the value from
     * Address3.streetOf with getStreetNo appended directly, with no separator added here. A null
     * street number leaves the street unchanged.
     */
    private void addPostalAddress(ArrayList<ContentProviderOperation> operation, ArrayList<Integer> idArray, Address3 addressItem) {
        String streetAddress = Address3.streetOf(addressItem);
        if (addressItem.getStreetNo() != null) {
            streetAddress = streetAddress + addressItem.getStreetNo();
        }
        if (idArray != null) {
            operation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, idArray.get(0))
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, streetAddress)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addressItem.getCity())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addressItem.getState())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addressItem.getZip())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addressItem.getCountry())
                    .build());
        } else {
            operation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, streetAddress)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addressItem.getCity())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addressItem.getState())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addressItem.getZip())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addressItem.getCountry())
                    .build());
        }
    }

    /**
     * Follows the same pattern as addPhoneNumber, with codes 1, 2 and 3 for private, business and
     * anything else. A null type throws before anything is appended.
     */
    private void addEmail(ArrayList<ContentProviderOperation> operation, ArrayList<Integer> idArray, EmailAddress emailItem) {
        int type ;
        if (emailItem.getType().equals(privateLabel)) {
            type = 1 ;
        } else if (emailItem.getType().equals(businessLabel)) {
            type = 2 ;
        } else {
            type = 3 ;
        }
        if (idArray != null) {
            operation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, idArray.get(0))
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emailItem.getAddress())
                    .build());
        } else {
            operation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emailItem.getAddress())
                    .build());
        }
    }
}
