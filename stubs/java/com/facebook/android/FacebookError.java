/* Stand-in for the old Facebook SDK (com.facebook.android.FacebookError): an error that Facebook
 * reported. Not the real library. */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
