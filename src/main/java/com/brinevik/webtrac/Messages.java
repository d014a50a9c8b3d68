package com.brinevik.webtrac;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to look up strings from the application's resource bundle.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.brinevik.messages";
	/**
	 * Loaded once when the class initialises. A missing bundle fails there, not in getString.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// private constructor to prevent instantiation
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns a marker instead of throwing, e.g. "title" gives "!title!".
			return '!' + key + '!';
		}
	}
}
