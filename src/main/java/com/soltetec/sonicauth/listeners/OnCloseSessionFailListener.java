package com.soltetec.sonicauth.listeners;

/**
 * Interface to receive a response when a session has failed to close.
 *
 */
public interface OnCloseSessionFailListener
{
    /**
     * Gets the reason the session close failed.
     */
    public void onCloseSessionFail(String aErrorMessage);
}
