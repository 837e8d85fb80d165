package com.mimetec.core.maven.parser;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * The class represents a promoJ file.<br>
 * It extends the {@link AbstractParser} to parse imports and super classes out of the file. 
 *
 */
public class PromoJFile extends AbstractParser{

	private static final Pattern CLASS_PATTERN = Pattern.compile("((?:Process))"
             + "\\s([a-zA-Z0-9_\\-.]+)");
	/**
	 * The grammar is the same as for promo files. Only the ".promoj" suffix differs, and the
	 * inherited path resolution appends it.
	 */
	private static final Pattern EXTENDS_PATTERN = Pattern.compile("(?:Process)\\s([a-zA-Z0-9_\\-.]+)"
			+ "\\s(?:specializes)\\s([a-zA-Z0-9_\\-.]+)");
	private static final String SUFFIX = ".promoj";
	
	/**
	 * Creates a new PromoJFile object assigned with the given file and reads all necessary
	 * data such as imports or super classes by calling the parseData method implemented
	 * in the superclass.
	 * 
	 * @param file The promoJ file to parse
	 * @throws IOException In case the file to parse does not exist
	 */
	public PromoJFile(File file) throws IOException {
		super(file);
	}


	@Override
	protected String getSuperClassFromLine(String group) {
		// "Process Q specializes Base" gives "Base", which an import "x.Base" resolves to
		// "\x\Base.promoj".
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
