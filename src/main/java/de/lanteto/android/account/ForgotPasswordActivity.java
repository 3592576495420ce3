/*
 * Requests a password reset for a username or email. The field is pre-filled from the starting
 * intent extra or, failing that, from the stored user email. A submit is sent through
 * LantetoUser.requestPassword only when the trimmed input passes either the email or the username
 * check. Errors show a dialog, except USER_STATUS_ACTIVATION_PENDING_ERROR, which opens
 * DoubleOptInActivity with the server message; after a success, dismissing the dialog closes the
 * screen.
 */
package de.lanteto.android.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.user.UserListener;
import de.lanteto.android.views.CustomButton;

/**
 * Forget the password and trigger the process that initially assigns
 * a new password to the account in order to login again.
 */
public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Intent extra key used to transfer the user name or email address
     * to the activity for initial display purposes.
     */
    public static final String INTENT_EXTRA_EMAIL_OR_USERNAME = "intentExtraEmail";

    /**
     * Holds either an email or a username; the same text is validated both ways on submit.
     */
    private EditText mEmailOrUsernameEditText;

    private void showMessageDialog(final String message, final DialogInterface.OnDismissListener listener) {
        final Bundle messageBundle = new Bundle();
        messageBundle.putString("message", message);
        CustomDialog.showDialog(ForgotPasswordActivity.this, messageBundle, null, listener);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password_activity);
        setTitle("Passwort vergessen");

        mEmailOrUsernameEditText = (EditText) findViewById(R.id.ForgotPasswordEmailOrUsername);

        final Intent startIntent = getIntent();
        // The intent extra takes precedence over the stored email, and despite the key name
        // "intentExtraEmail" it may carry a username.
        String email = (String) startIntent.getStringExtra(INTENT_EXTRA_EMAIL_OR_USERNAME);
        if (email == null) {
            final LantetoUser user = LantetoUser.getInstance(this);
            email = user.getEmail();
        }

        // With neither source set, the field keeps its layout content.
        if (email != null) {
            mEmailOrUsernameEditText.setText(email);
        }

        final CustomButton forgotPasswordButton = (CustomButton) findViewById(R.id.ForgotPasswordSubmitButton);

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final String userName = mEmailOrUsernameEditText.getText().toString().trim();

                String errorMessage = null;

                // Trimming makes whitespace-only input count as empty.
                if (userName.equals("")) {
                    errorMessage = "Bitte vervollständige Deine Eingabe";
                } else {
                    final boolean isValidEmail = AccountUtils.validateEmail(userName);
                    final boolean isValidUserName = AccountUtils.validateUsername(userName);

                    if (!isValidEmail && !isValidUserName) {
                        errorMessage = "Ungültige E-Mail-Adresse oder Benutzername";
                    }
                }

                if (errorMessage != null) {
                    final Bundle messageBundle = new Bundle();
                    messageBundle.putString("message", errorMessage);
                    CustomDialog.showDialog(ForgotPasswordActivity.this, messageBundle, null, null);
                } else {
                    LantetoUser.getInstance(ForgotPasswordActivity.this).requestPassword(userName, new UserListener() {

                        @Override
                        public void onError(int errorCode, String message) {

                            // USER_STATUS_ACTIVATION_PENDING_ERROR leads to DoubleOptInActivity
                            // with the server message, while this screen stays open beneath it;
                            // every other code only shows the message.
                            switch (errorCode) {
                                case ForgotPasswordQuery.USER_STATUS_ACTIVATION_PENDING_ERROR:
                                    final Intent startIntent = new Intent();
                                    startIntent.setClass(ForgotPasswordActivity.this, DoubleOptInActivity.class);
                                    startIntent.putExtra(DoubleOptInActivity.INTENT_EXTRA_MESSAGE, message);
                                    startActivity(startIntent);
                                    break;
                                default:
                                    showMessageDialog(message, null);
                            }
                        }

                        @Override
                        public void onSuccess(String message) {
                            // finish() waits for the dialog's dismissal, so the user reads the
                            // message before the screen closes.
                            showMessageDialog(message, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
