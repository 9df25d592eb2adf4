package bof.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of a class, read from the properties resource named after it (UTF-8).
 */
public class MessageHelper {
	private final ResourceBundle bundle;

	private MessageHelper(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public static MessageHelper getInstance(Class<?> clazz) {
		// The bundle is looked up by the class's full name in the default locale. A missing bundle
		// throws MissingResourceException here.
		return new MessageHelper(ResourceBundle.getBundle(clazz.getName()));
	}

	/**
	 * A key without a text gives the key itself.
	 */
	public String getMessage(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
