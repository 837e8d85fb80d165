package com.mimetec.core.maven.parser;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DoinFile class represents a doin file. It extends the {@link AbstractParser}
 * to parse imports and references to parent do files.
 *
 */
public class DoinFile extends AbstractParser {

	private static final Pattern CLASS_PATTERN = Pattern.compile("((?:collection))"
            + "\\s([a-zA-Z0-9_\\-.]+)");
	private static final Pattern EXTENDS_PATTERN = Pattern.compile("(?:collection)\\s([a-zA-Z0-9_\\-.]+)."
			+ "(?::).([a-zA-Z0-9_\\-.]+)");
	private static final String SUFFIX = "_DO.do";
	/**
	 * This list is created lazily in parseData because that runs during super(file). It stays null
	 * when no line matches EXTENDS_PATTERN.
	 */
	private LinkedList<String> references;
	
	/**
	 * Creates a new DoinFile object assigned with the given file and reads all necessary
	 * data such as imports or super classes by calling the parseData method.
	 * 
	 * @param file The doin file to parse
	 * @throws IOException In case the file to parse does not exist
	 */
	public DoinFile(File file) throws IOException {
		super(file);
	}
	
	public LinkedList<String> getReferences() {
		return references;
	}
	
	/**
	 * This method parses a single data line. <b>Since doin files can have multiple references
	 * to parent do files aka "super classes", this method overrides the parseData method of the
	 * superclass.</b><br>
	 * The method Parses the current line of the file searching for imports and super
	 * classes. Every found super class is added to the references.
	 * 
	 * The whole file is always read.
	 * 
	 * @param line a single data line of the current file
	 * @return always 1, so more data is read
	 */
	@Override
	protected int parseData(String line) {
		
		// Unlike the parent, comment lines are not skipped here, so commented-out imports and
		// collections are collected too.
		Matcher m = this.getImportPattern().matcher(line);
		if (m.find()) {
			imports.add(m.group(1));
			return CONTINUE_READING;
		}
		
		m = this.getClassPattern().matcher(line);
		if (m.find()) {
			
			m = this.extendsPattern().matcher(line);
			if (m.find()) {
				
				String extendedClass = this.getSuperClassFromLine(m.group(0));
				// superClass is overwritten on every match, so it ends up holding the last
				// reference.
				superClass = this.addSuperClassPath(extendedClass);
				if (references == null)
					references = new LinkedList<String>();
				references.add(superClass);
			}
			// Reading never stops early, so every collection line in the file is collected.
			return CONTINUE_READING;
		}
		
		return CONTINUE_READING;
	}

	/**
	 * Appends the file suffix to the given super class name.
	 * 
	 * @param superClass The base name of the super class
	 * @return The name of the super class followed by the file suffix
	 */
	@Override
	protected String addSuperClassPath(String superClass) {
		return superClass + getSuffix();
	}

	/**
	 * Retrieves the name of the super class out of a line.
	 * 
	 * @param group the String to search within
	 * @return The {@link String} representing the extracted superclass
	 * name
	 */
	@Override
	protected String getSuperClassFromLine(String group) {
		// For "collection Items : Base", tokens[1] trims to "Base", which addSuperClassPath turns
		// into "Base_DO.do".
		String[] tokens = group.split(":");
		return tokens[1].trim();
	}

	@Override
	protected String getSuffix() {
		return SUFFIX;
	}

	@Override
	protected Pattern extendsPattern() {
		return EXTENDS_PATTERN;
	}

	@Override
	protected Pattern getClassPattern() {
		return CLASS_PATTERN;
	}
	
}
