package de.norlerix.livewallpaper.daisyflowers.full;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class draws a colored full-screen layer. It uses OpenGL.
 * 
 */
public class ShadeDrawObject3 extends BasicDrawObject
{
	private TextureSquare	textureSquare;

	/**
	 * The default is opaque black at full alpha, until setShade is called.
	 */
	private int mColorRGB=0xff000000;
	private int mAlpha=0xff;

	/**
	 * @param gl
	 *           graphics object
	 * 
	 */
	public ShadeDrawObject3(GL10 gl, Texture texture)
	{
		super(gl, texture);
		textureSquare=new TextureSquare();
		// The texture is loaded once here, so every draw reuses it.
		textureSquare.loadGLTexture(gl, texture);
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth)
	{	
		// Starts at 0,0 with no rotation and covers the full canvas size, tinted and faded by the
		// shade values.
		textureSquare.draw(gl,0f,0f,0,0,canvasWidth,canvasHeight,mAlpha,mColorRGB);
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
	public float getZ()
	{
		return -10;
	}
}
