/*
 * Collects a response request from the user and sends it to the server. onCreate reads a
 * ResponseRequest parcelable from the intent extras and picks either the owner layout (name,
 * phone, agreement checkbox) or the user layout (e-mail). A Send tap runs commitForm, which
 * validates the fields through checkInput's bit flags, copies the entered values into the request
 * and starts a SearchQuery while a progress dialog is shown. The listener's callbacks dismiss the
 * dialog, clear mQuery and show the server's message; after a success message is dismissed the
 * activity returns RESULT_OK and finishes.
 */
package de.lanteto.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.ResponseRequest;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.views.CustomButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for sending a response request, either as owner (name and phone) or as user (e-mail).
 **/
public class ResponseActivitySend extends BaseActivity {

	private static final String LOG_TAG = ResponseActivitySend.class.getSimpleName();
	
    /**
     * Each flag is a distinct power of two, so checkInput can OR them together and commitForm can
     * test each one with &; for example, an empty surname plus an unticked checkbox gives 1 | 4 =
     * 5.
     */
    private static final int ERROR_FLAG_SURNAME = 1;
    private static final int ERROR_FLAG_LASTNAME = 2;
    private static final int ERROR_FLAG_CHECKBOX = 4;
    private static final int ERROR_FLAG_AREACODE = 8;
    private static final int ERROR_FLAG_NUMBER = 16;
    private static final int ERROR_FLAG_EMAIL = 32;
    
    
	private ResponseRequest mRequest;
	/**
	 * Non-null only while a query is running: commitForm sets it, and both listener callbacks
	 * reset it to null, so a second tap during a send shows a message instead of starting another
	 * query.
	 */
	private SearchQuery mQuery = null;
	private ProgressDialog mProgressDialog;
	
	// mRequest.isOwner() == true
	EditText mSurname;
	EditText mLastname;
	EditText mAreacode;
	EditText mNumber;
	CheckBox mAgree;
	CustomButton mSend;
	
	// mRequest.isOwner() == false
	EditText mMail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
		if(b!=null) {
			// The extra is looked up under the simple class name of ResponseRequest, so the caller
			// has to use that same key.
			mRequest = (ResponseRequest) b.getParcelable(ResponseRequest.class.getSimpleName());
		}
		
		if(mRequest==null) {
			LogWrapper.d(LOG_TAG, "No ResponseRequest, leaving." );
			finish();
			// Without this return, onCreate would go on to call isOwner() on a null request.
			return;
		}
		
		if(mRequest.isOwner()) {
			setContentView(R.layout.activity_response_send_owner);
			mSurname = (EditText) findViewById( R.id.activity_response_send_owner_surname);
			mLastname = (EditText) findViewById( R.id.activity_response_send_owner_lastname);
			mAreacode = (EditText) findViewById( R.id.activity_response_send_owner_areacode);
			mNumber = (EditText) findViewById( R.id.activity_response_send_owner_number);
			mAgree = (CheckBox) findViewById( R.id.activity_response_send_owner_checkbox);
			mSend = (CustomButton) findViewById( R.id.activity_response_send_owner_send);
		} else {
			setContentView(R.layout.activity_response_send_user);
			mMail = (EditText) findViewById( R.id.activity_response_send_user_mail);
			mSend = (CustomButton) findViewById( R.id.activity_response_send_user_send);
		}
		
		mSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitForm();
			}
		});
		
		// One dialog is created here and reused: commitForm shows it, and either listener callback
		// dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.responseSending));
    }

    // validate form fields and, if valid, send the request
	private final void commitForm() {
		int errorFlags = checkInput();
		
		if(errorFlags!=0) {
			StringBuffer msg = new StringBuffer();
			
			// Both name flags share a single message. The other messages follow in a fixed order
			// (checkbox, e-mail, area code, number), with a newline between them.
			if( (errorFlags&ERROR_FLAG_SURNAME)!=0 || (errorFlags&ERROR_FLAG_LASTNAME)!=0 ) {
				msg.append( getString(R.string.responseErrorName) );
			}
			
			if( (errorFlags&ERROR_FLAG_CHECKBOX)!=0 ) {
				if(msg.length()>0) {
					msg.append( '\n' );
				}
				msg.append( getString(R.string.responseErrorOwnerCheck) );
			}
			
			if( (errorFlags&ERROR_FLAG_EMAIL)!=0 ) {
				if(msg.length()>0) {
					msg.append( '\n' );
				}
				msg.append( getString(R.string.responseErrorEmail) );
			}
			
			if( (errorFlags&ERROR_FLAG_AREACODE)!=0 ) {
				if(msg.length()>0) {
					msg.append( '\n' );
				}
				msg.append( getString(R.string.responseErrorAreacode) );
			}
			
			if( (errorFlags&ERROR_FLAG_NUMBER)!=0 ) {
				if(msg.length()>0) {
					msg.append( '\n' );
				}
				msg.append( getString(R.string.responseErrorPhonenumber) );
			}
			
			Bundle args = new Bundle();
			args.putString("message", msg.toString());
			
			CustomDialog.showDialog(this, args, null, null);
			
			return;
		}
		
		// search already sent?
		if(mQuery!=null) {
			Bundle args = new Bundle();
			// This fixed text is shown when Send is tapped again while an earlier query has not
			// yet reported back.
			args.putString("message", "Die Suche konnte nicht gestartet werden, bitte versuche es später erneut.");
			CustomDialog.showDialog(this, args, null, null);
			
			return;
		}

		// checkInput has already required both names to be non-blank, so the result is "surname
		// lastname" with the outer whitespace trimmed; for example, " Anna" and "Berg" become
		// "Anna Berg".
		StringBuffer tmpStr = new StringBuffer(); 
		if(mRequest.isOwner()) {
			Editable tmp = mSurname.getText();
			if(tmp!=null && tmp.length()>0) {
				tmpStr.append(tmp.toString());
				tmpStr.append(" ");
			}
			tmp = mLastname.getText();
			if(tmp!=null && tmp.length()>0) {
				tmpStr.append(tmp.toString());
			}
			mRequest.setContactPerson(tmpStr.toString().trim());
			tmpStr.setLength(0);

			// area code and number => "(%s) %s"
			tmp = mAreacode.getText();
			if(tmp!=null && tmp.length()>0) {
				tmpStr.append("(");
				tmpStr.append(tmp.toString());
				tmpStr.append(") ");
			}
			tmp = mNumber.getText();
			if(tmp!=null && tmp.length()>0) {
				tmpStr.append(tmp.toString());
			}
			if(tmpStr.length()>0) {
				mRequest.setContactPhone(tmpStr.toString());
				tmpStr.setLength(0);
			}
		} else {
			Editable tmp = mMail.getText();
			if(tmp!=null && tmp.length()>0) {
				// The e-mail is optional: an empty field is neither validated nor copied into the
				// request.
				mRequest.setUserEmail(tmp.toString());
			}
		}
		
		
		mQuery = new SearchQuery(this, mRequest);
		
		// The listener is registered before start() is called, and the progress dialog is shown
		// after it.
		mQuery.setOnSearchQueryFinishedListener(createSearchQueryListener());
		
		mQuery.start();
		mProgressDialog.show();
	}
	
	/**
	 * Check all mandatory fields for their validity.
	 * @return 0 on valid, any other value on error
	 */
	private final int checkInput() {
		// The phone fields and the e-mail are checked only when they are non-empty, so leaving
		// them blank never sets a flag.
		int ret = 0;
		if(mRequest.isOwner()) {
			// surname
			Editable test = mSurname.getText();
			// A field that holds only whitespace counts as missing.
			if(test==null || test.toString().trim().length()<=0) {
				ret |= ERROR_FLAG_SURNAME;
			}
			
			// lastname
			test = mLastname.getText();
			if(test==null || test.toString().trim().length()<=0) {
				ret |= ERROR_FLAG_LASTNAME;
			}
			
			// owner agree
			if(!mAgree.isChecked()) {
				ret |= ERROR_FLAG_CHECKBOX;
			}
			
			// validate contact info areacode
			test = mAreacode.getText();
			if(test!=null && test.toString().trim().length()>0) {
				// An area code must be a 0, then a digit from 1 to 9, then one to four more
				// digits, giving 3 to 6 digits in all; "030" passes, while "30" and "0301234"
				// fail.
				Pattern pattern = Pattern.compile("^(0[1-9]\\d{1,4})$");
				Matcher matcher = pattern.matcher(test.toString().trim());
				if(!matcher.matches()) {
					ret |= ERROR_FLAG_AREACODE;
				}
			}
			
			// validate contact info number
			test = mNumber.getText();
			if(test!=null && test.toString().trim().length()>0) {
				// matches() must cover the whole string, so the number must start with a digit
				// from 1 to 9 and be at least two digits long; "1234" passes, while "0123" and "5"
				// fail.
				Pattern pattern = Pattern.compile("([1-9]{1}\\d+)");
				Matcher matcher = pattern.matcher(test.toString().trim());
				if(!matcher.matches()) {
					ret |= ERROR_FLAG_NUMBER;
				}
			}
		} else {
			// mail
			Editable test = mMail.getText();
			if(test!=null && test.toString().trim().length()>0) {
				Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\.\\_\\-]+@[a-zA-Z0-9\\-\\_\\.]+\\.[a-zA-Z]{2,6}$");
				Matcher matcher = pattern.matcher(test.toString().trim());
				if(!matcher.matches()) {
					ret |= ERROR_FLAG_EMAIL;
				}
			}
		}
		
		return ret;
	}

	private final SearchQuery.OnSearchQueryFinishedListener createSearchQueryListener() {
		return new SearchQuery.OnSearchQueryFinishedListener() {

			@Override
			public void onSearchQueryError(BaseSearch pojo, int errorCode) {
				mProgressDialog.dismiss();
				// Clearing mQuery lets the user send again after an error.
				mQuery = null;
				
				String msg;
				// Error codes 1 and 2 show the connection message, and every other code shows the
				// general error.
				switch(errorCode) {
				case 1:
				case 2:
					msg = getString( R.string.serverConnectionExceptionContent );
					break;
				default:
					msg = getString( R.string.GeneralErrorMessage );
				}
				Bundle args = new Bundle();
				args.putString("message", msg);
				
				CustomDialog.showDialog(ResponseActivitySend.this, args, null, null);
			}

			@Override
			public void onSearchQueryFinished(BaseSearch pojo, JSONObject response) {
				mProgressDialog.dismiss();
				mQuery = null;
				
				// When the response has an "error" object, its text is shown and the activity
				// stays open. If that object cannot be read, no dialog appears at all.
				if(response.has("error")) {
					try {
						JSONObject error = response.getJSONObject("error");
						error.getInt("code");
						String text = error.getString("text");
					
						Bundle args = new Bundle();
						args.putString("message", text);
						
						CustomDialog.showDialog(ResponseActivitySend.this, args, null, null);
					} catch (JSONException e) {
					}
					
					// Returning here keeps an error response from also being read as a success.
					return;
				}
				
				try {
					// show success dialog and end this activity when it is dismissed
					JSONObject error = response.getJSONObject("success");
					String text = error.getString("text");
					
					Bundle args = new Bundle();
					args.putString("message", text);
					
					// Only this dismiss listener ends the activity, so a response without a
					// readable "success" text leaves the form open with no message.
					CustomDialog.showDialog(ResponseActivitySend.this, args, null,
						new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							setResult(RESULT_OK);
							finish();
						}
					});
					
				} catch (JSONException e) {
				}
			}
		};
	}
}
