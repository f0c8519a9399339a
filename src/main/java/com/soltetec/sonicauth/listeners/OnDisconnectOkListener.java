package com.soltetec.sonicauth.listeners;

/**
 * Interface to receive a response when a session has been successfully disconnected.
 *
 */
public interface OnDisconnectOkListener
{
    /**
     * Called once the disconnect has succeeded.
     */
    public void onDisconnectOk();
}
