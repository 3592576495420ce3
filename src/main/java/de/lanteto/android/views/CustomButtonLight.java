/*
 * A final Button that routes its four constructors through init to apply a Customizer background
 * and a dark text colour resource. Its setEnabled override fades the background and compound
 * drawables to alpha 112 and switches to a second dark colour resource when disabled. It restores
 * full alpha and the first colour when enabled.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.customizer.Customizer;

public final class CustomButtonLight extends Button
{
	@SuppressWarnings("boxing")
	public CustomButtonLight(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.init();
	}
	
	@SuppressWarnings("boxing")
	public CustomButtonLight(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init();
	}
	
	@SuppressWarnings("boxing")
	public CustomButtonLight(Context context, String s)
	{
		super(context);
		this.init();
		this.setText(s);
	}
	
	@SuppressWarnings("boxing")
	public CustomButtonLight(Context context)
	{
		super(context);
		this.init();
	}
	
	/**
	 * init is shared by all constructors and runs after the superclass constructor, so its
	 * background and colour override style attributes. The label constructor sets text only after
	 * styling.
	 */
	@SuppressWarnings("boxing")
	private void init()
	{
		this.setBackgroundResource(Customizer.getCustomButtonLightBackgroundDrawable());
		this.setTextColor(this.getContext().getResources().getColor(R.color.tgTextColorDark2));
	}
	
	/**
	 * Unlike CustomButton, both text colours are read from resources on every call rather than
	 * being fixed ARGB values.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void setEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);
		
		// Slots without a drawable are null and are skipped, so a button with no icons only
		// changes its background and text.
		Drawable[] drawables = this.getCompoundDrawables();
		
		if (isEnabled)
		{
			this.getBackground().setAlpha(255);
			this.setTextColor(this.getContext().getResources().getColor(R.color.tgTextColorDark2));
			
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
			this.setTextColor(this.getContext().getResources().getColor(R.color.tgTextColorDark3));
			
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
