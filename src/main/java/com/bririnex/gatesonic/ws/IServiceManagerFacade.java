package com.bririnex.gatesonic.ws;

import com.bririnex.phonetools.WebServiceCallback;

/**
 * Every call is asynchronous: results arrive through the supplied callback rather than a return
 * value.
 */
public interface IServiceManagerFacade {
    void getSettings(WebServiceCallback webServiceCallback);
    void getUserAccount(String email, String pin, final WebServiceCallback webServiceCallback);
    void registerAccount(String name, String lastName, String email, String pin, String facePicture, String pictureExtension, String biometricId, WebServiceCallback webServiceCallback);
    void updateAccount(String accountId, String name, String lastName, String email, String pin, String facePicture, String pictureExtension, String biometricId, WebServiceCallback webServiceCallback);
    /**
     * Authenticates with the biometric id or the PIN code, whichever is not empty; both are sent
     * when both are given.
     */
    void biometricOrPinCodeAuthenticate(String accountId, String sessionId, String biometricId, String pin, WebServiceCallback wsc);
    /**
     * The account id and the session id are sent together to log in.
     */
    void loginSessionAccount(String accountId, String sessionId, WebServiceCallback webServiceCallback);
    void logoutSessionAccount(String accountId, String sessionId, WebServiceCallback webServiceCallback);
}
