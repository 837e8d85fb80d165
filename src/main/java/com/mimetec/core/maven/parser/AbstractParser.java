package com.mimetec.core.maven.parser;

import com.mimetec.core.maven.utils.ModificationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractParser {
	
	
	protected static final int END_READING = 0;
	protected static final int CONTINUE_READING = 1;
	protected File file;
	protected String superClass;
	protected LinkedList<String> imports;
	private boolean commented;
	
	/**
	 * This is case-sensitive: only "Import" followed by one whitespace character matches. Group 1
	 * is the dotted name.
	 */
	private static final Pattern IMPORT_PATTERN = Pattern.compile("(?:Import)"
			+ "\\s([a-zA-Z0-9_\\-.]+)");
	private static final Pattern PACKAGE_PATTERN = Pattern.compile("(?:Package )([a-zA-Z0-9_\\-.,\"]+)");
	
	/**
	 * Creates a new parser assigned with the given file and reads all necessary
	 * data such as imports or super classes by calling the parseData method, which
	 * subclasses may override.
	 * 
	 * @param file The file to parse
	 * @throws IOException In case the file to parse does not exist
	 */
	public AbstractParser(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file.getAbsolutePath()));
		this.file = file;
		imports = new LinkedList<String>();
		// parseData is called from this constructor before any subclass field initializers run, so
		// subclass state it fills must be created inside parseData; a field initializer would run
		// after super() and discard it.
		try {
			for (String line = reader.readLine(); line != null; 
					line = reader.readLine()) {
				// Lines are trimmed so the comment checks can rely on startsWith and endsWith.
				line = line.trim();
				int status = this.parseData(line);
				if (status == END_READING)
					break;
			}
		} finally {
			reader.close();
		}
	}
	
	/**
	 * The method Parses the current line of the file searching for imports and super
	 * classes. To be able to parse important data, the following pattern have to be
	 * provided by the subclass: <br>
	 * IMPORT_PATTERN : to identify imports within the data<br>
	 * CLASS_PATTERN : to identify the actual class definition within the data<br>
	 * EXTENDS_PATTERN : to identify the concrete super class within the class definition
	 * and the file name<br>
	 * SUFFIX : the file suffix as {@link String}<br>
	 * 
	 * After reading the super class all data is fetched and the method can return
	 * 0 so the reading process can be stopped.
	 * 
	 * @param line a single data line of the current file
	 * @return 0 if the whole file is read and file can be closed, 1 if more data
	 * need to be read
	 */
	protected int parseData(String line) {
		
		if (lineIsComment(line.trim()))
			return CONTINUE_READING;
		
		Matcher m = this.getImportPattern().matcher(line);
		if (m.find()) {
			imports.add(m.group(1));
			return CONTINUE_READING;
		}
		
		// check for the actual class definition - only a single class definition
		// is expected per file
		m = this.getClassPattern().matcher(line);
		// The first class definition ends reading whether or not it extends anything. Imports
		// below it are never seen, and superClass stays null when there is no extends match.
		if (m.find()) {
			
			m = this.extendsPattern().matcher(line);
			if (m.find()) {
				
				String extendedClass = this.getSuperClassFromLine(m.group(0));
				superClass = this.addSuperClassPath(extendedClass);
			}
			return END_READING;
		}
		
		return CONTINUE_READING;
	}
	
	/**
	 * Checks whether the current line is a comment or not.
	 * 
	 * @param line The current line to be checked
	 * @return True if the current line is extracted as comment out of the file 
	 */
	private boolean lineIsComment(String line) {
		if (commented) {
			if (line.endsWith("*/"))
				commented = false;
			return true;
		} else if (line.startsWith("/*")) {
			if (!line.endsWith("*/"))
				commented = true;
			return true;
		}else if (line.startsWith("//")) {
			
			return true;
		}
			
		return false;
	}

	/**
	 * Adds the path of the parent class to the given String superClass.
	 * 
	 * @param superClass The base name of the super class
	 * @return The name of the super class including its path
	 */
	protected String addSuperClassPath(String superClass) {
		
		StringBuilder sb = new StringBuilder();
		// A dotted name maps straight to a path, e.g. "a.b.Base" gives "\a\b\Base" plus the
		// suffix.
		sb.append(File.separator);
		if (superClass.contains(".")) {
			
			sb.append(superClass.replace(".", File.separator));
			sb.append(this.getSuffix());
			return sb.toString();
		}
		
		// Looks for a sibling file named after the super class in the same directory as this file.
		File inPackage = new File(file.getAbsolutePath().replace(file.getName(), superClass) + getSuffix());
		if (inPackage.exists()) {
			
			// The builder is restarted, so a same-package result has no leading backslash unless
			// the package is empty, which gives e.g. "\Base" plus the suffix.
			sb = new StringBuilder();
			String path = this.getPackage();
			if (!path.equals("")) {
				sb.append(path).append(File.separator);
			} else {
				sb.append(File.separator);
			}
			sb.append(superClass).append(getSuffix());
			return sb.toString();
		}
		
		// Falls back to an import whose last segment equals the name, e.g. "x.y.Base" gives
		// "\x\y\Base" plus the suffix.
		for (String imp : imports) {
			
			String[] tokens = imp.split("\\.");
			if (tokens[tokens.length - 1].equals(superClass)) {
				
				sb.append(imp.replace(".", File.separator));
				sb.append(getSuffix());
				break;
			}
		}
		
		// When no import matches, the result is just "\".
		return sb.toString();
	}

	/**
	 * Searches for the package of this file and returns the full package
	 * of the file as {@link String}
	 * 
	 * @return The package the file is located to as {@link String}
	 */
	private String getPackage() {
		
		String packagePath = "";
		// Rereads the file from the start and the first "Package " line wins. A read failure is
		// printed and yields "".
		try (BufferedReader reader = new BufferedReader(new FileReader(file.getAbsolutePath()))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				
				line = line.trim();
				Matcher m = this.getPackagePattern().matcher(line);
				if (m.find()) {
					
					packagePath = ModificationHelper.getPathFromPackage(m.group(1));
					break;
				}
			}
		}catch(IOException e) {
			System.out.println(e.getMessage());
		}
		
		return packagePath;
	}


	/**
	 * Retrieves the name of the super class out of a line.
	 * 
	 * @param group the String to search within
	 * @return The {@link String} representing the extracted superclass
	 * name
	 */
	protected abstract String getSuperClassFromLine(String group);

	protected Pattern getImportPattern() {
		return IMPORT_PATTERN;
	}
	
	protected Pattern getPackagePattern() {
		return PACKAGE_PATTERN;
	}

	/**
	 * 
	 * @return The suffix of the current file.
	 */
	protected abstract String getSuffix();
	
	/**
	 * @return The {@link Pattern} of the implemented class to search
	 * for at a certain position within a definition.
	 */
	protected abstract Pattern extendsPattern();
	
	/**
	 * 
	 * @return The {@link Pattern} which represents the value to whether 
	 * check for a match.
	 */
	protected abstract Pattern getClassPattern();
	
	public File getFile() {
		return file;
	}
	public LinkedList<String> getImports() {
		return imports;
	}

	public String getSuperClass() {
		return superClass;
	}
	
}
