package de.lanteto.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Base64 of bytes, and of serialized objects for intents. None of the methods throws a checked
 * exception; on failure they return null.
 */
public final class Base64 {

	private static final String LOG_TAG = Base64.class.getSimpleName();

	private Base64() {
	}

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static String encodeObject(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return encodeBytes(bytes.toByteArray());
		} catch (IOException e) {
			LogWrapper.e(LOG_TAG, "encodeObject failed: " + e.getMessage());
			return null;
		}
	}

	public static Object decodeToObject(String encodedObject) {
		try {
			byte[] bytes = android.util.Base64.decode(encodedObject, android.util.Base64.DEFAULT);
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
				// An intent from another app may carry the text, so only the app's own classes
				// and the java.lang and java.util types they hold are read.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.startsWith("de.lanteto.android.") && !name.startsWith("java.lang.")
							&& !name.startsWith("java.util.") && !name.startsWith("["))
						throw new InvalidClassException(name);
					return super.resolveClass(desc);
				}
			};
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogWrapper.e(LOG_TAG, "decodeToObject failed: " + e.getMessage());
			return null;
		}
	}
}
