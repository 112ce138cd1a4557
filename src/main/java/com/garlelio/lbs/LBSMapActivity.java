/*
 * Shows the entries of the shared LbsInfo.lbsBean list on a map, centred and zoomed on the first
 * entry, whose name and number fill the text views. PoiOverlay draws one marker per entry, and
 * OtherTipItemizedOverlay shows a tip for the selected marker. Tapping a marker moves the tip and
 * updates the text, and tapping the tip animates the map to that marker. The list must hold at
 * least one entry before onCreate runs, and onDestroy empties it.
 */
package com.garlelio.lbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garlelio.utils.LbsInfo;
import com.garlelio.utils.Utils;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.map.MapPoint;

import java.util.ArrayList;
import java.util.List;

public class LBSMapActivity extends MapActivity {

	MapController mMapController;
	GeoPoint point;
	MapView mMapView;
	Button back_Button;
	Drawable mTipBackground;
	OtherTipItemizedOverlay mTipItemizedOverlay;
	Button tel_Button;
	TextView tel_TextView;
	TextView contact_TextView;
	View popView;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LbsInfo.getItemizedoverlay());

		back_Button = (Button) findViewById(LbsInfo.getBack_Button());
		back_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contact_TextView = (TextView) findViewById(LbsInfo.getContact_TextView());
		contact_TextView.setText(LbsInfo.lbsBean.get(0).getName());

		tel_TextView = (TextView) findViewById(LbsInfo.getTel_TextView());
		tel_TextView.setText(LbsInfo.lbsBean.get(0).getTel());

		mMapView = (MapView) findViewById(LbsInfo.getMapview_id());
		
		mMapView.setBuiltInZoomControls(true);

		mMapController = mMapView.getController();
		
		tel_Button = (Button) findViewById(LbsInfo.getTel_Button());
		tel_Button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials whatever number the text view shows at tap time, so it follows the marker
				// selected last.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel_TextView.getText()));
				startActivity(intent);
			}

		});
		
		double lon;
		double lat;
		
		lon = Double.valueOf(LbsInfo.lbsBean.get(0).getLongitude());
		lat = Double.valueOf(LbsInfo.lbsBean.get(0).getLatitude());

		// GeoPoint takes integer microdegrees, so a latitude of 31.5 becomes 31500000. The cast
		// truncates any digit past the sixth decimal.
		point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		
		mMapController.setCenter(point);
		mMapController.setZoom(20);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// pick the larger marker image when the shorter screen side exceeds 480px
		String poi = "poi_1.png";
		// The shorter side decides. A 480x800 screen gives 480, which is not above 480, so
		// poi_1.png is used; a 720x1280 screen gives 720, so poi_2.png is used.
		int pw = display.getWidth();
		if (pw > display.getHeight()) {
			pw = display.getHeight();
		}
		if (pw > 480) {
			poi = "poi_2.png";
		}
		
		Bitmap markerBitmap;
		Drawable marker;
		PoiOverlay itemizedoverlay;
		markerBitmap = BitmapFactory.decodeStream(Utils.getRes(this, poi));
		marker = new BitmapDrawable(markerBitmap);
		// The bounds are set to the image's own size before the overlay is built, because the
		// PoiOverlay constructor re-anchors these bounds at the bottom centre.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		itemizedoverlay = new PoiOverlay(marker, this);
		mMapView.getOverlays().add(itemizedoverlay);
		
		mTipBackground = getResources().getDrawable(LbsInfo.getTip_pointer_button_top());

		mTipItemizedOverlay = new OtherTipItemizedOverlay(this,
				mTipBackground, false);
		mMapView.getOverlays().add(mTipItemizedOverlay);
		// A tap on the tip centres the map on the point it names.
		mTipItemizedOverlay.setOnClickTapListener(new OtherTipItemizedOverlay.onClickTapLinstener() {
			@Override
			public void onClick(int position) {
				// The tip's position equals the marker's index in PoiOverlay, so
				// createItem(position) gives that marker's point.
				animateTo(itemizedoverlay.createItem(position).getPoint());
			}
		});

		// Starts with the tip on entry 0, matching the name and number already shown.
		mTipItemizedOverlay.addOverlay(itemizedoverlay.createItem(0), 0);
	}

	/**
	 * Builds one OverlayItem per lbsBean entry, in list order, with the name as title and the
	 * address as snippet. onTap relies on marker index i being list index i.
	 */
	class PoiOverlay extends ItemizedOverlay<OverlayItem> implements
			GestureDetector.OnGestureListener {

		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		/**
		 * Index of the selected marker, or -1 when none is selected.
		 */
		private int lastOverlayItemIndex = -1;
		/**
		 * Each gesture callback below returns false or does nothing.
		 */
		private GestureDetector gestureScanner = new GestureDetector(this);

		public PoiOverlay(Drawable marker, Context context) {
			super(boundCenterBottom(marker));
			this.marker = marker;

			for (int i = 0; i < LbsInfo.lbsBean.size(); i++) {
				GeoPoint gp;
				double bd_lat;
				double bd_long;

				bd_lat = Double.valueOf(LbsInfo.lbsBean.get(i).getLatitude());
				bd_long = Double.valueOf(LbsInfo.lbsBean.get(i).getLongitude());

				gp = new GeoPoint(new MapPoint(bd_lat, bd_long));
				GeoList.add(new OverlayItem(gp, LbsInfo.lbsBean.get(i).getName(),
						LbsInfo.lbsBean.get(i).getAddress()));
			}
			// populate() runs only after GeoList is filled, so the base class sees the final
			// size() and createItem() results.
			populate();
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// Re-applies bottom-centre bounds to the shared marker drawable after each draw.
			boundCenterBottom(marker);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			return gestureScanner.onTouchEvent(e);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// A tap on a new marker focuses it, moves the tip there and updates the text. Tapping
			// the same marker again only resets the index to -1 and leaves the tip and text as
			// they are. For example, three taps on marker 2 give index 2, then -1, then 2.
			if (lastOverlayItemIndex != i) {
				lastOverlayItemIndex = i;
				setFocus(GeoList.get(i));
				mTipItemizedOverlay.addOverlay(GeoList.get(i), i);
				tel_TextView.setText(LbsInfo.lbsBean.get(i).getTel());
				contact_TextView.setText(LbsInfo.lbsBean.get(i).getName());
			} else {
				lastOverlayItemIndex = -1;
			}

			return true;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			Log.e("ItemizedOverlayDemo === ", "onTap2 " + p);
			// Any tap on the map clears the tip before the base class checks whether a marker was
			// hit.
			mTipItemizedOverlay.clean();
			return super.onTap(p, mapView);
		}

	}

	public void animateTo(GeoPoint pt) {
		mMapController.animateTo(pt);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// lbsBean is static and shared, so it is emptied here. Whoever starts this activity next
		// must refill it, or onCreate's get(0) throws.
		LbsInfo.lbsBean.removeAll(LbsInfo.lbsBean);
		super.onDestroy();
	}

}
