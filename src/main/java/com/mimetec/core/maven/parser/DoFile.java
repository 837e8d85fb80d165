package com.mimetec.core.maven.parser;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * The class represents a do file. It extends the
 * {@link AbstractParser} to parse imports and the super class.
 *
 */
public class DoFile extends AbstractParser{

	/**
	 * Only "master entity" plus one whitespace character and a name marks the definition line,
	 * which ends reading.
	 */
	private static final Pattern CLASS_PATTERN = Pattern.compile("((?:master entity))"
             + "\\s([a-zA-Z0-9_\\-.]+)");
	private static final Pattern EXTENDS_PATTERN = Pattern.compile("(?:master entity)"
			+ "\\s([a-zA-Z0-9_\\-.]+)\\s(?:extends)\\s([a-zA-Z0-9_\\-.]+)");
	private static final String SUFFIX = ".do";
	
	/**
	 * Creates a new DoFile with the given file.
	 * 
	 * @param file The file to parse
	 * @throws IOException In case the file cannot be found
	 */
	public DoFile(File file) throws IOException {
		super(file);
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
		// For "master entity Item extends Base", tokens[1] trims to "Base".
		String[] tokens = group.split("extends");
		return tokens[1].trim();
	}
	
	/**
	 * Appends the file suffix to the given super class name.
	 * 
	 * @param superClass The base name of the super class
	 * @return The name of the super class followed by the file suffix
	 */
	@Override
	protected String addSuperClassPath(String superClass) {
		// There is no path lookup here and no backslash prefix as in the parent, so "Base" becomes
		// "Base.do".
		return superClass + getSuffix();
	}
	@Override
	protected Pattern extendsPattern() {
		return EXTENDS_PATTERN;
	}
	@Override
	protected Pattern getClassPattern() {
		return CLASS_PATTERN;
	}
	@Override
	protected String getSuffix() {
		return SUFFIX;
	}

}
