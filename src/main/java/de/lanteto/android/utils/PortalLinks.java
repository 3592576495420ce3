/*
 * Declares six link getters; three take a Context, while the terms, privacy and imprint getters
 * take none.
 */
package de.lanteto.android.utils;

import android.content.Context;

public interface PortalLinks {

	public String getHomepage(Context context);

	public String getSmartphoneDownloadPage(Context context);

	public String getTermOfServiceLink();

	public String getPrivacyLink();

	public String getImprintLink();

	public String getDetailPage(Context context);
}
