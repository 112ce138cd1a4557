/*
 * Shows a closable ad strip: a FrameLayout holding an ADViewFlipper (id 100), whose transitions
 * come from ADViewAnimation, and a close image (id 200) at the right edge. Tapping close saves
 * true under the panel id in private preferences, hides the bar and removes its children. The XML
 * constructor checks that flag, so a closed panel is built empty. While attached to a window the
 * bar is registered with ADDataManager, and data callbacks reach the flipper directly or through
 * mHandler, which also rebuilds a hidden bar when a sync starts.
 */
package com.garlelio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.DataSyncObserver;
import com.garlelio.utils.DebugLogger;
import com.garlelio.utils.Utils;

import java.io.InputStream;

public class ADViewBar extends FrameLayout{
	private String mPanelID;
	private String mAppID;
	private int mShowADType;
	
	private String mAnimationType;
	private final int RESTORE_BAR_MSG = 1;
	private final int REFRESH_BAR_MSG = 2;
	private Context mContext;
	private boolean mIsRegister = false;	

	/**
	 * Built in code: the ids are empty and mAnimationType stays null, so transitions are picked at
	 * random.
	 */
	public ADViewBar(Context context) {
		super(context);		
		mPanelID = "";
		mAppID = "";
		mShowADType = 0;
		
		mContext = context;
		
		AddFlipperViews(context);
	}

	public ADViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPanelID = "";
		mAppID = "";
		mShowADType = 0;		
		
		mContext = context;	
		
		// Attributes are read without a namespace; a missing animationtype yields null, which
		// again means random transitions.
		mPanelID = attrs.getAttributeValue(null, "panelid");
		mAppID = attrs.getAttributeValue(null, "appid");
		ADDataManager.RunByApp(context, mAppID);
		
		mAnimationType = attrs.getAttributeValue(null, "animationtype");
		attrs.getAttributeValue(null, "adtype");
		
		// A stored true for this panel id leaves the bar without children. A preferences failure
		// is only logged, and the bar is still built.
		try {
			SharedPreferences shPref = context.getSharedPreferences("com.garlelio.preferences", Context.MODE_PRIVATE);
			boolean bClosed = shPref.getBoolean(mPanelID, false);
			if (bClosed) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AddFlipperViews(context);
	}
	
	private void ClearFlipperViews(Context context) {
		removeAllViews();
	}	

	private void AddFlipperViews(Context context) 
	{
		DebugLogger.d("ADViewBar", "AddFlipperViews");
		ADViewFlipper flipper = null;
		// Clears the earlier flipper and close image, so repeated calls such as RESTORE_BAR_MSG
		// don't stack children.
		removeAllViews();
		flipper = new ADViewFlipper(context,mPanelID);	
		
		FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flipper.setLayoutParams(layParams);
		flipper.setId(100);		
		// In and out come from separate calls, so with no animationtype they can be different
		// random kinds.
		flipper.setInAnimation(ADViewAnimation.GetFlipAnimationByType(context, mAnimationType, true));
		flipper.setOutAnimation(ADViewAnimation.GetFlipAnimationByType(context, mAnimationType, false));
		this.addView(flipper);
		
		int iPadding = 18;
		InputStream stream;
		   WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		   Display d = wm.getDefaultDisplay(); 
		   int iSize = 0;
		   // The shorter screen side picks the close image: 1080 x 1920 gives 1080, at least 720,
		   // so close_big.png with 27 px right padding is used; 480 x 800 gives close_small.png
		   // with 18.
		   if(d.getHeight() <= d.getWidth()){
			   iSize = d.getHeight();
		   }else{
			   iSize = d.getWidth();
		   }
		   
		   if(iSize>=720)
		   {
			   stream = Utils.getRes(mContext,"close_big.png");
			   iPadding = 27;
		   }
		   else
		   {
			   stream = Utils.getRes(mContext,"close_small.png");
			   iPadding = 18;
		   }	
			   
			Bitmap img = BitmapFactory.decodeStream(stream);	   		
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		   
		   ImageView imgClose = new ImageView(context);
		   FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			iParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			imgClose.setLayoutParams(iParams);
			imgClose.setPadding(0, 0, iPadding, 0);
			imgClose.setId(200);
			imgClose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgClose.setImageBitmap(img);
			this.addView(imgClose);			
			
			imgClose.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					SharedPreferences.Editor settings = mContext.getSharedPreferences(
							"com.garlelio.preferences", Context.MODE_PRIVATE).edit();
					// Keyed by panel id, so only this panel is built empty in later constructions.
					settings.putBoolean(mPanelID, true);
					settings.commit();
					
					setVisibility(View.GONE);
					ClearFlipperViews(mContext);
				}
				
			});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the view. RESTORE_BAR_MSG rebuilds only a bar that is not shown; REFRESH_BAR_MSG tells the
	 * flipper its data changed.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESTORE_BAR_MSG: {
				if (!isShown()) {
					setVisibility(View.VISIBLE);
					AddFlipperViews(mContext);
				}
				break;
			}
			case REFRESH_BAR_MSG: {
				ADViewFlipper flipper = (ADViewFlipper)findViewById(100);
				if(flipper != null){
					flipper.onCompleted(true);
				}
				break;
			}
			default: {
				break;
			}
			}
		}
	};
	
	
	private DataSyncObserver mSyncObserver = new DataSyncObserver() {
		
		@Override
		public void onCompleted(boolean success,boolean bchange) {
			DebugLogger.d("ADViewBar", "onCompleted");
			// Refreshes only when the sync reports changed data; success alone triggers nothing.
			if(bchange)
				mHandler.sendEmptyMessage(REFRESH_BAR_MSG);
		}

		@Override
		public void onRecalled(String adidlist) {
			// Recall and add notices go straight to the flipper on the caller's thread, unlike
			// onCompleted and onStart, which post to mHandler.
			ADViewFlipper flipper = (ADViewFlipper)findViewById(100);
			if(flipper != null){
				flipper.onRecalled(adidlist);
			}			
		}

		@Override
		public void onAdded(String adid) {
			ADViewFlipper flipper = (ADViewFlipper)findViewById(100);
			if(flipper != null){
				flipper.onAdded(adid);
			}			
		}

		@Override
		public void onStart() {
			mHandler.sendEmptyMessage(RESTORE_BAR_MSG);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		DebugLogger.d("ADViewBar", "onAttachedToWindow");
		super.onAttachedToWindow();
		// Pairs with onDetachedFromWindow, which unregisters the same observer.
		ADDataManager.GetDataManager(getContext()).registerDataSetObserver(mSyncObserver);
		mIsRegister = true;
	}	
	
	@Override
	protected void onDetachedFromWindow() {
		DebugLogger.d("ADViewBar", "onDetachedFromWindow");
		super.onDetachedFromWindow();
		// Unregisters only if onAttachedToWindow has run.
		if(mIsRegister){
			ADDataManager.GetDataManager(getContext()).unregisterDataSetObserver(mSyncObserver);
		}
	}
}
