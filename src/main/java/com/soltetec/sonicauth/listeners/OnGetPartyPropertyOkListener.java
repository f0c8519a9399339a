/*
 * Callback delivering the value read for a party property on success.
 */
package com.soltetec.sonicauth.listeners;

public interface OnGetPartyPropertyOkListener
{
    public void onGetPartyPropertyOk(String aValue);
}
