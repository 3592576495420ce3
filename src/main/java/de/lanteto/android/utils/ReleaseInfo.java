/*
 * Decides once per process whether the build counts as debug by comparing the package's signing
 * certificates with a fixed hash, and keeps a selectable server id next to that flag. getInstance
 * builds the single instance from the application context, and the constructor runs the check at
 * once. After that, reads return cached fields, which the setters can still change.
 */
package de.lanteto.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import de.lanteto.android.customizer.Customizer;

public final class ReleaseInfo {

	private static final String LOG_TAG = ReleaseInfo.class.getSimpleName();

	public static final int SERVER_LIVE = 0;
	public static final int SERVER_STAGING = 1;
	public static final int SERVER_INTEGRATION = 2;

	/**
	 * Compared with Signature.hashCode() of each signing certificate.
	 */
	private static final int RELEASE_SIG = 612056543;

	private int mCurrentServer = SERVER_LIVE;
	private boolean mIsDebugBuild = false;
	private static ReleaseInfo mInstance;

	private ReleaseInfo(Context context) {
		init(context);
	}

	public static ReleaseInfo getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ReleaseInfo(context.getApplicationContext());
		}

		return mInstance;
	}

	/**
	 * A failed package lookup is only printed, so mIsDebugBuild stays false and the build counts
	 * as release; an empty signature array leaves releaseSig false and marks it debug.
	 */
	private void init(Context context) {

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);

			boolean releaseSig = false;

			for (int i = 0; i < pi.signatures.length; i++) {
				Signature sig = pi.signatures[i];

				LogWrapper.d(LOG_TAG, "Hash: " + sig.hashCode());

				if (sig.hashCode() == RELEASE_SIG) {
					releaseSig = true;
					break;
				}
			}

			// builds not signed with the release key count as debug builds
			if (!releaseSig) {
				setDebuggable(true);
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public int getServer() {
		return mCurrentServer;
	}

	/**
	 * Returns false whenever either Customizer check is true, whatever the signature result.
	 */
	public boolean isDebuggable() {
		return !Customizer.getIsBlackberryPlaybook()
				&& !Customizer.getIsBlackberrySmartphone() && mIsDebugBuild;
	}

	public void setDebuggable(boolean value) {
		mIsDebugBuild = value;
	}

	public void setServer(int server) {
		mCurrentServer = server;
	}
}
