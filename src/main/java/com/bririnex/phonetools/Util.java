package com.bririnex.phonetools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.StrictMode;

/**
 * Dialog and thread policy helpers.
 */
public class Util {

	/**
	 * The dialog type that shows an error; the other types show an information icon.
	 */
	public static final int DIALOG_ERROR = 3;

	private static int getIcon(int aType) {
		// Only DIALOG_ERROR gets the alert icon; any other value, unknown ones included, gets the
		// info icon.
		return aType == DIALOG_ERROR ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info;
	}

	/**
	 * Shows a message with an OK button that closes it.
	 */
	public static void showAlertDialog(Context aContext, String aTitle, String aMessage, int aType) {
		// OK has no listener, so tapping it only dismisses the dialog.
		new AlertDialog.Builder(aContext)
				.setIcon(getIcon(aType))
				.setTitle(aTitle)
				.setMessage(aMessage)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Shows a question with up to two buttons; a button whose listener or text is null is left
	 * out.
	 */
	public static void showAlertDialog(Activity aActivity, String aTitle, String aMessage, int aType,
			DialogInterface.OnClickListener aPositiveListener, DialogInterface.OnClickListener aNegativeListener,
			String aPositiveText, String aNegativeText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(aActivity)
				.setIcon(getIcon(aType))
				.setTitle(aTitle)
				.setMessage(aMessage)
				.setCancelable(false);
		if (aPositiveListener != null && aPositiveText != null) {
			builder.setPositiveButton(aPositiveText, aPositiveListener);
		}
		if (aNegativeListener != null && aNegativeText != null) {
			builder.setNegativeButton(aNegativeText, aNegativeListener);
		}
		builder.show();
	}

	/**
	 * Lets network calls run on the calling thread, as the reachability checks do.
	 */
	public static void setStrictMode() {
		// The policy applies to the calling thread only.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
