/*
 * Lets a user submit an email address to extend account activation. The screen shows an optional
 * message from the starting intent and pre-fills the field with the stored user email. It checks
 * the trimmed input locally and calls LantetoUser.extendActivation only when the input is
 * non-empty and a valid email. The server's message is then shown in a dialog on success or error.
 */
package de.lanteto.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.user.UserListener;
import de.lanteto.android.views.CustomButton;

/**
 * The double opt in activity is used to enter an valid confirmed email address in order to
 * re-establish the account activation state.
 *
 */
public class DoubleOptInActivity extends BaseActivity {

    /**
     * Intent extra key used to transfer a message to the activity
     * for display purposes.
     */
    public static final String INTENT_EXTRA_MESSAGE = "intentExtraMessage";

    /**
     * Read again on each submit click, so edits made after pre-filling are what gets sent.
     */
    private EditText mEmailEditText;

    private void showMessageDialog(final String message) {
        final Bundle messageBundle = new Bundle();
        messageBundle.putString("message", message);
        CustomDialog.showDialog(DoubleOptInActivity.this, messageBundle, null, null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.double_opt_in_activity);
        setTitle("Registrierung");

        // get message and initialize ui
        final Intent startIntent = getIntent();
        // ForgotPasswordActivity passes the server message here; without the extra the message
        // view is left unchanged.
        final String optinText = startIntent.getStringExtra(INTENT_EXTRA_MESSAGE);
        if (optinText != null) {
            TextView textView = (TextView) findViewById(R.id.DoubleOptInMessage);
            textView.setText(optinText);
        }

        mEmailEditText = (EditText) findViewById(R.id.DoubleOptInEmail);
        final LantetoUser user = LantetoUser.getInstance(this);
        // May be null when no email is stored, in which case the field keeps what the layout gave
        // it.
        final String email = user.getEmail();
        if (email != null) {
            mEmailEditText.setText(email);
        }

        final CustomButton doubleOptInButton = (CustomButton) findViewById(R.id.DoupleOptInSubmitButton);

        doubleOptInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final String userEmailAddress = mEmailEditText.getText().toString().trim();

                String errorMessage = null;

                if (userEmailAddress.equals("")) {
                    errorMessage = "Bitte vervollständige Deine Eingabe";
                } else {
                    final boolean isValidEmail = AccountUtils.validateEmail(userEmailAddress);
                    if (!isValidEmail) {
                        errorMessage = "Ungültige E-Mail-Adresse";
                    }
                }

                // Validation errors are shown locally and no request is made.
                if (errorMessage != null) {
                    final Bundle messageBundle = new Bundle();
                    messageBundle.putString("message", errorMessage);
                    CustomDialog.showDialog(DoubleOptInActivity.this, messageBundle, null, null);
                } else {
                    // Both outcomes only show the returned message and keep the screen open,
                    // unlike ForgotPasswordActivity, which finishes after a success dialog.
                    LantetoUser.getInstance(DoubleOptInActivity.this).extendActivation(userEmailAddress, new UserListener() {

                        @Override
                        public void onError(int errorCode, String message) {
                            showMessageDialog(message);
                        }

                        @Override
                        public void onSuccess(String message) {
                            showMessageDialog(message);
                        }
                    });
                }
            }
        });
    }
}
