package globals;

import gui.ProcessingScreen;

/**
 * Class storing global features of the project. Provides a central location through which Listeners can be registered and retrieved.
 * Also holds default values for use and stores the line terminator for the system.
 *
 */
public class Globals {
	
	private static Globals _instance = null;
	
	private int soundexCodeLength = 4;
	/**
	 * These start as the default handlers. BatchScreen.run later replaces both, so read the field
	 * when it is used instead of keeping a copy.
	 */
	public UserMessageListener processingMessager = ProcessingScreen.getInstance();
	public ExceptionMessageHandler exceptionHandler = ExceptionDisplay.getInstance();
	
	/**
	 * This is the platform terminator, for example "\r\n" on Windows and "\n" on Unix.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Instance of the Globals class, this method should be used to use a singleton instance.
	 * @return Instance of the Globals class.
	 */
	public static Globals getInstance(){
		if (_instance == null)_instance = new Globals();
		return _instance;
	}
	/**
	 * Use getInstance() to obtain the singleton instance.
	 */
	protected Globals(){}
	
	/**
	 * Gets the length of a Soundex code.
	 * @return The length of a soundex code
	 */
	public int getSoundexCodeLength(){return soundexCodeLength;}
	
	/**
	 * Sets the length of a soundex code.
	 * @param length The length of a soundex code to use. ( greater than 3 and less than 7). 
	 * @throws IllegalArgumentException if the length is invalid.
	 */
	public void setSoundexCodeLength(int length) throws IllegalArgumentException{
		// The accepted range is 4 to 6 inclusive. A rejected value leaves the current length
		// unchanged.
		if(length < 4)throw new IllegalArgumentException("Length below 4");
		if(length > 6)throw new IllegalArgumentException("Length over 6");
		soundexCodeLength = length;
	}
	
}
