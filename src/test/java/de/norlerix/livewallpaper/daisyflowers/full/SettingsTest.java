/*
 * Checks the settings screen against the engine: every preference key the engine reads exists, a
 * change on the screen shows in the engine's drawing, the info entry opens its message, and the
 * fps seek bar dialog writes only on OK. Preferences are opened through their onClick and the
 * latest dialog, as a tap would open them.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static SeekBar seekBar(AlertDialog dialog) {
		// Returns the first SeekBar in the dialog's view tree, or null when there is none.
		for (View view : WallpaperHost.views(dialog.getWindow().getDecorView())) {
			if (view instanceof SeekBar) {
				return (SeekBar) view;
			}
		}
		return null;
	}

	static AlertDialog open(Preference preference) {
		// Preference.onClick is protected, so it is called by reflection, and the dialog it opens
		// is then the shadow's latest one.
		ReflectionHelpers.callInstanceMethod(preference, "onClick");
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void listsEverySettingTheEngineReadsAndAChangeReachesIt() {
		WallpaperHost host = new WallpaperHost(1600, 800);
		DroidTecLiveWallpaperSettings settings = Robolectric.setupActivity(DroidTecLiveWallpaperSettings.class);
		for (String key : new String[] { "animation_enabled", "shake_enabled", "rabbit_enabled", "falling_enabled",
				"lightalarm_enabled", "sunset_type", "sunrise_time", "sunset_time", "suntime", "shakeintense", "fps",
				"resolution" }) {
			assertNotNull(key, settings.findPreference(key));
		}
		assertArrayEquals(new CharSequence[] { "time", "continue", "off" },
				((ListPreference) settings.findPreference("sunset_type")).getEntryValues());

		((CheckBoxPreference) settings.findPreference("rabbit_enabled")).setChecked(true);
		// The checkbox has written to the wallpaper's preferences file, and after two frames
		// exactly one rabbit draw is recorded.
		host.pass(100);
		host.pass(100);
		assertEquals(1, WallpaperEngineTest.count(host.gl, WallpaperEngineTest.RABBIT));

		// The third entry of the screen is the info group, whose first entry opens the info
		// message.
		PreferenceGroup info = (PreferenceGroup) settings.getPreferenceScreen().getPreference(2);
		open(info.getPreference(0));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theSeekBarDialogStoresItsValueOnOkOnly() {
		DroidTecLiveWallpaperSettings settings = Robolectric.setupActivity(DroidTecLiveWallpaperSettings.class);
		Preference fps = settings.findPreference("fps");
		AlertDialog dialog = open(fps);
		seekBar(dialog).setProgress(25); // 5 + 25
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that work posted by the click runs before the stored value is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Stored as a float and not as the bar's progress, and the summary shows the same value.
		assertEquals(30f, fps.getSharedPreferences().getFloat("fps", 0f), 0f);
		assertEquals("30 fps", fps.getSummary().toString());

		// it opens at the stored value, and OK with the bar untouched keeps it
		dialog = open(fps);
		// Reopens at 30 - 5 = 25, the stored value less the offset.
		assertEquals(25, seekBar(dialog).getProgress());
		assertTrue(WallpaperHost.views(dialog.getWindow().getDecorView()).stream()
				.anyMatch(view -> view instanceof TextView && ((TextView) view).getText().toString().equals("30 fps")));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30f, fps.getSharedPreferences().getFloat("fps", 0f), 0f);

		dialog = open(fps);
		seekBar(dialog).setProgress(10);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel discards the bar's 10, so 30 stays.
		assertEquals(30f, fps.getSharedPreferences().getFloat("fps", 0f), 0f);
	}
}
