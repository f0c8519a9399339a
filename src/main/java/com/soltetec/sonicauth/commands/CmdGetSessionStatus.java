/*
 * Asks the server for one session's lock state and reports it through optional ok and fail
 * listeners. execute sends GET_SESSION_STATUS with the session id and makes the HTTP post on the
 * calling thread, so it blocks until a Response or null comes back. It then posts the decoding to
 * the Handler given to the constructor, so listeners run on that Handler's thread. The listener
 * fields are read when the posted task runs, so a listener set after execute but before that task
 * runs is still used.
 */
package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.SessionStatus;
import com.soltetec.sonicauth.listeners.OnGetSessionStatusFailListener;
import com.soltetec.sonicauth.listeners.OnGetSessionStatusOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

public class CmdGetSessionStatus extends ACommand {

    private OnGetSessionStatusOkListener okListener;
    private OnGetSessionStatusFailListener failListener;
    private Command command;

    public CmdGetSessionStatus(Handler aHandler) {
        super(aHandler);
        command = Command.GET_SESSION_STATUS;
    }

    /**
     *  when received a valid string containing session status
     *
     */
    public void setOnGetSessionStatusOkListener(
            OnGetSessionStatusOkListener aListener) {
        okListener = aListener;
    }

    /**
     * Fail or invalid response from server
     */
    public void setOnGetSessionStatusFailListener(
            OnGetSessionStatusFailListener aListener) {
        failListener = aListener;
    }

    /**
     * Asks server to return status for session
     *
     * @param aSessionID session identifier
     */
    public void execute(String aSessionID) {
        NetRequest request = new NetRequest();
        request.setCommand(command);
        request.addArgument(Arguments.SESSION_ID, aSessionID);

        // Nothing reaches a listener until this call returns.
        final Response response = request.httpPostRequestSonicAuth();

        handler.post(new Runnable() {
            public void run() {
                // Got an OK status code and a status
                if (response != null && response.isOk()) {
                    if (response.containsName(Arguments.STATUS)) {
                        String status = response.getTag(Arguments.STATUS).getText();
                        SessionStatus sessionStatus = SessionStatus.UNLOCKED;
                        // Only the exact text "1" means LOCKED; "0", "2" or any other text leaves
                        // the value at UNLOCKED.
                        if (status.equals("1")) {
                            sessionStatus = SessionStatus.LOCKED;
                        }
                        if (okListener != null) {
                            okListener
                                    .onGetSessionStatusOk(sessionStatus);
                        }

                    } else {
                        if (failListener != null) {
                            failListener
                                    .onGetSessionStatusFail("No status returned");
                        }
                    }
                    // Got an error status code with some kind of message
                    // describing the error
                } else if (response != null
                        && response.containsName(Arguments.ERROR)) {
                    String error = response.getTag(Arguments.ERROR).getText();
                    if (failListener != null) {
                        failListener.onGetSessionStatusFail(error);
                    }
                    // No response or no error message
                } else {
                    // Reached for a null response, or for a non-OK one without an ERROR tag.
                    if (failListener != null) {
                        failListener.onGetSessionStatusFail("No error returned");
                    }
                }
            }
        });
    }

}
