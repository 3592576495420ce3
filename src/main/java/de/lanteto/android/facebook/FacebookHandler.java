/*
 * Wraps a Facebook SDK session for an Android activity. It restores a stored session when
 * constructed, logs in with a fixed permission list, and posts a rating or a recommendation for a
 * search result entry to the user's feed. Each post is a ScheduledTask subclass. Without a valid
 * session the task is parked in mScheduledTask and login starts, and
 * LoginDialogListener.onComplete saves the session and then runs the parked task. SDK callbacks
 * may arrive off the main thread, so progress and message dialogs are posted through runOnUiThread
 * on the shared mActivity, and Facebook errors call clearSession so the next publish asks for
 * login again.
 */
package de.lanteto.android.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import de.lanteto.android.R;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.utils.LogWrapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler {

	public interface FacebookLoginListener {
		public void onLoginSucceed();
	}

	public interface PublishRatingListener {
		/**
		 * A request is done. No matter how it finished.
		 */
		public void onRequestDone();
	}

	/**
	 * Passed to Facebook.authorize by login. On success it notifies the optional
	 * FacebookLoginListener, persists the session and runs any pending task; each failure callback
	 * only logs and shows the same error message.
	 */
	public final class LoginDialogListener implements Facebook.DialogListener {

		private FacebookLoginListener mFacebookLoginListener;

		public LoginDialogListener(FacebookLoginListener pFacebookLoginListener) {
			mFacebookLoginListener = pFacebookLoginListener;
		}

		public FacebookLoginListener getFacebookLoginListener() {
			return mFacebookLoginListener;
		}

		@Override
		public void onCancel() {
			LogWrapper.d(LOG_TAG, "SessionListener::onCancel");
			// mScheduledTask is left untouched here, so a parked task stays pending until a later
			// successful login or until setScheduledTask replaces it.
			showMessageDialog(R.string.facebookErrorDialogTitle);
		}

		@Override
		public void onComplete(Bundle values) {
			LogWrapper.d(LOG_TAG, "SessionListener::onComplete: " + values.keySet());

			if (mFacebookLoginListener != null) {
				mFacebookLoginListener.onLoginSucceed();
			}

			// The session is persisted before the pending task runs, so the stored session already
			// holds the new login when the post is made.
			SessionStore.save(mFacebook, mActivity);
			if (mScheduledTask != null) {
				// The field is read into a local and cleared before execute, so a task that calls
				// setScheduledTask while running is not wiped out afterwards and the same task
				// cannot run twice.
				ScheduledTask task = mScheduledTask;
				mScheduledTask = null;
				task.execute();
			}
		}

		@Override
		public void onError(DialogError e) {
			LogWrapper.d(LOG_TAG, "SessionListener::onError: " + e.getMessage());
			showMessageDialog(R.string.facebookErrorDialogTitle);
		}

		@Override
		public void onFacebookError(FacebookError e) {
			LogWrapper.d(LOG_TAG, "SessionListener::onFacebookError: " + e.getMessage());
			showMessageDialog(R.string.facebookErrorDialogTitle);
		}

	}

	/**
	 * Posts "N stars for entry" to me/feed through the asynchronous runner. The listener passed in
	 * is told once per request, on success and on every error path.
	 */
	private class PublishRatingTask extends ScheduledTask {

		public PublishRatingTask(Context pContext, int pRating, String pComment, SearchResultDataItem pSearchResultDataItem,
				AsyncFacebookRunner pAsyncFacebookRunner, PublishRatingListener pPublishRatingListener) {
			super(pContext);
			mRating = pRating;
			mComment = pComment;
			mSearchResultDataItem = pSearchResultDataItem;
			mAsyncFacebookRunner = pAsyncFacebookRunner;
			mPublishRatingListener = pPublishRatingListener;
		}

		private AsyncFacebookRunner mAsyncFacebookRunner;
		private String mComment;
		private PublishRatingListener mPublishRatingListener;
		private AsyncFacebookRunner.RequestListener mRequestListener;
		/**
		 * The -1 default is always overwritten by the constructor.
		 */
		private int mRating = -1;
		private SearchResultDataItem mSearchResultDataItem;

		@Override
		public void execute() {
			// The progress dialog is only shown when an activity is set; it is stored in the
			// shared progressDialog field that dismissProgressDialog later closes.
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LogWrapper.d("mActivity", "mActivity: " + mActivity);
						progressDialog = CustomDialog.showProgressDialog(R.string.facebookSendRatingProgressDialogTitle,
								R.string.serverConnectionProgressDialogContent, null, mActivity, false);
					}
				});
			}

			Bundle params = new Bundle();
			params.putString("access_token", "TOKEN");

			// The leading "" makes this string concatenation rather than int arithmetic, e.g.
			// rating 4 and display name "Cafe X" give "4 Sterne für: Cafe X".
			String name = "" + mRating + " Sterne für: " + mSearchResultDataItem.name.displayName;
			String caption = mSearchResultDataItem.address.getAddressString(false);
			// The link is the detail page base with the legacy entry id appended; entries whose
			// type is "special" link to the portal homepage instead.
			String link = Customizer.getPortalLinks().getDetailPage(mActivity) + mSearchResultDataItem.getLegacyEntryId();
			if (mSearchResultDataItem.type.equals("special"))
				link = Customizer.getPortalLinks().getHomepage(mActivity);

			String picture = getLogoSrc();
			// Falls back to a single space when the primary trade name is null or empty.
			String description = " ";
			if (mSearchResultDataItem.getPrimaryTradeName() != null) {
				if (mSearchResultDataItem.getPrimaryTradeName().length() > 0) {
					description = mSearchResultDataItem.getPrimaryTradeName();
				}
			}
			String type = "link";

			params.putString("name", name);
			params.putString("caption", caption);
			params.putString("link", link);
			params.putString("description", description);
			params.putString("picture", picture);
			params.putString("icon", picture);
			params.putString("type", type);
			// Graph feed posts take action keys "name" and "link", giving e.g. [{"name":"Jetzt App
			// installieren","link":<download page>}].
			params.putString("actions", getJsonActions("name", "link"));
			params.putString("message", mComment);

			// The listener is only built when none was injected, so
			// injectAsyncFacebookRunnerRequestListener must be called before execute to take
			// effect.
			if (mRequestListener == null) {
				mRequestListener = new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onComplete(String response, Object state) {
						dismissProgressDialog();

						// Called before the response is checked, so it fires for both success and
						// error bodies. The exception callbacks below also call it.
						if (mPublishRatingListener != null) {
							mPublishRatingListener.onRequestDone();
						}

						// Util.parseJson throws FacebookError when the body reports an error and
						// JSONException when the body cannot be parsed; a successful reply needs
						// no further handling.
						try {
							// Throws if the response reports an error
							Util.parseJson(response);

						} catch (FacebookError e) {
							// Clearing the session means the next publish goes through login
							// again.
							clearSession();
							LogWrapper.e(LOG_TAG, e.getMessage());
							showMessageDialog(R.string.facebookSendRatingErrorDialogTitle);

						} catch (JSONException e) {
							LogWrapper.e(LOG_TAG, e.getMessage());
							showMessageDialog(R.string.facebookSendRatingFailedDialogTitle);
						}

					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						clearSession();
						dismissProgressDialog();
						if (mPublishRatingListener != null) {
							mPublishRatingListener.onRequestDone();
						}
						LogWrapper.e(LOG_TAG, e.getMessage());
						showMessageDialog(R.string.facebookSendRatingErrorDialogTitle);
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e, Object state) {
						dismissProgressDialog();
						if (mPublishRatingListener != null) {
							mPublishRatingListener.onRequestDone();
						}
						LogWrapper.e(LOG_TAG, e.getMessage());
						showMessageDialog(R.string.facebookSendRatingFailedDialogTitle);
					}

					@Override
					public void onIOException(IOException e, Object state) {
						dismissProgressDialog();
						if (mPublishRatingListener != null) {
							mPublishRatingListener.onRequestDone();
						}
						LogWrapper.e(LOG_TAG, e.getMessage());
						showMessageDialog(R.string.facebookSendRatingFailedDialogTitle);
					}

					@Override
					public void onMalformedURLException(MalformedURLException e, Object state) {
						dismissProgressDialog();
						if (mPublishRatingListener != null) {
							mPublishRatingListener.onRequestDone();
						}
						LogWrapper.e(LOG_TAG, e.getMessage());
						showMessageDialog(R.string.facebookSendRatingFailedDialogTitle);
					}
				};
			}

			// Asynchronous POST; the result arrives on one of the listener callbacks above.
			mAsyncFacebookRunner.request("me/feed", params, "POST", mRequestListener, null);
		}

		/**
		 * Replaces the listener used by execute, letting a caller observe the request result.
		 */
		public void injectAsyncFacebookRunnerRequestListener(AsyncFacebookRunner.RequestListener requestListener) {
			mRequestListener = requestListener;
		}

	}

	/**
	 * Posts a recommendation for an entry. In dialog mode the SDK's stream.publish dialog is shown
	 * with an attachment; otherwise a Graph POST to me/feed is sent with a progress dialog.
	 */
	private class PublishRecommendationTask extends ScheduledTask {

		private String mComment;
		private SearchResultDataItem mEntry;
		private boolean mDialogMode = false;

		public PublishRecommendationTask(Context context, String comment, SearchResultDataItem entry, boolean dialogmode) {
			super(context);
			mComment = comment;
			mEntry = entry;
			mDialogMode = dialogmode;
		}

		@Override
		public void execute() {

			Bundle params = new Bundle();
			params.putString("access_token", "TOKEN");

			String name = mActivity.getString(R.string.commonIRecommendLabel);
			String caption = "";
			String phone = "";

			// Caption stays empty when the entry has no display name.
			if (mEntry.name.displayName != null) {
				caption = mEntry.name.displayName;
			}

			if (mEntry.getPrimaryPhoneNumber() != null) {
				phone = mEntry.getPrimaryPhoneNumber().getFullNumberString();
			}

			// Joins street, city and phone, e.g. "Main St 1, Berlin, 030 123"; the ", phone" part
			// is dropped when no primary phone number exists.
			String description = mEntry.address.streetDisplayString + ", " + mEntry.address.cityDisplayString + (phone.equals("") ? "" : (", " + phone));

			// Both links start as the detail page; for "special" entries both become the homepage.
			// Dialog mode uses link for the media href and oldStyleLink for the attachment href.
			String oldStyleLink = Customizer.getPortalLinks().getDetailPage(mActivity) + mEntry.getLegacyEntryId();
			String link = oldStyleLink;
			String imgLink = getLogoSrc();
			if (mEntry.type.equals("special")) {
				link = Customizer.getPortalLinks().getHomepage(mActivity);
				oldStyleLink = link;
			}

			String type = "link";

			// No progress dialog in this branch, since the SDK dialog itself is on screen.
			if (mDialogMode) {

				try {
					JSONObject attachment = new JSONObject();
					JSONObject media_obj = new JSONObject();
					media_obj.put("type", "image");
					media_obj.put("src", imgLink);
					media_obj.put("href", link);
					JSONArray media = new JSONArray();
					media.put(media_obj);
					attachment.putOpt("media", media);
					attachment.put("name", name);
					attachment.put("href", oldStyleLink);
					attachment.put("caption", caption);
					attachment.put("description", description);
					params.putString("attachment", attachment.toString());
					// stream.publish takes action keys "text" and "href" instead of the Graph
					// feed's "name" and "link".
					params.putString("action_links", getJsonActions("text", "href"));

					// The message is only added when a comment was given.
					if (mComment != null) {
						params.putString("message", mComment);
					}

					// Success does nothing further; cancel and Facebook errors clear the session
					// before showing a message.
					mFacebook.dialog(mActivity, "stream.publish", params, new Facebook.DialogListener() {

						@Override
						public void onCancel() {
							clearSession();
							showMessageDialog(R.string.facebookSendCommendationFailedDialogTitle);
						}

						@Override
						public void onComplete(Bundle values) {
						}

						@Override
						public void onError(DialogError e) {
							LogWrapper.e(LOG_TAG, e.getMessage());
							showMessageDialog(R.string.facebookSendCommendationFailedDialogTitle);
						}

						@Override
						public void onFacebookError(FacebookError e) {
							LogWrapper.e(LOG_TAG, e.getMessage());
							clearSession();
							showMessageDialog(R.string.facebookSendCommendationErrorDialogTitle);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else {

				// Unlike the rating task, this branch assumes mActivity is set and reports to no
				// PublishRatingListener.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressDialog = CustomDialog.showProgressDialog(R.string.facebookSendCommendationProgressDialogTitle,
								R.string.serverConnectionProgressDialogContent, null, mActivity, false);
					}
				});

				params.putString("name", name);
				params.putString("caption", caption);
				params.putString("link", oldStyleLink);
				params.putString("description", description);
				params.putString("picture", imgLink);
				params.putString("icon", imgLink);
				params.putString("type", type);
				params.putString("actions", getJsonActions("name", "link"));
				// Unlike dialog mode, the comment is put even when null.
				params.putString("message", mComment);

				mAsyncRunner.request("me/feed", params, "POST", new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onComplete(String response, Object state) {
						dismissProgressDialog();
						try {
							// Throws if the response reports an error
							Util.parseJson(response);

						} catch (FacebookError e) {
							clearSession();
							showMessageDialog(R.string.facebookSendCommendationErrorDialogTitle);
							LogWrapper.e(LOG_TAG, e.getMessage());

						} catch (JSONException e) {
							LogWrapper.e(LOG_TAG, e.getMessage());
							showMessageDialog(R.string.facebookSendCommendationFailedDialogTitle);
						}

					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						clearSession();
						dismissProgressDialog();
						LogWrapper.e(LOG_TAG, e.getMessage());
						showMessageDialog(R.string.facebookSendCommendationFailedDialogTitle);
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e, Object state) {
						dismissProgressDialog();
						LogWrapper.e(LOG_TAG, e.getMessage());
						showMessageDialog(R.string.facebookSendCommendationFailedDialogTitle);
					}

					@Override
					public void onIOException(IOException e, Object state) {
						dismissProgressDialog();
						LogWrapper.e(LOG_TAG, e.getMessage());
						showMessageDialog(R.string.facebookSendCommendationFailedDialogTitle);
					}

					@Override
					public void onMalformedURLException(MalformedURLException e, Object state) {
						dismissProgressDialog();
						LogWrapper.e(LOG_TAG, e.getMessage());
						showMessageDialog(R.string.facebookSendCommendationFailedDialogTitle);
					}
				}, null);
			}
		}
	}

	/**
	 * Base for work that may be deferred until login completes. execute is a no-op unless
	 * overridden, and the helpers read the outer mActivity rather than the stored context.
	 */
	public abstract class ScheduledTask {

		private static final String ACTION_TEXT = "Jetzt App installieren";

		public ScheduledTask(Context pContext) {
			mContext = pContext;
		}

		public void execute() {

		}

		public final Context getContext() {
			return mContext;
		}

		/**
		 * The key names are parameters because the feed endpoint and the stream.publish dialog
		 * expect different action keys. If a put fails, the array stays empty and "[]" is
		 * returned.
		 */
		public String getJsonActions(String name, String link) {

			JSONObject action = new JSONObject();
			JSONArray actions = new JSONArray();
			try {
				action.put(name, ACTION_TEXT);
				action.put(link, Customizer.getPortalLinks().getSmartphoneDownloadPage(mActivity));
				actions.put(action);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return actions.toString();
		}

		public String getLogoSrc() {
			return Customizer.getTradeLogoHref();
		}

		private Context mContext;

	}

	public static final String APP_ID_11880_DEV = "YOUR_FACEBOOK_APP_ID_11880_DEV";
	public static final String APP_ID_11880_LIVE = "YOUR_FACEBOOK_APP_ID_11880_LIVE";
	public static final String APP_ID_LANTETO_DEV = "YOUR_FACEBOOK_APP_ID_LANTETO_DEV";
	public static final String APP_ID_LANTETO_LIVE = "YOUR_FACEBOOK_APP_ID_LANTETO_LIVE";

	/**
	 * Requested by login through Facebook.authorize.
	 */
	public static final String[] PERMISSIONS = new String[] { "user_about_me", "publish_stream", "email", "offline_access" };

	private Activity mActivity;

	private Facebook mFacebook;

	private AsyncFacebookRunner mAsyncRunner;

	/**
	 * Shared by all tasks; each new progress dialog overwrites it, so dismissProgressDialog only
	 * closes the most recent one.
	 */
	private ProgressDialog progressDialog;

	private String LOG_TAG = "FacebookHandler";

	private String mId;

	private String mEmail;

	private ScheduledTask mScheduledTask;

	private PublishRatingListener mPublishRatingListener;

	/**
	 * Restoring the stored session here lets hasValidSession report an earlier login without a new
	 * authorize.
	 */
	public FacebookHandler(Activity activity, Facebook facebook, AsyncFacebookRunner asyncRunner) {
		mActivity = activity;
		mFacebook = facebook;
		mAsyncRunner = asyncRunner;

		// Load saved session
		SessionStore.restore(mFacebook, mActivity);
	}

	/**
	 * Dismissal runs on the UI thread and is skipped when the dialog has no window.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			LogWrapper.d("mActivity", "mActivity: " + mActivity);

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressDialog.getWindow() != null)
						progressDialog.dismiss();
				}
			});
		}
	}

	private void setScheduledTask(ScheduledTask pScheduledTask) {
		mScheduledTask = pScheduledTask;
	}

	/**
	 * The string resource is resolved on the UI thread and handed to CustomDialog as the "message"
	 * option.
	 */
	private void showMessageDialog(final int pMessageStringResource) {
		// Show alert with the given message
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle viewOptions = new Bundle();

				viewOptions.putString("message", mActivity.getString(pMessageStringResource));

				CustomDialog.showDialog(mActivity, viewOptions, null, null);

			}
		});
	}

	/**
	 * Must be forwarded from the activity's onActivityResult so the SDK can finish the login that
	 * authorize started.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Restoring right after clearing loads an empty session into mFacebook, so hasValidSession
	 * returns false afterwards.
	 */
	public void clearSession() {
		setId(null);
		setEmail(null);

		SessionStore.clear(mActivity);
		// Load empty session
		SessionStore.restore(mFacebook, mActivity);
	}

	/**
	 * Lazily fills the cached email with a synchronous "me" request; returns null if that request
	 * fails or gives no email.
	 */
	public String getEmail() {
		if (mEmail == null) {
			performMeRequest();
		}
		return mEmail;
	}

	/**
	 * Same lazy lookup as getEmail, for the user id.
	 */
	public String getId() {
		if (mId == null) {
			performMeRequest();
		}
		return mId;
	}

	public boolean hasValidSession() {
		return mFacebook.isSessionValid();
	}

	/**
	 * With a valid session the FacebookLoginListener is called directly, without
	 * LoginDialogListener.onComplete, so no session save and no pending task run happen on this
	 * path.
	 */
	public void login(LoginDialogListener pLoginDialogListener) {
		LogWrapper.d(LOG_TAG, "login: hasValidSession() = " + hasValidSession());

		if (hasValidSession()) {
			if (pLoginDialogListener != null) {
				if (pLoginDialogListener.getFacebookLoginListener() != null) {
					pLoginDialogListener.getFacebookLoginListener().onLoginSucceed();
				}
			}
		}
		else {
			// Request code 9 is the one the SDK checks when the activity forwards its result
			// through authorizeCallback.
			mFacebook.authorize(mActivity, PERMISSIONS, 9, pLoginDialogListener);
		}
	}

	/**
	 * Runs on a new thread and returns it so a caller can join. clearSession runs even when the
	 * SDK logout throws.
	 */
	public Thread logout() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					mFacebook.logout(mActivity);
				} catch (Exception e) {
					LogWrapper.d(LOG_TAG, "Logout: " + e);
				}
				clearSession();
			}
		};
		thread.start();
		return thread;
	}

	/**
	 * Calls the blocking "me" request and caches id and email. Success needs both to be non-empty,
	 * e.g. {"id":"42"} stores the id but returns false. An "error" object is logged as
	 * "type:message", and any exception also yields false.
	 */
	public boolean performMeRequest() {
		boolean success = true;
		String errorReason = "";
		try {
			String response = mFacebook.request("me");
			LogWrapper.d(LOG_TAG, "request(\"me\") response: " + response);

			JSONObject responseObject = new JSONObject(response);

			if (!responseObject.has("error")) {
				String id = null;
				if (responseObject.has("id")) {
					id = responseObject.getString("id");
					setId(id);
				}
				String email = null;
				if (responseObject.has("email")) {
					email = responseObject.getString("email");
					setEmail(email);
				}
				LogWrapper.d(LOG_TAG, "performMeRequest(): ID = " + id + " EMAIL = " + email);

				if ((id == null) || (id.length() == 0) || (email == null) || (email.length() == 0)) {
					success = false;
					errorReason = "Invalid or missing values: ID = " + id + " EMAIL = " + email;
				}

			}
			else {
				JSONObject errorObject = responseObject.getJSONObject("error");
				if (errorObject.has("type")) {
					errorReason = errorObject.getString("type");
				}
				if (errorObject.has("message")) {
					errorReason = errorReason + ":" + errorObject.getString("message");
				}
				success = false;
			}
		} catch (Exception exception) {
			success = false;
			errorReason = exception.getMessage();
		}

		if (!success) {
			LogWrapper.d(LOG_TAG, "performMeRequest() Error: " + errorReason);
		}

		return success;
	}

	/**
	 * With a valid session the task runs at once; otherwise it is parked and login starts. Only
	 * one task can be pending, so a second call before login completes replaces the first.
	 */
	public final void publishRatingOnFacebook(Context pContext, int pRating, String pComment, SearchResultDataItem pSearchResultDataItem,
			PublishRatingListener pPublishRatingListener) {

		if (hasValidSession()) {
			new PublishRatingTask(pContext, pRating, pComment, pSearchResultDataItem, mAsyncRunner, pPublishRatingListener).execute();
		}
		else {
			setScheduledTask(new PublishRatingTask(pContext, pRating, pComment, pSearchResultDataItem, mAsyncRunner, pPublishRatingListener));
			login(new LoginDialogListener(null));
		}
	}

	public void publishRecommendationOnFacebook(Context pContext, String pComment, SearchResultDataItem pEntry, boolean pDialogMode) {
		if (hasValidSession()) {
			new PublishRecommendationTask(pContext, pComment, pEntry, pDialogMode).execute();
		}
		else {
			setScheduledTask(new PublishRecommendationTask(pContext, pComment, pEntry, pDialogMode));
			login(new LoginDialogListener(null));
		}
	}

	/**
	 * Replaces the activity used for dialogs, UI-thread posting and session storage, e.g. after
	 * the activity is recreated.
	 */
	public final void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setEmail(String pEmail) {
		mEmail = pEmail;
	}

	public void setId(String pId) {
		mId = pId;
	}

}
