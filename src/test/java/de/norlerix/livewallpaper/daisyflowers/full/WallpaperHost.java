/*
 * Builds one running wallpaper for a test: the field initialisers create the service and its
 * engine, the constructor plays the surface lifecycle on them, and pass and prefs let a test drive
 * time and settings. The order in the constructor matters: the engine learns of the surface before
 * the holder's callbacks do, and the callbacks, the GL view among them, get surfaceCreated before
 * surfaceChanged, which draws the first frame.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.view.BaseSurfaceHolder;

import glstub.GLSurfaceViewStandIn;
import glstub.RecordingGL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the Android system's part for the wallpaper: creates the service, takes its engine and hands
 * the engine a surface the way WallpaperService does.
 */
class WallpaperHost {

	/**
	 * Field initialisers run before the constructor body, so engine and holder exist before
	 * onCreate.
	 */
	final DroidTecLiveWallpaper service = Robolectric.setupService(DroidTecLiveWallpaper.class);
	final DroidTecLiveWallpaper.LightsEngine engine = (DroidTecLiveWallpaper.LightsEngine) service.onCreateEngine();
	final SurfaceHolder holder = engine.getSurfaceHolder();
	final GLSurfaceViewStandIn view;
	final RecordingGL gl;

	WallpaperHost(int width, int height) {
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// The holder's callbacks hear of the surface as well, as WallpaperService would tell them.
		for (SurfaceHolder.Callback callback : ((BaseSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		GLSurfaceViewStandIn glView = null;
		for (SurfaceHolder.Callback callback : ((BaseSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
			// glView ends as the shadow of the last callback in the list, and the rest of the host
			// takes that as the GL view.
			glView = Shadow.extract(callback);
		}
		view = glView;
		gl = view.recorder;
		// Made visible only once a surface exists and has a size.
		engine.onVisibilityChanged(true);
	}

	/** Lets the given time pass, then runs what is due on the main looper: in continuous mode, one frame. */
	void pass(long millis) {
		// pass(100) runs the frame due 16 ms after the last one exactly once: that frame posts the
		// next at the new time plus 16 ms, which is not due until the clock moves again, so each
		// pass gives one frame however long it is.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view and all views inside it, depth first. */
	static List<View> views(View view) {
		List<View> views = new ArrayList<>(List.of(view));
		// Each child's subtree is listed whole before its next sibling's.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return views;
	}

	/** The wallpaper's preferences, as the settings screen writes them. */
	static SharedPreferences.Editor prefs() {
		// Mode 0 is Context.MODE_PRIVATE; the editor writes nothing until the caller commits.
		return RuntimeEnvironment.getApplication().getSharedPreferences(DroidTecLiveWallpaper.SHARED_PREFS_NAME, 0).edit();
	}
}
