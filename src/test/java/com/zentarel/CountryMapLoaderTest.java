/*
 * Checks that CountryMapLoader's two maps agree in both directions for two countries: ISO code to
 * dialling code, and dialling code back to ISO code.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryMapLoaderTest {

	@Test
	public void mapsIsoCodesToDialCodesAndBack() {
		CountryMapLoader loader = new CountryMapLoader();

		assertEquals(Integer.valueOf(45), loader.getCountryCodes().get("dk"));
		assertEquals(Integer.valueOf(44), loader.getCountryCodes().get("gb"));
		int denmark = 45;
		assertEquals("dk", loader.getIsoCodes().get(denmark));
		// Both maps are filled by the constructor, with no separate load call.
		assertEquals("gb", loader.getIsoCodes().get(44));
	}
}
