/*
 * Builds Android alert dialogs that show a message with an OK button, or with OK and Cancel
 * buttons, for a given Context, plus a DialogFragment that wraps a fixed-message dialog. All but
 * the two-button builder make the dialog non-cancelable, so the back key or a tap outside won't
 * close it. Each call returns a new dialog that the caller must still show.
 */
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

	public static DialogFragment getDialogFragment(String aMessage) {
		return new MyFragmentDialog();
	}

	/**
	 * A null listener still lets the OK button dismiss the dialog, so this is a plain
	 * acknowledgement.
	 */
	public static AlertDialog getDialog(String aMessage, Context aContext) {
		return new AlertDialog.Builder(aContext)
				.setMessage(aMessage).setCancelable(false)
				.setPositiveButton("OK", null).create();
	}

	public static AlertDialog getKillDialog(String aMessage, Context aContext) {
		OnClickListener killListener = new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		return new AlertDialog.Builder(aContext)
				.setMessage(aMessage).setCancelable(false)
				.setPositiveButton("OK", killListener).create();
	}

	public static AlertDialog getDialog(String aMessage, Context aContext,
			OnClickListener aOnClickListener) {
		return new AlertDialog.Builder(aContext)
				.setMessage(aMessage).setCancelable(false)
				.setPositiveButton("OK", aOnClickListener).create();
	}

	/**
	 * Cancelable by default, unlike the other builders; either listener may be null, and that
	 * button then only dismisses the dialog.
	 */
	public static AlertDialog getDialog(String aMessage, Context aContext,
			OnClickListener aOk, OnClickListener aCancel) {
		return new AlertDialog.Builder(aContext)
				.setMessage(aMessage).setPositiveButton("Ok", aOk)
				.setNegativeButton("Cancel", aCancel).create();
	}

	/**
	 * The framework can recreate this fragment from its class, so it takes no constructor
	 * arguments and builds its dialog in onCreateDialog from the hosting activity.
	 */
	@SuppressLint("NewApi")
	public static class MyFragmentDialog extends DialogFragment {
		@SuppressLint("NewApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setMessage("Hola").setCancelable(false)
					.setPositiveButton("OK", null).create();
		}
	}
}
