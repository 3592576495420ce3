/*
 * Shows a terms-of-use confirmation screen that returns RESULT_OK or RESULT_CANCELED to its
 * caller. The confirm button starts disabled and is enabled only while the checkbox is ticked, and
 * tapping the text opens the terms link in a browser.
 */
package de.lanteto.android.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;

public class ConfirmAnbActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * AccountChooserActivity passes this to startActivityForResult and matches it in
	 * onActivityResult to recognise this screen's answer.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 10;

	private CheckBox mCheckTermsOfUse;

	private Button mNegativeButton;

	private Button mPositiveButton;

	private void openTermsOfUse() {
		final Intent browserIntent =
				new Intent("android.intent.action.VIEW", Uri.parse(Customizer.getPortalLinks().getTermOfServiceLink()));
		startActivity(browserIntent);
	}

	@Override
	public final void onClick(final View v) {

		// finish() follows for any view passed in; only the two buttons set a result before it.
		if (v.equals(this.mPositiveButton)) {
			setResult(Activity.RESULT_OK);
		} else if (v.equals(this.mNegativeButton)) {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.confirm_anb);

		this.setTitle(this.getString(R.string.ConfirmANBTitle));
		final TextView textToPress = (TextView) this.findViewById(R.id.ratingTermsOfUseText);
		this.mPositiveButton = (Button) this.findViewById(R.id.confirmANBPositiveButton);
		this.mPositiveButton.setOnClickListener(this);
		// Stays disabled until the checkbox is ticked, so RESULT_OK can only come after the user
		// agrees.
		this.mPositiveButton.setEnabled(false);

		this.mNegativeButton = (Button) this.findViewById(R.id.confirmANBNegativeButton);
		this.mNegativeButton.setOnClickListener(this);

		textToPress.setText(de.lanteto.android.R.string.ConfirmANBText);
		textToPress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openTermsOfUse();
			}
		});

		this.mCheckTermsOfUse = (CheckBox) this.findViewById(R.id.termsOfUseCheckBox);
		// Starts unticked to match the disabled confirm button; the listener below keeps the two
		// in step on every tap.
		this.mCheckTermsOfUse.setChecked(false);
		this.mCheckTermsOfUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				if (ConfirmAnbActivity.this.mCheckTermsOfUse.isChecked()) {
					ConfirmAnbActivity.this.mPositiveButton.setEnabled(true);
				} else {
					ConfirmAnbActivity.this.mPositiveButton.setEnabled(false);
				}
			}
		});
	}
}
