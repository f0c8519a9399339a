package com.soltetec.sonicauth.listeners;

/**
 * Interface to receive a response when connecting has succeeded.
 *
 */
public interface OnConnectOkListener
{
    /**
     * Called once the connect has succeeded.
     */
    public void onConnectOk();
}
