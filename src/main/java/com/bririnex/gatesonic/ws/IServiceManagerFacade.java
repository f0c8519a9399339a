package com.bririnex.gatesonic.ws;

import com.bririnex.phonetools.WebServiceCallback;

/**
 * Every call is asynchronous: results arrive through the supplied callback rather than a return
 * value.
 */
public interface IServiceManagerFacade {
    void getSettings(WebServiceCallback webServiceCallback);
    void getUserAccount(String userId, String codeName, final WebServiceCallback webServiceCallback);
    void registerAccount(String codeName, String password, String firstName, String lastName, String phone, String email, String language, WebServiceCallback webServiceCallback);
    void updateAccount(String userId, String codeName, String password, String firstName, String lastName, String phone, String email, String language, WebServiceCallback webServiceCallback);
    /**
     * The authType string selects biometric or PIN code authentication; the same credentials and
     * session id are passed either way.
     */
    void biometricOrPinCodeAuthenticate(String authType, String codeName, String password, String sessionId, WebServiceCallback wsc);
    /**
     * A session id and a vocal print are sent together to log in.
     */
    void loginSessionAccount(String sessionId, String vocalPrint, WebServiceCallback webServiceCallback);
    void logoutSessionAccount(String sessionId, String userId, WebServiceCallback webServiceCallback);
}
