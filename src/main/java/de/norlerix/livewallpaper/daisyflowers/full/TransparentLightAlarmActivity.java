/*
 * Alarm screen that turns the screen on over the lock screen with the wallpaper behind it, and
 * ends the alarm when its button is pressed.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Shown over the wallpaper when the sunrise alarm fires; the screen turns on, over the lock screen.
 */
public class TransparentLightAlarmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.sunalarm);
		findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared before finishing, so SunUpDown sees the alarm as over even while the
				// activity is still closing.
				SunUpDown.mAlarmRunning = false;
				finish();
			}
		});
	}
}
