package de.lanteto.android.activities.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.ReleaseInfo;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.widget.CustomLinearLayout;
import de.lanteto.android.widget.OnKeyboardHideListener;

import java.util.ArrayList;

/**
 * <p class="title-app">
 * BaseActivity class
 * </p>
 * 
 * <p>
 * Base class for all activities.<br />
 * 
 * This class provides a common behavior throughout the application.
 * 
 * </p>
 */
public abstract class BaseActivity extends FragmentActivity implements OnClearTaskBroadcastListener {

	// action for all activities which listen for the clear task broadcast
	public final static String ACTION_CLEAR_TASK_WIDGET = "de.lanteto.android.CLEAR_TASK_WIDGET";
	public final static String ACTION_CLEAR_TASK_SHORTCUT = "de.lanteto.android.CLEAR_TASK_SHORTCUT";

	// Name of the intent flag for the widget origin
	public static final String INTENT_FLAG_WIDGET_ORIGIN = "intentFlagWidgetOrigin";

	// Name of the intent flag for the shortcut origin
	public static final String INTENT_FLAG_SHORTCUT_ORIGIN = "intentFlagShortcutOrigin";

	private Dialog mDialogToDismiss = null;

	// title bar
	private LinearLayout mTitleBar;

	// feature bar
	private LinearLayout mFeatureBar;
	private LinearLayout mFeatureBarDivider;

	// content area and its dividers
	private LinearLayout mContentDivider;

	private LinearLayout mContentDividerShadow;
	private FrameLayout mContentLayout;

	// flags which determine whether the app was started by shortcut or widget
	private boolean mHasWidgetOrigin;
	private boolean mHasShortcutOrigin;

	// listener for first touch on the window
	private WindowOnTouchListener mWindowOnTouchListener;

	// listener will be notified when the soft keyboard is hidden
	private OnKeyboardHideListener mOnKeyboardHideListener;

	private BroadcastReceiver mClearWidgetTaskBroadcastReceicer;
	private BroadcastReceiver mClearShortcutTaskBroadcastReceicer;
	private static final String LOG_TAG = "BaseActivity";

	// specifies if a new activity has started in the foreground
	private boolean mNewActivityIsStarted = false;

	// these fields specify which button the user has pressed
	private boolean mOnBackPressed;
	private boolean mOnHomePressed;

	// all listeners which want to be notified on activity results
	private ArrayList<OnActivityResultListener> mOnActivityResultListeners = new ArrayList<OnActivityResultListener>();

	/**
	 * Runs when the activity is paused without finishing and without starting another activity of
	 * its own. That case is treated as leaving the app, so for widget or shortcut starts every
	 * activity of that origin is told to close.
	 */
	private void onHomeButtonPressed() {

		// make active homepressed flag and send clear task request
		mOnHomePressed = true;

		// Widget origin wins over shortcut origin, so only one broadcast is sent, even if both
		// flags are set.
		if (mHasWidgetOrigin) {
			Intent intent = new Intent();
			intent.setAction(ACTION_CLEAR_TASK_WIDGET);
			sendBroadcast(intent);
		} else if (mHasShortcutOrigin) {
			Intent intent = new Intent();
			intent.setAction(ACTION_CLEAR_TASK_SHORTCUT);
			sendBroadcast(intent);
		}
	}

	/**
	 * Quits the application. This method is called when clear task broadcast is sent.
	 */
	private void quitApplication() {

		// The dialog is dismissed before finish() so that no window stays attached to a finished
		// activity.
		if (mDialogToDismiss != null) {
			if (mDialogToDismiss.isShowing()) {
				mDialogToDismiss.dismiss();
			}
		}

		finish();

	}

	public void addOnActivityResultListener(OnActivityResultListener listener) {
		// we allow each listener to be present once only
		for (OnActivityResultListener l : mOnActivityResultListeners) {
			// Duplicates are detected with equals(), not identity. A listener equal to one already
			// present is ignored.
			if (l.equals(listener)) {
				return;
			}
		}

		LogWrapper.d(LOG_TAG, "addOnActivityResultListener: " + listener);

		mOnActivityResultListeners.add(listener);
	}

	/**
	 * Creates a title view from the active layout parameters
	 */
	public final View createTitleView(String title, boolean isAboutTitleView) {

		// inflate the title bar
		RelativeLayout titleLayout = (RelativeLayout) View.inflate(this, Customizer.getTitleBarLayout(this), null);

		// set the current applied title
		TextView titleText = (TextView) titleLayout.findViewById(R.id.TitleText);
		titleText.setText(title);

		// hide the logo unless this is the about title view
		if (!isAboutTitleView) {
			View titleLogo = titleLayout.findViewById(R.id.TitleLogo);
			titleLogo.setVisibility(View.GONE);
		}

		return titleLayout;

	}

	/**
	 * Determines the width of the content area. In landscape mode the content area is limited to the portrait screen width
	 * if getReduceContentWidthToPortraitScreenWidthInLandscapeMode() returns true.
	 */
	public void determineContentWidth(int orientation) {

		// setContentView has not run yet, so there is nothing to size.
		if (mContentLayout == null) {
			return;
		}

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getReduceContentWidthToPortraitScreenWidthInLandscapeMode()) {
				// if its landscape we apply an own layout
				int portraitWidth = Math.min(Utils.getDisplayHeight(this), Utils.getDisplayWidth(this));
				// The shorter display side is the portrait width in either orientation. For
				// example, 1280x800 gives 800, and the content is centred at that width.
				RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(portraitWidth, LayoutParams.MATCH_PARENT);
				relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mContentLayout.setLayoutParams(relParams);
			} else {
				mContentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		} else {
			// portrait mode, reset layout parameters
			mContentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Enables or disables the divider bar at the lower part of the content area
	 */
	public final void enableContentDivider(boolean enable) {
		// Call only after setContentView. The divider fields are assigned there and are null
		// before it.
		if (enable) {
			mContentDivider.setVisibility(View.VISIBLE);
			mContentDividerShadow.setVisibility(View.VISIBLE);
		} else {
			mContentDivider.setVisibility(View.GONE);
			mContentDividerShadow.setVisibility(View.GONE);
		}
	}

	/**
	 * Enables or disables the feature bar
	 */
	public final void enableFeatureView(boolean enable) {
		// Call only after setContentView, for the same reason as enableContentDivider.
		if (enable) {
			mFeatureBar.setVisibility(View.VISIBLE);
			mFeatureBarDivider.setVisibility(View.VISIBLE);
		} else {
			mFeatureBar.setVisibility(View.GONE);
			mFeatureBarDivider.setVisibility(View.GONE);
		}
	}

	public boolean getOnBackPressed() {
		return mOnBackPressed;
	}

	public boolean getOnHomeButtonPressed() {
		return mOnHomePressed;
	}

	/**
	 * By default the landscape width is limited only on tablets. Subclasses may override this.
	 */
	public boolean getReduceContentWidthToPortraitScreenWidthInLandscapeMode() {
		if (Utils.useTabletLayout(this)) {
			return true;
		}
		return false;
	}

	/**
	 * @return true, if the app start follows a shortcut use
	 */
	public final boolean hasShortcutOrigin() {
		return mHasShortcutOrigin;
	}

	/**
	 * @return true, if the app start follows a widget use
	 */
	public final boolean hasWidgetOrigin() {
		return mHasWidgetOrigin;
	}

	public void hideKeyboard(IBinder windowToken) {
		final InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		iMM.hideSoftInputFromWindow(windowToken, 0);
	}

	public boolean isModalScreen() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// listeners which have handled the result are removed after the iteration
		ArrayList<OnActivityResultListener> toremove = new ArrayList<OnActivityResultListener>();
		
		// Handled listeners are removed after the loop, because removing them while iterating
		// would throw ConcurrentModificationException. A listener returning true is notified only
		// once.
		for (OnActivityResultListener l : mOnActivityResultListeners) {
			if (l.onActivityResultReceived(requestCode, resultCode, data)) {
				toremove.add(l);
			}
		}

		for (OnActivityResultListener l : toremove) {
			mOnActivityResultListeners.remove(l);
		}
	}

	@Override
	public void onBackPressed() {

		// here we obtain the information about the hardware back button pressed

		mOnBackPressed = true;
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// adapt the layout if rotate screen, newConfig.orientation specifies the new orientation

		determineContentWidth(newConfig.orientation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any content is set. setContentView is only called after onCreate's super
		// call, so this order holds for subclasses.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();

		// With no extras, both origin flags stay false and the clear task receivers never quit.
		if (extras != null) {
			mHasWidgetOrigin = extras.getBoolean(INTENT_FLAG_WIDGET_ORIGIN, false);
			mHasShortcutOrigin = extras.getBoolean(INTENT_FLAG_SHORTCUT_ORIGIN, false);
		}

		// Logging is switched on only for debuggable builds.
		LogWrapper.setLogEnabled(ReleaseInfo.getInstance(this).isDebuggable());
	
		// register new broadcast receiver to make the activity end itself when a
		// clear task request was sent
		IntentFilter intentFilterWidget = new IntentFilter();
		intentFilterWidget.addAction(ACTION_CLEAR_TASK_WIDGET);

		mClearWidgetTaskBroadcastReceicer = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent aClearTaskIntent) {
				// The broadcast reaches every registered activity, including the sender. Each one
				// quits only if it carries the matching origin.
				if (mHasWidgetOrigin) {
					quitApplication();
				}
			}
		};

		registerReceiver(mClearWidgetTaskBroadcastReceicer, intentFilterWidget);

		IntentFilter intentFilterShortcut = new IntentFilter();
		intentFilterShortcut.addAction(ACTION_CLEAR_TASK_SHORTCUT);

		mClearShortcutTaskBroadcastReceicer = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent aClearTaskIntent) {

				if (mHasShortcutOrigin) {
					quitApplication();
				}
			}
		};

		registerReceiver(mClearShortcutTaskBroadcastReceicer, intentFilterShortcut);
	}

	@Override
	protected void onDestroy() {

		// Receivers are unregistered before super.onDestroy(). The null checks cover a failure in
		// onCreate before registration.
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

		// deactivate the localisation of application as long as the current activity is paused
		LocationHelper.getInstance(this).deactivate();

		// Pausing after finish() or after our own startActivity is expected navigation. Only any
		// other pause counts as a home press, so clearing mNewActivityIsStarted anywhere else
		// would close the task on normal navigation.
		if (!isFinishing()) {

			if (!this.mNewActivityIsStarted) {
				onHomeButtonPressed();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// activate the localization of the application as soon as the current activity gains focus
		LocationHelper.getInstance(this).activate();

		// These flags describe only the current foreground stay. Resetting them here keeps a
		// return from a child activity from looking like a later home press.
		this.mNewActivityIsStarted = false;
		this.mOnBackPressed = false;
		this.mOnHomePressed = false;
	}

	public boolean removeOnActivityResultListener(OnActivityResultListener listener) {
		return mOnActivityResultListeners.remove(listener);
	}

	public void setBackgroundDrawable(Drawable drawable) {

		View background = findViewById(R.id.contentBackground);

		background.setBackgroundDrawable(drawable);
	}
	
	public void setBgColor(int color) {

		View background = findViewById(R.id.contentBackground);

		background.setBackgroundColor(color);
	}

	/**
	 * Final, so every activity uses the customizable scaffold. The given layout is inflated into
	 * its content area, not used as the root.
	 */
	@Override
	public final void setContentView(int resourceId) {

		// each apps layout is built by the same scaffold, which can be customized
		super.setContentView(Customizer.getApplicationLayout(this));

		// add a listener to intercept first touch on window
		// useful for handling keyboard views
		((LinearLayout) findViewById(R.id.window)).setOnTouchListener(new View.OnTouchListener() {
			// Returns false when no listener is set, so the touch keeps propagating normally.
			public boolean onTouch(View v, MotionEvent event) {
				boolean retValue = false;
				if (BaseActivity.this.mWindowOnTouchListener != null) {
					retValue = BaseActivity.this.mWindowOnTouchListener.onTouch(v);
				}
				return retValue;
			}
		});

		// set a listener which is called when soft keyboard is hidden
		((CustomLinearLayout) findViewById(R.id.contentWrapper)).setOnKeyboardHideListener(new OnKeyboardHideListener() {

			@Override
			public void onKeyboardHide() {

				if (BaseActivity.this.mOnKeyboardHideListener != null) {
					BaseActivity.this.mOnKeyboardHideListener.onKeyboardHide();
				}
			}
		});

		mTitleBar = (LinearLayout) findViewById(R.id.titleBar);
		mFeatureBar = (LinearLayout) findViewById(R.id.featureBar);
		mFeatureBarDivider = (LinearLayout) findViewById(R.id.featureBarDivider);

		mContentDivider = (LinearLayout) findViewById(R.id.contentDivider);
		mContentDividerShadow = (LinearLayout) findViewById(R.id.contentDividerShadow);

		mContentLayout = (FrameLayout) findViewById(R.id.contentArea);

		// add the layout which was passed as parameter
		View view = View.inflate(this, resourceId, null);
		// The orientation-dependent width is applied only after the child is added, and again on
		// each configuration change.
		mContentLayout.addView(view);

		// set the layout properly according the orientation 
		determineContentWidth(getResources().getConfiguration().orientation);
	}

	@Override
	public void setDialogToDismiss(Dialog dialog) {
		// Only one dialog is tracked. A new call replaces the previous one, which then is not
		// dismissed by quitApplication.
		this.mDialogToDismiss = dialog;

	}

	/**
	 * Sets the feature view, which is located under the title area
	 */
	public final void setFeatureView(View view) {

		// Before setContentView this silently does nothing.
		if (mFeatureBar != null) {

			mFeatureBar.removeAllViews();

			// Passing null hides both the bar and its divider. Otherwise the view fills the bar.
			if (view == null) {
				mFeatureBar.setVisibility(View.GONE);
				mFeatureBarDivider.setVisibility(View.GONE);
			} else {
				mFeatureBarDivider.setVisibility(View.VISIBLE);
				mFeatureBar.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mFeatureBar.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setOnKeyboardHideListener(OnKeyboardHideListener listener) {
		this.mOnKeyboardHideListener = listener;

	}

	/**
	 * For most of the time, title will be a plain text
	 */
	public final void setTitle(int title) {
		setTitle(getString(title));
	}

	/**
	 * For most of the time, title will be a plain text
	 */
	public final void setTitle(String title) {
		setTitleView(createTitleView(title, false));
	}

	/**
	 * Sets the title bar view.
	 */
	public final void setTitleView(View titleView) {

		// Before setContentView this does nothing. A null view hides the title bar.
		if (mTitleBar != null) {

			mTitleBar.removeAllViews();

			if (titleView == null) {
				mTitleBar.setVisibility(View.GONE);
			} else {
				mTitleBar.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mTitleBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sets the listener
	 */
	public void setWindowOnTouchListener(WindowOnTouchListener listener) {
		this.mWindowOnTouchListener = listener;
	}

	/**
	 * Enables the loading dialog.
	 */
	public void showSyncDialog(final boolean enableDialog) {

		// Posted to the UI thread, so this may be called from background threads.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (enableDialog) {
					findViewById(R.id.loadingProgressDialog).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.loadingProgressDialog).setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Shows the inverse loading dialog, or hides both loading dialogs.
	 */
	public void showSyncDialogInverse(final boolean enableDialog) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (enableDialog) {
					findViewById(R.id.loadingProgressDialogInverse).setVisibility(View.VISIBLE);
				} else {
					// Hiding clears both progress views. Showing affects only the inverse one.
					findViewById(R.id.loadingProgressDialog).setVisibility(View.GONE);
					findViewById(R.id.loadingProgressDialogInverse).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Marks the coming onPause as our own navigation. It also copies the origin flag onto the
	 * intent, so the whole chain of activities reacts to the same clear task broadcast.
	 */
	@Override
	public void startActivity(Intent intent) {

		// adjust flag, we start a new activity
		mNewActivityIsStarted = true;

		// we pass this information onto the next activity
		if (mHasWidgetOrigin) {
			// Only one flag is passed on, with widget taking precedence, matching
			// onHomeButtonPressed.
			intent.putExtra(INTENT_FLAG_WIDGET_ORIGIN, true);
		} else if (mHasShortcutOrigin) {
			intent.putExtra(INTENT_FLAG_SHORTCUT_ORIGIN, true);
		}

		super.startActivity(intent);
	}

	/**
	 * Same bookkeeping as startActivity. Without it, starting an activity for a result would
	 * trigger onHomeButtonPressed.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// adjust flag, we start a new activity
		mNewActivityIsStarted = true;

		// we pass this information onto the next activity
		if (mHasWidgetOrigin) {
			intent.putExtra(INTENT_FLAG_WIDGET_ORIGIN, true);
		} else if (mHasShortcutOrigin) {
			intent.putExtra(INTENT_FLAG_SHORTCUT_ORIGIN, true);
		}

		super.startActivityForResult(intent, requestCode);
	}
}
