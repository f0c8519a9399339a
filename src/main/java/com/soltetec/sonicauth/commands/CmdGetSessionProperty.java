package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnGetSessionPropertyFailListener;
import com.soltetec.sonicauth.listeners.OnGetSessionPropertyOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

/**
 *	Invokes the command GetSessionProperty in the Server
 */
public class CmdGetSessionProperty extends ACommand {
	
	/**
	 * Command name
	 */
	private Command command = Command.GET_SESSION_PROPERTY;

	/**
	 * Instance of the event listener when the execution of the command raises and the result is ok
	 */
	private OnGetSessionPropertyOkListener okListener;
	
	/**
	 * Instance of the event listener when the execution of the command raises and the result is not ok
	 */
	private OnGetSessionPropertyFailListener failListener;

	/**
	 * Constructor
	 * @param aHandler	A {@link Handler} for the UI Thread
	 */
	public CmdGetSessionProperty(Handler aHandler) {
		super(aHandler);
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is ok
	 * @param aListener Instance of the listener
	 */
	public void setOnGetSessionPropertyOkListener(OnGetSessionPropertyOkListener aListener){
		okListener = aListener;
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is not ok
	 * @param aListener Instance of the listener
	 */
	public void setOnGetSessionPropertyFailListener(OnGetSessionPropertyFailListener aListener){
		failListener = aListener;
	}

	/**
	 * Invokes the GetSessionProperty command in the Sonic Authentication Server
	 * @param aSessionID	Session identifier
	 * @param aPropertyName	Name of the requested property
	 */
	public void execute (String aSessionID, String aPropertyName) {
		// The request is synchronous; execute must run on a background thread.
		NetRequest request = new NetRequest();
		request.setCommand(command);
		request.addArgument(Arguments.SESSION_ID, aSessionID);		
		request.addArgument(Arguments.PROPERTY_NAME, aPropertyName);
		final Response response = request.httpPostRequestSonicAuth();
		
		// Listener callbacks are posted to the handler thread.
		handler.post(new Runnable() {
		    public void run() {
				if (response != null && response.isOk()) {
					// An ok response still fails when it has no value tag.
					if (response.containsName(Arguments.VALUE)){
						String value = response.getTag(Arguments.VALUE).getText();
		    			if (okListener != null) {
		    				okListener.onGetSessionPropertyOk(value);
		    			}	
					}
					else {
		    			if (failListener != null) {
		    				failListener.onGetSessionPropertyFail("No value returned");
		    			}
					}
				}
				// general error case
				else if (response != null && response.containsName(Arguments.ERROR)) {
					// Used only when the response is not ok and carries an error tag.
					String error = response.getTag(Arguments.ERROR).getText();
					if (failListener != null) 
						failListener.onGetSessionPropertyFail(error);
				}
				else {
					// no response or no error returned: the command is not known to be accepted, so fail
					if (failListener != null) {
						failListener.onGetSessionPropertyFail("No error returned");
					}
				}		    
			}
		});
	}

}
