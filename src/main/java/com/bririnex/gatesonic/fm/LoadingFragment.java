/*
 * Builds a dialog fragment with no title bar, styled by PopupDialogTheme, whose whole content is
 * the popup_loading_layout view.
 */
package com.bririnex.gatesonic.fm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririnex.gatesonic.R;

/**
 * Loading popup shown while a web service call runs.
 */
public class LoadingFragment extends DialogFragment {

	/**
	 * aContext is never read. The style is set here, before the dialog exists, because setStyle
	 * has no effect once the dialog is created.
	 */
	public static LoadingFragment newInstance(Context aContext) {
		LoadingFragment fragment = new LoadingFragment();
		fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupDialogTheme);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog attaches the returned view itself, so it is not added to container.
		return inflater.inflate(R.layout.popup_loading_layout, container, false);
	}
}
