/*
 * String helpers: a null-or-empty test and ordering of text by one shared China-locale Collator.
 */
package bof.util;

import java.text.Collator;
import java.util.Locale;

public class StringUtil {
	private static final Collator PINYIN = Collator.getInstance(Locale.CHINA);

	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Orders Chinese text by its pinyin.
	 */
	public static int compareByPinyin(String s1, String s2) {
		return PINYIN.compare(s1, s2);
	}
}
