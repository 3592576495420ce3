/*
 * Lets the user pick one to five stars and write a comment for the entry passed in the intent,
 * sends that as a rating query, and reacts to the server's JSON reply. The send button and a
 * successful login result both lead into commitRating. commitRating checks the input, then either
 * starts the query or asks the user to sign in. onSearchQueryFinished picks a dialog and a dismiss
 * listener from the reply. A success dialog closes the screen, after a Facebook post when that box
 * is ticked. Token errors log the user out and start sign-in again, and an unconfirmed e-mail
 * opens the confirmation screen.
 */
package de.lanteto.android.ratings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.account.AccountChooserActivity;
import de.lanteto.android.account.DoubleOptInActivity;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.facebook.FacebookApplicationBuilder;
import de.lanteto.android.facebook.FacebookHandler;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.user.LantetoUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingActivity extends BaseActivity implements SearchQuery.OnSearchQueryFinishedListener {

    public static final String INTENT_EXTRA_USER_LOGIN_SUCCESSFUL = "intentExtraUserLoginSuccessful";

    // rating view
    private EditText mNewRatingCommentField;
    /**
     * Chosen star count, 1 to 5 once a star is tapped; it stays 0 until then, which commitRating
     * treats as missing input.
     */
    private int      mRatingRatingFieldValue;
    /**
     * Trimmed comment captured when sending; the Facebook post reads the comment field again
     * instead of this value.
     */
    private String   mRatingCommentFieldValue;
    /**
     * Read only when the success dialog is dismissed; hidden in onCreate when the entry's view
     * settings turn off the Facebook like button.
     */
    private CheckBox mRatingPublishViaFacebook;
    // visual
    private Button mNewRatingSendButton;

    // the entry that comes from the result-list activity
    private SearchResultDataItem mSearchResultDataItem;

    // view showing the rating
    private LinearLayout mNewRatingStarsField;
    // stars in the rating view
    private ArrayList<ImageView> mNewRatingStarsFieldStarImages = new ArrayList<ImageView>();

    /**
     * Attached only to the success dialog, so the screen closes with RESULT_OK only after a rating
     * has been accepted or posted on.
     */
    private DialogInterface.OnDismissListener mFinishActivityDismissListener;
    /**
     * Attached to the dialog for invalid-token errors, so sign-in starts again only after the user
     * has read the message.
     */
    private DialogInterface.OnDismissListener mOpenAccountChooserActivityDismissListener;

    /**
     * For the account chooser's request code, the rating is resent only if the returned intent exists and carries the
     * login flag. Otherwise the screen stays open.
     */
    @Override
    protected final void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
        switch (pRequestCode) {
            case AccountChooserActivity.ACTIVITY_REQUEST_CODE:
                // The intent is checked before the flag is read, because a result can arrive
                // without one; in that case nothing is resent.
                if (pData != null
                        && pData.getBooleanExtra(INTENT_EXTRA_USER_LOGIN_SUCCESSFUL, false)) {
                    commitRating();
                }
                break;
            // Facebook authorization results go to the shared handler, and the screen then closes
            // with RESULT_OK whatever the outcome.
            case 9:
                FacebookApplicationBuilder
                    .getFacebookHandlerSingleton(RatingActivity.this,
                        FacebookApplicationBuilder.getFacebookSingleton(RatingActivity.this),
                        FacebookApplicationBuilder.getAsnycFacebookRunnerSingelton(FacebookApplicationBuilder
                            .getFacebookSingleton(RatingActivity.this))).authorizeCallback(pRequestCode, pResultCode,
                        pData);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public final void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        setContentView(R.layout.rating_activity);

        setTitle(getString(R.string.ratingActivityTitle));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSearchResultDataItem = extras.getParcelable(SearchResultDataItem.class.getSimpleName());
        }

        mNewRatingStarsField = (LinearLayout) findViewById(R.id.ratingRateStarField);
        mNewRatingCommentField = (EditText) findViewById(R.id.ratingRateTextField);
        mRatingPublishViaFacebook = (CheckBox) findViewById(R.id.ratingFacebookCheckBox);
        // The Facebook option is hidden only when view settings exist and turn the like button
        // off; with no view settings it stays visible.
        if (mSearchResultDataItem.view != null && !mSearchResultDataItem.view.facebookLikeButton) {
            mRatingPublishViaFacebook.setVisibility(View.GONE);
        }

        mNewRatingSendButton = (Button) findViewById(R.id.ratingRateSendButton);
        mNewRatingSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pV) {
                commitRating();
            }
        });

        // Builds five empty stars in a row and gives each its own click handler.
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.rating_empty_star_big);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(6, 2, 2, 2);

            // Each handler needs its own final copy of the loop index; tapping the third star
            // passes 2, which stores a rating of 3.
            final int starIndex = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pV) {
                    setCurrentNumberOfStars(starIndex);
                }
            });
            mNewRatingStarsFieldStarImages.add(imageView);
            // Stars are added in order, so list index and position in the row always match, which
            // setCurrentNumberOfStars relies on.
            mNewRatingStarsField.addView(mNewRatingStarsFieldStarImages.get(i));
        }

        mFinishActivityDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface pDialog) {
                // With the box ticked, finishing waits for the Facebook request to report back;
                // otherwise the screen closes at once.
                if (mRatingPublishViaFacebook.isChecked()) {
                    FacebookApplicationBuilder
                    .getFacebookHandlerSingleton(RatingActivity.this,
                        FacebookApplicationBuilder.getFacebookSingleton(RatingActivity.this),
                        FacebookApplicationBuilder.getAsnycFacebookRunnerSingelton(FacebookApplicationBuilder
                            .getFacebookSingleton(RatingActivity.this))).publishRatingOnFacebook(RatingActivity.this, mRatingRatingFieldValue, mNewRatingCommentField.getText().toString(), mSearchResultDataItem,
                        new FacebookHandler.PublishRatingListener() {
                            @Override
                            public void onRequestDone() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    // the activity is finished once the facebook request is done
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };

        mOpenAccountChooserActivityDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface pDialog) {
                // Uses the same sign-in call as commitRating, so a successful login comes back
                // through onActivityResult and resends the rating.
                LantetoUser.getInstance(RatingActivity.this).authenticateUser(RatingActivity.this, null, false);
            }
        };
    }

    /**
     * commits the rating and sends it to the klick-tel server.
     */
    private void commitRating() {
        // The keyboard is hidden first so it doesn't cover the dialogs shown below.
        hideKeyboard();

        mRatingCommentFieldValue = mNewRatingCommentField.getText().toString().trim();

        // Both values are required: four stars with a comment of only spaces trims to an empty
        // string, so the missing-input dialog appears and nothing is sent.
        if (mRatingRatingFieldValue < 1 || mRatingCommentFieldValue.length() == 0) {
            // display a popup to the user, a value is missing
            Bundle params = new Bundle();
            params.putString("message", getString(R.string.detailRatingDialogMissingInput));
            CustomDialog.showDialog(RatingActivity.this, params, null, null);

            // do nothing further
            return;
        }

        // A non-null user id counts as logged in; the server's answer then arrives in
        // onSearchQueryFinished or onSearchQueryError of this activity.
        if(LantetoUser.getInstance(this).getId() != null) {
            SearchQuery query = new SearchQuery(RatingActivity.this, new SendRatingQuery(
                    this.mSearchResultDataItem.entryId,
                    LantetoUser.getInstance(this).getId(),
                    mRatingRatingFieldValue,
                    mRatingCommentFieldValue));
            query.setOnSearchQueryFinishedListener(RatingActivity.this);
            query.start();
        } else {
            // Without an id the user is sent to sign in; a successful login returns through
            // onActivityResult, which runs commitRating again.
            LantetoUser.getInstance(this).authenticateUser(this, null, false);
        }
    }

    /**
     * hides the keyboard
     */
    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the comment field's window token, the only text input on this screen.
        mgr.hideSoftInputFromWindow(mNewRatingCommentField.getApplicationWindowToken(), 0);
    }

    /**
     * sets the shown number of rating stars and saves the choosen number.
     * 
     * @param pIndex index of the selected star
     */
    private void setCurrentNumberOfStars(int pIndex) {
        // pIndex is zero-based, so the stored rating is pIndex + 1, and stars 0 to pIndex are
        // filled while the rest are emptied. Tapping the second star after the fifth gives rating
        // 2, with stars 0 and 1 full and 2 to 4 empty again.
        mRatingRatingFieldValue = pIndex + 1;
        for (int i = 0; i < 5; i++) {
            if (i <= pIndex) {
                mNewRatingStarsFieldStarImages.get(i).setImageResource(R.drawable.rating_full_star_big);
            } else {
                mNewRatingStarsFieldStarImages.get(i).setImageResource(R.drawable.rating_empty_star_big);
            }
        }
    }

    /**
     * A null listener leaves the screen open when the dialog is closed.
     */
    private void showMessageDialog(final String message, final DialogInterface.OnDismissListener dismissListener) {
        Bundle params = new Bundle();
        params.putString("message", message);
        CustomDialog.showDialog(RatingActivity.this, params, null, dismissListener);
    }

    @Override
    public void onSearchQueryError(BaseSearch pSearch, int pError) {
        String errorMessage = "";
        // Codes 1 and 2 get the connection message, and every other code gets the general one.
        switch (pError) {
            case 1:
            case 2:
                errorMessage = getResources().getString(R.string.serverConnectionExceptionContent);
                break;
            default:
                errorMessage = getString(R.string.GeneralErrorMessage);
        }

        showMessageDialog(errorMessage, null);
    }

    @Override
    public void onSearchQueryFinished(BaseSearch pSearch, JSONObject pResult) {
        // "error" is checked before "success"; a reply with neither key shows nothing and leaves
        // the screen as it is.
        if (pResult.has("error")) {
            int errorCode = -1;
            try {
                // A missing code leaves -1, which falls through to the default branch below.
                errorCode = pResult.getJSONObject("error").optInt("code", -1);
            } catch (JSONException e1) {}

            String errorMessage = null;
            try {
                errorMessage = pResult.getJSONObject("error").optString("text", null);
            } catch (JSONException e) {
            } finally {
                // The finally block makes sure a message exists even when "error" has no "text".
                if (errorMessage == null) {
                    errorMessage = getString(R.string.GeneralErrorMessage);
                }
            }

            switch (errorCode) {
                case 44001:
                case 44003:
                case 44004:
                case 44005:
                    // user-token invalid -> user not logged in
                    // clear user-id because it is not valid
                    LantetoUser.getInstance(this).logout();
                    showMessageDialog(errorMessage, mOpenAccountChooserActivityDismissListener);
                    break;
                case 44002:
                    // user has not acknowledged his email address
                    Intent intent = new Intent();
                    // The server's text is passed on to the confirmation screen, while this screen
                    // stays open underneath.
                    intent.setClass(RatingActivity.this, DoubleOptInActivity.class);
                    intent.putExtra("intentExtraMessage", errorMessage);
                    startActivity(intent);
                    break;
                default:
                    // general, unknown error
                    showMessageDialog(errorMessage, null);
            }
        } else if (pResult.has("success")) {
            // user rated successfully
            String successMessage = null;
            try {
                // A missing "text" leaves the message null; it is passed to the dialog unchanged.
                successMessage = pResult.getJSONObject("success").optString("text", null);
            } catch (JSONException e) {
            }
            // Dismissing this dialog closes the screen through mFinishActivityDismissListener.
            showMessageDialog(successMessage, mFinishActivityDismissListener);
        }
    }
}
