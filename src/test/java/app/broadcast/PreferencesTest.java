/*
 * Checks that Preferences picks its consent texts by the device language under Robolectric. A
 * Bulgarian locale gets Bulgarian texts, while a German locale falls back to the English ones.
 * Each test sets the locale through the Config qualifiers and reads the shared instance's
 * consentStrings.
 */
package app.broadcast;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	@Config(qualifiers = "bg")
	public void bulgarianDeviceGetsTheBulgarianConsentTexts() {
		// The instance is built from the test application, so its texts come from that
		// application's resources under the locale the qualifier sets.
		Preferences.ConsentStrings strings = Preferences.getInstance(RuntimeEnvironment.getApplication()).consentStrings;
		assertEquals("Благодарим, че изтеглихте това приложение", strings.welcomeTitle);
		assertEquals("приемете", strings.agreeButton);
	}

	@Test
	@Config(qualifiers = "de")
	public void otherLanguagesFallBackToEnglish() {
		Preferences.ConsentStrings strings = Preferences.getInstance(RuntimeEnvironment.getApplication()).consentStrings;
		assertEquals("Thank you for downloading this app", strings.welcomeTitle);
		assertEquals("agree", strings.agreeButton);
	}
}
