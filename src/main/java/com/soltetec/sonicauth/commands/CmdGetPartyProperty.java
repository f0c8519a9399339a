package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnGetPartyPropertyFailListener;
import com.soltetec.sonicauth.listeners.OnGetPartyPropertyOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

/**
 *	Invokes the command GetPartyProperty in the Server
 */
public class CmdGetPartyProperty extends ACommand {
	
	/**
	 * Command name
	 */
	private Command command = Command.GET_PARTY_PROPERTY;

	/**
	 * Instance of the event listener when the execution of the command raises and the result is ok
	 */
	private OnGetPartyPropertyOkListener okListener;
	
	/**
	 * Instance of the event listener when the execution of the command raises and the result is not ok
	 */
	private OnGetPartyPropertyFailListener failListener;
	
	/**
	 * Constructor
	 * @param aHandler	A {@link Handler} for the UI Thread
	 */
	public CmdGetPartyProperty(Handler aHandler) {
		super(aHandler);
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is ok
	 * @param aListener Instance of the listener
	 */
	public void setOnGetPartyPropertyOkListener(OnGetPartyPropertyOkListener aListener){
		okListener = aListener;
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is not ok
	 * @param aListener Instance of the listener
	 */
	public void setOnGetPartyPropertyFailListener(OnGetPartyPropertyFailListener aListener){
		failListener = aListener;
	}

	/**
	 * Invokes the GetPartyProperty command in the Sonic Authentication Server
	 * @param aSessionId	Session identifier
	 * @param aPartyId		Party identifier
	 * @param aPropertyName	Name of the requested property
	 */
	public void execute (String aSessionId, String aPartyId, String aPropertyName) {
		// Runs the request synchronously; call execute off the main thread.
		NetRequest request = new NetRequest();
		request.setCommand(command);
		request.addArgument(Arguments.SESSION_ID, aSessionId);		
		request.addArgument(Arguments.PARTY_ID, aPartyId);
		request.addArgument(Arguments.PROPERTY_NAME, aPropertyName);
		final Response response = request.httpPostRequestSonicAuth();
		
		// All listener calls happen on the handler thread.
		handler.post(new Runnable() {
			  public void run() {
					if (response != null && response.isOk()) {
						// An ok response without a value is treated as a failure, not as an empty
						// value.
						if (response.containsName(Arguments.VALUE)){
							// The value text is handed to the ok listener without any parsing.
							String value = response.getTag(Arguments.VALUE).getText();
							
			    			if (okListener != null) {
			    				okListener.onGetPartyPropertyOk(value);
			    			}
						}
						else {
							if (failListener != null)
								failListener.onGetPartyPropertyFail("No value returned");
						}
					}
					// general error case
					else if (response != null && response.containsName(Arguments.ERROR)) {
						// Reached only when the response is not ok but names an error.
						String error = response.getTag(Arguments.ERROR).getText();
						if (failListener != null) 
							failListener.onGetPartyPropertyFail(error);
					}
					else {
						// no response or no error returned: the command is not known to be accepted, so fail
						if (failListener != null)
							failListener.onGetPartyPropertyFail("No error returned");
					}
			    }
		});
	}

}
