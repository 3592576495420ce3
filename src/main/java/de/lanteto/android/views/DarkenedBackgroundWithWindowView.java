/*
 * Dims the whole view except for a rectangular window set with setWindow, which stays uncovered.
 * Nothing is drawn until a window is set. setWindow does not redraw the view by itself.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.lanteto.android.R;

public class DarkenedBackgroundWithWindowView extends View
{
	private Rect mWindowRect;
	private Context mContext;
	
	public DarkenedBackgroundWithWindowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
	}
	
	public DarkenedBackgroundWithWindowView(Context context)
	{
		super(context);
		
		this.mContext = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (this.mWindowRect != null)
		{
			// The four rectangles meet without overlapping. For example, on a 100 by 200 canvas
			// with window (20,50,80,150), they are a top band from y 0 to 50, a bottom band from
			// 150 to 200, and left and right strips from x 0 to 20 and 80 to 100 between y 50 and
			// 150.
			Paint paint = new Paint();
			paint.setColor(this.mContext.getResources().getColor(R.color.darkenedBackground));
			
			canvas.drawRect(new Rect(0, 0, canvas.getWidth(), this.mWindowRect.top), paint);
			canvas.drawRect(new Rect(0, this.mWindowRect.bottom, canvas.getWidth(), canvas.getHeight()), paint);
			
			canvas.drawRect(new Rect(0, this.mWindowRect.top, this.mWindowRect.left, this.mWindowRect.bottom), paint);
			canvas.drawRect(new Rect(this.mWindowRect.right, this.mWindowRect.top, canvas.getWidth(),
					this.mWindowRect.bottom), paint);
		}
	}
	
	public void setWindow(Rect window)
	{
		// The view keeps this Rect instead of copying it, so a later change to it shows up at the
		// next draw.
		this.mWindowRect = window;
	}
}
