package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnGetSessionPartiesFailListener;
import com.soltetec.sonicauth.listeners.OnGetSessionPartiesOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

import java.util.ArrayList;
import java.util.List;

/**
 *	Invokes the command GetSessionParties in the Server
 */
public class CmdGetSessionParties extends ACommand {

	/**
	 * Command name
	 */
	private Command command = Command.GET_SESSION_PARTIES;
	
	/**
	 * Instance of the event listener when the execution of the command raises and the result is ok
	 */
	private OnGetSessionPartiesOkListener okListener;
	
	/**
	 * Instance of the event listener when the execution of the command raises and the result is not ok
	 */
	private OnGetSessionPartiesFailListener failListener;

	/**
	 * Constructor
	 * @param aHandler	A {@link Handler} for the UI Thread
	 */
	public CmdGetSessionParties(Handler aHandler) {
		super(aHandler);
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is ok
	 * @param aListener Instance of the listener
	 */
	public void setOnGetSessionPartiesOkListener(OnGetSessionPartiesOkListener aListener){
		okListener = aListener;
	}
	
	/**
	 * Sets the reference to an instance of the event raised when the result of the command execution is not ok
	 * @param aListener Instance of the listener
	 */
	public void setOnGetSessionPartiesFailListener(OnGetSessionPartiesFailListener aListener){
		failListener = aListener;
	}

	/**
	 * Invokes the GetSessionParties command in the Sonic Authentication Server
	 * @param aSessionID	Session identifier
	 * @param aPassword		Session password
	 */
	public void execute (String aSessionID, String aPassword) {
		// The request blocks the calling thread until the server responds.
		NetRequest request = new NetRequest();
		request.setCommand(command);
		request.addArgument(Arguments.SESSION_ID, aSessionID);		
		request.addArgument(Arguments.PASSWORD, aPassword);
		final Response response = request.httpPostRequestSonicAuth();
		
		// The parsed list and any failures are delivered on the handler thread.
		handler.post(new Runnable() {
		    public void run() {
				if (response != null && response.isOk()) {
					// An ok response without a parties tag is reported as a failure.
					if (response.containsName(Arguments.PARTIES)){
						String parties = response.getTag(Arguments.PARTIES).getText();
		    			// A new list is built on each response, so the listener may keep it.
		    			List<String> arraylist = new ArrayList<String> ();

		    			// strip the list delimiters and split the comma separated parties; "[]" has none
		    			String[] tokens = parties.length() > 2 ? parties.substring(1, parties.length() - 1).split(",") : new String[0];
		    			// Tokens are added untrimmed, so spaces after commas stay in the entries.
		    			for (String token : tokens) {
		    			   arraylist.add(token);
		    			}
		    			
			    			if (okListener != null) {
			    				okListener.onGetSessionPartiesOk(arraylist);
			    			}
					}
					else {
						if (failListener != null)
							failListener.onGetSessionPartiesFail("No parties returned");
					}
				}
				// general error case
				else if (response != null && response.containsName(Arguments.ERROR)) {
					// The server error text is passed through as the failure reason.
					String error = response.getTag(Arguments.ERROR).getText();
					if (failListener != null) 
						failListener.onGetSessionPartiesFail(error);
				}
				else {
					// no response or no error returned: the command is not known to be accepted, so fail
					if (failListener != null)
						failListener.onGetSessionPartiesFail("No error returned");
				}		    }
		});
	}

}
