/*
 * Pages through a series of images, supplied by the Customizer splash configuration, and reports
 * the outcome to the calling activity. The result intent's "splashAccepted" extra starts as false
 * and becomes true only through accept(), which the Close button or the options menu item calls.
 * The Next and Back buttons decide what to do from their current label, which showPage sets
 * according to the position of the page. On the first start it also launches the Info activity a
 * single time.
 */
package de.lanteto.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

public class Splash extends BaseActivity implements View.OnClickListener {

  private final static String LOG_TAG = Splash.class.getSimpleName();

  private Button mSplashAcceptButton;
  private Button mNextButton;
  private Button mBackButton;
  private ImageView mViewPageImage;
  private int mPageIndex;
  private int mMaxPages;
  private int[] mPageImage;
  private int[] mPageImageGravity;

  private MenuItem mAcceptMenuItem = null;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_lanteto);

    // default is not accepted
    setResult(false);

    setContentView(Customizer.getSplashConfiguration().getContentView());
    mPageImage = Customizer.getSplashConfiguration().getPageImageResourceIds();
    LogWrapper.d(LOG_TAG, "mPageImage.length is " + mPageImage.length);
    mPageImageGravity = Customizer.getSplashConfiguration().getPageImageGravityValues();

    // The page count comes from the image array, and mPageImageGravity is indexed by the same page
    // index, so it must have at least as many entries.
    mMaxPages = mPageImage.length;

    mViewPageImage = (ImageView) findViewById(R.id.ivSplashImage);
    mBackButton = (Button) findViewById(R.id.termsBackButton);
    mBackButton.setOnClickListener(this);
    mNextButton = (Button) findViewById(R.id.termsNextButton);
    mNextButton.setOnClickListener(this);
    mNextButton.setVisibility(View.VISIBLE);
    mBackButton.setVisibility(View.VISIBLE);

    mSplashAcceptButton = (Button) findViewById(R.id.termsAcceptButton);
    mSplashAcceptButton.setOnClickListener(this);
    mSplashAcceptButton.setVisibility(View.GONE);

    showPage(0);

    showInfoScreen();
  }

  private void showInfoScreen() {
    Preferences preferences = Preferences.getInstance(this);
    if (preferences.getBoolean("showInfoScreenOnAppStart", true)) {
      // The flag is cleared before Info is started, so Info is shown only on the first start.
      preferences.setBoolean("showInfoScreenOnAppStart", false);

      Intent intent = new Intent();
      intent.setClass(Splash.this, Info.class);
      startActivity(intent);
    }
  }

  private void showPage(int index) {
    // Clamps the index and sets the labels. With three pages, page 0 shows Close/Next, page 1
    // Prior/Next and page 2 Prior/Close on the back and next buttons.
    if (index <= 0) {
      index = 0;
      mNextButton.setText(getString(R.string.SplashButtonNext));
      mBackButton.setText(getString(R.string.SplashButtonClose));
    } else if (index >= mMaxPages - 1) {
      index = mMaxPages - 1;
      mNextButton.setText(getString(R.string.SplashButtonClose));
      mBackButton.setText(getString(R.string.SplashButtonPrior));
    } else {
      mNextButton.setText(getString(R.string.SplashButtonNext));
      mBackButton.setText(getString(R.string.SplashButtonPrior));
    }

    mPageIndex = index;
    mViewPageImage.setImageResource(mPageImage[index]);
    LinearLayout linLayout = (LinearLayout) findViewById(R.id.llSplashButtons);
    // Each page has its own gravity for the button bar.
    linLayout.setGravity(mPageImageGravity[index]);
  }

  @Override
  public final void onPause() {
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
  }

  private void accept() {
    setResult(true);

    finish();
  }

  @Override
  public final void onClick(View view) {
    if (view.equals(mNextButton) || view.equals(mBackButton)) {
      String tempText = ((Button) view).getText().toString();
      // Anything other than Next or Prior means Close, so the back button on the first page also
      // accepts.
      if (tempText.equals(getString(R.string.SplashButtonNext))) {
        showPage(mPageIndex + 1);
      } else if (tempText.equals(getString(R.string.SplashButtonPrior))) {
        showPage(mPageIndex - 1);
      } else {
        accept();
      }
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // only the back key is handled
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Back steps to the previous page; on the first page it finishes without accepting, so the
        // result stays false.
        if (mPageIndex > 0) {
          showPage(mPageIndex - 1);
        } else {
          finish();
        }
        return true;
    }
    // For any other key, super is called but false is returned whatever super returned.
    super.onKeyDown(keyCode, event);
    return false;
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    // onOptionsItemSelected recognises this item by reference.
    mAcceptMenuItem = menu.add("Schließen");

    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (item == mAcceptMenuItem) {
      accept();
      return true;
    } else {
      return false;
    }
  }

  /**
   * The result code is always RESULT_OK; whether the splash was accepted is carried only in the
   * boolean extra.
   */
  private void setResult(boolean accepted) {
    Intent intent = new Intent();
    intent.putExtra("splashAccepted", accepted);
    setResult(RESULT_OK, intent);
  }

}
