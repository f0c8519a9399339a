/*
 * Callback that CmdSetSessionProperty calls with the server error or fallback text.
 */
package com.soltetec.sonicauth.listeners;

public interface OnSetSessionPropertyFailListener
{
    public void onSetSessionPropertyFail(String aReason);
}
