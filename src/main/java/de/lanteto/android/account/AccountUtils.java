/*
 * Checks strings as email addresses or usernames by full-match tests against static precompiled
 * patterns.
 */
package de.lanteto.android.account;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {

	private static Pattern mUserNamePattern = Pattern.compile("^[a-zA-Z0-9\\.\\_\\-]{4,32}$");

	private static Matcher mUserNameMatcher;

	private static Pattern mUserNameLoginPattern = Pattern.compile("^[a-zA-Z0-9\\.\\_\\-]{4,32}$|^[a-zA-Z0-9\\.\\_\\-]+@[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,6}$");

	private static Matcher mUserNameLoginMatcher;

	private static Pattern mEmailPattern = Pattern.compile("^[a-zA-Z0-9\\.\\_\\-]+@[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,6}$");

	private static Matcher mEmailMatcher;
	
    public static boolean validateEmail(final String email) {
        mEmailMatcher = mEmailPattern.matcher(email);
        return mEmailMatcher.matches();
    }

    /**
     * Accepts 4 to 32 letters, digits, dots, underscores or hyphens; "abc" fails as too short, and
     * "jo doe" fails because of the space.
     */
    public static boolean validateUsername(final String usernameStr) {
        mUserNameMatcher = mUserNamePattern.matcher(usernameStr);
        return mUserNameMatcher.matches();
    }
}
