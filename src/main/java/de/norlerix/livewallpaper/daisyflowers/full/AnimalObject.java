package de.norlerix.livewallpaper.daisyflowers.full;

import android.graphics.Color;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * For making a running bee, rabbit or whatever.
 * It is active for 80 percent of the cycle time.
 */
public abstract class AnimalObject extends MovingObject {

	private float mGfxRootPosRelX = -1f; // root position of actual move cycle in x quotient - is -1 if not visible
	private float mGfxRootPosRelY = -1f; // same in y quotient
	private boolean mFirstCycleCompleted = false;
	private int mActMoveNr = -1; // the actual nr of move -1
	private final int mNumMoves; // total move number

	// maximum share of screen height used by the gfx
	private final float mGfxMaxRelY; // 1f: this will be a 1:1 gfx, 0.5f will be half size gfx
	private final Random mRnd = new Random();
	// remember for hit testing
	private int mXDraw = -1;
	private int mYDraw = -1;
	private int mWiDraw = 0;
	private int mHDraw = 0;

	/**
	 * Constructor
	 * @param gl - the gl instance
	 * @param texture - the texture of the animal
	 * @param initialCycleTimeIncludingWalking - the cycle time
	 * @param numMoves - number of moves within the active part of a cycle.
	 * @param gfxMaxRelY - typical maximum share of screen height used by this kind of animal.
	 * Size of gfx area will be adjusted to make this right!
	 */
	public AnimalObject(GL10 gl, Texture texture, int initialCycleTimeIncludingWalking, int numMoves, float gfxMaxRelY) {
		super(gl, texture, initialCycleTimeIncludingWalking);
		mNumMoves = numMoves;
		mGfxMaxRelY = gfxMaxRelY;
	}

	@Override
	public void draw(int widthScreen, int heightScreen, int startRectX,int freeWidth) {
		float fractionComplete = getCycleTimeProgress();
		if (fractionComplete > 0.8f) {
			// not any longer visible
			mGfxRootPosRelX = -1f;
			mGfxRootPosRelY = -1f;
		} else {
			// ok this time is active!
			fractionComplete /= 0.8f;
			float oneMoveFraction = 1f / mNumMoves;
			// With 4 moves, fraction 0.6 gives move 2 (0.6 / 0.25 = 2.4).
			int actMoveNr = (int)(fractionComplete / oneMoveFraction);
			// Captured before a jump, so the frame that picks a new position still draws the
			// previous one.
			float useGfxRootPosRelX = mGfxRootPosRelX;
			float useGfxRootPosRelY = mGfxRootPosRelY;
			if (actMoveNr > mActMoveNr) {
				// here we jumped - chose a new position
				mGfxRootPosRelX = (actMoveNr + mRnd.nextFloat()) * oneMoveFraction;
				mGfxRootPosRelY = StaticSpecials.ANIMAL_MIN_Y + mRnd.nextFloat() * StaticSpecials.ANIMAL_RANGE_Y;
				onZSortingNeeded();
			}
			// The first active frame has no previous position to draw, only the -1 marker.
			if (useGfxRootPosRelX < 0f) {
				useGfxRootPosRelX = mGfxRootPosRelX;
				useGfxRootPosRelY = mGfxRootPosRelY;
			}
			mActMoveNr = actMoveNr;
			// calculate position of the root pos of gfx in screen - x runs over the whole width
			int gfxRootPosX = (int)(freeWidth * useGfxRootPosRelX);
			int gfxRootPosY = (int)(heightScreen * useGfxRootPosRelY);
			// calculate the size to fit gfxRelMaxY
			float gfxIniScale = heightScreen * mGfxMaxRelY / getDirectDrawHeight();
			// calculate actual scale
			float ratioActInMax = (gfxRootPosY / (float)heightScreen) - mTopFract;
			// Root y between 0.85 and 1.05 of the height gives 0.75 to about 1.08 times the
			// initial scale; 1.0 gives exactly the initial scale.
			float scale = gfxIniScale * ratioActInMax / 0.6f;
			if (isVisible(freeWidth, startRectX, widthScreen, (int)(getDirectDrawWidth() * scale), gfxRootPosX)) {
				int colorToApply = Color.WHITE;
				// calculate actual root based on scale - root is center on x, and bottom on y
				mXDraw = (int)(gfxRootPosX - (getDirectDrawWidth() * scale * 0.5f) - startRectX);
				mYDraw = (int)(gfxRootPosY - (getDirectDrawHeight() * scale));
				mWiDraw = (int)(getDirectDrawWidth() * scale);
				mHDraw = (int)(getDirectDrawHeight() * scale);
				textureSquare.draw(gl, // gl10
							  0f, 0f, // no offsets, full squares
							  mXDraw,
							  mYDraw,
							  mWiDraw,
							  mHDraw,
							  255, // alpha
							  colorToApply);
			}
		}
	}

	@Override
	protected boolean onNewCycle() {
		boolean doContinue = super.onNewCycle();
		// The end of the first cycle never reaches onCycleComplete.
		if (!mFirstCycleCompleted) {
			mFirstCycleCompleted = true;
		} else {
			doContinue = onCycleComplete();
		}
		// Reset so move 0 of the next cycle counts as a jump and picks a fresh position.
		mActMoveNr = -1;
		return doContinue;
	}

	/**
	 * Callback for overwriting
	 * @return returns your desired 'doContinue' value
	 */
	public boolean onCycleComplete() {
		return true;
	}

	/**
	 * Called when a new position was chosen and the z order may have changed.
	 */
	protected abstract void onZSortingNeeded();

	@Override
	public float getZ() {
		if (mGfxRelZ <= 10f)
			return mGfxRelZ;
		// Lower on screen sorts nearer: root y 0.85 gives 0.25, and 1.05 gives about -0.08.
		return (1f - mGfxRootPosRelY) / 0.6f;
	}

	public boolean isHit(float touchX, float touchY) {
		// Only hits while active; edges count, in the coordinates last used for drawing.
		if (mGfxRootPosRelX >= 0f && mGfxRootPosRelY >= 0f &&
			touchX >= mXDraw &&
			touchX <= mXDraw + mWiDraw &&
			touchY >= mYDraw &&
			touchY <= mYDraw + mHDraw) {
			return true;
		}
		return false;
	}

	public float getRelX() {
		return mGfxRootPosRelX;
	}

	public float getRelY() {
		return mGfxRootPosRelY;
	}
}
