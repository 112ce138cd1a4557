/*
 * Shows an ad's big image as a square dialog, with an optional share icon in its top-right corner.
 * The constructor only stores the ad and panel ID. onCreate, run on the first show, decodes the
 * image file, sizes it to the shorter screen side and wires taps to BannerAction: the image opens
 * the redirect URL and records a track, and the icon shares the ad's text and link.
 */
package com.garlelio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.AdsBean;
import com.garlelio.utils.Constants;
import com.garlelio.utils.Utils;

public class ShearDialog extends Dialog {
	Context context;
	private Bitmap image;
	private AdsBean mAdbean;
	/**
	 * Panel ID written into the redirect track record.
	 */
	private String mPanelID;
	private boolean isShare;
	/** 
	 * 是否显示分享按钮
	 */
	public void isShare(boolean isShare){
		this.isShare = isShare;
	}
	/**
	 * 设置图片
	 */
	public void setBitmap(Bitmap image){
		this.image = image;
	}
	
	public Bitmap getBitmap(){
		return this.image;
	}

	/**
	 * 分享对话框
	 * 
	 */
	public ShearDialog(Context context, AdsBean ads, String panelID) {
		super(context);
		this.context = context;
		this.mAdbean = ads;
		this.mPanelID = panelID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 创建无标题栏的对话框
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A path that fails to decode dismisses the dialog without building any layout.
			String path = mAdbean.getBigImg();
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if(bitmap == null){
				this.dismiss();
			}else{
				this.setBitmap(bitmap);
				// The share icon appears only when the ad has non-empty share content.
				this.isShare(mAdbean.getShare_content() != null && !mAdbean.getShare_content().equals(""));
				final ImageView bigImg = new ImageView(context);
				bigImg.setImageBitmap(this.getBitmap());
				DisplayMetrics dm = new DisplayMetrics();
				this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
				// w is the shorter screen side, so the size fits in both orientations.
				int w = 0;
				if(dm.widthPixels > dm.heightPixels){
					w = dm.heightPixels;
				}else{
					w = dm.widthPixels;
				}
				int imgW = this.getBitmap().getWidth();
				if(imgW == ViewGroup.LayoutParams.FILL_PARENT){
					imgW = w;
				}
				// Images at least as wide as w shrink to seven eighths of it, so w 480 and a
				// 600-pixel image give 420; narrower images keep their own width.
				if(w <= imgW){
					imgW = w - w/8;
				}
				// 图片显示为正方形
				int h = imgW;
				AbsoluteLayout root = new AbsoluteLayout(context);
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0, 0);
				root.setLayoutParams(lp);
				bigImg.setLayoutParams(new AbsoluteLayout.LayoutParams(imgW, h, 0, 0));
				bigImg.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View paramView) {
						// An empty redirect makes the image ignore taps. A click opens the browser
						// and records a redirect track.
						if(!mAdbean.getRedirect().equals("")){
							BannerAction.showBrowser(context, mAdbean.getRedirect(), true);
							ADDataManager.GetDataManager(context).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_URL_REDIRECT);
						}
					}
				});
				bigImg.setClickable(true);
				root.addView(bigImg);
				if(isShare){
					ImageView shearView = new ImageView(context);
					// A 68x54 icon at x imgW-68, y 0 lines its right edge up with the image's; the
					// shared text is the content, two spaces, then the share URL.
					shearView.setLayoutParams(new AbsoluteLayout.LayoutParams(68, 54, imgW-68, 0));
					shearView.setImageDrawable(Utils.GetShareImg(context));
					shearView.setClickable(true);
					root.addView(shearView);
					shearView.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View paramView) {
							BannerAction.shareDialog(context,mAdbean.getShare_content()+"  "+mAdbean.getShare_url());
						}
					});
				}
				// Blurs what is behind the dialog and uses the input-method slide animation.
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				this.getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
				setContentView(root);
			}
	}
}
