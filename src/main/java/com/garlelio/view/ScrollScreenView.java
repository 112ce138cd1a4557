/*
 * Draws a background picture with a scroll-shaped strip across it and, once start runs, slides the
 * strip upward one step every 5 ms until it reaches the top, then opens the given Activity and
 * finishes the host. The worker thread in start changes scrollY and calls postInvalidate, and
 * onDraw paints from scrollY on the UI thread. setBackGroundImg must be called before the first
 * draw, running must be set true before start, and the Context must be an Activity.
 */
package com.garlelio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.garlelio.utils.Utils;

public class ScrollScreenView extends View {
	
	public boolean running=false;
	private Context ctx;
	private Bitmap[] scroll;
	private Bitmap scroll_left;
	private Bitmap scroll_right;
	private Bitmap backGround;
	/**
	 * Top edge of the strip; 0 means not placed yet, and onDraw then sets it to the bottom row of
	 * the background.
	 */
	private int scrollY=0;
	private int scrollSpeed=1;
	private int x=0;
	private int y=0;
	/**
	 * Counts draws, so the strip switches between its two tile images every 6 draws.
	 */
	private int index=0;
	public ScrollScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx=context;
		loadScrollImg();
	}

	public ScrollScreenView(Context context) {
		super(context);
		this.ctx=context;
		loadScrollImg();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint=new Paint();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)ctx).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		//如果屏幕尺寸大于480*480，则图片居中显示，如果屏幕尺寸小于480*480，则按屏幕宽度缩放显示
		if(width>=480 && height>=480){
			x=(width-backGround.getWidth())/2;
			canvas.drawBitmap(backGround, x, y, paint);
			if(scrollY==0){
				scrollY=backGround.getHeight()-1;
			}
		}else{
			// Example: a 320-wide screen and a 480x800 background give scale 0.667, a 320x533
			// image at x 0, and the strip starting at y 532.
			float scale=(float)width/(float)backGround.getWidth();
			float scaleW = scale * backGround.getWidth();
			float scaleH = scale * backGround.getHeight();
			x=(int)(width-scaleW)/2;
			canvas.drawBitmap(Utils.zoomBitmap(backGround, scaleW, scaleH), x, y, paint);
			if(scrollY==0){
				scrollY=(int)(scaleH-1);
			}
		}
		
		paint.setColor(0xffe1e1e1);
		canvas.drawRect(new Rect(0, scrollY, width, backGround.getHeight()), paint);
		
		canvas.drawBitmap(scroll_left, 0, scrollY, paint);
		// num+1 tiles are drawn so the last partial gap is covered: width 480, ends of 20 each and
		// tile 40 give num 11 and 12 tiles, the last partly under the right end.
		int num=(width-scroll_left.getWidth()-scroll_right.getWidth())/scroll[0].getWidth();
		for(int i=0;i<=num;i++){
			canvas.drawBitmap(scroll[(index/6)%2], scroll_left.getWidth()+(scroll[0].getWidth()*i), scrollY, paint);
		}
		
		canvas.drawBitmap(scroll_right, width-scroll_right.getWidth(), scrollY, paint);
		index++;
	}
	
	public void setBackGroundImg(Bitmap backGroundImg){
		backGround=backGroundImg;
	}
	
	public void loadScrollImg(){
		scroll=new Bitmap[2];
		scroll_left=BitmapFactory.decodeStream(Utils.getRes(ctx, "scroll_left.png"));
		scroll_right=BitmapFactory.decodeStream(Utils.getRes(ctx, "scroll_right.png"));
		scroll[0]=BitmapFactory.decodeStream(Utils.getRes(ctx, "scroll_1.png"));
		scroll[1]=BitmapFactory.decodeStream(Utils.getRes(ctx, "scroll_2.png"));
	}
	
	public void start(final Class<?> activityClass){
		new Thread(new Runnable(){
			@Override
			public void run() {
				while(running){
					try {
						// Until onDraw places the strip, scrollY is 0 and the loop only redraws;
						// setting 1 at the end keeps onDraw from treating 0 as unplaced and
						// resetting it.
						if(scrollY>=scrollSpeed){
							scrollY=scrollY-scrollSpeed;
							if(scrollY==0){
								scrollY=1;
								running=false;
								Intent intent=new Intent();
								intent.setClass(ctx, activityClass);
								ctx.startActivity(intent);
								((Activity)ctx).finish();
							}
						}
						postInvalidate();	
						Thread.sleep(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}).start();
		
	}
}
