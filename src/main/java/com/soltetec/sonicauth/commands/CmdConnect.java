package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnConnectFailListener;
import com.soltetec.sonicauth.listeners.OnConnectOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

/**
 *	Invokes the command Connect in the Server
 */
public class CmdConnect extends ACommand {
	
	/**
	 * Command name
	 */
	private Command command = Command.CONNECT;
	
	/**
	 * Instance of the event listener when the execution of the command raises and the result is ok
	 */
	private OnConnectOkListener okListener;
	
	/**
	 * Instance of the event listener when the execution of the command raises and the result is not ok
	 */
	private OnConnectFailListener failListener;

	/**
	 * Constructor
	 * @param aHandler	A {@link Handler} for the UI Thread
	 */
	public CmdConnect(Handler aHandler) {
		super(aHandler);
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is ok
	 * @param aListener Instance of the listener
	 */
	public void setOnConnectOkListener(OnConnectOkListener aListener){
		okListener = aListener;
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is not ok
	 * @param aListener Instance of the listener
	 */
	public void setOnConnectFailListener(OnConnectFailListener aListener){
		failListener = aListener;
	}

	/**
	 * Invokes the Connect command in the Sonic Authentication Server
	 * @param aSessionID				Session identifier
	 * @param aInitialPropertyName		Name of the initial property
	 * @param aInitialPropertyValue		Value of the initial property
	 */
	public void execute (String aSessionID, String aInitialPropertyName, String aInitialPropertyValue) {
		// The request blocks the caller; only the listener callbacks move to the handler thread.
		NetRequest request = new NetRequest();
		request.setCommand(command);
		request.addArgument(Arguments.SESSION_ID, aSessionID);
		request.addArgument(Arguments.INITIAL_PROPERTY_NAME, aInitialPropertyName);
		request.addArgument(Arguments.INITIAL_PROPERTY_VALUE, aInitialPropertyValue);
		// A null response, such as a failed request, ends in the final branch with a fixed
		// message.
		final Response response = request.httpPostRequestSonicAuth();
		
		handler.post(new Runnable() {
		    public void run() {
				// Ok takes precedence over any error tag present in the same response.
				if (response != null && response.isOk()) {
    				if (okListener != null) {
    					okListener.onConnectOk();
    				}	
				}
				// general error case
				else if (response != null && response.containsName(Arguments.ERROR)) {
					// The server error text is passed through to the fail listener as is.
					String error = response.getTag(Arguments.ERROR).getText();
					if (failListener != null) 
						failListener.onConnectFail(error);
				}
				else {
					// no response or no error returned: the command is not known to be accepted, so fail
					if (failListener != null)
						failListener.onConnectFail("No error returned");				}
		        }
		});
	}

}
