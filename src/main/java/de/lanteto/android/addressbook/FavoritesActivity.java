/*
 * Screen that hosts a FavoritesScreen. It wires the screen's title bar, feature bar and content
 * divider into the base activity, then calls onEnter. It adds a menu item that, after the user
 * confirms, clears the history in the database.
 */
package de.lanteto.android.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.utils.Preferences;

public class FavoritesActivity extends BaseActivity {
	
	FavoritesScreen favoritesScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen_favorites);
		favoritesScreen = new FavoritesScreen (this);
		setTitleView(favoritesScreen.getTitleBarContent(this));
		setFeatureView(favoritesScreen.getFeatureBarContent(this));
		enableContentDivider(favoritesScreen.showContentDivider());
		favoritesScreen.onEnter();
	}
	
	@Override
	public void onDestroy() {
		// Stores in a temporary preference whether the screen was showing content 1, so that later
		// code can read it back under this key.
		Preferences.getInstance(this).setTempBoolean("FavoritesScreenListContentHistory", (favoritesScreen.getCurrentContent() == 1));
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
		// Any successful result, whatever the request code, starts a sync for the current user's
		// id.
		if (resultCode == RESULT_OK) {
			new Sync(this, favoritesScreen).doSync(LantetoUser.getInstance(this).getId());
		}
	}
	
	private MenuItem mClearListMenuItem;
	
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item is kept in a field so onOptionsItemSelected can recognize it by identity.
		mClearListMenuItem = menu.add(getString(R.string.lantetoClearListMenuItemLabel));
		mClearListMenuItem.setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
    if (item == mClearListMenuItem) {
			showUpClearLastViewedDialog();
		}
		return false;
	}
	
	private void showUpClearLastViewedDialog() {
		Bundle bundle = new Bundle();
		bundle.putString("message", getString(R.string.LastEntriesClearDialogMessage));
		bundle.putStringArray("buttonLabels", new String[] { getString(R.string.LastEntriesClearDialogPositiveButton), getString(R.string.LastEntriesClearDialogNegativeButton) });
		CustomDialog.OnButtonPressedListener listener = new CustomDialog.OnButtonPressedListener() {
			
			@Override
			public void onButtonPressed(String label, boolean checkboxState) {
				// The pressed button is identified by comparing its label with the positive label
				// string. Clearing happens only when DatabaseManager returns an instance.
				if (label.equals(getString(R.string.LastEntriesClearDialogPositiveButton))) {
					DatabaseManager dbm = DatabaseManager.getInstance(FavoritesActivity.this);
					if (dbm != null) {
						dbm.clearHistory();
					}
				}
			}
		};
		
		CustomDialog.showDialog(this, bundle, listener, null);
	}
}
