package com.soltetec.sonicauth.listeners;

/**
 * Interface to provide a response when a session is found.
 *
 */
public interface OnSessionFoundListener
{
    /**
     * Gets the ID of the session that was found.
     */
    public void onSessionFound(String aSessionId);
}
