/*
 * Callback that CmdUnlockSession calls after a response whose result is OK.
 */
package com.soltetec.sonicauth.listeners;

public interface OnUnlockSessionOkListener
{
    public void onUnlockSessionOk();
}
