/*
 * Settings screen that edits the shared preferences file the wallpaper engine reads, plus a static
 * step that picks the region defaults. decideRegionSpecifics has to run before onCreate, because
 * onCreate shows the falling checkbox from the default that step sets whenever nothing is stored.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen.
 */
public class DroidTecLiveWallpaperSettings extends PreferenceActivity {

	/**
	 * Written by decideRegionSpecifics and true until that runs.
	 */
	public static boolean mShowWelcome = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, or the preferences would bind to the
		// activity's default file instead of the wallpaper's.
		getPreferenceManager().setSharedPreferencesName(DroidTecLiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(StaticSpecials.PREFERENCES_XML);
		// falling_enabled has no default in the XML: it shows what the engine reads.
		CheckBoxPreference falling = (CheckBoxPreference) findPreference("falling_enabled");
		// A stored value wins, and the region default shows only when nothing is stored.
		falling.setChecked(falling.getSharedPreferences().getBoolean("falling_enabled",
				StaticSpecials.fallingEnabledDefault));
	}

	/**
	 * Decides the region-dependent values before layouts, strings or those values are read.
	 */
	public static void decideRegionSpecifics(Context context) {
		String region = context.getResources().getConfiguration().locale.getCountry();
		// The home regions Germany, Austria and Switzerland skip the welcome text and get falling
		// daisies by default; every other region sees the welcome text, without falling daisies.
		boolean homeRegion = region.equals("DE") || region.equals("AT") || region.equals("CH");
		mShowWelcome = !homeRegion;
		StaticSpecials.fallingEnabledDefault = homeRegion;
	}
}
