/*
 * Wraps one GL texture name: the constructor allocates it, loadBitmap turns a bitmap into RGBA
 * bytes and uploads them under it, and release frees it. Every call needs the GL thread of the gl
 * passed in. The use area lets callers draw only part of an uploaded bitmap.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture made from a bitmap.
 * Only the area of useWidth x useHeight from the top left is drawn.
 */
public class Texture {

	private final GL10 gl;
	public final int id;
	// size of the loaded bitmap
	public int width = 1;
	public int height = 1;
	// used area of the bitmap
	public int useWidth = 1;
	public int useHeight = 1;

	/**
	 * Creates the texture name - call it on the GL thread.
	 * @param gl - the gl object
	 */
	public Texture(GL10 gl) {
		this.gl = gl;
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		id = ids[0];
	}

	public void loadBitmap(Bitmap bitmap) {
		loadBitmap(bitmap, false);
	}

	/**
	 * Loads the whole bitmap as the used area.
	 * @param bitmap - the image
	 * @param noPreMultiply - true keeps the colors as they are, false multiplies them by their alpha
	 */
	public void loadBitmap(Bitmap bitmap, boolean noPreMultiply) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		useWidth = width;
		useHeight = height;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
		for (int pixel : pixels) {
			// The unsigned shift keeps alpha in 0-255, where a signed shift would turn alpha above
			// 127 negative.
			int alpha = pixel >>> 24;
			// Premultiplying turns red 200 at alpha 128 into 200 * 128 / 255 = 100 after integer
			// division, while noPreMultiply's factor of 255 keeps 200.
			int factor = noPreMultiply ? 255 : alpha;
			rgba.put((byte) (((pixel >> 16) & 0xff) * factor / 255));
			rgba.put((byte) (((pixel >> 8) & 0xff) * factor / 255));
			rgba.put((byte) ((pixel & 0xff) * factor / 255));
			rgba.put((byte) alpha);
		}
		// The puts moved the position to the end, so it is rewound for GL to read from the first
		// byte.
		rgba.position(0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, rgba);
	}

	/**
	 * Loads the bitmap, of which only the given area is used.
	 * @return false, and nothing loaded, when the area is larger than the bitmap
	 */
	public boolean loadBitmap(Bitmap bitmap, int useWidth, int useHeight) {
		if (useWidth > bitmap.getWidth() || useHeight > bitmap.getHeight()) {
			return false;
		}
		loadBitmap(bitmap);
		// Set after the load, which resets the use area to the whole bitmap.
		this.useWidth = useWidth;
		this.useHeight = useHeight;
		return true;
	}

	public void release() {
		gl.glDeleteTextures(1, new int[] { id }, 0);
	}
}
