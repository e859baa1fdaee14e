/*
 * Base for animated objects whose motion is a function of progress through a repeating,
 * fixed-length cycle on the elapsed-realtime clock. Subclasses read getCycleTimeProgress each
 * frame and override onNewCycle to stop the repeating.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * A drawable object that runs through cycles of a fixed time.
 * The first cycle starts with the first call of getCycleTimeProgress().
 */
public class MovingObject extends BasicDrawObject {

	protected final TextureSquare textureSquare = new TextureSquare();
	/**
	 * The 'z' set by setZ; values above 10 mean none was set.
	 */
	protected float mGfxRelZ = 11f;
	/**
	 * Must be above zero, because the catch-up step takes the elapsed time modulo it.
	 */
	protected final int mCycleTime;
	protected long mCycleStart = -1;
	/**
	 * Only ever set and never cleared, so a stopped object reports 1 for good.
	 */
	private boolean mCycleStopped = false;

	/**
	 * Constructor.
	 * @param gl - the gl object
	 * @param texture - the texture for the object
	 * @param cycleTimeMillis - the length of one cycle
	 */
	public MovingObject(GL10 gl, Texture texture, int cycleTimeMillis) {
		super(gl, texture);
		mCycleTime = cycleTimeMillis;
		textureSquare.loadGLTexture(gl, texture);
	}

	public void setZ(float z) {
		mGfxRelZ = z;
	}

	/**
	 * Returns how far the current cycle has run, 0 to 1. At a cycle's end onNewCycle() decides
	 * whether the next cycle runs; if not, the progress stays at 1.
	 */
	protected float getCycleTimeProgress() {
		long now = SystemClock.elapsedRealtime();
		if (mCycleStart < 0) {
			mCycleStart = now;
		}
		if (mCycleStopped) {
			return 1f;
		}
		long elapsed = now - mCycleStart;
		// onNewCycle runs once per catch-up even when several cycles have passed: with a 1000 ms
		// cycle and 2350 ms elapsed, 350 ms remain, the start moves to now - 350 and the progress
		// is 0.35.
		if (elapsed >= mCycleTime) {
			if (!onNewCycle()) {
				mCycleStopped = true;
				return 1f;
			}
			elapsed %= mCycleTime;
			mCycleStart = now - elapsed;
		}
		return elapsed / (float) mCycleTime;
	}

	/**
	 * Called at the end of each cycle.
	 * @return whether the next cycle runs
	 */
	protected boolean onNewCycle() {
		return true;
	}

	/**
	 * Returns whether the object, centred on its root, overlaps the part of the total width on screen.
	 * @param totalWidth - the width of the whole scrollable scene
	 * @param offsetMove - the left edge of the screen in the total width
	 * @param canvasWidth - the screen width
	 * @param gfxWidth - the drawn width of the object
	 * @param gfxRootPosX - the root of the object in the total width
	 */
	protected boolean isVisible(int totalWidth, int offsetMove, int canvasWidth, int gfxWidth, int gfxRootPosX) {
		// abs lets objects with a negative (mirrored) width count, and edges that only touch count
		// as visible; with offset 400, a root at 380 and width 60 reach 410, so the object is
		// visible.
		float halfWidth = Math.abs(gfxWidth) * 0.5f;
		return gfxRootPosX + halfWidth >= offsetMove && gfxRootPosX - halfWidth <= offsetMove + canvasWidth;
	}
}
