package com.soltetec.sonicauth.listeners;

/**
 * Interface to receive a response when the session has successfully closed.
 *
 */
public interface OnCloseSessionOkListener
{
    /**
     * Called once the session close has succeeded.
     */
    public void onCloseSessionOk();
}
