package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.SoundMode;
import com.soltetec.sonicauth.listeners.OnOpenNewSessionFailListener;
import com.soltetec.sonicauth.listeners.OnOpenNewSessionOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.Command;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;

public class CmdOpenNewSession extends ACommand {

	private OnOpenNewSessionOkListener okListener;
	private OnOpenNewSessionFailListener failListener;
	private Command command;

	public enum TokenMode {
		FILE, KEY;

		/**
		 * These single letters are the wire values sent as the token mode argument.
		 */
		@Override
		public final String toString() {
			String ret = "";
			switch (this) {
			case FILE:
				ret = "F";
				break;
			case KEY:
				ret = "K";
				break;
			}

			return ret;
		}
	}

	public CmdOpenNewSession(Handler aHandler) {
		super(aHandler);
		command = Command.OPEN_NEW_SESSION;
	}

	/**
	 * Called at successful response from the server
	 *
	 */
	public void setOnOpenNewSessionOkListener(
			OnOpenNewSessionOkListener aListener) {
		okListener = aListener;
	}

	/**
	 * Called if the request could not be fulfilled
	 *
	 */
	public void setOnOpenNewSessionFailListener(
			OnOpenNewSessionFailListener aListener) {
		failListener = aListener;
	}

	/**
	 * Asks to server to start a new session
	 * @param aApplicationName
	 *            application name
	 * @param aMaxParty
	 *            maximum party
	 * @param aPassword
	 *            password
	 * @param aMode
	 *            ultrasonic or sonic
	 * @param aTokenMode
	 *            file or key
	 */
	public void execute(final String aApplicationName, final int aMaxParty, String aPassword,
			SoundMode aMode, TokenMode aTokenMode) {

		NetRequest request = new NetRequest();
		request.setCommand(command);
		// The party count is sent as decimal text, e.g. 4 becomes "4"; it is not range-checked
		// here.
		request.addArgument(Arguments.MAX_PARTY, String.valueOf(aMaxParty));
		request.addArgument(Arguments.PASSWORD, aPassword);
		// aMode and aTokenMode must not be null, or toString throws before any request is sent.
		request.addArgument(Arguments.MODE, aMode.toString());
		request.addArgument(Arguments.TOKEN_MODE, aTokenMode.toString());
		request.addArgument(Arguments.APPLICATION_NAME, aApplicationName);

		final Response response = request.httpPostRequestSonicAuth();

		handler.post(new Runnable() {
			public void run() {
				// Got an OK status code and a session id
				if (response != null && response.isOk()) {
					// Success requires both an OK status and a session id tag; otherwise the fail
					// listener gets "No session id returned".
					if (response.containsName(Arguments.SESSION_ID)) {
						String sessionID = response.getTag(Arguments.SESSION_ID)
								.getText();
						if (okListener != null) {
							okListener.onOpenNewSessionOk(sessionID);
						}
					} else {
						if (failListener != null) {
							failListener
									.onOpenNewSessionFail("No session id returned");
						}
					}
					// Got an error status code with some kind of message
					// describing the error
				} else if (response != null
						&& response.containsName(Arguments.ERROR)) {
					String error = response.getTag(Arguments.ERROR).getText();
					if (failListener != null) {
						failListener.onOpenNewSessionFail(error);
					}
					// No response or no error message
				} else {
					if (failListener != null) {
						failListener.onOpenNewSessionFail("No error returned");
					}
				}
			}
		});
	}

}
