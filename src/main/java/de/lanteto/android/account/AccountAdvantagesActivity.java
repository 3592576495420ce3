package de.lanteto.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.utils.LogWrapper;

/**
 * Screen listing the account advantages. Its close button opens the account chooser, and whatever
 * the chooser returns is passed straight back to this activity's caller.
 */
public class AccountAdvantagesActivity extends BaseActivity {

	/**
	 * Request code to identify activity result when activity is called for
	 * result.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 11;

	private static final String LOG_TAG = "AccountAdvantagesActivity";

	private Button mCloseButton;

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
	    LogWrapper.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

		// Forwards the chooser's result code and data unchanged and then closes. The caller
		// therefore sees the chooser's outcome, including a cancel.
		setResult(resultCode, data);
		finish();
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration_advantages);
		this.setTitle(this.getString(R.string.registrationInfoTitle));

		final TextView tv = (TextView) this.findViewById(R.id.RegistrationAdvantagesHeadline);
		// The headline string is a format pattern, and the app name from Customizer fills its
		// placeholder.
		tv.setText(String.format(this.getString(R.string.RegistrationAdvantagesHeadline), Customizer.getAppName(this)));

		final TextView tv2 = (TextView) this.findViewById(R.id.RegistrationAdvantagesFavorites);
		tv2.setText(String.format(this.getString(R.string.RegistrationAdvantagesFavorites), Customizer.getAppName(this)));

		this.mCloseButton = (Button) this.findViewById(R.id.closeButton);
		this.mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent();
				intent.setClass(AccountAdvantagesActivity.this, AccountChooserActivity.class);
				// Started for a result so that onActivityResult can relay the chooser's outcome.
				startActivityForResult(intent, AccountChooserActivity.ACTIVITY_REQUEST_CODE);
			}
		});
	}
}
