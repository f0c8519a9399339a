/*
 * Callback delivering a SessionStatus when a session status request succeeds.
 */
package com.soltetec.sonicauth.listeners;

import com.soltetec.sonicauth.SessionStatus;

public interface OnGetSessionStatusOkListener
{
    public void onGetSessionStatusOk(SessionStatus aStatus);
}
