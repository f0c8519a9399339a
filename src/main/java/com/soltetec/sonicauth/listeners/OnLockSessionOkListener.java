/*
 * Callback with no arguments, called when locking a session succeeds.
 */
package com.soltetec.sonicauth.listeners;

public interface OnLockSessionOkListener
{
    public void onLockSessionOk();
}
