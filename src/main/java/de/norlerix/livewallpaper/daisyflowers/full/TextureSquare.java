/*
 * Turns a texture into four vertices: draw rotates the corners of the target rectangle about a
 * pivot, fills texture coordinates that cover only the used area, sets the tint and issues one
 * triangle strip. The buffers are reused on every call, so one instance draws one square at a
 * time.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a texture as a turned and tinted square in the pixel space of the screen
 * (top left origin, y pointing down).
 */
public class TextureSquare {

	/**
	 * Null until loadGLTexture, which must run before any draw.
	 */
	private Texture mTexture;
	// four corners as a triangle strip: top left, bottom left, top right, bottom right
	private final FloatBuffer mVertexBuffer = newBuffer();
	private final FloatBuffer mTextureBuffer = newBuffer();
	private final float[] mCorners = new float[8];

	private static FloatBuffer newBuffer() {
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Keeps the texture for drawing; no GL call is made here.
	 */
	public void loadGLTexture(GL10 gl, Texture texture) {
		mTexture = texture;
	}

	/**
	 * @param gl - the gl object
	 * @param angle - degrees to turn the square about its pivot
	 * @param rotateYDeepRel - the pivot's height in the square, 0 top and 1 bottom; the pivot is centred on x
	 * @param x - left
	 * @param y - top
	 * @param width - width
	 * @param height - height
	 * @param alpha - 0-255
	 * @param color - the RGB to tint the texture with, Color.WHITE keeps its own colours
	 */
	public void draw(GL10 gl, float angle, float rotateYDeepRel, int x, int y, int width, int height, int alpha, int color) {
		float pivotX = x + width * 0.5f;
		// With x 100, y 50, width 40, height 20 and rotateYDeepRel 0.5, the pivot lies at (120,
		// 60).
		float pivotY = y + height * rotateYDeepRel;
		double rad = Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		for (int i = 0; i < 8; i += 2) {
			// corner i/2 of the strip: left for the first two, top for the even ones
			float dx = (i < 4 ? x : x + width) - pivotX;
			float dy = (i % 4 == 0 ? y : y + height) - pivotY;
			// Standard rotation, and with y pointing down a positive angle turns clockwise on
			// screen.
			mCorners[i] = pivotX + dx * cos - dy * sin;
			mCorners[i + 1] = pivotY + dx * sin + dy * cos;
		}
		// put leaves the position at 8, so it is reset for GL to read from the start.
		mVertexBuffer.put(mCorners).position(0);
		// Scales the texture coordinates to the used area: 200 used of 256 gives u = 0.78125.
		float u = mTexture.useWidth / (float) mTexture.width;
		float v = mTexture.useHeight / (float) mTexture.height;
		mTextureBuffer.put(0, 0).put(1, 0).put(2, 0).put(3, v).put(4, u).put(5, 0).put(6, u).put(7, v);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.id);
		gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, alpha / 255f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// Resets the colour so that later draws are not tinted or faded.
		gl.glColor4f(1f, 1f, 1f, 1f);
	}
}
