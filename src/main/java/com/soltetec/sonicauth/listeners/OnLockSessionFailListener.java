/*
 * Callback receiving the reason text when locking a session fails.
 */
package com.soltetec.sonicauth.listeners;

public interface OnLockSessionFailListener
{
    public void onLockSessionFail(String aReason);
}
