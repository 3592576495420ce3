/*
 * Decrypts byte blocks with AES in ECB mode without padding, using a 128-bit key built from a
 * constant string, and returns null instead of throwing on any cryptographic failure;
 * removeNullChars strips trailing NUL characters from decrypted text.
 */
package de.lanteto.android.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
    public static byte[] decryptAES(byte[] encrypted) {
        byte[] enckey = "PLACEHOLDER_KEY_".getBytes(); // 128 bit key
        KeyGenerator kgen;
	    try {
		    kgen = KeyGenerator.getInstance("AES");
	    } catch (NoSuchAlgorithmException e) {
		    return null; // can't get KeyGenerator
	    }
        kgen.init(128);
        SecretKeySpec skeySpec = new SecretKeySpec(enckey, "AES");
        // Create a non-stream cipher
        Cipher cipher;
	    try {
		    cipher = Cipher.getInstance("AES/ECB/NoPadding");
	    } catch (NoSuchAlgorithmException e) {
		    return null; // can't get Cipher
	    } catch (NoSuchPaddingException e) {
		    return null; // can't get Cipher
	    }
        try {
		    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    } catch (InvalidKeyException e) {
		    return null; // process not available
	    }
        // Decrypt
        try {
		    // With NoPadding the input length must be a multiple of 16 bytes; any other length
		    // throws IllegalBlockSizeException and yields null.
		    return cipher.doFinal(encrypted);
	    } catch (IllegalBlockSizeException e) {
		    return null; // process not available
	    } catch (BadPaddingException e) {
		    return null; // process not available
	    }
    }

    /**
     * Cuts the string after its last non-NUL character, keeping interior NULs. Example: abc
     * followed by two NULs gives abc; an empty or all-NUL string gives an empty string.
     */
    public static String removeNullChars(String input) {
        String removed = "";
        int textLength = input.length();
        if (textLength > 0) {
            int i = -1;
            for (int j = textLength - 1; j > -1; j--) {
                char ch = input.charAt(j);
                if (ch != 0) {
                    i = j;
                    break;
                }
            }
            if (i > -1) {
                removed = input.substring(0, i + 1);
            }
        }
        return removed;
    }

}
