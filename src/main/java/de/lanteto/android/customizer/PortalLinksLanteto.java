/*
 * Builds the portal's web addresses from one fixed homepage by appending a path segment for the
 * legal and detail pages. Only the download page comes from a string resource, so it can vary by
 * locale.
 */
package de.lanteto.android.customizer;

import android.content.Context;

import de.lanteto.android.R;
import de.lanteto.android.utils.PortalLinks;

/**
 * The Lanteto portal's web links.
 */
public final class PortalLinksLanteto implements PortalLinks {

	/**
	 * Ends with a slash, so the appended segments start without one.
	 */
	public static final String HOMEPAGE = "http://www.search-service.example/";

	@Override
	public String getHomepage(Context context) {
		return HOMEPAGE;
	}

	@Override
	public String getSmartphoneDownloadPage(Context context) {
		return context.getString(R.string.DownloadWebsite);
	}

	@Override
	public String getTermOfServiceLink() {
		return HOMEPAGE + "agb/";
	}

	@Override
	public String getPrivacyLink() {
		return HOMEPAGE + "datenschutz/";
	}

	@Override
	public String getImprintLink() {
		return HOMEPAGE + "impressum/";
	}

	/**
	 * Callers append the entry's legacy id.
	 */
	@Override
	public String getDetailPage(Context context) {
		// The trailing slash lets the appended id form the last path segment.
		return HOMEPAGE + "eintrag/";
	}
}
