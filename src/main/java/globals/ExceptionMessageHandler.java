package globals;

/**
 * Interface for the class that displays an error message to the user.
 * @see ExceptionDisplay, MainScreen, BatchScreen
 */
public interface ExceptionMessageHandler {
	/**
	 * Both implementations append ex.getMessage() below message, so ex must not be null.
	 */
	public void showException(String message, Exception ex);
}
