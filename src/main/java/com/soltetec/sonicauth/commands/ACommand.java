package com.soltetec.sonicauth.commands;

import android.os.Handler;

/**
 * Represents a command to send to/from the sonic authentication server
 */
public abstract class ACommand {
	/**
	 * Reference to a {@link Handler} to post messages in the main Thread
	 */
	protected Handler handler;
	
	/**
	 * Constructor. Initialize the handler to use in the commands execution
	 * @param aHandler	Handler to send messages
	 */
	public ACommand(Handler aHandler) {
		// Subclasses post their listener callbacks through this handler, so it must be bound to
		// the thread the listeners expect.
		handler = aHandler;
	}
}
