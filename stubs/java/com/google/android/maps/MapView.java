/* Stand-in for Google Maps v1 (com.google.android.maps.MapView): a view that shows a map area
 * around a centre at a zoom level. It fetches no tiles and only paints a light background; on it
 * the overlays draw themselves, positioned through getProjection(). Touches go to the overlays
 * first and otherwise drag the map. Not the real library. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final int BACKGROUND_COLOR = 0xFFEDEAE2;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);

    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoomLevel = MIN_ZOOM;

    private Button mZoomInButton;
    private Button mZoomOutButton;

    private float mLastTouchX;
    private float mLastTouchY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * The API key is not used: there is no map service behind this stand-in.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * The map's own list; overlays added to it are drawn in list order.
     */
    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public MapController getController() {
        return mController;
    }

    public Projection getProjection() {
        return mProjection;
    }

    /**
     * Shows or hides a "+" and a "-" button in the bottom right corner that change the zoom level.
     */
    public void setBuiltInZoomControls(boolean on) {
        if (on && mZoomInButton == null) {
            mZoomInButton = newZoomButton("+", 1);
            mZoomOutButton = newZoomButton("-", -1);
            addView(mZoomInButton);
            addView(mZoomOutButton);
        } else if (!on && mZoomInButton != null) {
            removeView(mZoomInButton);
            removeView(mZoomOutButton);
            mZoomInButton = null;
            mZoomOutButton = null;
        }
    }

    private Button newZoomButton(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setZoomLevel(mZoomLevel + step);
            }
        });
        return button;
    }

    int getZoomLevel() {
        return mZoomLevel;
    }

    void setZoomLevel(int zoomLevel) {
        mZoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
    }

    GeoPoint getMapCenter() {
        return mCenter;
    }

    void setMapCenter(GeoPoint center) {
        if (center != null) {
            mCenter = center;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Only children are the zoom buttons: "-" in the bottom right corner, "+" left of it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l;
        int bottom = b - t;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(right - w, bottom - h, right, bottom);
            right -= w;
        }
    }

    /**
     * Paints the background, then each overlay in list order (the non-shadow pass only), then
     * the zoom buttons.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        long when = getDrawingTime();
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false, when);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Offers the event to the overlays, last added first, until one takes it. Otherwise a drag
     * moves the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round(mLastTouchX - event.getX());
                int dy = Math.round(mLastTouchY - event.getY());
                if (dx != 0 || dy != 0) {
                    mController.scrollBy(dx, dy);
                    mLastTouchX -= dx;
                    mLastTouchY -= dy;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
