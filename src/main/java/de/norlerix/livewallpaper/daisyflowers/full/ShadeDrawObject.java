/*
 * Fills the canvas with one flat color by drawing a rectangle at depth -10 with OpenGL ES 1.0
 * fixed-function calls, then draws a small triangle in the same color. setShade stores the color
 * and the 0..255 alpha, and draw turns them into float components, so the tint can change between
 * frames. The triangle buffer is built once in the constructor; the rectangle buffer is rebuilt on
 * every draw from the current canvas size.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class draws a colored full-screen layer. It uses OpenGL.
 * 
 */
public class ShadeDrawObject implements IFlowerDrawable
{
	private FloatBuffer vertexBuffer;
	private FloatBuffer triangleVB;
	private float vertices[] =
	{
			0.0f, 0.0f, -10.0f, 0.0f,
			200.0f, -10.0f, 200.0f, 0.0f,
			-10.0f, 200.0f, 200.0f, -10.0f
	};

	protected GL10	gl;

	private float mAlpha=0;
	/**
	 * Opaque white as an int, but with mAlpha at 0 the drawn color has alpha 0 until setShade is
	 * called.
	 */
	private int mColorRGB=0xffffffff;

	/**
	 * @param gl
	 *           graphics object
	 * 
	 */
	public ShadeDrawObject(GL10 gl)
	{
		this.gl = gl;
		initShapes();
	}

	/**
	 * set a color and an alpha value to use for this front object
	 * 
	 * @param colorRGB
	 *           RGB color
	 * @param alpha
	 *           0-255
	 */
	public void setShade(int colorRGB, int alpha)
	{
		mColorRGB=colorRGB;
		mAlpha=alpha;
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth)
	{
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		// Writes the canvas size into the corners, giving (0,0), (0,H), (W,0) and (W,H) at z -10,
		// so for 1080x1920 the shape spans 0..1080 by 0..1920.
		vertices[4] = canvasHeight;
		vertices[6] = canvasWidth;
		vertices[9] = canvasWidth;
		vertices[10] = canvasHeight;
		vertexBuffer.position(0);
		// Loads the buffer a second time so it holds the patched sizes, because the first put
		// copied the previous values.
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glPushMatrix();		 
		gl.glLoadIdentity();
		// Each 0..255 component is scaled to 0..1, so an alpha of 127 becomes about 0.5.
		gl.glColor4f(
					Color.red(mColorRGB)/255f,
					Color.green(mColorRGB)/255f,
					Color.blue(mColorRGB)/255f,
					mAlpha/255f);
		// Twelve floats at three per vertex make four vertices, which a triangle strip turns into
		// two triangles that cover the rectangle.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 
                vertices.length / 3);
		gl.glPopMatrix();	
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // This runs after the pop, so it uses the caller's modelview matrix and still has the
        // shade color set above.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangleVB);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	@Override
	public float getZ()
	{
		return -10;
	}

	private void initShapes(){
		
		float[] triangleCoords = {
				-0.5f,  -0.25f, 0, 
				0.5f, -0.25f, 0, 
				0.0f,  0.559016994f, 0 
		};
		//     0.559016994 = sqrt(5)/4
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(triangleCoords.length * 4);
		vbb.order(ByteOrder.nativeOrder());

		triangleVB = vbb.asFloatBuffer();
		triangleVB.put(triangleCoords);
		triangleVB.position(0);
	}

	@Override
	public boolean isAlwaysFront()
	{
		return true;
	}
}
