/*
 * Callback delivering the list of party ids found in a session.
 */
package com.soltetec.sonicauth.listeners;

import java.util.List;

public interface OnGetSessionPartiesOkListener
{
    public void onGetSessionPartiesOk(List<String> aPartyIds);
}
