/*
 * Activity that only sets the search_meta layout as its content and declares two result codes, 1
 * for an address and 2 for a search.
 */
package de.lanteto.android.activities.metasearch;

import android.os.Bundle;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;

public class SearchMeta extends BaseActivity {

	// Activity result states 
	public static final int RESULT_ADDRESS = 1;
	public static final int RESULT_SEARCH = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_meta);
	}

}
