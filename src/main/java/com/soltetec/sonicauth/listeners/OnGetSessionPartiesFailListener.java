/*
 * Callback receiving the reason text when listing session parties fails.
 */
package com.soltetec.sonicauth.listeners;

public interface OnGetSessionPartiesFailListener
{
    public void onGetSessionPartiesFail(String aReason);
}
