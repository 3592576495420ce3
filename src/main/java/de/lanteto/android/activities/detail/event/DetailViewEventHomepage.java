/*
 * Shows the event location's website as one clickable multiline row with no title. Tapping the row
 * opens it in a browser, with the scheme normalised first. A null website yields an empty list, so
 * the base class hides the section.
 */
package de.lanteto.android.activities.detail.event;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;

import java.util.ArrayList;

public class DetailViewEventHomepage extends DetailViewSimpleText {

    public DetailViewEventHomepage(DetailActivityInterface detailActivity) {
        super(detailActivity);
        // Set once in the constructor with both dividers on, unlike the other sections here, which
        // set dividers during refresh or not at all.
        enableDivider(true, true);
    }
    
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public ArrayList<Item> getItems()
    {
        ArrayList<Item> list = new ArrayList<DetailViewSimpleText.Item>();
        final String homepageUrl = getEventLocation().getWebsite();
        
        if(homepageUrl != null)
        {
            list.add(new DetailViewSimpleText.Item(homepageUrl, new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String url = homepageUrl;
                    url = url.replaceAll("http://", "");
                    getContext().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url.startsWith("https://") ? url : "http://" + url)));
                }
            }, -1, true));
        }
        
        
        return list;
    }
    



}
