/*
 * Declares string error code constants added to those inherited from ErrorCode.
 */
package com.bririnex.gatesonic.ws;

import com.bririnex.phonetools.ErrorCode;

public class GateSonicErrorCode extends ErrorCode {
    public static final String DUPLICATE_EMAIL = "DUPLICATE_EMAIL";
    public static final String ERROR_CXN_INTERNET = "ERROR_CXN_INTERNET";
    public static final String ERROR_CXN_SERVER = "ERROR_CXN_SERVER";
    public static final String EXIST_ACCOUNT_CONNECTED_TO_SESSION = "EXIST_ACCOUNT_CONNECTED_TO_SESSION";
    public static final String INVALID_OR_EXPIRED_SONIC_SESSION = "INVALID_OR_EXPIRED_SONIC_SESSION";
    /**
     * Unlike the other codes, this value is mixed case and differs from its constant name, so any
     * match must use this exact text.
     */
    public static final String NOT_METHOD_FOUND = "NotMethodFound";
}
