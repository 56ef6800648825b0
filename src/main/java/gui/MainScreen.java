package gui;

import javax.swing.JFrame;

/**
 * Main window of the program. The batch program shows no main screen, so frame stays null and the
 * error dialogs that use it as their parent centre on the screen.
 */
public class MainScreen {

	/**
	 * Public and mutable so any caller can read it as a dialog parent.
	 */
	public static JFrame frame = null;
}
