/*
 * Shows the app settings as checkboxes and buttons that are loaded from Preferences in onCreate
 * and written back in onPause. The call-monitor section is hidden on devices with no phone type,
 * and the commercial-entries section is hidden on BlackBerry; the views of a hidden section are
 * never bound and stay null, which is why onPause and updateCommercialEntriesAccount rely on null
 * checks or on being reached only when the section is bound. onClick toggles checkboxes when their
 * surrounding row is tapped and keeps dependent controls enabled or disabled. The account row
 * appears only for a user with an id and offers a logout.
 */
package de.lanteto.android.activities;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.dialogs.AccountGroupChooserDialog;
import de.lanteto.android.facebook.FacebookApplicationBuilder;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.Utils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

  private static final String LOG_TAG = SettingsActivity.class.getSimpleName();

  private CheckBox mSuggestCheckBox;
  private View mSuggestArea;
  /**
   * Both call-monitor checkboxes stay null when the device reports PHONE_TYPE_NONE.
   */
  private CheckBox mCallMonitorCheckBox;
  private CheckBox mCallMonitorCheckBoxNoActivityOnCallEnd;


  private View mCommercialEntriesStorageArea;
  /**
   * The commercial-entries views stay null on BlackBerry.
   */
  private CheckBox mCommercialEntriesStorageCheckBox;

  private View mCommercialEntriesAccountArea;
  private Button mCommercialEntriesAccountButton;

  private Button mAccountButton;
  private View mAccountArea;
  private TextView mAccountLabel;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.settings);
    setTitle(getString(R.string.SettingsTitle));

    final Preferences preferences = Preferences.getInstance(this);
    final LantetoUser user = LantetoUser.getInstance(SettingsActivity.this);

    // suggestions
    mSuggestArea = findViewById(R.id.suggestArea);
    mSuggestArea.setOnClickListener(SettingsActivity.this);
    mSuggestCheckBox = (CheckBox) findViewById(R.id.checkSuggest);
    // Each preference defaults to true when it has never been stored. The keys must match the ones
    // written in onPause exactly, spelling included.
    mSuggestCheckBox.setChecked(preferences.getBoolean("conntectedSuggestorEnabled", true));

    // call monitor
    final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
      // disable for devices without telephony
      findViewById(R.id.callMonitorArea).setVisibility(View.GONE);
    } else {
      mCallMonitorCheckBox = (CheckBox) findViewById(R.id.checkCallMonitor);
      mCallMonitorCheckBox.setOnClickListener(SettingsActivity.this);
      mCallMonitorCheckBox.setChecked(preferences.getBoolean("callMonitor", true));
      mCallMonitorCheckBoxNoActivityOnCallEnd = (CheckBox) findViewById(R.id.checkCallMonitorNoActivityOnCallEnd);
      mCallMonitorCheckBoxNoActivityOnCallEnd.setOnClickListener(SettingsActivity.this);
      mCallMonitorCheckBoxNoActivityOnCallEnd.setChecked(preferences.getBoolean("callMonitorActivityOnCallEnd", true));
      // The on-call-end option can be changed only while the call monitor is ticked, and onClick
      // keeps the two in step.
      mCallMonitorCheckBoxNoActivityOnCallEnd.setEnabled(mCallMonitorCheckBox.isChecked());
    }

    // commercial entries ("gewerbe eintragen")
    if (Utils.isBlackBerry(this)) {
      findViewById(R.id.commercialEntriesArea).setVisibility(View.GONE);
    } else {
      mCommercialEntriesStorageArea = findViewById(R.id.rlCommercialEntriesStorage);
      mCommercialEntriesStorageArea.setOnClickListener(SettingsActivity.this);
      mCommercialEntriesStorageCheckBox = (CheckBox) findViewById(R.id.checkCommercialEntriesStorage);
      mCommercialEntriesStorageCheckBox.setOnClickListener(SettingsActivity.this);
      mCommercialEntriesStorageCheckBox.setChecked(preferences.getBoolean("saveEntriesToContacts", true));

      mCommercialEntriesAccountArea = findViewById(R.id.rlCommercialEntriesAccount);
      mCommercialEntriesAccountArea.setOnClickListener(SettingsActivity.this);
      mCommercialEntriesAccountButton = (Button) findViewById(R.id.buttonCommercialEntriesAccount);
      mCommercialEntriesAccountButton.setOnClickListener(SettingsActivity.this);

      // Sets the starting enabled state of the account controls from the stored checkbox value.
      updateCommercialEntriesAccount();
    }

    // account
    mAccountButton = (Button) findViewById(R.id.buttonResetAccount);
    mAccountButton.setOnClickListener(SettingsActivity.this);
    mAccountLabel = (TextView) findViewById(R.id.descriptionResetAccount);
    mAccountArea = findViewById(R.id.resetAccountArea);


    // If the user logged in neither through Facebook nor with a username, loginVia stays empty and
    // the label shows just the prefix followed by a space.
    String loginVia = "";
    if (user.isLoggedInViaFacebook()) {
      loginVia = "über Facebook";
    } else {
      if (user.getUsername() != null) {
        loginVia = "als " + user.getUsername();
      }
    }

    // The reset-account row is shown only when the user has an id.
    if (user.getId() != null) {
      mAccountArea.setVisibility(View.VISIBLE);
      mAccountLabel.setText(getString(R.string.resetAccountDescriptionPrefix) + " " + loginVia);
    } else {
      mAccountArea.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onPause() {
    super.onPause();

    final Preferences preferences = Preferences.getInstance(SettingsActivity.this);
    // This flag is set to true on every pause, whatever the checkboxes show.
    preferences.setBoolean("localTippsStored", true);

    // save all checks
    preferences.setBoolean("conntectedSuggestorEnabled", mSuggestCheckBox.isChecked());
    // These checks skip the sections whose views were never bound.
    if (mCallMonitorCheckBox != null)
      preferences.setBoolean("callMonitor", mCallMonitorCheckBox.isChecked());
    if (mCallMonitorCheckBoxNoActivityOnCallEnd != null)
      preferences.setBoolean("callMonitorActivityOnCallEnd", mCallMonitorCheckBoxNoActivityOnCallEnd.isChecked());
    if (mCommercialEntriesStorageCheckBox != null)
      preferences.setBoolean("saveEntriesToContacts", mCommercialEntriesStorageCheckBox.isChecked());
  }

  private void updateCommercialEntriesAccount() {
    // Requires the commercial-entries views to be bound; both callers run only in the
    // non-BlackBerry branch.
    LogWrapper.d(LOG_TAG, "Storage checkbox: " + mCommercialEntriesStorageCheckBox.isChecked());
    mCommercialEntriesAccountArea.setEnabled(mCommercialEntriesStorageCheckBox.isChecked());
    mCommercialEntriesAccountButton.setEnabled(mCommercialEntriesStorageCheckBox.isChecked());
  }

  private void openAccountOptionsDialog() {
    AccountGroupChooserDialog dialog = new AccountGroupChooserDialog(SettingsActivity.this, null);
    dialog.show();
  }

  /**
   * Logs out the app user first, then the Facebook handler that FacebookApplicationBuilder's
   * singletons return.
   */
  public final void logoutUser() {
    LantetoUser.getInstance(SettingsActivity.this).logout();
    FacebookApplicationBuilder.getFacebookHandlerSingleton(SettingsActivity.this,
        FacebookApplicationBuilder.getFacebookSingleton(SettingsActivity.this),
        FacebookApplicationBuilder
            .getAsnycFacebookRunnerSingelton(FacebookApplicationBuilder
                .getFacebookSingleton(SettingsActivity.this)))
        .logout();
  }

  @Override
  public final void onClick(View view) {
    // Taps on a row toggle its checkbox here, while taps on a checkbox itself have already toggled
    // it, so those branches only update the dependent controls.
    if (view.equals(mSuggestArea)) {
      mSuggestCheckBox.toggle();
    } else if (view.equals(mCallMonitorCheckBox)) {
      mCallMonitorCheckBoxNoActivityOnCallEnd.setEnabled(mCallMonitorCheckBox.isChecked());
    } else if (view.equals(mCommercialEntriesStorageArea)) {
      mCommercialEntriesStorageCheckBox.toggle();
      updateCommercialEntriesAccount();
    } else if (view.equals(mCommercialEntriesStorageCheckBox)) {
      updateCommercialEntriesAccount();
    } else if (view.equals(mCommercialEntriesAccountArea)) {
      openAccountOptionsDialog();
    } else if (view.equals(mCommercialEntriesAccountButton)) {
      openAccountOptionsDialog();
    } else if (view.equals(mAccountButton)) {
      // The button is disabled before logout so it cannot be tapped a second time. The account
      // label and row stay as they are.
      mAccountButton.setEnabled(false);
      logoutUser();
    }
  }
}
