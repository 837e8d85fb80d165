/*
 * Reports which Java classes of a project may be affected by changes between an old and a new
 * product version. execute checks the product and project settings, collects the project's .java
 * sources and the changed product .java files, and stops early if none changed.
 * getJavaFilesToCompare returns the configured classes plus every existing product file the
 * project sources reference, and fills productReferences along the way. checkReferences then
 * compares each file with the new version and walks its superclass chain through the old product.
 * Findings are counted in possibleError and recorded in hashtable, which is annotated with the
 * referencing project files before printHashTable logs it.
 */
package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.parser.JavaFile;
import com.mimetec.core.maven.utils.ClassData;
import com.mimetec.core.maven.utils.CustomConfigurationFactory;
import com.mimetec.core.maven.utils.ModificationHelper;
import com.mimetec.core.maven.utils.SrcFiles;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.apache.logging.log4j.Logger;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.util.FileUtils;

@Mojo(name = "check-classes", defaultPhase = LifecyclePhase.INSTALL)
public class CheckClasses extends AbstractExecution {
	/**
	 * Class names in package form; getClazzesFromConfig resolves each one to a .java file under
	 * the old product version and skips names whose file does not exist.
	 */
	@Parameter(property = "classes")
	private List<String> classes;

	@Parameter(required = false, defaultValue = "")
	private String excludes;

	/**
	 * Report table created anew in each execute; it is passed to addToHashTable and checkIfChanged
	 * during the checks, rewritten by checkWithProductReference and logged by printHashTable.
	 */
	private Hashtable<String, ClassData> hashtable;

	private static Logger logger;

	/**
	 * Counts findings in one run: a missing or changed inspected file, a missing superclass that
	 * no exclude matches, and each superclass for which checkIfChanged returns true each add one.
	 */
	private int possibleError = 0;
	private String[] regExExcludes = null;

	public void execute() throws MojoExecutionException, MojoFailureException {
		long startTime = System.nanoTime();
		logger = CustomConfigurationFactory.getLogger(this.getOutput() + "check-classes");

		if (!this.checkProductData()) {
			return;
		}

		if (!this.checkProjectData()) {
			return;
		}

		/*
		 * DEFINITION OF HASHTABLE
		 */
		hashtable = new Hashtable<String, ClassData>();

		/*
		 * CONVERTING EXCLUDES INTO PATH FORMAT
		 */
		if (excludes != null) {
			regExExcludes = ModificationHelper.excludesIntoPath(excludes);
		}

		/*
		 * GETTING LIST OF .JAVA FILES FROM SOURCE DIRECTORIES IN PROJECT
		 */
		SrcFiles javaSrcPrjFiles = this.getProjectSrcFiles();
		//FILTERING .JAVA FILES
		javaSrcPrjFiles.setFiles(ModificationHelper.filterFiles(javaSrcPrjFiles.getFiles(), "java"));

		/*
		 * GET LIST OF CHANGED FILES FROM PRODUCT
		 */
		LinkedList<File> owFiles = this.getChangedProductFiles();

		/*
		 * FILTERING JAVA FILES FROM OVERWRITTEN FILES BETWEEN VERSIONS
		 */
		owFiles = ModificationHelper.filterFiles(owFiles, "java");

		if (owFiles.size() == 0) {
			logger.info("There are no changed java files between product versions");
			this.getLog().info("There are no overwritten java files between product versions");
			return;
		}

		/*
		 * GETTING LIST OF PRODUCT REFERECES IN JAVA FILES
		 */
		Hashtable<String, LinkedList<String>> productReferences = new Hashtable<String, LinkedList<String>>();

		/*
		 * GETTING LISTT OF FILES FROM CONFIG XML THAT HAVE TO BE COMPARED
		 */
		LinkedList<File> filesToCompare = this.getClazzesFromConfig();
		
		// Besides returning the files to inspect, this call fills productReferences, mapping
		// project source paths to the product paths they reference; the later reference steps
		// depend on that map.
		LinkedList<JavaFile> javaFiles = this.getJavaFilesToCompare(filesToCompare, javaSrcPrjFiles.getFiles(), productReferences);

		this.getLog().info("Number of files to compare: " + javaFiles.size());
		
		for (JavaFile javaFile : javaFiles) {
			this.checkReferences(javaFile, owFiles, productReferences);
		}

		this.getLog().info("Number of java files that can be influenced by change in product: " + possibleError);
		// Must run after all checkReferences calls, because it rewrites entries that those calls
		// put into hashtable.
		this.addReferencesToHashTable(productReferences);
		this.printHashTable();

		long endTime = (System.nanoTime() - startTime) / 1000000;
		this.getLog().info("Execution time: " + endTime + "ms");
	}

	private void addReferencesToHashTable(Hashtable<String, LinkedList<String>> productReferences) {
		for (String key : hashtable.keySet()) {
			for (int index = 0; index < hashtable.get(key).getClasses().size(); index++) {
				this.checkWithProductReference(productReferences, key, index);
			}
		}
	}

	/**
	 * Replaces the entry at index with "path defined in projectFile" for the first project file
	 * whose reference list holds that path, and removes the reference so it annotates only one
	 * entry. Returning right after the removal means the modified list is not iterated further.
	 * With no match the entry stays unchanged.
	 */
	private void checkWithProductReference(Hashtable<String, LinkedList<String>> productReferences, String key,
			int index) {
		String productPath = hashtable.get(key).getClasses().get(index);
		for (String prdKey : productReferences.keySet()) {
			for (String reference : productReferences.get(prdKey)) {
				if (reference.equals(productPath)) {
					hashtable.get(key).getClasses().set(index, productPath + " defined in " + prdKey);
					productReferences.get(prdKey).remove(reference);
					return;
				}
			}
		}
	}

	private void printHashTable() {
		for (String key : hashtable.keySet()) {
			logger.info(ModificationHelper.getLineFromHashTable(key, hashtable.get(key)));
		}
	}

	private void checkReferences(JavaFile javaFile, LinkedList<File> owFiles,
			Hashtable<String, LinkedList<String>> productReferences) {
		
		// Holds superclass paths still to visit; each visited file's own superclass is pushed, so
		// the chain is followed until a file declares none.
		Stack<String> stack = new Stack<String>();
		
		/*
		 * CHECKING THE CHANGES FOR ORIGINAL CLASS OF JAVA FILE
		 */
		// The lists are copied too, so what checkReference removes stays in productReferences.
		Hashtable<String, LinkedList<String>> references = new Hashtable<String, LinkedList<String>>();
		for (String key : productReferences.keySet()) {
			references.put(key, new LinkedList<String>(productReferences.get(key)));
		}
		this.checkOriginalFile(javaFile, references);

		//ADDING PRODUCT REFERENCES TO STACK AS STRING
		if (!javaFile.getSuperClass().equals("")) {
			stack.push(javaFile.getSuperClass());
		}
		String javaFRelativePath = ModificationHelper.getPathFromString(javaFile.getFile().getAbsolutePath(),
				this.getOldVersionPath());

		File oldProductFile;

		while (!stack.empty()) {
			String path = stack.pop();

			oldProductFile = new File(this.getOldVersionPath() + path);
			// A superclass missing from the old product is recorded as "file not found" unless an
			// exclude pattern matches; either way its chain ends here.
			if (!oldProductFile.exists()) {
				if (!ModificationHelper.isAmongExcludes(this.regExExcludes, path)) {
					ModificationHelper.addToHashTable(hashtable, path, javaFRelativePath, "file not found");
					possibleError++;
				}
				continue;
			}

			if (this.checkIfChanged(hashtable, javaFRelativePath, path, owFiles, regExExcludes)) {
				possibleError++;
			}

			//getting new reference of old file
			String fileSuperClass = this.getJavaFileReference(oldProductFile);
			if (!fileSuperClass.equals("")) {
				stack.push(fileSuperClass);
			}

		}
	}

	/**
	 * Compares the inspected file, taken from the old version, with the file at the same relative
	 * path under the new version. A missing or differing file is logged through checkReference and
	 * counted once; a read failure is only logged as a warning and not counted.
	 */
	private void checkOriginalFile(JavaFile javaFile, Hashtable<String, LinkedList<String>> productReferences) {
		String relativePath = ModificationHelper.getPathFromString(javaFile.getFile().getAbsolutePath(),
				this.getOldVersionPath());
		
		File oldFile = javaFile.getFile();
		File newFile = new File(this.getNewVersionPath() + relativePath);
		if (!newFile.exists()) {
			this.checkReference(productReferences, relativePath, "does not exists in new version");
			possibleError++;
		} else {
			try {
				if (!FileUtils.contentEquals(oldFile, newFile)) {
					this.checkReference(productReferences, relativePath, "is changed in new version");
					possibleError++;
				}
			} catch (IOException e) {
				this.getLog().warn(e.getMessage());
			}
		}
	}

	/**
	 * Logs relativePath with message and names the first project file that references it, removing
	 * that reference from the given map. Returning right after the removal stops iteration over
	 * the modified list; with no referencing file only the plain message is logged.
	 */
	private void checkReference(Hashtable<String, LinkedList<String>> productReferences, String relativePath,
			String message) {
		for (String productRefKey : productReferences.keySet()) {
			for (String fileName : productReferences.get(productRefKey)) {
				if (fileName.compareTo(relativePath) == 0) {
					logger.info(relativePath + " - " + message + " \n\t\t\t (defined in " + productRefKey + ")");
					productReferences.get(productRefKey).remove(fileName);
					return;
				}
			}
		}
		logger.info(relativePath + " - " + message);
	}

	/**
	 * Parses the file only to read its superclass; on IOException the trace is printed and an
	 * empty name is returned, which ends the superclass walk.
	 */
	private String getJavaFileReference(File file) {
		try {
			return new JavaFile(file).getSuperClass();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

	private LinkedList<JavaFile> getJavaFilesToCompare(LinkedList<File> filesToCompare, LinkedList<File> javaSrcPrjFiles, Hashtable<String, LinkedList<String>> productReferences) {
		JavaFile jFile;
		LinkedList<JavaFile> javaFiles = new LinkedList<JavaFile>();
		
		/*
		 * GENERATING JAVA FILES FROM LISTS
		 * GETTING REFERENCES TO PRODUCT FROM PROJECT SRC FILES
		 * FILE PATHS RELATIVE TO PROJECT ROOT PATH ARE SAVED INTO PRODUCT REFERECES VARIABLE
		 */		
		
		for (File f : filesToCompare) {
			try {
				jFile = new JavaFile(f);
				javaFiles.add(jFile);
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
		
		//IMPORTING PRODUCT REFERENCES FROM PROJECT .JAVA FILES
		String relativePrjPath;
		for (File f : javaSrcPrjFiles) {			
			try {
				jFile = new JavaFile(f);		
				// Keys are relative to the project source directory, while the stored references
				// are paths relative to the old version root.
				relativePrjPath = ModificationHelper.getPathFromString(f.getAbsolutePath(), this.project.getBuild().getSourceDirectory());
				if(jFile.getReferences().size() > 0) {
					productReferences.put(relativePrjPath, new LinkedList<String>());
				}
				for(String reference : jFile.getReferences()) {
					//CHECKING IF CLASS FILE EXISTS
					File tmpFile = new File(this.getOldVersionPath()+reference);
					// References with no file under the old version are dropped, so they are
					// neither inspected nor used to annotate report entries.
					if(tmpFile.exists()) {
						productReferences.get(relativePrjPath).add(reference);
						JavaFile tmpJFile = new JavaFile(tmpFile);
						//DATA FROM PRODUCT REFERENCE ARE ADDED TO CHECK PRODUCT INTERDEPENDECE
						javaFiles.add(tmpJFile);
					}					
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}		
		
		return javaFiles;
		
	}

	/**
	 * Returns an empty list when no classes are configured; names whose derived path does not
	 * exist are warned about and left out.
	 */
	private LinkedList<File> getClazzesFromConfig() {
		LinkedList<File> filesToCompare = new LinkedList<File>();
		if (this.classes != null) {
			for (String s : classes) {
				String srcPath = ModificationHelper.getPathFromPackage(s, this.getOldVersionPath(), "java");
				File file = new File(srcPath);
				if (file.exists()) {
					filesToCompare.add(file);
				} else {
					this.getLog().warn(s + " was not found");
				}
			}
		}
		return filesToCompare;
	}
}
