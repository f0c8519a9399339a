/*
 * Wraps the app's account and session web service behind one shared object. Each public call
 * checks connectivity, builds a request and sends it asynchronously through one AsyncHttpClient,
 * then passes the outcome to a WebServiceCallback. getInstance must be called before any request
 * method, because it creates the client and the Gson decoder and refreshes the Activity and base
 * service path held in static fields. Most endpoints are POSTs with a UTF-8 JSON body built from a
 * string map; login and logout instead carry their ids in a GET path, and settings is a plain GET.
 * Gson decodes every response body into a type specific to its endpoint, and SERVER_ERROR codes,
 * IOExceptions and parse failures become onFailure calls.
 */
package com.bririnex.gatesonic.ws;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.bririnex.gatesonic.utils.Util;
import com.bririnex.gatesonic.ws.json.BiometricLoginResponse;
import com.bririnex.gatesonic.ws.json.GetUserAccountResponse;
import com.bririnex.gatesonic.ws.json.LoginSessionAccountResponse;
import com.bririnex.gatesonic.ws.json.LogoutSessionAccountResponse;
import com.bririnex.gatesonic.ws.json.RegisterAccountResponse;
import com.bririnex.gatesonic.ws.json.ServerSettingsResponse;
import com.bririnex.gatesonic.ws.json.UpdateAccountResponse;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.WebServiceCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * This is the core class for communicating with Gate Sonic webservices.<br>
 * <br>
 *
 */
public class ServiceManagerFacadeImpl implements IServiceManagerFacade {

    /**
     * Activity from the most recent getInstance call; every connectivity check, service path
     * lookup and request in this class is tied to it.
     */
    private static Activity mAppContext;
    /**
     * Once set, this is never cleared, so every later getInstance call reuses the same client and
     * decoder.
     */
    private static IServiceManagerFacade mInstance = null;
    /**
     * Decoder shared by all response handlers; this class only calls fromJson on it, to turn
     * response bodies into response objects.
     */
    private static Gson mGsonInstance;
    /**
     * One client serves every endpoint, so the 60 s timeout set in the constructor applies to all
     * requests alike.
     */
    private static AsyncHttpClient mClient = null;
    /**
     * Prefix that endpoint names are concatenated onto. It is not re-read when a request is sent,
     * so a settings change reaches concat-based endpoints only after the next getInstance call.
     */
    private static String BASE_URL = "";

    /**
     * Reassigns the other static fields, so this runs only once, from getInstance(), while mInstance is
     * still null.
     */
    private ServiceManagerFacadeImpl(Activity aAppContext) {
        mClient = new AsyncHttpClient();
        // Connection timeout - 1 minute
        mClient.setTimeout(60000);
        mAppContext = aAppContext;
        // Null writing, unescaped HTML characters and indentation all govern serialization; the
        // handlers below only parse with this instance.
        mGsonInstance = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .setPrettyPrinting()
                .create();
        com.bririnex.phonetools.Util
                .setStrictMode();
    }

    /**
     * Gets the shared instance, creating it on first use
     *
     * @return the shared IServiceManagerFacade instance
     */
    public static IServiceManagerFacade getInstance(Activity aAppContext) {
        // The instance is created on the first call; the static fields hold the latest caller's
        // Activity, not a destroyed one. The service path is read again on every call, so a server
        // chosen later in the settings is the one every endpoint that uses concat() is joined onto.
        if (mInstance == null) {
            // Runs only on the first call; the Activity given then also becomes the initial
            // mAppContext.
            mInstance = new ServiceManagerFacadeImpl(aAppContext);
        }
        mAppContext = aAppContext;
        BASE_URL = Util.getServicePath(aAppContext);
        return mInstance;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // WebService Methods
    // ///////////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bririnex.gatesonic.ws.IServiceManagerFacade#registerAccount(java.lang
     * .String, java.lang.String, java.lang.String, java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String,
     * com.bririnex.phonetools.WebServiceCallback)
     */
    @Override
    public void registerAccount(final String aName,
                                final String aLastName,
                                final String aEmail,
                                final String aPin,
                                final String aFacePicture,
                                final String aPictureExtension,
                                final String aBiometricId,
                                final WebServiceCallback aCallback
    ) {

        // Both checks run on the calling thread before any request exists. When one fails, no
        // handler is created, so the callback gets onFailure then onFinish with no onStart. The
        // handler path below gives onStart, then onSuccess or onFailure, then onFinish.
        if (!Util.isDeviceOnline(mAppContext)) {
            Log.e("Device not online.");
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else if (!Util.isHostReachable(Util.getServerUrl(mAppContext))) {
            // Reachability is tested against Util's server URL, while the request itself goes to
            // BASE_URL, a separately read service path.
            Log.e("Server is not reachable. URL: " + Util.getServerUrl(mAppContext));
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else {

            // Graph structure for the json request
            HttpEntity entity = null;
            // All seven fields are put unconditionally, even when null or empty, unlike
            // updateAccount, which leaves blank fields out. HashMap gives no fixed key order in
            // the resulting JSON.
            Map<String, String> params = new HashMap<String, String>();
            params.put("aName", aName);
            params.put("aLastName", aLastName);
            params.put("aEmail", aEmail);
            params.put("aPin", aPin);
            params.put("aFacePicture", aFacePicture);
            params.put("aPictureExtension", aPictureExtension);
            params.put("aBiometricId", aBiometricId);

            try {
                // JSONObject renders the map as a single JSON object string; the entity holds it
                // as UTF-8, and the content type is given separately to post.
                entity = new StringEntity(new JSONObject(params).toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // concat adds no separator, so the endpoint name follows the last character of
            // BASE_URL directly. Passing the Activity lets the client group this request with
            // others from the same context.
            mClient.post(mAppContext, BASE_URL.concat("register_account"), entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String json) {
                    try {
                        // Gson yields null for a null body, which reaches the "Response is null."
                        // branch. A body lacking responseObj or ErrorCode instead throws on the
                        // next line and is reported through the catch.
                        RegisterAccountResponse globalResponse = mGsonInstance.fromJson(json, RegisterAccountResponse.class);
                        if (globalResponse != null) {
                            // Only the code SERVER_ERROR, in any letter case, counts as failure.
                            // Any other value is handed to onSuccess with the whole responseObj,
                            // so callers must read ErrorCode themselves. For example, server_error
                            // goes to onFailure.
                            if (!globalResponse.responseObj.ErrorCode.equalsIgnoreCase("SERVER_ERROR")) {
                                aCallback.onSuccess(globalResponse.responseObj);
                            } else {
                                aCallback.onFailure(null, globalResponse.responseObj.ErrorCode);
                            }
                        } else {
                            aCallback.onFailure(null, "Response is null.");
                        }

                    } catch (Exception e) {
                        // getMessage can return null, so the reason a caller receives here may be
                        // null.
                        aCallback.onFailure(null, e.getMessage());
                    }
                }

                @Override
                public void onStart() {
                    // Forwarded so the caller sees the library's pairing: the library runs
                    // onFinish after either success or failure.
                    aCallback.onStart();
                }

                @Override
                public void onFinish() {
                    aCallback.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // IOException covers connection and read failures, including the 60 s timeout.
                    // It is mapped to the same code the offline checks use, so callers handle both
                    // alike. Other errors pass the library's response content through unchanged.
                    if (error instanceof IOException) {
                        aCallback.onFailure(error, "ERROR_CXN_INTERNET");
                    } else {
                        aCallback.onFailure(error, content);
                    }
                }

            });

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bririnex.gatesonic.ws.IServiceManagerFacade#getUserAccount(java.lang
     * .String, java.lang.String, com.bririnex.phonetools.WebServiceCallback)
     */
    @Override
    public void getUserAccount(final String aEmail,
                               final String aPin,
                               final WebServiceCallback aCallback
    ) {

        // A failed check here also ends the call before any request, with onFinish called
        // directly.
        if (!Util.isDeviceOnline(mAppContext)) {
            Log.e("Device not online.");
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else if (!Util.isHostReachable(Util.getServerUrl(mAppContext))) {
            Log.e("Server is not reachable. URL: " + Util.getServerUrl(mAppContext));
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else {

            // Graph structure for the json request
            HttpEntity entity = null;
            // Email and PIN travel in the POST body, so they never appear in the request path;
            // both keys are always put, even when null.
            Map<String, String> params = new HashMap<String, String>();
            params.put("aEmail", aEmail);
            params.put("aPin", aPin);

            try {
                entity = new StringEntity(new JSONObject(params).toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // Same concat rule as registerAccount: the endpoint name is joined straight onto
            // BASE_URL.
            mClient.post(mAppContext, BASE_URL.concat("get_user_account"), entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String json) {
                    try {
                        // Decoded into GetUserAccountResponse; the handler then applies the same
                        // SERVER_ERROR rule as the other endpoints.
                        GetUserAccountResponse globalResponse = mGsonInstance.fromJson(json, GetUserAccountResponse.class);
                        if (globalResponse != null) {
                            if (!globalResponse.responseObj.ErrorCode.equalsIgnoreCase("SERVER_ERROR")) {
                                aCallback.onSuccess(globalResponse.responseObj);
                            } else {
                                aCallback.onFailure(null, globalResponse.responseObj.ErrorCode);
                            }
                        } else {
                            aCallback.onFailure(null, "Response is null.");
                        }

                    } catch (Exception e) {
                        // A parse error or a missing responseObj ends up here rather than in the
                        // library's onFailure.
                        aCallback.onFailure(null, e.getMessage());
                    }
                }

                @Override
                public void onStart() {
                    aCallback.onStart();
                }

                @Override
                public void onFinish() {
                    aCallback.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (error instanceof IOException) {
                        // A timeout on this POST reports ERROR_CXN_INTERNET, the same code as a
                        // device that was offline before the call.
                        aCallback.onFailure(error, "ERROR_CXN_INTERNET");
                    } else {
                        aCallback.onFailure(error, content);
                    }
                }

            });

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bririnex.gatesonic.ws.IServiceManagerFacade#loginSessionAccount(java
     * .lang.String, java.lang.String, com.bririnex.phonetools.WebServiceCallback)
     */
    @Override
    public void loginSessionAccount(final String aAccountId,
                                    final String aSessionId,
                                    final WebServiceCallback aCallback
    ) {

        // The checks here guard a GET; a failure skips building the URI altogether.
        if (!Util.isDeviceOnline(mAppContext)) {
            Log.e("Device not online.");
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else if (!Util.isHostReachable(Util.getServerUrl(mAppContext))) {
            Log.e("Server is not reachable. URL: " + Util.getServerUrl(mAppContext));
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else {

            // Get Request with Path Parameters
            Uri.Builder uriBuilder = Uri.parse(Util.getServicePath(mAppContext)).buildUpon();
            // appendPath percent-encodes each segment, so an id containing a space or slash stays
            // inside one segment. For account A1 and session "S 2", the path ends in
            // login_session_account/A1/S%202. The base is read from Util here rather than from
            // BASE_URL, so it follows the current setting without a fresh getInstance call.
            uriBuilder.appendPath("login_session_account");
            uriBuilder.appendPath(aAccountId);
            uriBuilder.appendPath(aSessionId);

            // GET with no body; the two ids are carried only in the path built above.
            mClient.get(mAppContext, uriBuilder.build().toString(), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String json) {
                    try {
                        // Decoded into LoginSessionAccountResponse; a null body still reaches the
                        // null branch instead of throwing.
                        LoginSessionAccountResponse globalResponse = mGsonInstance.fromJson(json, LoginSessionAccountResponse.class);

                        if (globalResponse != null) {
                            if (!globalResponse.responseObj.ErrorCode.equalsIgnoreCase("SERVER_ERROR")) {
                                aCallback.onSuccess(globalResponse.responseObj);
                            } else {
                                aCallback.onFailure(null, globalResponse.responseObj.ErrorCode);
                            }
                        } else {
                            aCallback.onFailure(null, "Response is null.");
                        }

                    } catch (Exception e) {
                        aCallback.onFailure(null, e.getMessage());
                    }
                }

                @Override
                public void onStart() {
                    aCallback.onStart();
                }

                @Override
                public void onFinish() {
                    aCallback.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (error instanceof IOException) {
                        // Read and connect failures on the GET are mapped the same way as on the
                        // POST endpoints.
                        aCallback.onFailure(error, "ERROR_CXN_INTERNET");
                    } else {
                        aCallback.onFailure(error, content);
                    }
                }

            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bririnex.gatesonic.ws.IServiceManagerFacade#biometricOrPinCodeAuthenticate
     * (java.lang.String, java.lang.String, java.lang.String, java.lang.String,
     * com.bririnex.phonetools.WebServiceCallback)
     */
    @Override
    public void biometricOrPinCodeAuthenticate(final String aAccountId,
                                               final String aSessionId,
                                               final String aBiometricId,
                                               final String aPin,
                                               final WebServiceCallback aCallback
    ) {

        // Same two pre-checks; when they fail, no credentials are assembled or sent.
        if (!Util.isDeviceOnline(mAppContext)) {
            Log.e("Device not online.");
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else if (!Util.isHostReachable(Util.getServerUrl(mAppContext))) {
            Log.e("Server is not reachable. URL: " + Util.getServerUrl(mAppContext));
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else {

            // Graph structure for the json request
            HttpEntity entity = null;
            Map<String, String> params = new HashMap<String, String>();

            // Account and session are always sent. Each credential is added only when non-empty,
            // because TextUtils.isEmpty treats null and zero-length strings alike.
            params.put("aAccountId", aAccountId);
            params.put("aSessionId", aSessionId);

            // Example: with aPin 1234 and a null aBiometricId, the body holds aAccountId,
            // aSessionId and aPin only. If both credentials are blank, the server receives
            // neither.
            if (!TextUtils.isEmpty(aBiometricId)) {
                params.put("aBiometricId", aBiometricId);
            }

            if (!TextUtils.isEmpty(aPin)) {
                params.put("aPin", aPin);
            }

            try {
                entity = new StringEntity(new JSONObject(params).toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // Posted to BASE_URL plus the endpoint name exactly as written, with no separator
            // added.
            mClient.post(mAppContext, BASE_URL.concat("biometric_or_pin_code_account_autentication"), entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String json) {
                    try {
                        // Decoded into BiometricLoginResponse; only SERVER_ERROR, in any letter
                        // case, is routed to onFailure.
                        BiometricLoginResponse globalResponse = mGsonInstance.fromJson(json, BiometricLoginResponse.class);

                        if (globalResponse != null) {
                            if (!globalResponse.responseObj.ErrorCode.equalsIgnoreCase("SERVER_ERROR")) {
                                aCallback.onSuccess(globalResponse.responseObj);
                            } else {
                                aCallback.onFailure(null, globalResponse.responseObj.ErrorCode);
                            }
                        } else {
                            aCallback.onFailure(null, "Response is null.");
                        }

                    } catch (Exception e) {
                        // A decode failure is reported with a null Throwable, so callers cannot
                        // tell it apart from a SERVER_ERROR reply by that argument.
                        aCallback.onFailure(null, e.getMessage());
                    }
                }

                @Override
                public void onStart() {
                    aCallback.onStart();
                }

                @Override
                public void onFinish() {
                    aCallback.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (error instanceof IOException) {
                        aCallback.onFailure(error, "ERROR_CXN_INTERNET");
                    } else {
                        aCallback.onFailure(error, content);
                    }
                }

            });

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bririnex.gatesonic.ws.IServiceManagerFacade#logoutSessionAccount(java
     * .lang.String, java.lang.String, com.bririnex.phonetools.WebServiceCallback)
     */
    @Override
    public void logoutSessionAccount(final String aAccountId,
                                     final String aSessionId,
                                     final WebServiceCallback aCallback
    ) {
        // A failed check ends the call with onFailure and onFinish only.
        if (!Util.isDeviceOnline(mAppContext)) {
            Log.e("Device not online.");
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else if (!Util.isHostReachable(Util.getServerUrl(mAppContext))) {
            Log.e("Server is not reachable. URL: " + Util.getServerUrl(mAppContext));
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else {

            // Get Request with Path Parameters
            Uri.Builder uriBuilder = Uri.parse(Util.getServicePath(mAppContext)).buildUpon();
            // Built the same way as the login path: each segment is encoded, and the base comes
            // from Util rather than BASE_URL.
            uriBuilder.appendPath("logout_session_account");
            uriBuilder.appendPath(aAccountId);
            uriBuilder.appendPath(aSessionId);

            // GET whose only data is the path; no entity or content type is sent.
            mClient.get(mAppContext, uriBuilder.build().toString(), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String json) {
                    try {
                        // Decoded into LogoutSessionAccountResponse; a non-SERVER_ERROR code goes
                        // to onSuccess even if it signals a problem.
                        LogoutSessionAccountResponse globalResponse = mGsonInstance.fromJson(json, LogoutSessionAccountResponse.class);

                        if (globalResponse != null) {
                            if (!globalResponse.responseObj.ErrorCode.equalsIgnoreCase("SERVER_ERROR")) {
                                aCallback.onSuccess(globalResponse.responseObj);
                            } else {
                                aCallback.onFailure(null, globalResponse.responseObj.ErrorCode);
                            }
                        } else {
                            aCallback.onFailure(null, "Response is null.");
                        }

                    } catch (Exception e) {
                        aCallback.onFailure(null, e.getMessage());
                    }
                }

                @Override
                public void onStart() {
                    aCallback.onStart();
                }

                @Override
                public void onFinish() {
                    aCallback.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (error instanceof IOException) {
                        // IOException here maps to ERROR_CXN_INTERNET, like the pre-checks above.
                        aCallback.onFailure(error, "ERROR_CXN_INTERNET");
                    } else {
                        aCallback.onFailure(error, content);
                    }
                }

            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bririnex.gatesonic.ws.IServiceManagerFacade#getSettings(com.bririnex
     * .phonetools.WebServiceCallback)
     */
    @Override
    public void getSettings(final WebServiceCallback aCallback
    ) {
        // With the device offline or the host unreachable, settings are not requested at all.
        if (!Util.isDeviceOnline(mAppContext)) {
            Log.e("Device not online.");
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else if (!Util.isHostReachable(Util.getServerUrl(mAppContext))) {
            Log.e("Server is not reachable. URL: " + Util.getServerUrl(mAppContext));
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else {

            // A plain GET with no parameters, so the result depends only on the service path set
            // at the last getInstance call.
            mClient.get(mAppContext, BASE_URL.concat("get_settings"), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String json) {
                    try {
                        // Decoded into ServerSettingsResponse; the whole responseObj is passed to
                        // onSuccess.
                        ServerSettingsResponse globalResponse = mGsonInstance.fromJson(json, ServerSettingsResponse.class);

                        if (globalResponse != null) {
                            if (!globalResponse.responseObj.ErrorCode.equalsIgnoreCase("SERVER_ERROR")) {
                                aCallback.onSuccess(globalResponse.responseObj);
                            } else {
                                aCallback.onFailure(null, globalResponse.responseObj.ErrorCode);
                            }
                        } else {
                            aCallback.onFailure(null, "Response is null.");
                        }

                    } catch (Exception e) {
                        // Covers both a malformed body and a reply missing responseObj or
                        // ErrorCode.
                        aCallback.onFailure(null, e.getMessage());
                    }
                }

                @Override
                public void onStart() {
                    aCallback.onStart();
                }

                @Override
                public void onFinish() {
                    aCallback.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (error instanceof IOException) {
                        aCallback.onFailure(error, "ERROR_CXN_INTERNET");
                    } else {
                        aCallback.onFailure(error, content);
                    }
                }

            });

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bririnex.gatesonic.ws.IServiceManagerFacade#updateAccount(java.lang
     * .String, java.lang.String, java.lang.String, java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String, java.lang.String,
     * com.bririnex.phonetools.WebServiceCallback)
     */
    @Override
    public void updateAccount(final String aAccountId,
                              final String aName,
                              final String aLastName,
                              final String aEmail,
                              final String aPin,
                              final String aFacePicture,
                              final String aPictureExtension,
                              final String aBiometricId,
                              final WebServiceCallback aCallback
    ) {
        // Same pre-checks; nothing is sent when either fails.
        if (!Util.isDeviceOnline(mAppContext)) {
            Log.e("Device not online.");
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else if (!Util.isHostReachable(Util.getServerUrl(mAppContext))) {
            Log.e("Server is not reachable. URL: " + Util.getServerUrl(mAppContext));
            aCallback.onFailure(null, "ERROR_CXN_INTERNET");
            aCallback.onFinish();

        } else {

            // Graph structure for the json request
            HttpEntity entity = null;
            Map<String, String> params = new HashMap<String, String>();
            // aAccountId is always put. Every other field is added only when non-empty, so a blank
            // argument leaves its key out of the body instead of sending an empty value.
            params.put("aAccountId", aAccountId);

            // Example: with only aLastName non-empty, the JSON holds aAccountId and aLastName and
            // nothing else.
            if (!TextUtils.isEmpty(aName)) {
                params.put("aName", aName);
            }

            if (!TextUtils.isEmpty(aLastName)) {
                params.put("aLastName", aLastName);
            }

            if (!TextUtils.isEmpty(aEmail)) {
                params.put("aEmail", aEmail);
            }

            if (!TextUtils.isEmpty(aPin)) {
                params.put("aPin", aPin);
            }

            if (!TextUtils.isEmpty(aFacePicture)) {
                params.put("aFacePicture", aFacePicture);
            }

            if (!TextUtils.isEmpty(aPictureExtension)) {
                params.put("aPictureExtension", aPictureExtension);
            }

            if (!TextUtils.isEmpty(aBiometricId)) {
                params.put("aBiometricId", aBiometricId);
            }

            try {
                // Same map-to-JSON step as the other POSTs; keys left out above are simply absent
                // from the object.
                entity = new StringEntity(new JSONObject(params).toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // concat joins update_account directly onto BASE_URL.
            mClient.post(mAppContext, BASE_URL.concat("update_account"), entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String json) {
                    try {
                        // Decoded into UpdateAccountResponse; the SERVER_ERROR check on the next
                        // lines decides which callback runs.
                        UpdateAccountResponse globalResponse = mGsonInstance.fromJson(json, UpdateAccountResponse.class);
                        if (globalResponse != null) {
                            if (!globalResponse.responseObj.ErrorCode.equalsIgnoreCase("SERVER_ERROR")) {
                                aCallback.onSuccess(globalResponse.responseObj);
                            } else {
                                aCallback.onFailure(null, globalResponse.responseObj.ErrorCode);
                            }
                        } else {
                            aCallback.onFailure(null, "Response is null.");
                        }

                    } catch (Exception e) {
                        aCallback.onFailure(null, e.getMessage());
                    }
                }

                @Override
                public void onStart() {
                    aCallback.onStart();
                }

                @Override
                public void onFinish() {
                    aCallback.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Network failures during the update report ERROR_CXN_INTERNET; any other
                    // error forwards the library's content string.
                    if (error instanceof IOException) {
                        aCallback.onFailure(error, "ERROR_CXN_INTERNET");
                    } else {
                        aCallback.onFailure(error, content);
                    }
                }

            });

        }
    }

}
