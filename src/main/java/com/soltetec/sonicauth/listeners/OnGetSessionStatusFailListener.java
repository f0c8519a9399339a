package com.soltetec.sonicauth.listeners;

/**
 * Interface to receive a response when the session status could not be retrieved.
 *
 */
public interface OnGetSessionStatusFailListener
{
    /**
     * Gets the message describing why the status lookup failed.
     */
    public void onGetSessionStatusFail(String aErrorMessage);
}
