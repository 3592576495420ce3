/*
 * Handles a shortcut launch: it starts the startup request, reads an IconItem from the launch
 * extras and, when location is enabled, runs a quick search for it once the database is ready. The
 * item arrives either as a serialized extra or as a Base64 string decoded into an object. In every
 * other case (no extras, no item, or location off) the activity finishes at once.
 */
package de.lanteto.android.shortcut;

import android.os.Bundle;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.location.Locator;
import de.lanteto.android.quicksearch.IconItem;
import de.lanteto.android.quicksearch.QuickSearchFilter;
import de.lanteto.android.startup.StartUp;
import de.lanteto.android.utils.Base64;
import de.lanteto.android.utils.LogWrapper;

public class ShortcutActivity extends BaseActivity{
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogWrapper.d("ShortcutActivity", "onCreate()");
		
		// start KT startup
		StartUp.requestStartUp(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			IconItem ii = (IconItem)bundle.getSerializable("intentFlagIconItemSerialized");
			if(ii == null)
			{
				// Fallback for when the item was passed as Base64 text rather than as a
				// serializable extra.
				String iconItemB64 = bundle.getString("intentFlagIconItemBase64Serialized");
				if(iconItemB64 != null)
					ii = (IconItem)Base64.decodeToObject(iconItemB64);
			}
			if(ii != null){
				if(gpsActivated()){
					startQuickSearch(ii);
					return;
				}
			}
		}
		// Reached when there are no extras, no item, or location is off; in that last case
		// gpsActivated has already shown its toast.
		finish();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	private boolean gpsActivated(){
		if(!LocationHelper.getInstance(this).isLocationEnabled()){
			CustomDialog.showShortToast(this, R.string.gpsRequired);
			return false;
		}
		return true;
	}
	
	/*
	 * will be called on uiThread
	 */
	private void startQuickSearch(final IconItem iconItem){
		DatabaseManager.getInstance(this).init(new DatabaseManager.OnDatabaseManagerInitializedListener(){
			@Override
			public void onDatabaseInitialized() {
				// Skips the search if the user pressed home or back while the database was still
				// initializing.
				if(!getOnHomeButtonPressed() && !getOnBackPressed()){
					// The init callback is not assumed to run on the UI thread, so the Locator and
					// filter are created inside runOnUiThread.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Locator locator = new Locator(ShortcutActivity.this);
							locator.setActive(true);
							QuickSearchFilter qsf = new QuickSearchFilter(ShortcutActivity.this);
							qsf.activateIconItem(iconItem, locator, true, true);
						}
					});
				}
			}
		});
	}
}
