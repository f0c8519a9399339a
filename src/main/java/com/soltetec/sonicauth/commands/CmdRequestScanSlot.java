/*
 * Fetches the scan slot value from the server and hands it to optional ok or fail listeners.
 * Unlike the other commands it has no Handler: the constructor passes null to the base class, and
 * execute makes the HTTP post and calls the listeners directly on the calling thread. By the time
 * execute returns, whichever listener applies has already run. The two listener interfaces are
 * nested here.
 */
package com.soltetec.sonicauth.commands;

import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

public class CmdRequestScanSlot extends ACommand {

    private OnRequestScanSlotFailListener failListener;
    private OnRequestScanSlotOkListener okListener;

    private Command command;

    /**
     * No Handler is needed because nothing is posted.
     */
    public CmdRequestScanSlot() {
        super(null);
        command = Command.REQUEST_SCAN_SLOT;
    }

    /**
     * On success
     *
     * @param aListener
     */
    public void setOnRequestScanSlotOkListener(
            OnRequestScanSlotOkListener aListener) {
        okListener = aListener;
    }

    /**
     * On fail
     *
     * @param aListener
     */
    public void setOnRequestScanSlotFailListener(
            OnRequestScanSlotFailListener aListener) {
        failListener = aListener;
    }

    /**
     * Acquires the number of scan slot available on SonicAuth server
     *
     */
    public void execute() {
        // Assigned only in the SLOT branch.
        final String slot;

        NetRequest request = new NetRequest();
        request.setCommand(command);

        final Response response = request.httpPostRequestSonicAuth();

        // An OK reply without a SLOT tag is a failure with "No slot returned"; an ERROR tag on an
        // OK reply is ignored.
        if (response != null && response.isOk()) {
            if (response.containsName(Arguments.SLOT)) {
                slot = response.getTag(Arguments.SLOT).getText();
                if (okListener != null) {
                    okListener.RequestScanSlotOk(slot);
                }

            } else {
                if (failListener != null) {
                    failListener.RequestScanSlotFail("No slot returned");
                }
            }
            // Got an error status code with some kind of message
            // describing the error
        } else if (response != null && response.containsName(Arguments.ERROR)) {
            String error = response.getTag(Arguments.ERROR).getText();
            if (failListener != null) {
                failListener.RequestScanSlotFail(error);
            }
            // No response or no error message
        } else {
            // Reached for a null response, or for a non-OK one that lacks ERROR.
            if (failListener != null) {
                failListener.RequestScanSlotFail("No error returned");
            }
        }

    }

    public interface OnRequestScanSlotOkListener {
        void RequestScanSlotOk(String slot);
    }

    public interface OnRequestScanSlotFailListener {
        void RequestScanSlotFail(String errStr);
    }

}
