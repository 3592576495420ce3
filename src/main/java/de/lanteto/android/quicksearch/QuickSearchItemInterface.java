/*
 * Contract for a quick-search entry: its view and parent id.
 */
package de.lanteto.android.quicksearch;

import android.content.Context;
import android.view.View;

public interface QuickSearchItemInterface {

	public View getView(Context ctx);
	
	public int getParentId();
}
