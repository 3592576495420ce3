/*
 * Shows the detail screen's button row (save or delete, share and navigate) for the current entry
 * and runs each button's action. The constructor wires all three buttons to this class's onClick
 * and leaves them disabled; refreshData later sets the last-modified text and calls updateButtons,
 * which enables them from the entry's data. Save and delete act on the favorites database, and
 * onClick reads the save button's current label to tell which one to do. Share opens a
 * ButtonDialog whose choices build SMS, e-mail, Facebook or rating actions. Most actions also
 * start a SearchQuery carrying a ROARequest tagged with the action's name.
 */
package de.lanteto.android.activities.detail;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.addressbook.AddressBookEntry;
import de.lanteto.android.addressbook.ContactManager;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.dialogs.ButtonDialog;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.domain.ROARequest;
import de.lanteto.android.facebook.FacebookApplicationBuilder;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.ratings.RatingActivity;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DetailViewButton extends DetailViewAbstract implements OnClickListener
{
    private static final String TAG = DetailViewButton.class.getSimpleName();

    DetailViewButton(DetailActivityInterface activity)
    {
        super(activity);

        // The tablet and phone layouts are interchangeable here only because both must contain the
        // three button ids looked up below.
        if (Utils.useTabletLayout(getContext()))
            mView = View.inflate(getContext(), R.layout.detail_view_button_tablet, null);
        else
            mView = View.inflate(getContext(), R.layout.detail_view_button, null);

        // All three buttons start disabled and stay so until updateButtons runs from refreshData.
        mSaveButton = (DetailActivityInfoScreenCustomButton) mView.findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(this);
        mSaveButton.setEnabled(false);

        mShareButton = (DetailActivityInfoScreenCustomButton) mView.findViewById(R.id.shareButton);
        mShareButton.setOnClickListener(this);
        mShareButton.setEnabled(false);

        mNavigateButton = (DetailActivityInfoScreenCustomButton) mView.findViewById(R.id.navigateButton);
        mNavigateButton.setOnClickListener(this);
        mNavigateButton.setEnabled(false);

        setContentView(mView);
    }

    /**
     * Sets the save button's label and enabled state, plus the share and navigate states, from the
     * current entry and its address book entry.
     */
    private void updateButtons()
    {
        if (getAddressBookEntry() != null)
        {
            // A stored value of 1 marks the entry as already saved, so the button offers delete;
            // onClick later reads this label back to pick save or delete.
            if (getAddressBookEntry().getStored() == 1)
            {
                mSaveButton.setText(R.string.viewButtonDelete);
            }
            else
            {
                mSaveButton.setText(R.string.viewButtonSave);
            }
            mSaveButton.setEnabled(true);
        }
        else
        {
            mSaveButton.setText(R.string.viewButtonSave);

            // With no address book entry and a null type, the button keeps its earlier enabled
            // state, which is false right after construction.
            if (getEntry().type != null)
            {
                mSaveButton.setEnabled(true);
            }
        }

        mShareButton.setEnabled(getEntry().isRateable);

        // Navigation needs a geo position and a visible address; either missing leaves the button
        // disabled.
        mNavigateButton.setEnabled((getEntry().address != null && getEntry().address.geo != null) && getEntry().isAddressVisible);
    }

    /**
     * Upper bound for the SMS body in characters, used with the newline count when the sender name
     * is shortened.
     */
    private final static int SMS_MAXLENGTH = 150;

    /**
     * Builds the share dialog; rating and e-mail are always offered, SMS only when the device
     * allows it, and Facebook only when the entry's view flags it.
     */
    private void buttonClickShare()
    {

        new ButtonDialog(getActivity(), new ButtonDialog.ButtonDialogListener()
        {

            @Override
            public void onInit(ButtonDialog dialog)
            {
                dialog.setTitle(R.string.detailEntryDialogShareTitle);
                dialog.addButton(DIALOG_SHARE_RATING, R.string.detailEntryDialogItemRating);
                if (Utils.smsEnabled(getContext()))
                {
                    dialog.addButton(DIALOG_SHARE_SMS, R.string.detailEntryDialogItemSms);
                }

                dialog.addButton(DIALOG_SHARE_EMAIL, R.string.detailEntryDialogItemEmail);

                if (getEntry().view != null && getEntry().view.facebookLikeButton == true)
                {
                    dialog.addButton(DIALOG_SHARE_FACEBOOK, R.string.detailEntryDialogItemFacebook);
                }

            }

            @Override
            public void onCancelClick(ButtonDialog dialog)
            {
            }

            @Override
            public void onButtonClick(int buttonId, ButtonDialog dialog)
            {

                // The display name plus a trailing space, or empty when there is none; it is the
                // SMS sender line and the e-mail subject.
                String sender = getEntry().name.displayName != null ? getEntry().name.displayName + " " : "";

                switch (buttonId)
                {

                case DIALOG_SHARE_SMS:

                    String prolog = getContext().getString(R.string.commonIRecommendLabel) + " ";
                    // Despite its name, this holds the primary phone number string, or stays empty
                    // without one.
                    String email = "";
                    if (getEntry().getPrimaryPhoneNumber() != null)
                    {
                        email = getEntry().getPrimaryPhoneNumber().getFullNumberString();
                    }

                    String link = "";

                    // Entries of type "special" link to the homepage; every other type links to
                    // its detail page by legacy id.
                    if (!getEntry().type.equals("special"))
                    {
                        link = Customizer.getPortalLinks().getDetailPage(getContext()) + getEntry().getLegacyEntryId();
                    }
                    else
                    {
                        link = Customizer.getPortalLinks().getHomepage(getContext());
                    }

                    // Counts the newlines added when the body is built: three with a phone number,
                    // two without, since the number then gets no line of its own.
                    int replace = 3;

                    if (email.length() == 0 || email.equals(""))
                    {
                        replace = 2;
                    }

                    // verkuerze, falls noetig
                    if (prolog.length() + email.length() + sender.length() + link.length() > SMS_MAXLENGTH - replace)
                    {
                        // With replace 3, prolog 20, phone 15 and link 40, space is 82, so the
                        // sender is cut to 68 characters and the four-character "... " is added;
                        // the body then totals exactly 150 characters.
                        int space = replace + prolog.length() + email.length() + link.length() + 4;
                        sender = sender.substring(0, SMS_MAXLENGTH - space);
                        sender += "... ";
                    }

                    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    if (email.length() > 0)
                        email = email + "\n";
                    // Spaces in the phone number become hyphens; the number already carries its
                    // own trailing newline when present.
                    intent.putExtra("sms_body", prolog + "\n" + sender + "\n" + email.replaceAll(" ", "-") + link);
                    intent.setType("vnd.android-dir/mms-sms");

                    SearchQuery share = new SearchQuery(getActivity(), new ROARequest(getEntry(), "share"));
                    share.start();
                    getContext().startActivity(intent);
                    return;

                case DIALOG_SHARE_EMAIL:

                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    // The subject is the sender string, which is empty when the entry has no
                    // display name.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sender);

                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getEntryInfoHtml()));

                    emailIntent.setType("text/html");

                    SearchQuery newEmailShare = new SearchQuery(getActivity(), new ROARequest(getEntry(), "share"));
                    newEmailShare.start();
                    getContext().startActivity(emailIntent);

                    return;

                case DIALOG_SHARE_OTHER:
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sender);

                    // The HTML is flattened for text/plain: each "<br />" becomes a newline, then
                    // every remaining tag is removed.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getEntryInfoHtml().replaceAll("\\<br />", "\n").replaceAll("\\<.*?>", ""));

                    sharingIntent.setType("text/plain");
                    SearchQuery SendOtherShare = new SearchQuery(getActivity(), new ROARequest(getEntry(), "share"));
                    SendOtherShare.start();
                    getContext().startActivity(Intent.createChooser(sharingIntent, "Teilen..."));
                    return;

                case (DIALOG_SHARE_FACEBOOK):
                    SearchQuery FBShare = new SearchQuery(getActivity(), new ROARequest(getEntry(), "share"));
                    FBShare.start();

                    // Facebook Share
                    FacebookApplicationBuilder.getFacebookHandlerSingleton(getActivity(), FacebookApplicationBuilder.getFacebookSingleton(getContext()),
                            FacebookApplicationBuilder.getAsnycFacebookRunnerSingelton(FacebookApplicationBuilder.getFacebookSingleton(getContext())))
                            .publishRecommendationOnFacebook(getContext(), null, getEntry(), true);
                    return;

                // Rating starts two requests, "share" and "entryrate", then opens RatingActivity
                // with the entry as an extra keyed by SearchResultDataItem's simple class name.
                case (DIALOG_SHARE_RATING):
                    SearchQuery rating = new SearchQuery(getActivity(), new ROARequest(getEntry(), "share"));
                    rating.start();

                    SearchQuery newRating = new SearchQuery(getActivity(), new ROARequest(getEntry(), "entryrate"));
                    newRating.start();

                    Intent ratingIntent = new Intent();
                    ratingIntent.setClass(getActivity(), RatingActivity.class);
                    ratingIntent.putExtra(SearchResultDataItem.class.getSimpleName(), getEntry());
                    getActivity().startActivity(ratingIntent);
                }
            }
        }).show();
    }

    /**
     * Builds the HTML body used for e-mail and plain-text sharing: recommendation prolog, bold
     * name, street and city, phone, detail link and an app-download footer; it returns an empty
     * string when there is no entry.
     */
    private String getEntryInfoHtml()
    {
        String link = "";

        String adr = "";

        String tel = "";

        String body = "";

        if (getEntry() != null)
        {
            String footer = Customizer.getAppDownloadLinkDescription(getContext()) + " <br />";
            footer += "<a href=\"" + Customizer.getPortalLinks().getSmartphoneDownloadPage(getContext()) + "\">" + Customizer.getPortalLinks().getSmartphoneDownloadPage(getContext()) + "</a><br />";

            if (!getEntry().type.equals("special"))
            {
                link = Customizer.getPortalLinks().getDetailPage(getContext()) + getEntry().getLegacyEntryId();
            }
            else
            {
                link = Customizer.getPortalLinks().getHomepage(getContext());
            }

            if (getEntry().getPrimaryPhoneNumber() != null)
            {
                tel = getEntry().getPrimaryPhoneNumber().getFullNumberString();
            }
            // Without a phone number, tel becomes a line break, so the body gets an empty line in
            // its place.
            if (tel.length() == 0)
            {
                tel = "<br />";
            }

            String prolog = getContext().getString(R.string.commonIRecommendLabel) + " ";
            String name = getEntry().name.displayName + " ";

            adr = getEntry().address.streetDisplayString + "<br />";

            adr += getEntry().address.cityDisplayString;

            body = prolog + "<br />";

            body += "<br />";
            body += "<b>" + name + "</b> <br />";
            body += adr + "<br />";
            body += tel + "<br />";
            body += "Mehr Info: <br />";
            body += "<a href=\"" + link + "\">" + link + "</a><br />";

            body += "<br />" + footer + "<br />";
        }

        return body;
    }

    @Override
    public void refreshData()
    {
        // Returns before any view or button change when no entry is loaded.
        if (getEntry() == null)
            return;

        // entries count as current for six months (media entries) or one year after dateLastChange

        Calendar date = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        if (getEntry().dateLastChange != null)
        {
            Date tempDate = null;
            try
            {
                // If parsing fails, date keeps its initial value of now, so the age check below
                // treats the entry as current.
                tempDate = format.parse(getEntry().dateLastChange);
            }
            catch (ParseException e)
            {
                // if this occurs, other data is probably already broken
                // ignore
            }
            if (tempDate != null)
            {
                date.setTime(tempDate);
            }
        }
        else
        {
            // dateLastChange is not set, always earlier than now
            date.setTimeInMillis(0);
        }

        Calendar serverTime = Calendar.getInstance();
        // The server timestamp is in seconds, so it is multiplied by 1000 for Date's milliseconds.
        serverTime.setTime(new Date(1000L * Utils.getServerTimeAsTimestamp()));

        // An entry last changed seven months before server time is hidden if it has a media entry
        // (six-month limit) and still shown otherwise (one-year limit); an unset date uses time
        // zero and is always hidden.
        Calendar maxAge = (Calendar) date.clone();
        if (getEntry().mediaEntry != null)
        {
            maxAge.add(Calendar.MONTH, 6);
        }
        else
        {
            maxAge.add(Calendar.YEAR, 1);
        }

        if (maxAge.after(serverTime))
        {
            ((TextView) mView.findViewById(R.id.tvViewButtonText)).setVisibility(View.VISIBLE);
        }
        else
        {
            LogWrapper.d(TAG, "dateLastChange (" + format.format(date.getTime()) + ") to old, hiding textview");
            ((TextView) mView.findViewById(R.id.tvViewButtonText)).setVisibility(View.GONE);
        }

        // refresh date string
        SimpleDateFormat dateString = new SimpleDateFormat("dd. MMMM yyyy");
        TextView textView;
        textView = (TextView) mView.findViewById(R.id.tvViewButtonText);
        // The text is filled in even when the view was just hidden, using the long day-month-year
        // pattern.
        textView.setText(String.format(getContext().getResources().getString(R.string.viewButtonLastModified), dateString.format(date.getTime())));

        updateButtons();

    }

    /**
     * Button ids handed to addButton in the share dialog and matched in onButtonClick's switch.
     */
    private static final int DIALOG_SHARE_SMS = 1;

    private static final int DIALOG_SHARE_EMAIL = 2;

    private static final int DIALOG_SHARE_OTHER = 4;

    private static final int DIALOG_SHARE_RATING = 5;

    private static final int DIALOG_SHARE_FACEBOOK = 3;

    private DetailActivityInfoScreenCustomButton mSaveButton;
    private DetailActivityInfoScreenCustomButton mShareButton;
    private DetailActivityInfoScreenCustomButton mNavigateButton;

    /**
     * Root of the inflated layout; every button and text view in this class is found inside it.
     */
    private View mView;

    @Override
    public void onClick(View v)
    {
        if (v == mSaveButton)
        {
            // Compares the displayed label with the delete string to choose the action, so the
            // label set by updateButtons is the only save state onClick consults.
            if (!mSaveButton.getText().equals(getContext().getString(R.string.viewButtonDelete)))
            {
                // The entry is added to the favorites database and the new address book entry is
                // marked stored (1) before any contact copy or toast.
                AddressBookEntry ab_entry = new AddressBookEntry(getEntry(), 1);

                DatabaseManager db = DatabaseManager.getInstance(getContext());

                db.addEntryToFavorites(getEntry());

                ab_entry.setStored(1);

                // Copying to the phone contacts is on unless the preference is turned off. A
                // result of 0 means the contact was saved there as well. A device without
                // accounts gets false and no callback, so the plain toast is shown then.
                if (Preferences.getInstance(getContext()).getBoolean("saveEntriesToContacts", true))
                {
                    ContactManager contacts = new ContactManager(getActivity());

                    boolean hasAccounts = contacts.addToContacts(getActivity(), getEntry(), new ContactManager.OnAddToContactsListener()
                    {
                        @Override
                        public void onSaveContactResult(int result)
                        {
                            if (result == 0)
                            {
                                CustomDialog.showShortToast(getActivity(), getActivity().getString(R.string.AddressBookEntrySavedAdditionallyToContacts));
                            }
                            else
                            {
                                CustomDialog.showShortToast(getActivity(), getActivity().getString(R.string.AddressBookEntrySavedNormal));
                            }
                        }
                    });
                    if (!hasAccounts)
                    {
                        CustomDialog.showShortToast(getActivity(), getContext().getString(R.string.AddressBookEntrySavedNormal));
                    }
                }
                else
                {
                    CustomDialog.showShortToast(getActivity(), getContext().getString(R.string.AddressBookEntrySavedNormal));
                }

                // A "save" request goes out whatever the contact-copy outcome.
                SearchQuery newSave = new SearchQuery(getActivity(), new ROARequest(getEntry(), "save"));
                newSave.start();

                setAddressBookEntry(ab_entry);
            }
            else
            {
                // Only an existing address book entry is marked deleted by its entry id;
                // updateButtons then runs in both cases to reset the label.
                if (getAddressBookEntry() != null)
                {
                    DatabaseManager db = DatabaseManager.getInstance(getContext());
                    db.markFavoriteAsDeleted(getAddressBookEntry().getEntryId());
                    CustomDialog.showShortToast(getActivity(), R.string.FavoritesEntryRemovedToastMessage);

                    setAddressBookEntry(null);
                }
                updateButtons();
            }
        }

        else if (v == mShareButton)
        {
            buttonClickShare();
        }

        else if (v == mNavigateButton && getEntry().address != null && getEntry().address.geo != null)
        {
            // The maps URL takes the destination as "y,x" from the entry's geo position; the
            // "routing" request starts only after the activity is launched.
            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + getEntry().address.geo.y + "," + getEntry().address.geo.x));
            getContext().startActivity(myIntent);

            SearchQuery routing = new SearchQuery(getActivity(), new ROARequest(getEntry(), "routing"));
            routing.start();

        }
    }
}
