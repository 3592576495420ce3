/*
 * Shows a search overlay placed over the screen rectangle that the launching intent reports as its
 * source bounds, with a text field, a search button and up to three quick-search icon buttons.
 * Each search path first waits for DatabaseManager.init to call back, then stops if home or back
 * was pressed in the meantime, then builds an active Locator on the UI thread. Typed text becomes
 * a BusinessSearch that is prepared and handed to _SearchResultActivity, while an icon becomes a
 * QuickSearchFilter activation. A size listener on the outer layout repositions the root view, a
 * touch reaching that layout or any configuration change finishes the activity, and every intent
 * started from here carries an origin flag extra.
 */
package de.lanteto.android.widget.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.database.DatabaseManager.OnDatabaseManagerInitializedListener;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.location.Locator;
import de.lanteto.android.quicksearch.IconItem;
import de.lanteto.android.quicksearch.IconManager;
import de.lanteto.android.quicksearch.QuickSearchApplicationBuilder;
import de.lanteto.android.quicksearch.QuickSearchFilter;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.BusinessSearch;
import de.lanteto.android.search.SearchPreparer;
import de.lanteto.android.search.SearchPreparer.OnSearchObjectPreparedListener;
import de.lanteto.android.startup.StartUp;
import de.lanteto.android.suggest.ConnectedSuggestorAutoCompleteTextView;
import de.lanteto.android.suggest.SuggestApplicationBuilder;
import de.lanteto.android.suggest.Suggestor;
import de.lanteto.android.suggest.SuggestorElementStandard;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.widget.CustomLinearLayout;
import de.lanteto.android.widget.CustomLinearLayout.LayoutSizeChangedListener;
import de.lanteto.android.widget.WidgetProvider;

import java.util.List;

public class WidgetActivity extends BaseActivity implements TextWatcher, OnEditorActionListener {

    private static final String LOG_TAG = WidgetActivity.class.getSimpleName();

    /**
     * Guards onTextChanged against re-entry: the setText inside it fires onTextChanged again, and
     * while this flag is set that nested call does nothing.
     */
    private boolean mIsChanging = false;

    private ConnectedSuggestorAutoCompleteTextView mEdit;

    /**
     * While this is null, onTextChanged does no inline completion at all.
     */
    private List<SuggestorElementStandard> mSuggestor;

    /**
     * Places the root view over the launching intent's source bounds; left, top, right and bottom
     * are the outer layout's edges from its size callback. Without source bounds nothing is moved.
     */
    @SuppressLint("NewApi")
    private void calculatePosition(int left, int top, int right, int bottom) {
        Rect rootViewFrame = getIntent().getSourceBounds();
        if (rootViewFrame != null) {

            /*
             * Calculate top margin for nice placing
             */
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The visible frame's top is used as the status bar height, because the source bounds
            // are in screen coordinates while root.layout works in window coordinates.
            int statusBarHeight = frame.top;

            // -- Position + Height
            RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
            int relativeLayoutHeight = root.getHeight();

            // The source top is shifted into layout coordinates, and if the panel would reach the
            // bottom edge it is pulled up to end there; e.g. source top 900, top 0, height 300 and
            // bottom 1000 give 1000 - 300 - 0 = 700 instead of 900, then the status bar height is
            // subtracted.
            int newTop = rootViewFrame.top - top;
            if (newTop + relativeLayoutHeight >= bottom) {
                newTop = bottom - relativeLayoutHeight - top;
            }
            newTop = newTop - statusBarHeight;

            // The header, edit bar and background all take the source rectangle's width, so the
            // panel is exactly as wide as that rectangle.
            int width = rootViewFrame.right - rootViewFrame.left;
            setWidth(findViewById(R.id.head), width);
            setWidth(findViewById(R.id.editTextBar), width);
            setWidth(findViewById(R.id.ivBackground), width);


            // The root is laid out directly at the computed spot, keeping its current height,
            // instead of going through layout params.
            root.layout(rootViewFrame.left, newTop, rootViewFrame.right, newTop + relativeLayoutHeight);
        }
    }

    /**
     * Sets the view's width only when it differs: setting layout params asks for a new layout
     * pass, and this runs on every pass.
     */
    private static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.width != width) {
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    /**
     * Shows a short toast and returns false when location is disabled; every search entry point
     * checks this before starting.
     */
    private boolean gpsActivated() {
        if (!LocationHelper.getInstance(this).isLocationEnabled()) {
            CustomDialog.showShortToast(this, R.string.gpsRequired);
            return false;
        }
        return true;
    }

    private void setupButtons() {
        // Uses the default button IDs, or the tablet set when the tablet layout applies.
        int[] iconIds = WidgetProvider.BUTTON_DEFAULT_IDS;
        if (Utils.useTabletLayout(this)) {
            iconIds = WidgetProvider.BUTTON_DEFAULT_IDS_TABLET;
        }

        for (int i = 0; i < iconIds.length; i++) {
            IconItem iconItem = QuickSearchApplicationBuilder.getIconManagerSingleton(this).getItemFromId(iconIds[i]);

            // Only indices 0 to 2 have views; any further IDs are looked up but then ignored by
            // the switch.
            switch (i) {
                case 0:
                    setupImageButton(R.id.icon0, R.id.icon0Background, iconItem);
                    break;
                case 1:
                    setupImageButton(R.id.icon1, R.id.icon1Background, iconItem);
                    break;
                case 2:
                    setupImageButton(R.id.icon2, R.id.icon2Background, iconItem);
                    break;
            }
        }
    }

    private void setupImageButton(int imageViewId, int imageViewBgId, final IconItem iconItem) {
        // An icon item the manager could not resolve leaves its two image views untouched and
        // without a click listener.
        if (iconItem == null) {
            return;
        }

        ImageView image = (ImageView) findViewById(imageViewId);
        image.setImageBitmap(IconManager.getBitmap(getApplicationContext(), iconItem));

        ImageView background = (ImageView) findViewById(imageViewBgId);
        background.setImageBitmap(IconManager.getBackgroundBitmap(getApplicationContext(), iconItem));
        // The click listener sits on the background image, not on the icon image drawn above it.
        background.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (gpsActivated()) {
                    startQuickSearch(iconItem);
                }
            }
        });
    }

    private void startMetaSearch() {
        final String text = mEdit.getText().toString();

        // Empty text starts nothing; because the location check comes second, empty text also
        // shows no toast.
        if (text.length() > 0 && gpsActivated()) {
            DatabaseManager databaseManager = DatabaseManager.getInstance(this);

            databaseManager.init(new OnDatabaseManagerInitializedListener() {

                @Override
                public void onDatabaseInitialized() {
                    // If the user left the overlay before the database became ready, no search is
                    // started.
                    if (getOnHomeButtonPressed() || getOnBackPressed()) {
                        return;
                    }

                    // create and start search
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            final BusinessSearch businessSearch = new BusinessSearch(text);
                            Locator locationService = new Locator(WidgetActivity.this);
                            locationService.setActive(true);

                            SearchPreparer searchPreparer = new SearchPreparer(WidgetActivity.this);
                            // The result activity is started only after the preparer calls back,
                            // so it receives the prepared BusinessSearch.
                            searchPreparer.prepareSearch(businessSearch, locationService, new OnSearchObjectPreparedListener() {

                                @Override
                                public void onSearchObjectPrepared() {

                                    Intent intSearch = new Intent(WidgetActivity.this,
                                            _SearchResultActivity.class);
                                    // The search is stored under BaseSearch's simple class name as
                                    // the key, and the overridden startActivity adds the origin
                                    // flag.
                                    intSearch.putExtra(BaseSearch.class.getSimpleName(), businessSearch);
                                    startActivity(intSearch);
                                }
                            }, null);

                        }
                    });
                }
            });
        }
    }

    /**
     * Activates the given icon item as a quick search once the database is initialized.
     *
     * @param iconItem
     *            Icon item to search for
     */
    private void startQuickSearch(final IconItem iconItem) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(this);

        databaseManager.init(new OnDatabaseManagerInitializedListener() {

            @Override
            public void onDatabaseInitialized() {
                if (getOnHomeButtonPressed() || getOnBackPressed()) {
                    return;
                }

                // Follows the same guard and UI-thread hop as the meta search; the Locator is made
                // active before the filter activates the icon item.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Locator locationService = new Locator(WidgetActivity.this);
                        locationService.setActive(true);
                        new QuickSearchFilter(WidgetActivity.this).activateIconItem(iconItem, locationService, true, true);
                    }
                });
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skip
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Skip
    }

    @Override
    public boolean getReduceContentWidthToPortraitScreenWidthInLandscapeMode() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change closes the overlay instead of re-laying it out, since its
        // position came from the old source bounds.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must be called before adding content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_activity);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // -- Button

        View ivSearch = findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(new OnClickListener() {

            @Override /** Button search */
            public void onClick(View v) {
                startMetaSearch();

            }
        });

        // The activity itself is the text and editor-action listener, so typing reaches
        // onTextChanged and IME actions reach onEditorAction.
        mEdit = (ConnectedSuggestorAutoCompleteTextView) findViewById(R.id.etText);
        mEdit.addTextChangedListener(this);
        mEdit.setOnEditorActionListener(this);

        // -- Restore the entered search entry, if passed in

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Text passed in under this key is put back into the field; that setText also goes
            // through onTextChanged.
            String widgetActivityEditTextValue = extras.getString("WidgetActivityEditTextValue");
            if (widgetActivityEditTextValue != null) {
                mEdit.setText(widgetActivityEditTextValue);
            }
        }

        // -- User Search connected
        DatabaseManager databaseManager = DatabaseManager.getInstance(this);

        // Binds suggestions once the database is ready. The preference is read under its key as
        // spelled, defaulting to true, and chooses between the connected suggestor with location
        // and the plain one.
        databaseManager.init(new OnDatabaseManagerInitializedListener() {

            @Override
            public void onDatabaseInitialized() {
                if (getOnHomeButtonPressed() || getOnBackPressed()) {
                    return;
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Locator locationService = new Locator(WidgetActivity.this);
                        locationService.setActive(true);
                        final Suggestor suggestor = new Suggestor(WidgetActivity.this, SuggestApplicationBuilder.getTradeUserSuggestionSingletonInstance(WidgetActivity.this).getSuggestor());
                        if (Preferences.getInstance(WidgetActivity.this).getBoolean("conntectedSuggestorEnabled", true)) {
                            suggestor.bindConnectedSuggestorToView(mEdit, locationService);
                        } else {
                            suggestor.bindSuggestorToView(mEdit);
                        }
                    }
                });
            }
        });

        /*
         * Calculate size of widget
         */
        CustomLinearLayout l = (CustomLinearLayout) findViewById(R.id.customLinearLayout);
        // Runs on each reported size change, so the panel follows every new layout.
        l.setLayoutSizeChangedListener(new LayoutSizeChangedListener() {

            @Override
            public void onLayoutSizeChanged(int left, int top, int right, int bottom) {
                calculatePosition(left, top, right, bottom);
            }
        });

        // Any touch that reaches the outer layout dismisses the overlay and consumes the event.
        l.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        /*
         * Extras for quick usage. Pass IconItem object to start quicksearch immediately on creation.
         */
        Bundle extras2 = getIntent().getExtras();
        if (extras2 != null) {
            // A serialized IconItem in the extras runs a quick search at once: the panel is
            // hidden, and the search starts, or without location the activity finishes after the
            // toast.
            IconItem icitpostponed = (IconItem) extras2.getSerializable("intentFlagIconItemSerialized");
            if (icitpostponed != null) {
                RelativeLayout r = (RelativeLayout) findViewById(R.id.root);
                r.setVisibility(View.GONE);
                if (gpsActivated()) {
                    startQuickSearch(icitpostponed);
                } else {
                    finish();
                }
            }
        }

        StartUp.requestStartUp(this);
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the Go and the Search IME actions start the meta search; returning false leaves the
        // event to default handling as well.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
                startMetaSearch();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The buttons are rebuilt on every resume, so the icon items are looked up again each time
        // the overlay comes back.
        setupButtons();
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int arg1, int arg2, int lengthAfter) {
        // Inline completion runs only for insertions: lengthAfter is the number of characters just
        // inserted, so a pure deletion skips the lookup.
        if (!mIsChanging && mSuggestor != null) {
            if (lengthAfter > 0) {
                mIsChanging = true;
                int selectionS = mEdit.getSelectionStart();
                // Only the text up to the cursor is matched, so any text after the cursor does not
                // count.
                String currentText = mEdit.getText().toString().substring(0, selectionS);

                String newString = "";
                int highestPrio = Integer.MAX_VALUE;

                // Keeps the case-insensitive prefix match with the lowest priority value, and on
                // ties the first match. E.g. typing "ba" with Bakery at 5 and Bank at 2 yields
                // Bank.
                for (SuggestorElementStandard element : mSuggestor) {
                    // Find the matching name with the best priority
                    if (element.getName() != null && element.getName().length() >= selectionS && element.getName().toLowerCase().substring(0, selectionS).equals(currentText.toLowerCase()) && element.getPriority() < highestPrio) {
                        highestPrio = element.getPriority();
                        newString = element.getName();
                    }
                }

                if (newString.length() > 0 && newString.length() >= selectionS) {
                    // The full suggestion replaces the text, and its completed tail is selected so
                    // further typing overwrites it; for "ba" and Bank the selection spans 2 to 4.
                    mEdit.setText(newString);
                    mEdit.setSelection(selectionS, newString.length());
                }
            }
            // Reset only by the outer call, so the nested call from setText still sees the flag
            // set and returns early.
            mIsChanging = false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Tags every intent launched from here, including the search result start, with the origin
        // flag.
        intent.putExtra("intentFlagWidgetOrigin", true);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Adds the same origin flag for result-returning starts.
        intent.putExtra("intentFlagWidgetOrigin", true);
        super.startActivityForResult(intent, requestCode);
    }
}
