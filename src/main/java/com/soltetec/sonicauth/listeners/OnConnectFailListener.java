package com.soltetec.sonicauth.listeners;

/**
 * Interface to receive a response when connecting has failed.
 *
 */
public interface OnConnectFailListener
{
    /**
     * Gets the message describing why the connect failed.
     */
    public void onConnectFail(String errorMessage);
}
