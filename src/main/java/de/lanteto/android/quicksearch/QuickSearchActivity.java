/*
 * Shows the quicksearch screen for one IconItem received through the launching Intent, either as a
 * Serializable extra or as a Base64 string, the form desktop shortcuts carry. On phones it adds a
 * location field to the feature view that opens LocationActivity and refreshes from the Locator
 * when that activity returns. On tablets it instead embeds a LocationFragment beside the
 * QuickSearchFragment. Both fragments receive the launching Intent's extras as arguments and are
 * added only on a fresh start, leaving re-creation after a restart to the fragment manager. The
 * static createQuickSearchDesktopShortcut builds a launcher shortcut whose Intent reopens the item
 * through ShortcutActivity.
 */
package de.lanteto.android.quicksearch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.location.LocationActivity;
import de.lanteto.android.location.LocationFragment;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.location.Locator;
import de.lanteto.android.shortcut.ShortcutActivity;
import de.lanteto.android.utils.Base64;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

public class QuickSearchActivity extends BaseActivity  {

    public static final int ACTIVITY_REQUEST_CODE = 14;
    public static final String LOG_TAG = "QuickSearchActivity";

    private IconItem mIconItem;
    private LocationFragment mLocationFragment;
    private Locator                  mLocator;
    private BroadcastReceiver        mLocatorBroadcastReceiver;
    private QuickSearchFragment mQuickSearchFragment;
    private EditText                 mSearchField;

    /**
     * @param activity
     * @param item
     */
    public static final void createQuickSearchDesktopShortcut(Activity activity, IconItem item) {
        // intent that the shortcut opens
        Intent shortcutIntent = new Intent();

        // The icon is drawn over its colour background, then scaled below to the device's launcher
        // icon size.
        Bitmap shortcutImage = IconManager.getBitmapWithBackground(activity, item);

        Resources resource = activity.getResources();
        // get desired icon size dependent on the device
        int userVisibleIconSize = (int)resource.getDimension(android.R.dimen.app_icon_size);

        shortcutIntent.setClass(activity, ShortcutActivity.class);
        // The item is embedded as a Base64 string next to a flag marking the shortcut origin, for
        // ShortcutActivity to read.
        shortcutIntent.putExtra(IconItem.INTENT_FLAG_BASE64_SERIALIZED, Base64.encodeObject(item));
        shortcutIntent.putExtra("intentFlagShortcutOrigin", true);

        // The started activity is kept off the back stack and out of the recent apps list.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getIconLabel());
        // Scaled to a square of the app icon size, so non-square sources are stretched.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(shortcutImage,
                userVisibleIconSize, userVisibleIconSize, true));
        // Sent as a broadcast to the launcher's install-shortcut action; a shortcut only appears
        // if the installed launcher handles that action.
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        activity.sendBroadcast(intent);
    }

    /**
     * Initialize location field
     */
    private void initWhereField() {
        // Used on phones only; the field is a click target that opens LocationActivity, and
        // without location services its hint asks for a city.
        LinearLayout featureView = (LinearLayout)View.inflate(this, R.layout.quicksearch_feature,
                null);

        mSearchField = (EditText)featureView.findViewById(R.id.where);
        LocationHelper locHelper = LocationHelper.getInstance(this);

        if (!locHelper.isLocationEnabled()) {
            mSearchField.setHint(R.string.citySearchHint);
        }
        // Runs before the view is set so the field shows the current Locator state straight away.
        updateWhereField();
        mSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocateActivity();
            }
        });
        setFeatureView(featureView);
    }

    private void startLocateActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LocationActivity.class);
        // Request code 1 is not checked in onActivityResult, which handles every result the same
        // way.
        startActivityForResult(intent, 1);
    }

    /**
     * Update display of the location fields
     */
    private void updateWhereField() {
        // Does nothing until both the field and the Locator exist, so on tablets, where the field
        // is never created, it has no effect. An active Locator shows an empty field; otherwise
        // its address string is shown.
        if(mSearchField != null && mLocator != null){
            if (!mLocator.isActive()) {
                mSearchField.setText(mLocator.getAddressString());
            } else {
                mSearchField.setText("");
            }
                    
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public boolean getReduceContentWidthToPortraitScreenWidthInLandscapeMode() {
        return false;
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     * @see de.lanteto.android.activities.base.BaseActivity#onActivityResult(int, int,
     *      android.content.Intent)
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On phones, any non-null result calls setActiveIfLocationIsEmtpy, and the field is
        // refreshed for every result, including ones with null data.
        super.onActivityResult(requestCode, resultCode, data);
        LogWrapper.d("bla", "QuickSearchActivity.onActivityResult(): " + data);
        if (data != null) {
            // only do on smartphone
            if (!Utils.useTabletLayout(this)) {
                mLocator.setActiveIfLocationIsEmtpy();
            }
        }
        updateWhereField();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogWrapper.d(LOG_TAG, "Init location fragment, current orientation: " + newConfig.orientation);
        // mLocationFragment is set only on tablets during a fresh start, so otherwise only the
        // superclass handles the change.
        if (mLocationFragment != null) {
            mLocationFragment.initAfterOrientationChange(getLayoutInflater());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quicksearch);
        // Created before the extras are read because initWhereField and updateWhereField depend on
        // it.
        mLocator = new Locator(this);

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // The plain serializable extra is tried first; the Base64 string from a shortcut is
            // decoded only when that is absent.
            mIconItem = (IconItem)b.getSerializable(IconItem.INTENT_FLAG_SERIALIZED);
            if (mIconItem == null) {
                String serializedItem = b.getString(IconItem.INTENT_FLAG_BASE64_SERIALIZED);
                if (serializedItem != null) {
                    mIconItem = (IconItem)Base64.decodeToObject(serializedItem);
                }
            }
        }
        
        setTitle(mIconItem.getIconLabel());

        if (!Utils.useTabletLayout(this)) {
            // On phones, a Locator that is inactive and whose address id is blank after trimming
            // is switched to active before the field is drawn; a null address id leaves it
            // unchanged.
            if (!mLocator.isActive() && mLocator.getAddressId() != null
                    && mLocator.getAddressId().trim().length() == 0) {
                mLocator.setActive(true);
            }
            initWhereField();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Fragments are added only on a fresh start; after a restart the fragment manager restores
        // them, so adding them again would create duplicates.
        if (savedInstanceState == null) {
            Bundle fragmentArguments = getIntent().getExtras();
            if (Utils.useTabletLayout(this)) {
                mLocationFragment = new LocationFragment();
                mLocationFragment.setArguments(fragmentArguments);
                this.findViewById(R.id.quickSearchLocationFragmentContainer).setVisibility(View.VISIBLE);
                this.getSupportFragmentManager().beginTransaction().add(R.id.quickSearchLocationFragmentContainer, mLocationFragment).commit();
            }
            mQuickSearchFragment = new QuickSearchFragment();
            mQuickSearchFragment.setArguments(fragmentArguments);
            this.getSupportFragmentManager().beginTransaction().add(R.id.quickSearchIconsFragmentContainer, mQuickSearchFragment).commit();
        }
    }

    @Override
    public final void onDestroy() {
        // The receiver is unregistered only when one is set, before the superclass tears down.
        if (mLocatorBroadcastReceiver != null) {
            unregisterReceiver(mLocatorBroadcastReceiver);
        }
        super.onDestroy();
    }
}
