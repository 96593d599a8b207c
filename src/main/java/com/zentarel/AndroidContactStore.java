/*
 * Saves contacts into the Android contacts provider and reads them back for lookup and backup.
 * register deletes any earlier contact by lookup key, then builds one ContentProviderOperation
 * batch: a raw-contact insert at index 0, a name row, and one data row per mapped detail, each
 * tied back to index 0. The add helpers turn the app's string type codes into provider TYPE
 * constants and drop entries with unmatched codes. findEntry, loadEntry and getEntries return
 * ContactLookup values, while loadEntries copies every data row into BackupContact objects,
 * replacing group row ids with titles that getOrCreateGroup resolves again on restore.
 */
package com.zentarel;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * DataProvider implementation backed by the platform ContentResolver; it keeps no fields, so every
 * call works only through the Context passed in.
 */
public class AndroidContactStore extends DataProvider {

	/**
	 * Writes image.contact as a new device contact and returns true only when the batch is applied
	 * without exception. The delete runs on its own before the batch, so it is not undone when the
	 * batch later throws. Example: a contact with two phones, one email and nothing else yields
	 * five operations, indexes 0 to 4, where 2 to 4 each take RAW_CONTACT_ID from the result of
	 * index 0.
	 */
	@Override
	public boolean register(Context context, ContactImage image) {
		Logger.logDebug("adaffix", "restoreContact:" + Contact2.buildDisplayName(image.contact));
		// delete old contact if exists
		if (image.hasExistingLookup()) {
			try {
	
				// The lookup key is appended to the Contacts lookup URI; any exception from
				// building the URI or deleting is only logged, so the restore still goes on to
				// create a fresh contact.
				Uri toDelete = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, image.getLookupKey().getLookupKey());
				context.getContentResolver().delete(toDelete, null, null);
			} catch (Exception e) {
				Logger.logDebugWithThrowable("adaffix", "restoreContact", e);
			}
		}
		// create new contact
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// This insert must stay first: every data row below back-references batch index 0 to
		// receive the new raw contact id, and the 0 passed to each helper depends on that
		// position. Null account name and type create the raw contact without an account.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());

		// The name row takes its display name from Contact2.buildDisplayName and each name part
		// from the Contact2 getter given beside it.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, Contact2.buildDisplayName(image.contact))
				.withValue(StructuredName.PREFIX, Contact2.getCity(image.contact))
				.withValue(StructuredName.GIVEN_NAME, Contact2.getName(image.contact))
				.withValue(StructuredName.FAMILY_NAME, Contact2.getPhone(image.contact))
				.withValue(StructuredName.MIDDLE_NAME, Contact2.getNickname(image.contact))
				.withValue(StructuredName.SUFFIX, Contact2.getZip(image.contact)).build());

		// Phones and pagers go in one pass and emails in a second, so phone rows always come
		// before email rows in the batch, whatever their order in getDetails.
		for (ContactDetail detail : image.contact.getDetails()) {
	        if (detail.isPhone() || detail.isPager()) {
	            addPhone(ops, 0, detail);
	        }
      }
        for (ContactDetail detail : image.contact.getDetails()) {
              if (detail.isEmail()) {
                      addEmail(ops, 0, detail);
              }
        }
        // Entries from getWebUrls are written as website rows with type OTHER.
        for (String website : image.contact.getWebUrls()) {
                addWebsite(ops, 0, website);
        }
        
        // Addresses, organizations, IM handles, formatted names, notes, events, relations and
        // attachment entries follow, each list in its own order; helpers with a type switch add
        // nothing for codes they do not match.
        for (Address2 address : image.contact.getAddresses()) {
                addPostalAddress(ops, 0, address);
        }
        
        for (Organization organization : image.contact.getOrganizations()) {
                addOrganization(ops, 0, organization);
        }
        
        for (InstantMessage message : image.contact.getInstantMessages()) {
                addIm(ops, 0, message);
        }
        
        for (FormattedName name : image.contact.getFormattedNames()) {
                addNickname(ops, 0, name);
        }
        
        for (String note : image.contact.getNotes()) {
                addNote(ops, 0, note);
        }
        
        for (ContactEvent event : image.contact.getEvents()) {
                addEvent(ops, 0, event);
        }
        
        for (RelationEntry relation : image.contact.getRelations()) {
                addRelation(ops, 0, relation);
        }
        
        // Entries from getAttachments are written as SIP address rows through addSipAddress.
        for (AddressEntry address : image.contact.getAttachments()) {
                addSipAddress(ops, 0, address);
        }
        
        for (String group : image.contact.getGroupNames()) {
                // getOrCreateGroup runs its own queries and, when needed, its own insert batch
                // right now, outside ops, so a new group exists even if the contact batch below
                // fails. A null id from it is still passed into the membership row.
                addGroupMembership(ops, context, 0, getOrCreateGroup(context, group));
        }
		

		// The batch is applied in one call. A failure is logged and returns false, as the contact
		// was not written.
		try {

			// ContactsContract.AUTHORITY routes the whole list to the contacts provider in one
			// call, which is what lets the back-references to index 0 resolve.
			context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);

		} catch (Exception e) {
			Logger.logDebugWithThrowable("adaffix", "restoreContact", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Adds one phone row when detail.getType() equals the decimal string of a ContactValueType
	 * code; getType() must not be null because equals is called on it. OTHER_PHONE and
	 * UNKNOWN_PHONE both map to TYPE_OTHER. A code that matches no branch leaves type at -1 and
	 * the detail is dropped without a row.
	 */
	private void addPhone(ArrayList<ContentProviderOperation> ops, int rawContactId, ContactDetail detail) {
    	int type = -1;
    	if (detail.getType().equals(Integer.toString(ContactValueType.PRIVATE_PHONE.getCode()))) {
        	type = Phone.TYPE_HOME;	
        } else if (detail.getType().equals(Integer.toString(ContactValueType.PRIVATE_MOBILE.getCode()))) {
        	type = Phone.TYPE_MOBILE;	
        } else if (detail.getType().equals(Integer.toString(ContactValueType.PRIVATE_FAX.getCode()))) {
        	type = Phone.TYPE_FAX_HOME;	
        } else if (detail.getType().equals(Integer.toString(ContactValueType.PRIVATE_PAGER.getCode()))) {
        	type = Phone.TYPE_PAGER;	
        } else if (detail.getType().equals(Integer.toString(ContactValueType.OTHER_PHONE.getCode()))) {
        	type = Phone.TYPE_OTHER;	
        } else if (detail.getType().equals(Integer.toString(ContactValueType.CALLBACK_PHONE.getCode()))) {
        	// Some branches from here store a bare integer as the Phone.TYPE value; it is written
        	// to the provider unchanged.
        	type =   8;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.CAR_PHONE.getCode()))) {
        	type =   9;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.COMPANY_MAIN_PHONE.getCode()))) {
        	type =   10;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.ISDN.getCode()))) {
        	type =   11;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.MAIN_PHONE.getCode()))) {
        	type =   12;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.OTHER_FAX.getCode()))) {
        	type =   13;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.RADIO.getCode()))) {
        	type =   14;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.TELEX.getCode()))) {
        	type =   15;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.TTY_TDD.getCode()))) {
        	type =  16;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.ASSISTANT_PHONE.getCode()))) {
        	type =   19;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.MMS.getCode()))) {
        	type =   20;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.BUSINESS_PHONE.getCode()))) {
        	type = Phone.TYPE_WORK;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.BUSINESS_MOBILE.getCode()))) {
        	type =   17;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.BUSINESS_FAX.getCode()))) {
        	type = Phone.TYPE_FAX_WORK;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.UNKNOWN_PHONE.getCode()))) {
        	type = Phone.TYPE_OTHER;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.BUSINESS_PAGER.getCode()))) {
        	type =   Phone.TYPE_WORK_PAGER;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.CUSTOM_PHONE.getCode()))) {
        	type = Phone.TYPE_CUSTOM;
        } else {
        	type = -1;
        }
    	// -1 marks an unmatched code; only TYPE_CUSTOM rows also carry the detail's label, because
    	// LABEL is the column the contacts contract reads for custom types.
    	if (type != -1) {
    		if (type == Phone.TYPE_CUSTOM) {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactId)
            		 .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            		 .withValue(Phone.TYPE, type)
            		 .withValue(Phone.NUMBER, detail.getValue())
            		 .withValue(Phone.LABEL, detail.getLabel())
            		 .build());
        	} else {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactId)
            		 .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            		 .withValue(Phone.TYPE, type)
            		 .withValue(Phone.NUMBER, detail.getValue())
            		 .build());
        	}
    	}
   	}
    /**
     * Maps five email codes the same way addPhone maps phone codes, writing the address into
     * Email.DATA; any other code produces no row, and only the custom branch writes getLabel.
     */
    private void addEmail(ArrayList<ContentProviderOperation> ops, int rawContactId, ContactDetail detail) {
    	int type = -1;
    	if (detail.getType().equals(Integer.toString(ContactValueType.PRIVATE_EMAIL.getCode()))) {
        	type = Email.TYPE_HOME;
    	} else if (detail.getType().equals(Integer.toString(ContactValueType.BUSINESS_EMAIL.getCode()))) {
        	type = Email.TYPE_WORK;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.EMAIL_OTHER.getCode()))) {
        	type = Email.TYPE_OTHER;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.EMAIL_CUSTOM.getCode()))) {	
        	type = Email.TYPE_CUSTOM;
        } else if (detail.getType().equals(Integer.toString(ContactValueType.EMAIL_MOBILE.getCode()))) {	
        	type = Email.TYPE_MOBILE;
        } else {
        	type = -1;
        }
    	if (type != -1) {
    		if (type == Email.TYPE_CUSTOM) {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(Email.RAW_CONTACT_ID, rawContactId)
            		 .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
            		 .withValue(Email.TYPE, type)
            		 .withValue(Email.DATA, detail.getValue())
            		 .withValue(Email.LABEL, detail.getLabel())
            		 .build());
        	} else {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(Email.RAW_CONTACT_ID, rawContactId)
            		 .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
            		 .withValue(Email.TYPE, type)
            		 .withValue(Email.DATA, detail.getValue())
            		 .build());
        	}
    	}
   	}
    /**
     * Unconditional: every URL string from the list becomes a website row, since nothing here
     * checks its value.
     */
    private void addWebsite(ArrayList<ContentProviderOperation> ops, int rawContactId, String url) {
    	ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
    		 .withValueBackReference(Website.RAW_CONTACT_ID, rawContactId)
    		 .withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
    		 .withValue(Website.TYPE, Website.TYPE_OTHER)
    		 .withValue(Website.URL, url)
    		 .build());
   	}
    /**
     * Maps four AddressType codes to postal types and adds nothing for others. The street comes
     * from Address2.streetOf, locality goes to CITY, the district value to NEIGHBORHOOD and
     * getAttention to POBOX; only the custom branch adds getNote as LABEL.
     */
    private void addPostalAddress(ArrayList<ContentProviderOperation> ops, int rawContactId, Address2 address) {
    	int type = -1;
    	if (address.getType().equals(Integer.toString(AddressType.PRIVATE.getCode()))) {
        	type = StructuredPostal.TYPE_HOME;
    	}  else if (address.getType().equals(Integer.toString(AddressType.BUSINESS.getCode()))) {
        	type = StructuredPostal.TYPE_WORK;  
         } else if (address.getType().equals(Integer.toString(AddressType.OTHER.getCode()))) {
        	 type = StructuredPostal.TYPE_OTHER;
         } else if (address.getType().equals(Integer.toString(AddressType.CUSTOM.getCode()))) {
        	 type = StructuredPostal.TYPE_CUSTOM;
         } else {
        	 type = -1;
         }
    	if (type != -1) {
    		if (type == StructuredPostal.TYPE_CUSTOM) {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactId)
            		 .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
            		 .withValue(StructuredPostal.TYPE, type)
            		 .withValue(StructuredPostal.STREET, Address2.streetOf(address))
            		 .withValue(StructuredPostal.REGION, address.getRegion())
            		 .withValue(StructuredPostal.COUNTRY, address.getCountry())
            		 .withValue(StructuredPostal.CITY, address.getLocality())
            		 .withValue(StructuredPostal.POSTCODE, address.getPostalCode())
            		 .withValue(StructuredPostal.NEIGHBORHOOD, address.getDistrictValue())
            		 .withValue(StructuredPostal.LABEL, address.getNote())
            		 .withValue(StructuredPostal.POBOX, address.getAttention())
            		 .build());
        	} else {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactId)
            		 .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
            		 .withValue(StructuredPostal.TYPE, type)
            		 .withValue(StructuredPostal.STREET, Address2.streetOf(address))
            		 .withValue(StructuredPostal.REGION, address.getRegion())
            		 .withValue(StructuredPostal.COUNTRY, address.getCountry())
            		 .withValue(StructuredPostal.CITY, address.getLocality())
            		 .withValue(StructuredPostal.POSTCODE, address.getPostalCode())
            		 .withValue(StructuredPostal.NEIGHBORHOOD, address.getDistrictValue())
            		 .withValue(StructuredPostal.POBOX, address.getAttention())
            		 .build());
        	}
    	}
   	}
    /**
     * Maps three OrganizationType codes; only TYPE_CUSTOM also writes getLabel. The back-reference
     * uses the literal index 0 rather than rawContactId; register always passes 0, so both name
     * the raw contact insert.
     */
    private void addOrganization(ArrayList<ContentProviderOperation> ops, int rawContactId, Organization organization) {
    	int type = -1;
    	if (organization.getType().equals(Integer.toString(OrganizationType.WORK.getCode()))) {
        	type = CommonDataKinds.Organization.TYPE_WORK;
    	}  else if (organization.getType().equals(Integer.toString(OrganizationType.OTHER.getCode()))) {
        	type = CommonDataKinds.Organization.TYPE_OTHER;  
         } else if (organization.getType().equals(Integer.toString(OrganizationType.CUSTOM.getCode()))) {
        	 type = CommonDataKinds.Organization.TYPE_CUSTOM;
         } else {
        	 type = -1;
         }
    	if (type != -1) {;
    		if (type == CommonDataKinds.Organization.TYPE_CUSTOM) {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
            		 .withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
            		 .withValue(CommonDataKinds.Organization.COMPANY, organization.getName())
            		 .withValue(CommonDataKinds.Organization.TITLE, organization.getTitle())
            		 .withValue(CommonDataKinds.Organization.JOB_DESCRIPTION, organization.getJobDescription())
            		 .withValue(CommonDataKinds.Organization.DEPARTMENT, organization.getDepartment())
           		 .withValue(CommonDataKinds.Organization.OFFICE_LOCATION, organization.getLocation())	
           		 .withValue(CommonDataKinds.Organization.SYMBOL, organization.getSymbol())	
           		 .withValue(CommonDataKinds.Organization.PHONETIC_NAME, organization.getPhoneticName())	
           		 .withValue(CommonDataKinds.Organization.TYPE, type)
           		 .withValue(CommonDataKinds.Organization.LABEL, organization.getLabel())
           		 .build());
        	} else {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
               		 .withValueBackReference(CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
               		 .withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
               		 .withValue(CommonDataKinds.Organization.COMPANY, organization.getName())
               		 .withValue(CommonDataKinds.Organization.TITLE, organization.getTitle())
               		 .withValue(CommonDataKinds.Organization.JOB_DESCRIPTION, organization.getJobDescription())
               		 .withValue(CommonDataKinds.Organization.DEPARTMENT, organization.getDepartment())
              		 .withValue(CommonDataKinds.Organization.OFFICE_LOCATION, organization.getLocation())	
              		 .withValue(CommonDataKinds.Organization.SYMBOL, organization.getSymbol())	
              		 .withValue(CommonDataKinds.Organization.PHONETIC_NAME, organization.getPhoneticName())	
              		 .withValue(CommonDataKinds.Organization.TYPE, type)
              		 .build());
        	}
    	}
   	}
    /**
     * Writes an IM row only when both the location code and the protocol code map. PROTOCOL_CUSTOM
     * and unknown protocols both yield -1, so those entries fail the guard below. Example: HOME
     * with PROTOCOL_SKYPE gives TYPE_HOME, Im.PROTOCOL_SKYPE and one row; HOME with
     * PROTOCOL_CUSTOM gives no row.
     */
    private void addIm(ArrayList<ContentProviderOperation> ops, int rawContactId, InstantMessage im) {
    	int type = -1;
    	int protocol = -1;
    	if (im.getLocation().equals(Integer.toString(LocationType.WORK.getCode()))) {
    		type = CommonDataKinds.Im.TYPE_WORK;
    	}  else if (im.getLocation().equals(Integer.toString(LocationType.HOME.getCode()))) {
    		type = CommonDataKinds.Im.TYPE_HOME;  
         } else if (im.getLocation().equals(Integer.toString(LocationType.OTHER.getCode()))) {
        	 type = CommonDataKinds.Im.TYPE_OTHER;
         } else if (im.getLocation().equals(Integer.toString(LocationType.CUSTOM.getCode()))) {
        	 type = CommonDataKinds.Im.TYPE_CUSTOM;
         } else {
        	 type = -1;
         }
    	if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_AIM.getCode()))) {
    		protocol = Im.PROTOCOL_AIM;
    	}  else if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_MSN.getCode()))) {
    		protocol = Im.PROTOCOL_MSN;  
         } else if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_YAHOO.getCode()))) {
        	 protocol = Im.PROTOCOL_YAHOO;
         } else if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_SKYPE.getCode()))) {
        	 protocol = Im.PROTOCOL_SKYPE;
         } else if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_QQ.getCode()))) {
        	 protocol = Im.PROTOCOL_QQ;
         } else if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_GOOGLE_TALK.getCode()))) {
        	 protocol = Im.PROTOCOL_GOOGLE_TALK;
         } else if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_ICQ.getCode()))) {
        	 protocol = Im.PROTOCOL_ICQ;
         } else if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_JABBER.getCode()))) {
        	 protocol = Im.PROTOCOL_JABBER;
         } else if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_NETMEETING.getCode()))) {
        	 protocol = Im.PROTOCOL_NETMEETING;
         } else if (im.getProtocol().equals(Integer.toString(ImProtocolType.PROTOCOL_CUSTOM.getCode()))) {
        	 protocol = -1;
         } else {
        	 protocol = -1;
         }
    	if (type != -1 && protocol != -1) {
    		if (protocol == -1) {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(CommonDataKinds.Im.RAW_CONTACT_ID, rawContactId)
            		 .withValue(Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE)
            		 .withValue(CommonDataKinds.Im.DATA, im.getHandle())
            		 .withValue(CommonDataKinds.Im.TYPE, type)
            		 .withValue(CommonDataKinds.Im.PROTOCOL, protocol)
            		 .withValue(CommonDataKinds.Im.LABEL, im.getLabel())
            		 .withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, im.getCustomProtocol())
           		 .build());
        	} else {
        		// The row carries handle, location type, protocol and label; LABEL is set here for
        		// every location type, not only TYPE_CUSTOM.
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
               		 .withValueBackReference(CommonDataKinds.Im.RAW_CONTACT_ID, rawContactId)
               		 .withValue(Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                		 .withValue(CommonDataKinds.Im.DATA, im.getHandle())
                		 .withValue(CommonDataKinds.Im.TYPE, type)
                		 .withValue(CommonDataKinds.Im.PROTOCOL, protocol)
                		 .withValue(CommonDataKinds.Im.LABEL, im.getLabel())
              		 .build());
        	}
    	}
   	}
    
	/**
	 * Stores each formatted name as a nickname row: NameType codes pick the nickname type, getText
	 * becomes NAME, and only the custom branch writes getPronunciation into LABEL. Unmatched codes
	 * add nothing.
	 */
	private void addNickname(ArrayList<ContentProviderOperation> ops, int rawContactId, FormattedName name) {
			int type = -1;
	    	if (name.getNameType().equals(Integer.toString(NameType.DEFAULT.getCode()))) {	
	        	type = Nickname.TYPE_DEFAULT;
	        } else if (name.getNameType().equals(Integer.toString(NameType.OTHER_NAME.getCode()))) {
	        	type = Nickname.TYPE_OTHER_NAME;	
	        } else if (name.getNameType().equals(Integer.toString(NameType.MAIDEN_NAME.getCode()))) {
	        	type = Nickname.TYPE_MAIDEN_NAME;	
	        } else if (name.getNameType().equals(Integer.toString(NameType.SHORT_NAME.getCode()))) {
	        	type = Nickname.TYPE_SHORT_NAME;	
	        } else if (name.getNameType().equals(Integer.toString(NameType.INITIALS.getCode()))) {
	        	type = Nickname.TYPE_INITIALS;	
	        } else if (name.getNameType().equals(Integer.toString(NameType.CUSTOM.getCode()))) {
	        	type = Nickname.TYPE_CUSTOM;	
	        } else {
	            type = -1;
	        }
	    	if (type != -1) {
	    		if (type == Nickname.TYPE_CUSTOM) {
	        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	            		 .withValueBackReference(Nickname.RAW_CONTACT_ID, rawContactId)
	            		 .withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
	            		 .withValue(Nickname.NAME, name.getText())
	            		 .withValue(Nickname.TYPE, type)
	            		 .withValue(Nickname.LABEL, name.getPronunciation())
	            		 .build());
	        	} else {
	        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	            		 .withValueBackReference(Nickname.RAW_CONTACT_ID, rawContactId)
	            		 .withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
	            		 .withValue(Nickname.NAME, name.getText())
	            		 .withValue(Nickname.TYPE, type)
	            		 .build());
	        	}
	    	}
	   	}
	/**
	 * Every note string gets its own note row; there is no type to map, so nothing is filtered
	 * out.
	 */
	private void addNote(ArrayList<ContentProviderOperation> ops, int rawContactId, String note) {
	    	ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	    		 .withValueBackReference(Note.RAW_CONTACT_ID, rawContactId)
	    		 .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
	    		 .withValue(Note.NOTE, note)
	    		 .build());
	   	}
	
	/**
	 * The event date goes into START_DATE exactly as getDate returns it, with no parsing or
	 * reformatting; only TYPE_CUSTOM events also carry getLabel, and unmatched codes add nothing.
	 */
	private void addEvent(ArrayList<ContentProviderOperation> ops, int rawContactId, ContactEvent event) {
		int type = -1;
		if (event.getType().equals(Integer.toString(SpecialDateType.ANNIVERSARY.getCode()))) {
			type = Event.TYPE_ANNIVERSARY;	
		} else if (event.getType().equals(Integer.toString(SpecialDateType.BIRTHDAY.getCode()))) {
			type = Event.TYPE_BIRTHDAY;	
		}  else if (event.getType().equals(Integer.toString(SpecialDateType.OTHER.getCode()))) {
			type = Event.TYPE_OTHER;		        	
		}  else if (event.getType().equals(Integer.toString(SpecialDateType.CUSTOM.getCode()))) {
			type = Event.TYPE_CUSTOM;  	
		}  else {
			type = -1;
		}
		if (type != -1) {
			if (type == Event.TYPE_CUSTOM) {
	    		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	        		 .withValueBackReference(Event.RAW_CONTACT_ID, rawContactId)
	        		 .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
	        		 .withValue(Event.START_DATE, event.getDate())
	        		 .withValue(Event.TYPE, type)
	        		 .withValue(Event.LABEL, event.getLabel())
	        		 .build());
	    	} else {
	    		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	        		 .withValueBackReference(Event.RAW_CONTACT_ID, rawContactId)
	        		 .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
	        		 .withValue(Event.START_DATE, event.getDate())
	        		 .withValue(Event.TYPE, type)
	        		 .build());
	    	}
		}
   	}

	/**
	 * Maps each RelationType code onto the Relation type of the same name; the relation's name
	 * goes to NAME, custom entries add getLabel, and unmatched codes add nothing.
	 */
	private void addRelation(ArrayList<ContentProviderOperation> ops, int rawContactId, RelationEntry relation) {
		int type = -1;
		if (relation.getType().equals(Integer.toString(RelationType.ASSISTANT.getCode()))) {
			type = Relation.TYPE_ASSISTANT;	
		} else if (relation.getType().equals(Integer.toString(RelationType.BROTHER.getCode()))) {
			type = Relation.TYPE_BROTHER;		        	
		} else if (relation.getType().equals(Integer.toString(RelationType.CHILD.getCode()))) {
			type = Relation.TYPE_CHILD;	
		} else if (relation.getType().equals(Integer.toString(RelationType.DOMESTIC_PARTNER.getCode()))) {
			type = Relation.TYPE_DOMESTIC_PARTNER;
		} else if (relation.getType().equals(Integer.toString(RelationType.FATHER.getCode()))) {
			type = Relation.TYPE_FATHER;
		} else if (relation.getType().equals(Integer.toString(RelationType.FRIEND.getCode()))) {
			type = Relation.TYPE_FRIEND;
		} else if (relation.getType().equals(Integer.toString(RelationType.MANAGER.getCode()))) {
			type = Relation.TYPE_MANAGER;
		} else if (relation.getType().equals(Integer.toString(RelationType.MOTHER.getCode()))) {
			type = Relation.TYPE_MOTHER;
		} else if (relation.getType().equals(Integer.toString(RelationType.PARENT.getCode()))) {
			type = Relation.TYPE_PARENT;
		} else if (relation.getType().equals(Integer.toString(RelationType.PARTNER.getCode()))) {
			type = Relation.TYPE_PARTNER;
		} else if (relation.getType().equals(Integer.toString(RelationType.REFERRED_BY.getCode()))) {
			type = Relation.TYPE_REFERRED_BY;
		} else if (relation.getType().equals(Integer.toString(RelationType.RELATIVE.getCode()))) {
			type = Relation.TYPE_RELATIVE;
		} else if (relation.getType().equals(Integer.toString(RelationType.SISTER.getCode()))) {
			type = Relation.TYPE_SISTER;
		} else if (relation.getType().equals(Integer.toString(RelationType.SPOUSE.getCode()))) {
			type = Relation.TYPE_SPOUSE;
		} else if (relation.getType().equals(Integer.toString(RelationType.CUSTOM.getCode()))) {
			type = Relation.TYPE_CUSTOM;  	
		}  else {
			type = -1;
		}
		if (type != -1) {
			if (type == Relation.TYPE_CUSTOM) {
	    		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	        		 .withValueBackReference(Relation.RAW_CONTACT_ID, rawContactId)
	        		 .withValue(Data.MIMETYPE, Relation.CONTENT_ITEM_TYPE)
	        		 .withValue(Relation.NAME, relation.getName())
	        		 .withValue(Relation.TYPE, type)
	        		 .withValue(Relation.LABEL, relation.getLabel())
	        		 .build());
	    	} else {
	    		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	        		 .withValueBackReference(Relation.RAW_CONTACT_ID, rawContactId)
	        		 .withValue(Data.MIMETYPE, Relation.CONTENT_ITEM_TYPE)
	        		 .withValue(Relation.NAME, relation.getName())
	        		 .withValue(Relation.TYPE, type)
	        		 .build());
	    	}
		}
   }
	
	/**
	 * AddressType2 codes select the SIP type; getStreet is written as the SIP address and, for
	 * custom entries only, getRegion as the label. Unmatched codes add nothing.
	 */
	private void addSipAddress(ArrayList<ContentProviderOperation> ops, int rawContactId, AddressEntry address) {
		int type = -1;
    	if (address.getType().equals(Integer.toString(AddressType2.HOME.getCode()))) {
        	type = SipAddress.TYPE_HOME;    		
    	} else if (address.getType().equals(Integer.toString(AddressType2.WORK.getCode()))) {
        	type = SipAddress.TYPE_WORK;	
    	} else if (address.getType().equals(Integer.toString(AddressType2.OTHER.getCode()))) {
        	  type = SipAddress.TYPE_OTHER;	
    	} else if (address.getType().equals(Integer.toString(AddressType2.CUSTOM.getCode()))) {
        	  type = SipAddress.TYPE_CUSTOM;	
    	} else {
        	  type = -1;
    	}
    	if (type != -1) {
    		if (type == SipAddress.TYPE_CUSTOM) {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(SipAddress.RAW_CONTACT_ID, rawContactId)
            		 .withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE)
            		 .withValue(SipAddress.SIP_ADDRESS, address.getStreet())
            		 .withValue(SipAddress.TYPE, type)
            		 .withValue(SipAddress.LABEL, address.getRegion())
            		 .build());
        	} else {
        		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
            		 .withValueBackReference(SipAddress.RAW_CONTACT_ID, rawContactId)
            		 .withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE)
            		 .withValue(SipAddress.SIP_ADDRESS, address.getStreet())
            		 .withValue(SipAddress.TYPE, type)
            		 .build());
        	}
    	}
   }
	
	/**
	 * Returns the row id of a visible, undeleted group titled exactly group, inserting one first
	 * when none exists. The new group is created visible with no account, which passes the
	 * DELETED=0 and GROUP_VISIBLE=1 filter in getGroupId, so the second lookup can find it. If the
	 * insert throws, the exception is only printed and the second lookup returns null.
	 */
	private String getOrCreateGroup(Context context, String group) {
		
    	String groupId = getGroupId(context, group);
    	
		if (groupId == null) {
		
		    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		    {
			    ops.add(ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
				   	.withValue(ContactsContract.Groups.TITLE, group)
				   	.withValue(ContactsContract.Groups.GROUP_VISIBLE, true)
				   	.withValue(ContactsContract.Groups.ACCOUNT_NAME, null)
				   	.withValue(ContactsContract.Groups.ACCOUNT_TYPE, null)			  				  				  		  	
			    	.build());
		    }
		
		    try{
		    	context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
    	}
		
    	// Runs on both paths, so an existing group costs one repeated query; either way the id
    	// comes from the same filtered query in the same string form.
    	groupId = getGroupId(context, group);
    	
    	return groupId;
    }
    
    /**
     * Reverse of getGroupId: scans the visible, undeleted groups for the row whose _ID string
     * equals groupId and returns its title, or null when the cursor is null or no row matches.
     * loadEntries calls it once per group membership row, and each call re-queries the groups
     * table.
     */
    private String getGroupTitle(Context context, String groupId) {
    	
    	Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null,
    			Groups.DELETED+"=? and " + Groups.GROUP_VISIBLE +"=?" , 
				new String[]{"0", "1"}, null);
    	if (cursor == null) {
    		return null;
    	}
    	cursor.moveToFirst();
		
    	String name = null;
    	
		// Loops by row count while advancing by hand; break skips moveToNext, so the cursor still
		// sits on the matched row when its title is read.
		for (int j=0; j<cursor.getCount(); j++) {
			String gId = cursor.getString(cursor.getColumnIndex(Groups._ID));
			if (gId.equals(groupId)) {
				name = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
				break;
			} else {
				cursor.moveToNext();
			}
		}
		
		cursor.close();
	
		return name;
    }

    
    /**
     * Linear scan for the first group whose title equals group exactly, case-sensitive; with
     * duplicate titles the first row the provider returns wins, and groups with a null title are
     * skipped. Returns null when nothing matches or the query gives no cursor.
     */
    private String getGroupId(Context context, String group) {
    	
    	Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null,
    			Groups.DELETED+"=? and " + Groups.GROUP_VISIBLE +"=?" , 
				new String[]{"0", "1"}, null);
    	if (cursor == null) {
    		return null;
    	}
    	cursor.moveToFirst();
		
    	String groupId = null;
    	
		for (int j=0; j<cursor.getCount(); j++) {
			String title = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
			if (title != null && title.equals(group)) {
				groupId = cursor.getString(cursor.getColumnIndex(Groups._ID));
				break;
			} else {
				cursor.moveToNext();
			}
		}
		
		cursor.close();
	
		return groupId;
    }
	
	
	/**
	 * Queues a membership row tying the raw contact at batch index rawContactId to the given group
	 * row id; nothing here checks that group is non-null.
	 */
	public void addGroupMembership(ArrayList<ContentProviderOperation> ops, Context context, int rawContactId, String group) {
	
    	ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	    		.withValueBackReference(GroupMembership.RAW_CONTACT_ID, rawContactId)
	    		.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
	    		.withValue(GroupMembership.GROUP_ROW_ID, group)
	    		.build());
	}
	
	/**
	 * Returns the first data row of the email MIME type whose DATA1 equals the given string, as a
	 * ContactLookup of row id, contact id and that DATA1 value. Phone.DATA1 and Data.DATA1 name
	 * the same generic column. Returns null when nothing matches, the cursor is null or the query
	 * throws, and the cursor is closed in every case.
	 */
	@Override
	public ContactLookup findEntry(Context context, String phone) {
		
		ContactLookup result = null;
		
		Cursor cursor = null;		
		
		try {
			
			String mimetype = Email.CONTENT_ITEM_TYPE;
			String[] emailSelectionArgs = new String[]{ mimetype, phone };
            String[] cols = new String[] {  Data._ID,  Data.CONTACT_ID,  Phone.DATA1 };
            // Both values go through selection arguments, so the input string is bound as a
            // literal and never spliced into the SQL text.
            String emailselection = Data.MIMETYPE + "=? AND " + Phone.DATA1 + "=?";
			
 			cursor = context.getContentResolver().query(Data.CONTENT_URI,
					cols,
					emailselection, emailSelectionArgs, null);
			// A false moveToFirst means no match; only the first row is read even if several data
			// rows hold the same value.
			if (cursor != null && cursor.moveToFirst()) {
				
				int idx = cursor.getColumnIndex( Data._ID);
				int cidx = cursor.getColumnIndex( Data.CONTACT_ID);
				int nameIdx = cursor.getColumnIndex( Data.DATA1);
 				
				int id = cursor.getInt(idx);
				int cid = cursor.getInt(cidx);
 				String name = cursor.getString(nameIdx);
				
				result = new ContactLookup(id, cid,  name);
			}
			
		} catch (Exception e) {
			Logger.logDebugWithThrowable("adaffix" , "find phone" , e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.logDebugWithThrowable("adaffix" , "close" , e);
				}
			}
		}
		
		return result;
	}

	/**
	 * Resolves the given string through PhoneLookup, which matches it against stored phone
	 * numbers, and returns the first hit with its _ID, lookup key, display name and number; the
	 * second constructor argument is fixed at 0. Returns null when there is no match or on any
	 * exception.
	 */
	@Override
	public ContactLookup loadEntry(Context context, String id) {
		
		ContactLookup result = null;
		
		Cursor cursor = null;
		
		try {
		
			// Uri.encode keeps characters such as '+', '#' or '/' in the number from being read as
			// URI syntax when it is appended as a path segment.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,  Uri.encode(id));
			String[] projection = new String[] {
		   			Phone._ID,
		   			PhoneLookup.LOOKUP_KEY,
		   			PhoneLookup.NUMBER,
		   			PhoneLookup.DISPLAY_NAME
 		   	};
 			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				
				int idIdx = cursor.getColumnIndex(Phone._ID);
				int lookupIdx = cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY);
				int nameIdx = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				int phoneIdx = cursor.getColumnIndex(PhoneLookup.NUMBER);
				
				int contactId = cursor.getInt(idIdx);
				String lookup = cursor.getString(lookupIdx);
  				String name = cursor.getString(nameIdx);
				String phone = cursor.getString(phoneIdx);
				
				result = new ContactLookup(contactId, 0, lookup, name, phone);
			}
			
		} catch (Exception e) {
			Logger.logDebugWithThrowable("adaffix" ,"find phone" , e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.logDebugWithThrowable("adaffix" , "close" , e);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Builds one ContactLookup per phone number of each contact that has one, ordered by display
	 * name. Example: contact A with two typed numbers and contact B with one give three entries,
	 * A's two sharing contact id, lookup key and name. Returns null, not an empty list, when
	 * nothing is collected; a throw midway keeps the entries already added.
	 */
	@Override
	public List<ContactLookup> getEntries(Context context) {
		
		List<ContactLookup> providerResults = new ArrayList<ContactLookup>();
		
		// Get all contacts that have a phone number
		Logger.logDebug("adaffix","get all contacts");
		Cursor cursor = null;
		
		try {

			String[] cols = new String[] {  Contacts._ID,  
					Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME
			};
		
			// HAS_PHONE_NUMBER='1' limits the per-contact loadPhones query to contacts with
			// numbers; COLLATE LOCALIZED sorts names by the device locale.
			cursor = context.getContentResolver().query(Contacts.CONTENT_URI, 
					cols, 
					Contacts.HAS_PHONE_NUMBER + "='1'", 
					null, 
					Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			if (cursor != null && cursor.moveToFirst()) {

				int contactIdIdx = cursor.getColumnIndex(Contacts._ID);
				int lookupIdx = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
				int dispIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
				do {
					// retrieve column value of contact ID
				   	int contactId = Integer.parseInt(cursor.getString(contactIdIdx));
				   	// retrieve column value of lookup key
					String lookupKey = cursor.getString(lookupIdx);
					// retrieve column value of display name
					String displayName = cursor.getString(dispIdx);
					// load the phone numbers of this contact
					Contact2 contactData = new Contact2();
					// One extra query per contact fills contactData with its phone details; rows
					// that loadPhones skips produce no entries here.
					loadPhones(context, contactId, contactData);
					if (contactData.getDetails() != null) {
						for (ContactDetail contactDetail : contactData.getDetails()) {
							ContactLookup result = new ContactLookup(contactId, 0, lookupKey, displayName, contactDetail.getValue());
							providerResults.add(result);
						}
				    }
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Logger.logDebugWithThrowable("adaffix" ,"get all contacts" , e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.logDebugWithThrowable("adaffix" , "close" , e);
				}
			}
		}

		Logger.logDebug("adaffix", "list.size():" + providerResults.size());
		
		if (providerResults.size() == 0) return null;

		return providerResults;
	}
	
	/**
	 * Reads every row of the Data table, all MIME types and contacts at once, into BackupContact
	 * objects holding the ids, MIME type, data version and DATA1 to DATA14 as strings. Group
	 * membership rows have DATA1 replaced by the group title so a restore can find or create the
	 * group by name. Any failure is logged and rethrown as a plain Exception carrying the original
	 * message.
	 */
	@Override
	public ArrayList<BackupContact> loadEntries(Context context) throws Exception {

		ArrayList<BackupContact> result = new ArrayList<BackupContact>();
		// Timings are logged in whole seconds: integer division by 1000 truncates, so 1999 ms logs
		// as 1.
		long t = System.currentTimeMillis();
		long loopStart;
		Cursor cursor = null;
		try {
			
			// Phone.DATA1 to DATA14 are the same generic column names as Data.DATA1 to DATA14, so
			// this projection reads the payload of every MIME type, not just phones.
			String[] projection = new String[] {
					Data._ID, 
					Phone.CONTACT_ID,
					Data.MIMETYPE,
					Data.DATA_VERSION,
	                Phone.DATA1,
	                Phone.DATA2,
	                Phone.DATA3,
	                Phone.DATA4,
	                Phone.DATA5,
	                Phone.DATA6,
	                Phone.DATA7,
	                Phone.DATA8,
	                Phone.DATA9,
	                Phone.DATA10,
	                Phone.DATA11,
	                Phone.DATA12,
	                Phone.DATA13,
	                Phone.DATA14
            };
			
			cursor = context.getContentResolver().query(Data.CONTENT_URI, projection, null, null, null);

			Logger.logDebug("tester", "time 4 query = " + (System.currentTimeMillis() - t) / 1000);
			loopStart = System.currentTimeMillis();
			
			// if record available
		    if (cursor != null) {
            
		    	// getColumnIndex returns -1 for a column the cursor lacks; each field below is
		    	// read only when its index is above -1.
		    	int idIdx = cursor.getColumnIndex(Data._ID);
 		    	int contactIdIdx = cursor.getColumnIndex(Data.CONTACT_ID);
 		    	int mimeTypeIdx = cursor.getColumnIndex(Data.MIMETYPE);
		    	int dataVersionIdx = cursor.getColumnIndex(Data.DATA_VERSION);
		    	int data1Idx = cursor.getColumnIndex(Data.DATA1);
		    	int data2Idx = cursor.getColumnIndex(Data.DATA2);
		    	int data3Idx = cursor.getColumnIndex(Data.DATA3);
		    	int data4Idx = cursor.getColumnIndex(Data.DATA4);
		    	int data5Idx = cursor.getColumnIndex(Data.DATA5);
		    	int data6Idx = cursor.getColumnIndex(Data.DATA6);
		    	int data7Idx = cursor.getColumnIndex(Data.DATA7);
		    	int data8Idx = cursor.getColumnIndex(Data.DATA8);
		    	int data9Idx = cursor.getColumnIndex(Data.DATA9);
		    	int data10Idx = cursor.getColumnIndex(Data.DATA10);
		    	int data11Idx = cursor.getColumnIndex(Data.DATA11);
		    	int data12Idx = cursor.getColumnIndex(Data.DATA12);
		    	int data13Idx = cursor.getColumnIndex(Data.DATA13);
		    	int data14Idx = cursor.getColumnIndex(Data.DATA14);
		    	
		    	if (cursor.moveToFirst()) {
			    	// Loops until past the last row; moveToNext at the end of the body is the only
			    	// advance, so every path through the body must reach it.
			    	while(!cursor.isAfterLast()) {
			
			    		// A fresh BackupContact per data row: the result has one entry per
			    		// provider row, not per contact, and several entries can share a contact
			    		// id.
			    		BackupContact bkpContact = new BackupContact();
			    		boolean isGroupMembership = false;
			    		
			    		if (idIdx > -1) {
		    	    		String id = cursor.getString(idIdx);
		    	    		if(id != null){
		    	    			// Integer.parseInt throws NumberFormatException on a non-numeric
		    	    			// id, which ends the whole read through the catch below.
		    	    			bkpContact.setId(Integer.parseInt(id));
			    	         }
		    	    	}   
		    	    	if (contactIdIdx > -1) {
		    	    		String id = cursor.getString(contactIdIdx);
		    	    		if(id != null){
		    	    			bkpContact.setContactId(Integer.parseInt(id));
			    	         }
		    	    	}
		    	    	if (mimeTypeIdx > -1) {
		    	    		String mimeType = cursor.getString(mimeTypeIdx);
		    	    		// Sets the flag the DATA1 branch reads, so it has to be decided before
		    	    		// DATA1 is handled.
		    	    		if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
		    	    			isGroupMembership = true;
		    	    		}
		    	    		if(mimeType != null){
		    	    			bkpContact.setMimeType(mimeType);
			    	         }
		    	    	}
		    	    	if (dataVersionIdx > -1) {
		    	    		String dataVersion = cursor.getString(dataVersionIdx);
		    	    		if(dataVersion != null){
		    	    			bkpContact.setDataVersion(Integer.parseInt(dataVersion));
			    	         }
			    	    }
		    	    	if (data1Idx > -1) {
			    	    	String data1 = cursor.getString(data1Idx);
			    	    	if(data1 != null){
			    	    		// group memberships are stored by group title instead of row id
			    	    		if (isGroupMembership) {
			    	    			// getGroupTitle returns null for a hidden, deleted or missing
			    	    			// group; null is then passed to setData1, and the row is kept
			    	    			// only if another data field is set.
			    	    			data1 = getGroupTitle(context, data1);
			    	    		}
			    	    		bkpContact.setData1(data1);
			    	         }
		    	    	}
		    	    	if (data2Idx > -1) {
		    	    		String data2 = cursor.getString(data2Idx);
		    	    		if(data2 != null){
			    	    		bkpContact.setData2(data2);
			    	         }
		    	    	}
		    	    	if (data3Idx > -1) {
		    	    		String data3 = cursor.getString(data3Idx);
		    	    		if(data3 != null){
		    	    			bkpContact.setData3(data3);
			    	         }
		    	    	}
		    	    	if (data4Idx > -1) {
		    	    		String data4 = cursor.getString(data4Idx);
		    	    		if(data4 != null){
		    	    			bkpContact.setData4(data4);
			    	         }
             	    	}
		    	    	if (data5Idx > -1) {
		    	    		String data5 = cursor.getString(data5Idx);
		    	    		if(data5 != null){
		    	    			bkpContact.setData5(data5);
			    	         }
	           	    	}
		    	    	if (data6Idx > -1) {
		    	    		String data6 = cursor.getString(data6Idx);
		    	    		if(data6 != null){
		    	    			bkpContact.setData6(data6);
			    	         }
	        	    	}
		    	    	if (data7Idx > -1) {
		    	    		String data7 = cursor.getString(data7Idx);
		    	    		if(data7 != null){
		    	    			bkpContact.setData7(data7);
			    	         }
	     	    	  	}
		    	    	if (data8Idx > -1) {
		    	    		String data8 = cursor.getString(data8Idx);
		    	    		if(data8 != null){
		    	    			bkpContact.setData8(data8);
			    	         }
	           	    	}
		    	    	if (data9Idx > -1) {
		    	    		String data9 = cursor.getString(data9Idx);
		    	    		if(data9 != null){
		    	    			bkpContact.setData9(data9);
			    	         }
	        	    	}
		    	    	if (data10Idx > -1) {
		    	    		String data10 = cursor.getString(data10Idx);
		    	    		if(data10 != null){
		    	    			bkpContact.setData10(data10);
			    	         }
		    	    	}
		    	    	if (data11Idx > -1) {
		    	    		String data11 = cursor.getString(data11Idx);
		    	    		if(data11 != null){
		    	    			bkpContact.setData11(data11);
			    	         }
	    	    	    }
		    	    	if (data12Idx > -1) {
		    	    		String data12 = cursor.getString(data12Idx);
		    	    		if(data12 != null){
		    	    			bkpContact.setData12(data12);
			    	         }
	    	    	    }
		    	    	if (data13Idx > -1) {
		    	    		String data13 = cursor.getString(data13Idx);
		    	    		if(data13 != null){
		    	    			bkpContact.setData13(data13);
			    	         }
	    	    	    }
		    	    	if (data14Idx > -1) {
		    	    		String data14 = cursor.getString(data14Idx);
		    	    		if(data14 != null){
		    	    			bkpContact.setData14(data14);
			    	         }
	           	    	}

			    		// Keeps the row only when at least one data field was set; ids, MIME type
			    		// and version alone do not count.
			    		if (bkpContact.getData1() != null || bkpContact.getData2() != null || bkpContact.getData3() != null ||
			    				bkpContact.getData4() != null || bkpContact.getData5() != null || bkpContact.getData6() != null ||
			    				bkpContact.getData7() != null || bkpContact.getData8() != null || bkpContact.getData9() != null ||
			    				bkpContact.getData10() != null || bkpContact.getData11() != null || bkpContact.getData12() != null ||
			    				bkpContact.getData13() != null || bkpContact.getData14() != null) {
			    			result.add(bkpContact);
			    			Logger.logDebug("ContactApi", "Backup Contact item: " + bkpContact.toString()+"\n");
			    		}
	  	        		cursor.moveToNext();
			    	}
		    	}
		    }
		} catch (Exception e) {
			Logger.logDebugWithThrowable("adaffix" , "getAllContactsForBackup Exception" , e);
			// Only the message is carried over; the caught exception is not attached as the cause.
			throw new Exception(e.getMessage());
			
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.logDebugWithThrowable("adaffix" , "close" , e);
				}
			}
		}

		// Reached only when the try completes, since the catch always throws, so loopStart has
		// been assigned.
		Logger.logDebug("tester", "time after loop = " + (System.currentTimeMillis() - loopStart) / 1000);
		
		return result;
	}
	
	/**
	 * Appends one ContactDetail per phone row of contactId whose TYPE parses as an integer and
	 * whose number is non-empty. Five common types map to matching ContactValueType names; any
	 * other parsed type becomes UNKNOWN_PHONE. A missing, empty or non-numeric TYPE gives -1 and
	 * the row is skipped. Failures are logged, not thrown, so the contact keeps only the details
	 * read before the error.
	 */
	private void loadPhones(Context context, int contactId, Contact2 contact) {

		Cursor cursor = null;		
		
		try {

			// The id is concatenated into the selection; being an int, it always forms a plain
			// numeric comparison.
			cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,
	                Data.CONTACT_ID + " = " + contactId, null, null);

		    if (cursor != null) {
		    	
		    	int phoneTypeIdx = cursor.getColumnIndex(CommonDataKinds.Phone.TYPE);
				int phoneValueIdx = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
				
				if (cursor.moveToFirst()) {
				 	
	 				String ty = null;
	 	 			String va = null;
					
		 			do {
		
		  				ContactDetail detail = new ContactDetail();
		 			
		 				int phoneType = -1;
					    ty = cursor.getString(phoneTypeIdx);
				    	if (ty != null) {
				    		if (ty.length() > 0) {
				    			  try{
				    				  phoneType = Integer.parseInt(ty);
							      } catch (Exception e) {
							    	  phoneType = -1;
							      }
				    		}
				    	}
			    		
				    	
				    	// Example: Phone.TYPE_MOBILE gives PRIVATE_MOBILE; any other parsed type
				    	// such as an assistant number falls to default and becomes UNKNOWN_PHONE;
				    	// the -1 case also hits default but is dropped by the check below.
				    	switch (phoneType) {
				    		case Phone.TYPE_HOME:
					    		detail.setType(ContactValueType.PRIVATE_PHONE.toString());		
					        	break;	
				    		case Phone.TYPE_MOBILE:
					    		detail.setType(ContactValueType.PRIVATE_MOBILE.toString());		
					        	break;	
				    		case Phone.TYPE_WORK:
					    		detail.setType(ContactValueType.BUSINESS_PHONE.toString());		
					        	break;	
				    		case Phone.TYPE_FAX_WORK:
					    		detail.setType(ContactValueType.BUSINESS_FAX.toString());		
					        	break;	
				    		case Phone.TYPE_FAX_HOME:
					    		detail.setType(ContactValueType.PRIVATE_FAX.toString());		
					        	break;	
					     default:
					    	 	detail.setType(ContactValueType.UNKNOWN_PHONE.toString());		
							break;	
				    	}       
					
				    	// The number is read only for parsed types, so a row with an unusable type
				    	// never becomes a detail.
				    	if (phoneType != -1) {
				    		va = cursor.getString(phoneValueIdx);
				    		if (va != null) {
				    			if (va.length() > 0) {
				    				
						    		// The number is fetched from the cursor again; it is the same
						    		// value already checked in va.
						    		detail.setValue(cursor.getString(phoneValueIdx));		
						    		Contact2.addDetail(contact, detail);
				    			}			    		
				    		}	
				    	}        	
		  			} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Logger.logDebugWithThrowable("adaffix" ,"get phone" , e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.logDebugWithThrowable("adaffix" , "close" , e);
				}
			}
		}

		return;		    		
	}	
}
