/*
 * Builds one clickable item per web URL of the current entry, labelled with the URL's text or, if
 * that is empty, with the URL itself. A click starts a SearchQuery with an ROARequest tagged "url"
 * and then opens the normalized address with an ACTION_VIEW intent.
 */
package de.lanteto.android.activities.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import de.lanteto.android.R;
import de.lanteto.android.domain.ROARequest;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;

/**
 * Provide links to the store-entries web-sites for the detail view.
 */
public final class DetailViewMediaLinks extends DetailViewSimpleText {

    private ArrayList<Item> mTextElements = new ArrayList<Item>();

    public DetailViewMediaLinks(final DetailActivityInterface activity) {
        super(activity);
    }

    @Override
    public ArrayList<Item> getItems() { 
        // The same field list is cleared and refilled on each call, so a list returned earlier is
        // emptied as well.
        mTextElements.clear();
        
        int style = -1; // invalid resource id, use the default
        
        // On tablets the items get the tablet link style instead of the default.
        if (Utils.useTabletLayout(getContext())) {
            style = R.style.detailViewContentStandardTextAppearanceTabletLink;
        }
        if (getEntry().web != null && getEntry().web.mediaEntryUrls != null 
                && getEntry().web.mediaEntryUrls.length > 0) {
            for (SearchResultDataItem.MediaEntryUrl mediaEntryUrl : getEntry().web.mediaEntryUrls) {
                
                String title;
                
                if (mediaEntryUrl.text != null && mediaEntryUrl.text.length() > 0) {
                    title = mediaEntryUrl.text;
                } else {
                    title = mediaEntryUrl.url;
                }
                
                // Copied into a final local so the anonymous listener can capture this entry's own
                // URL.
                final String u = mediaEntryUrl.url;
                mTextElements.add(new Item(title, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchQuery requestRoa = new SearchQuery(
                                getActivity(), new ROARequest(getEntry(), "url"));
                        requestRoa.start();
                        // remove http:// from the string and prepend it once; https addresses are kept as they are
                        String url = u.startsWith("https://") ? u : "http://" + u.replaceAll("http://", "");
                        Intent openURL = new Intent(
                                Intent.ACTION_VIEW , Uri.parse(url));
                        getContext().startActivity(openURL);
                    }
                }, style, false, false));
            }
            
        }
        return mTextElements;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.detailEntryViewLinksTitle);
    }
}
