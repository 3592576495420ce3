package de.lanteto.android.location;

/**
 * Helper bundle class for saving WGS84 coordinates
 */
public class WGSRecord {
    /**
     * Both default to 0 until assigned.
     */
    public double mLatitude = 0;
    public double mLongitude = 0;
}
