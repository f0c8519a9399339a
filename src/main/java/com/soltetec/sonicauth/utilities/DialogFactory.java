package com.soltetec.sonicauth.utilities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

public final class DialogFactory {

	/**
	 * The message argument is not passed on; the returned fragment always shows its own fixed text
	 * from onCreateDialog.
	 */
	public static DialogFragment getDialogFragment(String aMessage) {
		DialogFragment lDialog = new MyFragmentDialog();
		return lDialog;
	}

	/**
	 * Not cancelable, so back or an outside tap will not close it; only OK dismisses it, and a
	 * null listener just dismisses.
	 */
	public static AlertDialog getDialog(String aMessage, Context aContext) {
		AlertDialog lDialog = new AlertDialog.Builder(aContext)
				.setMessage(aMessage).setCancelable(false)
				.setPositiveButton("OK", null).create();

		return lDialog;
	}

	/**
	 * The OK listener is an empty body, so tapping OK only dismisses the dialog.
	 */
	public static AlertDialog getKillDialog(String aMessage, Context aContext) {
		OnClickListener killListener = new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		AlertDialog lDialog = new AlertDialog.Builder(aContext)
				.setMessage(aMessage).setCancelable(false)
				.setPositiveButton("OK", killListener).create();

		return lDialog;
	}

	public static AlertDialog getDialog(String aMessage, Context aContext,
			OnClickListener aOnClickListener) {
		AlertDialog lDialog = new AlertDialog.Builder(aContext)
				.setMessage(aMessage).setCancelable(false)
				.setPositiveButton("OK", aOnClickListener).create();

		return lDialog;
	}

	/**
	 * Unlike the other builders this one stays cancelable, so back can close it without either
	 * listener running.
	 */
	public static AlertDialog getDialog(String aMessage, Context aContext,
			OnClickListener aOk, OnClickListener aCancel) {
		AlertDialog lDialog = new AlertDialog.Builder(aContext)
				.setMessage(aMessage).setPositiveButton("Ok", aOk)
				.setNegativeButton("Cancel", aCancel).create();

		return lDialog;
	}

	@SuppressLint("NewApi")
	public static class MyFragmentDialog extends DialogFragment {
		@SuppressLint("NewApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog lDialog;
			lDialog = new AlertDialog.Builder(getActivity())
					.setMessage("Hola").setCancelable(false)
					.setPositiveButton("OK", null).create();

			return lDialog;
		}
	}
}
