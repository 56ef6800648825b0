package globals;

/**
 * 
 * Classes implementing this interface can be conveniently called from any class to have a status message displayed to the user.<br><br>
 * This should be registered with the Globals class for it to be called.  
 * @see ProcessingScreen, Globals, BatchScreen, MainScreen
 */
public interface UserMessageListener {
	/**
	 * Signals that a certain point of the programme has been reached and that a message describing the task being
	 * performed should be displayed. As each message is reached this method will be called. 
	 * @param message The message to display to the user.
	 */
	public void writeMessage(String message);
	
	/**
	 * Called when all messages to be displayed have finished and user notification is finished.
	 */
	public void finishMessages();
}
