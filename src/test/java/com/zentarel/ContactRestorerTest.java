package com.zentarel;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Base64;

/**
 * The restore record rules: each field of a backed-up record lands in its own place of the contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRestorerTest {

	/** A record as the server returns it: Base64 of URL-encoded name=value; pairs. */
	static String record(String... pairs) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			text.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append(';');
		}
		return Base64.getEncoder().encodeToString(text.toString().getBytes("UTF-8"));
	}

	static Contact2 restore(String record) throws Exception {
		JSONObject body = new JSONObject().put("ret", 0).put("dataend", true).put("contactid", "1")
				.put("totalcount", "1").put("data", new JSONArray().put(record));
		String reply = new JSONObject().put("command", new JSONObject().put("contactr", body)).toString();
		return new ContactRestorer(ContactRetrieveResponse.parse(reply)).parseContacts().getContacts().get(0);
	}

	@Test
	public void eachFieldLandsInItsPlace() throws Exception {
		Contact2 c = restore(record("ctype", "entry",
				"ctype", "person", "prefix", "Dr", "first", "Ann", "middle", "Mary", "last", "Lee", "suffix", "Jr",
				"ctype", "address", "atype", "custom", "street", "1 High St", "city", "Leeds", "zip", "LS1",
				"state", "Yorkshire", "country", "UK", "pbox", "PO 9", "neighborhood", "Centre", "label", "Studio",
				"ctype", "phone_custom", "label", "Boat", "data", "+44 20 7946 0001",
				"ctype", "messenger", "mtype", "business", "ptype", "skype", "plabel", "Work chat", "name", "ann.lee",
				"ctype", "organization", "otype", "business", "company", "Acme", "title", "Engineer",
				"ctype", "event", "etype", "birthday", "date", "1980-02-03",
				"ctype", "url_private", "data", "https://ann.example",
				"ctype", "sipaddress", "stype", "business", "data", "ann@sip.example",
				"ctype", "group", "data", "Friends"));

		// the structured name in the slots the store writes out
		assertEquals("Dr", Contact2.getCity(c));
		assertEquals("Ann", Contact2.getName(c));
		assertEquals("Mary", Contact2.getNickname(c));
		assertEquals("Lee", Contact2.getPhone(c));
		assertEquals("Jr", Contact2.getZip(c));

		Address2 a = c.getAddresses().get(0);
		assertEquals(Integer.toString(AddressType.CUSTOM.getCode()), a.getType());
		assertEquals("1 High St", a.getStreet());
		assertEquals("Leeds", a.getLocality());
		assertEquals("LS1", a.getPostalCode());
		assertEquals("Yorkshire", a.getRegion());
		assertEquals("UK", a.getCountry());
		assertEquals("PO 9", a.getAttention());
		assertEquals("Centre", a.getDistrictValue());
		assertEquals("Studio", a.getNote());

		ContactDetail phone = c.getDetails().get(0);
		assertEquals(Integer.toString(ContactValueType.CUSTOM_PHONE.getCode()), phone.getType());
		assertEquals("Boat", phone.getLabel());
		assertEquals("+44 20 7946 0001", phone.getValue());

		InstantMessage im = c.getInstantMessages().get(0);
		assertEquals("ann.lee", im.getHandle());
		assertEquals(Integer.toString(LocationType.WORK.getCode()), im.getLocation());
		assertEquals(Integer.toString(ImProtocolType.PROTOCOL_SKYPE.getCode()), im.getProtocol());
		assertEquals("Work chat", im.getLabel());

		Organization o = c.getOrganizations().get(0);
		assertEquals("Acme", o.getName());
		assertEquals("Engineer", o.getTitle());
		assertEquals(Integer.toString(OrganizationType.WORK.getCode()), o.getType());

		assertEquals(Integer.toString(SpecialDateType.BIRTHDAY.getCode()), c.getEvents().get(0).getType());
		assertEquals("1980-02-03", c.getEvents().get(0).getDate());
		assertEquals("https://ann.example", c.getWebUrls().get(0));
		assertEquals("ann@sip.example", c.getAttachments().get(0).getStreet());
		assertEquals(Integer.toString(AddressType2.WORK.getCode()), c.getAttachments().get(0).getType());
		assertEquals("Friends", c.getGroupNames().get(0));
	}
}
