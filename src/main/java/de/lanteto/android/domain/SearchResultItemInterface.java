/*
 * Exposes what a result map needs for each item: an info-window name and address and WGS84
 * coordinates.
 */
package de.lanteto.android.domain;

public interface SearchResultItemInterface {

    public String getResultMapPoiInfoWindowAddress();
    public String getResultMapPoiInfoWindowName();
    public double getLongitudeWGS84();
    public double getLatitudeWGS84();

}
