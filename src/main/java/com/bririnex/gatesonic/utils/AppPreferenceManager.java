/*
 * Persists app settings and the signed-in user's profile in one private SharedPreferences file,
 * behind a lazily created process-wide instance. Callers get the instance through either
 * getInstance overload, and that call also captures the Application used to open the file. Every
 * preference getter and setter reopens the file through that Application, so it must be set before
 * any read or write. Each setter writes one key, or the six profile keys, and commits. Each getter
 * returns a fixed default when its key is absent, so reads made before any write still return
 * usable values.
 */
package com.bririnex.gatesonic.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bririnex.gatesonic.entities.UserProfile;
import com.bririnex.gatesonic.fm.SettingsFragment;

public class AppPreferenceManager {

	/**
	 * Single shared instance, created by the first getInstance call and kept in a static field for
	 * the life of the process.
	 */
	private static AppPreferenceManager mAppPreferenceManager;
	
	/**
	 * Name of the preference file that every getter and setter opens; the constants below are used
	 * as key names within it.
	 */
	static final String APP_DATA_FILE_NAME = "GateSonicAppData";
	static final String SONIC_SERVER_APP_KEY = "YOUR_SONIC_SERVER_APP_KEY";
	static final String SONIC_SERVER_USER_NAME = "sonic_user";
	static final String SONIC_SESSION_ID = null;
	static final String APP_SOUND_MODE = "SONIC";
	static final String APP_FACE_IDENTITY = "FACE_INDENTITY";
	static final String APP_AUTH_MODE = "AUTH_MODE";
	static final String APP_SERVER_URL = "SERVER_URL";
	static final String APP_SONIC_SERVER_URL = "SONIC_SERVER_URL";
	static final String APP_USER_PROFILE = "USER_PROFILE";
	static final String APP_SERVER_INDEX = "SERVER_INDEX";
	
	/**
	 * Static, so the constructor or setAppInstance called on any reference replaces the
	 * Application that every caller's reads and writes go through.
	 */
	private static Application mAppInstance;

	/** Getter for field {@link #mAppInstance}; can be null */
	public Application getAppInstance() {
		return mAppInstance;
	}
	/** Setter for field {@link #mAppInstance}; this field is being hold */
	public void setAppInstance(Application pAppInstance) {
		mAppInstance = pAppInstance;
	}
	private AppPreferenceManager( Application aAppInst ){
		mAppInstance = aAppInst;
	}
	
	/**
	 * Only the first call's argument is used; later calls return the existing instance and ignore
	 * aAppInst, so changing the Application afterwards requires setAppInstance.
	 */
	public static AppPreferenceManager getInstance(Application aAppInst ) {
		if( mAppPreferenceManager == null ){
			mAppPreferenceManager = new AppPreferenceManager( aAppInst );
		}
		return mAppPreferenceManager;
	}
	
	/**
	 * Same lazy creation as the Application overload, but it stores the Activity's owning
	 * Application, so no Activity reference is kept.
	 */
	public static AppPreferenceManager getInstance(Activity aActInst) {
		if( mAppPreferenceManager == null ){
			mAppPreferenceManager = new AppPreferenceManager( aActInst.getApplication() );
		}
		return mAppPreferenceManager;
	}


	public void setAuthMode(String aAuthMode) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		_editor.putString(APP_AUTH_MODE, aAuthMode);
		// commit writes the change before returning, and its boolean success result is not
		// checked.
		_editor.commit();
	}

	public String getAuthMode() {
		SharedPreferences _preferences = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		// Falls back to the name of the FACE constant of SettingsFragment.AuthMode, so FACE is
		// reported until another mode has been saved.
		return _preferences.getString(APP_AUTH_MODE, SettingsFragment.AuthMode.FACE.name() );
	}

	public void setServerUrl(String aServerUrl) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		_editor.putString(APP_SERVER_URL, aServerUrl);
		_editor.commit();
	}
	
	public String getSonicServerUrl() {
		// Returns an empty string when nothing has been saved; the other String getters here use
		// the same default, except getAuthMode.
		return mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE).getString(APP_SONIC_SERVER_URL, "");
	}
	
	public void setSonicServerUrl(String aServerUrl) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		_editor.putString(APP_SONIC_SERVER_URL, aServerUrl);
		_editor.commit();
	}

	public String getServerUrl() {
		return mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE).getString(APP_SERVER_URL, "");
	}

	public void setScanSoundMode(String aSoundMode) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		_editor.putString(APP_SOUND_MODE, aSoundMode);
		_editor.commit();
	}

	public String getScanSoundMode() {
		return mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE).getString(APP_SOUND_MODE, "");
	}
	
	public void setFaceIdentity(int faceIdentity) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		_editor.putInt(APP_FACE_IDENTITY, faceIdentity);
		_editor.commit();
	}

	public int getFaceIdentity() {
		// Returns -1 when no face identity has been stored.
		return mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE).getInt(APP_FACE_IDENTITY, -1);
	}
	
	/**
	 * Writes all six profile fields under fixed literal keys in a single commit, overwriting any
	 * earlier profile; a null userProfile throws before anything is written.
	 */
	public void setUserProfile(UserProfile userProfile) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		_editor.putString("ACCOUNT_ID", userProfile.getAccountId());
		_editor.putString("FIRST_NAME", userProfile.getFirstName());
		_editor.putString("LAST_NAME", userProfile.getLastName());
		_editor.putString("EMAIL", userProfile.getEmail());
		_editor.putString("PIN", userProfile.getPin());
		_editor.putString("FACE_URL", userProfile.getFaceURL());
		_editor.commit();
	}

	public UserProfile getUserProfile() {
		SharedPreferences _preferences = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		// Always builds a new object rather than returning null; for example, before
		// setUserProfile has ever run, every field comes back as an empty string.
		UserProfile userProfile = new UserProfile();
		userProfile.setAccountId(_preferences.getString("ACCOUNT_ID", ""));
		userProfile.setFirstName(_preferences.getString("FIRST_NAME", ""));
		userProfile.setLastName(_preferences.getString("LAST_NAME", ""));
		userProfile.setEmail(_preferences.getString("EMAIL", ""));
		userProfile.setPin(_preferences.getString("PIN", ""));
		userProfile.setFaceURL(_preferences.getString("FACE_URL", ""));
		return userProfile;
	}

	

	public void setServerIndex(int aServerIndex) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		_editor.putInt(APP_SERVER_INDEX, aServerIndex);
		_editor.commit();
	}
	
	public int getServerIndex() {
		// Defaults to 0 when no index has been saved.
		return mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE).getInt(APP_SERVER_INDEX, 0);
	}
	
	public void setSonicSessionId(String aSonicSessionId) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		_editor.putString(SONIC_SESSION_ID, aSonicSessionId);
		_editor.commit();
	}
	
	public String getSonicSessionId() {
		SharedPreferences _preferences = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		return _preferences.getString(SONIC_SESSION_ID, "");
	}
	
	public void setSonicServerUserName(String aUserName) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		// The key is the string held in SONIC_SERVER_USER_NAME, not the user name itself;
		// getSonicServerUserName reads the same key.
		_editor.putString(SONIC_SERVER_USER_NAME, aUserName);
		_editor.commit();
	}

	public String getSonicServerUserName() {
		return mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE).getString(SONIC_SERVER_USER_NAME, "");
	}
	
	public void setSonicServerAppKey(String aAppKey) {
		SharedPreferences _preference = mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preference.edit();
		_editor.putString(SONIC_SERVER_APP_KEY, aAppKey);
		_editor.commit();
	}

	public String getSonicServerAppKey() {
		return mAppInstance.getSharedPreferences(APP_DATA_FILE_NAME, Context.MODE_PRIVATE).getString(SONIC_SERVER_APP_KEY, "");
	}
	

}
