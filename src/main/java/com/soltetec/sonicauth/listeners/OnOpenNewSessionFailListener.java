/*
 * Callback receiving the reason text when opening a new session fails.
 */
package com.soltetec.sonicauth.listeners;

public interface OnOpenNewSessionFailListener
{
    public void onOpenNewSessionFail(String aReason);
}
