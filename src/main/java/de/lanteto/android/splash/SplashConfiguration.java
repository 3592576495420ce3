/*
 * Supplies a splash layout plus parallel per-page image and gravity arrays.
 */
package de.lanteto.android.splash;

public interface SplashConfiguration {
	
	int getContentView();
	
	int[] getPageImageResourceIds();
	
	int[] getPageImageGravityValues();
}
