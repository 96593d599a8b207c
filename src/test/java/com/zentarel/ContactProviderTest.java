package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.RuntimeEnvironment;

import com.bridebex.caller.id.testutil.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactProviderTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.register();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.GIVEN_NAME, "Jane").withValue(StructuredName.FAMILY_NAME, "Doe").build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, "+45 12 34 56 78").withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	@Test
	public void contactIsFoundByItsNumberInAnotherForm() {
		ContactLookup found = ContactProvider.getInstance().getContactByPhone(app, "+4512345678");

		assertEquals("Jane Doe", found.getName());
		ContactItem item = ContactProvider.getInstance().getContactItem(app, found.getId());
		assertEquals("Jane Doe", item.getName());
		assertEquals("+45 12 34 56 78", item.getPhones().get(0).getNumber());
	}

	@Test
	public void unknownNumberFindsNoContact() {
		assertNull(ContactProvider.getInstance().getContactByPhone(app, "+4587654321"));
	}
}
