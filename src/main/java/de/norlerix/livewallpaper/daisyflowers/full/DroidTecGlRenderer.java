/*
 * Abstract OpenGL ES renderer for a live wallpaper. Subclasses supply the textures and the display
 * list through initTextures and buildDisplayObjectList, and this class sets up an orthographic
 * pixel projection, loads a scaled background and draws mSwayObjects each frame at no more than
 * mFps frames per second. Other threads add and remove drawables only while holding mDrawLock and
 * set mSortZRequest, and the next onDrawFrame sorts the list. A resolution change only raises a
 * flag, so the rebuild runs on the thread that calls onDrawFrame, where mGL is valid.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLU;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;

import de.norlerix.livewallpaper.daisyflowers.full.glSurfaceView.GLWallpaperService;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class DroidTecGlRenderer implements GLWallpaperService.Renderer {

	// game-settings
	protected int mWidth = 1;
	protected int mHeight = 1;
	/**
	 * Background loads use this level directly, and initTexture passes 5 minus it, so the default
	 * of 5 gives 0 there.
	 */
	protected int mDetailLevel = 5;
	/**
	 * Horizontal scroll fraction from onOffsetsChanged, read by getOffsetMove.
	 */
	protected float mOffset = 0f;

	// game-data
	protected final ArrayList<Texture> mTextureList = new ArrayList<Texture>();
	/**
	 * Guards mSwayObjects and mFlowerRainObjects, which the drawing thread, touch and preference
	 * callbacks and timers all change.
	 */
	protected final Object mDrawLock = new Object();

	protected BasicDrawObject mBackground;
	protected Texture mBlank1;
	protected Texture mNest;
	protected Texture mRabbit;
	/**
	 * Drawn from the last index down to index 0, so entries near index 0 are painted last and end
	 * up on top.
	 */
	protected final ArrayList<IFlowerDrawable> mSwayObjects = new ArrayList<IFlowerDrawable>();

	// android-data
	protected final Context mContext;
	protected final Handler mHandler;
	protected final AlarmManager mAlarmManager;

	// gl-data
	protected GL10 mGL = null;

	// renderer-objects
	private boolean mReloadRenderer = false;
	/**
	 * Start time of the previous frame, used by the frame-rate throttle in onDrawFrame.
	 */
	private long mStartTime = 0;
	private long mFPSCountStart = -1;
	private int mFPSCount = 0;
	/**
	 * Number of flower-rain petals still in the list, capped in doFlowerRain.
	 */
	private int mFlowerRainObjects = 0;
	private long mLastRainStart = 0;
	private int mFps = 20;
	/**
	 * Set once setup finishes and cleared by release, and outside callers check it through
	 * isRunning before touching scene objects.
	 */
	private boolean mIsRunning = false;

	// dynamic objects
	private boolean mRabbitEnabled = false;
	private AnimalObject mRabbitObject = null;

	protected Texture mPetalMany = null;
	protected SunUpDown mSunUpDown = null;

	/**
	 * Set by threads that add objects; onDrawFrame sorts once and clears it.
	 */
	protected boolean mSortZRequest = false;

	public DroidTecGlRenderer(Context context, Handler toMainThread, AlarmManager alarmManager) {
		super();
		this.mContext = context;
		this.mHandler = toMainThread;
		this.mAlarmManager = alarmManager;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.mStartTime = System.currentTimeMillis();

		// Kept for objects created later outside this callback, such as the nest, the rabbit, the
		// petals and a reload.
		this.mGL = gl;

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glClearColor(0f, 0f, 0f, 0.5f);

		this.initTextures(gl);

		// first build and then re-size (layer positioning for glOrthof!!!)
		this.buildDisplayObjectList();

		// Set before the startup callback so that callback's own isRunning checks already pass.
		this.mIsRunning = true;

		this.onRendererStartupComplete(this);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A zero height would divide by zero in the aspect ratio below.
		if (height == 0) {
			height = 1;
		}

		this.mWidth = width;
		this.mHeight = height;

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f,
				100.0f);

		// for Orthogrphic projection
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// activate blending for ignoring black background of texture
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Top-left origin with y growing downward, so drawing coordinates are screen pixels.
		gl.glOrthof(0, width, height, 0, 0f, 1f);

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glLoadIdentity();

		// shift by 3/8 pixel for exact pixel rasterization
		gl.glTranslatef(0.375f, 0.375f, 0);

		// background
		boolean backgroundLoadOk = false;

		Bitmap bitmap = BitmapLoader.loadBitmapSafe(StaticSpecials.BACKGROUND_IMG_ID,
				this.mContext.getResources(), width, height, this.mDetailLevel);

		if (bitmap != null) {
			// Scales the usable region by how much the loaded bitmap differs from the original
			// height; a bitmap loaded at half height gives heightRatio 0.5 and halves useWidth and
			// useHeight.
			float heightRatio = bitmap.getHeight() / (float) StaticSpecials.BACKGROUND_ORG_FULL_HEIGHT;
			int useWidth = (int) (StaticSpecials.BACKGROUND_ORG_USE_WIDTH * heightRatio);
			int useHeight = (int) (StaticSpecials.BACKGROUND_ORG_USE_HEIGHT * heightRatio);

			backgroundLoadOk = this.mBackground.mTexture.loadBitmap(bitmap,
					useWidth, useHeight);

			float backgroundRatio = this.calcBackbitmapRatio(useWidth,
					useHeight, width, height);
			this.mBackground.setRatio(backgroundRatio);

			bitmap.recycle();
		}

		// Without a loaded bitmap the background gets a surface-sized empty texture, so it always
		// has image data.
		if (!backgroundLoadOk) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			this.mBackground.mTexture.loadBitmap(bitmap);
		}
	}

	/**
	 * Returns the scale that makes the texture cover the target. Example: 480x800 onto 720x1280
	 * gives a width ratio of 1.5, and since 800*1.5=1200 is still under 1280 the height ratio 1.6
	 * wins. For 1000x2000 onto 720x1280 both ratios stay 1, so it scales down to 1280/2000=0.64,
	 * but 1000*0.64=640 is under 720, so it returns 0.72.
	 */
	private float calcBackbitmapRatio(int textWidth, int textHeight,
			int targetWidth, int targetHeight) {
		float ratioWidthDiff = 1f;
		float ratioHeightDiff = 1f;

		if (textWidth < targetWidth) {
			ratioWidthDiff = (float) targetWidth / (float) textWidth;
		}

		if (textHeight * ratioWidthDiff < targetHeight) {
			ratioHeightDiff = (float) targetHeight / (float) textHeight;
		}

		float finalRatio = ratioWidthDiff > ratioHeightDiff ? ratioWidthDiff
				: ratioHeightDiff;

		if (finalRatio <= 1f) {
			// no scaling performed, scale down now
			if (textHeight > targetHeight) {
				finalRatio = ((float) targetHeight) / ((float) textHeight);
			}

			if (textWidth * finalRatio < targetWidth) {
				finalRatio = (float) targetWidth / (float) textWidth;
			}
		}

		return finalRatio;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The reload rebuilds the list itself, so no sort is done that frame, and the sort flag is
		// cleared after either branch.
		if (this.mReloadRenderer) {
			this.reloadRenderer();
			this.mReloadRenderer = false;
		} else if (this.mSortZRequest) {
			synchronized (this.mDrawLock) {
				this.sortZ();
			}
		}
		this.mSortZRequest = false;

		// prevent too much fps
		int singleRunMinTime = 1000 / this.mFps;

		long actTime = System.currentTimeMillis();
		// Measured from the previous frame's start, so with 20 fps and 30 ms elapsed the thread
		// sleeps the remaining 20 ms.
		long dt = actTime - this.mStartTime;

		if (dt < singleRunMinTime) {
			try {
				Thread.sleep(singleRunMinTime - dt);
			} catch (InterruptedException e) {
			}
		}

		this.mStartTime = System.currentTimeMillis();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// Reset the modelview matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		synchronized (this.mDrawLock) {
			// draw sway objects (reverse drawing by Z-order)
			for (int idx = this.mSwayObjects.size() - 1; idx >= 0; idx--) {
				IFlowerDrawable flowerDrawable = this.mSwayObjects.get(idx);
				flowerDrawable.draw(this.mWidth, this.mHeight,
						this.getOffsetMove(),
						this.mBackground.getDirectDrawWidth());
			}
		}
	}

	public void onOffsetsChanged(float xOffset) {
		this.mOffset = xOffset;
	}

	protected int getOffsetMove() {
		// For example, a direct draw width of 1440, a screen width of 720 and an offset of 0.5
		// give 360 pixels.
		return (int) ((this.mBackground.getDirectDrawWidth() - this.mWidth) * (this.mOffset));
	}

	/**
	 * Only a real change schedules a rebuild, and it happens at the next onDrawFrame.
	 */
	public void setResolution(int resolutionLevel) {
		if (this.mDetailLevel != resolutionLevel) {
			this.mDetailLevel = resolutionLevel;
			this.mReloadRenderer = true;
		}
	}

	protected abstract void initTextures(GL10 gl);

	protected abstract void buildDisplayObjectList();

	/**
	 * Runs under mDrawLock so no other thread touches the list while it is rebuilt. release clears
	 * mIsRunning, which is restored before the startup callback replays settings, and
	 * onSurfaceChanged then reloads the background at the new detail level.
	 */
	private void reloadRenderer() {
		synchronized (this.mDrawLock) {
			this.release();

			this.initTextures(this.mGL);
			this.buildDisplayObjectList();
			// The rebuilt list holds no rabbit, so the replay below adds it again when it is on.
			this.mRabbitEnabled = false;
			// The rebuilt list holds no flower-rain petals either, so none are left to count.
			this.mFlowerRainObjects = 0;

			this.mIsRunning = true;
			this.onRendererStartupComplete(this);

			this.onSurfaceChanged(this.mGL, this.mWidth, this.mHeight);
		}
	}

	/**
	 * A hit on the rabbit places a nest just above it (relative Y minus 0.01), which a timer
	 * removes again later.
	 */
	public void onTouchDown(float x, float y) {
		if (this.mRabbitEnabled) {
			if (this.mRabbitObject != null && this.mRabbitObject.isHit(x, y)) {
				final SwayObject nest = new SwayObject(this.mGL, 10000,
						this.mNest, StaticSpecials.EGGSIZE, this.mRabbitObject.getRelX(),
						this.mRabbitObject.getRelY() - 0.01f, 0f, 0f);

				synchronized (this.mDrawLock) {
					this.mSwayObjects.add(nest);
					this.mSortZRequest = true;
				}

				// add removal...
				CountDownTimer ctd = new CountDownTimer(62500, 62500) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						synchronized (DroidTecGlRenderer.this.mDrawLock) {
							DroidTecGlRenderer.this.mSwayObjects.remove(nest);
						}
					}
				};

				ctd.start();
			}
		}
	}

	public void showRedTulips(boolean show) {
		// prepared
	}

	/**
	 * Only a change acts; after a reload mRabbitEnabled is false, so a replayed true adds the
	 * rabbit again.
	 */
	public void showRabbit(boolean show) {
		if (this.mRabbitEnabled != show) {
			this.mRabbitEnabled = show;
			this.addRemoveRabbit();
		}
	}

	public void showFalling(boolean show) {
		// prepared
	}

	// INIT

	protected void addRemoveRabbit() {
		if (this.mRabbitEnabled) {
			// rabbit
			this.mRabbitObject = new AnimalObject(this.mGL, this.mRabbit, StaticSpecials.RABBITTIME,
					StaticSpecials.RABBITMOVES, StaticSpecials.RABBITSIZE) {

				@Override
				protected void onZSortingNeeded() {
				}
			};
			// Fixed Z for the rabbit before the requested sort places it.
			this.mRabbitObject.setZ(0.01f);

			synchronized (this.mDrawLock) {
				this.mSwayObjects.add(this.mRabbitObject);
				this.mSortZRequest = true;
			}
		} else {
			if (this.mRabbitObject != null) {
				// rabbit
				synchronized (this.mDrawLock) {
					// Removal keeps the relative order of the rest, so no sort is requested.
					this.mSwayObjects.remove(this.mRabbitObject);
				}

				this.mRabbitObject = null;
			}
		}
	}

	public void onRendererStartupComplete(DroidTecGlRenderer rend) {
		// prepared
	}

	/**
	 * Bubble sort. A neighbour pair is swapped when neither is always-front and the left one has
	 * the greater Z, so greater Z moves toward the end, which is drawn first. Always-front objects
	 * keep the place they were put at. After each pass the upper bound shrinks, and a pass
	 * without swaps ends the sort. Lists with 0 or 1 entries are left untouched.
	 */
	protected void sortZ() {
		int aIdx = 0;
		int tmpAIdx = 0;
		int bIdx = this.mSwayObjects.size() - 1;
		boolean todo = false;

		while (aIdx < bIdx || todo) {
			if (aIdx >= bIdx) {
				bIdx--;
				aIdx = 0;

				todo = false;
			}
			tmpAIdx = aIdx + 1;

			IFlowerDrawable obj1 = this.mSwayObjects.get(aIdx);
			IFlowerDrawable obj2 = this.mSwayObjects.get(tmpAIdx);

			// Example: Z values [0.3, 0.1] become [0.1, 0.3], so 0.3 is drawn first and 0.1 is
			// painted over it.
			if (!obj1.isAlwaysFront() && !obj2.isAlwaysFront() && obj1.getZ() > obj2.getZ()) {
				// must change (greater number -> front)
				todo = true;

				this.mSwayObjects.set(aIdx, obj2);
				this.mSwayObjects.set(tmpAIdx, obj1);
			}

			aIdx++;
		}
	}

	/**
	 * Each texture is registered in mTextureList so release frees it. The level passed to the
	 * loader is 5 minus the detail level, so detail 3 gives 2. A failed load still leaves a valid
	 * 1x1 texture.
	 */
	public Texture initTexture(GL10 gl, int ResID, boolean noPreMultiply) {
		Texture texture = new Texture(gl);
		this.mTextureList.add(texture);

		Bitmap bitmap = BitmapLoader.loadBitmapSafe(ResID,
				this.mContext.getResources(), 5 - this.mDetailLevel);

		if (bitmap != null) {
			texture.loadBitmap(bitmap, noPreMultiply);
			bitmap.recycle();
		} else {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			texture.loadBitmap(bitmap);
		}

		return texture;
	}

	public Texture initTexture(GL10 gl, int ResID) {
		return this.initTexture(gl, ResID, false);
	}

	// CLEANUP

	public void release() {
		// Frees every registered texture and the sun object, then clears mIsRunning so callers
		// that check isRunning stop using the scene.
		if (this.mTextureList != null) {
			for (int idx = 0; idx < this.mTextureList.size(); idx++) {
				Texture texture = this.mTextureList.get(idx);

				if (texture != null) {
					texture.release();
				}
			}

			this.mTextureList.clear();
		}
		if (this.mSunUpDown != null) {
			this.mSunUpDown.release();
			this.mSunUpDown = null;
		}

		this.mIsRunning = false;
	}

	// Variable ObjectList

	public void doFlowerRain() {
		// A burst needs a running renderer, at most 40 live petals, a petal texture and 150 ms
		// since the last burst. With 36 petals a burst passes and raises the count to 42, after
		// which further bursts wait until petals finish.
		if (this.mIsRunning && this.mFlowerRainObjects <= 40
				&& this.mPetalMany != null
				&& this.mLastRainStart + 150 < SystemClock.elapsedRealtime()) {
			// The six arrays are read by the same index, one petal per index.
			float[] xObjects = new float[] { 0.2f, 0.25f, 0.3f, 0.7f, 0.75f,
					0.8f };
			float[] yObjects = new float[] { -0.2f, -0.25f, -0.3f, -0.225f,
					-0.275f, -0.32f };
			float[] yPhases = new float[] { 0f, 0.5f, 0f, 0f, 0.5f, 0f };
			float[] maxWidthFractions = new float[] { 0.7f, 0.7f, 0.3f, 0.7f,
					0.7f, 0.3f };

			int objectCount = xObjects.length;
			// The petals lower the count on the GL thread, under the same lock.
			synchronized (this.mDrawLock) {
				this.mFlowerRainObjects += objectCount;
			}

			for (int idx = 0; idx < objectCount; idx++) {
				// new objects

				synchronized (this.mDrawLock) {
					FallObject newFall = new FallObject(this.mGL, 10000,
							this.mPetalMany, 0.7f, xObjects[idx],
							yObjects[idx], -0.4f, maxWidthFractions[idx], 0,
							yPhases[idx], StaticSpecials.OBJECT_RAIN_ALPHA) {
						@Override
						public boolean onCycleComplete() {
							synchronized (DroidTecGlRenderer.this.mDrawLock) {
								DroidTecGlRenderer.this.mFlowerRainObjects--;
								DroidTecGlRenderer.this.mSwayObjects.remove(this);
							}

							return false;
						}
					};

					// Index 1 needs at least one entry already in the list; always-front keeps
					// sortZ from moving the petal, so it is painted just under the entry at index
					// 0.
					this.mSwayObjects.add(1, newFall);
					newFall.setAlwaysFront(true);
				}
			}

			this.mLastRainStart = SystemClock.elapsedRealtime();
		}
	}

	public void setFps(int fps) {
		this.mFps = fps;
	}

	public void setSunParams(int sunsetType, int cycleDurationFullMillis,
			int sunUpTimeFromMidnightMillis, int sunDownTimeFromMidnightMillis,
			boolean useAlarm) {
		// mSunUpDown is set to null by release, so this runs only while running.
		if (this.isRunning()) {
			this.mSunUpDown.doShadeChange(sunsetType, cycleDurationFullMillis,
					sunUpTimeFromMidnightMillis, sunDownTimeFromMidnightMillis,
					useAlarm);
		}
	}

	public boolean isRunning() {
		return this.mIsRunning;
	}

	/**
	 * Callers must check isRunning first, as release leaves mSunUpDown null.
	 */
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			this.mSunUpDown.updateSun();
		} else {
			this.mSunUpDown.removeNonAlarmUpdateSun();
		}
	}

}
