package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnCloseSessionFailListener;
import com.soltetec.sonicauth.listeners.OnCloseSessionOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

/**
 *	Invokes the command CloseSession in the Server
 */
public class CmdCloseSession extends ACommand {
	
	/**
	 * Command name
	 */
	private Command command = Command.CLOSE_SESSION;
	
	/**
	 * Instance of the event listener when the execution of the command raises and the result is ok
	 */
	private OnCloseSessionOkListener okListener;
	
	/**
	 * Instance of the event listener when the execution of the command raises and the result is not ok
	 */
	private OnCloseSessionFailListener failListener;

	/**
	 * Constructor
	 * @param aHandler	A {@link Handler} for the UI Thread
	 */
	public CmdCloseSession(Handler aHandler) {
		super(aHandler);
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is ok
	 * @param aListener Instance of the listener
	 */
	public void setOnCloseSessionOkListener(OnCloseSessionOkListener aListener){
		okListener = aListener;
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is not ok
	 * @param aListener Instance of the listener
	 */
	public void setOnCloseSessionFailListener(OnCloseSessionFailListener aListener){
		failListener = aListener;
	}

	/**
	 * Invokes the CloseSession command in the Sonic Authentication Server 
	 * @param aSessionID	Session identifier
	 * @param aPassword		Session password
	 */
	public void execute (String aSessionID, String aPassword) {
		// The request runs synchronously on the calling thread, so execute must not be called on
		// the main thread.
		NetRequest request = new NetRequest();
		request.setCommand(command);
		request.addArgument(Arguments.SESSION_ID, aSessionID);		
		request.addArgument(Arguments.PASSWORD, aPassword);
		final Response response = request.httpPostRequestSonicAuth();
		
		// Listener callbacks run on the handler thread after the response arrives.
		handler.post(new Runnable() {
		    public void run() {
				// An ok response wins even if it also carries an error tag.
				if (response != null && response.isOk()) {
    				if (okListener != null) {
    					okListener.onCloseSessionOk();
    				}						
				}
				// general error case
				else if (response != null && response.containsName(Arguments.ERROR)) {
					// The error tag text is passed to the fail listener unchanged.
					String error = response.getTag(Arguments.ERROR).getText();
					if (failListener != null) 
						failListener.onCloseSessionFail(error);
				}
				else {
					// no response or no error returned: the command is not known to be accepted, so fail
					if (failListener != null) {
						failListener.onCloseSessionFail("No error returned");
					}
				}
		    }
		});
	}

}
