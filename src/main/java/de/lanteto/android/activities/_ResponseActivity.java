/*
 * Collects a business listing in a form and passes it to ResponseActivitySend as a request to
 * create, update or delete an entry. onCreate reads an optional search and an optional existing
 * entry from the launch extras. The entry decides between edit mode, where fields are filled from
 * it and the delete switch is shown, and new mode, where fields are prefilled from a business or
 * quick search. On submit, checkInput runs first; commitForm then either shows the collected error
 * messages in a dialog or builds a ResponseRequest and starts the sending activity, whose OK
 * result closes this one. The locate button swaps the address fields for a reverse-geocoded
 * current address and can restore the typed values.
 */
package de.lanteto.android.activities;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.location.Location;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.BusinessSearch;
import de.lanteto.android.search.QuickSearch;
import de.lanteto.android.search.ResponseRequest;
import de.lanteto.android.suggest.SuggestApplicationBuilder;
import de.lanteto.android.suggest.Suggestor;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.views.CustomButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class _ResponseActivity extends BaseActivity {

  private static final String LOG_TAG = _ResponseActivity.class.getSimpleName();

  /**
   * Each flag is a distinct power of two, so checkInput can OR several failures into one int and
   * commitForm can test each with AND; for example an empty company name plus a malformed email
   * gives 1 | 512 = 513.
   */
  private static final int ERROR_FLAG_COMPANY = 1;
  private static final int ERROR_FLAG_TRADE = 2;
  private static final int ERROR_FLAG_ZIPCODE = 4;
  private static final int ERROR_FLAG_CITY = 8;
  private static final int ERROR_FLAG_STREET = 16;
  private static final int ERROR_FLAG_HOUSENUMBER = 32;
  private static final int ERROR_FLAG_AREACODE = 64;
  private static final int ERROR_FLAG_PHONENUMBER = 128;
  private static final int ERROR_FLAG_WEBSITE = 256;
  private static final int ERROR_FLAG_EMAIL = 512;

  private EditText mCompanyName;
  private AutoCompleteTextView mTradeName;

  private AutoCompleteTextView mZipcode;
  private AutoCompleteTextView mCityName;
  private EditText mStreetName;
  private EditText mHouseNumber;

  private AutoCompleteTextView mAreaCode;
  private AutoCompleteTextView mPhoneNumber;
  private AutoCompleteTextView mEmail;
  private AutoCompleteTextView mWebsite;

  private ToggleButton mUserOwnerSwitch;
  private ToggleButton mDeleteSwitch;
  private CustomButton mLocateButton;
  /**
   * Suffix appended to the trade text on submit; it stays empty unless initValues derives it from
   * the entry or the search, so a plain new entry sends only the typed trade.
   */
  private String mQuickSearchTerm = "";
  private SearchResultDataItem mEntry = null;
  private RelativeLayout mDeleteLayout = null;

  private BaseSearch mSearch = null;

  private LocationHelper mLocationHelper = null;
  private Address mResolvedAddress = null;
  /**
   * mLocatorActive is true while the address fields show the locator's result or wait for it;
   * mLocatorCanceled is set when the user switches the locator off, so a callback that arrives
   * later is dropped.
   */
  private boolean mLocatorActive = false;
  private boolean mLocatorCanceled = false;
  /**
   * Snapshot of the address fields taken when locating starts and written back when it is switched
   * off; only fields that hold text are copied in.
   */
  private String mZipcodeValue = null;
  private String mCityValue = null;
  private String mStreetValue = null;
  private String mHouseNumberValue = null;

  /**
   * Any OK result from the started send activity closes this form as well, whatever the request
   * code; other result codes leave it open for further edits.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_response);

    // Both extras are keyed by their simple class name; either may be missing, and a null mEntry
    // means a new entry is being created.
    Bundle bundle = getIntent().getExtras();

    if (bundle != null) {
      mSearch = bundle.getParcelable(BaseSearch.class.getSimpleName());
      mEntry = bundle.getParcelable(SearchResultDataItem.class.getSimpleName());
    }

    if (mEntry != null) {
      setTitle(getString(R.string.responseActivityTitleEditEntry));
    } else {
      setTitle(getString(R.string.responseActivityTitleNewEntry));
    }

    // The helper must exist before initViews, which queries it to hide the locate button, and
    // initViews must run before initValues, which writes into the views it looks up.
    mLocationHelper = LocationHelper.getInstance(_ResponseActivity.this);

    initViews();

    initValues();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Checked again on every resume because location access can be switched on or off while the
    // activity is in the background.
    if (LocationHelper.getInstance(_ResponseActivity.this).isLocationEnabled()) {
      mLocateButton.setVisibility(View.VISIBLE);
    } else {
      mLocateButton.setVisibility(View.GONE);
    }
  }

  /**
   * Returns a bitmask of ERROR_FLAG values, 0 when every checked field passes; only company, city,
   * zip code, area code, phone number, email and website are examined, and the optional ones only
   * when they hold text.
   */
  private final int checkInput() {
    int errors = 0;

    // mDeleteSwitch exists only in edit mode; a checked delete switch skips all validation, since
    // the field contents are not sent for a deletion.
    if (mDeleteSwitch != null) {
      if (mDeleteSwitch.isChecked()) {
        return errors;
      }
    }

    Editable w = mCompanyName.getText();

    if (w != null) {
      if (w.toString().trim().length() <= 0) {
        errors |= ERROR_FLAG_COMPANY;
      }
    } else {
      errors |= ERROR_FLAG_COMPANY;
    }

    w = mCityName.getText();

    if (w != null) {
      if (w.toString().trim().length() <= 0) {
        errors |= ERROR_FLAG_CITY;
      }
    } else {
      errors |= ERROR_FLAG_CITY;
    }

    w = mZipcode.getText();

    // The emptiness test uses the untrimmed text but the length test uses the trimmed one, so a
    // zip of only spaces counts as too short; "1234" fails, while "12345" and longer pass.
    if (w != null && w.length() > 0) {
      if (w.toString().trim().length() < 5) {
        errors |= ERROR_FLAG_ZIPCODE;
      }
    }

    w = mAreaCode.getText();

    if (w != null && w.toString().trim().length() > 0) {
      // The area code must be 0, then a digit 1-9, then 1 to 4 more digits, 3 to 6 digits in
      // total: "030" and "089123" pass, "0030" and "30" fail.
      Pattern pattern = Pattern.compile("^(0[1-9]\\d{1,4})$");
      Matcher matcher = pattern.matcher(w.toString().trim());

      if (!matcher.matches()) {
        errors |= ERROR_FLAG_AREACODE;
      }
    }

    w = mPhoneNumber.getText();

    if (w != null && w.toString().trim().length() > 0) {
      // matches() needs the whole trimmed string to be a non-zero digit followed by at least one
      // more digit, so "123456" passes while "0123", "5" and "12 34" fail.
      Pattern pattern = Pattern.compile("([1-9]{1}\\d+)");
      Matcher matcher = pattern.matcher(w.toString().trim());

      if (!matcher.matches()) {
        errors |= ERROR_FLAG_PHONENUMBER;
      }
    }

    w = mEmail.getText();

    if (w != null && w.toString().trim().length() > 0) {
      Pattern pattern = Pattern.compile("^[\\w0-9\\.\\_\\-]+@[\\w0-9\\_\\-\\.]+\\.\\w{2,6}$");
      Matcher matcher = pattern.matcher(w.toString().trim());

      if (!matcher.matches()) {
        errors |= ERROR_FLAG_EMAIL;
      }
    }

    w = mWebsite.getText();

    if (w != null && w.toString().trim().length() > 0) {
      Pattern pattern = Pattern.compile("((ftp|http|https):\\/\\/)?(www\\.)?([\\-\\.\\w0-9/+&@#/%?=~_]{2,})(\\.(\\w{2,6}))");
      Matcher matcher = pattern.matcher(w.toString().trim());

      if (!matcher.matches()) {
        errors |= ERROR_FLAG_WEBSITE;
      }
    }

    return errors;
  }

  /**
   * Validation failures are reported all at once; otherwise the request's action is chosen from
   * the delete switch and mEntry, and the form data is packed into a ResponseRequest.
   */
  private final void commitForm() {
    final int ec = checkInput();

      LogWrapper.d(LOG_TAG, "commitForm() ec: " + ec);
    if (ec > 0) {
      // Messages are appended in a fixed flag order, each preceded by a newline unless it is the
      // first, and shown through CustomDialog under the "message" key.
      StringBuffer sb = new StringBuffer();

      if ((ec & ERROR_FLAG_COMPANY) != 0) {
          sb.append(getString(R.string.responseErrorCompany));
      }

      if ((ec & ERROR_FLAG_TRADE) != 0) {
        if (sb.length() > 0) {
            sb.append('\n');
        }

          sb.append(getString(R.string.responseErrorTrade));
      }

      if ((ec & ERROR_FLAG_ZIPCODE) != 0) {
        if (sb.length() > 0) {
            sb.append('\n');
        }

          sb.append(getString(R.string.responseErrorZipCode));
      }

      if ((ec & ERROR_FLAG_CITY) != 0) {
        if (sb.length() > 0) {
            sb.append('\n');
        }

          sb.append(getString(R.string.responseErrorCity));
      }

      if ((ec & ERROR_FLAG_AREACODE) != 0) {
        if (sb.length() > 0) {
            sb.append('\n');
        }

          sb.append(getString(R.string.responseErrorAreacode));
      }

      if ((ec & ERROR_FLAG_PHONENUMBER) != 0) {
        if (sb.length() > 0) {
            sb.append('\n');
        }

          sb.append(getString(R.string.responseErrorPhonenumber));
      }

      if ((ec & ERROR_FLAG_WEBSITE) != 0) {
        if (sb.length() > 0) {
            sb.append('\n');
        }

          sb.append(getString(R.string.responseErrorWebsite));
      }

      if ((ec & ERROR_FLAG_EMAIL) != 0) {
        if (sb.length() > 0) {
            sb.append('\n');
        }

          sb.append(getString(R.string.responseErrorEmail));
      }

      Bundle b = new Bundle();

      b.putString("message", sb.toString());

      CustomDialog.showDialog(_ResponseActivity.this, b, null, null);
    } else {
      final ResponseRequest req = new ResponseRequest();

      // The owner flag and the user id, when one exists, are set for every action, including
      // DELETE.
      req.setIsOwner(mUserOwnerSwitch.isChecked());

      // Userid
      if (LantetoUser.getInstance(_ResponseActivity.this).getId() != null) {
          req.setUserId(LantetoUser.getInstance(_ResponseActivity.this).getId());
      }

      // The switch is only created when mEntry is non-null, so mEntry.entryId is available here; a
      // deletion carries none of the form fields.
      if ((mDeleteSwitch != null) && mDeleteSwitch.isChecked()) {
          req.setAction("DELETE");
          req.setEntryId(mEntry.entryId);
      } else {
        if (mEntry != null) {
            // An update keeps the entry's id and its primary trade id alongside the edited text.
            req.setAction("UPDATE");
            req.setEntryId(mEntry.entryId);
            req.setTradeId(mEntry.getPrimaryTradeId());
        } else {
            req.setAction("NEW");
        }

        final Location l = new Location(mCityName.getText().toString(), mZipcode.getText().toString());

          req.setCompany(mCompanyName.getText().toString());

        String trade = "";

        // Caps the combined trade text at 250 characters by shortening the typed part and keeping
        // the suffix whole: 240 typed characters with a 20-character suffix keep 230 typed
        // characters, giving 250.
        if ((mTradeName.getText().length() + mQuickSearchTerm.length()) > 250) {
          trade = mTradeName.getText().subSequence(0, 250 - mQuickSearchTerm.length()).toString() + mQuickSearchTerm;
        } else {
          trade = mTradeName.getText().toString() + mQuickSearchTerm;
        }

          req.setTrade(trade);

        Editable street = mStreetName.getText();

        // The house number is only sent together with a street; a house number typed without a
        // street is dropped.
        if (street != null && street.length() > 0) {
          Editable streetNumber = mHouseNumber.getText();

          l.mStreet = street.toString();

          if (streetNumber != null && streetNumber.length() > 0) {
            l.mStreetNumber = streetNumber.toString();
          }
        }

          req.setLocation(l);

        // The phone number becomes "(area) number": area "030" and number "123456" give "(030)
        // 123456"; an area code alone yields "(030) ", and nothing is set when both are empty.
        final StringBuffer pn = new StringBuffer();

        Editable areaCode = mAreaCode.getText();

        if (areaCode != null && areaCode.length() > 0) {
          pn.append("(");
          pn.append(areaCode.toString());
          pn.append(") ");
        }

        Editable phoneNumber = mPhoneNumber.getText();

        if (phoneNumber != null && phoneNumber.length() > 0) {
          pn.append(phoneNumber.toString());
        }

        if (pn.length() > 0) {
            req.setPhoneNumber(pn.toString());
        }

        Editable email = mEmail.getText();

        if (email != null && email.length() > 0) {
            req.setEmail(email.toString());
        }

        Editable website = mWebsite.getText();

        if (website != null && website.length() > 0) {
          pn.setLength(0);
          pn.append(website.toString());

          if (!pn.toString().startsWith("http")) {
            pn.insert(0, "http://");

            // final length > 252 -> truncate
            if (pn.length() > 252) {
              pn.setLength(252);
            }
          }

            req.setWebsite(pn.toString());
        }
      }

      // The request travels as a parcelable extra keyed by its simple class name; the returned
      // result is handled in onActivityResult.
      Intent sendIntent = new Intent(_ResponseActivity.this, ResponseActivitySend.class);

      sendIntent.putExtra(ResponseRequest.class.getSimpleName(), req);

      startActivityForResult(sendIntent, 0);
    }
  }

  /**
   * One listener is shared by all text fields. The keyboard's Next action moves focus to the next
   * view below, and Send submits the form. Returning true marks those two actions as consumed, so
   * the default handling does not also run.
   */
  private final TextView.OnEditorActionListener createActionListener() {
    return new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean k = false;

        switch (actionId) {
          case EditorInfo.IME_ACTION_NEXT:
            View nextV = v.focusSearch(View.FOCUS_DOWN);

            if (nextV != null) {
              nextV.requestFocus();
            }

            k = true;

            break;
          case EditorInfo.IME_ACTION_SEND:
            commitForm();

            k = true;

            break;
          default:
            break;
        }

        return k;
      }
    };
  }

  /**
   * Prefills the form. Edit mode copies from mEntry; new mode copies from the search, where type 1
   * is a business search and type 3 a quick search, each cast to its subclass on that basis.
   */
  private final void initValues() {
    if (mEntry != null) {
        mCompanyName.setText(mEntry.name.displayName);

      mTradeName.setText(mEntry.getPrimaryTradeName());

      if (mEntry.address != null) {
        mZipcode.setText(mEntry.address.zipCode);

        mCityName.setText(mEntry.address.city);

        mStreetName.setText(mEntry.address.street);

        // A house number of 0 or less counts as absent; otherwise the addition follows after a
        // space, e.g. 12 and "a" give "12 a".
        if (mEntry.address.houseNumber > 0) {
          mHouseNumber.setText(mEntry.address.houseNumber + ((mEntry.address.houseNumberAddition != null) ? " " + mEntry.address.houseNumberAddition : ""));
        }
      }

      SearchResultDataItem.EntryPhoneNumber phoneNumber = mEntry.getPrimaryPhoneNumber();

      if (phoneNumber != null) {
        // A leading 0 is added to the stored area code unless it is empty or already starts with
        // 0: "30" becomes "030", and "030" stays as it is.
        mAreaCode.setText(((phoneNumber.areaCode.length() == 0 || phoneNumber.areaCode.charAt(0) == '0') ? "" : "0") + phoneNumber.areaCode);
          mPhoneNumber.setText(phoneNumber.number);
      }

      if (mEntry.getPrimaryMail() != null) {
          mEmail.setText(mEntry.getPrimaryMail());
      }

      if (mEntry.getPrimaryUrl() != null) {
          mWebsite.setText(mEntry.getPrimaryUrl());
      }

        // In edit mode the suffix repeats the primary trade name and, after a quick search, adds
        // the search term in parentheses, e.g. " Bakery (bread)".
        mQuickSearchTerm = " " + mEntry.getPrimaryTradeName();

      if (mSearch != null) {
        // search type 3: quick search
        if (mSearch.getSearchType() == 3) {
            mQuickSearchTerm = mQuickSearchTerm + " (" + ((QuickSearch) mSearch).getSearchTerm() + ")";
        }
      }
    } else {
      if (mSearch != null) {
        // search type 1: business search
        if (mSearch.getSearchType() == 1) {
          String entry = ((BusinessSearch) mSearch).getTrade();
          String s = null;

          if (entry != null && entry.length() > 0) {
              mQuickSearchTerm = " (" + entry + ")";

              mTradeName.setText(entry);
          }

          final Location l = ((BusinessSearch) mSearch).getLocation();

          if (l != null) {
            s = l.mCity;

            // Zip code, street and house number are only copied when the search location has a
            // city.
            if (s != null && s.length() > 0) {
                mCityName.setText(s);

              s = l.mZipCode;

              if (s != null && s.length() > 0) {
                  mZipcode.setText(s);
              }

              s = l.mStreet;

              if (s != null && s.length() > 0) {
                  mStreetName.setText(s);
              }

              s = l.mStreetNumber;

              if (s != null && s.length() > 0) {
                  mHouseNumber.setText(s);
              }
            }
          }
        } else {
          if (mSearch.getSearchType() == 3) {
            // The trade text joins the parent label and the icon label with a space, and the
            // suffix adds the quick search term in parentheses; the zip code from a quick search
            // location is not copied.
            String entry = ((QuickSearch) mSearch).getParrentIconLabel() + " " + ((QuickSearch) mSearch).getIconLabel();
            String s = null;

              mTradeName.setText(entry);

              mQuickSearchTerm = " " + entry + " (" + ((QuickSearch) mSearch).getSearchTerm() + ")";

            final Location l = ((QuickSearch) mSearch).getLocation();

            if (l != null) {
              s = l.mCity;

              if (s != null && s.length() > 0) {
                  mCityName.setText(s);

                s = l.mStreet;

                if (s != null && s.length() > 0) {
                    mStreetName.setText(s);
                }

                s = l.mStreetNumber;

                if (s != null && s.length() > 0) {
                    mHouseNumber.setText(s);
                }
              }
            }
          }
        }
      }
    }
  }

  private void initViews() {
      mCompanyName = (EditText) findViewById(R.id.activity_response_company);
      mTradeName = (AutoCompleteTextView) findViewById(R.id.activity_response_trade);

      mZipcode = (AutoCompleteTextView) findViewById(R.id.activity_response_zipcode);
      mCityName = (AutoCompleteTextView) findViewById(R.id.activity_response_city);
      mStreetName = (EditText) findViewById(R.id.activity_response_street);
      mHouseNumber = (EditText) findViewById(R.id.activity_response_house);

      mAreaCode = (AutoCompleteTextView) findViewById(R.id.activity_response_areacode);
      mPhoneNumber = (AutoCompleteTextView) findViewById(R.id.activity_response_phone);
      mEmail = (AutoCompleteTextView) findViewById(R.id.activity_response_email);
      mWebsite = (AutoCompleteTextView) findViewById(R.id.activity_response_website);

    // The delete controls exist only in edit mode; checking the switch disables the other inputs
    // through setFieldsActive.
    if (mEntry != null) {
        mDeleteLayout = (RelativeLayout) findViewById(R.id.activity_response_delete_layout);
        mDeleteLayout.setVisibility(View.VISIBLE);

        mDeleteSwitch = (ToggleButton) findViewById(R.id.activity_response_delete_switch);
        mDeleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              setFieldsActive(!isChecked);
          }
        });
    }

      mUserOwnerSwitch = (ToggleButton) findViewById(R.id.activity_response_owner_switch);
      mLocateButton = (CustomButton) findViewById(R.id.activity_response_locate);

    // Hidden at creation when location is off; onResume keeps this visibility up to date
    // afterwards.
    if (!mLocationHelper.isLocationEnabled()) {
      mLocateButton.setVisibility(View.GONE);
    }

    mLocateButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        toogleLocate();
      }
    });

    final TextView.OnEditorActionListener actionListener = createActionListener();

      mCompanyName.setOnEditorActionListener(actionListener);
      mTradeName.setOnEditorActionListener(actionListener);

      mZipcode.setOnEditorActionListener(actionListener);
      mCityName.setOnEditorActionListener(actionListener);
      mStreetName.setOnEditorActionListener(actionListener);
      mHouseNumber.setOnEditorActionListener(actionListener);

      mAreaCode.setOnEditorActionListener(actionListener);
      mPhoneNumber.setOnEditorActionListener(actionListener);
      mEmail.setOnEditorActionListener(actionListener);
      mWebsite.setOnEditorActionListener(actionListener);

    // Suggestions
    final Suggestor suggestor = new Suggestor(_ResponseActivity.this, SuggestApplicationBuilder.getTradeUserSuggestionSingletonInstance(_ResponseActivity.this)
        .getSuggestor());
      // The trade and city fields get autocomplete suggestions from two separate shared suggestion
      // sources.
      suggestor.bindSuggestorToView(mTradeName);

    final Suggestor citySuggestor = new Suggestor(_ResponseActivity.this, SuggestApplicationBuilder.getCityUserSuggestionSingletonInstance(_ResponseActivity.this)
        .getSuggestor());
      citySuggestor.bindSuggestorToView(mCityName);

    final CustomButton sendButton = (CustomButton) findViewById(R.id.activity_response_send);
    sendButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        commitForm();
      }
    });
  }

  /**
   * Enables or disables the ten text fields and the locate button together; the owner switch,
   * delete switch and send button stay usable.
   */
  private void setFieldsActive(final boolean act) {
      mCompanyName.setEnabled(act);
      mTradeName.setEnabled(act);

      mZipcode.setEnabled(act);
      mCityName.setEnabled(act);
      mStreetName.setEnabled(act);
      mHouseNumber.setEnabled(act);

      mAreaCode.setEnabled(act);
      mPhoneNumber.setEnabled(act);
      mEmail.setEnabled(act);
      mWebsite.setEnabled(act);

      mLocateButton.setEnabled(act);
  }

  /**
   * Builds the callback for LocationHelper.getCurrentAddress; the accuracy argument is not used.
   */
  private final LocationHelper.ReverseGeoListener createReverseGeoListener() {
    return new LocationHelper.ReverseGeoListener() {

      @Override
      public void onCoordsReverseEncoded(Address address, float accuracy) {
        LogWrapper.d(LOG_TAG, "address resolved");

        // A canceled lookup is ignored entirely, so the restored user values are not overwritten.
        if (!mLocatorCanceled) {
          if (address == null) {
            LogWrapper.d(LOG_TAG, "no address");

            // View updates go through runOnUiThread so they run on the main thread, whichever
            // thread delivers the callback.
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                CustomDialog.showShortToast(_ResponseActivity.this, R.string.responseToastMessageAddressCannotBeResolved);

                // With mLocatorActive still true, this call takes the restore branch of
                // toogleLocate and puts the saved address values back.
                toogleLocate();
              }
            });
          } else {
            LogWrapper.d(LOG_TAG, "valid address");

            mResolvedAddress = address;

            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                // Each address part is written only when the geocoder supplied it, so missing
                // parts leave their fields empty as toogleLocate cleared them. After success
                // mLocatorActive stays true, so the next press of the locate button restores the
                // saved values.
                if (mResolvedAddress.getLocality() != null) {
                    mCityName.setText(mResolvedAddress.getLocality());
                }

                if (mResolvedAddress.getPostalCode() != null) {
                    mZipcode.setText(mResolvedAddress.getPostalCode());
                }

                if (mResolvedAddress.getThoroughfare() != null) {
                    mStreetName.setText(mResolvedAddress.getThoroughfare());
                }

                if (mResolvedAddress.getSubThoroughfare() != null) {
                    mHouseNumber.setText(mResolvedAddress.getSubThoroughfare());
                }

                setHints(false);
              }
            });
          }
        }
      }
    };
  }

  /**
   * Switches the four address hints between a waiting text and the normal resource strings.
   */
  private final void setHints(boolean waiting) {
    if (waiting) {
        mZipcode.setHint("...");
        mCityName.setHint("warte auf GPS");
        mStreetName.setHint("warte auf GPS");
        mHouseNumber.setHint("...");
    } else {
        mZipcode.setHint(R.string.responseFieldHintZip);
        mCityName.setHint(R.string.responseFieldHintCity);
        mStreetName.setHint(R.string.responseFieldHintStreet);
        mHouseNumber.setHint(R.string.responseFieldHintStreetNumber);
    }

      // setLines(1) is applied in both states to keep the four fields at one line.
      mZipcode.setLines(1);
      mCityName.setLines(1);
      mStreetName.setLines(1);
      mHouseNumber.setLines(1);
  }

  /**
   * Flips the locator. Switching off marks the lookup canceled and writes the snapshot back, or
   * empties a field when nothing was saved for it. Switching on snapshots the non-empty fields,
   * clears them, shows the waiting hints and requests the current address.
   */
  private final void toogleLocate() {
    if (mLocatorActive) {
      mLocatorActive = false;
      mLocatorCanceled = true;

      mLocateButton.setSelected(false);

      // restore values
      if (mZipcodeValue != null && mZipcodeValue.length() > 0) {
          mZipcode.setText(mZipcodeValue);
      } else {
          mZipcode.setText("");
      }

      if (mCityValue != null && mCityValue.length() > 0) {
          mCityName.setText(mCityValue);
      } else {
          mCityName.setText("");
      }

      if (mStreetValue != null && mStreetValue.length() > 0) {
          mStreetName.setText(mStreetValue);
      } else {
          mStreetName.setText("");
      }

      if (mHouseNumberValue != null && mHouseNumberValue.length() > 0) {
          mHouseNumber.setText(mHouseNumberValue);
      } else {
          mHouseNumber.setText("");
      }

      setHints(false);
    } else {
      Editable e = mZipcode.getText();

      if (e != null && e.length() > 0) {
          mZipcodeValue = e.toString();
      }

      e = mCityName.getText();

      if (e != null && e.length() > 0) {
          mCityValue = e.toString();
      }

      e = mStreetName.getText();

      if (e != null && e.length() > 0) {
          mStreetValue = e.toString();
      }

      e = mHouseNumber.getText();

      if (e != null && e.length() > 0) {
          mHouseNumberValue = e.toString();
      }

      // clear values
        mZipcode.setText("");
        mCityName.setText("");
        mStreetName.setText("");
        mHouseNumber.setText("");

      setHints(true);

      mLocateButton.setSelected(true);
      // The flags are set before the request starts, so a callback that arrives at once already
      // sees the active, uncanceled state.
      mLocatorActive = true;
      mLocatorCanceled = false;

        mLocationHelper.getCurrentAddress(createReverseGeoListener());
    }
  }
}
