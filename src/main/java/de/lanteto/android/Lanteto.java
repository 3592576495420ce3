/*
 * Hosts the app's main screens in a view flipper and switches between them through changeContent.
 * onCreate registers the search, favorites, events and local tips screens as content-change
 * listeners in that order. A screen's position in the listener list therefore equals its MAIN_MENU
 * index and its flipper child, and changeContent uses that position to fetch title and feature
 * bars. In phone layout it also hooks into startup to request local offers and raise a badge on
 * the slider menu. Sound setting, app version and start count are read in onCreate and written
 * back on every pause and on destroy.
 */
package de.lanteto.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.adeven.adjustio.AdjustIo;

import de.lanteto.android.account.AccountAdvantagesActivity;
import de.lanteto.android.account.AccountChooserActivity;
import de.lanteto.android.activities.DebugActivity;
import de.lanteto.android.activities.Info;
import de.lanteto.android.activities.LogActivity;
import de.lanteto.android.activities.SettingsActivity;
import de.lanteto.android.activities.Splash;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.addressbook.FavoritesScreen;
import de.lanteto.android.addressbook.Sync;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.events.EventScreen;
import de.lanteto.android.localoffers.LocalOffersManager;
import de.lanteto.android.localoffers.LocalOffersSearchResult;
import de.lanteto.android.localtipps.LocalTipsScreen;
import de.lanteto.android.mainscreen.MainScreenContentChangedListener;
import de.lanteto.android.search.SearchScreen;
import de.lanteto.android.startup.StartUp;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.utils.LantetoLog;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.ReleaseInfo;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.MainScreenSliderMenu;
import de.lanteto.android.views.MyViewFlipper;

import java.util.Vector;

public class Lanteto extends BaseActivity {

	private static final String LOG_TAG = "Lanteto";
	/**
	 * Screen indices, used both as positions in the listener list and as flipper child indices.
	 */
	public static int MAIN_MENU_SEARCH = 0;
	public static final int MAIN_MENU_FAVORITES = 1;
	public static final int MAIN_MENU_EVENTS = 2;
	public static final int MAIN_MENU_LOCALTIPPS = 3;

	/**
	 * -1 means no screen shown yet, so the first changeContent(0) in onCreate always passes its
	 * "index changed" check.
	 */
	private int mCurrentScreen = -1;
	/**
	 * Registration order defines each screen's index, so listeners must be added in MAIN_MENU
	 * order.
	 */
	private Vector<MainScreenContentChangedListener> mMainScreenContentChangedListener = new Vector<MainScreenContentChangedListener>();

	/**
	 * Appends without a duplicate check; a listener added twice is notified twice and shifts the
	 * indices of later screens.
	 */
	public void addMainScreenContentChangedListener(MainScreenContentChangedListener listener) {
		mMainScreenContentChangedListener.addElement(listener);
	}

	@Override
	public boolean getReduceContentWidthToPortraitScreenWidthInLandscapeMode() {
		// True only in tablet layout and only for a screen other than search; before the first
		// switch the index is -1, which also gives false.
		if (Utils.useTabletLayout(this) && getCurrentScreenIndex() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Static screen references are shared by all instances of this activity; each onCreate
	 * replaces them with its own.
	 */
	private static SearchScreen mSearchScreen;
	private static FavoritesScreen mFavoritesScreen;
	private EventScreen mEventsScreen;
	private static LocalTipsScreen mLocalHintScreen;
	private static MainScreenSliderMenu mSliderScreenMenu;
	LocalOffersManager mLocalOffersManager;
	private BroadcastReceiver mLocatorBroadcastReceiver;
	private MenuItem infoMenuItem;
	private MenuItem mSettingsMenuItem;
	private MenuItem whatsNewMenuItem;
	private MenuItem mClearListMenuItem;
	private MenuItem logMenuItem;
	private MenuItem mDebugMenuItem;
	private MenuItem mDebugTestMenuItem;
	private MenuItem mLocalHintsMenuItem;
	/**
	 * Set by the local offers callback, cleared when the local tips screen is shown, and exposed
	 * through showLocalOffersBadge.
	 */
	private boolean mShowLocalOfferBadge = false;

	// sound-settings
	private static boolean soundEnabled;

	/**
	 * Loaded in getPreferences, incremented once per onCreate and stored again in setPreferences.
	 */
	private static int mNumAppStarts;

	private static MyViewFlipper mFlipper;

	/**
	 * Reflects the value loaded by the last getPreferences call; false until an instance has run
	 * onCreate.
	 */
	public static boolean soundEnabled() {
		return soundEnabled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogWrapper.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

		// Request code 6 comes from the settings screen, started in onOptionsItemSelected. The account
		// chooser's and the account advantages' codes start a favorites sync only on RESULT_OK. Code 2 (splash) is ignored.
		switch (requestCode) {
		case 6:
			if (mLocalHintScreen != null) {
				// Null in tablet layout, where no local tips screen is created.
				mLocalHintScreen.notifyTradesChanged();
			}
			break;
		case AccountChooserActivity.ACTIVITY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// After an account is chosen, favorites are synced for the user id the singleton
				// now reports.
				new Sync(this, mFavoritesScreen).doSync(LantetoUser.getInstance(this).getId());
			}

			break;
		case AccountAdvantagesActivity.ACTIVITY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				new Sync(this, mFavoritesScreen).doSync(LantetoUser.getInstance(this).getId());
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogWrapper.d(LOG_TAG, "Orientation changed. current orientation is " + newConfig.orientation);
		// Relies on onCreate having set the static search screen.
		mSearchScreen.updateTabs();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The slider menu must exist before enableTabBar adds it to the phone layout's
		// placeholder, and before setContentView runs.
		createTabBar();

		if (Utils.useTabletLayout(this)) {
			setContentView(R.layout.mainscreen_tablet);
		} else {
			setContentView(R.layout.mainscreen);
			enableTabBar();
		}

		// Created here because the startup callback below calls it.
		mLocalOffersManager = new LocalOffersManager(this);

		AdjustIo.appDidLaunch(getApplication());

		// Clears listeners registered earlier, for example by a previous onCreate, so only the one
		// added below reacts to startup.
		StartUp.removeAllStartUpListeners();
		if (!Utils.useTabletLayout(this)) {
			// Local offers are requested only in phone layout, which is the only layout with a
			// local tips screen.
			StartUp.addStartUpListener(new StartUp.StartUpListener() {
				

				@Override
				public void onServerTimeReceived(final long oServerMs, final long oLocalMs) {
					LogWrapper.d(LOG_TAG, "requesting local offers");
					mLocalOffersManager.requestLocalOffers(null,
							new LocalOffersManager.OnLocalOffersResultReceivedListener() {

								@Override
								public void onLocalOffersresultReceived(final LocalOffersSearchResult iResult) {
									// The result may arrive before the local tips screen is
									// created in this onCreate, or after it, hence the null check.
									LogWrapper.d(LOG_TAG, "received local offers hint screen: " + ((mLocalHintScreen != null) ? "ready" : "null"));
									if (mLocalHintScreen != null) {
										mLocalHintScreen.addLocalOffer(iResult);
										// should the badge be shown?
										if (iResult != null && iResult.getLocalOffersDataItems().size() > 0
												&& !Preferences.getInstance(Lanteto.this).getBoolean("localOffersBadgeShown", false)) {
											// The badge is raised only when the user is not
											// already on the local tips screen. The preference is
											// set either way, so the badge appears only for the
											// first non-empty result. Example: two offers arrive
											// while on search, so the badge is shown; a later
											// result finds the preference true and changes
											// nothing.
											if (getCurrentScreenIndex() != 3) {
												mShowLocalOfferBadge = true;
												// The callback may run off the UI thread, so the
												// repaint is posted there.
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														mSliderScreenMenu.repaint();
													}
												});
											}
											Preferences.getInstance(Lanteto.this).setBoolean("localOffersBadgeShown", true);
										}
									}
								}
							});
				}
			});
		}
		// Requested only after the listener is registered, so its callback is not missed.
		StartUp.requestStartUp(this);

		// The main content view is a ViewFlipper that switches between the
		// screens.
		mFlipper = (MyViewFlipper) findViewById(R.id.flipper);

		// Only the search screen receives the saved instance state.
		mSearchScreen = new SearchScreen(this, savedInstanceState);
		addMainScreenContentChangedListener(mSearchScreen);
		mFavoritesScreen = new FavoritesScreen(this);
		addMainScreenContentChangedListener(mFavoritesScreen);
		// Events and local tips exist only in phone layout, so a tablet registers just indices 0
		// and 1.
		if (!Utils.useTabletLayout(this)) {
			mEventsScreen = new EventScreen(this);
			addMainScreenContentChangedListener(mEventsScreen);

			mLocalHintScreen = new LocalTipsScreen(this);
			addMainScreenContentChangedListener(mLocalHintScreen);
		}

		// make sure the correct title is shown
		changeContent(0);

		// Loads the saved start count before it is incremented below.
		getPreferences();

		// increment numAppStarts on every application-start
		mNumAppStarts++;
		boolean versionInfoDisplayed = false;

		// show splash only if the user started the app first time or if a new
		// Version was started
		if (!Utils.useTabletLayout(this) && !Customizer.getIsBlackberrySmartphone()) {
			// True when the stored version equals the current one; otherwise the splash is started
			// with request code 2.
			versionInfoDisplayed = checkSplash();
			if (!versionInfoDisplayed) {
				final Intent i = new Intent();
				i.setClass(this, Splash.class);
				i.putExtra("initialStartup", true);
				startActivityForResult(i, 2);
			}
		} else {
			// On tablets and BlackBerry smartphones the info screen replaces the splash and is
			// shown at most once.
			showInfoScreen();
		}

		LogWrapper.d(LOG_TAG, "onCreate finished()");
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Items are only created here; onPrepareOptionsMenu decides which are visible for the
		// current screen.
		super.onCreateOptionsMenu(menu);

		// insert all buttons and set defaults
		infoMenuItem = menu.add(getString(R.string.lantetoInfoMenuItemLabel));
		infoMenuItem.setIcon(android.R.drawable.ic_menu_search);

		mDebugMenuItem = menu.add("Debug");
		mDebugMenuItem.setIcon(android.R.drawable.ic_menu_preferences);
		mDebugTestMenuItem = menu.add("Test");
		mDebugTestMenuItem.setIcon(android.R.drawable.ic_dialog_alert);

		// Stays null on tablets and BlackBerry, hence the null checks in onPrepareOptionsMenu.
		if (!Utils.useTabletLayout(this) && !Utils.isBlackBerry(this)) {
			whatsNewMenuItem = menu.add(getString(R.string.lantetoWhatsNewMenuItemLabel));
			whatsNewMenuItem.setIcon(android.R.drawable.ic_dialog_info);
		}

		logMenuItem = menu.add(getString(R.string.lantetoLogMenuItemLabel));
		logMenuItem.setIcon(android.R.drawable.ic_dialog_info);

		mClearListMenuItem = menu.add(getString(R.string.lantetoClearListMenuItemLabel));
		mClearListMenuItem.setIcon(android.R.drawable.ic_menu_delete);

		mSettingsMenuItem = menu.add(getString(R.string.lantetoSettingsMenuItemLabel));
		mSettingsMenuItem.setIcon(android.R.drawable.ic_menu_preferences);

		mLocalHintsMenuItem = menu.add(getString(R.string.lantetoLocalHintHomeMenuItemLabel));
		mLocalHintsMenuItem.setIcon(android.R.drawable.ic_menu_preferences);

		return true;
	}

	@Override
	public void onDestroy() {
		// Saves preferences, then stops queries, unregisters the receiver if one is set and
		// cancels GPS requests before the activity goes away.
		setPreferences();
		if (mLocalHintScreen != null) {
			mLocalHintScreen.stopAllQueries();
		}
		if (mLocatorBroadcastReceiver != null) {
			unregisterReceiver(mLocatorBroadcastReceiver);
		}
		mLocalOffersManager.cancelGPSRequests();
		super.onDestroy();
	}

	/**
	 * Checks if the stored app version equals the current one.
	 * 
	 * @return true if the version is unchanged.
	 */
	private boolean checkSplash() {
		// Any exception counts as a changed version, which leads onCreate to show the splash.
		try {
			final String oldVersion = Preferences.getInstance(this).getString("appVersion", "");
			final boolean versionInfoDisplayed = oldVersion.equals(Utils.getVersionNumber(this));
			if (!versionInfoDisplayed) {
				Preferences.getInstance(this).setString("appVersion", oldVersion);
			}
			return versionInfoDisplayed;
		} catch (Exception e) {
			// catch everything
			return false;
		}
	}

	private void createTabBar() {
		// The menu keeps a reference back to this activity and is stored statically so
		// getMainScreenSliderMenu can return it.
		mSliderScreenMenu = new MainScreenSliderMenu(this);
		mSliderScreenMenu.setMainScreen(Lanteto.this);
		mSliderScreenMenu.setVisibility(View.VISIBLE);
	}

	private void enableTabBar() {
		// Only the phone layout is inflated before this call, so the placeholder is looked up in
		// that layout.
		final ViewGroup tabBarPlaceholder = (ViewGroup) findViewById(R.id.mainScreenTabBarPlaceHolder);
		tabBarPlaceholder.addView(mSliderScreenMenu);
	}
	
	

	public static MainScreenSliderMenu getMainScreenSliderMenu() {
		return mSliderScreenMenu;
	}

	private void getPreferences() {
		// Defaults are sound off and zero starts.
		soundEnabled = Preferences.getInstance(this).getBoolean("soundSetting", false);
		mNumAppStarts = Preferences.getInstance(this).getInt("numAppStarts", 0);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Back on favorites, events or local tips returns to search through the slider
				// menu instead of leaving the activity; on search, or for any other key, the event
				// goes to the superclass.
				if (mCurrentScreen == Lanteto.MAIN_MENU_LOCALTIPPS || mCurrentScreen == Lanteto.MAIN_MENU_FAVORITES
						|| mCurrentScreen == Lanteto.MAIN_MENU_EVENTS) {
					mSliderScreenMenu.setCurrentItem(0);
					return true;
				}
			}
			}

			return super.onKeyDown(keyCode, event);
		}

		// repeated key events are consumed
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Items are matched by identity against the fields filled in onCreateOptionsMenu.
		if (item == mDebugMenuItem) {
			Intent i = new Intent();
			i.setClass(Lanteto.this, DebugActivity.class);
			startActivity(i);
		} else if (item == mDebugTestMenuItem) {
			// no action assigned
		} else if (item == infoMenuItem) {
			openInfoActivity();
		} else if (item == whatsNewMenuItem) {
			Intent i = new Intent();
			i.setClass(Lanteto.this, Splash.class);
			i.putExtra("initialStartup", false);
			startActivity(i);
		} else if (item == logMenuItem) {
			Intent i = new Intent();
			i.setClass(Lanteto.this, LogActivity.class);
			startActivity(i);
		} else if (item == mClearListMenuItem) {
			showUpClearLastViewedDialog();
		} else if (item == mSettingsMenuItem) {
			Intent i = new Intent();
			i.setClass(Lanteto.this, SettingsActivity.class);
			// Request code 6 is the one onActivityResult handles for settings.
			startActivityForResult(i, 6);
		}

		return false;
	}

	@Override
	public void onPause() {
		// Preferences are saved on every pause as well as on destroy.
		setPreferences();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Visibility depends on the current screen. Search shows info, settings, what's new and,
		// conditionally, the debug and log items. Favorites shows only clear list, and events and
		// local tips show nothing. The local hints item is hidden on all four screens. Any other
		// index, such as -1 before the first switch, returns false so no menu is shown.
		switch (mCurrentScreen) {
		case 0: {
			// Debug and test items appear only in debuggable builds.
			if (ReleaseInfo.getInstance(this).isDebuggable()) {
				mDebugMenuItem.setVisible(true);
				mDebugTestMenuItem.setVisible(true);
			} else {
				mDebugMenuItem.setVisible(false);
				mDebugTestMenuItem.setVisible(false);
			}

			infoMenuItem.setVisible(true);

			if (whatsNewMenuItem != null) {
				whatsNewMenuItem.setVisible(true);
			}

			// The log item follows whether logging is enabled.
			if (LantetoLog.getInstance().isEnabled()) {
				logMenuItem.setVisible(true);
			} else {
				logMenuItem.setVisible(false);
			}

			mClearListMenuItem.setVisible(false);
			mSettingsMenuItem.setVisible(true);
			mLocalHintsMenuItem.setVisible(false);
			break;
		}
		case 1: {
			mDebugMenuItem.setVisible(false);
			mDebugTestMenuItem.setVisible(false);

			infoMenuItem.setVisible(false);

			if (whatsNewMenuItem != null) {
				whatsNewMenuItem.setVisible(false);
			}

			logMenuItem.setVisible(false);

			mClearListMenuItem.setVisible(true);
			mSettingsMenuItem.setVisible(false);
			mLocalHintsMenuItem.setVisible(false);
			break;
		}
		case 2: {
			mDebugMenuItem.setVisible(false);
			mDebugTestMenuItem.setVisible(false);

			infoMenuItem.setVisible(false);

			if (whatsNewMenuItem != null) {
				whatsNewMenuItem.setVisible(false);
			}

			logMenuItem.setVisible(false);

			mClearListMenuItem.setVisible(false);
			mSettingsMenuItem.setVisible(false);
			mLocalHintsMenuItem.setVisible(false);
			break;
		}
		case 3: {
			mDebugMenuItem.setVisible(false);
			mDebugTestMenuItem.setVisible(false);

			infoMenuItem.setVisible(false);

			if (whatsNewMenuItem != null) {
				whatsNewMenuItem.setVisible(false);
			}

			logMenuItem.setVisible(false);

			mClearListMenuItem.setVisible(false);
			mSettingsMenuItem.setVisible(false);
			mLocalHintsMenuItem.setVisible(false);
			break;
		}
		default: {
			return false;
		}
		}

		return true;
	}

	@Override
	public void onResume() {
		// Both screens exist only in phone layout.
		if (mLocalHintScreen != null) {
			mLocalHintScreen.onResume();
		}
		if (mEventsScreen != null) {
			mEventsScreen.onResume();
		}
		LogWrapper.d(LOG_TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onStart() {
		LogWrapper.d(LOG_TAG, "onStart()");
		super.onStart();
	}

	private void setPreferences() {
		// Storing the current version makes the next checkSplash return true, so the splash
		// appears again only after a version change.
		Preferences.getInstance(this).setBoolean("soundSetting", soundEnabled);
		// set the appVersion-number to ensure the splash is only shown at
		// version-change
		Preferences.getInstance(this).setString("appVersion", Utils.getVersionNumber(this));
		Preferences.getInstance(this).setInt("numAppStarts", mNumAppStarts);

	}

	/**
	 * Shows the info screen. This method checks if the info should be shown
	 * depending on the preference key "showInfoScreenOnAppStart".
	 */
	private void showInfoScreen() {
		// Defaults to true and is cleared before opening, so the info screen appears once.
		if (Preferences.getInstance(this).getBoolean("showInfoScreenOnAppStart", true)) {
			Preferences.getInstance(this).setBoolean("showInfoScreenOnAppStart", false);
			openInfoActivity();
		}
	}

	public void openInfoActivity() {
		Intent i = new Intent();
		i.setClass(Lanteto.this, Info.class);
		startActivity(i);
	}

	/**
	 * Does nothing if the index is unchanged. Each listener is told the old and new index (on the
	 * first call the old one is -1), then the new screen's bars, divider, content width and
	 * flipper child are applied. Example: going from 0 to 3 notifies every listener with (0, 3),
	 * clears the badge and shows flipper child 3.
	 */
	public void changeContent(final int iSearchResultScreen) {
		if (mCurrentScreen != iSearchResultScreen) {
			// call to each registered listener
			for (int i = 0; i < mMainScreenContentChangedListener.size(); i++) {
				mMainScreenContentChangedListener.get(i).onMainScreenContentChanged(mCurrentScreen, iSearchResultScreen);
			}
			mCurrentScreen = iSearchResultScreen;

			if (mCurrentScreen == MAIN_MENU_LOCALTIPPS) {
				mShowLocalOfferBadge = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSliderScreenMenu.repaint();
					}
				});
			}

			// Looks the screen up by list position, so the index must match the registration
			// order.
			setTitleView(mMainScreenContentChangedListener.get(mCurrentScreen).getTitleBarContent(this));
			setFeatureView(mMainScreenContentChangedListener.get(mCurrentScreen).getFeatureBarContent(this));

			enableContentDivider(mMainScreenContentChangedListener.get(mCurrentScreen).showContentDivider());

			// Runs after the index update so the width is computed for the new screen.
			determineContentWidth(getResources().getConfiguration().orientation);

			if (mFlipper != null) {
				mFlipper.setDisplayedChild(mCurrentScreen);
			}
		}
	}

	private void showUpClearLastViewedDialog() {
		final Bundle parameters = new Bundle();
		parameters.putString("message", getString(R.string.LastEntriesClearDialogMessage));
		parameters.putStringArray("buttonLabels", new String[] { getString(R.string.LastEntriesClearDialogPositiveButton), getString(R.string.LastEntriesClearDialogNegativeButton) });

		CustomDialog.showDialog(this, parameters, new CustomDialog.OnButtonPressedListener() {

			@Override
			public void onButtonPressed(final String oButtonTitle, final boolean oHasOptionSelected) {
				// The pressed button is identified by its label text; the negative button does
				// nothing.
				if (oButtonTitle.equals(getString(R.string.LastEntriesClearDialogPositiveButton))) {
					final DatabaseManager dbManager = DatabaseManager.getInstance(Lanteto.this);

					if (dbManager != null) {
						dbManager.clearHistory();
					}
				}

			}
		}, null);
	}

	public int getCurrentScreenIndex() {
		return mCurrentScreen;
	}

	/**
	 * True from a qualifying local offers result until the local tips screen is shown.
	 */
	public boolean showLocalOffersBadge() {
		return mShowLocalOfferBadge;
	}
}
