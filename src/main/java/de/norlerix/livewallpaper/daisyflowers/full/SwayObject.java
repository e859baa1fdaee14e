/*
 * Draws one textured sprite planted at a root point, given as fractions of the total scroll width
 * and the canvas height, and tilts it back and forth over each cycle of the MovingObject timer.
 * Its size follows the canvas height. Unless scaling is turned off, it also shrinks the higher its
 * root sits on screen. The longer constructors chain down to the first and only add the tint flag,
 * the value passed next to the angle, and the scaling switch.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

public class SwayObject extends MovingObject
{
	private final float mLeftDegree,mRightDegree;

	private final float mGfxMaxRelY;

	// x root place relative to the total width
	private final float mGfxRootPosRelX;

	// y root place relative to the canvas height
	private final float mGfxRootPosRelY;

	private boolean mWhiteToRed=false;

	private float mRotateYDeepRel=1;

	private boolean mDoScale=true;

	public SwayObject(GL10 gl, int cycleTime, Texture texture, float gfxMaxRelY, float gfxRootPosRelX, float gfxRootPosRelY, float leftDegree,
			float rightDegree)
	{
		super(gl,texture,cycleTime);
		mGfxMaxRelY=gfxMaxRelY;
		mGfxRootPosRelX=gfxRootPosRelX;
		mGfxRootPosRelY=gfxRootPosRelY;
		mLeftDegree=leftDegree;
		mRightDegree=rightDegree;
	}

	@Override
	public float getZ()
	{
		// Uses mGfxRelZ when it is at most 10; otherwise the depth comes from the root height, so
		// a root at 0.7 gives (1 - 0.7) / 0.6 = 0.5.
		return mGfxRelZ <= 10 ? mGfxRelZ : (1 - mGfxRootPosRelY) / 0.6f;
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth)
	{
		final int gfxRootPosX=(int)(mGfxRootPosRelX*totalWidth);
		final int gfxRootPosY=(int)(mGfxRootPosRelY*canvasHeight);
		// The scale that makes the texture mGfxMaxRelY of the canvas height: 0.3 of 1000 px over a
		// 150 px texture gives 2.
		final float gfxIniScale=mGfxMaxRelY*canvasHeight/getDirectDrawHeight();
		float scale;
		if(mDoScale){
			// Grows with how far the root sits below mTopFract: with a root at 0.9 and mTopFract
			// at 0.3 the scale is 0.6 × 2 / 0.6 = 2, and a root at 0.6 gives 1.
			scale=(gfxRootPosY/(float)canvasHeight-mTopFract)*gfxIniScale/0.6f;
		}else{
			scale=gfxIniScale;
		}
		float fractionComplete=getCycleTimeProgress();
		
		if(isVisible(totalWidth, offsetMove, canvasWidth, (int)(getDirectDrawWidth()*scale), gfxRootPosX))
		{
			// sway angle: rising in the first half of the cycle, falling in the second
			float f;
			// With mLeftDegree -5 and mRightDegree 10, the angle moves from -5 at progress 0 to 5
			// at 0.5, passing 0 at 0.25.
			if(fractionComplete<0.5)
				f=mLeftDegree+2*fractionComplete*mRightDegree;
			else
				f=mLeftDegree+mRightDegree-2*(fractionComplete-0.5f)*mRightDegree;
			int col=Color.WHITE;
			if(mWhiteToRed){
				col=Color.rgb(255,200,212);
			}
			//scale apply to gfx
			textureSquare.draw(gl,f,mRotateYDeepRel,(int)(gfxRootPosX-0.5f*getDirectDrawWidth()*scale-offsetMove)
					,(int)(gfxRootPosY-getDirectDrawHeight()*scale),(int)(getDirectDrawWidth()*scale)
					,(int)(getDirectDrawHeight()*scale),255,col);
		}
	}

	public SwayObject(GL10 gl, int cycleTime, Texture texture, float gfxMaxRelY, float gfxRootPosRelX, float gfxRootPosRelY, float leftDegree, float rightDegree, boolean whiteToRed)
	{
		this(gl,cycleTime,texture,gfxMaxRelY,gfxRootPosRelX,gfxRootPosRelY,leftDegree,rightDegree);
		mWhiteToRed=whiteToRed;
	}

	public SwayObject(GL10 gl, int cycleTime, Texture texture, float gfxMaxRelY, float gfxRootPosRelX, float gfxRootPosRelY, float leftDegree, float rightDegree, boolean whiteToRed, float rotateYDeepRel)
	{
		this(gl,cycleTime,texture,gfxMaxRelY,gfxRootPosRelX,gfxRootPosRelY,leftDegree,rightDegree, whiteToRed);
		mRotateYDeepRel=rotateYDeepRel;
	}
	public SwayObject(GL10 gl, int cycleTime, Texture texture, float gfxMaxRelY, float gfxRootPosRelX, float gfxRootPosRelY, float leftDegree, float rightDegree, boolean whiteToRed, float rotateYDeepRel,boolean doScale)
	{
		this(gl,cycleTime,texture,gfxMaxRelY,gfxRootPosRelX,gfxRootPosRelY,leftDegree,rightDegree, whiteToRed, rotateYDeepRel);
		mDoScale=doScale;
	}
}
