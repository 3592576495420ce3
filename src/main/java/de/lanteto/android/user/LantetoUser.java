/*
 * Keeps one user record for the whole process, loaded from preferences when it is first created,
 * and runs account actions against the server. Each action stores the caller's UserListener,
 * builds a query object and runs it through a SearchQuery, whose finish callback goes to one of
 * three shared handler fields. The registration and login handlers copy the returned user id,
 * login name and email into the fields and into preferences, and persist the login origin; the
 * third handler only reports success or failure. getInstance must be called with an Activity
 * first, since every query and preference access uses the static activity it saved.
 */
package de.lanteto.android.user;

import android.app.Activity;
import android.content.Intent;

import de.lanteto.android.R;
import de.lanteto.android.account.AccountAdvantagesActivity;
import de.lanteto.android.account.AccountChooserActivity;
import de.lanteto.android.account.ExtendActivationQuery;
import de.lanteto.android.account.ForgotPasswordQuery;
import de.lanteto.android.account.LoginQuery;
import de.lanteto.android.account.LoginWithFacebookQuery;
import de.lanteto.android.account.RegistrationQuery;
import de.lanteto.android.facebook.FacebookApplicationBuilder;
import de.lanteto.android.facebook.FacebookHandler;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class LantetoUser {
	private static final String LOG_TAG = LantetoUser.class.getSimpleName();

	/**
	 * Each call replaces the shared activity even when the instance already exists, so later
	 * queries and preference writes use the most recent activity. The stored fields are read from
	 * preferences only on the first call, when the constructor runs.
	 */
	public static LantetoUser getInstance(Activity appActivity) {
		mActivity = appActivity;
		if (mInstance == null) {
			mInstance = new LantetoUser();
		}
		return mInstance;
	}

	private static final String SOURCE_LANTETO = "lanteto";
	private static final String SOURCE_FACEBOOK = "facebook";
	private static LantetoUser mInstance;
	/**
	 * Static, so getInstance can set it before the constructor reads preferences through it.
	 */
	private static Activity mActivity;
	/**
	 * Only one listener is held, so starting a new action before an earlier query finishes sends
	 * the earlier result to the newer listener.
	 */
	private UserListener mUserListener;
	private String mId;
	private String mUsername;
	private String mEmail;
	/**
	 * The password fields live only in memory and are never written to preferences.
	 */
	private String mPassword;
	private String mPasswordRepeat;
	/**
	 * Set to SOURCE_LANTETO or SOURCE_FACEBOOK when a login or registration starts, before the
	 * server answers, and persisted only by storeUserOrigin.
	 */
	private String mLoginOrigin;

	private LantetoUser() {
		mId = Preferences.getInstance(mActivity).getString("userId", null);
		LogWrapper.d(LOG_TAG, "mID = " + mId);
		mEmail = Preferences.getInstance(mActivity).getString("user_email", null);
		mUsername = Preferences.getInstance(mActivity).getString("username", null);
		mLoginOrigin = Preferences.getInstance(mActivity).getString("userLoginOrigin", null);
	}

	/**
	 * Only opens a screen for result; the request code lets the calling activity's
	 * onActivityResult tell which screen returned. The listener is stored now and stays in place
	 * for whichever later action reports through it.
	 */
	public void authenticateUser(final Activity callbackActivity, final UserListener userListener,
			boolean showAdvantages) {
		setUserListener(userListener);
		if (showAdvantages) {
			final Intent intent = new Intent();
			intent.setClass(callbackActivity, AccountAdvantagesActivity.class);
			// request code of the account advantages screen
			callbackActivity.startActivityForResult(intent, AccountAdvantagesActivity.ACTIVITY_REQUEST_CODE);
		} else {
			final Intent intent = new Intent();
			intent.setClass(callbackActivity, AccountChooserActivity.class);
			// request code of the account chooser screen
			callbackActivity.startActivityForResult(intent, AccountChooserActivity.ACTIVITY_REQUEST_CODE);
		}
	}

	/**
	 * Uses the plain success/error handler, so a successful answer changes no stored user data.
	 */
	public void extendActivation(String activationCode, UserListener userListener) {
		setUserListener(userListener);
		final ExtendActivationQuery extendActivationQuery = new ExtendActivationQuery(activationCode);
		final SearchQuery mQueryExtendActivation = new SearchQuery(mActivity, extendActivationQuery);
		mQueryExtendActivation
				.setOnSearchQueryFinishedListener(mExtendActivationSearchQueryFinishedListener);
		mQueryExtendActivation.start();
	}

	public String getEmail() {
		return mEmail;
	}

	public String getId() {
		return mId;
	}
	public String getPassword() {
		return mPassword;
	}

	public String getPasswordRepeat() {
		return mPasswordRepeat;
	}

	public String getUsername() {
		return mUsername;
	}

	/**
	 * A null origin, as before any login or registration, counts as not logged in via Facebook.
	 */
	public boolean isLoggedInViaFacebook() {
		if (mLoginOrigin != null && mLoginOrigin.equals(SOURCE_FACEBOOK)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The origin is set before the query runs, so the login handler sees it when the answer
	 * arrives and uses it to decide whether to take the server's login name.
	 */
	public void login(String username, String activationCode, UserListener userListener) {
		mLoginOrigin = SOURCE_LANTETO;
		setUserListener(userListener);
		final LoginQuery loginQuery = new LoginQuery(username, activationCode);
		final SearchQuery mQueryLogin = new SearchQuery(mActivity, loginQuery);
		mQueryLogin.setOnSearchQueryFinishedListener(mLoginSearchQueryFinishedListener);
		mQueryLogin.start();
	}

	/**
	 * The Facebook id and email are read from the handler when this is called. The shared login
	 * handler then processes the answer but keeps the stored username, because the origin is
	 * Facebook.
	 */
	public void loginWithFacebookAccount(UserListener userListener) {
		mLoginOrigin = SOURCE_FACEBOOK;
		setUserListener(userListener);
		final FacebookHandler facebookHandler = FacebookApplicationBuilder.getFacebookHandlerSingleton(mActivity,
				FacebookApplicationBuilder.getFacebookSingleton(mActivity),
				FacebookApplicationBuilder.getAsnycFacebookRunnerSingelton(FacebookApplicationBuilder
						.getFacebookSingleton(mActivity)));
		final LoginWithFacebookQuery loginWithFacebookQuery = new LoginWithFacebookQuery(facebookHandler.getId(),
				facebookHandler.getEmail());
		final SearchQuery mQueryLoginFacebook = new SearchQuery(mActivity, loginWithFacebookQuery);
		mQueryLoginFacebook.setOnSearchQueryFinishedListener(mLoginSearchQueryFinishedListener);
		mQueryLoginFacebook.start();
	}

	/**
	 * Clears id and email in memory and in preferences. Username, origin and passwords stay as
	 * they were, so isLoggedInViaFacebook still reflects the last login.
	 */
	public void logout() {
		setAndStoreId(null);
		setAndStoreEmail(null);
	}

	/**
	 * The fields are overwritten before the check, so a skipped request still leaves the new
	 * values in memory. With a null username or email nothing is sent and the listener is never
	 * called.
	 */
	public void register(String username, String email, String password, String passwordRepeat, UserListener userListener) {
		this.mUsername = username;
		this.mEmail = email;
		this.mPassword = password;
		this.mPasswordRepeat = passwordRepeat;
		setUserListener(userListener);
		if (getUsername() != null && getEmail() != null) {
			mLoginOrigin = SOURCE_LANTETO;
			final RegistrationQuery registrationQuery = new RegistrationQuery(getUsername(), getEmail(),
					getPassword(), getPasswordRepeat());
			final SearchQuery mQueryFetchAccData = new SearchQuery(mActivity, registrationQuery);
			mQueryFetchAccData.setOnSearchQueryFinishedListener(mRegistrationSearchQueryFinishedListener);
			mQueryFetchAccData.start();
		}
	}

	public void requestPassword(String email, UserListener userListener) {
		setUserListener(userListener);
		ForgotPasswordQuery forgotPasswordQuery = new ForgotPasswordQuery(email);
		SearchQuery queryForgotPassword = new SearchQuery(mActivity, forgotPasswordQuery);
		// Shares the activation handler because only the success or error text is needed.
		queryForgotPassword.setOnSearchQueryFinishedListener(mExtendActivationSearchQueryFinishedListener);
		queryForgotPassword.start();
	}
	public void setAndStoreEmail(String email) {
		this.mEmail = email;
		Preferences.getInstance(mActivity).setString("user_email", this.mEmail);
	}
	public void setAndStoreId(String id) {
		this.mId = id;
		Preferences.getInstance(mActivity).setString("userId", this.mId);
	}
	public void setAndStoreUsername(String username) {
		this.mUsername = username;
		Preferences.getInstance(mActivity).setString("username", this.mUsername);
	}
	public void setUserListener(UserListener userListener) {
		mUserListener = userListener;
	}
	/**
	 * Writes whatever origin is in memory, which is null if no login or registration has started
	 * since the instance was created.
	 */
	public void storeUserOrigin() {
		Preferences.getInstance(mActivity).setString("userLoginOrigin", mLoginOrigin);
	}
	/**
	 * Handles the registration answer. A top-level error key wins over success, and an answer with
	 * neither key calls no listener method.
	 */
	private SearchQuery.OnSearchQueryFinishedListener mRegistrationSearchQueryFinishedListener = new SearchQuery.OnSearchQueryFinishedListener() {

		@Override
		public void onSearchQueryError(BaseSearch searchQuery, int errCode) {
			final String message = SearchQuery.generateSearchQueryConnectionErrorMessage(mActivity, errCode);
			if (mUserListener != null) {
				// Connection failures always report code -1, with a message built from the query's
				// own error code.
				mUserListener.onError(-1, message);
			}
		}

		@Override
		public void onSearchQueryFinished(BaseSearch searchQuery, JSONObject result) {
			if (result.has("error")) {
				// The default stays if error is not an object or has no numeric code; for example
				// {"error":{"text":"x"}} gives code -1 and message x.
				int errorCode = -1;
				try {
					errorCode = result.getJSONObject("error").optInt("code", -1);
				} catch (JSONException e) {
				}

				String errorMsg = null;
				try {
					errorMsg = result.getJSONObject("error").optString("text", null);
				} catch (JSONException e) {
				} finally {
					// The finally block puts in the general error string whenever text was absent
					// or error was not an object.
					if (errorMsg == null) {
						errorMsg = mActivity.getString(R.string.GeneralErrorMessage);
					}
				}
				if (mUserListener != null) {
					mUserListener.onError(errorCode, errorMsg);
				}
			} else if (result.has("success")) {
				// Stays null when success has no text or is not an object, and the listener then
				// receives null.
				String successMsg = null;
				try {
					successMsg = result.getJSONObject("success").optString("text", null);
				} catch (JSONException e) {
				}
				if (result.has("user")) {
					// Each field is stored only when present, so a missing field keeps the value
					// stored earlier.
					final String userId = result.optJSONObject("user").optString("userId", null);
					if (userId != null) {
						setAndStoreId(userId);
					}
					final String username = result.optJSONObject("user").optString("login", null);
					if (username != null) {
						setAndStoreUsername(username);
					}
					final String email = result.optJSONObject("user").optString("email", null);
					if (email != null) {
						setAndStoreEmail(email);
					}
					// The origin is persisted only when a user object came back.
					storeUserOrigin();
				}
				if (mUserListener != null) {
					mUserListener.onSuccess(successMsg);
				}
			}
		}
	};
	/**
	 * Same error and success handling as registration, differing only in the username rule below.
	 */
	private SearchQuery.OnSearchQueryFinishedListener mLoginSearchQueryFinishedListener = new SearchQuery.OnSearchQueryFinishedListener() {

		@Override
		public void onSearchQueryError(BaseSearch searchQuery, int errCode) {
			final String message = SearchQuery.generateSearchQueryConnectionErrorMessage(mActivity, errCode);
			if (mUserListener != null) {
				mUserListener.onError(-1, message);
			}
		}

		@Override
		public void onSearchQueryFinished(BaseSearch searchQuery, JSONObject result) {
			if (result.has("error")) {
				int errorCode = -1;
				try {
					errorCode = result.getJSONObject("error").optInt("code", -1);
				} catch (JSONException e) {
				}

				String errorMsg = null;
				try {
					errorMsg = result.getJSONObject("error").optString("text", null);
				} catch (JSONException e) {
				} finally {
					if (errorMsg == null) {
						errorMsg = mActivity.getString(R.string.GeneralErrorMessage);
					}
				}
				if (mUserListener != null) {
					mUserListener.onError(errorCode, errorMsg);
				}
			} else if (result.has("success")) {
				String successMsg = null;
				try {
					successMsg = result.getJSONObject("success").optString("text", null);
				} catch (JSONException e) {
				}
				if (result.has("user")) {
					final String userId = result.optJSONObject("user").optString("userId", null);
					if (userId != null) {
						setAndStoreId(userId);
					}
					final String username = result.optJSONObject("user").optString("login", null);
					// A Facebook login keeps the stored username, and only a lanteto login takes
					// the login name from the server.
					if (mLoginOrigin == SOURCE_LANTETO && (username != null)) {
						setAndStoreUsername(username);
					}
					final String email = result.optJSONObject("user").optString("email", null);
					if (email != null) {
						setAndStoreEmail(email);
					}
					storeUserOrigin();
				}
				if (mUserListener != null) {
					mUserListener.onSuccess(successMsg);
				}
			}
		}
	};
	/**
	 * Reports only the message text; any user data in the answer is ignored.
	 */
	private SearchQuery.OnSearchQueryFinishedListener mExtendActivationSearchQueryFinishedListener = new SearchQuery.OnSearchQueryFinishedListener() {

		@Override
		public void onSearchQueryError(BaseSearch searchQuery, int errCode) {
			final String message = SearchQuery.generateSearchQueryConnectionErrorMessage(mActivity, errCode);
			if (mUserListener != null) {
				mUserListener.onError(-1, message);
			}
		}

		@Override
		public void onSearchQueryFinished(BaseSearch searchQuery, JSONObject result) {
			if (result.has("error")) {
				int errorCode = -1;
				try {
					errorCode = result.getJSONObject("error").optInt("code", -1);
				} catch (JSONException e) {
				}

				String errorMsg = null;
				try {
					errorMsg = result.getJSONObject("error").optString("text", null);
				} catch (JSONException e) {
				} finally {
					if (errorMsg == null) {
						errorMsg = mActivity.getString(R.string.GeneralErrorMessage);
					}
				}
				if (mUserListener != null) {
					mUserListener.onError(errorCode, errorMsg);
				}
			} else if (result.has("success")) {
				String successMsg = null;
				try {
					successMsg = result.getJSONObject("success").optString("text", null);
				} catch (JSONException e) {
				}
				if (mUserListener != null) {
					mUserListener.onSuccess(successMsg);
				}
			}
		}
	};
}
