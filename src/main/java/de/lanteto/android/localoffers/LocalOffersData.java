package de.lanteto.android.localoffers;

/**
 * Holds only the url of a local offer result; no other state is kept.
 */
public class LocalOffersData {

    /**
	 * The Url Of the LocalOffer Result as String
	 */
	private String mUrl;

	/**
	 * Gets the LocalOffersData Url
	 * 
	 * @return Returns the Url
	 */
	public String getLocalOffersUrl() {
		return mUrl;
	}

	/**
	 * Sets the Data Url
	 * 
	 * @param pUrl Sets the Url as String
	 */
	public void setLocalOffersUrl(String pUrl) {
		mUrl = pUrl;
	}

}
