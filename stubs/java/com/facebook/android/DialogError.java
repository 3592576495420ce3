/* Stand-in for the old Facebook SDK (com.facebook.android.DialogError): a Facebook web dialog
 * that could not be shown. Not the real library. */
package com.facebook.android;

public class DialogError extends Throwable {

    /**
     * Only the message is kept; errorCode and failingUrl are not read by anything.
     */
    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
    }
}
