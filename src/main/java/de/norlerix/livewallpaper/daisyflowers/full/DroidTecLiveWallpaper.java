/*
 * Wallpaper service that creates one engine per wallpaper instance, each pairing a
 * DaisyFlowersGlRenderer with a shake listener and shared preferences. Preference values reach the
 * renderer only once it reports startup complete; that callback replays every setting by passing a
 * null key. Visibility decides whether frames render continuously and whether the shake sensor
 * listens, while touches, scroll offsets and shakes are forwarded to the renderer.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import de.norlerix.livewallpaper.daisyflowers.full.glSurfaceView.GLWallpaperService;

import java.util.ArrayList;

public class DroidTecLiveWallpaper extends GLWallpaperService {

	public final static String SHARED_PREFS_NAME = StaticSpecials.FULL_SETTINGS;

	/**
	 * Key passed to onSharedPreferenceChanged by checkPrefsChangedManually.
	 */
	public final static String SHARED_PREFS_MANUAL_CHANGE = "man_pref_change";

	/**
	 * Handed to each renderer; its handleMessage ignores every message.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	public final static boolean isFree = false;

	public static final boolean doDebug = false;

	public DroidTecLiveWallpaper() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		DroidTecLiveWallpaperSettings.decideRegionSpecifics(this.getBaseContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Each engine gets its own renderer, listener and sensor hookup.
		return new LightsEngine();
	}

	public class LightsEngine extends GLEngine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		private final SharedPreferences mPrefs;

		private DroidTecGlRenderer mRenderer;

		final float mTimeCycleFadeSec = 0.8f;
		private boolean mAnimationEnabled = true;
		public ArrayList<SwayObject> mSwayObjects = new ArrayList<SwayObject>(
				10);
		private boolean mIsVisible = true;

		private boolean mShakeEnabled = true;
		private ShakeListener mShake = null;

		private boolean mInitPrefsLoadDone = false;

		public LightsEngine() {
			super();

			this.mPrefs = DroidTecLiveWallpaper.this.getSharedPreferences(
					SHARED_PREFS_NAME, MODE_PRIVATE);
			this.mPrefs.registerOnSharedPreferenceChangeListener(this);

			// The renderer calls its startup callback after surface creation and after each
			// reload, so every setting is reapplied to a fresh scene each time.
			this.mRenderer = new DaisyFlowersGlRenderer(DroidTecLiveWallpaper.this, DroidTecLiveWallpaper.this.mHandler, 
					(AlarmManager) DroidTecLiveWallpaper.this.getSystemService(Context.ALARM_SERVICE)){
				@Override
				public void onRendererStartupComplete(DroidTecGlRenderer rend) {
					LightsEngine.this.onSharedPreferenceChanged(LightsEngine.this.mPrefs,
							null);
					
					// Makes the rate-dialog launch count happen once per engine, although startup
					// completion can repeat.
					if (!LightsEngine.this.mInitPrefsLoadDone){
						LightsEngine.this.mInitPrefsLoadDone = true;
						
						RateDialogActivity.appLaunched(DroidTecLiveWallpaper.this.getApplicationContext());
					}
				}
			};
			this.setRenderer(this.mRenderer);

			this.setRenderMode(GLWallpaperService.GLEngine.RENDERMODE_CONTINUOUSLY);

			this.setTouchEventsEnabled(true);

			// A shake triggers flower rain only while the renderer is running.
			this.mShake = new ShakeListener((SensorManager) DroidTecLiveWallpaper.this.getSystemService(Context.SENSOR_SERVICE)) {
				@Override
				public void onShake() {
					if (LightsEngine.this.mRenderer != null && LightsEngine.this.mRenderer.isRunning()){
						LightsEngine.this.mRenderer.doFlowerRain();
					}
				}
			};
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			// The listener is removed before the renderer is released, so later preference changes
			// no longer reach this engine.
			this.mPrefs.unregisterOnSharedPreferenceChangeListener(this);

			if (this.mRenderer != null) {
				this.mRenderer.release();
			}

			this.mRenderer = null;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Both animation and sensor state depend on visibility and are re-evaluated from it.
			this.mIsVisible = visible;

			this.setDoAnimate();
			this.setDoShake();

			// The renderer's visibility handling uses its sun object, which exists only while it
			// runs.
			if (this.mRenderer != null && this.mRenderer.isRunning()){
				this.mRenderer.onVisibilityChanged(visible);
			}
			
			if (visible) {
				this.checkPrefsChangedManually();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			
			if (this.mRenderer != null && this.mRenderer.isRunning()){
				this.requestRender();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			// A destroyed surface counts as invisible, so the sensor stops and rendering switches
			// to on request.
			this.mIsVisible = false;

			this.setDoAnimate();
			this.setDoShake();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Only the horizontal offset is used; requestRender redraws even when rendering
			// continuously is off.
			if (this.mRenderer != null && this.mRenderer.isRunning()) {
				this.mRenderer.onOffsetsChanged(xOffset);
				this.requestRender();
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float touchX = event.getX();
				float touchY = event.getY();

				if (touchX >= 0 && touchY >= 0) {
					this.mRenderer.onTouchDown(touchX, touchY);
				}
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			// Changes arriving before startup are not lost, since the startup callback replays
			// them all with a null key.
			if (this.mRenderer != null && this.mRenderer.isRunning()) {
				if (key == null || key.compareTo("animation_enabled") == 0) {
					this.mAnimationEnabled = this.mPrefs.getBoolean(
							"animation_enabled", true);

					this.setDoAnimate();
				}

				if (key == null || key.compareTo("shake_enabled") == 0) {
					this.mShakeEnabled = this.mPrefs.getBoolean("shake_enabled",
							true);

					this.setDoShake();
				}

				if (key == null || key.compareTo("showtulips") == 0) {
					boolean tulips = this.mPrefs.getBoolean("showtulips", true);

					if (this.mRenderer != null && this.mRenderer.isRunning()) {
						this.mRenderer.showRedTulips(tulips);
					}
				}

				if (key == null || key.compareTo("rabbit_enabled") == 0) {
					boolean rabbit = this.mPrefs.getBoolean("rabbit_enabled",
							StaticSpecials.rabbitEnabledDefault);

					if (this.mRenderer != null && this.mRenderer.isRunning()) {
						this.mRenderer.showRabbit(rabbit);
					}
				}

				if (key == null || key.compareTo("falling_enabled") == 0) {
					boolean falling = this.mPrefs.getBoolean("falling_enabled",
							StaticSpecials.fallingEnabledDefault);

					if (this.mRenderer != null && this.mRenderer.isRunning()) {
						this.mRenderer.showFalling(falling);
					}
				}

				// All five sun settings are read together because setSunParams takes them in one
				// call; the default suntime of 3 becomes 3*60*1000 = 180000.
				if (key == null || key.compareTo("suntime") == 0
						|| key.compareTo("sunrise_time") == 0
						|| key.compareTo("sunset_time") == 0
						|| key.compareTo("sunset_type") == 0 || key.compareTo("lightalarm_enabled")== 0) {
					boolean lightAlarmEnabled = this.mPrefs.getBoolean("lightalarm_enabled", false);

					this.mRenderer.setSunParams(
							this.parseSunsetType(this.mPrefs.getString("sunset_type",
									"time")),
							(int) (this.mPrefs.getFloat("suntime", 3f) * 60f * 1000f),
							this.parseTime(this.mPrefs.getString("sunrise_time",
									"09:00")), this.parseTime(this.mPrefs
									.getString("sunset_time", "21:00")),
							lightAlarmEnabled);
				}

				if (key == null || key.compareTo("shakeintense") == 0) {
					this.mShake.setThreshold(this.mPrefs.getFloat("shakeintense", ShakeListener.ACCEL_THRESHOLD));
				}

				if (key == null || key.compareTo("fps") == 0) {
					// The value is stored as a float and truncated, with 20 as the default.
					this.mRenderer.setFps((int) this.mPrefs.getFloat("fps", 20));
				}

				if (key == null || key.compareTo("resolution") == 0) {
					// Truncated to int; the renderer rebuilds only if the level differs.
					this.mRenderer.setResolution((int) this.mPrefs.getFloat(
							"resolution", 5));
				}
			}
		}

		/**
		 * "09:00" gives (9*60+0)*60*1000 = 32400000 ms after midnight. A string without a colon
		 * throws ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
		 */
		private int parseTime(String timestr) {
			String[] hoursAndMinutes = timestr.split(":");

			int hours = Integer.parseInt(hoursAndMinutes[0]);
			int minutes = Integer.parseInt(hoursAndMinutes[1]);

			return (hours * 60 + minutes) * 60 * 1000;
		}

		/**
		 * "continue" maps to SUNSET_CONTINUOUS and "off" maps to SUNSET_OFF. Anything else,
		 * including "time" or null, maps to SUNSET_TIMESET.
		 */
		private int parseSunsetType(String type) {
			int ret = SunUpDown.SUNSET_TIMESET;

			if (type != null) {
				if (type.compareTo("continue") == 0) {
					ret = SunUpDown.SUNSET_CONTINUOUS;
				} else if (type.compareTo("off") == 0) {
					ret = SunUpDown.SUNSET_OFF;
				}
			}

			return ret;
		}

		/**
		 * The sensor listens only while shaking is enabled and the wallpaper is visible.
		 */
		private void setDoShake() {
			if (this.mShakeEnabled && this.mIsVisible) {
				this.mShake.onResume();
			} else {
				this.mShake.onStop();
			}
		}

		/**
		 * Otherwise frames are drawn only when requested, such as from onOffsetsChanged or
		 * onSurfaceChanged.
		 */
		private void setDoAnimate() {
			if (this.mAnimationEnabled && this.mIsVisible) {
				this.setRenderMode(GLWallpaperService.GLEngine.RENDERMODE_CONTINUOUSLY);
			} else {
				this.setRenderMode(GLWallpaperService.GLEngine.RENDERMODE_WHEN_DIRTY);
			}
		}

		private void checkPrefsChangedManually(){
			this.onSharedPreferenceChanged(this.mPrefs, SHARED_PREFS_MANUAL_CHANGE);
		}
	}
}
