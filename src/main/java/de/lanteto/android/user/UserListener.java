package de.lanteto.android.user;

/**
 * Listener which will be called from LantetoUser. Interface
 * implements Success and Error callback methods. In case of onSuccess, the
 * success message will be given as String. In case of onError, errorCode and
 * errorMessage will be part of the callback
 * 
 */
public interface UserListener {
	/**
	 * errorCode is -1 for connection errors or when the server sends no code.
	 */
	public void onError(@SuppressWarnings("unused") int errorCode, @SuppressWarnings("unused") String errorMessage);

	public void onSuccess(@SuppressWarnings("unused") String successMessage);
}
