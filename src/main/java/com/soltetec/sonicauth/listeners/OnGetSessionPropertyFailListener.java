/*
 * Callback receiving the reason text when reading a session property fails.
 */
package com.soltetec.sonicauth.listeners;

public interface OnGetSessionPropertyFailListener
{
    public void onGetSessionPropertyFail(String aReason);
}
