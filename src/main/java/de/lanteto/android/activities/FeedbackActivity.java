package de.lanteto.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Collects free-text feedback and hands it to an e-mail app. The CONTENT_TYPE extra selects the
 * title, label and hint here, and the recipient and subject in actionSendEmail.
 */
public class FeedbackActivity extends BaseActivity {

	// intent extra key and possible values for content type
	public static final String CONTENT_TYPE = "content";

	/**
	 * The defined values are 0, 2 and 3. Other ints are still accepted and fall through to the
	 * default branches.
	 */
	public static final int CONTENT_TYPE_FEEDBACK = 0;

	public static final int CONTENT_TYPE_FEEDBACK_ON_NEW_FEATURE = 2;

	public static final int CONTENT_TYPE_FEEDBACK_SUGGEST = 3;

	private EditText mFeedbackText;

	private Button mFeedbackSendButton;

	private int mContentType;

	public FeedbackActivity() {

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);

		// get intent extra values
		Bundle extras = getIntent().getExtras();

		mFeedbackText = (EditText) findViewById(R.id.feedbackText);

		// title of the activity and label of the feedback area
		if (extras != null) {
			// getInt returns 0 when the key is absent, so a bundle without CONTENT_TYPE also gives
			// CONTENT_TYPE_FEEDBACK.
			mContentType = extras.getInt(CONTENT_TYPE);
		} else {
			mContentType = CONTENT_TYPE_FEEDBACK;
		}

		// Any type other than 2 or 3 gets the standard title, label and hint.
		switch (mContentType) {
			case CONTENT_TYPE_FEEDBACK_ON_NEW_FEATURE:
				setTitle( getString( R.string.FeedbackNewFeatureTitle ) );
				( (TextView) findViewById( R.id.feedbackLabel ) ).setText( getString( R.string.FeedbackNewFeatureLabel ) );
				// hint text for the feedback area
				mFeedbackText.setHint( getString( R.string.FeedbackNewFeatureHintText ) );
				break;
			case CONTENT_TYPE_FEEDBACK_SUGGEST:                
                setTitle( getString( R.string.FeedbackStandardTitle ) );
                ( (TextView) findViewById( R.id.feedbackLabel ) ).setText( getString( R.string.FeedbackSuggestLabel ) );
                // hint text for the feedback area
                mFeedbackText.setHint( getString( R.string.FeedbackSuggestHintText ) );
                break;
			default:
				setTitle( getString( R.string.FeedbackStandardTitle ) );
				( (TextView) findViewById( R.id.feedbackLabel ) ).setText( getString( R.string.FeedbackStandardLabel ) );
				// hint text for the feedback area
				mFeedbackText.setHint( getString( R.string.FeedbackStandardHintText ) );
				break;
		}

		// initialize button functionalities
		mFeedbackSendButton = (Button) findViewById(R.id.feedbackSendButton);

		mFeedbackSendButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initEmail();
			}

		});
	}

	/**
	 * send feedback via e-mail app with predefined content and based in the
	 * type of the selection (predefined TO address and subject)
	 *
	 */
	private void initEmail() {
		// fetch feedback content
		String feedbackContent = mFeedbackText.getText().toString().trim();

		// check if its empty and warn user
		if( feedbackContent.length() == 0) {
			// trim() above makes whitespace-only input count as empty. The dialog is shown and the
			// activity stays open with the text intact.
			Bundle emptyFeedback = new Bundle();
			emptyFeedback.putString( "message", getString( R.string.FeedbackNoTextDialogMessage ) );

			CustomDialog.showDialog(FeedbackActivity.this, emptyFeedback, null, null);
		}
		else {
			// on or more characters, send them via email
			switch (mContentType) {
			// All branches build the same body: the info header, a fixed separator and the trimmed
			// text. Only actionSendEmail varies by type.
			case CONTENT_TYPE_FEEDBACK_ON_NEW_FEATURE:
				// get contents of the edittext control and send it
				actionSendEmail( new StringBuilder( buildInfoString() ).append( "\n\nMein Feedback:\n" ).append( feedbackContent ).toString() );
				break;
			case CONTENT_TYPE_FEEDBACK_SUGGEST:
			    actionSendEmail( new StringBuilder( buildInfoString() ).append( "\n\nMein Feedback:\n" ).append( feedbackContent ).toString() );
                break;
			default:
				// get contents of the edittext control and send it
				actionSendEmail( new StringBuilder( buildInfoString() ).append( "\n\nMein Feedback:\n" ).append( feedbackContent ).toString() );
				break;
			}
		}
	}

	private void actionSendEmail(String messageText) {
		// fire intent for sending e-mail, based on content type (behaviour)
		Intent i = new Intent();
		// This placeholder is replaced in every branch of the switch below.
		String[] rcpt = { "" };

		i.setAction( Intent.ACTION_SEND );
		// The message/rfc822 MIME type limits the chooser to apps that handle e-mail.
		i.setType( "message/rfc822" );

		switch (mContentType) {
			case CONTENT_TYPE_FEEDBACK_ON_NEW_FEATURE:
				rcpt = new String[] { getString(R.string.FeedbackNewFeatureEmailAddress) };

				i.putExtra(Intent.EXTRA_EMAIL, rcpt);
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.FeedbackNewFeatureEmailSubject));
				break;
			case CONTENT_TYPE_FEEDBACK_SUGGEST:
			    rcpt = new String[] { getString(R.string.FeedbackStandardEmailAddress) };

                i.putExtra(Intent.EXTRA_EMAIL, rcpt);
                // The subject format takes the app name. The suggest type reuses the standard
                // subject and appends " -Turbosuche".
                String additionString = String.format( getString( R.string.FeedbackStandardEmailSubject ), Customizer.getAppName( this ) ) + " -Turbosuche";
                i.putExtra(Intent.EXTRA_SUBJECT, additionString);
                break;
			case CONTENT_TYPE_FEEDBACK:
			    rcpt = new String[] { getString(R.string.FeedbackStandardEmailAddress) };

                i.putExtra(Intent.EXTRA_EMAIL, rcpt);
                i.putExtra(Intent.EXTRA_SUBJECT, String.format( getString( R.string.FeedbackStandardEmailSubject ), Customizer.getAppName( this ) ) );
                break;
			// An unknown type, such as 1, shows standard texts in onCreate but is sent to the
			// no-result address with the no-result subject.
			default:
				rcpt = new String[] { getString(R.string.FeedbackNoResultEmailAddress) };

				i.putExtra(Intent.EXTRA_EMAIL, rcpt);
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.FeedbackNoResultEmailSubject));
				break;
		}

		i.putExtra(android.content.Intent.EXTRA_TEXT, messageText);

		// start activity
		startActivity(Intent.createChooser(i, getString(R.string.MailChooseMethodTitle)));
		// The activity finishes as soon as the chooser is launched, so the typed text is not kept
		// if the chooser is dismissed.
		finish();
	}

	/**
	 * create the info text with versions and client datetime
	 *
	 * @return the content string for sending via e-mail
	 */
	private String buildInfoString() {
		StringBuilder content = new StringBuilder();

		// The argument order is app name, app name, version, date/time, device model. It must
		// match the placeholders in FeedbackEmailInfo.
		content.append(String.format(getString(R.string.FeedbackEmailInfo),
				Customizer.getAppName(this),
				Customizer.getAppName(this), Utils.getVersionNumber(this), getDateTime(),
				Build.MODEL));

		return content.toString();
	}

	/**
	 * return current dateTime formatted by German formatting rules
	 *
	 * @return the fomatted dateTime string
	 */
	private String getDateTime() {
		// Day.month.year with 24-hour hours:minutes, taken from the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
		Calendar cal = Calendar.getInstance(Locale.GERMANY);

		return df.format(cal.getTime());
	}
}
