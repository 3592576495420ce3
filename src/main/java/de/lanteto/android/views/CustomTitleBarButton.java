/*
 * A title bar button with a fixed background drawable, a 36 dp height, an optional width in dp,
 * and 12 sp white text. Code can register layout listeners, which are called with the button's
 * bounds after every layout pass. setEnabled dims the background, text and compound drawables the
 * same way as CustomButton.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import de.lanteto.android.R;

import java.util.ArrayList;

public class CustomTitleBarButton extends Button
{
	private static final int BUTTON_HEIGHT = 36;
	private static final int BUTTON_LEFT_AND_RIGHT_MARGIN = 10;
	
	/**
	 * Width in dp, where -1 or any value of 0 or less leaves the width to the layout. Field
	 * initializers run after super() and before the constructor body, so the int constructor's
	 * assignment happens before init reads it.
	 */
	private int BUTTON_WIDTH = -1;
	
	@SuppressWarnings("boxing")
	public CustomTitleBarButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		// init does not use its AttributeSet parameter, so every constructor passes null.
		this.init(context, null);
	}
	
	@SuppressWarnings("boxing")
	public CustomTitleBarButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context, null);
	}
	
	@SuppressWarnings("boxing")
	public CustomTitleBarButton(Context context)
	{
		super(context);
		this.init(context, null);
	}
	
	@SuppressWarnings("boxing")
	public CustomTitleBarButton(Context context, int width)
	{
		super(context);
		
		this.BUTTON_WIDTH = width;
		this.init(context, null);
	}
	
	@SuppressWarnings("boxing")
	public CustomTitleBarButton(Context context, String text)
	{
		super(context);
		this.init(context, null);
		this.setText(text);
	}
	
	@SuppressWarnings({ "boxing", "unused" })
	private final void init(Context context, AttributeSet params)
	{
		this.setBackgroundResource(R.drawable.custom_title_bar_button_background);
		
		if (BUTTON_WIDTH > 0)
		{
			// applyDimension converts dp to pixels using the display density. For example, 80 dp
			// at density 1.5 is 120.0, and the cast truncates any fraction.
			this.setWidth((int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_WIDTH, getResources().getDisplayMetrics()));
		}
		
		// For example, 36 dp at density 2.0 gives a height of 72 pixels.
		this.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT, getResources()
				.getDisplayMetrics()));
		
		// The float overload of setTextSize uses scaled pixels, so the size follows the user's
		// font scale.
		this.setTextSize(12f);
		this.setTextColor(context.getResources().getColor(R.color.white));
	}
	
	/**
	 * Listeners are called in the order they were added, and one added twice is called twice.
	 */
	private ArrayList<de.lanteto.android.views.OnLayoutChangeListener> mOnLayoutChangeListener = new ArrayList<de.lanteto.android.views.OnLayoutChangeListener>();
	
	public void addOnLayoutChangeListener(de.lanteto.android.views.OnLayoutChangeListener l)
	{
		this.mOnLayoutChangeListener.add(l);
	}
	
	/**
	 * Listeners fire on every layout pass, even when changed is false, and only after the
	 * superclass has finished its own layout.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		for (de.lanteto.android.views.OnLayoutChangeListener l : this.mOnLayoutChangeListener)
		{
			l.onLayoutChange(left, top, right, bottom);
		}
	}
	
	/**
	 * Alpha 112 matches the 0x70 alpha in the disabled text colour 0x70C0C0C0, so the text fades
	 * as much as the background and icons.
	 */
	@SuppressWarnings("boxing")
	@Override
	public final void setEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);
		
		Drawable[] drawables = this.getCompoundDrawables();
		
		if (isEnabled)
		{
			this.getBackground().setAlpha(255);
			this.setTextColor(0xFFFFFFFF);
			
			if (drawables != null)
			{
				for (int i = 0; i < drawables.length; ++i)
				{
					if (drawables[i] != null)
						drawables[i].setAlpha(255);
				}
			}
		}
		else
		{
			this.getBackground().setAlpha(112);
			this.setTextColor(0x70C0C0C0);
			
			if (drawables != null)
			{
				for (int i = 0; i < drawables.length; ++i)
				{
					if (drawables[i] != null)
						drawables[i].setAlpha(112);
				}
			}
		}
	}
}
