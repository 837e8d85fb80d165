package com.mimetec.core.maven.parser;

import com.mimetec.core.maven.utils.ModificationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class represents a java file within the java code.<br>
 * It parses three different kinds of data: imports, superClasses and product
 * reference annotations.
 *
 */
public class JavaFile {
	private static final int END_READING = 0;
	private static final int CONTINUE_READING = 1;
	private File file;
	private List<String> references;
	private List<String> imports;
	private boolean productReference;
	private boolean commented;
	private String superClass;
	private String declaration;
	private static final Pattern IMPORT_PATTERN = Pattern.compile("(?:import)"
			+ "\\s([a-zA-Z0-9_\\-.]+)");
	private static final Pattern CLASS_PATTERN = Pattern.compile("((?:public class)|(?:public interface)|(?:public abstract)|(?:public final))"
             + "\\s([a-zA-Z0-9_\\-.]+)");
	private static final Pattern EXTENDS_PATTERN = Pattern.compile("(?:public (?:abstract |final )?class)\\s([a-zA-Z0-9_\\-.]+)"
			+ "(?:<.*>)?\\s+(?:extends)\\s([a-zA-Z0-9_\\-.]+)");
	/**
	 * The character class admits parentheses, commas, spaces, quotes, braces and '=', so the
	 * whole argument list lands in group 0.
	 */
	private static final Pattern ANNOTATION_PATTERN = Pattern.compile("(?:@ProductReference)"
			+ "([a-zA-Z0-9_\\-.(), \"{}=]+)");
	private static final Pattern PACKAGE_PATTERN = Pattern.compile("(?:package )([a-zA-Z0-9_\\-.,\"]+)");
	
	/**
	 * This Constructor creates a new JavaFile object from the given File. The file is
	 * parsed for imports, the super class and the product reference annotations.
	 * 
	 * @param file The file to create a JavaFile Object representation
	 * @throws IOException if the given file does not exist
	 */
	public JavaFile(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file.getAbsolutePath()));
		imports = new LinkedList<String>();
		references = new LinkedList<String>();
		superClass = "";
		this.file = file;
		productReference = false;
		
		try {
			for (String line = reader.readLine(); line != null; 
					line = reader.readLine()) {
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
	 * Adds the path of the parent class to the given String superClass.
	 * 
	 * @param superClass The base name of the super class
	 * @return The name of the super class including its path
	 */
	private String addSuperClassPath(String superClass) {
		
		// Resolution order is a dotted name, then a sibling file in this directory, then the
		// imports. The result is "\" when none of them matches.
		StringBuilder sb = new StringBuilder();
		sb.append(File.separator);
		if (superClass.contains(".")) {
			
			sb.append(superClass.replace(".", File.separator));
			sb.append(".java");
			return sb.toString();
		}
		
		File inPackage = new File(file.getAbsolutePath().replace(file.getName(), superClass) + ".java");
		if (inPackage.exists()) {
			
			sb = new StringBuilder();
			String path = this.getPackage();
			if (!path.equals("")) {
				sb.append(path).append(File.separator);
			} else {
				sb.append(File.separator);
			}
			sb.append(superClass).append(".java");
			return sb.toString();
		}
		
		for (String imp : imports) {
			
			String[] tokens = imp.split("\\.");
			if (tokens[tokens.length - 1].equals(superClass)) {
				
				sb.append(imp.replace(".", File.separator));
				sb.append(".java");
				break;
			}
		}
		
		return sb.toString();
	}

	/**
	 * Reads a single line and checks whether the file contains imports, super classes
	 * and annotations relevant for parsing. If the all necessary data is parsed the methods
	 * returns 0 so the reading process can be stopped. 
	 * 
	 * @param line A single line of the files data
	 * @return 0 if the whole file is read and file can be closed, 1 if more data
	 * need to be read
	 */
	private int parseData(String line) {
		
		if (lineIsComment(line))
			return CONTINUE_READING;
		if (declaration != null) {
			// A class declaration is read up to its opening brace before the super class is parsed.
			declaration += " " + line;
			if (!line.contains("{"))
				return CONTINUE_READING;
			this.parseSuperClasses(declaration);
			return END_READING;
		}
		Matcher m = IMPORT_PATTERN.matcher(line);
		if (m.find()) {
			
			// There is no return after an import, so the same line is still checked for
			// annotations and for the class definition.
			String tmpImport = m.group(0);
			tmpImport = tmpImport.replace("import ", "");
			imports.add(tmpImport);
		}
		
		//search for product references
		m = ANNOTATION_PATTERN.matcher(line);
		if (m.find()) {
			productReference = true;
			String reference = null;
			// Braces, a named "value =" and the quotes between array entries are dropped first,
			// so '@ProductReference(value = {"a.b.C", "d.e.F"})' reads as the quoted form.
			String group = m.group(0).replaceAll("[{}]|value\\s*=\\s*", "").replaceAll("\"\\s*,\\s*\"", ", ");
			// "@ProductReference" is 17 characters long. In the quoted form, offset 19 skips '("'
			// and length-2 drops '")', so '@ProductReference("a.b.C, d.e.F")' yields "a.b.C,
			// d.e.F". In the unquoted form, offset 18 skips '(' and length-1 drops ')'.
			if (group.endsWith("\")"))
				reference = group.substring(19, group.length() - 2);
			else
				reference = group.substring(18, group.length() - 1);
			if (reference != null) {
				// Each comma-separated entry is trimmed and converted to a path with the ".java"
				// suffix.
				String[] tokens = reference.split(",");
				for (String token : tokens) {
					references.add(ModificationHelper.getPathFromPackage(token.trim(), ".java"));
				}
			}
		}
		
		m = CLASS_PATTERN.matcher(line);
		// This matches public classes, interfaces, abstract and final types. A declaration without
		// its opening brace goes on over the next lines. Reading stops at the brace even when no
		// super class is found, which leaves superClass as "". Annotations below it are never read.
		if (m.find()) {
			if (!line.contains("{")) {
				declaration = line;
				return CONTINUE_READING;
			}
			this.parseSuperClasses(line);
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
			// A line comment holding @ProductReference is still parsed, so commented-out
			// annotations are collected.
			Matcher m = ANNOTATION_PATTERN.matcher(line);
			if (m.find())
				return false;
			else
				return true;
		}
			
		return false;
	}

	/**
	 * Searches a java file for super classes by using the standard pattern searching
	 * method provided by the Java Util Matcher class. The field superClass is set with the found value.
	 * 
	 * @param line A single line of the files data
	 */
	private void parseSuperClasses(String line) {
		
		// Only "public class Name extends Super", with an optional abstract or final modifier and
		// type parameters, yields a super class. Interfaces do not match, and type arguments are
		// cut off because '<' is not in the name group.
		Matcher m = EXTENDS_PATTERN.matcher(line);
		if (m.find()) {
			
			superClass = this.addSuperClassPath(m.group(2));
		}
	}

	/**
	 * Searches for the package of this file and returns the full package
	 * of the file as {@link String}
	 * 
	 * @return The package the file is located to as {@link String}
	 */
	private String getPackage() {
		
		String packagePath = "";
		// Rereads the file from the start. A read failure is printed and yields "".
		try (BufferedReader reader = new BufferedReader(new FileReader(file.getAbsolutePath()))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				
				line = line.trim();
				Matcher m = PACKAGE_PATTERN.matcher(line);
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
	 * 
	 * @return A {@link List} containing all the imports of the current java file
	 */
	public List<String> getImports() {
		return imports;
	}
	
	/**
	 * 
	 * @return A String containing the superClass. If the superClass is empty, the method
	 * returns an empty String
	 */
	public String getSuperClass() {
		return superClass;
	}
	
	/**
	 * 
	 * @return The currents java File object
	 */
	public File getFile() {
		return this.file;
	}

	/**
	 * @return List of product references of this file.
	 */
	public List<String> getReferences() {
		return references;
	}

	/**
	 * @return True if this file is annotated with the Annotation 
	 * @ProductReference.
	 */
	public boolean isProductReference() {
		return productReference;
	}

	
}
