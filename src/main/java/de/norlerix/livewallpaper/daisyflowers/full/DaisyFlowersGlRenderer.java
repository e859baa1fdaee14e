/*
 * Builds the daisy scene for the wallpaper renderer. initTextures loads the textures, and
 * buildDisplayObjectList, which needs them, fills mSwayObjects with the background, the sun
 * object, optional falling petals, a front layer and eight swaying daisies, then sorts by z. In
 * this class the list is changed only while holding mDrawLock. showFalling later swaps the objects
 * tracked in mFallDaisies in or out of that list and asks for a re-sort.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Special daisy-flowers GLRenderer.
 * Logic to apply simple parameter methods customized for this application.
 */
public class DaisyFlowersGlRenderer extends DroidTecGlRenderer {

	private Texture mBackFront;
	private Texture mBackgroundTexture;

	private Texture mDaisy1;
	private Texture mDaisy2;
	private Texture mDaisy3;
	private Texture mDaisy4;
	private Texture mDaisy5;
	private Texture mDaisy6;
	private Texture mDaisy7;
	private Texture mDaisy8;
	private Texture mPetalTwo1;
	private Texture mPetalTwo2;

	private SwayObject mFrontBack = null;
	/**
	 * Starts from the default setting; showFalling overwrites it and addRemoveDaisyFall reads it
	 * to decide whether petals are added.
	 */
	private boolean mDaisyFall = StaticSpecials.fallingEnabledDefault; // falling daisies shown?
	/**
	 * Holds the fall objects currently inserted into mSwayObjects, so a later toggle can remove
	 * those same instances.
	 */
	protected final ArrayList<IFlowerDrawable> mFallDaisies = new ArrayList<IFlowerDrawable>();

	public DaisyFlowersGlRenderer(Context context, Handler parentHandler, AlarmManager alarmManager) {
		super(context, parentHandler, alarmManager);
	}

	@Override
	protected void initTextures(GL10 gl) {
		// init textures
	  mBackgroundTexture = new Texture(gl);
	  mTextureList.add(mBackgroundTexture);
		mPetalTwo1 = initTexture(gl, R.drawable.daisy_direct1);
		mPetalTwo2 = initTexture(gl, R.drawable.daisy_direct2);
		mPetalMany = initTexture(gl, R.drawable.multiflower_2048_512);
		mBackFront = initTexture(gl, R.drawable.background_front);
		mDaisy1 = initTexture(gl, R.drawable.daisy1);
		mDaisy2 = initTexture(gl, R.drawable.daisy2);
		mDaisy3 = initTexture(gl, R.drawable.daisy3);
		mDaisy4 = initTexture(gl, R.drawable.daisy4);
		mDaisy5 = initTexture(gl, R.drawable.daisy5);
		mDaisy6 = initTexture(gl, R.drawable.daisy6);
		mDaisy7 = initTexture(gl, R.drawable.daisy7);
		mDaisy8 = initTexture(gl, R.drawable.daisy8);
		mBlank1 = initTexture(gl, R.drawable.smallwhiteempty);
		mRabbit = initTexture(gl, R.drawable.rabbit);
		mNest = initTexture(gl, R.drawable.nest);
	}

	@Override
	protected void buildDisplayObjectList() {
		synchronized (mDrawLock) {
			// Clearing first lets a rebuild start from scratch instead of appending a second copy
			// of every object.
			mSwayObjects.clear();
			// objects which move and should be drawn
		   	mBackground = new BasicDrawObject(mGL, mBackgroundTexture);
		   	mSwayObjects.add(mBackground);
		   	// init sun up-down
			mSunUpDown = new SunUpDown(mGL, mBlank1, mHandler, mAlarmManager, mContext);
			// addRemoveDaisyFall locks mDrawLock again, which Java's reentrant monitors allow
			// while this block already holds it.
			mSwayObjects.add(mSunUpDown);
			// falling flowers
			addRemoveDaisyFall();
			// the front background
			mFrontBack = new SwayObject(mGL,
				1000,
				mBackFront,
				0.5f,
				0.5f,
				1f,
				0f,
				0f,
				false,
				1f,
				false);
			mSwayObjects.add(mFrontBack);
			// Of the values passed to setZ in this method, -5 is the lowest; the daisies use 0 to
			// 0.3.
			mFrontBack.setZ(-5f);
			// initiate the main daisy objects

			// daisy 5
			SwayObject swayObject = new SwayObject(mGL,
					6700,
					mDaisy5,
					0.5f,
					0.157f,
					0.8f,
					-28f,
					3.3f,
					false,
					1f,
					false);
		   	mSwayObjects.add(swayObject);
		   	swayObject.setZ(0f);

		// daisy 3
		swayObject = new SwayObject(mGL,
				7600,
				mDaisy3,
				1f,
				0.245f,
				0.75f,
				-2f,
				5.6f,
				false,
				1f,
				false);
			mSwayObjects.add(swayObject);
			swayObject.setZ(0.2f);

		   	// daisy 1
			swayObject = new SwayObject(mGL,
					6100,
					mDaisy1,
					0.25f,
					0.35f,
					0.74f,
					-7f,
					4f,
					false,
					1f,
					false);
			mSwayObjects.add(swayObject);
			swayObject.setZ(0.2f);

			// daisy 4
			swayObject = new SwayObject(mGL,
					8200,
					mDaisy4,
					0.5f,
					0.52f,
					0.71f,
					-2f,
					4f,
					false,
					1f,
					false);
		   	mSwayObjects.add(swayObject);
		   	swayObject.setZ(0f);

			// daisy 8
			swayObject = new SwayObject(mGL,
					7300,
					mDaisy8,
					1f,
					0.565f,
					0.87f,
					-2f,
					5f,
					false,
					1f,
					false);
		   	mSwayObjects.add(swayObject);
		   	swayObject.setZ(0.3f);

		   	// daisy 2
			swayObject = new SwayObject(mGL,
					6400,
					mDaisy2,
					0.5f,
					0.61f,
					0.88f,
					-2f,
					3f,
					false,
					1f,
					false);
		   	mSwayObjects.add(swayObject);
		   	swayObject.setZ(0.1f);

			// daisy 6
			swayObject = new SwayObject(mGL,
					7900,
					mDaisy6,
					1f,
					0.737f,
					0.7f,
					-2f,
					6f,
					false,
					1f,
					false);
		   	mSwayObjects.add(swayObject);
			swayObject.setZ(0.2f);

			// daisy 7
			swayObject = new SwayObject(mGL,
					7000,
					mDaisy7,
					0.5f,
					0.83f,
					0.8f,
					-2f,
					4f,
					false,
					1f,
					false);
		   	mSwayObjects.add(swayObject);
			// Objects are added in an order that does not follow z (0, 0.2, 0.2, 0, 0.3, 0.1, 0.2,
			// 0), so the list is sorted once after all are in.
			swayObject.setZ(0f);

		   	// sort the list by z
			sortZ();
		}
	}

	@Override
	public void showFalling(boolean switchOn) {
		// The flag must be stored before the rebuild, because addRemoveDaisyFall reads it.
		mDaisyFall = switchOn;
		addRemoveDaisyFall();
	}

	protected void addRemoveDaisyFall() {
		// set the falling flowers
		synchronized (mDrawLock) {
			// Takes the previously added fall objects back out of the shared list; when
			// mFallDaisies is empty, as on the first build, nothing happens.
			for (int i = 0; i < mFallDaisies.size(); i++) {
				IFlowerDrawable fallObject = mFallDaisies.get(i);
				mSwayObjects.remove(fallObject);
			}
		}
		mFallDaisies.clear();
		if (mDaisyFall) {
			// Each of the three passes adds two objects, one per petal texture, giving six; the
			// fifth argument steps by 0.1, so mPetalTwo2 gets 0.3, 0.4, 0.5 and mPetalTwo1 gets
			// 0.5, 0.6, 0.7.
			for (int i = 0; i < 3; i++) {
				FallObject fall = new FallObject(mGL,
						19660,
						mPetalTwo2,
						0.37f,
						0.3f + i * 0.1f,
						-0.11f,
						1.2f,
						127);
				mFallDaisies.add(fall);
				fall = new FallObject(mGL,
						19660,
						mPetalTwo1,
						0.37f,
						0.5f + i * 0.1f,
						-0.11f,
						1.2f,
						127);
				mFallDaisies.add(fall);
			}
			synchronized (mDrawLock) {
				mSwayObjects.addAll(mFallDaisies);
			}
			// addAll appends the petals after the existing objects, so the z order is stale until
			// the re-sort this flag requests; turning petals off does not set it.
			mSortZRequest = true;
		}
	}
}
