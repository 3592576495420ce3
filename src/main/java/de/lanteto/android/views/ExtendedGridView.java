/*
 * A GridView that remembers its column count, can draw a white line across its top, and forwards
 * configuration changes to a listener. The count is read from the numColumns XML attribute when
 * inflated and then updated by every setNumColumns call.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.GridView;

import de.lanteto.android.OnConfigurationChangedListener;

public class ExtendedGridView extends GridView
{
	protected boolean displayUpperLine = false;
	
	/**
	 * This stays 0 when the view is built with the context-only constructor and no later
	 * setNumColumns call is made.
	 */
	protected int mNumCols;
	
	private OnConfigurationChangedListener mOnConfigurationChangedListener;
	
	public ExtendedGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// This reads the numColumns attribute in the android namespace and falls back to 4 when it
		// is absent; for example, numColumns="3" stores 3.
		this.mNumCols = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 4);
	}
	
	public ExtendedGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mNumCols = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 4);
	}
	
	public ExtendedGridView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The line is drawn after the grid's own content, so it sits on top of it.
		if (isDisplayUpperLine())
		{
			Paint white = new Paint();
			white.setColor(Color.WHITE);
			white.setStyle(Style.FILL);
			// A Paint with the default stroke width of 0 draws a one-pixel hairline, here along y
			// equals 1 from the left edge to width minus 1.
			canvas.drawLine(0, 1, canvas.getWidth() - 1, 1, white);
		}
	}
	
	public int getNumCols()
	{
		return this.mNumCols;
	}
	
	public boolean isDisplayUpperLine()
	{
		return this.displayUpperLine;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConf)
	{
		super.onConfigurationChanged(newConf);
		
		if (this.mOnConfigurationChangedListener != null)
			this.mOnConfigurationChangedListener.onConfigurationChanged(newConf);
	}
	
	public void setDisplayUpperLine(boolean displayUpperLine)
	{
		// Setting this does not invalidate the view, so the line changes only at the next draw.
		this.displayUpperLine = displayUpperLine;
	}
	
	@Override
	public void setNumColumns(int numColumns)
	{
		// Calling the superclass first and then storing the value keeps mNumCols in step with
		// every call made from code.
		super.setNumColumns(numColumns);
		this.mNumCols = numColumns;
	}
	
	public void setOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener)
	{
		this.mOnConfigurationChangedListener = onConfigurationChangedListener;
	}
}
