package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnDisconnectFailListener;
import com.soltetec.sonicauth.listeners.OnDisconnectOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

/**
 *	Invokes the command Disconnect in the Server
 */
public class CmdDisconnect extends ACommand {
	
	/**
	 * Command name
	 */
	private Command command = Command.DISCONNECT;

	/**
	 * Instance of the event listener when the execution of the command raises and the result is ok
	 */
	private OnDisconnectOkListener okListener;
	
	/**
	 * Instance of the event listener when the execution of the command raises and the result is not ok
	 */
	private OnDisconnectFailListener failListener;
	
	/**
	 * Constructor
	 * @param aHandler	A {@link Handler} for the UI Thread
	 */
	public CmdDisconnect(Handler aHandler) {
		super(aHandler);
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is ok
	 * @param aListener Instance of the listener
	 */
	public void setOnDisconnectOkListener(OnDisconnectOkListener aListener){
		okListener = aListener;
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is not ok
	 * @param aListener Instance of the listener
	 */
	public void setOnDisconnectFailListener(OnDisconnectFailListener aListener) {
		failListener = aListener;
	}

	/**
	 * Invokes the Disconnect command in the Sonic Authentication Server
	 * @param aSessionID	Session identifier
	 * @param aPartyId		Party identifier
	 */
	public void execute (String aSessionID, String aPartyId) {
		// The network call is synchronous, so execute belongs on a background thread.
		NetRequest request = new NetRequest();
		request.setCommand(command);
		request.addArgument(Arguments.SESSION_ID, aSessionID);		
		request.addArgument(Arguments.PARTY_ID, aPartyId);
		final Response response = request.httpPostRequestSonicAuth();
		
		// Both outcomes are reported through the handler, never on the calling thread.
		handler.post(new Runnable() {
		    public void run() {
				// An ok response is checked first, so an error tag in it is ignored.
				if (response != null && response.isOk()) {
    				if (okListener != null) {
    					okListener.onDisconnectOk();
    				}						
				}
				// general error case
				else if (response != null && response.containsName(Arguments.ERROR)) {
					// The server's error text reaches the fail listener unchanged.
					String error = response.getTag(Arguments.ERROR).getText();
					if (failListener != null) 
						failListener.onDisconnectFail(error);
				}
				else {
					// no response or no error returned: the command is not known to be accepted, so fail
					if (failListener != null)
						failListener.onDisconnectFail("No error returned");
				}		    }
		});
	}

}
