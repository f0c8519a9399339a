/*
 * Callback that CmdSetSessionProperty calls after a response whose result is OK.
 */
package com.soltetec.sonicauth.listeners;

public interface OnSetSessionPropertyOkListener
{
    public void onSetSessionPropertyOk();
}
