/*
 * Fades a tint from one color and alpha to another over a given time and passes the current shade
 * to the parent's drawing on each frame. startShadeChange converts both colors to HSV and records
 * the start time. draw works out the fraction of time elapsed, interpolates hue, saturation, value
 * and alpha, then calls setShade before drawing. onShadeChangeComplete is an empty hook, called
 * when a change ends or is cancelled.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.graphics.Color;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

public class ShadeChangeObject extends ShadeDrawObject3 {

	private int mChangeTime = 1000;
	private int mAlphaStart = 127;
	private int mAlphaEnd = 127;
	/**
	 * A value of -1 means no change is running.
	 */
	protected long mChangeStart = -1;
	float mHsvStart[] = new float[3];
	float mHsvEnd[] = new float[3];
	float mHsvAct[] = new float[3];
	/**
	 * When true, the last shade keeps being drawn after a change ends.
	 */
	protected boolean mDisplayDefault = true;
	protected int mLastAlpha = -1;
	protected int mLastCol = -1;

	public ShadeChangeObject(GL10 gl, Texture tex) {
		super(gl, tex);
	}

	public void startShadeChange(int msecs, int colFrom, int colTo, int alphaFrom, int alphaTo) {
		mChangeTime = msecs;
		mAlphaStart = alphaFrom;
		mAlphaEnd = alphaTo;
		mChangeStart = SystemClock.elapsedRealtime();
		int red = Color.red(colFrom);
    	int green = Color.green(colFrom);
    	int blue = Color.blue(colFrom);
		Color.RGBToHSV(red, green, blue, mHsvStart);
		red = Color.red(colTo);
    	green = Color.green(colTo);
    	blue = Color.blue(colTo);
		Color.RGBToHSV(red, green, blue, mHsvEnd);
		// Interpolate the hue along the shorter way around the color circle
		float delta = mHsvEnd[0] - mHsvStart[0];
		if (delta > 180) {
			mHsvStart[0] += 360;
		} else if (delta < -180) {
			mHsvEnd[0] += 360;
		}
	}
	
	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth) {
		// The loop only repeats when the completion hook starts a new change, so that change's
		// first frame is worked out in the same call.
		while (mChangeStart >= 0) {
			float frac = (float) (SystemClock.elapsedRealtime() - mChangeStart) / mChangeTime;
			if (frac > 1f) {
				mChangeStart = -1;
				onShadeChangeComplete();
			} else {
				if (frac >= 0) {
					mHsvAct[0] = (mHsvStart[0] + frac * ((mHsvEnd[0] - mHsvStart[0]))) % 360;
					mHsvAct[1] = mHsvStart[1] + frac * ((mHsvEnd[1] - mHsvStart[1]));
					mHsvAct[2] = mHsvStart[2] + frac * ((mHsvEnd[2] - mHsvStart[2]));
					int col = Color.HSVToColor(mHsvAct);
					mLastCol = col;
					// Alpha is linear and truncated: from 0 to 255 at fraction 0.5 it gives 127.
					mLastAlpha = (int) (mAlphaStart + frac * (mAlphaEnd - mAlphaStart));
				}
				break;			}
		}
		// Before any change has produced a frame mLastAlpha is -1, so nothing is drawn.
		if (mChangeStart >= 0 || (mDisplayDefault && mLastAlpha>=0)) {
			setShade(mLastCol, mLastAlpha);
			super.draw(canvasWidth, canvasHeight, offsetMove, totalWidth);
		}
	}
	
	public void onShadeChangeComplete() {}

	/**
	 * Cancels any running change and calls the hook at once; the last shade computed stays in
	 * place.
	 */
	public void startShadeChange() {
		mChangeStart = -1;
		onShadeChangeComplete();
	}
}
