package com.bririnex.phonetools;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads parameters from the application's resources: a string or bool resource of the given name;
 * a missing one throws Resources.NotFoundException.
 */
public class ParameterLoaderImpl implements ParameterLoader {

	private Context mContext;

	public ParameterLoaderImpl(Context aContext) {
		mContext = aContext;
	}

	private int getId(String aName, String aType) {
		int id = mContext.getResources().getIdentifier(aName, aType, mContext.getPackageName());
		// getIdentifier answers 0 when no resource of that name and type exists. Throwing here
		// names the missing one instead of failing later on id 0.
		if (id == 0) {
			throw new Resources.NotFoundException(aType + "/" + aName);
		}
		return id;
	}

	@Override
	public String getString(String aName) {
		return mContext.getResources().getString(getId(aName, "string"));
	}

	@Override
	public boolean getBoolean(String aName) {
		return mContext.getResources().getBoolean(getId(aName, "bool"));
	}
}
