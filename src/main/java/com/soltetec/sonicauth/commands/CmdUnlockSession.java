/*
 * Asks the server to unlock a session, given its id and password, and reports success or failure
 * to optional listeners. execute posts an unlockSession NetRequest from the calling thread. It
 * then hands the returned Response to a Runnable on the constructor's Handler, which picks the ok
 * or fail listener.
 */
package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnUnlockSessionFailListener;
import com.soltetec.sonicauth.listeners.OnUnlockSessionOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

public class CmdUnlockSession
extends ACommand
{
    private Command 							command = Command.UNLOCK_SESSION;
    private OnUnlockSessionOkListener     okListener;
    private OnUnlockSessionFailListener   failListener;

    public CmdUnlockSession(Handler aHandler)
    {
        super(aHandler);
    }
    
    public void setOnUnlockSessionOkListener(OnUnlockSessionOkListener aListener)
    {
        okListener = aListener;
    }

    public void setOnUnlockSessionFailListener(OnUnlockSessionFailListener aListener)
    {
        this.failListener = aListener;
    }
    
    /** Executes this command */
    public void execute(String aSessionID, String aPassword)
    {
        NetRequest request = new NetRequest();
        request.setCommand(command);
        request.addArgument(Arguments.SESSION_ID, aSessionID);
        request.addArgument(Arguments.PASSWORD, aPassword);
        // post request
        final Response aResponse = request.httpPostRequestSonicAuth();

        // The Runnable reads okListener and failListener through this reference when it runs, so
        // listeners set after execute returns but before then still receive the result.
        final CmdUnlockSession unlockCommand = this;
        // add listener function to receive response values in main thread
        handler.post(new Runnable()
        {
            public void run()
            {
                // isOk needs a result tag whose text is exactly "OK". Text such as "ok", or a
                // missing tag, counts as failure.
                if (aResponse != null && aResponse.isOk() )
                {
                    if (unlockCommand.okListener != null)
                    {
                        unlockCommand.okListener.onUnlockSessionOk();
                    }
                }
                else if (aResponse != null && aResponse.containsName(Arguments.ERROR))
                {
                    // The server's error text is passed through unchanged as the failure reason.
                    String reason = aResponse.getTag(Arguments.ERROR).getText();

                    if (unlockCommand.failListener != null)
                    {
                        unlockCommand.failListener.onUnlockSessionFail(reason);
                    }
                }
                else
                {
                    if (unlockCommand.failListener != null)
                    {
                        unlockCommand.failListener.onUnlockSessionFail("No error returned");
                    }
                }
            }
        });
    }
}
