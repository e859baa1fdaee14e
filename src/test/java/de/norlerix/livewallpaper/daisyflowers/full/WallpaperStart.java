/*
 * A single test that asserts nothing and is read by its printed output. Five 100 ms passes give
 * five frames in continuous mode. The last frame's draws are then printed back to front, each with
 * its texture size and alpha. Then the start activity is set up and the text of every TextView
 * under its content view is printed, depth first.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.view.View;
import android.widget.TextView;

import glstub.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the wallpaper on a 480x800 surface under Robolectric as its host, prints what the last
 * frame drew, then opens the start screen and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void start() {
		WallpaperHost host = new WallpaperHost(480, 800);
		for (int i = 0; i < 5; i++) {
			host.pass(100);
		}
		System.out.println("Wallpaper 480x800, last frame, back to front:");
		for (RecordingGL.Drawn drawn : host.gl.frame()) {
			System.out.printf("  texture %d (%s, alpha %.2f) at %.0f,%.0f to %.0f,%.0f%n", drawn.texture,
					host.gl.textureSizes.get(drawn.texture), drawn.alpha, drawn.left, drawn.top, drawn.right, drawn.bottom);
		}
		// Robolectric.setupActivity takes the activity through create, start and resume, so its
		// views exist.
		StartSettingsActivity activity = Robolectric.setupActivity(StartSettingsActivity.class);
		System.out.println("Start screen:");
		for (View view : WallpaperHost.views(activity.findViewById(android.R.id.content))) {
			if (view instanceof TextView) {
				System.out.println("  " + ((TextView) view).getText());
			}
		}
	}
}
