package com.bririnex.gatesonic.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a PIN field to a PIN: digits only, at most PIN_LENGTH of them.
 */
public class PinCodeTextWatcher implements TextWatcher {

	public static final int PIN_LENGTH = 4;

	private EditText mEditText;

	public PinCodeTextWatcher(EditText aEditText) {
		mEditText = aEditText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: pasting "12a345" keeps "1234".
		String pin = s.toString().replaceAll("[^0-9]", "");
		if (pin.length() > PIN_LENGTH) {
			pin = pin.substring(0, PIN_LENGTH);
		}
		// Replacing the text calls this watcher again, which then finds nothing to change.
		if (!pin.equals(s.toString())) {
			mEditText.setText(pin);
			// setText moves the cursor, so it is put back at the end.
			mEditText.setSelection(pin.length());
		}
	}
}
