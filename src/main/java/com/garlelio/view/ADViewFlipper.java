/*
 * Shows a rotating set of ad views, one per ad that ADDataManager returns, and falls back to a
 * single blank ad view when there are none. Data-sync callbacks and media broadcasts only post
 * messages to mHandler, so every change to the child list runs on the handler's thread. Depending
 * on the message, the handler rebuilds the whole set, removes recalled or expired ads, or appends
 * a new one. The auto-start flag is off exactly while the blank view is shown, and the handler and
 * the focus callback read that flag to decide whether to resume flipping.
 */
package com.garlelio.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.AdsBean;
import com.garlelio.utils.Constants;
import com.garlelio.utils.DebugLogger;

import java.util.Date;
import java.util.List;

public class ADViewFlipper extends ViewFlipper {

	private String			  mPanelID		 = "";
	/**
	 * Prevents a second unregisterReceiver call when the view is detached.
	 */
	private boolean			  mIsRegister	 = false;         			//是否已注册媒体广播监听

	private final int DATA_SYNC_COMPLETED_MSG = 1;
	private final int DATA_SYNC_RECALLED_MSG = 2;
	private final int DATA_SYNC_ADDED_MSG = 3;
	private final int DATA_CHECK_ENDTIME_MSG = 4;
	/**
	 * A Handler created without a Looper binds to the thread that constructs this view, so the
	 * messages below run there.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg) {
			DebugLogger.d("ADViewFlipper", "handleMessage what=" + msg.what);
            switch (msg.what) {
            case DATA_SYNC_COMPLETED_MSG:
            {
            	ADDataManager.GetDataManager(getContext()).ClearUnEnableData();
            	InitViews(getContext());
            	if(isFlipping()) startFlipping();
            	break;
            }
            case DATA_SYNC_RECALLED_MSG: 
            {
            	boolean bFliping = isFlipping();
            	stopFlipping();
            	// The message carries a comma-separated list of ids, for example "a,b". Entries are
            	// trimmed and lose one pair of quotes, as AdsDB.recalled reads the same list.
            	String original=((String)msg.obj);//存储原始字符串
            	String[] idlist=original.split(",");
            	for(int j=0;j<idlist.length;j++)
            	{
            		for(int i = 0; i < getChildCount(); i++)
            		{
            			ADView child = (ADView)getChildAt(i);
    	            	String id = child.Get_ADID();
    	            	if(id != null && idlist[j].trim().replaceAll("^(['\"])(.*)\\1$", "$2").equals(id))
    	            	{
    	            		removeViewAt(i);
    	            		// Exits the inner loop once a match is removed, so each listed id
    	            		// removes at most one child.
    	            		i = getChildCount();
    	            	}
            		}
            	}
            	if(getChildCount() == 0) SetShowDefImg();
            	else{
	    			if(bFliping) startFlipping();
            	}
            	break;
            }
            case DATA_SYNC_ADDED_MSG: 
            {
            	// Auto start is off only while the blank view is shown, so the whole set is
            	// rebuilt rather than appending beside it. Flipping starts only if the window is
            	// visible and focused.
            	if(!isAutoStart()){
            		InitViews(getContext());
            		if(getWindowVisibility() == View.VISIBLE && hasWindowFocus())
	 				{
	 					startFlipping();
	        		}
            		break;
            	}
            	String id = (String)msg.obj;
            	AdsBean ads = ADDataManager.GetDataManager(getContext()).GetADSById(id);
            	if(ads != null) AddADView(getContext(), getChildCount(), ads);
            	break;
            }
            case DATA_CHECK_ENDTIME_MSG: 
            {
            	for(int i = 0; i < getChildCount(); i++)
				{
					ADView child = (ADView)getChildAt(i);
					Date end = child.Get_EndTime();
        			if(end != null && end.compareTo(new Date()) <= 0)
        			{
        				removeViewAt(i);
        				// Steps back because removeViewAt shifts the later children down one slot.
        				i--;
        			}
				}
				if(getChildCount() == 0) SetShowDefImg();
				else{
					// Re-enabled because the set may have been the blank view before this check
					// ran.
					setAutoStart(true);
					startFlipping();
				}
            	break;
            }
            default:
            }
		}
	};
	   
    public ADViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        
       InitViews(context);
    }
    
    public ADViewFlipper(Context context,String panelid) {
        super(context);
        mPanelID = panelid;
        InitViews(context);
    }
    
    private void InitViews(Context context)
    {
    	DebugLogger.d("ADViewFlipper", "InitViews");
		List<AdsBean> adslist = ADDataManager.GetDataManager(context).GetADSList();
		removeAllViews();
		int i = 0;
		if(!adslist.isEmpty())
		{
			// Picks one remaining ad at random for each slot, which shuffles the order. For
			// [A,B,C], index 1 puts B at 0 and leaves [A,C]. The loop stops with one entry left,
			// which fills the last slot.
			while(adslist.size() > 1)
			{
				int randomindex = (int)(Math.random() * adslist.size());
				AddADView(context, i, adslist.get(randomindex));
				adslist.remove(randomindex);
				i++;
			}
			AddADView(context, i, adslist.get(0));
			setAutoStart(true);
			// Show time is in seconds. The last ad's value of 5 gives a 5000 ms interval until
			// showNext sets it per ad.
			setFlipInterval(adslist.get(0).getShowTime()*1000);
		}else
			//没有广告
			SetShowDefImg();
    }
    
    private void AddADView(Context context, int index, AdsBean bean)
    {
    	ADView child = new ADView(context, bean);
		FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		child.setLayoutParams(lpb);
		child.SetPanelID(mPanelID);
		addView(child, index);
    }
    
    private void SetShowDefImg()
    {
    	DebugLogger.d("ADViewFlipper", "SetShowDefImg");
    	// Uses an empty AdsBean, so this child has no ad data. It goes in at index 0, and auto
    	// start is cleared so focus changes do not restart flipping.
    	ADView child = new ADView(getContext(), new AdsBean());
		FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		child.setLayoutParams(lpb);
		child.SetPanelID(mPanelID);
		addView(child, 0);
		stopFlipping();
		setAutoStart(false);
    }
    
    @Override
	public void showNext()
	{
    	ADView child = (ADView)getCurrentView();
    	String id = child.Get_ADID();
    	// Records a show event for the ad that is leaving the screen. The blank view is skipped
    	// because its id is null or empty.
    	if(id != null && id.length() > 0) ADDataManager.GetDataManager(getContext()).AddTrackInfo(mPanelID, child.Get_ADID(), "", Constants.TRACK_ACTION_SHOW_AD);
    	if(getChildCount() > 1)
    	{
    		int index = getDisplayedChild();
			index++;
			// Wraps to the first child. With 3 children and child 2 displayed, the next index is
			// 0.
			if(index == getChildCount()) index = 0;
			
			ADView next = (ADView)getChildAt(index);
			if(next.Get_EndTime() != null && next.Get_EndTime().compareTo(new Date()) <= 0)
			{
				// The flip is skipped and an expiry sweep is posted instead. The sweep removes
				// every expired child and then restarts flipping.
				mHandler.sendEmptyMessage(DATA_CHECK_ENDTIME_MSG);
				return;
			}
			// Makes the next ad stay on screen for its own show time.
			if(next.GetShowTime() > 0) setFlipInterval(next.GetShowTime() * 1000);
    	}
		super.showNext();
	}
	
	public void onCompleted(boolean bchange)
	{
		// Sync results with no change are ignored, so the current rotation is kept.
		if(bchange) mHandler.sendEmptyMessage(DATA_SYNC_COMPLETED_MSG);
	}
	
	public void onRecalled(String idlist)
	{
		Message msg = mHandler.obtainMessage(DATA_SYNC_RECALLED_MSG, idlist);
		mHandler.sendMessage(msg);
	}
	
	public void onAdded(String id)
	{
		Message msg = mHandler.obtainMessage(DATA_SYNC_ADDED_MSG, id);
		mHandler.sendMessage(msg);
	}
    
    /**
     * Lets a series of unmount broadcasts trigger only one rebuild until the scanner finishes
     * again.
     */
    private boolean mSDCardMounted = true;
    private BroadcastReceiver mScanListener = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			DebugLogger.d("ADViewFlipper", "mScanListener " + intent.getAction());
			// Only unmount and scanner-finished cause a rebuild. The other registered actions are
			// just logged.
			if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				DebugLogger.d("ADViewFlipper", "ACTION_MEDIA_UNMOUNTED");
	    	    if(mSDCardMounted){
	    	    	mHandler.sendEmptyMessage(DATA_SYNC_COMPLETED_MSG);
	    	    	mSDCardMounted = false;
	    	    }
            }else if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            	DebugLogger.d("ADViewFlipper", "ACTION_MEDIA_SCANNER_FINISHED");
            	mSDCardMounted = true;
                mHandler.sendEmptyMessage(DATA_SYNC_COMPLETED_MSG);
            }
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		DebugLogger.d("ADViewFlipper", "onAttachedToWindow");
		super.onAttachedToWindow();
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED); // sdcard,usb 连线断开
		f.addAction(Intent.ACTION_MEDIA_MOUNTED); // sdcard,usb 连线恢复
		// Media broadcasts carry a file: data URI, so without this scheme the filter would not
		// match them.
		f.addDataScheme("file");		
		getContext().registerReceiver(mScanListener, f);
		mIsRegister = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		DebugLogger.d("ADViewFlipper", "onDetachedFromWindow");
		try {
			super.onDetachedFromWindow();
        	if(mIsRegister)
        	{
        		getContext().unregisterReceiver(mScanListener);
        		mIsRegister = false;
        	}
        } catch (IllegalArgumentException e) {
        	// 广播监听未注册时忽略
        }
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		DebugLogger.d("ADViewFlipper", "onWindowVisibilityChanged visibility=" + visibility);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		DebugLogger.d("ADViewFlipper", "onWindowFocusChanged " + hasWindowFocus);
		if(hasWindowFocus)
		{
			// Resumes only when auto start is on, so the blank view never starts flipping.
			if(isAutoStart()) startFlipping();
		}else{
			if(isFlipping())
				stopFlipping();
		}
	}
}
