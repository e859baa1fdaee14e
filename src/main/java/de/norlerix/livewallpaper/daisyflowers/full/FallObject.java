/*
 * Draws one texture moving across the screen along a straight line, drifting sideways and turning
 * if asked, timed by MovingObject's cycle clock. Each draw takes the cycle progress, scales the
 * texture to a share of the screen height capped by a share of the width, and places it between
 * its start and end points. At each cycle's end the overridable onCycleComplete decides whether it
 * starts over or stays at its last position.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.graphics.Color;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture that falls from its start point across the screen during one cycle, drifting sideways.
 * Positions are relative to the screen.
 */
public class FallObject extends MovingObject {

	private final float mGfxMaxRelY;
	private final float mStartRelX;
	private final float mStartRelY;
	private final float mDriftRelX;
	private final float mMaxWidthFraction;
	private final int mTurnDegrees;
	private final float mStartPhase;
	private final int mAlpha;
	/**
	 * Not final because the straight-fall constructor overwrites the value the main constructor
	 * sets.
	 */
	private float mFallRelY;

	/**
	 * Constructor.
	 * @param gl - the gl object
	 * @param cycleTime - the time of one fall
	 * @param texture - the texture
	 * @param gfxMaxRelY - the drawn height as share of the screen height
	 * @param startRelX - the start of the centre as share of the screen width
	 * @param startRelY - the start of the top edge as share of the screen height; below 0 starts above the screen
	 * @param driftRelX - how far it drifts sideways during a fall, as share of the screen width
	 * @param maxWidthFraction - the largest drawn width as share of the screen width; the height shrinks with it
	 * @param turnDegrees - how far it turns about its centre during a fall
	 * @param startPhase - the share of the first fall that is already gone at the start
	 * @param alpha - 0-255
	 */
	public FallObject(GL10 gl, int cycleTime, Texture texture, float gfxMaxRelY, float startRelX, float startRelY,
			float driftRelX, float maxWidthFraction, int turnDegrees, float startPhase, int alpha) {
		super(gl, texture, cycleTime);
		mGfxMaxRelY = gfxMaxRelY;
		mStartRelX = startRelX;
		// With the default fall distance of 1 - startRelY, a start of -0.1 gives 1.1, so at
		// progress 1 the top edge reaches the screen bottom.
		mStartRelY = startRelY;
		mDriftRelX = driftRelX;
		mMaxWidthFraction = maxWidthFraction;
		mTurnDegrees = turnDegrees;
		mStartPhase = startPhase;
		mAlpha = alpha;
		// falls until the top edge reaches the bottom of the screen
		mFallRelY = 1f - startRelY;
	}

	/**
	 * Constructor for a texture that falls straight down and falls again after each fall.
	 * @param gl - the gl object
	 * @param cycleTime - the time of one fall
	 * @param texture - the texture
	 * @param gfxMaxRelY - the drawn height as share of the screen height
	 * @param startRelX - the centre as share of the screen width
	 * @param startRelY - the start of the top edge as share of the screen height
	 * @param fallRelY - the fall distance as share of the screen height
	 * @param alpha - 0-255
	 */
	public FallObject(GL10 gl, int cycleTime, Texture texture, float gfxMaxRelY, float startRelX, float startRelY,
			float fallRelY, int alpha) {
		this(gl, cycleTime, texture, gfxMaxRelY, startRelX, startRelY, 0f, 1f, 0, 0f, alpha);
		// Must follow this(...), which has already set the distance to 1 - startRelY.
		mFallRelY = fallRelY;
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth) {
		// The start is backdated here, before getCycleTimeProgress would start the cycle at now; a
		// 10000 ms cycle with phase 0.3 starts 3000 ms ago, so the first frame is at 0.3.
		if (mCycleStart < 0) {
			mCycleStart = SystemClock.elapsedRealtime() - (long) (mStartPhase * mCycleTime);
		}
		float fractionComplete = getCycleTimeProgress();
		// The height is fitted first and the width cap may shrink it: on 480x800 with gfxMaxRelY
		// 0.1 and a 100x200 draw size, scale is 80/200 = 0.4 and width 40, and a cap of 0.05 (24
		// px) lowers scale to 0.24, giving 24x48.
		float scale = mGfxMaxRelY * canvasHeight / getDirectDrawHeight();
		if (getDirectDrawWidth() * scale > mMaxWidthFraction * canvasWidth) {
			scale = mMaxWidthFraction * canvasWidth / getDirectDrawWidth();
		}
		int width = (int) (getDirectDrawWidth() * scale);
		int height = (int) (getDirectDrawHeight() * scale);
		// The centre moves by drift times progress and half the width is taken off for the left
		// edge; offsetMove is ignored, so the object does not scroll with the scene.
		int x = (int) ((mStartRelX + fractionComplete * mDriftRelX) * canvasWidth - width * 0.5f);
		int y = (int) ((mStartRelY + fractionComplete * mFallRelY) * canvasHeight);
		textureSquare.draw(gl, fractionComplete * mTurnDegrees, 0.5f, x, y, width, height, mAlpha, Color.WHITE);
	}

	@Override
	public float getZ() {
		// Without setZ, between the front layer's -5 and the sun shade's -10: in front of the scene,
		// under the shade.
		return mGfxRelZ <= 10f ? mGfxRelZ : -7.5f;
	}

	@Override
	protected boolean onNewCycle() {
		// A false result makes MovingObject hold the progress at 1, leaving the object at its end
		// point.
		return onCycleComplete();
	}

	/**
	 * Called at each cycle's end.
	 * @return whether it falls again
	 */
	public boolean onCycleComplete() {
		return true;
	}
}
