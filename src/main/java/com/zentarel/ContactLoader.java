/*
 * Queries the device contacts provider for contacts that have a phone number, sorted by display
 * name. Each row's id is then used to fetch a full ContactItem from the ContactProvider singleton,
 * and the row's lookup key is stored as the item's subtitle. Any exception ends the loop silently
 * but keeps the items added so far. The cursor is closed in the finally block.
 */
package com.zentarel;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactLoader {

	public static ArrayList<ContactItem> loadContacts(Context context)
	{
		ArrayList<ContactItem> contacts = new ArrayList<>();

		Cursor cursor = null;
		try {
			String[] projection = new String[]{
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.LOOKUP_KEY,
					ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
			};

			// The selection has no placeholders, so selectionArgs stays null.
			String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1 ";
			String[] selectionArgs = null;
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

      cursor = context.getContentResolver().query(
              ContactsContract.Contacts.CONTENT_URI,
              projection,
              selection,
              selectionArgs,
              sortOrder);
            
            if (cursor != null) {
              int indexId    = cursor.getColumnIndex(ContactsContract.Contacts._ID);
              int indexLookup= cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

              while (cursor.moveToNext()) {
              	// The _ID column is read as text and parsed. A parse failure lands in the empty
              	// catch and stops loading at that row.
              	int id = Integer.parseInt(cursor.getString(indexId));
              	String lookupKey = cursor.getString(indexLookup);
		       
		        ContactItem contact = ContactProvider.getInstance().getContactItem(context,id);
		        contact.setSubtitle(lookupKey);
		        contacts.add(contact);

              }
	    }
    }

	catch (Exception e) {}


	finally {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception ignored) {
			}
		}
	}
			// An empty result is returned as null rather than as an empty list, so callers must
			// check for null.
			if(contacts.size() == 0) {return null;}
			else{return contacts;}
    }


}
