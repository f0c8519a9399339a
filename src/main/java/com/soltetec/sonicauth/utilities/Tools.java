/*
 * String helpers for the UI: euro price formatting, UTF-8 URL form encoding and decoding that maps
 * null to an empty string, reading an EditText's text, and emptiness checks over mixed Strings and
 * EditTexts.
 */
package com.soltetec.sonicauth.utilities;

import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Tools {

	/**
	 * Appends a space and the euro sign, so "5" becomes "5 €".
	 */
	public static String mny(String aStrings) {
		return aStrings + " \u20ac";
	}

	/**
	 * Uses form encoding, so "a b&c" becomes "a+b%26c".
	 */
	public static String stringToHtmlString(String aString)
			throws UnsupportedEncodingException {
		return (aString != null) ? URLEncoder.encode(aString, "UTF-8") : "";
	}

	public static String stringFromHtmlString(String aString)
			throws UnsupportedEncodingException {
		return (aString != null) ? URLDecoder.decode(aString, "UTF-8") : "";
	}

	public static String txt(EditText aEditText) {
		return aEditText.getText().toString();
	}

	public static boolean isEmpty(Object aObject) {
		boolean lIsEmpty = true;

		if (aObject instanceof String) {
			lIsEmpty = ((String) aObject).length() == 0;
		} else if (aObject instanceof EditText) {
			lIsEmpty = ((EditText) aObject).getText().toString().length() == 0;
		} else {
			// Null and any type other than String or EditText count as non-empty.
			lIsEmpty = false;
		}

		return lIsEmpty;
	}

	/**
	 * Arguments of other types are skipped, and no arguments gives true; ("", "a") gives true AND
	 * false, which is false.
	 */
	public static boolean areAllEmpty(Object... aObjects) {
		boolean lIsEmpty = true;

		for (Object aObject : aObjects) {
			if (aObject instanceof String) {
				lIsEmpty &= ((String) aObject).length() == 0;
			} else if (aObject instanceof EditText) {
				lIsEmpty &= ((EditText) aObject).getText().toString().length() == 0;
			}
		}

		return lIsEmpty;
	}

	/**
	 * Arguments of other types are skipped, and no arguments gives false; ("a", "") gives true.
	 */
	public static boolean areSomeEmpty(Object... aObjects) {
		boolean lIsEmpty = false;

		for (Object lObject : aObjects) {
			if (lObject instanceof String) {
				lIsEmpty |= ((String) lObject).length() == 0;
			} else if (lObject instanceof EditText) {
				lIsEmpty |= ((EditText) lObject).getText().toString().length() == 0;
			}
		}

		return lIsEmpty;
	}
}
