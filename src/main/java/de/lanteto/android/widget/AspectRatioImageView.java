/*
 * ImageView that scales its measured size to the drawable's aspect ratio. It keeps the given width
 * when the styled attribute is "0", and the given height otherwise.
 */
package de.lanteto.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.lanteto.android.R;

public class AspectRatioImageView extends ImageView {
	private static final String BASE_SIZE_HEIGHT = "1";
	private static final String BASE_SIZE_WIDTH = "0";
	/**
	 * Height-based unless the layout attribute overrides it.
	 */
	private String mBaseSize = BASE_SIZE_HEIGHT;
	
	public AspectRatioImageView(Context context) {
		super(context);
	}
	
	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
		// Reads the first attribute of the styleable as a string, and null keeps the height
		// default.
		String baseSize = a.getString(0);
		a.recycle();
		if (baseSize != null) {
			mBaseSize = baseSize;
		}
	}
	
	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
		String baseSize = a.getString(0);
		a.recycle();
		if (baseSize != null) {
			mBaseSize = baseSize;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newWidth = 0;
		int newHeight = 0;
		int givenWidth = MeasureSpec.getSize(widthMeasureSpec);
		int givenHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Without a drawable there is no ratio, so the normal ImageView measurement is used.
		if (getDrawable() == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		// Any value other than "0" falls through to the height-based branch.
		if (mBaseSize.equals(BASE_SIZE_WIDTH)) {
			newWidth = givenWidth;
			// A given width of 300 with a 200x100 drawable yields a height of 300 * 100 / 200 =
			// 150.
			newHeight = newWidth * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
		}
		else {
			newHeight = givenHeight;
			newWidth = newHeight * getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight();
		}
		setMeasuredDimension(newWidth, newHeight);
	}
}
