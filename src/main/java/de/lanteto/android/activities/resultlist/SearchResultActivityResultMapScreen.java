/*
 * Draws search results as pin bitmaps on a map and lets a tap select one, which then shows an info
 * window. The constructor loads both pin bitmaps, looks up the map view and hooks its size-change
 * callback. setMapData must be called before drawing or tapping does anything, because both check
 * mMapData first. The selection lives in mCurrentPoi, which the inner overlay's draw and touch
 * handlers share. setCurrentPoi rebuilds the info window and scrolls the map so the chosen pin and
 * its window fit on screen.
 */
package de.lanteto.android.activities.resultlist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import de.lanteto.android.OnViewSizeChangedListener;
import de.lanteto.android.R;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.MapUtils;
import de.lanteto.android.views.ExtendedMapView;

import java.util.List;

public class SearchResultActivityResultMapScreen  {

	private static final String LOG_TAG = SearchResultActivityResultMapScreen.class.getSimpleName();

	public static final float EARTH_CIRCUMFERENCE = 4.0075016E7f;

	private _SearchResultActivity mActivity;
	private ExtendedMapView mMapView;
	private MapController mMapController;
	private MyLocationOverlay mMyLocationOverlay;

	private float mAccuracy = 0.0f;
	private BaseSearch mSearch;

	private MapDataResultList mMapData;

	private ResultMapPoiInfoWindow mResultMapPoiInfoWindow;

	private Bitmap mUnselectedPoiBitmap;
	private Bitmap mSelectedPoiBitmap;

	private Paint mAccuracyCirclePaint;

	/**
	 * Only the first size change after construction centers and zooms the map; later resizes keep
	 * the user's view.
	 */
	private boolean mZoomAfterSizeChange = true;

	/**
	 * Index into mMapData of the selected pin, or -1 when none is selected.
	 */
	private int mCurrentPoi = -1;

	/**
	 * Together with the move counter, this tells a tap (down, at most two moves, up) apart from a
	 * drag.
	 */
	private boolean mLastMotionEventWasActionDown = false;
	private int mMotionEventMoveCounter = 0;

	public SearchResultActivityResultMapScreen(_SearchResultActivity activity) {
		mActivity = activity;

		mSearch = mActivity.getSearch();

		mUnselectedPoiBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.map_poi_unselected);
		mSelectedPoiBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.map_poi_selected);

		mAccuracyCirclePaint = new Paint();
		mAccuracyCirclePaint.setColor(0x44A9CDE9);

		mMapView = (ExtendedMapView) mActivity.findViewById(R.id.map);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setOnViewSizeChangedListener(new OnViewSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h) {
				if (mZoomAfterSizeChange) {
					mZoomAfterSizeChange = false;
					setMapCenterAndAutoZoom();
				}
				// Runs on every resize, because the info window is sized from the map width it was
				// built with.
				updateCurrentPoi();
			}
		});
		mMapController = mMapView.getController();
		mMyLocationOverlay = new MyLocationOverlay(mActivity, mMapView);
	}


	/**
	 * Scrolls the map so the selected pin keeps the info window's minimum side distance from each
	 * edge; on each axis the left or top check wins. Example: with a minimum of 100, a 40 px wide
	 * pin at x = 90 has its left edge at 70, so d = 30 and dx = -30.
	 */
	private void movePoi() {

		Point offset = new Point();
		mMapView.getProjection().toPixels(new GeoPoint(mMapData.getGeoPointData(mCurrentPoi).getIntLatitude(), mMapData.getGeoPointData(mCurrentPoi).getIntLongitude()), offset);

		int mapWidth = mMapView.getWidth();
		int mapHeight = mMapView.getHeight();
		
		int dx = 0;
		int dy = 0;
		int d = 0;
		
		// Is x out of bounds and how far?
		d = mResultMapPoiInfoWindow.getMinDistancePointToInfoBoxLeftOrRightSide() - (offset.x - mSelectedPoiBitmap.getWidth() / 2);
		if (d > 0) {
			dx = -d;
		} else {
			d = mapWidth - mResultMapPoiInfoWindow.getMinDistancePointToInfoBoxLeftOrRightSide() - (offset.x + mSelectedPoiBitmap.getWidth() / 2);
			if (d < 0) {
				dx = -d;
			}
		}
		
		// Is y out of bounds and how far?
		d = mResultMapPoiInfoWindow.getMinDistancePointToInfoBoxLeftOrRightSide() - (offset.y - mSelectedPoiBitmap.getHeight());
		if (d > 0) {
			dy = -d;
		} else {
			d = mapHeight - mResultMapPoiInfoWindow.getMinDistancePointToInfoBoxLeftOrRightSide() - offset.y;
			if (d < 0) {
				dy = -d;
			}
		}
		 
		// Scroll the map if needed..
		mMapController.scrollBy(dx, dy);
	}

	
	/**
	 * Does nothing until map data exists. For a real index it builds a fresh info window for that
	 * entry at the current map width and scrolls it into view; for -1 it drops the window.
	 */
	private void setCurrentPoi(int poi) {

		if (mMapData == null) {
			return;
		}

		mCurrentPoi = poi;

		if (mCurrentPoi == -1) {

			mResultMapPoiInfoWindow = null;
		} else {
			mResultMapPoiInfoWindow = new ResultMapPoiInfoWindow(mActivity, mMapData.getEntry(mCurrentPoi), mMapView.getWidth(), mSelectedPoiBitmap, mSearch.isLocationBasedSearch());

			movePoi();
		}
	}

	private void updateCurrentPoi() {
		setCurrentPoi(mCurrentPoi);
	}

	public void enableMyLocation(boolean enable) {

		LogWrapper.d(LOG_TAG, "enableMyLocation(): " + enable);
		
		if (enable) {
			mMyLocationOverlay.enableMyLocation();
		} else {
			mMyLocationOverlay.disableMyLocation();
		}
	}
	
	public void onResume() {
		setMapCenterAndAutoZoom();
	}

	/**
	 * The last location fix joins the centering only for location-based searches, and it may be
	 * null if no fix is known yet.
	 */
	public void setMapCenterAndAutoZoom() {
		Location myLocation = null;
		if (mSearch.isLocationBasedSearch()) {
			myLocation = mMyLocationOverlay.getLastFix();
		}
		MapUtils.setMapCenterAndAutoZoom(mMapData, mMapView, myLocation);
	}

	/**
	 * Null data is ignored. The selection is cleared before recentering, and all overlays are
	 * replaced; the location overlay is added first, so it sits beneath the pins.
	 */
	public void setMapData(MapDataResultList mapData) {
		if (mapData == null) {
			return;
		}

		mMapData = mapData;
		setCurrentPoi(-1);

		setMapCenterAndAutoZoom();
		
		StandardEntryMapOverlay mapOverlay = new StandardEntryMapOverlay();

		List<Overlay> overlays = mMapView.getOverlays();
		overlays.clear();
		if (mSearch.isLocationBasedSearch()) {
			overlays.add(mMyLocationOverlay);
		}
		overlays.add(mapOverlay);

		mMapView.invalidate();
	}

	class StandardEntryMapOverlay extends Overlay {

		@Override
		public final boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {

			super.draw(canvas, mapView, shadow);

			if (mMapData == null) {
				return false;
			}

			Point offset;

			for (int i = 0; i < mMapData.getNumEntries(); i++) {

				offset = new Point();
				mapView.getProjection().toPixels(new GeoPoint(mMapData.getGeoPointData(i).getIntLatitude(), mMapData.getGeoPointData(i).getIntLongitude()), offset);

				// The selected pin is skipped here and drawn last, so it and its info window lie
				// above every other pin.
				if (i == mCurrentPoi) {
					continue;
				}

				// Pins are anchored bottom-centre: x moves left by half the width, and y moves up
				// by the full height.
				canvas.drawBitmap(mUnselectedPoiBitmap, offset.x - mUnselectedPoiBitmap.getWidth() / 2, offset.y - mUnselectedPoiBitmap.getHeight(), null);
			}

			if (mCurrentPoi != -1) {

				offset = new Point();
				mapView.getProjection().toPixels(new GeoPoint(mMapData.getGeoPointData(mCurrentPoi).getIntLatitude(), mMapData.getGeoPointData(mCurrentPoi).getIntLongitude()), offset);
				canvas.drawBitmap(mSelectedPoiBitmap, offset.x - mSelectedPoiBitmap.getWidth() / 2, offset.y - mSelectedPoiBitmap.getHeight(), null);

				if (mResultMapPoiInfoWindow != null) {
					mResultMapPoiInfoWindow.draw(canvas, offset);
				}
			}

			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {

			if (mMapData == null) {
				return false;
			}

			// Move events are counted but not consumed, so the map can still pan. An up event only
			// counts as a tap after a down with at most two moves in between.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mMotionEventMoveCounter++;
				return false;
			} else if (mLastMotionEventWasActionDown && mMotionEventMoveCounter <= 2 && event.getAction() == MotionEvent.ACTION_UP) {

				// The down flag is cleared so this tap is handled only once.
				mLastMotionEventWasActionDown = false;

				int tapX = (int) event.getX();
				int tapY = (int) event.getY();

				// The info window gets the tap first; if it handles it, the selection stays
				// unchanged.
				if (mResultMapPoiInfoWindow != null && mResultMapPoiInfoWindow.onTouchEvent(tapX, tapY)) {
					return true;
				}

				Point offset;
				int currentPoiX;
				int currentPoiY;

				for (int i = 0; i < mMapData.getNumEntries(); i++) {

					offset = new Point();
					mapView.getProjection().toPixels(new GeoPoint(mMapData.getGeoPointData(i).getIntLatitude(), mMapData.getGeoPointData(i).getIntLongitude()), offset);

					// Every pin's hit box uses the selected bitmap's size, anchored the same way
					// as in draw.
					currentPoiX = offset.x - mSelectedPoiBitmap.getWidth() / 2;
					currentPoiY = offset.y - mSelectedPoiBitmap.getHeight();

					if (currentPoiX <= tapX && tapX <= currentPoiX + mSelectedPoiBitmap.getWidth()
							&& currentPoiY <= tapY && tapY <= currentPoiY + mSelectedPoiBitmap.getHeight()) {

						setCurrentPoi(i);
						return true;
					}
				}

				// A tap that hits no pin clears the selection.
				setCurrentPoi(-1);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mLastMotionEventWasActionDown = true;
			} else {
				mLastMotionEventWasActionDown = false;
			}
			// Resetting here after every non-move event makes the counter cover only moves since
			// the last down or up. Returning false lets the map see these events too.
			mMotionEventMoveCounter = 0;

			return false;
		}
	}
}
