/*
 * Names the request parameters and response tags exchanged with the server. toString gives each
 * constant's camel-case spelling, which Response.getTags uses to look tags up by name.
 */
package com.soltetec.sonicauth.network;

public enum Arguments
{
    /**
     * RESULT and ERROR are the tags that isOk and the command classes read from a Response.
     */
    RESULT,
    ERROR,
    TOKEN_ID,
    CMD_ID,
    INFO,
    SESSION_ID,
    PARTY_ID,
    PASSWORD,
    MAX_PARTY,
    MODE,
    TOKEN_MODE,
    PROPERTY_NAME,
    PROPERTY_VALUE,
    INITIAL_PROPERTY_NAME,
    INITIAL_PROPERTY_VALUE,
    STATUS,
    PARTIES,
    VALUE,
    SLOT,
    APPLICATION_NAME;

    @Override 
    public final String toString()
    {
        // All 20 constants have a case below, so null comes back only for a constant added without
        // one.
        String arg = null;
        switch (this)
        {
        case RESULT:        arg = "result";         break;
        case ERROR:         arg = "error";          break;
        case TOKEN_ID:      arg = "tokenId";        break;
        case CMD_ID:        arg = "cmdId";          break;
        case INFO:          arg = "info";           break;
        case SESSION_ID:    arg = "sessionId";      break;
        case PARTY_ID:      arg = "partyId";        break;
        case PASSWORD:      arg = "password";       break;
        case MAX_PARTY:     arg = "maxParties";     break;
        case MODE:          arg = "mode";           break;
        // TOKEN_MODE is spelled "generator" and MAX_PARTY is spelled "maxParties", so these names
        // cannot be derived from the constant names.
        case TOKEN_MODE:    arg = "generator";      break;
        case PROPERTY_NAME: arg = "propertyName";   break;
        case PROPERTY_VALUE:arg = "propertyValue";  break;
        case INITIAL_PROPERTY_NAME: arg = "initialPropertyName"; break;
        case INITIAL_PROPERTY_VALUE:arg = "initialPropertyValue"; break;
        case STATUS:        arg = "status";         break;
        case PARTIES:       arg = "parties";        break;
        case VALUE:         arg = "value";          break;
        case SLOT:          arg = "slot";           break;
        case APPLICATION_NAME: arg = "applicationName"; break;
        }
        return arg;
    }
}
