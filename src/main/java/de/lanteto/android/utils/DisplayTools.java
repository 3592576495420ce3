package de.lanteto.android.utils;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayTools {

	private DisplayTools() {
	}

	/**
	 * @return the pixels of the given density-independent pixels on this display
	 */
	public static int toPixels(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}
}
