package de.norlerix.livewallpaper.daisyflowers.full;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Class to handle bitmap loading in a safe way.
 * Out-of-memory errors are caught and loading is retried with smaller sizes.
 */
public class BitmapLoader {

	public static Bitmap loadBitmapSafe(int resourceId, Resources resources, int demandWidth, int demandHeight, int maxQuotient) {
		// calculate best quotient for choosing resolution.
		int ratio = 0;
		int adjustedMaxQuotient = 5 - maxQuotient;
		// initialize the bitmapOptions
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true; // first scan for size only
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// With inJustDecodeBounds this returns no bitmap, only outWidth/outHeight, which stay -1
		// if decoding fails.
		BitmapFactory.decodeResource(resources, resourceId, bitmapOptions);
		if (bitmapOptions.outWidth != -1 && bitmapOptions.outHeight != -1) {
			// ok we have size!
			int maxQuotientRealSize = Math.min(bitmapOptions.outWidth / demandWidth, bitmapOptions.outHeight / demandHeight);
			while (maxQuotientRealSize >= 2) {
				maxQuotientRealSize /= 2;
				ratio++;
			}
		}
		// add the reduction for the detail level
		ratio += adjustedMaxQuotient;

		return loadBitmapSafe(resourceId, resources, ratio);
	}

	/**
	 * Use only internally - does not check out-of-bounds!
	 * @param resourceId
	 * @param resources
	 * @param startMaxQuotientRatio - bigger values mean more shrink
	 * @return - Bitmap or null
	 */
	static Bitmap loadBitmapSafe(int resourceId, Resources resources, int startMaxQuotientRatio) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// Keeps density scaling out, so inSampleSize alone sets the size.
		bitmapOptions.inScaled = false; // do not use any internal scaling on that!
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = null;
		// we go down max 5 steps
		for (int maxQuotientRatio = startMaxQuotientRatio; maxQuotientRatio < startMaxQuotientRatio + 5; maxQuotientRatio++) {
			// set downsample value
			bitmapOptions.inSampleSize = (int)Math.pow(2, maxQuotientRatio);
			try {
				bitmap = BitmapFactory.decodeResource(resources, resourceId, bitmapOptions);
				if (bitmap != null) {
					break;
				}
			} catch (OutOfMemoryError e) {
				bitmap = null;
				Log.w(StaticSpecials.TAG, "loading of bitmap failed. Bitmap: " + resourceId + ", ratio: 1/" + maxQuotientRatio);
				// on the next turn try to use a lower quality bitmap to make sure we do not crash
			}
		}
		return bitmap;
	}

	public static Bitmap loadBitmapSafe(int resourceId, Resources resources) {
		return loadBitmapSafe(resourceId, resources, 0);
	}

	public static Bitmap loadBitmapSafe(String url, int demandWidth, int demandHeight) {
		return loadBitmapSafe(url, demandWidth, demandHeight, 5);
	}

	public static Bitmap loadBitmapSafe(String url, int demandWidth, int demandHeight, int maxQuotient) {
		// we try to load at least a bit of the bitmap - halving the demanded size on each failure
		double maxQuotientValue = 1.0;
		Bitmap bitmap = null;
		int adjustedMaxQuotient = 5 - maxQuotient;
		// maxQuotient k gives k attempts at 1, 1/2, 1/4 and so on of the demanded size; the
		// default of 5 gives five.
		for (int quotientLoop = adjustedMaxQuotient; quotientLoop < 5; quotientLoop++) {
			int loadWidth = (int)(demandWidth * maxQuotientValue);
			int loadHeight = (int)(demandHeight * maxQuotientValue);
			// try to load
			bitmap = null;
			try {
				bitmap = getResizedBitmapFromFile(url, loadWidth, loadHeight);
			} catch (OutOfMemoryError | IOException e) {
				// try again with a smaller size
			}
			if (bitmap != null) {
				break;
			}
			Log.w(StaticSpecials.TAG, "loading bitmap failed. Bitmap: " + url + ", ratio: " + maxQuotientValue);
			maxQuotientValue /= 2.0;
		}
		return bitmap;
	}

	private static Bitmap getResizedBitmapFromFile(String url, int demandWidth, int demandHeight)
			throws FileNotFoundException, IOException {
		Bitmap bitmap;
        BitmapFactory.Options bitmapOpt = new BitmapFactory.Options();
        bitmapOpt.inJustDecodeBounds = true; // first scan for size only
        bitmapOpt.inDither = true;
        bitmapOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(url, bitmapOpt);
		if (bitmapOpt.outWidth != -1 && bitmapOpt.outHeight != -1) {
			// Options are rebuilt, so the second decode no longer has inJustDecodeBounds set.
			bitmapOpt = setBitmapParams(demandWidth, demandHeight, bitmapOpt.outWidth, bitmapOpt.outHeight);
			// ok we have size - try to get bitmap of downsized size
			bitmap = BitmapFactory.decodeFile(url, bitmapOpt);
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Helper method with a recommender about bitmap size.
	 * @param demandWidth -
	 * @param demandHeight -
	 * @param imageWidth -
	 * @param imageHeight -
	 * @return -
	 */
	private static BitmapFactory.Options setBitmapParams(int demandWidth, int demandHeight, int imageWidth, int imageHeight) {
		int maxBound = Math.max(demandHeight,  demandWidth);
		// Compares both image sides to the larger demand side: 4000x3000 against 1080x1920 gives
		// 1.56, so sample size 1.
		double ratio = Math.min((float) imageHeight / maxBound, (float) imageWidth / maxBound);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false; // do not use any internal scaling on that!
		// At ratio 1 or below, inSampleSize is left unset and the image decodes at full size.
		if (ratio > 1) {
			options.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		}
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}

	private static int getPowerOfTwoForSampleRatio(double ratio){
		// Rounds down to a power of two: 5.7 gives 4, and below 1 gives 1.
		int k = Integer.highestOneBit((int)Math.floor(ratio));
		if (k == 0) return 1;
		else return k;
	}
}
