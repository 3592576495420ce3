/*
 * Shows a single point of interest on a map. The constructor loads the marker bitmaps and wires
 * the ExtendedMapView and a MyLocationOverlay. setMapDataDetailEntry supplies the point, centers
 * and zooms the map, and installs the overlays. If location is enabled it also starts a thread
 * that polls LocationHelper every 500 ms until a non-zero position appears, then stores that
 * position and its accuracy. The inner overlay draws the marker and treats a short tap on it as
 * selection, which draws the selected marker with an info window. stopGPSThread ends the polling.
 */
package de.lanteto.android.activities.detail;

import android.content.Context;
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
import de.lanteto.android.activities.resultlist.ResultMapPoiInfoWindow;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.MapUtils;
import de.lanteto.android.views.ExtendedMapView;

import java.util.List;

public class DetailActivityMapScreen {

    /**
     * Equatorial circumference of the Earth in meters.
     */
    public static final float EARTH_CIRCUMFERENCE = 40075016;
    private DetailActivityInterface mDetailActivity;
    private ExtendedMapView mMapView;
    private MapDataDetailEntry mMapDataDetailEntry;
    private boolean mPoiSelected;
    private boolean mLastMotionEventWasActionDown = false;
    private int mMotionEventMoveCounter = 0;
    private Paint mAccuracyCirclePaint;
    private Bitmap mUnselectedPoiBitmap;
    private Bitmap mSelectedPoiBitmap;
    private Bitmap mCurrentPositionBitmap;
    private ResultMapPoiInfoWindow mResultMapPoiInfoWindow;
    private MapController mMapController;
    /**
     * Lets only the first size change re-center and re-zoom the map. Later size changes keep the
     * user's view.
     */
    private boolean mZoomAfterSizeChange = true;
    private MyLocationOverlay mMyLocationOverlay;
    private GeoPoint mCurrentPositionPoint;
    private float mAccuracy = 0f;
    private boolean mShowCurrentPosition = false;
    private Thread mGPSThread;
    private Context mApplicationContext;
    /**
     * Volatile because stopGPSThread writes it on the calling thread while the polling thread
     * reads it.
     */
    private volatile boolean mStopWaitingForGPS;

    public DetailActivityMapScreen(DetailActivityInterface detailActivity, boolean showCurrentPosition) {
        mDetailActivity = detailActivity;
        mShowCurrentPosition = showCurrentPosition;
        mApplicationContext = mDetailActivity.getActivity().getApplicationContext();

        mUnselectedPoiBitmap = BitmapFactory.decodeResource(mDetailActivity.getActivity().getResources(),
                R.drawable.map_poi_unselected);
        mSelectedPoiBitmap = BitmapFactory.decodeResource(mDetailActivity.getActivity().getResources(),
                R.drawable.map_poi_selected);
        mCurrentPositionBitmap = BitmapFactory.decodeResource(detailActivity.getActivity().getResources(),
                R.drawable.map_center);
        mAccuracyCirclePaint = new Paint();
        mAccuracyCirclePaint.setColor(0x44A9CDE9);
        mMapView = (ExtendedMapView) detailActivity.getActivity().findViewById(R.id.map);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setOnViewSizeChangedListener(new OnViewSizeChangedListener() {

            @Override
            public void onSizeChanged(int newWidth, int newHeight) {
                // Dropping the window makes draw rebuild it with the new map width.
                mResultMapPoiInfoWindow = null;
                if (mZoomAfterSizeChange == true) {
                    mZoomAfterSizeChange = false;
                    setMapCenterAndAutoZoom();
                }
            }
        });
        mMapController = mMapView.getController();
        mMyLocationOverlay = new MyLocationOverlay(mDetailActivity.getActivity(), mMapView);
    }
    
    public void enableMyLocation(boolean enable) {
        if(enable) {
            mMyLocationOverlay.enableMyLocation();
        } else {
            mMyLocationOverlay.disableMyLocation();
        }
    }

    /**
     * mMapDataDetailEntry must already be set. The current position joins the zoom calculation
     * only when mShowCurrentPosition is true, and getLastFix may still return null.
     */
    public void setMapCenterAndAutoZoom() {
        Location currentPositionLocation = null;
        if (mShowCurrentPosition) {
            currentPositionLocation = mMyLocationOverlay.getLastFix();
        }
        // The provider string only labels this Location; the point itself comes from the entry's
        // coordinates.
        Location poiLocation = new Location("the best provider ever");
        poiLocation.setLongitude(mMapDataDetailEntry.getGeoPointData().getDoubleLongitude());
        poiLocation.setLatitude(mMapDataDetailEntry.getGeoPointData().getDoubleLatitude());
        MapUtils.setMapCenterAndAutoZoom(poiLocation, mMapView, currentPositionLocation);

    }

    public void setMapDataDetailEntry(MapDataDetailEntry mapDataDetailEntry) {
        mMapDataDetailEntry = mapDataDetailEntry;

        setMapCenterAndAutoZoom();

        MapOverlay mapOverlay = new MapOverlay();
        List<Overlay> listOfOverlays = mMapView.getOverlays();
        // Clearing first keeps repeated calls from stacking overlays. The POI overlay is added
        // last, so it is drawn above the location overlay.
        listOfOverlays.clear();
        if (mShowCurrentPosition) {
            listOfOverlays.add(mMyLocationOverlay);
        }
        listOfOverlays.add(mapOverlay);

        if (LocationHelper.getInstance(mApplicationContext).isLocationEnabled()) {
            mStopWaitingForGPS = false;
            mGPSThread = new Thread() {
                @Override
                public void run() {
                    // Waits only while both coordinates are exactly 0.0. A non-zero latitude or
                    // longitude, or the stop flag, ends the wait. An interrupt during sleep is
                    // logged and the loop rechecks its condition.
                    while (!mStopWaitingForGPS
                            && LocationHelper.getInstance(mApplicationContext).getLongitude() == 0.0
                            && LocationHelper.getInstance(mApplicationContext).getLatitude() == 0.0) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            LogWrapper.e(DetailActivityMapScreen.class.getName(), e.getMessage());
                        }
                    }
                    // Degrees are scaled to microdegrees for GeoPoint, e.g. latitude 52.52 becomes
                    // 52520000. This also runs after a stop request, storing whatever
                    // LocationHelper reports at that moment.
                    mCurrentPositionPoint = new GeoPoint(
                            (int) (LocationHelper.getInstance(mApplicationContext).getLatitude() * 1E6),
                            (int) (LocationHelper.getInstance(mApplicationContext).getLongitude() * 1E6));
                    mAccuracy = LocationHelper.getInstance(mApplicationContext).getAccuracy();
                }
            };
            mGPSThread.start();
        }

        // Requests a redraw so the new overlays appear.
        mMapView.invalidate();
    }

    private class MapOverlay extends Overlay {

        @Override
        public final boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
            super.draw(canvas, mapView, shadow);

            if (mMapDataDetailEntry == null) {
                return false;
            }

            Point screenPts = new Point();
            // The marker is anchored at bottom center on the point. A 32x40 bitmap at point
            // (100,200) is drawn with its top-left corner at (84,160).
            mapView.getProjection().toPixels(
                    new GeoPoint(mMapDataDetailEntry.getGeoPointData().getIntLatitude(), mMapDataDetailEntry
                            .getGeoPointData().getIntLongitude()), screenPts);

            if (mPoiSelected) {
                canvas.drawBitmap(mSelectedPoiBitmap,
                        screenPts.x - mSelectedPoiBitmap.getWidth() / 2,
                        screenPts.y - mSelectedPoiBitmap.getHeight(), null);
                // Created lazily and reused on later draws until a size change clears it.
                if (mResultMapPoiInfoWindow == null) {
                    mResultMapPoiInfoWindow = new ResultMapPoiInfoWindow(mDetailActivity.getActivity(), mMapDataDetailEntry
                            .getEntry(), mMapView.getWidth(), mSelectedPoiBitmap, false);
                }

                mResultMapPoiInfoWindow.draw(canvas, screenPts);
            } else {
                canvas.drawBitmap(mUnselectedPoiBitmap, screenPts.x - mUnselectedPoiBitmap.getWidth() / 2,
                        screenPts.y - mUnselectedPoiBitmap.getHeight(), null);
            }

            return true;
        }

        /**
         * A tap is a DOWN followed by an UP with at most two MOVE events in between. Only a tap
         * inside the marker box returns true; everything else returns false so the map still pans
         * and zooms.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event, MapView mapView) {
            if (mMapDataDetailEntry == null) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Returns before the reset at the end of the method, so consecutive moves
                // accumulate in the counter.
                mMotionEventMoveCounter++;
                return false;
            } else if (mLastMotionEventWasActionDown && mMotionEventMoveCounter <= 2
                    && event.getAction() == MotionEvent.ACTION_UP) {
                mLastMotionEventWasActionDown = false;
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();

                Point screenPts = new Point();
                mapView.getProjection().toPixels(
                        new GeoPoint(mMapDataDetailEntry.getGeoPointData().getIntLatitude(), mMapDataDetailEntry
                                .getGeoPointData().getIntLongitude()), screenPts);

                // The hit box uses the selected bitmap's size, whichever marker is currently
                // drawn.
                int left = screenPts.x - mSelectedPoiBitmap.getWidth() / 2;
                int top = screenPts.y - mSelectedPoiBitmap.getHeight();
                int width = mSelectedPoiBitmap.getWidth();
                int height = mSelectedPoiBitmap.getHeight();

                boolean top_left = (left <= touchX);
                boolean top_right = (touchX <= left + width);
                boolean bottom_left = (top <= touchY);
                boolean bottom_right = (touchY <= top + height);

                if (top_left && top_right && bottom_left && bottom_right) {
                    mPoiSelected = true;
                    return true;
                }

                // A tap outside the box clears the selection.
                mPoiSelected = false;

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastMotionEventWasActionDown = true;
            } else {
                mLastMotionEventWasActionDown = false;
            }

            // Reached by every non-MOVE event, so each new gesture starts counting from zero.
            mMotionEventMoveCounter = 0;

            return false;
        }

    }

    /**
     * Sets the stop flag and interrupts the thread to wake it from sleep. It does not wait for the
     * thread to finish, and any exception is ignored.
     */
    public void stopGPSThread() {
        LogWrapper.d("DetailActivityMapScreen", "stopGPSThread");
        try {

            if (mGPSThread != null) {
                mStopWaitingForGPS = true;
                mGPSThread.interrupt();
            }
        } catch (Exception e) {
        }
    }
}
