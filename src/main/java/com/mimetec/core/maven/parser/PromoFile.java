package com.mimetec.core.maven.parser;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * The class represents a promo file.<br>
 * It extends the {@link AbstractParser} to parse imports and super classes out of the file. 
 *
 */
public class PromoFile extends AbstractParser {

	private static final Pattern CLASS_PATTERN = Pattern.compile("((?:Process))"
             + "\\s([a-zA-Z0-9_\\-.]+)");
	/**
	 * This needs "Process Name specializes Super" separated by single whitespace characters. A
	 * Process line without it still ends reading with no super class.
	 */
	private static final Pattern EXTENDS_PATTERN = Pattern.compile("(?:Process)\\s([a-zA-Z0-9_\\-.]+)"
			+ "\\s(?:specializes)\\s([a-zA-Z0-9_\\-.]+)");
	private static final String SUFFIX = ".promo";
	
	/**
	 * Creates a new PromoFile object assigned with the given file and reads all necessary
	 * data such as imports or super classes by calling the parseData method implemented
	 * in the superclass.
	 * 
	 * @param file The promo file to parse
	 * @throws IOException In case the file to parse does not exist
	 */
	public PromoFile(File file) throws IOException {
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
		// For "Process Order specializes a.b.Base", tokens[1] is "a.b.Base", which the inherited
		// addSuperClassPath turns into "\a\b\Base.promo".
		String[] tokens = group.split("specializes");
		return tokens[1].trim();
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
