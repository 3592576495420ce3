/*
 * Lists the entry's primary mail and URL as clickable rows of a simple text section. Tapping a row
 * starts a SearchQuery tagged with the action, then opens a mail chooser or a browser. Empty or
 * missing values produce no row, so with neither value present the base class hides the section.
 */
package de.lanteto.android.activities.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import de.lanteto.android.R;
import de.lanteto.android.domain.ROARequest;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;

public class DetailViewWeb extends DetailViewSimpleText
{

    /**
     * Reused across refreshes and cleared at the start of getItems, so each call returns the same
     * list object with new contents.
     */
    private ArrayList<DetailViewSimpleText.Item> mTextElements = new ArrayList<DetailViewSimpleText.Item>();
    
    public DetailViewWeb(DetailActivityInterface detailActivity) {
        super(detailActivity);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.detailEntryViewWebTitle);
    }

    @Override
    public ArrayList<Item> getItems()
    {
        mTextElements.clear();
        
        // -1 leaves the base class's style alone on phones; on tablets the link style replaces the
        // tablet default.
        int textAppearanceStyleResId = -1;
        
        if(Utils.useTabletLayout(this.getContext()))
        {
            textAppearanceStyleResId = R.style.detailViewContentStandardTextAppearanceTabletLink;
        }
        
        if(getEntry().getPrimaryMail() != null && getEntry().getPrimaryMail().length() > 0)
        {
            mTextElements.add(new DetailViewSimpleText.Item(getEntry().getPrimaryMail(), new OnClickListener() {
                
                public void onClick(View v) {
                    actionEmail();
                }
            }, textAppearanceStyleResId, true));
            
        }
        if(getEntry().getPrimaryUrl() != null && getEntry().getPrimaryUrl().length() > 0)
        {
            mTextElements.add(new DetailViewSimpleText.Item(getEntry().getPrimaryUrl(), new OnClickListener() {
                
                public void onClick(View v) {
                    actionWebsite();
                }
            }, textAppearanceStyleResId, false));
        }

        return mTextElements;
    }
    
    /**
     * Sends a message/rfc822 ACTION_SEND intent with the address in EXTRA_EMAIL, wrapped in a
     * chooser so the user picks the app.
     */
    private void actionEmail()
    {
        (new SearchQuery(getActivity(), new ROARequest(getEntry(), "email"))).start();
        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getEntry().getPrimaryMail()});
        getContext().startActivity(Intent.createChooser(emailIntent, getContext().getString(R.string.MailChooseMethodTitle)));
    }
    
    
    private void actionWebsite()
    {
        (new SearchQuery(getActivity(), new ROARequest(getEntry(), "url"))).start();
        String url = getEntry().getPrimaryUrl();
        if(url != null)
        {
            url = url.startsWith("https://") ? url : "http://" + url.replaceAll("http://", "");
            getContext().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(url)));
        }
        
    }

}
