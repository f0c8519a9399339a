/*
 * Groups constants shared across the app: mode flags, captured picture size, timing values, sound
 * mode names, the service path and the names of web service operations.
 */
package com.bririnex.gatesonic.utils;

public interface Common {
	
	boolean DEV_MODE = false;
	boolean OFFLINE = false;
	int USER_PICTURE_WIDTH = 800;
	int USER_PICTURE_HEIGHT = 600;
	int FACE_AUTHENTICATION_FAILED_INTENTS = 10;
	/**
	 * Util.getServicePath appends this to the stored server URL to form the service base address.
	 */
	String SERVICE_PATH = "/eBankingRestService.svc/";
	String CAMERA_MODE = "CAMERA_MODE";
	int LOADING_MIN_DELAY = 700;
	int SLIDE_TIME = 5;
	String SOUND_MODE_SONIC = "SONIC";
	String SOUND_MODE_ULTRASONIC = "ULTRASONIC";
	
	//Web Service Names
	String WS_LOGIN_USER = "login";
	String WS_BIOMETRIC_OR_PIN_LOGIN = "biometric_or_pin_code_account_autentication";
	String WS_GET_SETTINGS = "get_settings";
	String WS_UPDATE_ACCOUNT = "update_account";
	String WS_LOGIN_SESSION_ACCOUNT = "login_session_account";
	String WS_GET_USER_ACCOUNT = "get_user_account";
	String WS_REGISTER_ACCOUNT = "register_account";
	String WS_LOGOUT_SESSION_ACCOUNT = "logout_session_account";
	
	
	String DEVICE_TYPE = "Android";
	
	
	
}
