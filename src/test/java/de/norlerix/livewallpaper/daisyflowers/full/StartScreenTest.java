/*
 * Checks the start screen: in the default locale it shows the welcome with two buttons, one
 * opening the live wallpaper chooser with a hint toast and one opening the settings; without a
 * chooser it says so, and in a home region it skips the welcome. The last test checks how the
 * region sets the two static defaults.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	/**
	 * Buttons are TextViews too, so the list holds the heading and both buttons in view order.
	 */
	static List<TextView> texts(Activity activity) {
		List<TextView> texts = new ArrayList<>();
		for (View view : WallpaperHost.views(activity.findViewById(android.R.id.content))) {
			if (view instanceof TextView) {
				texts.add((TextView) view);
			}
		}
		return texts;
	}

	@Test
	public void showsTheWelcomeAndSetWallpaperOpensTheChooserWithAHint() {
		// Robolectric's default locale, en-US, lies outside the home regions, so the welcome
		// shows.
		StartSettingsActivity start = Robolectric.setupActivity(StartSettingsActivity.class);
		List<TextView> texts = texts(start);
		assertEquals("Welcome to Daisy Flowers!", texts.get(0).getText().toString());
		assertTrue(texts.get(1) instanceof Button && texts.get(2) instanceof Button);

		texts.get(1).performClick();
		// The chooser is started for a result, and the hint toast names the app.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(start).getNextStartedActivityForResult().intent.getAction());
		assertEquals(start.getString(R.string.wallpaper_choose, start.getString(R.string.app_name)),
				ShadowToast.getTextOfLatestToast());

		texts.get(2).performClick();
		assertEquals(DroidTecLiveWallpaperSettings.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAChooserItSaysSoAndStaysOpen() {
		// With checkActivities on, Robolectric throws when no activity handles an intent, as on a
		// device without the chooser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		StartSettingsActivity start = Robolectric.setupActivity(StartSettingsActivity.class);
		texts(start).get(1).performClick();
		assertEquals(start.getString(R.string.live_wallpaper_feature_no), ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void withoutTheWelcomeTheChooserOpensAtOnce() {
		// de-rDE makes Germany the region, so the welcome is skipped and the chooser starts
		// without a tap.
		StartSettingsActivity start = Robolectric.setupActivity(StartSettingsActivity.class);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(start).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void theRegionDecidesTheWelcomeAndTheFallingDaisies() {
		Context context = RuntimeEnvironment.getApplication();
		// setQualifiers changes the configuration locale that decideRegionSpecifics reads.
		RuntimeEnvironment.setQualifiers("de-rAT");
		DroidTecLiveWallpaperSettings.decideRegionSpecifics(context);
		assertFalse(DroidTecLiveWallpaperSettings.mShowWelcome);
		assertTrue(StaticSpecials.fallingEnabledDefault);
		// with nothing stored, the settings show the falling daisies as the engine draws them
		assertTrue(((CheckBoxPreference) Robolectric.setupActivity(DroidTecLiveWallpaperSettings.class)
				.findPreference("falling_enabled")).isChecked());

		RuntimeEnvironment.setQualifiers("en-rUS");
		DroidTecLiveWallpaperSettings.decideRegionSpecifics(context);
		assertTrue(DroidTecLiveWallpaperSettings.mShowWelcome);
		assertFalse(StaticSpecials.fallingEnabledDefault);
	}
}
