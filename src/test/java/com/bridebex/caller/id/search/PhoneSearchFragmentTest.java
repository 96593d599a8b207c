/*
 * Opens MainActivity from VIEW deep links, waits for the number search fragment, then drives the
 * search bar, the history list and the country picker, and reads the intents the search starts
 * toward the caller screen. The activity field is set by open(), and shown(), searchTyped() and
 * callerScreen() all depend on it, so each test must call open() first. callerScreen() uses the
 * ServerRule to wait until a started intent targets the caller screen. Before each test the phone
 * providers are registered and contacts permission is granted, and after each test the SDK's held
 * screen is cleared.
 */
package com.bridebex.caller.id.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.zentarel.CountryPickerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.ServerRule;

/**
 * The number search screen as its deep links open it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSearchFragmentTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Taken when the field is initialised, so setUp and the helpers all use the same application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	@Before
	public void setUp() {
		PhoneProviders.register();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	/** The SDK keeps the screen that started it; the next test's app must not reach this one. */
	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	/**
	 * The fragment can appear only after looper work has run, so open polls for it instead of
	 * reading it right after setup.
	 */
	private Fragment open(String link) throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		idleUntil(() -> shown() instanceof PhoneSearchFragment);
		return shown();
	}

	private Fragment shown() {
		// Returns the fragment now in the container, or null before one is added.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Checks the condition first, so one that already holds returns without idling; otherwise it
	 * idles the main looper and sleeps 5 ms so work on other threads can post back, and it fails
	 * once 10000 ms have passed.
	 */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Types a number into the search bar and taps the loupe; returns the screen the search opened. */
	private Intent searchTyped(String number) throws Exception {
		((EditText) activity.findViewById(R.id.include_search_bar_et)).setText(number);
		activity.findViewById(R.id.include_search_bar_loupe_iv).performClick();
		return callerScreen();
	}

	/** Runs the search until it opens the caller screen, and returns that intent. */
	private Intent callerScreen() throws Exception {
		// A one-element array, because the lambda cannot assign a local, and it keeps the match
		// across repeated checks.
		Intent[] found = new Intent[1];
		server.await(() -> {
			// Each check takes one started intent off the list, so intents for other screens are
			// dropped while waiting.
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Intents with no component, such as implicit ones, are skipped before the class name
			// is read.
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(CallerIdActivity.class.getName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void deepLinkSearchFindsAContactAndKeepsItInTheHistory() throws Exception {
		PhoneProviders.addContact(app, "Jane", "Doe", "+45 12 34 56 78");

		open("https://example.org/phone-number-index/4512345678");
		// The contact was saved with spaces, yet it still matches the digits in the link.
		assertTrue(callerScreen().getBooleanExtra("isInContacts", false));

		RecyclerView history = activity.findViewById(R.id.contact_phone_picker_recyclerView);
		// Waits for exactly one history row and for its view holder to be laid out, since the long
		// click needs the row's view.
		idleUntil(() -> history.getAdapter().getItemCount() == 1 && history.findViewHolderForAdapterPosition(0) != null);
		history.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		// Confirming removal in the dialog must empty the history at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogSearchRemoveEntryRemove).performClick();
		assertEquals(0, history.getAdapter().getItemCount());
	}

	@Test
	@Config(qualifiers = "fr")
	public void withNoSimOrLocaleCountryASearchUsesTheBritishPrefix() throws Exception {
		open("https://example.org/main");

		Intent shown = searchTyped("2079460000");

		assertEquals(6, shown.getIntExtra("screen_type", 0));
		// The message shows the actual search JSON if the prefix is missing.
		assertTrue(shown.getStringExtra("search"), shown.getStringExtra("search").contains("+442079460000"));
	}

	@Test
	public void chosenCountryGivesThePrefixAndIsKept() throws Exception {
		open("https://example.org/main");

		activity.findViewById(R.id.include_search_flag_spinner_ll).performClick();
		// Typing the filter "Denm" must narrow the picker to one row before the row is tapped.
		idleUntil(() -> shown() instanceof CountryPickerFragment);
		((EditText) shown().getView().findViewById(R.id.include_search_bar_et)).setText("Denm");
		RecyclerView countries = shown().getView().findViewById(R.id.countryPickerRecyclerView);
		idleUntil(() -> countries.getAdapter().getItemCount() == 1 && countries.findViewHolderForAdapterPosition(0) != null);
		countries.findViewHolderForAdapterPosition(0).itemView.performClick();
		idleUntil(() -> shown() instanceof PhoneSearchFragment);

		Intent shown = searchTyped("11223344");
		assertTrue(shown.getStringExtra("search").contains("+4511223344"));
		// A fresh SearchUtil reads "dk" from the cache, so the chosen country outlasts the screen.
		assertEquals("dk", new SearchUtil(activity).getCache().getCountry());
	}
}
