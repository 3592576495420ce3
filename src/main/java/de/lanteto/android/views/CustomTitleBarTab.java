/*
 * A final Button used as a title bar tab, with small bold white text and a height of 36 dp. Its
 * pressed state is sticky: a touch can turn pressed on, but a release cannot turn it off. Only
 * setActive can clear it, so the tab stays visibly selected until the caller deactivates it.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import de.lanteto.android.R;

@SuppressWarnings("boolean-method-name")
public final class CustomTitleBarTab extends Button
{
	private static final int TAB_HEIGHT = 36;
	
	private static final String APPEARANCE_LEFT = "0";
	private static final String APPEARANCE_RIGHT = "1";
	private static final String APPEARANCE_CENTER = "2";
	
	@SuppressWarnings("boxing")
	public CustomTitleBarTab(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		this.init(context, attrs);
	}
	
	@SuppressWarnings("boxing")
	public CustomTitleBarTab(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context, attrs);
	}
	
	@SuppressWarnings("boxing")
	public CustomTitleBarTab(Context context)
	{
		super(context);
		this.init(context, null);
	}
	
	@SuppressWarnings("boxing")
	public CustomTitleBarTab(Context context, String text)
	{
		super(context);
		this.init(context, null);
		this.setText(text);
	}
	
	@SuppressWarnings({ "boxing" })
	private void init(Context context, AttributeSet params)
	{
		// The typeface and colour are applied after setTextAppearance so they override whatever
		// that appearance supplies.
		this.setTextAppearance(context, android.R.style.TextAppearance_Small);
		this.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.setTextColor(context.getResources().getColor(R.color.white));
		
		// For example, 36 dp at density 1.5 gives a height of 54 pixels.
		this.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_HEIGHT, getResources()
				.getDisplayMetrics()));
	}
	
	// Only pressing is forwarded; releasing is done through setActive
	@SuppressWarnings("boolean-selector")
	@Override
	public void setPressed(boolean pressed)
	{
		// Because false is dropped here, lifting a finger leaves the tab pressed, and callers must
		// use setActive(false) to release it.
		if (!pressed)
		{
			return;
		}
		
		super.setPressed(pressed);
	}
	
	public void setActive(boolean isActive)
	{
		// This calls the superclass directly to bypass the filter in setPressed, so both true and
		// false take effect.
		super.setPressed(isActive);
	}
}
