/*
 * Presents one screen that switches between registering a new account and logging in, checks the
 * form locally, and hands the input to the LantetoUser singleton. onCreate binds the views and
 * listeners, then sets mStatus to registration mode and calls setContent, which shows or hides
 * fields for the current mode. The main button runs checkForm and, only if that passes,
 * commitLoginRegisterForm, which opens a progress dialog and starts a login or registration with a
 * UserListener callback. Success shows the returned message in a dialog whose dismiss listener
 * sets RESULT_OK and finishes the activity. Failures show the message and keep the form open.
 */
package de.lanteto.android.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.user.UserListener;

/**
 * This Activity is showing the basic UI components for an Account Registration and Login.<br>
 * <p>
 * It toggles between the registration form and the login form.
 * 
 * @see AccountUtils
 */
public class LantetoRegistrationLoginActivity extends BaseActivity implements View.OnClickListener {

    public static final int ACTIVITY_REQUEST_CODE = 7;
    private static final String LOG_TAG = LantetoRegistrationLoginActivity.class
            .getSimpleName();
    /**
     * mStatus holds one of these two values. The register/login link flips between them, and
     * setContent, checkForm and commitLoginRegisterForm each branch on the current one.
     */
    private static final int STATUS_LOGIN = 1;

    private static int STATUS_REGISTER = 0;

    private CheckBox mCheckShowPassword;
    private CheckBox mCheckTermsOfUse;
    private TextView mForgotPasswordLink;
    /**
     * Built in onCreate and attached to the login success dialog, so the result is set only once
     * the user closes that message.
     */
    private DialogInterface.OnDismissListener mLoginSuccessfullDismissListener;
    private ProgressDialog mProgressDialog;
    private Button mRegisterLoginButton;
    private DialogInterface.OnDismissListener mRegistrationSuccessfullDismissListener;
    /**
     * Current mode of the screen. onCreate sets it to STATUS_REGISTER before the first setContent
     * call.
     */
    private int mStatus = 0;
    private EditText mUserEmailField;
    private EditText mUserNameField;
    private EditText mUserPasswordField;
    private EditText mUserPasswordRepeatField;

    /**
     * Shared click handler for the main button and the show-password box. The terms-of-use box is
     * also routed here but matches neither branch.
     */
    @Override
    public final void onClick(View view) {
        if (view == mRegisterLoginButton) {
            // Nothing is sent unless checkForm passes. On failure, checkForm has already shown the
            // error dialog.
            if (checkForm()) {
                commitLoginRegisterForm();
            }

        } else if (view == mCheckShowPassword) {
            // A null transformation shows the typed characters. Both password fields are switched
            // together so the repeat field always matches the first.
            if (mCheckShowPassword.isChecked()) {
                mUserPasswordField.setTransformationMethod(null);
                mUserPasswordRepeatField.setTransformationMethod(null);
            } else {
                mUserPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mUserPasswordRepeatField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);

        setTitle(getString(R.string.registrationTitle));

        // Set text fields
        mUserNameField = ((EditText) findViewById(R.id.userName));
        // Prefills the name field with the stored username when the user singleton has one.
        if (LantetoUser.getInstance(this).getUsername() != null) {
            mUserNameField.setText(LantetoUser.getInstance(this).getUsername());
        }

        mUserEmailField = ((EditText) findViewById(R.id.userEmail));
        mUserPasswordField = ((EditText) findViewById(R.id.userPassword));
        mUserPasswordRepeatField = ((EditText) findViewById(R.id.userPasswordRepeat));

        // Set Show Password Check Box
        mCheckShowPassword = (CheckBox) findViewById(R.id.showPassword);
        mCheckShowPassword.setOnClickListener(this);

        // Set Register Login Button
        mRegisterLoginButton = (Button) findViewById(R.id.registerLoginButton);
        mRegisterLoginButton.setOnClickListener(this);

        // Set Term of Use Check Box
        mCheckTermsOfUse = (CheckBox) findViewById(R.id.termsOfUseCheckBox);
        mCheckTermsOfUse.setOnClickListener(this);

        // Set Term of Use Text
        TextView termsOfUseHyperLink = (TextView) findViewById(R.id.termsOfUseHyperLink);
        // The link text is underlined across its whole length so it reads as a hyperlink.
        SpannableString content = new SpannableString("Nutzungsbedingungen");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        termsOfUseHyperLink.setText(content);
        termsOfUseHyperLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the terms-of-service address from Customizer in whichever app handles
                // ACTION_VIEW for that URI.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Customizer
                        .getPortalLinks().getTermOfServiceLink()));
                startActivity(i);
            }
        });

        // Set Register | Registered User Link
        TextView registerLoginLink = (TextView) findViewById(R.id.registerLoginLink);
        registerLoginLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the mode and redraws. setContent changes only hints, visibility and
                // labels, so typed values survive the switch.
                if (mStatus == STATUS_LOGIN) {
                    mStatus = STATUS_REGISTER;
                } else {
                    mStatus = STATUS_LOGIN;
                }
                setContent();
            }
        });

        mForgotPasswordLink = (TextView) findViewById(R.id.forgotPasswordLink);
        SpannableString link = new SpannableString("Passwort vergessen ?");
        link.setSpan(new UnderlineSpan(), 0, link.length(), 0);
        mForgotPasswordLink.setText(link);
        mForgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LantetoRegistrationLoginActivity.this, ForgotPasswordActivity.class);
                // The trimmed name field is passed as the email extra only when it is not blank,
                // so a blank field adds no extra at all.
                if (!mUserNameField.getText().toString().trim().equals("")) {
                    intent.putExtra("intentExtraEmail", mUserNameField
                            .getText().toString().trim());
                }
                startActivity(intent);
            }
        });

        // Returns RESULT_OK with true under intentExtraUserLoginSuccessful, so a caller started
        // for result can tell a login apart from a registration, which returns no data.
        mLoginSuccessfullDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent i = new Intent();
                i.putExtra("intentExtraUserLoginSuccessful", true);
                setResult(RESULT_OK, i);
                finish();

            }
        };

        // Registration success returns RESULT_OK with a null data intent and closes the screen.
        mRegistrationSuccessfullDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                setResult(RESULT_OK, null);
                finish();
            }
        };

        // This must run after every view above is bound, because setContent dereferences those
        // fields. The screen therefore opens in registration mode.
        mStatus = STATUS_REGISTER;
        setContent();
    }

    /**
     * Checks the visible fields for the current mode. It shows the first error found in a message
     * dialog and returns false, or returns true if there is none. Values are trimmed first, so
     * input of only spaces counts as empty.
     */
    private boolean checkForm() {
        boolean stillOk = true;
        String errorMessage = null;
        if (mStatus == STATUS_REGISTER) {
            String username = mUserNameField.getText().toString().trim();
            String email = mUserEmailField.getText().toString().trim();
            String password = mUserPasswordField.getText().toString().trim();
            String passwordCheck = mUserPasswordRepeatField.getText().toString().trim();

            errorMessage = null;
            // The order decides which message wins: empty fields first, then the username, then
            // the email, and the terms box only when all of these passed. Example: a valid
            // username with an empty repeat field reports the incomplete-input message even if the
            // terms box is unchecked.
            if (username.equals("") || email.equals("") || password.equals("")
                    || passwordCheck.equals("")) {
                errorMessage = "Bitte vervollständige Deine Eingabe";
            } else {
                if (!AccountUtils.validateUsername(username)) {
                    errorMessage = "Ungültiger Benutzername";
                } else {
                    if (!AccountUtils.validateEmail(email)) {
                        errorMessage = "Ungültige E-Mail-Adresse";
                    }
                }
            }

            if (errorMessage == null) {
                if (!mCheckTermsOfUse.isChecked()) {
                    errorMessage = "Bitte akzeptiere unsere Nutzungsbedingungen";
                }
            }
        } else if (mStatus == STATUS_LOGIN) { // STATUS_LOGIN
            String usernameOrEmail = mUserNameField.getText().toString().trim();
            // The login check starts from the invalid-input message. It clears it only when the
            // trimmed text is non-empty and passes either the email or the username check, so
            // either form is accepted.
            errorMessage = "Ungültige E-Mail-Adresse oder Benutzername";
            if (usernameOrEmail.equals("")) {
                errorMessage = "Bitte vervollständige Deine Eingabe";
            } else if (AccountUtils.validateEmail(usernameOrEmail)
                    || AccountUtils.validateUsername(usernameOrEmail)) {
                errorMessage = null;
            }
        }

        // Any message set above is shown with no dismiss listener, so closing it leaves the form
        // unchanged.
        if (errorMessage != null) {
            showMessageDialog(errorMessage, null);
            stillOk = false;
        }

        return stillOk;
    }

    /**
     * Sends the form for the current mode through LantetoUser. It is called only after checkForm
     * has passed.
     */
    private void commitLoginRegisterForm() {

        // Username and password are read for both modes and trimmed in the same way as in
        // checkForm.
        mUserNameField = ((EditText) findViewById(R.id.userName));
        String username = mUserNameField.getText().toString().trim();
        String password = mUserPasswordField.getText().toString().trim();

        if (mStatus == STATUS_LOGIN) {

            // The dialog is kept in mProgressDialog so each callback can close it before showing
            // any message.
            mProgressDialog = CustomDialog.showProgressDialog("Anmelden", "Bitte warten...", null,
                    LantetoRegistrationLoginActivity.this, false);

            LantetoUser.getInstance(this).login(username, password, new UserListener() {

                @Override
                public void onSuccess(String message) {
                    // Every callback path closes the progress dialog first, through
                    // dismissProgressDialog.
                    dismissProgressDialog();
                    showMessageDialog(message, mLoginSuccessfullDismissListener);
                }

                @Override
                public void onError(int errorCode, String message) {
                    dismissProgressDialog();
                    switch (errorCode) {
                        // An account still waiting for activation goes to DoubleOptInActivity,
                        // carrying the message, instead of showing a dialog. Every other error
                        // code just shows the message.
                        case LoginQuery.USER_STATUS_ACTIVATION_PENDING_ERROR:
                            Intent intent = new Intent();
                            intent.setClass(LantetoRegistrationLoginActivity.this, DoubleOptInActivity.class);
                            intent.putExtra("intentExtraMessage", message);
                            startActivity(intent);
                            break;
                        default:
                            showMessageDialog(message, null);
                            break;
                    }
                }
            });

        } else if (mStatus == STATUS_REGISTER) {

            mProgressDialog = CustomDialog.showProgressDialog("Registrieren", "Bitte warten...",
                    null, LantetoRegistrationLoginActivity.this, false);
            
            // Email and the repeated password are read only in this branch, since the login form
            // hides those fields.
            String email = mUserEmailField.getText().toString().trim();
            String passwordRepeat = mUserPasswordRepeatField.getText().toString().trim();
            LantetoUser.getInstance(this).register(username, email, password, passwordRepeat, new UserListener() {

                @Override
                public void onSuccess(String message) {
                    dismissProgressDialog();
                    // Closing this success message finishes the activity through
                    // mRegistrationSuccessfullDismissListener. An error shows only the message and
                    // leaves the form open for another attempt.
                    showMessageDialog(message, mRegistrationSuccessfullDismissListener);
                }

                @Override
                public void onError(int errorCode, String message) {
                    dismissProgressDialog();
                    showMessageDialog(message, null);
                }
            });

        }
    }

    /**
     * The dismissal is posted with runOnUiThread, so it runs on the UI thread whichever thread
     * invokes the listener. The null check covers a call made before any progress dialog was
     * created.
     */
    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Switches the shared layout between modes. Registration shows the email, repeat and terms
     * views and hides the forgot-password link, while login does the reverse. The toggle link
     * always names the other mode, and the button label is the same in both.
     */
    private void setContent() {

        if (mStatus == STATUS_REGISTER) {

            // Set Registration Content
            TextView mainTitle = (TextView) findViewById(R.id.registerOrLoginHeadline);
            mainTitle.setText(getString(R.string.registerRegisterLabel));

            mUserNameField.setHint(getString(R.string.registerRegisterUsernameFieldHintText));
            mUserEmailField.setHint(getString(R.string.registerEmailFieldHintText));

            mUserEmailField.setVisibility(View.VISIBLE);
            mUserPasswordRepeatField.setVisibility(View.VISIBLE);
            findViewById(R.id.termsOfUseCheckBox).setVisibility(View.VISIBLE);
            findViewById(R.id.termsOfUseText).setVisibility(View.VISIBLE);
            findViewById(R.id.termsOfUseHyperLink).setVisibility(View.VISIBLE);

            SpannableString content = new SpannableString(
                    getString(R.string.registerToogleLoginHyperLinkText));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            ((TextView) findViewById(R.id.registerLoginLink)).setText(content);

            mForgotPasswordLink.setVisibility(View.GONE);

            mRegisterLoginButton.setText(getString(R.string.registerSendButtonLabel));

        } else if (mStatus == STATUS_LOGIN) {

            // Set Login Content
            TextView mainTitle = (TextView) findViewById(R.id.registerOrLoginHeadline);
            mainTitle.setText(getString(R.string.registerLoginLabel));
            mUserNameField.setHint(getString(R.string.registerLoginUsernameFieldHintText));

            mUserPasswordField.setHint(getString(R.string.registerPasswordFieldHintText));

            mUserEmailField.setVisibility(View.GONE);
            mUserPasswordRepeatField.setVisibility(View.GONE);
            findViewById(R.id.termsOfUseCheckBox).setVisibility(View.GONE);
            findViewById(R.id.termsOfUseText).setVisibility(View.GONE);
            findViewById(R.id.termsOfUseHyperLink).setVisibility(View.GONE);

            SpannableString content = new SpannableString(
                    getString(R.string.registerToogleRegisterHyperLinkText));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            ((TextView) findViewById(R.id.registerLoginLink)).setText(content);

            mForgotPasswordLink.setVisibility(View.VISIBLE);

            mRegisterLoginButton.setText(getString(R.string.registerSendButtonLabel));
        }

    }

    /**
     * Puts the message into a Bundle under the key "message" for CustomDialog. A null listener
     * means closing the dialog triggers nothing further.
     */
    private void showMessageDialog(String message, DialogInterface.OnDismissListener listener) {
        Bundle messageBundle = new Bundle();
        messageBundle.putString("message", message);
        CustomDialog.showDialog(LantetoRegistrationLoginActivity.this, messageBundle, null, listener);
    }
}
