/*
 * A ViewPager whose swipe paging is off by default, so pages change only through code until
 * setPagingEnabled(true) is called. It also forwards configuration changes to an optional
 * listener.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.lanteto.android.OnConfigurationChangedListener;

public class ExtendedViewPager extends ViewPager
{
	private boolean mPagingEnabled = false;
	private OnConfigurationChangedListener mOnConfigurationChangedListener;
	
	public ExtendedViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ExtendedViewPager(Context context)
	{
		super(context);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConf)
	{
		super.onConfigurationChanged(newConf);
		
		if (this.mOnConfigurationChangedListener != null)
			this.mOnConfigurationChangedListener.onConfigurationChanged(newConf);
	}
	
	// Touch paging is ignored unless explicitly enabled
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false means the pager does not consume the event, so it passes on to the
		// parent instead of moving a page.
		if (this.mPagingEnabled == true)
		{
			return super.onTouchEvent(event);
		}
		
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Interception must also be blocked, because returning false here leaves the gesture with
		// the child views and the pager never starts a drag.
		if (this.mPagingEnabled == true)
		{
			return super.onInterceptTouchEvent(event);
		}
		
		return false;
	}
	
	public void setOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener)
	{
		this.mOnConfigurationChangedListener = onConfigurationChangedListener;
	}
	
	public void setPagingEnabled(boolean isPagingEnabled)
	{
		this.mPagingEnabled = isPagingEnabled;
	}
}
