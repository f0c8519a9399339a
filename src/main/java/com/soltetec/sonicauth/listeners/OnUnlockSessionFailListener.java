/*
 * Callback that CmdUnlockSession calls with the server error or fallback text.
 */
package com.soltetec.sonicauth.listeners;

public interface OnUnlockSessionFailListener
{
    public void onUnlockSessionFail(String aReason);
}
