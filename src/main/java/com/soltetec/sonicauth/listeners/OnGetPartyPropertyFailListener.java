/*
 * Callback receiving the reason text when reading a party property fails.
 */
package com.soltetec.sonicauth.listeners;

public interface OnGetPartyPropertyFailListener
{
    public void onGetPartyPropertyFail(String aReason);
}
