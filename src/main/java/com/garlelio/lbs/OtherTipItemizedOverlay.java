/*
 * Shows one text bubble on a map. addOverlay measures the item's title and snippet with the shared
 * Paint, splits the title into lines kept in mTitles, shortens the snippet to fit, sizes the
 * marker drawable's bounds to the text, and stores a rebuilt OverlayItem. draw paints only the
 * first stored item: its background, an optional arrow, every line in mTitles, then the snippet.
 * The size constants are static, so the constructor's density adjustments apply to every instance.
 * A tap on an item reports the position last passed to addOverlay to the registered listener.
 */
package com.garlelio.lbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garlelio.utils.Utils;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;

import java.util.ArrayList;

public class OtherTipItemizedOverlay extends ItemizedOverlay<OverlayItem>{
	/**
	 * These are static but not final: the constructor overwrites them for high- and medium-density
	 * screens, and all instances share the result.
	 */
	private static int TIP_MAX_WIDTH = 320; //气泡最大宽度
	private static int TIP_MIN_HEIGHT = 60; //气泡最小高度
	
	private static int TITLE_FONT_SIZE = 26;	//标题字体大小
	private static int ADDRESS_FONT_SIZE = 22; //地址字体大小
	
	private static int ARROW_OFFSET = 50;//箭头的水平位移
	private static int ARROW_BOTTOM_OFFSET = 10;//箭头的垂直位移
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();//标记
	private Drawable marker = null;	//用于画气泡
	private Drawable mArrow = null;//箭头对象
	private Paint  mPaint;
	
	/**
	 * Set by addOverlay and handed unchanged to the listener on every item tap, whatever index was
	 * tapped.
	 */
	private int mPosition = -1;//点击回调时返回的位置
	/**
	 * When true, draw asks for the item's marker with state 1 instead of 0; addOverlay resets it
	 * to false.
	 */
	private boolean inTheTip = false;//用来判定是否点击touch到了气泡
	/**
	 * Title lines drawn top to bottom, one TITLE_FONT_SIZE row each; cleared only by clean.
	 */
	private ArrayList<String> mTitles = new ArrayList<String>();
	
	private boolean mIsShowArrow = false;//是否显示箭头
	
	public OtherTipItemizedOverlay(Context context,Drawable defaultMarker, boolean arrow) {
		super(defaultMarker);
		this.marker = defaultMarker;
		
		// 生成paint对象 准备写文字
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		mIsShowArrow = arrow;
		// Loaded from the class path under res/ through Utils.getRes, not from Android resources.
		Bitmap map_item_arrow = BitmapFactory.decodeStream(Utils.getRes(context, "map_item_arrow.png"));
		mArrow = new BitmapDrawable(map_item_arrow);
		
		// The context must be a MapActivity, or the cast below throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((MapActivity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screens of any other density keep the initial values (320 wide, 60 high, fonts 26 and
		// 22).
		if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			TIP_MAX_WIDTH = 270;
			TIP_MIN_HEIGHT = 48;
			TITLE_FONT_SIZE = 22;
			ADDRESS_FONT_SIZE = 18;
			ARROW_OFFSET = 40;
			ARROW_BOTTOM_OFFSET = 10;
		}else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			TIP_MAX_WIDTH = 220;
			TIP_MIN_HEIGHT = 40;
			TITLE_FONT_SIZE = 17;
			ADDRESS_FONT_SIZE = 14;
			ARROW_OFFSET = 35;
			ARROW_BOTTOM_OFFSET = 5;
		}
		
		// Lets the base overlay register the current item count, which is zero here.
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}
	
	@Override
	public int size() {
		return mOverlays.size();
	}
	
	//添加气泡，标题过宽时拆成多行，地址过宽时截断
	public void addOverlay(OverlayItem overlay, int position) {
		if (overlay == null) {
			return;
		}
		
		inTheTip = false;
		mPosition = position;
		
		int h = 0, w = 0, h_new;
		String name = overlay.getTitle() == null ? "" : overlay.getTitle().trim();
		mPaint.setTextSize(TITLE_FONT_SIZE);
		String title=name;
		int len = title.length();
		// Heights are negative because the bubble extends upward from the map point. The value
		// starts at two title rows of padding and loses one title row per line and one address row
		// if there is an address.
		h_new = TITLE_FONT_SIZE*-2;
		float wTitle = mPaint.measureText(title, 0, len);
		float wTmp = wTitle;
		if (wTitle <= TIP_MAX_WIDTH) {
			mTitles.add(title);
			h_new += TITLE_FONT_SIZE*-1;
		}else {
			wTmp = 0;
			// Drops one character at a time from the end until the prefix fits, stores it as a
			// line, then measures the rest. If the rest fits it becomes the last line; otherwise
			// the loop keeps trimming the rest. wTmp keeps the widest stored line.
			while (wTitle > TIP_MAX_WIDTH) { //标题太长的处理
				len --;
				title = name.substring(0,len);
				wTitle = mPaint.measureText(title, 0, title.length());
				if (wTitle <= TIP_MAX_WIDTH){
					wTmp = Math.max(wTmp, wTitle);
					mTitles.add(title);
					h_new += TITLE_FONT_SIZE*-1;
					name = name.substring(len);
					title = name;
					len = title.length();
					wTitle = mPaint.measureText(title, 0, len);
					if (wTitle <= TIP_MAX_WIDTH) {
						wTmp = Math.max(wTmp, wTitle);
						mTitles.add(title);
						h_new += TITLE_FONT_SIZE*-1;
						break;
					}
				}
			}
		}
		wTitle = wTmp;
		
		String address = overlay.getSnippet() == null ? null : overlay.getSnippet().trim();
		float wSnippet = 0;
		if (address != null) {
			mPaint.setTextSize(ADDRESS_FONT_SIZE);
			len = address.length();
			wSnippet = mPaint.measureText(address, 0, len);
			// Each pass removes one more original character and re-adds the "..." suffix, until
			// the width fits.
			while (wSnippet> TIP_MAX_WIDTH) { //一行放不下时截断，用省略表示 ...
				len --;
				address = address.substring(0,len);
				address += "...";	//可能会有半个汉字出现
				wSnippet = mPaint.measureText(address, 0, address.length());
			}
		}
		
		if (address != null && address.length() > 0) { 
			h_new += ADDRESS_FONT_SIZE*-1;
		}
		
		h = h_new;
		//最小高度控制
		if (Math.abs(h) < (TIP_MIN_HEIGHT+(ADDRESS_FONT_SIZE*2))) {
			h = -(TIP_MIN_HEIGHT+(ADDRESS_FONT_SIZE*2));
		}

		// Width is the wider text plus 12 of padding, plus the arrow width when the arrow is
		// shown.
		if (wTitle > wSnippet) {
			w = (int)wTitle+12+(mIsShowArrow?mArrow.getIntrinsicWidth():0);
		}else {
			w = (int)wSnippet+12+(mIsShowArrow?mArrow.getIntrinsicWidth():0);
		}
		
		if (mIsShowArrow) {
			mArrow.setBounds(0, 0, mArrow.getIntrinsicWidth(), mArrow.getIntrinsicHeight());
		}
		
		
		// Centred horizontally on the point, with the bottom edge 32 above it. Example: w=200,
		// h=-104 gives Rect(-114, -136, 102, -32).
		Rect mTipRect = new Rect(-w/2-14, h-24 - 8, w/2+2, - 32);
		
		// The same Drawable is set on every new item, so each call resizes it for all of them.
		marker.setBounds(mTipRect);

		// The stored title is the last title line; draw takes the lines from mTitles, not from the
		// item.
		OverlayItem newMarker = new OverlayItem(overlay.getPoint(), title, address);
		newMarker.setMarker(marker);
		mOverlays.add(newMarker);
		
		// Must run after the list changes so the base overlay sees the new size.
		populate();
	}
	
	public void clean() {
		mOverlays.clear();
		mTitles.clear();
		// Clears the focused index so the base overlay does not keep pointing at a removed item.
		setLastFocusedIndex(-1);
		populate();
	}
	
	//只画气泡，marker图在地图上画
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing to paint on an empty overlay.
		if (size() == 0) return;
		
		Projection projection = mapView.getProjection();
		for (OverlayItem marker : mOverlays) {
			try{
				String snippet = marker.getSnippet();
				// draw tip background
				Point point = projection.toPixels(marker.getPoint(), null);
				Rect tipBounds = marker.getMarker(0).getBounds();
				
				int hotKey = 0;
				if (inTheTip) {
					hotKey = 1;
				}
				// Shifts the anchor 5 pixels right and down before the background, arrow and text
				// are placed relative to it.
				point.x += 5;
				point.y += 5;
				drawAt(canvas, marker.getMarker(hotKey), point.x, point.y, false);
				
				//overlay是否显示箭头
				if (mIsShowArrow) {
					// The arrow sits ARROW_OFFSET left of the bubble's right edge and moves down
					// ARROW_BOTTOM_OFFSET for each title line.
					int leftRoute = point.x+tipBounds.right - ARROW_OFFSET;
					int topRoute = point.y+tipBounds.top + ARROW_BOTTOM_OFFSET*mTitles.size();
					drawAt(canvas, mArrow, leftRoute, topRoute, false);
				}
				
				// Text starts at the bubble's top-left corner inset by 10 and 8; each line then
				// moves the baseline down one title font size.
				point.x += tipBounds.left + 10;
				point.y += tipBounds.top + 8;
				
				mPaint.setTextSize(TITLE_FONT_SIZE);
				mPaint.setColor(Color.BLACK);
				
				int size = mTitles.size();
				for (int i=0; i<size; i++) {
					point.y += TITLE_FONT_SIZE;
					canvas.drawText(mTitles.get(i), point.x, point.y, mPaint);	
				}
								
				
				if (snippet != null && !"".equals(snippet)) {
					// Spacing uses the title font size, even though the snippet is drawn smaller.
					point.y += TITLE_FONT_SIZE; //从下一行开始
					mPaint.setTextSize(ADDRESS_FONT_SIZE);
					mPaint.setColor(Color.GRAY);
					canvas.drawText(snippet, point.x, point.y, mPaint);
				}
				
				// Returns after the first item, so one bubble at most is painted. An exception
				// skips to the next item.
				return;	//只画一个气泡
			}catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns the first stored item, or null when there is none.
	 */
	public OverlayItem getCurrentMarker() {
		OverlayItem item = null;
		if (size() > 0) {
			try{
				item = mOverlays.get(0);
			}catch (Exception e) {
			}
		}
		return item;
	}

	@Override
	protected boolean onTap(int i) {
		// Returning true consumes the tap so the map does not handle it further.
		Log.e("", " OtherTipItemizedOverlay onTap === "+getCurrentMarker().getTitle());
		if (linstener != null)
			linstener.onClick(mPosition);
		
		return true;
	}
	
	@Override
	public boolean onTap(GeoPoint geoPoint,	MapView mapView) {
		// Delegates to the base overlay, which hit-tests the items and may call onTap(int).
		Log.e("", "OtherTipItemizedOverlay onTap === "+geoPoint);
		return super.onTap(geoPoint, mapView);
	}

	/**
	 * Callback that receives the position given to the last addOverlay call.
	 */
	public interface onClickTapLinstener{
		public void onClick(int position);
	}
	
	private onClickTapLinstener linstener;

	/**
	 * Passing null stops tap notifications.
	 */
	public void setOnClickTapListener(onClickTapLinstener linstener) {
		this.linstener = linstener;
	}
	
}
