package doc;

import javax.swing.text.BadLocationException;

/**
 * An edit of a document, made by DocumentModel.getProcessAllVariantsEdit.
 */
public abstract class ProcessAllVariantsEdit {

	/**
	 * Replaces in the document each variant whose best candidate reaches the edit's threshold.
	 */
	public abstract void execute() throws BadLocationException;
}
