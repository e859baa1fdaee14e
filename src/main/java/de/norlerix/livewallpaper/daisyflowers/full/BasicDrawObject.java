package de.norlerix.livewallpaper.daisyflowers.full;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * A basic object, able to hold a reference to a Gl texture.
 * Is drawable (draw method).
 * Holds some easy cropping method relying on a holded crop array.
 */
public class BasicDrawObject implements IFlowerDrawable {

	protected GL10 gl;
	//it's textures we will use for drawing
	public Texture mTexture = null;
	/**
	 * Reused on every draw; the order is x, y, width, height.
	 */
	protected int mTextureCrop[] = new int[4]; // the crop rectangle of the texture

	public float mBitmapRatio = 1f;
	protected final float mTopFract = 0.4f;

	private boolean mIsTopFront = false;
	private final int x, y, z;

	/**
	 * Constructor.
	 * @param gl - the gl object
	 * @param texture - the texture for the object, can be null - then nothing is drawn
	 * @param xDraw - the real x location for quicker drawing.
	 * @param yDraw - the real y location for quicker drawing.
	 * @param zDraw - real z for drawing.
	 */
	public BasicDrawObject(GL10 gl, Texture texture, int xDraw, int yDraw, int zDraw) {
		this.gl = gl;
		x = xDraw;
		y = yDraw;
		z = zDraw;
		mTexture = texture;
	}

	/**
	 * Simple constructor for full background.
	 * @param gl - the gl object
	 * @param texture - the texture for the object, can be null - then nothing is drawn
	 */
	public BasicDrawObject(GL10 gl, Texture texture) {
		this(gl, texture, 0, 0, 0);
	}

	/**
	* The draw method for the object:
	* Draws area of widthScreen and heightScreen starting from offset of startRectX.
	* @param widthScreen - the width
	* @param heightScreen - the height
	 * @param startRectX - the offset in gfx
	 * @param totalWidth - the total width
	 */
	@Override
	public void draw(int widthScreen, int heightScreen, int startRectX, int totalWidth) {
	  if (mTexture != null) {
	    //Crop our texture so we will get the bitmap from a particular texture
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.id);
	    // Converts screen pixels to texture pixels: ratio 2 and startRectX 100 give crop x 50.
	    mTextureCrop[0] = (int)(startRectX / mBitmapRatio);     //main origin in x
	    mTextureCrop[1] = mTexture.useHeight;
	    mTextureCrop[2] = (int)(widthScreen / mBitmapRatio);
	    // The crop starts at row useHeight and runs downward with a negative height, which flips
	    // the image vertically.
	    mTextureCrop[3] = -mTexture.useHeight;                //flip vertically
	    ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTextureCrop, 0);
	    // Render a sprite using the current crop.
	    ((GL11Ext) gl).glDrawTexiOES(x, y, z, widthScreen, heightScreen);
	  }
	}

	/**
	 * Returns the 'z' for sorting.
	 */
	@Override
	public float getZ() {
		return 1f;
	}

	public void setRatio(float ratio) {
		mBitmapRatio = ratio;
	}

	public int getDirectDrawWidth() {
		// Negative ratios fall back to 1; useWidth 256 at ratio 1.5 gives 384.
		return (int)(mTexture.useWidth * (mBitmapRatio >= 0f ? mBitmapRatio : 1f));
	}

	public int getDirectDrawHeight() {
		return (int)(mTexture.useHeight * (mBitmapRatio >= 0f ? mBitmapRatio : 1f));
	}

	public void setAlwaysFront(boolean isAlwaysFront) {
		mIsTopFront = isAlwaysFront;
	}

	@Override
	public boolean isAlwaysFront() {
		return mIsTopFront;
	}
}
