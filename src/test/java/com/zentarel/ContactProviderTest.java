/*
 * Checks phone-number lookup in ContactProvider against one contact added to the registered
 * contacts provider, with READ_CONTACTS granted. One test finds the contact by its number written
 * without spaces and then reloads it by the returned id. The other gets null for a number no
 * contact has.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.bridebex.caller.id.testutil.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ContactProviderTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.register();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneProviders.addContact(app, "Jane", "Doe", "+45 12 34 56 78");
	}

	@Test
	public void contactIsFoundByItsNumberInAnotherForm() {
		ContactLookup found = ContactProvider.getInstance().getContactByPhone(app, "+4512345678");

		assertEquals("Jane Doe", found.getName());
		ContactItem item = ContactProvider.getInstance().getContactItem(app, found.getId());
		assertEquals("Jane Doe", item.getName());
		// The stored number keeps its spaces. The lookup therefore matched a differently formatted
		// string, and the item returns the number as stored.
		assertEquals("+45 12 34 56 78", item.getPhones().get(0).getNumber());
	}

	@Test
	public void unknownNumberFindsNoContact() {
		// This differs from the stored number in its digits, not only in its format.
		assertNull(ContactProvider.getInstance().getContactByPhone(app, "+4587654321"));
	}
}
