/*
 * Asks the server to lock a session with a password and reports success or failure through
 * optional listeners. execute sends LOCK_SESSION with the session id and password and blocks on
 * the HTTP post on the calling thread. It then posts the outcome to the constructor's Handler, so
 * listeners run on that Handler's thread. Success carries no data: an OK status alone triggers the
 * ok listener.
 */
package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnLockSessionFailListener;
import com.soltetec.sonicauth.listeners.OnLockSessionOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

public class CmdLockSession extends ACommand {

    private OnLockSessionOkListener okListener;
    private OnLockSessionFailListener failListener;
    private Command command;

    public CmdLockSession(Handler aHandler) {
        super(aHandler);
        command = Command.LOCK_SESSION;
    }

    /**
     * Called when server successfully accepted the command
     *
     */
    public void setOnLockSessionOkListener(
            OnLockSessionOkListener aListener) {
        okListener = aListener;
    }

    /**
     * On fail
     *
     */
    public void setOnLockSessionFailListener(
            OnLockSessionFailListener aListener) {
        failListener = aListener;
    }

    /**
     * Asks server to lock the session aSessionID
     *
     * @param aSessionID session identifier
     * @param aPassword password
     */
    public void execute(String aSessionID, String aPassword) {
        NetRequest request = new NetRequest();
        request.setCommand(command);
        request.addArgument(Arguments.SESSION_ID, aSessionID);
        request.addArgument(Arguments.PASSWORD, aPassword);

        final Response response = request.httpPostRequestSonicAuth();

        handler.post(new Runnable() {
            public void run() {
                // Got an OK status code
                if (response != null && response.isOk()) {
                    if (okListener != null) {
                        okListener.onLockSessionOk();
                    }
                } else if (response != null
                        && response.containsName(Arguments.ERROR)) {
                    // A non-OK reply with an ERROR tag passes that tag's text to the fail
                    // listener.
                    String error = response.getTag(Arguments.ERROR).getText();
                    if (failListener != null) {
                        failListener.onLockSessionFail(error);
                    }
                } else {
                    // A null response, or a non-OK one without ERROR, gives the fixed message "No
                    // error returned".
                    if (failListener != null) {
                        failListener.onLockSessionFail("No error returned");
                    }
                }
            }
        });
    }

}
