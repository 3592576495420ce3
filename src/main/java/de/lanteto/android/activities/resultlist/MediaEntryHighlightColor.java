/*
 * Supplies a color int for a given context and source string.
 */
package de.lanteto.android.activities.resultlist;

import android.content.Context;

public interface MediaEntryHighlightColor {

	public int getColor(Context context, String src);
}
