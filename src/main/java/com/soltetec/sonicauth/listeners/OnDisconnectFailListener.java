package com.soltetec.sonicauth.listeners;

/**
 * Interface to receive a response when a session has not been disconnected.
 *
 */
public interface OnDisconnectFailListener
{
    /**
     * Gets the message describing why the disconnect failed.
     */
    public void onDisconnectFail(String aErrorMessage);
}
