/*
 * Shows a full-screen dialog that ignores the back key, displays an ad image loaded from AdsDB
 * and, for the scroll types, then rolls the image up behind a reel strip before it closes itself.
 * The static Show and Load entry points call ADDataManager.RunByApp, build the dialog with
 * mShowType set and call show(). onCreate loads the bitmaps, builds the root, scroll and image
 * views, and creates ScrollHandler. After that, handler messages drive each step: MSG_START adds
 * the reel, repeated MSG_ANIMATE steps shrink mPos, and MSG_DISMISS closes the dialog. height and
 * width hold the screen's long and short sides, and mCurOrientation (true for portrait) decides
 * along which axis mPos is applied.
 */
package com.garlelio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.db.AdsDB;
import com.garlelio.utils.Constants;
import com.garlelio.utils.Utils;

public class ADFlashView extends Dialog{
	final static boolean localLOGV = false;
	final static String TAG = "ADFlashView";
	/**
	 * Values of mShowType; Init, doShow and onCreate use them to choose which bitmaps to load and
	 * whether the dialog scrolls or just closes after its delay.
	 */
	final static int SCREEN_FLASH = 0; //闪屏
	final static int SCREEN_SCROLL = 1; //卷轴
	final static int SCREEN_FLASHANDSCROLL = 2; //闪屏和卷轴
	
	private static final int MSG_SHOW = 1;
	private static final int MSG_ANIMATE = 2;
	private static final int MSG_ORIEN = 3;
	private static final int MSG_START = 4;
	private static final int MSG_DISMISS = 5;
	
		private ReelView reelView=null;
		private int height = 0; //屏幕长边
		private int width = 0;  //屏幕短边
		private FlashViewContainer root;
		private ScrollHandler mHandle;
		private FlashImgView mBGView;
		private FrameLayout scroll;
		private Bitmap mFlashBG;
		private Bitmap mScrollBG;
		private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		private int mShowType = SCREEN_FLASH;
		private WindowManager mWindowManager;
		/**
		 * Current extent of the image area along the long screen side; it starts at height and
		 * drops by 4px on each animation step.
		 */
		private int mPos = 0;
		/**
		 * Value of mPos at the last reel frame swap; doAnimation swaps frames once mPos has fallen
		 * more than 8px below it.
		 */
		private int mReelPos = 0;
		/**
		 * True when the display is taller than wide; it is refreshed on configuration changes and
		 * read by the child views whenever they lay out or rotate.
		 */
		private boolean mCurOrientation;
		/**
		 * Runs the timed sequence: MSG_START builds the reel and waits 100 ms before the first
		 * step, each MSG_ANIMATE schedules the next one 1 ms later until doAnimation reports no
		 * more travel, and then MSG_DISMISS closes the dialog.
		 */
		private class ScrollHandler extends Handler{
			public void handleMessage(Message message) {
				switch (message.what) {
				case MSG_START:
					doStartScroll();
					sendEmptyMessageDelayed(MSG_ANIMATE,100);
					break;
				case MSG_ANIMATE:
					if(doAnimation()){
						sendEmptyMessageDelayed(MSG_ANIMATE,1);
					}else{
						sendEmptyMessageDelayed(MSG_DISMISS,1);
					}
					break;
				case MSG_DISMISS:
					// Pending start and step messages are dropped so that no queued step fires
					// after the dialog is closed.
					removeMessages(MSG_START);
					removeMessages(MSG_ANIMATE);
					ADFlashView.this.dismiss();
					break;
				case MSG_ORIEN:
					InitViewsLayoutbyOrien(mCurOrientation);
					break;
				case MSG_SHOW:
					ADFlashView.this.doShow();
					sendEmptyMessageDelayed(MSG_START,3000);
					break;
				}
			}
		}
		
	/**
	 * Root view that notices rotation: when the portrait flag read from the display differs from
	 * mCurOrientation, it stores the new flag and posts MSG_ORIEN so the layout is redone through
	 * the handler.
	 */
	private class FlashViewContainer extends FrameLayout{

		public FlashViewContainer(Context context) {
			super(context);
		}

		@Override
		protected void onConfigurationChanged(Configuration newConfig) {
				if(mCurOrientation != isScrnOrienPortrait()){
					mCurOrientation = isScrnOrienPortrait();
					mHandle.sendEmptyMessage(MSG_ORIEN);
				}
		}
		
	}
	
	/**
	 * Reel strip made of a left cap, a stretching middle and a right cap, laid horizontally along
	 * the bottom in portrait and vertically along the right edge in landscape; the middle's tiled
	 * background is switched between two frames so the reel appears to turn.
	 */
	private class ReelView extends LinearLayout{
		private ImageView reel;
		private boolean mScroll = true;
		private BitmapDrawable reelBG1;
		private BitmapDrawable reelBG2;
		/**
		 * Orientation the children were last built for; IsChangeOrien compares against it so it
		 * rebuilds only when the orientation really changed.
		 */
		private boolean mReelOrientation = true;
		public ReelView(Context context) {
			super(context);
			mReelOrientation = mCurOrientation;
			Init();
		}
		private void Init(){
			// Each image is fetched for the current orientation, and REPEAT tiling is set only on
			// the axis along which the middle stretches, so its frame repeats along the reel
			// instead of being stretched.
			reelBG1 = (BitmapDrawable)Utils.GetDrawableByName(getContext(),"scroll_1.png",mReelOrientation);
			reelBG2 = (BitmapDrawable)Utils.GetDrawableByName(getContext(),"scroll_2.png",mReelOrientation);
			if(mReelOrientation){
				setOrientation(HORIZONTAL);
				reelBG1.setTileModeX(Shader.TileMode.REPEAT);
				reelBG2.setTileModeX(Shader.TileMode.REPEAT);
			}else{
				setOrientation(VERTICAL);
				reelBG1.setTileModeY(Shader.TileMode.REPEAT);
				reelBG2.setTileModeY(Shader.TileMode.REPEAT);
			}
			ImageView left = new ImageView(getContext());
			BitmapDrawable ibg = (BitmapDrawable)Utils.GetDrawableByName(getContext(),"scroll_left.png",mReelOrientation);
			left.setImageDrawable(ibg);
			left.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			addView(left);
			reel = new ImageView(getContext());
			reel.setBackgroundDrawable(reelBG1);
			LayoutParams lp;
			if(mReelOrientation){
				lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			}else{
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			}
			// Weight 1 gives the middle all the space the two caps leave, in whichever direction
			// the LinearLayout currently runs.
			lp.weight = 1;
			reel.setLayoutParams(lp);
			addView(reel);
			ImageView right = new ImageView(getContext());
			BitmapDrawable rbg = (BitmapDrawable)Utils.GetDrawableByName(getContext(),"scroll_right.png",mReelOrientation);
			right.setImageDrawable(rbg);
			right.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			addView(right);	
			mScroll = true;
		}
		
		/**
		 * Returns true only when the orientation differed and all children were removed and
		 * rebuilt.
		 */
		public boolean IsChangeOrien(boolean orien) {
			boolean mChanged = false;
			if(mReelOrientation != orien){
				mReelOrientation = orien;
				removeAllViews();
				Init();
				mChanged = true;
			}
			return mChanged;
		}
		
		/**
		 * Alternates the middle between the two frames on each call; mScroll records which frame
		 * is showing.
		 */
		public void scroll(){
			if(mScroll){
				mScroll = false;
				reel.setBackgroundDrawable(reelBG2);
			}else{
				mScroll = true;
				reel.setBackgroundDrawable(reelBG1);
			}
		}
		
		/**
		 * Gives the reel's thickness along the long screen side: its height in portrait and its
		 * width in landscape. doAnimation uses this as its stopping point.
		 */
		public int GetHeight(boolean orien){
			return orien ? this.getHeight() : this.getWidth();
		}
	}
	
	/**
	 * Draws one bitmap stretched over the whole screen and keeps it rotated to match
	 * mCurOrientation; the view's layout params, not the drawing, limit how much of the bitmap is
	 * visible.
	 */
	private class FlashImgView extends View{
		private Bitmap mBG = null;
		private boolean mOrientation = true;
		public FlashImgView(Context context) {
			super(context);
		}
		
		public void SetFlashImg(Bitmap flash){
			mBG = flash;
			Matrix mMatrix = new Matrix();
			// In landscape the bitmap is turned by -90 degrees, so its two sides swap to follow
			// the screen.
			if(!mCurOrientation){
				mMatrix.postRotate(-90);
				mBG = Bitmap.createBitmap(mBG, 0, 0, mBG.getWidth(), mBG.getHeight(), mMatrix, true);
			}
			mOrientation = mCurOrientation;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// If the device has rotated since the bitmap was last turned, it is turned 90 degrees
			// back the other way and mOrientation is flipped, so repeated rotations never stack
			// turns.
			if(mOrientation != mCurOrientation){
				Matrix mMatrix = new Matrix();
				if(mOrientation){
					mMatrix.postRotate(-90);
				}else{
					mMatrix.postRotate(90);
				}
				mBG = Bitmap.createBitmap(mBG, 0, 0, mBG.getWidth(), mBG.getHeight(), mMatrix, true);
				mOrientation = !mOrientation;
			}
			Matrix mMatrix2 = new Matrix();
			float fheight = height;
			float fwidth = width;
			// Example: a 480x800 bitmap on a 720x1280 screen scales by 1.5 and 1.6 in portrait; in
			// landscape the turned 800x480 bitmap scales by 1280/800 and 720/480, which are the
			// same factors.
			if(mOrientation){
				mMatrix2.postScale(fwidth/mBG.getWidth(), fheight/mBG.getHeight());
			}else{
				mMatrix2.postScale(fheight/mBG.getWidth(), fwidth/mBG.getHeight());
			}
			canvas.drawBitmap(mBG, mMatrix2, paint);
		}	
	}

	
	public ADFlashView(Context context, int theme) {
		super(context, theme); 
		mWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display ds = mWindowManager.getDefaultDisplay();
		// The long and short sides are stored whatever the current orientation, so the layout code
		// can swap them itself.
		height = ds.getHeight() > ds.getWidth() ? ds.getHeight() : ds.getWidth();
		width = ds.getHeight() > ds.getWidth() ? ds.getWidth() : ds.getHeight();		
		mCurOrientation = isScrnOrienPortrait();
		// Window gravity follows the orientation, so the shrinking content stays attached to the
		// top in portrait and to the left in landscape.
		if(mCurOrientation){
			getWindow().setGravity(Gravity.TOP);
		}else{
			getWindow().setGravity(Gravity.LEFT);
		}
	}

	private void Init(){
		AdsDB adsDB = new AdsDB(getContext());
		// Only the bitmaps the show type needs are loaded: the flash image for the flash types and
		// the scroll image for the scroll types. The other one stays null.
		if(mShowType == SCREEN_FLASH || mShowType == SCREEN_FLASHANDSCROLL){
			mFlashBG = adsDB.select_AdPanelRes(getContext(), Constants.AD_PANEL_TYPE_FLASH, "2"); 
		}
		if(mShowType == SCREEN_SCROLL || mShowType == SCREEN_FLASHANDSCROLL){
			mScrollBG = adsDB.select_AdPanelRes(getContext(), Constants.AD_PANEL_TYPE_VOLUME, "2"); 
		}
	}
	
	/**
	 * Left empty so the back key cannot close the dialog; the dialog closes only through
	 * MSG_DISMISS.
	 */
	@Override
    public void onBackPressed() {
    }
	
	/**
	 * The Show entry points differ only in the mShowType they set. They set it before show()
	 * because onCreate reads it.
	 */
	public static void ShowFlashAndScrollScreen(Context context,String appid){
		ADDataManager.RunByApp(context, appid);
		ADFlashView mFlash = new ADFlashView(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mFlash.mShowType = SCREEN_FLASHANDSCROLL;
		mFlash.show();
	}
	
		
	public static void ShowFlashScreen(Context context,String appid){	
		ADDataManager.RunByApp(context, appid);
		ADFlashView mFlash = new ADFlashView(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			mFlash.mShowType = SCREEN_FLASH;
		mFlash.show();
	}
	
	public static void ShowScrollScreen(Context context,String appid){
		ADDataManager.RunByApp(context, appid);
		ADFlashView mFlash = new ADFlashView(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			mFlash.mShowType = SCREEN_SCROLL;
		mFlash.show();
	}
	
	/**
	 * This runs only while IsRuned is false. If the metadata bundle is null, appid stays "" and
	 * nSType stays 0 (SCREEN_FLASH). A missing garlelio_appid becomes the string "null". A missing or
	 * non-Integer garlelio_flashscreentype throws, is caught, and also leaves nSType at 0. The dialog
	 * is shown either way.
	 */
	public static void LoadGarleLioFlash(Context context){
		if(!ADDataManager.IsRuned()){
			String appid = "";
			int nSType = SCREEN_FLASH;
			try {			
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = appInfo.metaData;
				Object o = bundle.get("garlelio_appid");
				appid = String.valueOf(o);
				o = bundle.get("garlelio_flashscreentype");
				nSType = (Integer) o;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ADDataManager.RunByApp(context, appid);
			ADFlashView mFlash = new ADFlashView(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			mFlash.mShowType = nSType;
			mFlash.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Init must run before doShow, because doShow hands the loaded bitmaps to the image view.
		// Flash-only dialogs close after 3000 ms, and the other types start the reel after the
		// same delay.
		Init();
		doShow();
		setContentView(root);
		mHandle = new ScrollHandler();
		if(mShowType == SCREEN_SCROLL || mShowType == SCREEN_FLASHANDSCROLL){
			mHandle.sendEmptyMessageDelayed(MSG_START,3000);
		}else{
			mHandle.sendEmptyMessageDelayed(MSG_DISMISS,3000);
		}
	}
	
	/**
	 * Portrait means the display is strictly taller than wide, so a square display counts as
	 * landscape.
	 */
	private boolean isScrnOrienPortrait() {
		Display ds = mWindowManager.getDefaultDisplay();
		return ds.getHeight() > ds.getWidth();
	}
	
	private void InitViewsLayoutbyOrien(boolean orien){
		// Applies mPos along the long axis. Portrait gives the image and its container width x
		// mPos anchored to the top, with the reel at the bottom; landscape gives mPos x width
		// anchored to the left, with the reel on the right. This runs on each animation step, so
		// shrinking mPos is what crops the image and moves the reel.
		if(orien){
			getWindow().setGravity(Gravity.TOP);
			if(reelView!=null){
				FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lpb.gravity = Gravity.BOTTOM;
				reelView.setLayoutParams(lpb);
				// The reel gets new params first and then rebuilds its children only if its own
				// orientation differs.
				reelView.IsChangeOrien(orien);
			}
			FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(width,mPos);
			mBGView.setLayoutParams(lpb);
			FrameLayout.LayoutParams lpb1 = new FrameLayout.LayoutParams(width,mPos);
			lpb1.gravity = Gravity.TOP;
			scroll.setLayoutParams(lpb1);	
		}else{
			getWindow().setGravity(Gravity.LEFT);
			if(reelView!=null){
				FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
				lpb.gravity = Gravity.RIGHT;
				reelView.setLayoutParams(lpb);
				reelView.IsChangeOrien(orien);
			}
			FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(mPos,width);
			mBGView.setLayoutParams(lpb);
			FrameLayout.LayoutParams lpb1 = new FrameLayout.LayoutParams(mPos,width);
			lpb1.gravity = Gravity.LEFT;
			scroll.setLayoutParams(lpb1);	
		}
	}
	
	private void doShow(){
		// Builds a fresh view tree on each call and resets mPos to the full long side; the flash
		// image is shown first for the flash types and the scroll image otherwise.
		mPos = height;
		root = new FlashViewContainer(getContext());
		FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		root.setLayoutParams(lpb);
		root.setBackgroundColor(Color.TRANSPARENT);	
		scroll = new FrameLayout(getContext());
		root.addView(scroll);
		mBGView = new FlashImgView(getContext());
		if(mShowType == SCREEN_FLASH || mShowType == SCREEN_FLASHANDSCROLL){
			mBGView.SetFlashImg(mFlashBG);
		}else{
			mBGView.SetFlashImg(mScrollBG);
		}
		scroll.addView(mBGView);
		InitViewsLayoutbyOrien(mCurOrientation);
	}
	
	private void doStartScroll(){
		// Switches to the scroll bitmap and adds the reel inside the shrinking container so it
		// travels with that container's edge. Both positions then restart at the full long side.
		mBGView.SetFlashImg(mScrollBG);
		reelView = new ReelView(getContext());
		scroll.addView(reelView);
		mReelPos = mPos = height;
		InitViewsLayoutbyOrien(mCurOrientation);
	}
	
	// Shrinks the visible area by 4px per frame and switches the reel frame every 8px.
	private boolean doAnimation(){
		boolean mHasMore = false;
		mPos -=4;
		// Stops once the area is no longer longer than the reel's thickness. Example: with height
		// 800 and a 60px reel, mPos falls 796, 792 and so on, and step 185 reaches 60 and returns
		// false. The swap test is strict, so after a swap the gap grows 4, 8, 12 and the next swap
		// happens at 12.
		if(mPos > reelView.GetHeight(mCurOrientation)){
			InitViewsLayoutbyOrien(mCurOrientation);
			if(mReelPos - mPos > 8){
				mReelPos =mPos;
				reelView.scroll();
			}
			mHasMore = true;
		}
		return mHasMore;
	}
	
}
