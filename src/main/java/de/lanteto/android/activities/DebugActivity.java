/*
 * Debug screen whose onCreate inflates the layout, looks up each control and attaches a listener
 * that acts on a shared singleton: DatabaseManager for dummy and cleared favorites, ReleaseInfo
 * for the server choice, LogWrapper for logging and Preferences for the connected suggestor flag.
 * The two server radio buttons are kept in step by hand: each click stores a server number and
 * sets both checked states, and their starting state is read back from ReleaseInfo. The
 * fast-search button alone is routed through the activity's own onClick; every other control uses
 * an anonymous listener.
 */
package de.lanteto.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.database.DatabaseDebug;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.ReleaseInfo;

/**
 * Implements OnClickListener so the fast-search button can register this activity itself as its
 * listener.
 */
public class DebugActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "DebugActivity";

    /**
     * Disabled in onCreate and given no listener, so nothing on this screen reads or changes its
     * state.
     */
    private CheckBox mStroeerCheck;

    private Button mCreateDummyEntryButton;
    /**
     * Both radio buttons have their checked state set together in code each time, so exactly one
     * shows as checked and it matches the stored server number.
     */
    private RadioButton mReleaseServerRadioButton;
    private RadioButton mLiveServerRadioButton;
    private Button mResetFavoritesButton;

    private Button mInjectUsernameAndPassword;

    private TextView mInjectUsernameTextField;
    private TextView mInjectPasswordTextField;

    private Button mCheckFastsearchConfig;

    private CheckBox mEnableLogging;
    private CheckBox mEnableConnectedSuggestor;

    public DebugActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, since those look views up in this layout
        // and the following setOnClickListener calls need them to be non-null.
        setContentView(R.layout.debug);

        // add event handler for dummy creation
        mCreateDummyEntryButton = (Button) findViewById(R.id.buttonPhonebookDummy);

        mCreateDummyEntryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // use global dummy method
                DatabaseManager handler = DatabaseManager.getInstance(DebugActivity.this);

                // If no manager instance is returned, the click does nothing.
                if (handler != null) {
                    handler.createDummyFavoriteEntries();
                }
            }

        });

        Button dumpButton = (Button) findViewById(R.id.buttonPhonebookDump);

        dumpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens DatabaseDebug as a separate activity; this screen stays underneath it on
                // the back stack.
                Intent dumpIntent = new Intent(DebugActivity.this, DatabaseDebug.class);
                startActivity(dumpIntent);
            }
        });

        mReleaseServerRadioButton = (RadioButton) findViewById(R.id.radioReleaseServer);

        // server 1 = release server
        mReleaseServerRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReleaseInfo.getInstance(DebugActivity.this).setServer(1);
                // Set explicitly so that exactly one button shows as checked, matching the value
                // just stored.
                mLiveServerRadioButton.setChecked(false);
                mReleaseServerRadioButton.setChecked(true);
            }
        });

        // Assigned after the release listener above was created, which still works because that
        // listener only runs on a click, after onCreate has finished and this field is set.
        mLiveServerRadioButton = (RadioButton) findViewById(R.id.radioLiveServer);

        // server 0 = live server
        mLiveServerRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReleaseInfo.getInstance(DebugActivity.this).setServer(0);
                mLiveServerRadioButton.setChecked(true);
                mReleaseServerRadioButton.setChecked(false);
            }
        });

        // Only 0 selects the live button; any other stored value, such as 1 or 2, shows the
        // release button as checked.
        if (ReleaseInfo.getInstance(this).getServer() == 0) {
            mLiveServerRadioButton.setChecked(true);
            mReleaseServerRadioButton.setChecked(false);
        } else {
            mLiveServerRadioButton.setChecked(false);
            mReleaseServerRadioButton.setChecked(true);
        }

        mResetFavoritesButton = (Button) findViewById(R.id.buttonResetFavorites);
        mResetFavoritesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // use global dummy method
                DatabaseManager handler = DatabaseManager.getInstance(DebugActivity.this);

                if (handler != null) {
                    handler.clearFavorites();
                }
            }
        });

        // user login injection
        mInjectUsernameAndPassword = (Button) findViewById(R.id.buttonInjectAccount);
        mInjectUsernameTextField = (EditText) findViewById(R.id.userName);
        mInjectPasswordTextField = (EditText) findViewById(R.id.userPassword);

        mInjectUsernameAndPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        mStroeerCheck = (CheckBox) findViewById(R.id.checkStroeer);
        // Stroeer option is disabled
        mStroeerCheck.setEnabled(false);

        mCheckFastsearchConfig = (Button) findViewById(R.id.btFastSearchGo);
        mCheckFastsearchConfig.setOnClickListener(this);

        mEnableLogging = (CheckBox) findViewById(R.id.checkLogging);
        // Starts from LogWrapper's current state; the listener writes isChecked() back after each
        // click has already toggled the box.
        mEnableLogging.setChecked(LogWrapper.logEnabled());
        mEnableLogging.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogWrapper.setLogEnabled(mEnableLogging.isChecked());
            }
        });

        mEnableConnectedSuggestor = (CheckBox) findViewById(R.id.checkConnectSuggestor);
        final Preferences pref = Preferences.getInstance(this);
        // The key "conntectedSuggestorEnabled" and its default (true, as Suggestor reads it) must be
        // the same here and in both calls in the listener, or the box and the stored flag differ.
        mEnableConnectedSuggestor.setChecked(pref.getBoolean("conntectedSuggestorEnabled", true));
        // toggle the stored connected suggestor flag
        mEnableConnectedSuggestor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the stored value itself instead of copying isChecked(); because the box
                // started from the same value, each click moves both the same way.
                boolean status = pref.getBoolean("conntectedSuggestorEnabled", true);
                pref.setBoolean("conntectedSuggestorEnabled", !status);
            }
        });

    }

    private void checkQuicksearchConfig() {
    }

    @Override
    public final void onClick(View v) {
        // Only the fast-search button registers this activity as its listener, so no other view
        // reaches this method.
        if (v.equals(mCheckFastsearchConfig)) {
            checkQuicksearchConfig();
        }
    }

}
