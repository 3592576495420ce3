package de.lanteto.android.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.facebook.FacebookApplicationBuilder;
import de.lanteto.android.facebook.FacebookHandler;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.user.UserListener;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.views.CustomButton;

/**
 * Lets the user log in with either Facebook or a lanteto account. It finishes with RESULT_OK only
 * when one of the two paths succeeds.
 */
public class AccountChooserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code to identify activity result when activity is called for
	 * result.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 8;

	private static final String LOG_TAG = "AccountChooserActivity";

	private ProgressDialog mProgressDialog;

	private Button mFacebookButton;

	private CustomButton mLantetoButton;

	private void dismissProgressDialog() {
		// Posted to the UI thread so it can be called from the login listener. The null check
		// covers the case where no progress dialog was ever shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (AccountChooserActivity.this.mProgressDialog != null) {
					AccountChooserActivity.this.mProgressDialog.dismiss();
				}
			}
		});
	}

	private void showMessageDialog(final String message, final DialogInterface.OnDismissListener listener) {
		final Bundle messageBundle = new Bundle();
        messageBundle.putString("message", message);
        CustomDialog.showDialog(AccountChooserActivity.this, messageBundle, null, listener);
	}

	/**
	 * Callback method for activities that were called by this activity with the
	 * expectation of a result. Methods used by other activities to return their
	 * results.
	 * 
	 * @param requestCode The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode The integer result code returned by the child activity
	 *            through its setResult().
	 * @param data An Intent, which can return result data to the caller
	 *            (various data can be attached to Intent "extras").
	 */
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    switch (requestCode) {
			// Result from LantetoRegistrationLoginActivity, which is started with its request code below.
			// Only success is passed on; a cancel leaves the chooser open.
			case LantetoRegistrationLoginActivity.ACTIVITY_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					setResult(resultCode, data);
					finish();
				}
				break;
			case 9:
				// Results under request code 9 are handed to the Facebook handler's authorization
				// callback.
				final FacebookHandler facebookHandler =
						FacebookApplicationBuilder.getFacebookHandlerSingleton(this, FacebookApplicationBuilder
								.getFacebookSingleton(this), FacebookApplicationBuilder
								.getAsnycFacebookRunnerSingelton(FacebookApplicationBuilder.getFacebookSingleton(this)));
				facebookHandler.authorizeCallback(requestCode, resultCode, data);
				break;
			case ConfirmAnbActivity.ACTIVITY_REQUEST_CODE:
				// The terms were accepted, so the account login proceeds. Declining simply leaves
				// the chooser open.
				if (resultCode == Activity.RESULT_OK) {
					this.mProgressDialog = CustomDialog.showProgressDialog("Anmelden", "Bitte warten...", null, this, false);

					final LantetoUser user = LantetoUser.getInstance(this);

					user.loginWithFacebookAccount(new UserListener() {

						@Override
						public void onError(int errorCode, String message) {
							// A failed login sets RESULT_CANCELED but does not finish. The user
							// can retry or pick the other account type.
							setResult(Activity.RESULT_CANCELED, data);
							dismissProgressDialog();
							showMessageDialog(message, null);
						}

						@Override
						public void onSuccess(String message) {
							dismissProgressDialog();
							// The activity closes only after the success message is dismissed. It
							// returns the extra "intentExtraUserLoginSuccessful" set to true.
							showMessageDialog(message, new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									Intent resultIntent = new Intent();
									resultIntent.putExtra("intentExtraUserLoginSuccessful", true);
									setResult(Activity.RESULT_OK, resultIntent);
									finish();
								}
							});

						}
					});
				}
	    		break;
			default:
				break;
	    }
	}

	@Override
	public final void onClick(final View v) {
		// Facebook login runs first, and on success the terms confirmation is shown. The
		// LantetoUser login then runs in onActivityResult, and only after the terms are accepted.
		if (v == this.mFacebookButton) {
			final FacebookHandler facebookHandler =
					FacebookApplicationBuilder.getFacebookHandlerSingleton(this, FacebookApplicationBuilder
							.getFacebookSingleton(this), FacebookApplicationBuilder
							.getAsnycFacebookRunnerSingelton(FacebookApplicationBuilder.getFacebookSingleton(this)));
			final FacebookHandler facebookHandler2 =
					FacebookApplicationBuilder.getFacebookHandlerSingleton(this, FacebookApplicationBuilder
							.getFacebookSingleton(this), FacebookApplicationBuilder
							.getAsnycFacebookRunnerSingelton(FacebookApplicationBuilder.getFacebookSingleton(this)));
			facebookHandler.login(facebookHandler2.new LoginDialogListener(
					new FacebookHandler.FacebookLoginListener() {
						@Override
						public void onLoginSucceed() {
							LogWrapper.d(LOG_TAG, "onLoginSucceed");
							final Intent intent = new Intent();
							intent.setClass(AccountChooserActivity.this, ConfirmAnbActivity.class);
							startActivityForResult(intent, ConfirmAnbActivity.ACTIVITY_REQUEST_CODE);
						}
					}));
		} else if (v == this.mLantetoButton) {
			final Intent intent = new Intent();
			intent.setClass(this, LantetoRegistrationLoginActivity.class);
			startActivityForResult(intent, LantetoRegistrationLoginActivity.ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		this.setTitle(this.getString(R.string.AccountChooserActivityTitle));
		this.mFacebookButton = (Button) this.findViewById(R.id.facebookButton);
		this.mFacebookButton.setOnClickListener(this);

		this.mLantetoButton = (CustomButton) this.findViewById(R.id.lantetoButton);
		Customizer.labelNewAccountButton(this.mLantetoButton, this);
		this.mLantetoButton.setOnClickListener(this);

        // With "redirectToLantetoLogin" set, the chooser skips straight to the lanteto login
        // form, flagged with "startLogin". Its result still arrives under code 7.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("redirectToLantetoLogin", false)) {
                final Intent intent2 = new Intent();
                intent2.setClass(this, LantetoRegistrationLoginActivity.class);
                intent2.putExtra("startLogin", true);
                startActivityForResult(intent2, LantetoRegistrationLoginActivity.ACTIVITY_REQUEST_CODE);
            }
        }
	}
}
