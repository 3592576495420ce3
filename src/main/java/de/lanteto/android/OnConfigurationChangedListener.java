package de.lanteto.android;

import android.content.res.Configuration;

/**
 * When implementing this interface you can handle configuration changes.
 */
public interface OnConfigurationChangedListener {
	/**
	 * This method is called if a configuration change occurs. The new configuration is given via the parameter.
	 *
	 * @param iNewConfig
	 *            the new configuration
	 */
	void onConfigurationChanged(final Configuration iNewConfig);
}
