package globals;

import javax.swing.JOptionPane;

/**
 * Default implementation for the class that displays error messages.
 * @see ExceptionMessageHandler, BatchScreen, MainScreen
 */
public class ExceptionDisplay implements ExceptionMessageHandler {

	private static ExceptionDisplay _instance = null;
	protected ExceptionDisplay(){}
	public static ExceptionDisplay getInstance(){
		// Created lazily on the first call. The protected constructor leaves room for subclasses.
		if (_instance == null)_instance = new ExceptionDisplay();
		return _instance;
	}
	@Override
	public void showException(String message, Exception ex) {
		// The dialog is modal, so the stack trace is printed only after the user dismisses it.
		JOptionPane.showMessageDialog(null, message+"\n\n"+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        ex.printStackTrace();
	}
}
