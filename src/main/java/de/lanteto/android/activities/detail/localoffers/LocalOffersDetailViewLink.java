/*
 * Shows a static link row from its layout; a tap opens a fixed web address in a browser through an
 * ACTION_VIEW intent.
 */
package de.lanteto.android.activities.detail.localoffers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewAbstract;

/**
 * Contains the link to the website related to the local offers
 * 
 *
 */
public class LocalOffersDetailViewLink extends DetailViewAbstract implements View.OnClickListener {
	
	/**
	 * Constructor
	 * 
	 * @param DetailActivityInterface activity
	 */
	public LocalOffersDetailViewLink(DetailActivityInterface activity) {
		super(activity);

		View view = View.inflate(getContext(), R.layout.local_offers_detail_view_link, null);
		
		setContentView(view);
		
		// Registers the view itself as the click target, so a tap anywhere on the row reaches
		// onClick.
		setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.activities.detail.DetailViewAbstract#refreshData()
	 */
	@Override
	public void refreshData() {
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://offers.example"));
		// Started from this view's context; the system chooses the app that handles the address.
		getContext().startActivity(i);
	}

}
