package doc;

import globals.Globals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledDocument;

import morfologik.stemming.Dictionary;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * Model of one document. It finds the spelling variants of the text (words not in the modern
 * dictionary), ranks modern candidates for each and replaces those whose confidence reaches a
 * threshold, remembering the originals.
 */
public class DocumentModel {

	/**
	 * A word is a run of letters, apostrophes inside it included, so lov'd is one word.
	 */
	private static final Pattern WORD = Pattern.compile("\\p{L}+('\\p{L}+)*");
	/**
	 * Soundex digits of the letters a to z. Vowels and y are 0, which parts equal digits; h and w
	 * are '.', which does not.
	 */
	private static final String SOUNDEX_DIGITS = "0123012.02245501262301.202";
	/**
	 * No threshold, so apply returns the full edit distance.
	 */
	private static final LevenshteinDistance LEVENSHTEIN = LevenshteinDistance.getDefaultInstance();
	/**
	 * The word lists are loaded once for the whole program, by the first model made.
	 */
	private static Set<String> dictionary = null;
	/**
	 * Looked up with the lower-cased variant; a repeated key keeps its last line.
	 */
	private static final Map<String, String> knownVariants = new HashMap<String, String>();
	/**
	 * Patterns compare by identity, so a repeated expression makes two rules.
	 */
	private static final Map<Pattern, String> letterRules = new LinkedHashMap<Pattern, String>();

	private StyledDocument document;
	/**
	 * Volatile so a thread polling the getters sees the reader's progress.
	 */
	private volatile int highestPosToRead = 0;
	private volatile int currentPosBeingRead = 0;
	private volatile boolean readFinished = false;
	private int modernForms = 0;
	/**
	 * The variants of the text in the order they stand.
	 */
	private final List<Variant> variants = new ArrayList<Variant>();
	/**
	 * The candidates of each distinct variant, lower-cased, best first.
	 */
	private final Map<String, List<Candidate>> candidates = new HashMap<String, List<Candidate>>();

	public DocumentModel(){
		loadWordLists();
	}

	/**
	 * Synchronized: a model made during loading waits until the lists are complete.
	 */
	private static synchronized void loadWordLists(){
		if(dictionary != null) return;
		dictionary = new HashSet<String>();
		Globals.getInstance().processingMessager.writeMessage("Loading dictionaries...");
		try {
			Dictionary modern = Dictionary.read(DocumentModel.class.getResource("/org/languagetool/resource/en/hunspell/en_GB.dict"));
			for(ByteBuffer entry : modern.fsa){
				// An entry is the word, '_' and a frequency letter.
				String word = new String(entry.array(), entry.position(), entry.remaining(), modern.metadata.getEncoding());
				// Only the last '_' is cut; lower-cased because every lookup is in lower case.
				dictionary.add(word.substring(0, word.lastIndexOf('_')).toLowerCase());
			}
			for(String[] pair : readPairs("known-variants.txt")) knownVariants.put(pair[0], pair[1]);
			for(String[] pair : readPairs("letter-rules.txt")) letterRules.put(Pattern.compile(pair[0]), pair[1]);
		} catch (IOException e) {
			Globals.getInstance().exceptionHandler.showException("An error occurred loading dictionaries.", e);
		}
		Globals.getInstance().processingMessager.finishMessages();
	}

	/**
	 * Reads a data file of this package, one tab-separated pair a line.
	 */
	private static List<String[]> readPairs(String name) throws IOException{
		List<String[]> pairs = new ArrayList<String[]>();
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(DocumentModel.class.getResourceAsStream(name), "UTF-8"))){
			// A limit of -1 keeps a trailing empty field; each line needs a tab, as callers read
			// pair[1].
			for(String line = reader.readLine(); line != null; line = reader.readLine()) pairs.add(line.split("\t", -1));
		}
		return pairs;
	}

	public void setDocument(StyledDocument document){
		this.document = document;
		highestPosToRead = document.getLength();
	}

	public int getHighestPosToRead(){return highestPosToRead;}

	public int getCurrentPosBeingRead(){return currentPosBeingRead;}

	public boolean isReadFinished(){return readFinished;}

	/**
	 * Sorts the words of the document into modern forms, found in the dictionary, and variants.
	 */
	public void readWords() throws BadLocationException{
		Matcher matcher = WORD.matcher(document.getText(0, document.getLength()));
		while(matcher.find()){
			currentPosBeingRead = matcher.start();
			// Variants keep their case so an edit can restore a leading capital.
			if(dictionary.contains(matcher.group().toLowerCase())) modernForms++;
			else variants.add(new Variant(matcher.start(), matcher.group()));
		}
		readFinished = true;
	}

	/**
	 * Finds and ranks the candidates of each distinct variant. Candidates are proposed by the
	 * known variants, by single applications of the letter rules and by equal Soundex codes. A
	 * variant with no candidate is an uncommon word.
	 */
	public void getReplacements(){
		Map<String, Set<String>> soundexMatches = new HashMap<String, Set<String>>();
		// Buckets exist only for variant codes, so one dictionary pass collects every possible
		// match.
		for(Variant variant : variants) soundexMatches.put(soundex(variant.text.toLowerCase()), new HashSet<String>());
		for(String word : dictionary){
			Set<String> matches = soundexMatches.get(soundex(word));
			if(matches != null) matches.add(word);
		}
		for(Variant variant : variants){
			String word = variant.text.toLowerCase();
			// Spellings differing only in case share one ranking.
			if(candidates.containsKey(word)) continue;
			Set<String> ruleMade = new HashSet<String>();
			for(Map.Entry<Pattern, String> rule : letterRules.entrySet()){
				// Each match is replaced on its own.
				Matcher matcher = rule.getKey().matcher(word);
				while(matcher.find()){
					// Each match yields its own word; two matches in one word are never combined.
					// The value is inserted literally.
					String made = word.substring(0, matcher.start())+rule.getValue()+word.substring(matcher.end());
					if(dictionary.contains(made)) ruleMade.add(made);
				}
			}
			String code = soundex(word);
			Set<String> proposed = new HashSet<String>(ruleMade);
			proposed.addAll(soundexMatches.get(code));
			if(knownVariants.containsKey(word)) proposed.add(knownVariants.get(word));
			List<Candidate> ranked = new ArrayList<Candidate>();
			for(String modern : proposed){
				// The mean of four scores out of 100: known variant, rule-made, same Soundex code and
				// edit distance.
				double score = (modern.equals(knownVariants.get(word)) ? 100 : 0)+(ruleMade.contains(modern) ? 100 : 0)
						+(soundex(modern).equals(code) ? 100 : 0)
						+100*(1-(double)LEVENSHTEIN.apply(word, modern)/Math.max(word.length(), modern.length()));
				// Example: haue to have is (100+100+0+75)/4 = 68.75.
				ranked.add(new Candidate(modern, score/4));
			}
			Collections.sort(ranked);
			candidates.put(word, ranked);
		}
	}

	/**
	 * The Soundex code of a lower-case word, as long as Globals says at the time of the call.
	 */
	private static String soundex(String word){
		int length = Globals.getInstance().getSoundexCodeLength();
		// The first letter's digit seeds previous, so a next letter with the same digit is
		// dropped.
		StringBuilder code = new StringBuilder().append(word.charAt(0));
		char previous = soundexDigit(word.charAt(0));
		for(int i = 1; i < word.length() && code.length() < length; i++){
			char digit = soundexDigit(word.charAt(i));
			// h and w keep previous, so equal digits around them merge; a vowel resets it, so they
			// do not.
			if(digit == '.') continue;
			if(digit != '0' && digit != previous) code.append(digit);
			previous = digit;
		}
		while(code.length() < length) code.append('0');
		return code.toString();
	}

	/**
	 * Signs other than a to z, such as apostrophes, are passed over like h and w.
	 */
	private static char soundexDigit(char letter){
		// Upper-case and accented letters also give '.', so callers pass lower case.
		return letter >= 'a' && letter <= 'z' ? SOUNDEX_DIGITS.charAt(letter-'a') : '.';
	}

	private Candidate best(Variant variant){
		List<Candidate> ranked = candidates.get(variant.text.toLowerCase());
		// Null if never ranked, empty if no candidate; both mean no best.
		return ranked == null || ranked.isEmpty() ? null : ranked.get(0);
	}

	/**
	 * @param threshold The least confidence, in percent, of a best candidate that replaces its variant.
	 * @param reprocessReplaced Whether words already replaced by an earlier edit are processed again.
	 */
	public ProcessAllVariantsEdit getProcessAllVariantsEdit(final double threshold, final boolean reprocessReplaced){
		return new ProcessAllVariantsEdit(){
			@Override
			public void execute() throws BadLocationException{
				// How far the words already passed have moved the rest of the text.
				int shift = 0;
				for(Variant variant : variants){
					// Shifted before the checks, so skipped variants still follow earlier changes.
					variant.offset += shift;
					Candidate best = best(variant);
					// The threshold is inclusive.
					if(best == null || best.confidence < threshold || (variant.replacement != null && !reprocessReplaced)) continue;
					// The form now in the text, whose length is removed.
					String current = variant.replacement != null ? variant.replacement : variant.text;
					String replacement = best.word;
					// Only the first letter is raised.
					if(Character.isUpperCase(variant.text.charAt(0))) replacement = Character.toUpperCase(replacement.charAt(0))+replacement.substring(1);
					// Taken before the removal, so the new word keeps the style at its first
					// letter.
					AttributeSet attributes = document.getCharacterElement(variant.offset).getAttributes();
					document.remove(variant.offset, current.length());
					document.insertString(variant.offset, replacement, attributes);
					variant.replacement = replacement;
					// Example: olde to old moves every later word by -1.
					shift += replacement.length()-current.length();
				}
			}
		};
	}

	/**
	 * Writes the text as it now stands, plain.
	 */
	public void saveToFile(File file) throws IOException, BadLocationException{
		try(Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")){
			new DefaultEditorKit().write(writer, document, 0, document.getLength());
		}
	}

	/**
	 * Writes the text as it now stands, each replaced word in a normalised element that keeps
	 * the original.
	 */
	public void exportToXML(File file) throws IOException, BadLocationException{
		String text = document.getText(0, document.getLength());
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+Globals.NEW_LINE+"<text>");
		int written = 0;
		for(Variant variant : variants){
			if(variant.replacement == null) continue;
			// Needs variants in text order and replacements that do not overlap.
			xml.append(escape(text.substring(written, variant.offset), false));
			xml.append("<normalised orig=\"").append(escape(variant.text, true)).append("\">");
			xml.append(escape(variant.replacement, false)).append("</normalised>");
			written = variant.offset+variant.replacement.length();
		}
		xml.append(escape(text.substring(written), false)).append("</text>");
		try(Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")){
			writer.write(xml.toString());
		}
	}

	private static String escape(String text, boolean attribute){
		// & goes first so the entities added after it are not escaped again.
		text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return attribute ? text.replace("\"", "&quot;") : text;
	}

	/**
	 * @return Total words, variant forms, replaced, modern forms and uncommon words, tab-separated.
	 */
	public String getStats(){
		int variantForms = 0;
		int replaced = 0;
		int uncommon = 0;
		for(Variant variant : variants){
			if(best(variant) == null) uncommon++;
			else variantForms++;
			if(variant.replacement != null) replaced++;
		}
		// Counts are of occurrences; Haue we Qbtl gives 3, 1, 1, 1, 1.
		return (variantForms+modernForms+uncommon)+"\t"+variantForms+"\t"+replaced+"\t"+modernForms+"\t"+uncommon;
	}

	/**
	 * A variant where it stands in the text, and the word that replaced it, if any.
	 */
	private static class Variant {
		int offset;
		final String text;
		String replacement = null;
		Variant(int offset, String text){
			this.offset = offset;
			this.text = text;
		}
	}

	private static class Candidate implements Comparable<Candidate> {
		final String word;
		final double confidence;
		Candidate(String word, double confidence){
			this.word = word;
			this.confidence = confidence;
		}
		@Override
		public int compareTo(Candidate other){
			// Best first; equal confidences in alphabetical order.
			int byConfidence = Double.compare(other.confidence, confidence);
			// The tie-break keeps the best candidate independent of set order.
			return byConfidence != 0 ? byConfidence : word.compareTo(other.word);
		}
	}
}
