package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnSetPartyPropertyFailListener;
import com.soltetec.sonicauth.listeners.OnSetPartyPropertyOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

public class CmdSetPartyProperty extends ACommand {

	private OnSetPartyPropertyOkListener okListener;
	private OnSetPartyPropertyFailListener failListener;
	private Command command;

	public CmdSetPartyProperty(Handler aHandler) {
		super(aHandler);
		command = Command.SET_PARTY_PROPERTY;
	}

    /**
     * Called when server successfully set the property aPropertyName with value aPropertyValue on party aPartyId
     *
     */
	public void setOnSetPartyPropertyOkListener(
			OnSetPartyPropertyOkListener aListener) {
		okListener = aListener;
	}

    /**
     * On fail
     *
     */
	public void setOnSetPartyPropertyFailListener(
			OnSetPartyPropertyFailListener aListener) {
		failListener = aListener;
	}

    /**
     * Asks server to assign aPropertyValue to aPropertyName on party aPartyId (aSessionID)
     *
     * @param aSessionID session identifier
     * @param aPartyId party identifier
     * @param aPropertyName name of property to set
     * @param aPropertyValue value of property referred by aPropertyName
     */
	public void execute(String aSessionID, String aPartyId,
			String aPropertyName, String aPropertyValue) {
		NetRequest request = new NetRequest();
		request.setCommand(command);
		request.addArgument(Arguments.SESSION_ID, aSessionID);
		request.addArgument(Arguments.PARTY_ID, aPartyId);
		request.addArgument(Arguments.PROPERTY_NAME, aPropertyName);
		request.addArgument(Arguments.PROPERTY_VALUE, aPropertyValue);

		final Response response = request.httpPostRequestSonicAuth();

		// The response is taken before posting, so listeners run on the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				// Got an OK status code
				if (response != null && response.isOk()) {
					if (okListener != null) {
						okListener.onSetPartyPropertyOk();
					}
				} else if (response != null
						&& response.containsName(Arguments.ERROR)) {
					String error = response.getTag(Arguments.ERROR).getText();
					if (failListener != null) {
						failListener.onSetPartyPropertyFail(error);
					}
				} else {
					if (failListener != null) {
						failListener.onSetPartyPropertyFail("No error returned");
					}
				}
			}
		});
	}

}
