/*
 * Shows one ad as a tappable banner image centred in a FrameLayout, with an optional share icon in
 * the top-left corner. Init picks the bean's bar image or a packaged default, scales it to the
 * screen's short side, and wires both children to onClick. A banner tap is routed by the bean's
 * type to a BannerAction call and recorded as tracks through ADDataManager, while a share tap
 * opens a share dialog. mPanelID, set through SetPanelID, is passed along with every track.
 */
package com.garlelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.AdsBean;
import com.garlelio.data.LbsBean;
import com.garlelio.utils.Constants;
import com.garlelio.utils.LbsInfo;
import com.garlelio.utils.Utils;

import java.util.Date;

public class ADView extends FrameLayout implements View.OnClickListener{

	private static final int ID_CONTROL_BANNER = 100;
	private static final int ID_CONTROL_SHARE = 101;
	
	private Context ctx = null;
	
	private String mPanelID;
	
	private AdsBean mAdbean = null;
	@Override
	public void onClick(View v) {
		// A click on a banner with no ad id does nothing. Every other branch dispatches on the
		// bean's type code and records a click track. The browser branch also records a redirect.
		if(v.getId() == ID_CONTROL_BANNER){
			if(mAdbean.getAd_id() == null || mAdbean.getAd_id().length() ==0){
			}else if(mAdbean.getType() == Constants.AD_TYPE_IMAGE || mAdbean.getType() == Constants.AD_TYPE_IMAGE_LINK){
				BannerAction.showBigShareImageDialog(ctx, mAdbean,mPanelID);
				ADDataManager.GetDataManager(this.getContext()).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_CLICK_AD);	
			}else if(mAdbean.getType() == Constants.AD_TYPE_LINK || mAdbean.getType() == Constants.AD_TYPE_MINI_BLOG	|| mAdbean.getType() == Constants.AD_TYPE_MAIL_LIST || mAdbean.getType() == Constants.AD_TYPE_SEARCH){
				// When the bean has no redirect, a fixed default address is used instead.
				String strURL = mAdbean.getRedirect() == null ? "http://www.default-ad.example" : mAdbean.getRedirect();
				// The boolean tells showBrowser whether the tapped banner lies in the upper half
				// of the window.
				BannerAction.showBrowser(ctx,strURL,GetViewbarPosInWindow(v));
				ADDataManager.GetDataManager(this.getContext()).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_CLICK_AD);
				ADDataManager.GetDataManager(this.getContext()).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_URL_REDIRECT);
			}else if(mAdbean.getType() == Constants.AD_TYPE_AUDIO || mAdbean.getType() == Constants.AD_TYPE_VIDEO){
				try {
					// If setPlayerUrl throws, the exception is logged and the click track below it
					// is skipped.
					BannerAction.setPlayerUrl(ctx,mAdbean.getMediaFilePath());
					ADDataManager.GetDataManager(this.getContext()).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_CLICK_AD);
				} catch (Exception e) {
					Log.e("ADView", "audio_video:", e);
				}
			}else if(mAdbean.getType() == Constants.AD_TYPE_SMS || mAdbean.getType() == Constants.AD_TYPE_MMS || mAdbean.getType() == Constants.AD_TYPE_PUSH_MAIL){
				BannerAction.editTextDialog(ctx,mAdbean);
				ADDataManager.GetDataManager(this.getContext()).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_CLICK_AD);
			}else if(mAdbean.getType() == Constants.AD_TYPE_LBS){
				// Each location is copied field by field into the static LbsInfo.lbsBean list
				// before startLBS is called; this code only ever appends to that list.
				for(int i = 0;i<mAdbean.getLbsBean().size();i++){
					LbsBean lbsBean = new LbsBean();
					lbsBean.setLatitude(mAdbean.getLbsBean().get(i).getLatitude());
					lbsBean.setLongitude(mAdbean.getLbsBean().get(i).getLongitude());
					lbsBean.setAddress(mAdbean.getLbsBean().get(i).getAddress());
					lbsBean.setName(mAdbean.getLbsBean().get(i).getName());
					lbsBean.setTel(mAdbean.getLbsBean().get(i).getTel());
					LbsInfo.lbsBean.add(lbsBean);
					
				}
				BannerAction.startLBS(ctx);
				ADDataManager.GetDataManager(this.getContext()).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_CLICK_AD);
			}else if(mAdbean.getType() == Constants.AD_TYPE_IVR){
				BannerAction.callIVR(ctx, mAdbean);
				ADDataManager.GetDataManager(this.getContext()).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_CLICK_AD);
			}else if(mAdbean.getType() == Constants.AD_TYPE_PIM){
				BannerAction.savePim(ctx, mAdbean);
				ADDataManager.GetDataManager(this.getContext()).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_CLICK_AD);
			}else if(mAdbean.getType() == Constants.AD_TYPE_APP_DOWNLOAD){
				BannerAction.appDownLoad(ctx,mAdbean);
				ADDataManager.GetDataManager(this.getContext()).AddTrackInfo(mPanelID, mAdbean.getAd_id(), "", Constants.TRACK_ACTION_CLICK_AD);
			}
		}else if(v.getId() == ID_CONTROL_SHARE){
			// The shared text is the share content, two spaces, and then the share URL.
			BannerAction.shareDialog(ctx, mAdbean.getShare_content() + "  " + mAdbean.getShare_url());
		}
	}

	/**
	 * This constructor builds no children and leaves ctx and the bean unset; only the other two
	 * constructors call Init.
	 */
	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Init reads ctx and the bean, so each constructor that calls it sets both first.
	 */
	public ADView(Context context,AdsBean ad) {
		super(context);
		ctx = context;
		mAdbean = ad;
		Init(context);
	}

	public ADView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		// Starts from a new AdsBean rather than one passed in.
		mAdbean = new AdsBean();
		Init(context);
	}
	
	private Bitmap GetDefImg(Context context){
		return BitmapFactory.decodeStream(Utils.getRes(context, "def_logo.png"));
	}
	private void Init(Context context){
		Bitmap img = null;
		// With no ad id the default logo is used. Otherwise the bar image file is decoded, and an
		// empty path or a failed decode also falls back to the default.
		if(mAdbean.getAd_id() == null || mAdbean.getAd_id().length() == 0){
			img = GetDefImg(context);
		}else{
			String path = mAdbean.getBarImg();
			if(path.length()>0)
			img = BitmapFactory.decodeFile(path);
			if(img == null)
				img = GetDefImg(context);
		}
		
		int w = img.getWidth();
		int h = img.getHeight();
		
		// Scale the banner down to the short side of the screen if it is wider.
		WindowManager ws=(WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE); 
		Display display = ws.getDefaultDisplay();
		int size = display.getHeight() > display.getWidth() ? display.getWidth() : display.getHeight();
		if(size <= w)
		{
			// Example: an 800x120 image on a screen whose short side is 480 becomes 480x72. The
			// multiplication comes before the division, so the ratio holds to the lower whole
			// pixel.
			h = size * h / w;
			w = size;
		}
		
		LayoutParams lpb = new LayoutParams(w,h);
		ImageView banner = new ImageView(context);
		banner.setId(ID_CONTROL_BANNER);
		
		banner.setImageDrawable(Utils.GetPressedDrawableByBmp(context, img));
		lpb.gravity = Gravity.CENTER;
		banner.setLayoutParams(lpb);
		banner.setClickable(true);
		addView(banner);
		banner.setOnClickListener(this);
		// The share icon is added after the banner, so the FrameLayout draws it on top, and only
		// when the share content is non-empty.
		if(mAdbean.getShare_content()!=null && (mAdbean.getShare_content().length()>0)){
			ImageView share = new ImageView(context);
			share.setId(ID_CONTROL_SHARE);
			share.setImageDrawable(Utils.GetShareImg(context));
			// This second drawable is fetched only to read the intrinsic size used for the icon's
			// params.
			Drawable d = Utils.GetShareImg(context);
			int sh = d.getIntrinsicHeight();
			int sw = d.getIntrinsicWidth();
			// The icon shrinks to the banner height while keeping its ratio: a 64x64 icon over a
			// 48px banner becomes 48x48.
			if(sh > h)
			{
				sw = sw * h / sh;
				sh = h;
			}
			LayoutParams lps = new LayoutParams(sw,sh);
			
			lps.gravity = Gravity.TOP | Gravity.LEFT;
			share.setLayoutParams(lps);
			share.setClickable(true);
			addView(share);
			
			share.setOnClickListener(this);	
		}
		
	}
	
	private boolean GetViewbarPosInWindow(View v){
		boolean bPos = true;
		int[] pos = new int[2];
		v.getLocationInWindow(pos);
		// Returns false when the view's top edge lies below half the root's height, for example at
		// y 700 in an 800px root; exactly half still counts as upper.
		if(pos[1] > v.getRootView().getHeight()/2){
			bPos = false;
		}
		return bPos;
	}
	private Bitmap getBigImage(){
         String path = mAdbean.getBigImg();
		return BitmapFactory.decodeFile(path);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void SetContent(AdsBean bean)
	{
		// Only the bean is replaced; the banner image and share icon built by Init stay as they
		// were, while clicks and getters use the new bean.
		mAdbean = bean;
	}
	public void SetPanelID(String panelid){
		mPanelID = panelid;
	}

	/**
	 * These getters read the current bean directly, so a bean must have been set first.
	 */
	public int GetShowTime(){
		return mAdbean.getShowTime();
	}
	
	public String Get_ADID(){
		return mAdbean.getAd_id();
	}
	
	public Date Get_EndTime(){
		return mAdbean.getEndTime();
	}
	
	
}
