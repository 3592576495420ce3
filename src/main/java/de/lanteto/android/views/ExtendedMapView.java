/*
 * A MapView that records its latest width and height from onSizeChanged, logs them, and forwards
 * them to an optional size listener. The getters return 0 until the first size change.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

import de.lanteto.android.OnViewSizeChangedListener;
import de.lanteto.android.utils.LogWrapper;

public class ExtendedMapView extends MapView
{
	private OnViewSizeChangedListener mOnViewSizeChangedListener;
	
	private int mMapHeight;
	private int mMapWidth;
	
	public ExtendedMapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public ExtendedMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ExtendedMapView(Context context, String apiKey)
	{
		super(context, apiKey);
	}
	
	public int getMapHeight()
	{
		return this.mMapHeight;
	}
	
	public int getMapWidth()
	{
		return this.mMapWidth;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The size is stored before the listener runs, so getMapWidth and getMapHeight inside the
		// callback already return the new values.
		super.onSizeChanged(w, h, oldw, oldh);
		
		LogWrapper.d("SearchResultActivityResultMapScreen", "sizeChanged: " + w + "x" + h);
		
		this.mMapWidth = w;
		this.mMapHeight = h;
		
		if (this.mOnViewSizeChangedListener != null)
			this.mOnViewSizeChangedListener.onSizeChanged(w, h);
	}
	
	public void setOnViewSizeChangedListener(OnViewSizeChangedListener onViewSizeChangedListener)
	{
		// A listener set after the view has been sized is not called with the current size; it
		// waits for the next change.
		this.mOnViewSizeChangedListener = onViewSizeChangedListener;
	}
	
}
