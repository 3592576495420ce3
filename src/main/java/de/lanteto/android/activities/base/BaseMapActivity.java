/*
 * Sets up a base map screen. It swaps the layout passed to setContentView for a shared application
 * layout with a title bar, a feature bar and a content area, inflates the subclass layout into
 * that content area, and sizes it by orientation. It also reads from the launch intent whether the
 * screen came from a widget or a shortcut, and passes that flag on to every activity it starts.
 * When the screen is paused without finishing and without having started its own activity, it
 * broadcasts a clear-task action, and every such screen of the same origin then finishes.
 * setContentView must run before the title, feature bar, background or width methods, because they
 * use the views it looks up.
 */
package de.lanteto.android.activities.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

import de.lanteto.android.R;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.widget.CustomLinearLayout;
import de.lanteto.android.widget.OnKeyboardHideListener;

public abstract class BaseMapActivity extends MapActivity implements OnClearTaskBroadcastListener {

    private static final String LOG_TAG = "BaseActivity";

    /**
     * Called by the window touch handler installed in setContentView; while null, touches on the
     * window are not consumed.
     */
    private WindowOnTouchListener mWindowOnTouchListener;
    private FrameLayout mContentLayout;
    private LinearLayout mTitleBar;
    private LinearLayout mFeatureBar;
    private LinearLayout mFeatureBarDivider;
    private OnKeyboardHideListener mOnKeyboardHideListener;

    /**
     * Both flags are cleared in every onResume, so they only describe how the current pause came
     * about.
     */
    private boolean mOnBackPressed;
    private boolean mOnHomePressed;

    /**
     * Filled from the launch extras in onCreate; where both are true, the widget flag wins in each
     * else-if that checks them.
     */
    private boolean mHasWidgetOrigin;
    private boolean mHasShortcutOrigin;

    private BroadcastReceiver mClearWidgetTaskBroadcastReceicer;
    private BroadcastReceiver mClearShortcutTaskBroadcastReceicer;

    /**
     * Closed before finish() when a clear-task broadcast ends this screen, so the dialog is not
     * left showing.
     */
    private Dialog mDialogToDismiss;

    /**
     * Set by the startActivity overrides and cleared in onResume, so onPause can tell a move to
     * one of this screen's own activities apart from leaving the app.
     */
    private boolean mNewActivityIsStarted = false;

    /**
     * This screen's own receivers are still registered during onPause, so the broadcast also
     * reaches this screen, which then finishes when its flag matches.
     */
    private void onHomeButtonPressed() {
        mOnHomePressed = true;
        if (mHasWidgetOrigin) {
            Intent broadcast = new Intent();
            broadcast.setAction("de.lanteto.android.CLEAR_TASK_WIDGET");
            sendBroadcast(broadcast);
        } else if (mHasShortcutOrigin) {
            Intent broadcast = new Intent();
            broadcast.setAction("de.lanteto.android.CLEAR_TASK_SHORTCUT");
            sendBroadcast(broadcast);
        }
    }

    private void quitApplication() {
        // The dialog is dismissed first, while the activity is still alive.
        if (mDialogToDismiss != null && mDialogToDismiss.isShowing()) {
            mDialogToDismiss.dismiss();
        }
        finish();
    }

    /**
     * Determines the content widht for the current orientation and sets the width
     * to the content FrameLayout
     * 
     * @param orientation
     */
    public void determineContentWidth(int orientation) {
        // Example: on a tablet in landscape with a 1280x800 display, the width is min(800, 1280) =
        // 800, centred horizontally. Portrait always fills the parent. mContentLayout is only set
        // in setContentView, so that call must come first.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getReduceContentWidthToPortraitScreenWidthInLandscapeMode()) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        Math.min(Utils.getDisplayHeight(this), Utils.getDisplayWidth(this)),
                        RelativeLayout.LayoutParams.FILL_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mContentLayout.setLayoutParams(layoutParams);
            } else {
                mContentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            }
        } else {
            mContentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT));
        }
    }

    public boolean getOnBackPressed() {
        return mOnBackPressed;
    }

    public boolean getOnHomeButtonPressed() {
        return mOnHomePressed;
    }

    /**
     * Returns true if the content width for the landscape form factor should be the same as for the
     * portrait form factor. False for using the whole content width.
     * 
     * Default is true for the tablet layout, false otherwise. Overwrite this method if you like to
     * modify this behavior
     * 
     * @return
     */
    public boolean getReduceContentWidthToPortraitScreenWidthInLandscapeMode() {
        // The default comes only from Utils.useTabletLayout.
        if (Utils.useTabletLayout(this)) {
            return true;
        }
        return false;
    }

    public final boolean hasShortcutOrigin() {
        return mHasShortcutOrigin;
    }

    public final boolean hasWidgetOrigin() {
        return mHasWidgetOrigin;
    }

    public boolean isModalScreen() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Set before super, since super finishes the activity and the following onPause must see
        // this flag together with isFinishing().
        mOnBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the width for the new orientation when the activity receives the change itself
        // rather than being recreated.
        determineContentWidth(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set; the title bar is drawn by the application layout
        // instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without extras, both origin flags stay false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mHasWidgetOrigin = extras.getBoolean("intentFlagWidgetOrigin", false);
            mHasShortcutOrigin = extras.getBoolean("intentFlagShortcutOrigin", false);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("de.lanteto.android.CLEAR_TASK_WIDGET");

        mClearWidgetTaskBroadcastReceicer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each receiver acts only when this screen has the matching origin, so screens of
                // the other origin keep running.
                if (mHasWidgetOrigin) {
                    quitApplication();
                }
            }
        };

        registerReceiver(mClearWidgetTaskBroadcastReceicer, filter);

        IntentFilter shortcutFilter = new IntentFilter();
        shortcutFilter.addAction("de.lanteto.android.CLEAR_TASK_SHORTCUT");

        mClearShortcutTaskBroadcastReceicer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mHasShortcutOrigin) {
                    quitApplication();
                }
            }
        };

        registerReceiver(mClearShortcutTaskBroadcastReceicer, shortcutFilter);

    }

    @Override
    protected void onDestroy() {
        // The null checks cover onDestroy running before both receivers were created in onCreate.
        if (mClearWidgetTaskBroadcastReceicer != null) {
            unregisterReceiver(mClearWidgetTaskBroadcastReceicer);
        }
        if (mClearShortcutTaskBroadcastReceicer != null) {
            unregisterReceiver(mClearShortcutTaskBroadcastReceicer);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // deactivate location listener
        LocationHelper.getInstance(this).deactivate();
        // A pause that is neither finishing nor caused by this screen's own startActivity counts
        // as leaving the app, for example through the home button.
        if (!isFinishing() && !mNewActivityIsStarted) {
            onHomeButtonPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activate location listener
        LocationHelper.getInstance(this).activate();
        // Reset on return, so a later pause is judged afresh.
        mNewActivityIsStarted = false;
        mOnBackPressed = false;
        mOnHomePressed = false;
    }

    public void setBackgroundDrawable(final Drawable drawable) {
        // The contentBackground view comes from the application layout, so this needs
        // setContentView to have run.
        findViewById(R.id.contentBackground).setBackgroundDrawable(drawable);
    }

    public void setBgColor(int color) {
        findViewById(R.id.contentBackground).setBackgroundColor(color);
    }

    @Override
    public final void setContentView(int layoutResId) {
        // The window always gets the Customizer layout, and layoutResId is only inflated into its
        // content area below; being final, subclasses cannot bypass this.
        super.setContentView(Customizer.getApplicationLayout(this));

        LinearLayout wrapper = (LinearLayout) findViewById(R.id.window);
        wrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false when no listener is set lets the touch continue to other
                // handlers.
                boolean result = false;
                if (mWindowOnTouchListener != null) {
                    result = mWindowOnTouchListener.onTouch(v);
                }
                return result;
            }
        });
        ((CustomLinearLayout) findViewById(R.id.contentWrapper)).setOnKeyboardHideListener(new OnKeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                // Forwards keyboard-hide events from the content wrapper to the listener, if any,
                // set through setOnKeyboardHideListener.
                if (mOnKeyboardHideListener != null) {
                    mOnKeyboardHideListener.onKeyboardHide();
                }
            }
        });
        mTitleBar = (LinearLayout) findViewById(R.id.titleBar);
        mFeatureBar = (LinearLayout) findViewById(R.id.featureBar);
        mFeatureBarDivider = (LinearLayout) findViewById(R.id.featureBarDivider);
        mContentLayout = (FrameLayout) findViewById(R.id.contentArea);
        // Inflated without a parent, so the resource root's layout attributes are not applied and
        // the frame's defaults are used instead.
        View mContentView = View.inflate(this, layoutResId, null);
        mContentLayout.addView(mContentView);

        // Applies the width for the orientation in effect when the content is set.
        determineContentWidth(getResources().getConfiguration().orientation);
    }

    @Override
    public void setDialogToDismiss(Dialog dialog) {
        mDialogToDismiss = dialog;
    }

    public final void setFeatureView(View view) {
        // Does nothing before setContentView; null hides the bar and its divider, and any earlier
        // view is always removed first.
        if (mFeatureBar != null) {
            mFeatureBar.removeAllViews();
            if (view == null) {
                mFeatureBar.setVisibility(View.GONE);
                mFeatureBarDivider.setVisibility(View.GONE);
            } else {
                mFeatureBarDivider.setVisibility(View.VISIBLE);
                mFeatureBar.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
                mFeatureBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnKeyboardHideListener(OnKeyboardHideListener listener) {
        mOnKeyboardHideListener = listener;
    }

    public final void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public final void setTitle(String title) {
        // A new title layout is inflated on each call, with the logo hidden, and it replaces the
        // current title view.
        RelativeLayout titleLayout = (RelativeLayout) View.inflate(this, Customizer.getTitleBarLayout(this), null);
        TextView titleText = (TextView) titleLayout.findViewById(R.id.TitleText);
        titleText.setText(title);
        titleLayout.findViewById(R.id.TitleLogo).setVisibility(View.GONE);
        setTitleView(titleLayout);
    }

    public final void setTitleView(View view) {
        // Same pattern as setFeatureView, without a divider; null hides the bar.
        if (mTitleBar != null) {
            mTitleBar.removeAllViews();
            if (view == null) {
                mTitleBar.setVisibility(View.GONE);
            } else {
                mTitleBar.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
                mTitleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setWindowOnTouchListener(WindowOnTouchListener listener) {
        mWindowOnTouchListener = listener;
    }

    /**
     * Display or hide the sync dialog.
     * 
     * Sets the progress bar visibility inside a Runnable passed to runOnUiThread().
     * 
     * @param visible
     *            The visibilty status.
     */
    public void showSyncDialog(final boolean visible) {
        // Posting to the UI thread lets background work call this; hiding clears both indicators,
        // not only the normal one.
        runOnUiThread(new Runnable() {
            public void run() {
                if (visible) {
                    findViewById(R.id.loadingProgressDialog).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.loadingProgressDialog).setVisibility(View.GONE);
                    findViewById(R.id.loadingProgressDialogInverse).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Display or hide the inverse sync dialog.
     * 
     * Sets the progress bar visibility inside a Runnable passed to runOnUiThread().
     * 
     * @param visible
     *            The visibilty status.
     */
    public void showSyncDialogInverse(final boolean visible) {
        // Mirror of showSyncDialog: showing affects only the inverse indicator, but hiding clears
        // both.
        runOnUiThread(new Runnable() {
            public void run() {
                if (visible) {
                    findViewById(R.id.loadingProgressDialogInverse).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.loadingProgressDialog).setVisibility(View.GONE);
                    findViewById(R.id.loadingProgressDialogInverse).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public final void startActivity(Intent intent) {
        // Marked first, so the onPause that follows does not broadcast a clear-task; the origin
        // flag is copied so the next screen joins the same group.
        mNewActivityIsStarted = true;
        if (mHasWidgetOrigin) {
            intent.putExtra("intentFlagWidgetOrigin", true);
        } else if (mHasShortcutOrigin) {
            intent.putExtra("intentFlagShortcutOrigin", true);
        }
        super.startActivity(intent);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // Same marking and flag copying as startActivity, for launches that return a result.
        mNewActivityIsStarted = true;
        if (mHasWidgetOrigin) {
            intent.putExtra("intentFlagWidgetOrigin", true);
        } else if (mHasShortcutOrigin) {
            intent.putExtra("intentFlagShortcutOrigin", true);
        }
        super.startActivityForResult(intent, requestCode);
    }
}
