package com.soltetec.sonicauth.listeners;

/**
 * Interface to receive a response when a session has not been found.
 *
 */
public interface OnSessionNotFoundListener
{
    /**
     * Gets the session ID that could not be found.
     */
    public void onSessionNotFound(String aSessionId);
}
