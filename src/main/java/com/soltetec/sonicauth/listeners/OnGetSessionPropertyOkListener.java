/*
 * Callback delivering the value read for a session property on success.
 */
package com.soltetec.sonicauth.listeners;

public interface OnGetSessionPropertyOkListener
{
    public void onGetSessionPropertyOk(String aValue);
}
