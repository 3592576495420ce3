/*
 * A Button that styles itself identically in every constructor: the background comes from
 * Customizer and the text uses the white colour resource. Its setEnabled override also dims the
 * button when it is disabled. It does this by lowering the alpha of the background and of each
 * compound drawable and switching to a translucent grey text colour.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.customizer.Customizer;

public class CustomButton extends Button
{
	/**
	 * Each constructor calls the superclass first, so the background and colour set afterwards
	 * replace anything the style or XML attributes supplied.
	 */
	@SuppressWarnings("boxing")
	public CustomButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		setBackgroundResource(Customizer.getCustomButtonBackgroundDrawable());
		this.setTextColor(context.getResources().getColor(R.color.white));
	}
	
	@SuppressWarnings("boxing")
	public CustomButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setBackgroundResource(Customizer.getCustomButtonBackgroundDrawable());
		this.setTextColor(context.getResources().getColor(R.color.white));
	}
	
	@SuppressWarnings("boxing")
	public CustomButton(Context context, String s)
	{
		super(context);
		
		setBackgroundResource(Customizer.getCustomButtonBackgroundDrawable());
		this.setTextColor(context.getResources().getColor(R.color.white));
		this.setText(s);
	}
	
	@SuppressWarnings("boxing")
	public CustomButton(Context context)
	{
		super(context);
		
		setBackgroundResource(Customizer.getCustomButtonBackgroundDrawable());
		this.setTextColor(context.getResources().getColor(R.color.white));
	}
	
	/**
	 * This method is final, so subclasses keep this dimming. Alpha 255 is fully opaque and 112 of
	 * 255 is about 44 percent. The disabled text colour 0x70C0C0C0 carries the same 0x70 (112)
	 * alpha, so the text and images fade together.
	 */
	@SuppressWarnings("boxing")
	@Override
	public final void setEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);
		
		// The returned array holds the left, top, right and bottom drawables, and empty slots are
		// null, which is why the loops check each entry.
		Drawable[] drawables = this.getCompoundDrawables();
		
		if (isEnabled)
		{
			// This relies on the background that every constructor set, because getBackground is
			// dereferenced without a check.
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
