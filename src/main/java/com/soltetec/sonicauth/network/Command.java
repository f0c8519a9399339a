/*
 * Lists the operations the server accepts. Each command class passes one constant to
 * NetRequest.setCommand, and toString supplies its camel-case name; for example, UNLOCK_SESSION
 * gives "unlockSession".
 */
package com.soltetec.sonicauth.network;

/**
 * The command list for the URL specification.
 *
 *
 */
public enum Command
{
    OPEN_NEW_SESSION,
    GET_SESSION_STATUS,
    GET_OTP_DATA,
    GET_SESSION_PROPERTY,
    GET_SESSION_PARTIES,
    GET_SESSION_INFO,
    SET_SESSION_PROPERTY,
    CLOSE_SESSION,
    LOCK_SESSION,
    UNLOCK_SESSION,
    IS_PARTY_AUTHORIZED,
    CONNECT,
    DISCONNECT,
    SCAN_SOUND,
    GET_PARTY_PROPERTY,
    SET_PARTY_PROPERTY,
    REQUEST_SCAN_SLOT;

    @Override 
    public final String toString()
    {
        // Each of the 17 constants has a case, so the empty starting value is returned only for a
        // constant added without one. Unlike Arguments, this yields "" rather than null.
        String cmd = "";
        switch (this)
        {
        case OPEN_NEW_SESSION:      cmd = "openNewSession";         break;
        case GET_SESSION_STATUS:    cmd = "getSessionStatus";       break;
        // The capitals in "getOTPData" are kept as a run, not lower-cased after the first letter.
        case GET_OTP_DATA:          cmd = "getOTPData";             break;
        case GET_SESSION_PROPERTY:  cmd = "getSessionProperty";     break;
        case GET_SESSION_PARTIES:   cmd = "getSessionParties";      break;
        case GET_SESSION_INFO:      cmd = "getSessionInfo";         break;
        case SET_SESSION_PROPERTY:  cmd = "setSessionProperty";     break;
        case CLOSE_SESSION:         cmd = "closeSession";           break;
        case LOCK_SESSION:          cmd = "lockSession";            break;
        case UNLOCK_SESSION:        cmd = "unlockSession";          break;
        case IS_PARTY_AUTHORIZED:   cmd = "isPartyAuthorized";      break;
        case CONNECT:               cmd = "connect";                break;
        case DISCONNECT:            cmd = "disconnect";             break;
        case SCAN_SOUND:            cmd = "scanSound";              break;
        case GET_PARTY_PROPERTY:    cmd = "getPartyProperty";       break;
        case SET_PARTY_PROPERTY:    cmd = "setPartyProperty";       break;
        case REQUEST_SCAN_SLOT:     cmd = "requestScanSlot";        break;
        }
        return cmd;
    }
}
