/*
 * Robolectric tests that run the wallpaper engine through WallpaperHost and judge each behaviour
 * only by the draw calls RecordingGL kept for the last frame. Each test writes shared preferences,
 * lets simulated time pass with host.pass so the main looper runs a frame, then checks the order,
 * position or number of textures drawn. The static helpers all read the same frame list: textures
 * gives the bound texture of each draw in order, drawn gives the first draw of one texture and
 * count gives how often it was drawn. Texture names are handed out from 1 in generation order, so
 * a reload shifts every name by the number already given out.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import glstub.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {

	// texture names, in the order DaisyFlowersGlRenderer.initTextures makes them
	static final int BACKGROUND = 1, PETAL_ONE = 2, PETAL_TWO = 3, PETAL_MANY = 4, FRONT = 5, DAISY1 = 6,
			DAISY2 = 7, DAISY5 = 10, DAISY8 = 13, SHADE = 14, RABBIT = 15, NEST = 16;

	/**
	 * Back to front, because RecordingGL lists draws in call order and starts a new list at each
	 * glClear.
	 */
	static List<Integer> textures(RecordingGL gl) {
		List<Integer> textures = new ArrayList<>();
		for (RecordingGL.Drawn drawn : gl.frame()) {
			textures.add(drawn.texture);
		}
		return textures;
	}

	/**
	 * Gives null when the texture was not drawn, so a caller reading .left then fails with a
	 * NullPointerException rather than a failed assertion.
	 */
	static RecordingGL.Drawn drawn(RecordingGL gl, int texture) {
		for (RecordingGL.Drawn drawn : gl.frame()) {
			if (drawn.texture == texture) {
				return drawn;
			}
		}
		return null;
	}

	static int count(RecordingGL gl, int texture) {
		int count = 0;
		for (int drawnTexture : textures(gl)) {
			count += drawnTexture == texture ? 1 : 0;
		}
		return count;
	}

	@Test
	public void drawsTheSceneBackToFront() {
		// Written before the host is built, so the engine already has it when it starts.
		WallpaperHost.prefs().putString("sunset_type", "continue").commit();
		WallpaperHost host = new WallpaperHost(1600, 800);
		host.pass(100);

		List<Integer> order = textures(host.gl);
		// Eleven draws means nothing but the background, the eight daisies, the front layer and
		// the shade, with no petals and no rabbit.
		assertEquals(11, order.size());
		assertEquals(BACKGROUND, (int) order.get(0));
		// Indices 1 to 8 hold the daisy textures 6 to 13, in any order among themselves; only
		// their z order is checked below.
		assertEquals(new HashSet<>(List.of(6, 7, 8, 9, 10, 11, 12, 13)), new HashSet<>(order.subList(1, 9)));
		// greater z is further back: daisy8 (0.3) before daisy2 (0.1) before daisy5 (0)
		assertTrue(order.indexOf(DAISY8) < order.indexOf(DAISY2) && order.indexOf(DAISY2) < order.indexOf(DAISY5));
		assertEquals(List.of(FRONT, SHADE), order.subList(9, 11));
		RecordingGL.Drawn background = drawn(host.gl, BACKGROUND);
		// A delta of 0: the background quad must reach exactly the surface's right and bottom
		// edges.
		assertEquals(1600, background.right, 0);
		assertEquals(800, background.bottom, 0);
	}

	@Test
	public void daisiesSwayThroughTheirCycle() {
		WallpaperHost host = new WallpaperHost(480, 800);
		host.pass(100);
		float start = drawn(host.gl, DAISY1).left;
		host.pass(3050); // half of daisy1's 6100 ms cycle
		float half = drawn(host.gl, DAISY1).left;
		host.pass(3050);
		// Half a cycle must move daisy1 by more than 5 px, and the full 6100 ms must bring it back
		// to within 1 px of where it started.
		assertNotEquals(start, half, 5);
		assertEquals(start, drawn(host.gl, DAISY1).left, 1);
	}

	@Test
	public void framesFollowTheFpsSetting() {
		WallpaperHost host = new WallpaperHost(480, 800);
		// 4 fps is 250 ms a frame; both renders run on this thread, so two in a row must take at
		// least 240 ms, leaving 10 ms slack for clock rounding.
		host.prefs().putFloat("fps", 4f).commit();
		long start = System.nanoTime();
		host.engine.requestRender();
		host.engine.requestRender();
		assertTrue((System.nanoTime() - start) / 1000000 >= 240);
	}

	@Test
	public void scrollingPansTheSceneAcrossTheWideBackground() {
		WallpaperHost host = new WallpaperHost(480, 800);
		// No pass here: this reads the frame that the host's surfaceChanged drew.
		float left = drawn(host.gl, DAISY1).left;
		// The expected shift follows xOffset 0.5 (half of 757 is 378.5, checked to within 1 px),
		// not xPixels -240.
		host.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -240, 0);
		// the background is drawn 1237 px wide: half of the 757 px beyond the screen
		assertEquals(left - 378, drawn(host.gl, DAISY1).left, 1);
	}

	@Test
	public void touchingTheRabbitLeavesANestForItsTime() {
		WallpaperHost host = new WallpaperHost(1600, 800);
		host.prefs().putBoolean("rabbit_enabled", true).commit();
		host.pass(100);
		host.pass(100);
		RecordingGL.Drawn rabbit = drawn(host.gl, RABBIT);
		// One pixel inside the rabbit's top-left corner, with x clamped to 0 when the rabbit
		// begins past the left edge of the screen.
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, Math.max(rabbit.left, 0) + 1, rabbit.top + 1, 0));
		host.pass(100);
		assertEquals(1, count(host.gl, NEST));
		// 62.5 s must cover the nest's whole time, so the following frame no longer draws it.
		host.pass(62500);
		host.pass(100);
		assertEquals(0, count(host.gl, NEST));

		// Turning the setting off must take the rabbit out by the next frame.
		host.prefs().putBoolean("rabbit_enabled", false).commit();
		host.pass(100);
		assertEquals(0, count(host.gl, RABBIT));
	}

	@Test
	public void aShakeAboveTheIntensityStartsAFlowerRain() {
		WallpaperHost host = new WallpaperHost(480, 800);
		// Intensity 5: a reading 4 above gravity must start nothing, and one 12 above must start
		// the rain.
		host.prefs().putFloat("shakeintense", 5f).commit();
		// 1000 ms pass first, well beyond the 150 ms the engine must leave between two bursts.
		host.pass(1000);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0f, 0f, SensorManager.GRAVITY_EARTH + 4f }).build());
		host.pass(100);
		assertEquals(0, count(host.gl, PETAL_MANY));

		SensorEvent strong = SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0f, 0f, SensorManager.GRAVITY_EARTH + 12f }).build();
		shadowOf(sensors).sendSensorEventToListeners(strong);
		host.pass(100);
		// A burst draws the many-petal texture six times.
		assertEquals(6, count(host.gl, PETAL_MANY));
		// a second burst within 150 ms of the first is refused
		shadowOf(sensors).sendSensorEventToListeners(strong);
		host.pass(100);
		assertEquals(6, count(host.gl, PETAL_MANY));
		// a later sort (the rabbit comes) keeps the petals in front of the scene
		host.prefs().putBoolean("rabbit_enabled", true).commit();
		host.pass(100);
		List<Integer> order = textures(host.gl);
		// On failure the message shows the whole draw order.
		assertTrue(order.toString(), order.indexOf(PETAL_MANY) > order.indexOf(FRONT));
		// After 10 s the rain must be over.
		host.pass(10000);
		host.pass(100);
		assertEquals(0, count(host.gl, PETAL_MANY));
	}

	@Test
	public void aFrameSortsTheListOnlyUnderTheDrawLock() throws InterruptedException {
		WallpaperHost host = new WallpaperHost(480, 800);
		// Uses the renderer's fields directly: the list it sorts and the lock that frames take
		// before touching it.
		DroidTecGlRenderer renderer = (DroidTecGlRenderer) host.view.renderer;
		// the rabbit is added at the list's end and asks the next frame for a sort
		host.prefs().putBoolean("rabbit_enabled", true).commit();
		// A copy, so the comparisons below see the order from before the frame.
		List<IFlowerDrawable> before = new ArrayList<>(renderer.mSwayObjects);
		// requestRender draws on the thread that calls it, so this thread is the one that runs the
		// frame.
		Thread glThread = new Thread(host.engine::requestRender);
		synchronized (renderer.mDrawLock) {
			glThread.start();
			// Waits until the frame thread blocks on mDrawLock or ends; if it ends without
			// blocking, the check below catches a sort that ran unlocked.
			while (glThread.isAlive() && glThread.getState() != Thread.State.BLOCKED) {
				Thread.sleep(5);
			}
			assertTrue("sorted while the lock was held", before.equals(renderer.mSwayObjects));
		}
		glThread.join();
		// Once the lock is free the frame goes on and sorts, so the order must change.
		assertNotEquals(before, renderer.mSwayObjects);
	}

	@Test
	public void fallingDaisiesComeAndGoWithTheSetting() {
		WallpaperHost host = new WallpaperHost(480, 800);
		host.prefs().putBoolean("falling_enabled", true).commit();
		host.pass(100);
		// Enabling the setting gives three one-petal and three two-petal daisies.
		assertEquals(3, count(host.gl, PETAL_ONE));
		assertEquals(3, count(host.gl, PETAL_TWO));
		// in front of the background and the front layer, under the sun shade
		List<Integer> order = textures(host.gl);
		assertTrue(order.toString(), order.indexOf(PETAL_ONE) > order.indexOf(FRONT)
				&& order.indexOf(PETAL_TWO) > order.indexOf(FRONT) && order.indexOf(FRONT) > order.indexOf(BACKGROUND));
		// Turning it off must remove all six by the next frame.
		host.prefs().putBoolean("falling_enabled", false).commit();
		host.pass(100);
		assertEquals(0, count(host.gl, PETAL_ONE) + count(host.gl, PETAL_TWO));
	}

	@Test
	public void animationOffOrHiddenRendersOnlyOnDemand() {
		WallpaperHost host = new WallpaperHost(480, 800);
		host.prefs().putBoolean("animation_enabled", false).commit();
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, host.view.getRenderMode());
		// Each frame calls glClear, so the count of glClear calls counts frames.
		int frames = host.gl.count("glClear");
		host.pass(1000);
		assertEquals(frames, host.gl.count("glClear"));
		// Even on demand, a scroll must still draw exactly one frame.
		host.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -240, 0);
		assertEquals(frames + 1, host.gl.count("glClear"));

		host.prefs().putBoolean("animation_enabled", true).commit();
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, host.view.getRenderMode());
		// Hiding the wallpaper stops continuous frames even with animation on.
		host.engine.onVisibilityChanged(false);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, host.view.getRenderMode());
	}

	@Test
	public void aResolutionChangeReloadsTexturesAndScene() {
		// Set before the host is built, so the first load already includes the rabbit.
		WallpaperHost.prefs().putBoolean("rabbit_enabled", true).commit();
		WallpaperHost host = new WallpaperHost(1600, 800);
		host.prefs().putFloat("resolution", 3f).commit();
		host.pass(100);
		host.pass(100);
		// One glDeleteTextures per name of the first load, 1 to NEST.
		assertEquals(16, host.gl.count("glDeleteTextures"));
		Set<Integer> drawnTextures = new HashSet<>(textures(host.gl));
		// Every texture drawn after the reload has a name above 16, so none from the first load is
		// still in use.
		assertTrue(drawnTextures.toString(), drawnTextures.stream().allMatch(texture -> texture > NEST));
		// detail level 3 loads the 16x48 daisy at a quarter of its size
		assertEquals("4x12", host.gl.textureSizes.get(DAISY1 + NEST));
		// The rabbit is still there after the reload, under its new name 15 + 16 = 31.
		assertEquals(1, count(host.gl, RABBIT + NEST));
	}
}
