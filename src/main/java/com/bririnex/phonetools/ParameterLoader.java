package com.bririnex.phonetools;

/**
 * Reads configuration parameters by name.
 */
public interface ParameterLoader {
	/**
	 * Looked up by name; ParameterLoaderImpl throws when none exists.
	 */
	String getString(String aName);
	boolean getBoolean(String aName);
}
