/*
 * Maps a media entry type string to a colour resource and resolves it through the context's
 * resources, matching types without regard to case.
 */
package de.lanteto.android.customizer;

import android.content.Context;

import de.lanteto.android.R;
import de.lanteto.android.activities.resultlist.MediaEntryHighlightColor;

/**
 * Highlight colour of a media entry type p1 to p5, as Utils.getMediaEntryLabelResourceId names them.
 */
public final class MediaEntryHighlightColorLanteto implements MediaEntryHighlightColor {

	@Override
	public int getColor(Context context, String meType) {
		// The basic colour is the fallback for null, unknown or out-of-range types; for example
		// "P3" gives the premium colour and "p6" the basic one.
		int colorId = R.color.COLOR_BASIC_ENTRY;
		if ("p1".equalsIgnoreCase(meType)) {
			colorId = R.color.COLOR_EXCLUSIVE_ENTRY;
		} else if ("p2".equalsIgnoreCase(meType) || "p3".equalsIgnoreCase(meType)) {
			colorId = R.color.COLOR_PREMIUM_ENTRY;
		} else if ("p4".equalsIgnoreCase(meType)) {
			colorId = R.color.COLOR_COMFORT_ENTRY;
		} else if ("p5".equalsIgnoreCase(meType)) {
			colorId = R.color.COLOR_CLASSIC_ENTRY;
		}
		return context.getResources().getColor(colorId);
	}
}
