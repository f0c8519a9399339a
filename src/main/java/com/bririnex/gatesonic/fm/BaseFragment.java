package com.bririnex.gatesonic.fm;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bririnex.gatesonic.IAppGlobalFacade;

/**
 * Base of every screen fragment: holds the navigation facade of the activity it is attached to.
 */
public class BaseFragment extends Fragment {

	/**
	 * The screens, in the order that sets the slide direction: a screen declared later than the
	 * current one slides in from the right.
	 */
	public enum NavigationItem {
		ZERO_POS,
		SETTINGS,
		LOGIN,
		SIGN_UP,
		EDIT_USER,
		CAMERA,
		SONIC_AUTH,
		FACE_AUTH,
		PIN_AUTH,
		SUCCESS_IDENT
	}

	protected IAppGlobalFacade mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements IAppGlobalFacade,
		// so every host of these fragments must.
		mCallback = (IAppGlobalFacade) activity;
	}
}
