package gui;

import globals.UserMessageListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Default implementation of the class that displays status messages: a small undecorated window
 * in the middle of the screen.
 * @see UserMessageListener, Globals, BatchScreen
 */
public class ProcessingScreen implements UserMessageListener {

	private static ProcessingScreen _instance = null;
	private JWindow window;
	private JLabel messageLabel;
	/**
	 * Protected, so only this package and subclasses create other instances.
	 */
	protected ProcessingScreen(){}
	public static ProcessingScreen getInstance(){
		// Created lazily on the first call. The window itself is made by the first message.
		if (_instance == null)_instance = new ProcessingScreen();
		return _instance;
	}
	@Override
	public void writeMessage(String message) {
		if(window == null){
			messageLabel = new JLabel(message, JLabel.CENTER);
			// An etched frame around 20 pixels of space above and below and 40 at the sides.
			messageLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(20, 40, 20, 40)));
			window = new JWindow();
			window.getContentPane().add(messageLabel);
		}
		// A window already showing only changes its text, and is centred again for the new size.
		messageLabel.setText(message);
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
	}
	@Override
	public void finishMessages() {
		// Hidden, not disposed, so the next message reuses the window.
		if(window != null)window.setVisible(false);
	}
}
