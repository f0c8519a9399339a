/*
 * Sends a setSessionProperty request carrying a session id, password, property name and value,
 * then reports the outcome through optional listeners. execute builds a NetRequest, calls
 * httpPostRequestSonicAuth on the caller's thread, and posts a Runnable to the Handler given at
 * construction, so listener callbacks run on that handler's thread. The Runnable reads the
 * listener fields only when it runs, so listeners should be set before then.
 */
package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnSetSessionPropertyFailListener;
import com.soltetec.sonicauth.listeners.OnSetSessionPropertyOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

/**
 * Class that provides functionality to set session properties on the server.
 *
 */
public class CmdSetSessionProperty
    extends ACommand
{
    /**
     * Command.SET_SESSION_PROPERTY gives "setSessionProperty" through Command.toString.
     */
    private Command                         command = Command.SET_SESSION_PROPERTY;
    private OnSetSessionPropertyOkListener    okListener;
    private OnSetSessionPropertyFailListener  failListener;

    public CmdSetSessionProperty(Handler aHandler)
    {
        super(aHandler);
    }

    public void setOnSetSessionPropertyOkListener(OnSetSessionPropertyOkListener aListener)
    {
        okListener = aListener;
    }

    public void setOnSetSessionPropertyFailListener(OnSetSessionPropertyFailListener aListener)
    {
        this.failListener = aListener;
    }
    
    /** Executes this command */
    public void execute(String aSessionID, String aPassword, String aPropertyName, String aPropertyValue)
    {
        NetRequest request = new NetRequest();
        request.setCommand(command);
        request.addArgument(Arguments.SESSION_ID, aSessionID);
        request.addArgument(Arguments.PASSWORD, aPassword);
        request.addArgument(Arguments.PROPERTY_NAME, aPropertyName);
        request.addArgument(Arguments.PROPERTY_VALUE, aPropertyValue);
        
        // post request
        final Response response = request.httpPostRequestSonicAuth();

        final CmdSetSessionProperty propertyCommand = this;
        // add listener function to receive response values in main thread
        handler.post(new Runnable()
        {
            public void run()
            {
                // A null response, or one whose result tag is not OK and which has no error tag,
                // falls to the last branch. For example, result=FAIL with error=timeout calls the
                // fail listener with "timeout".
                if (response != null && response.isOk() )
                {
                    // If this listener was never set, the outcome is silently dropped.
                    if (propertyCommand.okListener != null)
                    {
                        propertyCommand.okListener.onSetSessionPropertyOk();
                    }
                }
                else if (response != null && response.containsName(Arguments.ERROR))
                {
                    String reason = response.getTag(Arguments.ERROR).getText();

                    if (propertyCommand.failListener != null)
                    {
                        propertyCommand.failListener.onSetSessionPropertyFail(reason);
                    }
                }
                else
                {
                    if (propertyCommand.failListener != null)
                    {
                        // This fixed text means the fail listener still gets a non-null reason
                        // when the server sent none.
                        propertyCommand.failListener.onSetSessionPropertyFail("No error returned");
                    }
                }
            }
        });
    }
}
