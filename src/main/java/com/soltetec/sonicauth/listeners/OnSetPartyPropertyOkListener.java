/*
 * Callback with no arguments, called when a party property is set.
 */
package com.soltetec.sonicauth.listeners;

public interface OnSetPartyPropertyOkListener
{
    public void onSetPartyPropertyOk();
}
