/*
 * Builds view-flipper transition animations: a name is mapped to a numeric type, and a static
 * factory returns a fresh entering or leaving Animation made from stock translate, alpha, scale
 * and rotate animations or from this class. As an Animation subclass, the class also turns a view
 * in 3D around the X or Y axis with a Camera. The framework must call initialize, which records
 * the view centre and creates the Camera, before applyTransformation runs each frame.
 */
package com.garlelio.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class ADViewAnimation extends Animation{
	/**
	 * Names accepted by GetFlipAnimationByType; matching uses equals, so it is exact and
	 * case-sensitive, and an unknown name such as "Fade" falls back to push-up.
	 */
	public static final String ANIM_PUSH_UP 	= "pushup";
	public static final String ANIM_PUSH_LEFT 	= "pushleft";
	public static final String ANIM_FADE 		= "fade";
	public static final String ANIM_ROTATE3DH	= "Rotate3dh";
	public static final String ANIM_ROTATE3DV 	= "Rotate3dv";
	public static final String ANIM_ROTATE 		= "Rotate2d";
	
	/**
	 * Codes returned by GetAnimationNumber; random selection only reaches 0 to 4, so
	 * NO_ANIM_ROTATE is reached only by name.
	 */
	public static final int NO_ANIM_PUSH_UP   	= 0;
	public static final int NO_ANIM_PUSH_LEFT 	= 1;
	public static final int NO_ANIM_FADE 		= 2;
	public static final int NO_ANIM_ROTATE3DH 	= 3;
	public static final int NO_ANIM_ROTATE3DV 	= 4;
	public static final int NO_ANIM_ROTATE 		= 5;

	/**
	 * Fixed at construction: the angle is interpolated between mFromDegrees and mToDegrees, and
	 * mDepthZ scales the camera's Z translation.
	 */
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mDepthZ;
	private final boolean mReverse;
	private final boolean mHor;

    private Camera mCamera;

    private float mCenterX;
    private float mCenterY;

    /**
     * Creates a new 3D rotation on the Y or X axis.
     * 
     * @param fromDegrees
     *            the start angle of the 3D rotation
     * @param toDegrees
     *            the end angle of the 3D rotation
     * @param depthZ
     *            the depth of the camera, it determines how "far" the object
     *            should move during the rotation
     * @param reverse
     *            true if the translation should progress from inside to out
     * @param isHor
     *            true to rotate around the Y axis, false to rotate around the X axis
     */
    public ADViewAnimation(float fromDegrees, float toDegrees, float depthZ, boolean reverse,
            boolean isHor) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mDepthZ = depthZ;
        mReverse = reverse;
        mHor = isHor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // The pivot comes from the view's own size, not the parent's: a 200 x 100 view gives
        // centre (100, 50).
        mCenterX = width / 2.0f;
        mCenterY = height / 2.0f;
        mCamera = new Camera();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // Linear interpolation of the angle: from 0 to -90, interpolatedTime 0.5 gives -45.
        float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        // save and restore bracket each frame's changes so every frame starts from an untouched
        // camera; without restore the translation and rotation would accumulate across frames.
        camera.save();
        
        // Reversed, Z grows from 0 to mDepthZ; otherwise it shrinks from mDepthZ to 0. With depth
        // 30 at time 0.25 that is 7.5 versus 22.5.
        if (mReverse) {
            camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        if(mHor)
        	camera.rotateY(degrees);
        else 
        	camera.rotateX(degrees);
        
        camera.getMatrix(matrix);
        camera.restore();

        // Moves the centre to the origin before the camera transform and back after it, so the
        // turn pivots on the view centre rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }	
	
	/**
	 * Entering (inout true) turns from 0 to -90 degrees, decelerating, while depth goes from 30 to
	 * 0. Leaving turns from 90 to 0, accelerating, while depth goes from 0 to 30, and keeps its
	 * last frame through fillAfter.
	 */
	private static Animation GetAnimation_Rotate3d(boolean inout,boolean isHor){
		Animation ret = null;
		if(inout){
			Animation rotateIn = new ADViewAnimation(0, -90, 30, false, isHor);
			
			rotateIn.setDuration(500);
			rotateIn.setInterpolator(new DecelerateInterpolator());
			ret = rotateIn;
		}else{
			Animation rotateOut = new ADViewAnimation(90, 0, 30, true, isHor);
			
			rotateOut.setDuration(500);
			rotateOut.setFillAfter(true);
			rotateOut.setInterpolator(new AccelerateInterpolator());
			ret = rotateOut;
		}
		
		return ret;
	}	
	
	private static Animation GetAnimation_Pushup(boolean inout){
		Animation outAnim = null;
		// true makes the translate and alpha children share the set's interpolator, so the slide
		// and fade stay in step.
		AnimationSet s = new AnimationSet(true);
		if(inout)
		{
			// Starts one parent height below its place and slides up while fading in over the same
			// 300 ms; the leaving branch slides one parent height upward while fading out.
			outAnim = new TranslateAnimation( 
          			 Animation.RELATIVE_TO_SELF,0.0f,
          			 Animation.RELATIVE_TO_SELF,0.0f,
          			 Animation.RELATIVE_TO_PARENT,1.0f,
          			 Animation.RELATIVE_TO_PARENT,0.0f);
			outAnim.setDuration(300);
			s.addAnimation(outAnim);
			Animation alp = new AlphaAnimation(0,1);
			alp.setDuration(300);
			s.addAnimation(alp);
		}
		else
		{
			outAnim = new TranslateAnimation( 
          			 Animation.RELATIVE_TO_SELF,0.0f,
          			 Animation.RELATIVE_TO_SELF,0.0f,
          			 Animation.RELATIVE_TO_PARENT,0.0f,
          			 Animation.RELATIVE_TO_PARENT,-1.0f);
			outAnim.setDuration(300);
			s.addAnimation(outAnim);
			Animation alp = new AlphaAnimation(1,0);
			alp.setDuration(300);
			s.addAnimation(alp);
		}
		
		return s;
	}
	
	/**
	 * Same as push-up but along X: entering starts one parent width to the right, and leaving ends
	 * one parent width to the left.
	 */
	private static Animation GetAnimation_Pushleft(boolean inout){
		Animation outAnim = null;
		AnimationSet s = new AnimationSet(true);
		if(inout)
		{
			outAnim = new TranslateAnimation( 
          			 Animation.RELATIVE_TO_PARENT,1.0f,
          			 Animation.RELATIVE_TO_PARENT,0.0f,
          			 Animation.RELATIVE_TO_SELF,0.0f,
          			 Animation.RELATIVE_TO_SELF,0.0f);
			outAnim.setDuration(300);
			s.addAnimation(outAnim);
			Animation alp = new AlphaAnimation(0,1);
			alp.setDuration(300);
			s.addAnimation(alp);
		}
		else
		{
			outAnim = new TranslateAnimation( 
          			 Animation.RELATIVE_TO_PARENT,0.0f,
          			 Animation.RELATIVE_TO_PARENT,-1.0f,
          			 Animation.RELATIVE_TO_SELF,0.0f,
          			 Animation.RELATIVE_TO_SELF,0.0f);
			outAnim.setDuration(300);
			s.addAnimation(outAnim);
			Animation alp = new AlphaAnimation(1,0);
			alp.setDuration(300);
			s.addAnimation(alp);
		}
		
		return s;
	}	
	
	/**
	 * context is needed only to load the platform accelerate interpolator.
	 */
	private static Animation GetAnimation_Fade(Context context,boolean inout){
		Animation outAnim = null;
		
		if(inout)
		{
			outAnim = new AlphaAnimation(0,1);
			outAnim.setDuration(600);
		}
		else
		{
			outAnim = new AlphaAnimation(1,0);
			outAnim.setDuration(600);
		}
		
		outAnim.setInterpolator(AnimationUtils.loadInterpolator(context,android.R.anim.accelerate_interpolator));
		
		return outAnim;
	}	
	
	/**
	 * Entering is a 300 ms fade-in delayed by 1200 ms. Leaving stretches to 1.4x width and 0.6x
	 * height around the centre for 700 ms. From 700 ms it then shrinks to nothing while spinning
	 * -45 degrees for 400 ms, ending at 1100 ms, so the entering delay outlasts the exit.
	 */
	private static Animation GetAnimation_Rotate2d(Context context,boolean inout){
		Animation outAnim = null;
		
		if(inout)
		{
			outAnim = new AlphaAnimation(0,1);
			outAnim.setDuration(300);
			outAnim.setStartOffset(1200);
		}
		else
		{
			AnimationSet root = new AnimationSet(true);
			
	        Animation growOutBack = new ScaleAnimation(1, 1.4f, 1, .6f,
	                        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
	        
	        growOutBack.setFillAfter(false);
	        growOutBack.setDuration(700);
	        growOutBack.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
	        
	        root.addAnimation(growOutBack);	
	        
	        AnimationSet as2 = new AnimationSet(true);
	        as2.setInterpolator(context, android.R.anim.accelerate_interpolator);
	        as2.setStartOffset(700);
	        
	        Animation shrink = new ScaleAnimation(1.4f, 0, .6f, 0,  // End at 0x/0y
	            Animation.RELATIVE_TO_SELF, .5f,
	            Animation.RELATIVE_TO_SELF, .5f);
	        
	        shrink.setDuration(400);
	        as2.addAnimation(shrink);  // Change scale to 0
	        
	        // We spin at the same time that we shrink. 
	        // Add Spin animation to as2, just like we did with shrink.
	        Animation spin = new RotateAnimation(0, -45,
	            Animation.RELATIVE_TO_SELF, 0.5f,
	            Animation.RELATIVE_TO_SELF, 0.5f);
	        
	        spin.setDuration(400);
	        as2.addAnimation(spin);
	        
	        root.addAnimation(as2);
	        
	        outAnim = root;
		}
		
		return outAnim;
	}		
	
	/**
	 * Null or empty picks a random code: Math.random is below 1, so the product truncates to 0 to
	 * 4. A non-empty unknown name keeps the push-up default.
	 */
	private static int GetAnimationNumber(String name){
		int nAnim = NO_ANIM_PUSH_UP;
		
		if(name == null || name.length() == 0){
			nAnim = (int)(Math.random() * 5);
		}else if(name.equals(ANIM_PUSH_UP)){
			nAnim = NO_ANIM_PUSH_UP;
		}else if(name.equals(ANIM_PUSH_LEFT)){
			nAnim = NO_ANIM_PUSH_LEFT;
		}else if(name.equals(ANIM_FADE)){
			nAnim = NO_ANIM_FADE;
		}else if(name.equals(ANIM_ROTATE)){
			nAnim = NO_ANIM_ROTATE;
		}else if(name.equals(ANIM_ROTATE3DH)){
			nAnim = NO_ANIM_ROTATE3DH;
		}else if(name.equals(ANIM_ROTATE3DV)){
			nAnim = NO_ANIM_ROTATE3DV;
		}	
		
		return nAnim;
	}	
	
	/**
	 * inout true builds the entering animation and false the leaving one. With a null or empty
	 * name each call draws its own random type.
	 */
	public static Animation GetFlipAnimationByType(Context context,String name,boolean inout)
	{
		Animation anim = null;
		int nAnim = GetAnimationNumber(name);
		switch (nAnim) {
			case NO_ANIM_PUSH_UP:			
				anim = GetAnimation_Pushup(inout);
			break;
			
			case NO_ANIM_PUSH_LEFT:	
				anim = GetAnimation_Pushleft(inout);
			break;
			
			case NO_ANIM_FADE:	
				anim = GetAnimation_Fade(context,inout);
			break;	
			
			case NO_ANIM_ROTATE:	
				anim = GetAnimation_Rotate2d(context, inout);
			break;
			
			case NO_ANIM_ROTATE3DH:	
				anim = GetAnimation_Rotate3d(inout, true);
			break;
			
			case NO_ANIM_ROTATE3DV:	
				anim = GetAnimation_Rotate3d(inout, false);
			break;					
			
			default:
				anim = GetAnimation_Pushup(inout);
			break;
		}
		
		return anim;
	}
}
