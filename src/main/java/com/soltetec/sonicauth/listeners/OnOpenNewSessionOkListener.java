package com.soltetec.sonicauth.listeners;

/**
 * Interface to receive a response message when a new session has been opened.
 *
 */
public interface OnOpenNewSessionOkListener
{
    /**
     * Gets the ID of the newly opened session.
     */
    public void onOpenNewSessionOk(String aSessionID);
}
