/*
 * Drives RateDialogActivity's launch counting through its preferences file: appLaunched counts
 * launches and starts the prompt once enough launches and days have passed, and the prompt's three
 * buttons rate, postpone or stop the counting.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

	/**
	 * 86,400,000 ms.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences rater = app.getSharedPreferences(StaticSpecials.FULL_RATER_SETTINGS, 0);

	/** Opens the prompt and clicks its button: 1 rate, 2 remind later, 3 no thanks. */
	RateDialogActivity click(int button) {
		// The prompt is a dialog shown by the activity, with its buttons as children of the first
		// child of the content view, so indexes 1 to 3 are the buttons.
		RateDialogActivity activity = Robolectric.setupActivity(RateDialogActivity.class);
		ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) buttons.getChildAt(0)).getChildAt(button).performClick();
		return activity;
	}

	@Test
	public void countsLaunchesAndPromptsFromTheFourthOnceFiveDaysHavePassed() {
		for (int i = 0; i < 4; i++) {
			RateDialogActivity.appLaunched(app);
		}
		// Four launches with the first launch just now start nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(4, rater.getLong("launch_count", 0));

		// Moving the first launch five days and one second back lets the fifth launch meet both
		// conditions.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 5 * DAY - 1000).commit();
		RateDialogActivity.appLaunched(app);
		assertEquals(RateDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateOpensTheStorePageAndStopsTheCounting() {
		RateDialogActivity.appLaunched(app);
		RateDialogActivity activity = click(1);
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The store page is addressed by the app's package name.
		assertEquals("market://details?id=de.norlerix.livewallpaper.daisyflowers.full", store.getDataString());
		assertTrue(activity.isFinishing());
		RateDialogActivity.appLaunched(app);
		// Still 1, because after rating appLaunched no longer counts.
		assertEquals(1, rater.getLong("launch_count", 0));
	}

	@Test
	public void remindLaterStartsTheCountAgain() {
		for (int i = 0; i < 4; i++) {
			RateDialogActivity.appLaunched(app);
		}
		click(2);
		assertEquals(0, rater.getLong("launch_count", 0));
		// the next prompt comes 70 hours from now: the first launch is set 50 hours back
		long firstLaunch = rater.getLong("date_firstlaunch", 0);
		// The tolerance of 60000 ms, one minute, covers the time between the click and this check.
		assertEquals(System.currentTimeMillis() - 50 * 60 * 60 * 1000L, firstLaunch, 60000);
	}

	@Test
	public void noThanksStopsTheCounting() {
		RateDialogActivity.appLaunched(app);
		click(3);
		assertTrue(rater.getBoolean("dontshowagain", false));
		RateDialogActivity.appLaunched(app);
		assertEquals(1, rater.getLong("launch_count", 0));
	}
}
