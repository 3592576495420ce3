/*
 * Fixed splash setup with the lanteto layout and four page images, each centered.
 */
package de.lanteto.android.splash;

import android.view.Gravity;

import de.lanteto.android.R;

public final class SplashConfigurationLanteto implements SplashConfiguration {
	@Override
	public int getContentView() {
		return R.layout.splash_lanteto;
	}
	
	@Override
	public int[] getPageImageResourceIds() {		
		return new int[]{R.drawable.lanteto_splash_1,
				 		 R.drawable.lanteto_splash_2,
				 		 R.drawable.lanteto_splash_3,
				 		 R.drawable.lanteto_splash_4};
	}

	@Override
	public int[] getPageImageGravityValues() {
		// Gives one gravity per image from getPageImageResourceIds, in the same index order, so
		// both arrays hold four entries.
		return new int[]{Gravity.CENTER, Gravity.CENTER, Gravity.CENTER, Gravity.CENTER};
	}
}
