/*
 * Checks DocumentModel end to end on in-memory Swing documents: each test runs the model's steps
 * in the order they depend on, then checks the edited text, the statistics line or the exported
 * XML. The Soundex code length lives in the Globals singleton, so the test that changes it
 * restores 4, the value the range test expects.
 */
package doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import globals.Globals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the model rests on, on documents the tests build.
 */
public class DocumentModelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static StyledDocument document(String text) throws Exception{
		StyledDocument document = new DefaultStyledDocument();
		document.insertString(0, text, null);
		return document;
	}

	/**
	 * readWords needs the document set first, and getReplacements ranks only the variants
	 * readWords collected; the constructor loads the shared word lists on the first call only.
	 */
	private static DocumentModel read(StyledDocument document) throws Exception{
		DocumentModel model = new DocumentModel();
		model.setDocument(document);
		model.readWords();
		model.getReplacements();
		return model;
	}

	@Test
	public void replacesWhenBestConfidenceEqualsThreshold() throws Exception{
		// haue -> have: known variant 100, letter rule 100, Soundex H000/H100 0, edit distance 75.
		StyledDocument document = document("haue");
		// The mean is (100+100+0+75)/4 = 68.75, and a best candidate is skipped only when below
		// the threshold, so 68.75 replaces and 68.76 does not.
		read(document).getProcessAllVariantsEdit(68.75, false).execute();
		assertEquals("have", document.getText(0, document.getLength()));
		// A fresh document, since the first edit has already changed the text.
		document = document("haue");
		read(document).getProcessAllVariantsEdit(68.76, false).execute();
		assertEquals("haue", document.getText(0, document.getLength()));
	}

	@Test
	public void keepsLeadingCapitalAndLeavesUncommonWords() throws Exception{
		StyledDocument document = document("Haue we Qbtl");
		DocumentModel model = read(document);
		model.getProcessAllVariantsEdit(50, false).execute();
		assertEquals("Have we Qbtl", document.getText(0, document.getLength()));
		// Haue counts as the variant form and the replaced word, we as the modern form, and Qbtl
		// as uncommon because it has no candidate.
		assertEquals("3\t1\t1\t1\t1", model.getStats());
	}

	@Test
	public void soundexCodeLengthFollowsGlobals() throws Exception{
		// Zwyrgt shares Z623 with dictionary words, but not Z62300.
		assertEquals("1\t1\t0\t0\t0", read(document("Zwyrgt")).getStats());
		Globals.getInstance().setSoundexCodeLength(6);
		try {
			assertEquals("1\t0\t0\t0\t1", read(document("Zwyrgt")).getStats());
		} finally {
			Globals.getInstance().setSoundexCodeLength(4);
		}
	}

	@Test
	public void exportToXMLEscapesTextAndKeepsOriginal() throws Exception{
		DocumentModel model = read(document("haue & <b>"));
		model.getProcessAllVariantsEdit(50, false).execute();
		File xml = folder.newFile("out.xml");
		model.exportToXML(xml);
		String written = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		// Only the start and end are fixed, because Globals.NEW_LINE stands between the
		// declaration and the text element.
		assertTrue(written, written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertTrue(written, written.endsWith("<text><normalised orig=\"haue\">have</normalised> &amp; &lt;b&gt;</text>"));
	}

	@Test
	public void soundexCodeLengthRefusesOutOfRange(){
		for(int length : new int[]{3, 7}){
			try {
				Globals.getInstance().setSoundexCodeLength(length);
				// The catch clause takes only IllegalArgumentException, so this AssertionError
				// fails the test if a length is accepted.
				throw new AssertionError("accepted "+length);
			} catch (IllegalArgumentException expected) {
				assertEquals(4, Globals.getInstance().getSoundexCodeLength());
			}
		}
	}
}
