package de.norlerix.livewallpaper.daisyflowers.full;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects shaking of the device via the accelerometer.
 * 
 */
public class ShakeListener
{
	private SensorManager mSensorManager; // SensorManager-objekt
	private float mAccel; // Beschleunigung (ohne Erdbeschleunigung g)
	private float mAccelCurrent; // Beschleunigung (inkl. g)
	private float mAccelLast; // Letzte Beschleunigung (inkl. g)

	protected static final float ACCEL_THRESHOLD = 3.8f;
	private float mAccelThreshold = ACCEL_THRESHOLD;

	/**
	 * SensorEventListener
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener()
	{
		public void onSensorChanged(SensorEvent se)
		{
			float x = se.values[0]; // Werte der 3 Achsen
			float y = se.values[1];
			float z = se.values[2];

			mAccelLast = mAccelCurrent; // Letze Beschleunigung
			// This is the vector length over all three axes. A device at rest reads about
			// GRAVITY_EARTH.
			mAccelCurrent = (float) Math.sqrt((x * x) + (y * y) + (z * z)); // Aktuelle Beschleunigung
			float delta = mAccelCurrent - mAccelLast; // Differenz zwischen den Beiden
			// The old value decays by 10% per event and the change in magnitude is added. For
			// example, a jump from 9.81 to 14 gives 4.19, which is above 3.8 and fires.
			mAccel = mAccel * 0.9f + delta; // Hochpassfilter

			// onShake is called on every sensor event while the filtered value stays above the
			// threshold, so one shake can fire it several times.
			if (mAccel > mAccelThreshold)
				onShake(); // call event
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{}
	};

	/**
	 * Constructor. mSensorManager is initialized here, so is the EventListener for onShake
	 * 
	 * @param sensorManager
	 *           SensorManager to register the listener with
	 */
	public ShakeListener(SensorManager sensorManager)
	{
		mSensorManager = sensorManager;
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		mAccel = 0.00f;
		// Both start at gravity, so the first reading at rest gives a delta near 0 and not a false
		// shake of about 9.8.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
	}

	/**
	 * When "onResume()" is called in your activity, you call this method to resume the SensorManager for this object
	 */
	public void onResume()
	{
		// Pair this with onStop, which removes the listener again.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * When "onPause()" is called in your activity, you call this method to pause the SensorManager for this object
	 */
	public void onStop()
	{
		mSensorManager.unregisterListener(mSensorListener);
	}

	/**
	 * This is the method you "reimplement" whenever you want to do something when you shake your device
	 */
	public void onShake()
	{}

	/**
	 * Set a custom sensibility for the shake event
	 * 
	 * @param accelThreshold
	 *           a 'float' value representing the min acceleration to trigger the onShake() event
	 */
	public void setThreshold(float accelThreshold)
	{
		// Lower values make shake detection more sensitive.
		mAccelThreshold = accelThreshold;
	}
}
