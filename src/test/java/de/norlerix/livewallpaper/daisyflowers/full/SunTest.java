/*
 * Runs the wallpaper in a test host with sun settings and reads the alpha of the recorded shade
 * draw. Set sunrise and sunset times give night or day by the clock, the continuous type fades in
 * and back out, and off means day. A light alarm at sunrise starts the alarm screen, and hiding
 * the wallpaper drops the queued time triggers while the system alarm stays.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import glstub.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SunTest {

	/**
	 * The shade's alpha at full night, about 0.74.
	 */
	static final float NIGHT = 189 / 255f;

	/** "HH:MM" of the clock the given minutes from now */
	static String clockIn(int minutes) {
		// Calendar rolls over the day, so 23:30 plus 60 minutes gives "00:30".
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, minutes);
		return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	static WallpaperHost sun(String type, String sunrise, String sunset, boolean lightAlarm) {
		// The settings are committed before the host exists, so its first 100 ms frame already
		// uses them.
		WallpaperHost.prefs().putString("sunset_type", type).putString("sunrise_time", sunrise)
				.putString("sunset_time", sunset).putFloat("suntime", 1f)
				.putBoolean("lightalarm_enabled", lightAlarm).commit();
		WallpaperHost host = new WallpaperHost(480, 800);
		host.pass(100);
		return host;
	}

	static float shade(WallpaperHost host) {
		RecordingGL.Drawn shade = WallpaperEngineTest.drawn(host.gl, WallpaperEngineTest.SHADE);
		// 0 when no shade is drawn, so a missing shade and a clear one compare the same.
		return shade == null ? 0f : shade.alpha;
	}

	@Test
	public void timeSetIsNightOrDayByTheClockAndChangesAtSunrise() {
		// Sunrise an hour ago and sunset in an hour mean day, with no shade.
		WallpaperHost day = sun("time", clockIn(-60), clockIn(60), false);
		assertEquals(0f, shade(day), 0.01f);

		// The triggers read the real clock, which barely moves while the test moves Robolectric's: the
		// sunrise fires again after as long as it was away, so it is over two minutes away, longer than the fade.
		WallpaperHost night = sun("time", clockIn(3), clockIn(60), false);
		assertEquals(NIGHT, shade(night), 0.01f);
		night.pass(180000);
		for (int i = 0; i < 15; i++) {
			night.pass(10000);
		}
		assertEquals(0f, shade(night), 0.01f);
	}

	@Test
	public void continuousStepsThroughTheColoursAndBackWhileOffIsDay() {
		WallpaperHost host = sun("continue", "09:00", "21:00", false);
		float max = 0f;
		for (int i = 0; i < 14; i++) {
			host.pass(5000);
			// Over the first 70 s the shade may only grow, within 0.01, and it peaks at NIGHT.
			assertTrue(shade(host) >= max - 0.01f);
			max = Math.max(max, shade(host));
		}
		assertEquals(NIGHT, max, 0.01f);
		for (int i = 0; i < 14; i++) {
			host.pass(5000);
		}
		// After 70 s more it has faded below half.
		assertTrue(shade(host) < 0.5f);

		WallpaperHost.prefs().putString("sunset_type", "off").commit();
		host.pass(100);
		assertEquals(0f, shade(host), 0.01f);
	}

	@Test
	public void theLightAlarmAtSunriseStartsTheAlarmScreenUntilDismissed() {
		sun("time", clockIn(2), clockIn(60), true);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		long millisToSunrise = alarm.triggerAtTime - System.currentTimeMillis();
		// clockIn drops the seconds, so a sunrise two minutes ahead is 60 to 120 s away (80 s at
		// 10:15:40), and the 55 s bound leaves room for a slow run.
		assertTrue(millisToSunrise > 55000 && millisToSunrise <= 120000);

		shadowOf(alarms).fireAlarm(alarm);
		// Idles the main looper so the fired alarm's work runs before the started activity is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransparentLightAlarmActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(SunUpDown.mAlarmRunning);

		TransparentLightAlarmActivity screen = Robolectric.buildActivity(TransparentLightAlarmActivity.class, started)
				.setup().get();
		screen.findViewById(R.id.dismiss_button).performClick();
		assertTrue(!SunUpDown.mAlarmRunning && screen.isFinishing());
	}

	@Test
	public void hidingTheWallpaperRemovesTheTriggersButKeepsTheAlarm() {
		WallpaperHost host = sun("time", clockIn(3), clockIn(2), true);
		// Both times lie ahead, so triggers are queued on the main looper.
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);
		host.engine.onVisibilityChanged(false);
		// Zero means no trigger is left queued, while the AlarmManager alarm stays.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}
}
