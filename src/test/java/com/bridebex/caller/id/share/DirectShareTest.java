/*
 * Checks the direct-share path. SampleChooserTargetService offers chooser targets that point at
 * SendMessageActivity, and a target's extras preselect its contact there. A share without those
 * extras makes SendMessageActivity ask SelectContactActivity for a contact by result. The share
 * helper builds the ACTION_SEND text intent that both tests start from. The second test also
 * recreates the activity to check that the picked contact survives.
 */
package com.bridebex.caller.id.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.service.chooser.ChooserTarget;
import android.widget.ListView;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectShareTest {

	/**
	 * Builds a plain-text ACTION_SEND intent with the text under EXTRA_TEXT, shaped like a share
	 * from another app.
	 */
	private static Intent share(String text) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	@Test
	public void chooserTargetSendsTheTextToItsSampleContact() {
		SampleChooserTargetService service = Robolectric.setupService(SampleChooserTargetService.class);
		// The component name passed in is the target activity; the filter argument is left null.
		List<ChooserTarget> targets = service.onGetChooserTargets(new ComponentName(service, SendMessageActivity.class), null);
		assertEquals(3, targets.size());
		// Index 1 of the three targets is expected to be 'Ben'. That target's extras are what tie
		// the share to the contact.
		ChooserTarget second = targets.get(1);
		assertEquals("Ben", second.getTitle());
		assertEquals(SendMessageActivity.class.getName(), second.getComponentName().getClassName());

		// Merging the target's extras into the share intent mimics what the system chooser does
		// when a direct-share target is picked.
		Intent intent = share("hello").putExtras(second.getIntentExtras());
		SendMessageActivity activity = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
		assertEquals("Ben", ((TextView) activity.findViewById(R.id.send_message_contact)).getText().toString());
		assertEquals("hello", ((TextView) activity.findViewById(R.id.send_message_body)).getText().toString());

		activity.findViewById(R.id.send_message_send).performClick();
		assertEquals("Sent to Ben", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutATargetTheContactIsPickedFromTheList() {
		ActivityController<SendMessageActivity> controller = Robolectric.buildActivity(SendMessageActivity.class, share("hi")).setup();
		ShadowActivity shadow = shadowOf(controller.get());
		// With no contact in the extras, SendMessageActivity is expected to call
		// startActivityForResult during setup. The shadow keeps that request so its intent can be
		// handed to the picker and back.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(SelectContactActivity.class.getName(), request.intent.getComponent().getClassName());

		SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, request.intent).setup().get();
		ListView list = picker.findViewById(R.id.list);
		// ListView lays out no children under Robolectric. populateItems makes the shadow create
		// the child views that getChildAt reads.
		shadowOf(list).populateItems();
		assertEquals("Clara", ((TextView) list.getChildAt(2)).getText().toString());
		shadowOf(list).performItemClick(2);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Delivers the picker's result intent to the sender as its activity result, using the same
		// request intent so the request matches.
		shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("Clara", ((TextView) controller.get().findViewById(R.id.send_message_contact)).getText().toString());

		// a rotation keeps the pick
		controller.recreate();
		assertEquals("Clara", ((TextView) controller.get().findViewById(R.id.send_message_contact)).getText().toString());
	}
}
