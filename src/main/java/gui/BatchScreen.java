/*
 * Provides a Swing window that runs a list of files through DocumentModel in one batch. The user
 * builds a file list, picks a threshold, output formats and an output folder, and then Process
 * starts a worker thread. For each file the worker loads an RTF or styled-text document, reads its
 * words, finds replacements, and applies all variant replacements at the threshold. It then writes
 * the chosen outputs and appends a row to a stats file. A 50 ms Swing Timer polls the shared
 * static docModel to drive the progress bar and stops once inputFinished is set. The static run()
 * builds the window on its own thread and then installs it in Globals as the message listener and
 * exception handler.
 */
package gui;

import doc.DocumentModel;

import globals.ExceptionMessageHandler;
import globals.Globals;
import globals.UserMessageListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

public class BatchScreen implements ActionListener, UserMessageListener, ExceptionMessageHandler{

	static final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * The array order is a contract: actionPerformed switches on the index of the clicked button,
	 * createGUI places buttons by index, and setButtonsEnabled skips index 5 so Exit stays usable
	 * during a batch.
	 */
	private JButton[] buttons = {new JButton("Add file(s)"), new JButton("Add folder(s)"), 
			new JButton("Remove selected file(s)"), new JButton("Clear list"), new JButton("Process listed file(s)"), new JButton("Exit"),new JButton("Browse")};
	private JList fileList;
	/**
	 * Backing data for the JList, created with capacity 10 and growth step 3; both add paths check
	 * contains first, so a file appears at most once.
	 */
	private Vector<File> files;
	private JScrollPane fileListSP;
	private JTextField outputFolderTF;
	private JProgressBar progressBar;
	private static JLabel progressLabel;
	private JFileChooser fc;
	private JFrame frame;
	private JSpinner thresholdSpinner;
	private JCheckBox xmlCheckBox;
	private JCheckBox plainCheckBox;
	private File outputFolder;
	/**
	 * Reset to false on each Process click and set true by the worker thread only after every file
	 * succeeds; the timer polls it to stop itself and re-enable the controls.
	 */
	boolean inputFinished = false;
	/**
	 * One-based index of the file being processed, shown in the label as e.g. "(2/5)".
	 */
	int fileCounter = 0;
	private Timer inputTimer;
	String outputFolderString;
	private static Globals global;
	/**
	 * Static so the timer and the worker thread share it; the worker replaces it with a new
	 * instance for each file, and the timer then reads whichever instance is current.
	 */
	private static DocumentModel docModel;
	
	private BatchScreen(){
		files = new Vector<File>(10, 3);
	}
	
	/**
	 * Builds and shows the whole frame; it must run before any handler or setButtonsEnabled, since
	 * those use the components created here.
	 */
	private void createGUI(){
		fileList = new JList(files);
	    fileList.setVisibleRowCount(10);
	    fileListSP = new JScrollPane(fileList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	    fileListSP.setAlignmentX(Component.LEFT_ALIGNMENT);
	    for(JButton button: buttons){
	    	button.addActionListener(this);
	    }
	    // Six rows hold the four input buttons plus two glue fillers, so the buttons keep a row
	    // height of one sixth of the panel.
	    JPanel inputButtonsPanel = new JPanel(new GridLayout(6,1));
	    for(int i = 0; i < 4; i++){
	    	inputButtonsPanel.add(buttons[i]);
    	}
	    inputButtonsPanel.add(Box.createVerticalGlue());
	    inputButtonsPanel.add(Box.createVerticalGlue());
	    
        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.setBorder(BorderFactory.createTitledBorder("Input"));
        inputPanel.add(fileListSP,BorderLayout.CENTER);
        inputPanel.add(inputButtonsPanel,BorderLayout.EAST);
        
        
        JPanel thresholdPanel = new JPanel(new SpringLayout());
        JLabel thresholdLabel = new JLabel("Threshold (/100%):", JLabel.TRAILING);
        thresholdPanel.add(thresholdLabel);
        // Starts at 50 within 0 to 100 in steps of 5; the value is read as an Integer and used
        // both as the threshold and in output file names.
        thresholdSpinner = new JSpinner(new SpinnerNumberModel(50,0,100,5));
        thresholdLabel.setLabelFor(thresholdSpinner);
        thresholdPanel.add(thresholdSpinner);
        SpringUtilities.makeCompactGrid(thresholdPanel,
                1, 2,        //rows, cols
                6, 6,        //initX, initY
                6, 6);       //xPad, yPad
        JPanel threshPanel = new JPanel();
        threshPanel.setBorder(BorderFactory.createTitledBorder("Threshold"));
        threshPanel.add(thresholdPanel);
        
        JPanel outputTypePanel = new JPanel(new GridLayout(2,1));
        plainCheckBox = new JCheckBox("Plain Text");
        xmlCheckBox = new JCheckBox("XML Format (original preserved)");
        outputTypePanel.add(plainCheckBox);
        outputTypePanel.add(xmlCheckBox);
        
        JPanel outputFilePanel = new JPanel(new SpringLayout());
        JLabel folderLabel = new JLabel("Output Folder:", JLabel.TRAILING);
        outputFilePanel.add(folderLabel);
        outputFolderTF = new JTextField(20);
        folderLabel.setLabelFor(outputFolderTF);
        outputFilePanel.add(outputFolderTF);
        outputFilePanel.add(buttons[6]);
        SpringUtilities.makeCompactGrid(outputFilePanel,
                1, 3,        //rows, cols
                6, 6,        //initX, initY
                6, 6);       //xPad, yPad
        
        
        JPanel outputPanel = new JPanel(new BorderLayout());
        outputPanel.setBorder(BorderFactory.createTitledBorder("Output"));
        outputPanel.add(outputTypePanel, BorderLayout.CENTER);
        outputPanel.add(outputFilePanel, BorderLayout.SOUTH);
        
        JPanel bottomButtons = new JPanel(new GridLayout(1,2));
        bottomButtons.add(buttons[4]);
        bottomButtons.add(buttons[5]);
        
        progressLabel = new JLabel("");
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        
        JPanel progressPanel = new JPanel(new GridLayout(2,1));
        progressPanel.setBorder(BorderFactory.createTitledBorder("Progress"));
        progressPanel.add(progressLabel);
        progressPanel.add(progressBar);
        
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(inputPanel,BorderLayout.CENTER);
        topPanel.add(threshPanel,BorderLayout.SOUTH);
        
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(progressPanel,BorderLayout.CENTER);
        bottomPanel.add(bottomButtons,BorderLayout.SOUTH);
        
		fc = new JFileChooser();
		frame = new JFrame("VARD 2 Batch Process");
        frame.getContentPane().add(topPanel, BorderLayout.NORTH);
        frame.getContentPane().add(outputPanel, BorderLayout.CENTER);
        frame.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        // Centres the frame on the screen: for a 1920-pixel-wide screen and a 600-pixel frame, x =
        // 960 - 300 = 660.
        frame.setLocation(SCREEN_SIZE.width/2-frame.getWidth()/2, SCREEN_SIZE.height/2 - frame.getHeight()/2);
        frame.setResizable(false);
        frame.setVisible(true);

	}
	
	/**
	 * Starts the batch screen.
	 * 
	 * Initialises and shows the user interface on a new thread and registers it as the
	 * global message and exception handler.
	 */
	public static void run(){
		global = Globals.getInstance();
		new Thread (new Runnable(){
			@Override
			public void run() {
				
				// The message goes to whichever listener Globals holds at this point, before this
				// screen replaces it below.
				global.processingMessager.writeMessage("Loading user interface...");
				BatchScreen ui = new BatchScreen();

				ui.createGUI();
				// The previous listener is finished before being swapped out, so it is not left
				// mid-message; all later status messages and exceptions then reach this screen.
				global.processingMessager.finishMessages();
				global.processingMessager = ui;
				global.exceptionHandler = ui;
				// This is the initial model; each file processed later gets a fresh one.
				docModel = new DocumentModel();
			}
		}).start();
	}
	
	public static void main(String[] args){
		run();
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Holds the index of the event source in buttons; it stays -1 for any other source, and
		// the switch then matches no case.
		int buttonNumber = -1;
		for(int i = 0; i < buttons.length; i++){
			if(event.getSource().equals(buttons[i])) buttonNumber = i;
		}
		switch(buttonNumber) {
		
        case 0: {//Add file
        		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    			fc.setMultiSelectionEnabled(true);
    	        int returnVal = fc.showOpenDialog(frame);
    	        if (returnVal == JFileChooser.APPROVE_OPTION){
    	        	File[] filesSelected = fc.getSelectedFiles();
    	        	for(int i = 0; i < filesSelected.length; i++){
    	        		// File.equals compares paths, so a file already in the list is skipped.
    	        		if(!files.contains(filesSelected[i]))files.add(filesSelected[i]);
    	        	}
    	        }
    	        fileList.setListData(files);
    	        break;
        	}
        case 1: {//Add folder
    			 fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
    			 fc.setMultiSelectionEnabled(true);
    	        int returnVal = fc.showOpenDialog(frame);
    	        if (returnVal == JFileChooser.APPROVE_OPTION){
    	        	File[] filesSelected = fc.getSelectedFiles();
    	        	for(int i = 0; i < filesSelected.length; i++){
    	        		// Only the direct children of each chosen folder are added, with no
    	        		// recursion; listFiles returns null when the folder cannot be listed.
    	        		File[] contents = filesSelected[i].listFiles();
    	        		if(contents == null) continue;//skip folders that cannot be listed
    	        		for(int j = 0; j < contents.length; j++){
    	        			if(contents[j].isDirectory()) continue;//skip subdirectories
    	        			if(!files.contains(contents[j]))files.add(contents[j]);
    	        		}
    	        	}
    	        }
    	        fileList.setListData(files);
	        break;
        	}
        case 2: {//remove selected
        		// Each selected value is removed by equality from the Vector, and setListData then
        		// refreshes the view.
        		Object[] selectedFiles = fileList.getSelectedValues();
        		for(int i = 0; i < selectedFiles.length; i++){
        			files.remove(selectedFiles[i]);
        		}
        		fileList.setListData(files);
        	break;
        	}
        case 3://Clear list
        		files.removeAllElements();
        		fileList.setListData(files);
    		break;
        case 4: {//Process
        		// The text field is read rather than the outputFolder field, so a typed path works
        		// as well as one chosen through Browse.
        		outputFolderString = outputFolderTF.getText();
        		inputFinished = false;
        		// Both checks return before the controls are disabled or the timer is created, so
        		// a rejected click leaves the screen unchanged.
        		if(files.size() == 0){
        			displayError("Please provide atleast one file to process.");
        			return;
        		}
        		if(outputFolderString.equals("")){
        			displayError("Please provide an output folder.");
        			return;
        		}
        		
        		setButtonsEnabled(false);
        		// Each tick maps the reader's position onto the bar; for example, a highest
        		// position of 2000 and a current position of 500 show 25%. After inputFinished is
        		// set, the tick stops the timer, shows "Completed." and restores the controls.
        		inputTimer = new Timer(50, new ActionListener() {
        			public void actionPerformed(ActionEvent evt) {
        				progressBar.setMaximum(docModel.getHighestPosToRead());
        				progressBar.setValue(docModel.getCurrentPosBeingRead());
        				if(inputFinished){
        					inputTimer.stop();
        					progressLabel.setText("Completed.");
        			        progressBar.setValue(0);
        			        setButtonsEnabled(true);
                		}
        			}
        		});
        		
        		
        		
        		Thread t = new  Thread (new Runnable() {
	    			@Override
	    			public void run() {	
	    				
	    				Integer thresholdInt = (Integer) thresholdSpinner.getValue();
						double threshold = thresholdInt.doubleValue();
						
	    				// With a threshold of 50 this produces "varded(50%) stats.txt" in the
	    				// output folder; FileWriter truncates any existing file.
	    				File statsFile = new File(outputFolderString+File.separator+"varded("+thresholdInt+"%) stats.txt");
	    				PrintWriter writer;
						try {
							statsFile.createNewFile();
							writer = new PrintWriter(new FileWriter(statsFile));
							// The header line is tab-separated, and each processed file later adds
							// its name, a tab and docModel.getStats().
							writer.println("File\tTotal Words\tVariants Forms\tReplaced\tModern Forms\tUncommon words");
							
						} catch (IOException e1) {
							// If the stats file cannot be created, no file is processed and the
							// screen is restored straight away.
							global.exceptionHandler.showException("An error occurred creating stats file.", e1);
							inputTimer.stop();
							progressLabel.setText("Error occurred creating stats file");
					        progressBar.setValue(0);
					        setButtonsEnabled(true);
							return;
						}
						// The count is taken once; the list-changing buttons are disabled during
						// the run, so it stays accurate.
						int totalFiles = files.size();
						fileCounter = 0;
						
	    				for (File file : files) {
	    			        try {
	    			        	
	    			        	fileCounter++;
	    			        	String fileProgress = "Processing "+file.getName()+" ("+fileCounter+"/"+totalFiles+")";
	    			        	progressLabel.setText(fileProgress);
	    			        	// A fresh model per file keeps words and replacements from one
	    			        	// file out of the next, and the timer picks up the new instance
	    			        	// through the static field.
	    			        	docModel = new DocumentModel();
	    			        	Document document = new DefaultStyledDocument();
	    			        	JTextPane textPane = new JTextPane();
	    	        	        // Names ending in lower-case "rtf" are parsed with RTFEditorKit;
	    	        	        // every other file is read through StyledEditorKit.
	    	        	        if(file.getName().endsWith("rtf")){
	    	        	        	RTFEditorKit rek = new RTFEditorKit();
	    	        	        	// try-with-resources closes the stream even when read throws,
	    	        	        	// and the exception then reaches the per-file catch below.
	    	        	        	try(FileInputStream in = new FileInputStream(file)){
	    	        	        		rek.read(in, document, 0);
	    	        	        	}
	    	        	        	textPane.setDocument(document);
	    	        	        }
	    	        	    	else {
	    	        	    		StyledEditorKit sek = new StyledEditorKit();
	    	        	    		try(FileInputStream in = new FileInputStream(file)){
	    	        	    			sek.read(in, document, 0);
	    	        	    		}
	    	        	    		textPane.setDocument(document);
	    	        	    	}
	    	        	        docModel.setDocument(textPane.getStyledDocument());
	    	        	        
	    	        	        progressLabel.setText(fileProgress+": Evaluating words...");
	    	        	    	
	    	        	    	// The timer starts before reading so the bar follows readWords and
	    	        	    	// the wait for isReadFinished.
	    	        	    	inputTimer.start();
	    	        	        docModel.readWords();
	    	        	        progressLabel.setText(fileProgress+": Finding replacements for variants...");
	    	        	        docModel.getReplacements();
	    	        	        
	    	        	        // wait until the document model has finished reading
	    	        	        while(!docModel.isReadFinished());
	    	        	        
	    	        	        progressLabel.setText(fileProgress+": Replacing variants...");
	    	        	        // This applies the replacements to the model's document before any
	    	        	        // output is written, so both output files reflect the replaced
	    	        	        // text.
	    	        	        docModel.getProcessAllVariantsEdit(threshold, false).execute();
	    	        	        
	    	        	        if(plainCheckBox.isSelected()){
	    	        	        	progressLabel.setText(fileProgress+": Writing text file.");
	    	        	        	// The save reports no position, so the bar shows indeterminate
	    	        	        	// progress instead.
	    	        	        	progressBar.setIndeterminate(true);
	    	        	        	// For example, letter.txt at 50% becomes "varded(50%)-
	    	        	        	// letter.txt", and the XML output becomes "varded(50%)-
	    	        	        	// letter.txt.xml".
	    	        	        	File newFile = new File(outputFolderString+File.separator+"varded("+thresholdInt+"%)- "+file.getName());
	    	        	        	newFile.createNewFile();
	    	        		        docModel.saveToFile(newFile);
	    	        	        	progressBar.setIndeterminate(false);
	    	        	        }
	    	        	        if(xmlCheckBox.isSelected()){
	    	        	        	progressLabel.setText(fileProgress+": Writing XML file.");
	    	        	        	File newFile = new File(outputFolderString+File.separator+"varded("+thresholdInt+"%)- "+file.getName()+".xml");
	    	        	        	newFile.createNewFile();
	    	        	        	docModel.exportToXML(newFile);
	    	        	        }
	    	        	        
	    	        	        // A row is written only after a file's outputs succeed.
	    	        	        writer.println(file.getName()+"\t"+docModel.getStats());

	    			        } catch (Exception e) {
	    			        	// Any exception ends the whole batch: the remaining files are
	    			        	// skipped, the writer is closed so earlier rows are kept, and
	    			        	// inputFinished stays false, so the timer is stopped here instead.
	    			        	global.exceptionHandler.showException("An error occurred reading file.", e);
	    			        	inputTimer.stop();
	    			        	progressLabel.setText("Error occurred reading file: "+file);
	    			        	progressBar.setIndeterminate(false);
	    				        progressBar.setValue(0);
	    				        setButtonsEnabled(true);
	    				        writer.close();
	    			        	return;
	    			        }
	    	            }
	    				// This lets the next timer tick finish the run; closing the writer flushes
	    				// all the stats rows.
	    				inputFinished = true;
			        	writer.close();

	    			}
	    		});
	    	        t.start();
    		break;
        	}
        case 5:
        	// Ends the JVM at once, even during a batch.
        	System.exit(0);
        	break;
        case 6: {//Browse
		        	fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
					 fc.setMultiSelectionEnabled(false);
			        // In directory-only mode the save dialog picks a folder, whose path is copied
			        // into the field that Process reads.
			        int returnVal = fc.showSaveDialog(frame);
			        if (returnVal == JFileChooser.APPROVE_OPTION) {
			            outputFolder = fc.getSelectedFile();
		        		outputFolderTF.setText(outputFolder.getPath());
			        } 
	        break;
        	}
        }
	}

	/**
	 * Exit is never disabled, and the text field is made read-only rather than disabled.
	 */
	private void setButtonsEnabled(boolean set){
    	buttons[0].setEnabled(set);			
    	buttons[1].setEnabled(set);			
    	buttons[2].setEnabled(set);			
    	buttons[3].setEnabled(set);
    	buttons[4].setEnabled(set);
    	buttons[6].setEnabled(set);	
    	thresholdSpinner.setEnabled(set);
    	outputFolderTF.setEditable(set);
    	xmlCheckBox.setEnabled(set);
    	plainCheckBox.setEnabled(set);
	}
	
	@Override
	public void finishMessages() {
        // This is the end of a status sequence sent through Globals: it clears the label and gives
        // control back to the user.
        progressLabel.setText("");
        setButtonsEnabled(true);
	}
	
	@Override
	public void writeMessage(String message) {
        // The controls stay disabled while a status message shows, until finishMessages runs.
        setButtonsEnabled(false);
        progressLabel.setText(message);

	}	
	
	/**
	 * Displays an error message to the user.
	 */
	public static void displayError(String message){
		// Shows a modal error dialog parented to MainScreen.frame; Process uses it for input that
		// fails validation.
		JOptionPane.showMessageDialog(MainScreen.frame,message ,"Error", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void showException(String message, Exception ex) {
		// Matches ExceptionDisplay except for the dialog parent, and prints the stack trace after
		// the dialog closes.
		JOptionPane.showMessageDialog(MainScreen.frame, message+"\n\n"+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        ex.printStackTrace();
	}
}
