package com.zentarel;

import android.content.Context;

public abstract class ContactProvider {

    private static ContactProvider instance = null;

    /**
     * Lazily creates one ContactProviderSdk5 and hands out the same instance on every later call.
     */
    public static ContactProvider getInstance() {
        if (instance == null) {
            instance = new ContactProviderSdk5();
        }
        return instance;
    }

    /**
     * Requires READ_CONTACTS permission
     *
     * @param context  the context
     * @param personId id of the contact to load
     * @return the contact that was found
     */
    public abstract ContactItem getContactItem(Context context, int personId);

    public abstract ContactLookup findContactByPhone(Context context, String number);

    /**
     * Delegates unchanged to findContactByPhone.
     */
    public ContactLookup getContactByPhone(
            Context context, String INNumber) {
        return findContactByPhone(context, INNumber);
    }

    /**
     * The name of the contact that has this number, or null.
     */
    public String getName(Context context, String number) {
        ContactLookup contact = findContactByPhone(context, number);
        return contact != null ? contact.getName() : null;
    }
}
