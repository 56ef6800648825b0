/*
 * Drives the batch window that BatchScreen.run() builds through its own Swing components, found by
 * label or type, as a user would. The frame is found once by title and shared by every test, so
 * each test starts by clearing the file list. File choosers and error dialogs are modal, so a
 * daemon helper thread, started before the click, answers them on the event thread and the test
 * joins it with a timeout.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import doc.DocumentModel;
import globals.Globals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the batch window as run() builds it, pressed as a user would.
 */
public class BatchScreenTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private static JFrame frame;

	@BeforeClass
	public static void start() throws Exception{
		// The poll below ends once the window has made itself the message listener in Globals.
		BatchScreen.run();
		while(!(Globals.getInstance().processingMessager instanceof BatchScreen)) Thread.sleep(20);
		// run() loads the word lists next; this waits until they are loaded.
		new DocumentModel();
		for(Frame shown : Frame.getFrames()){
			if(shown.getTitle().equals("VARD 2 Batch Process")) frame = (JFrame) shown;
		}
	}

	@Before
	public void clearList(){
		button("Clear list").doClick();
	}

	/**
	 * Depth-first in component order; returns the first match, or null when nothing under parent
	 * matches.
	 */
	private static Component find(Container parent, Predicate<Component> wanted){
		for(Component child : parent.getComponents()){
			if(wanted.test(child)) return child;
			Component found = child instanceof Container ? find((Container) child, wanted) : null;
			if(found != null) return found;
		}
		return null;
	}

	private static AbstractButton button(String label){
		return (AbstractButton) find(frame.getContentPane(), c -> c instanceof AbstractButton && label.equals(((AbstractButton) c).getText()));
	}

	private static JList<?> fileList(){
		return (JList<?>) find(frame.getContentPane(), c -> c instanceof JList);
	}

	private static List<Object> listed(){
		ListModel<?> model = fileList().getModel();
		Object[] shown = new Object[model.getSize()];
		for(int i = 0; i < shown.length; i++) shown[i] = model.getElementAt(i);
		return Arrays.asList(shown);
	}

	private static JTextField outputField(){
		// The exact class is compared, so subclasses of JTextField do not count.
		return (JTextField) find(frame.getContentPane(), c -> c.getClass() == JTextField.class);
	}

	/**
	 * Starts a thread that waits for the next showing dialog and hands what it shows to the user
	 * on the event thread.
	 */
	private static Thread answer(Consumer<Component> user){
		// Polls every 50 ms; the first component of a showing dialog's content pane is the chooser
		// or message it holds. A failure ends only this thread, which the test sees through join
		// or isAlive.
		Thread helper = new Thread(() -> {
			try {
				while(true){
					for(Window window : Window.getWindows()){
						if(window instanceof JDialog && window.isShowing()){
							Component shown = ((JDialog) window).getContentPane().getComponent(0);
							SwingUtilities.invokeAndWait(() -> user.accept(shown));
							return;
						}
					}
					Thread.sleep(50);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Daemon, so a dialog that never shows does not keep the JVM running after the tests.
		helper.setDaemon(true);
		helper.start();
		return helper;
	}

	private static void choose(String label, File... files) throws Exception{
		Thread helper = answer(c -> {
			JFileChooser chooser = (JFileChooser) c;
			// The directory first: a change of directory clears the selection.
			chooser.setCurrentDirectory(files[0].getParentFile());
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
		});
		// The helper is already running because this click may not return until the modal chooser
		// is closed.
		button(label).doClick();
		// Waits at most 10 s for the chooser to be answered.
		helper.join(10000);
	}

	private File file(String name, String text) throws Exception{
		File file = new File(folder.getRoot(), name);
		// Names may hold folders, such as in/sub/b.txt.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/**
	 * Whether this process still holds the file open, as Linux lists it under /proc/self/fd.
	 */
	private static boolean isOpen(File file) throws Exception{
		// The real path is compared, because the links under /proc/self/fd point at real paths and
		// the temporary folder may lie behind a symbolic link.
		Path path = file.toPath().toRealPath();
		for(File descriptor : new File("/proc/self/fd").listFiles()){
			try {
				if(Files.readSymbolicLink(descriptor.toPath()).equals(path)) return true;
			} catch (IOException closedMeanwhile) {}
		}
		return false;
	}

	@Test
	public void addFilesListsEachFileOnce() throws Exception{
		File a = file("a.txt", "a");
		File b = file("b.txt", "b");
		choose("Add file(s)", a, b);
		// Adding a again leaves a single entry, in the order first added.
		choose("Add file(s)", a);
		assertEquals(Arrays.asList(a, b), listed());
	}

	@Test
	public void addFolderListsItsDirectFilesOnly() throws Exception{
		File direct = file("in/a.txt", "a");
		// A file in a subfolder must not be listed.
		file("in/sub/b.txt", "b");
		choose("Add folder(s)", direct.getParentFile());
		assertEquals(Arrays.asList(direct), listed());
	}

	@Test
	public void removeSelectedAndClearList() throws Exception{
		File a = file("a.txt", "a");
		File b = file("b.txt", "b");
		choose("Add file(s)", a, b);
		fileList().setSelectedIndex(0);
		button("Remove selected file(s)").doClick();
		assertEquals(Arrays.asList(b), listed());
		button("Clear list").doClick();
		assertTrue(listed().isEmpty());
	}

	@Test
	public void browseFillsOutputFolder() throws Exception{
		choose("Browse", folder.getRoot());
		assertEquals(folder.getRoot().getPath(), outputField().getText());
	}

	@Test
	public void processWritesStatsPlainTextAndXml() throws Exception{
		File out = folder.newFolder("out");
		File a = file("a.txt", "I haue seen the olde house.");
		File b = file("b.rtf", "{\\rtf1\\ansi Hee sayd it.\\par}");
		choose("Add file(s)", a, b);
		outputField().setText(out.getPath());
		button("Plain Text").setSelected(true);
		button("XML Format (original preserved)").setSelected(true);
		button("Process listed file(s)").doClick();
		// The progress text is the first component of the progress bar's parent.
		JLabel progress = (JLabel) ((JProgressBar) find(frame.getContentPane(), c -> c instanceof JProgressBar)).getParent().getComponent(0);
		// Waits up to 600 × 50 ms = 30 s for processing to finish.
		for(int i = 0; i < 600 && !progress.getText().equals("Completed."); i++) Thread.sleep(50);
		assertEquals("Completed.", progress.getText());
		List<String> stats = Files.readAllLines(new File(out, "varded(50%) stats.txt").toPath());
		// A header line and one line for each processed file.
		assertEquals(3, stats.size());
		assertEquals("File\tTotal Words\tVariants Forms\tReplaced\tModern Forms\tUncommon words", stats.get(0));
		assertEquals(Arrays.asList("I have seen the old house."), Files.readAllLines(new File(out, "varded(50%)- a.txt").toPath()));
		String xml = new String(Files.readAllBytes(new File(out, "varded(50%)- b.rtf.xml").toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<normalised orig=\"Hee\">He</normalised> <normalised orig=\"sayd\">said</normalised>"));
		// Both inputs must be closed once processing has completed.
		assertFalse("a.txt left open", isOpen(a));
		assertFalse("b.rtf left open", isOpen(b));
	}

	@Test
	public void processWithEmptyListShowsError() throws Exception{
		File out = folder.newFolder("out");
		outputField().setText(out.getPath());
		Thread helper = answer(c -> SwingUtilities.getWindowAncestor(c).dispose());
		button("Process listed file(s)").doClick();
		helper.join(10000);
		// The helper is still alive only if no dialog showed within 10 s; it disposes the one that
		// does.
		assertFalse("no error dialog", helper.isAlive());
		// Nothing may be written to the output folder when the list is empty.
		assertEquals(0, out.list().length);
	}
}
