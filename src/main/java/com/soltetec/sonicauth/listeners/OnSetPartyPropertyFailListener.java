/*
 * Callback receiving the reason text when setting a party property fails.
 */
package com.soltetec.sonicauth.listeners;

public interface OnSetPartyPropertyFailListener
{
    public void onSetPartyPropertyFail(String aReason);
}
