/*
 * Finds project .doin files that declare a superclass and checks each do file they reference
 * against the product's changed do files. execute gathers the .doin and .do files of the project
 * do-model, the old product's .do files and the changed product .do files, then runs
 * checkReferences for every doin file. References found in the old product go to checkIfChanged;
 * references found neither there nor in the project do-model are recorded as missing unless
 * excluded. Hits are counted in possibleError and the collected hashtable is logged at the end.
 */
package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.parser.DoinFile;
import com.mimetec.core.maven.utils.ClassData;
import com.mimetec.core.maven.utils.CustomConfigurationFactory;
import com.mimetec.core.maven.utils.ModificationHelper;
import com.mimetec.core.maven.utils.SrcFiles;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.logging.log4j.Logger;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "check-doin", defaultPhase = LifecyclePhase.INSTALL)
public class CheckDoin extends AbstractExecution {
	@Parameter(required = false, defaultValue = "")
	private String excludes;

	private static final String suffix = ".doin";

	private static Logger logger;

	private String[] regExExcludes = null;

	private int possibleError = 0;

	private Hashtable<String, ClassData> hashtable;

	/**
	 * Root of the do-model files, set in execute before checkReferences uses it to build doin
	 * paths relative to it.
	 */
	private String doModelPath;

	public CheckDoin() {
		super();
		this.hashtable = new Hashtable<String, ClassData>();
	}

	public void execute() throws MojoExecutionException, MojoFailureException {
		long startTime = System.nanoTime();
		logger = CustomConfigurationFactory.getLogger(this.getOutput() + "check-doin");

		if (!this.checkProductData()) {
			return;
		}

		if (!this.checkProjectData()) {
			return;
		}
		if (excludes != null) {
			regExExcludes = ModificationHelper.excludesIntoPath(excludes);
		}

		// GETTING LIST OF DOIN FILES FROM PROJECT
		SrcFiles doModelFiles = this.getDoModelFiles();
		doModelPath = doModelFiles.getPath();
		LinkedList<File> projectDoinFiles = ModificationHelper.filterFiles(doModelFiles.getFiles(), suffix);

		// DETERMINATING THE FILES THAT REFERENCES DO FILES
		LinkedList<DoinFile> doinFiles = this.getDoinWithSuperClass(projectDoinFiles);
		// Only doin files with a superclass are checked, so without any the run stops before
		// reading product files.
		if (doinFiles.size() == 0) {
			logger.info("There were not found any doin files with superclass");
			this.getLog().info("There were not found any doin files with superclass");
			return;
		}

		LinkedList<File> oldProductDoFiles = ModificationHelper.filterFiles(this.getOldVersionFiles(), ".do");
		LinkedList<File> changedDoFiles = ModificationHelper.filterFiles(this.getChangedProductFiles(), ".do");
		LinkedList<File> projectDoFiles = ModificationHelper.filterFiles(doModelFiles.getFiles(), ".do");

		for (DoinFile doinFile : doinFiles) {
			this.checkReferences(doinFile, oldProductDoFiles, changedDoFiles, projectDoFiles);
		}

		this.getLog().info("Number of doin files that can be influenced by some change in product: " + possibleError);
		this.printHashTable();

		long endTime = (System.nanoTime() - startTime) / 1000000;
		this.getLog().info("Execution time: " + endTime + "ms");
	}

	private void printHashTable() {
		for (String key : hashtable.keySet()) {
			logger.info(ModificationHelper.getLineFromHashTable(key, hashtable.get(key)));
		}
	}

	/**
	 * Each referenced do file is looked up by name in the old product and compared with the new
	 * version. One found neither there nor in the project do-model is recorded as "file not found".
	 */
	private void checkReferences(DoinFile doinFile, LinkedList<File> oldProductDoFiles, LinkedList<File> changedDoFiles, LinkedList<File> projectDoFiles) {
		String doinRelativePath = ModificationHelper.getPathFromString(doinFile.getFile().getAbsolutePath(), doModelPath);
		for (String reference : doinFile.getReferences()) {
			File oldFile = this.locateFile(reference, oldProductDoFiles);
			if (oldFile != null) {
				// Old product file path relative to the old version root, the form passed to
				// checkIfChanged along with the changed do files.
				String path = ModificationHelper.getPathFromString(oldFile.getAbsolutePath(), this.getOldVersionPath());
				if (this.checkIfChanged(hashtable, doinRelativePath, path, changedDoFiles, regExExcludes)) {
					possibleError++;
				}
			} else if (this.locateFile(reference, projectDoFiles) == null
					&& !ModificationHelper.isAmongExcludes(regExExcludes, reference)) {
				// The missing entry is keyed by the reference as written, since no file was found
				// to derive a path from.
				ModificationHelper.addToHashTable(hashtable, reference, doinRelativePath, "file not found");
				possibleError++;
			}
		}
	}

	/**
	 * Matches only on the bare file name and returns the first match in list order; e.g. a
	 * reference "Order.do" matches both a/Order.do and b/Order.do, but only the first is used.
	 * Returns null when nothing matches.
	 */
	private File locateFile(String path, LinkedList<File> doFiles) {
		for (File f : doFiles) {
			if (f.getName().equals(path))
				return f;
		}
		return null;
	}

	/**
	 * Parses each doin file and keeps those whose superclass is non-null; files that fail to parse
	 * are skipped and their message is printed.
	 */
	private LinkedList<DoinFile> getDoinWithSuperClass(LinkedList<File> projectDoinFiles) {
		LinkedList<DoinFile> doinFiles = new LinkedList<DoinFile>();
		DoinFile tmpDoin;
		for (File f : projectDoinFiles) {
			try {
				tmpDoin = new DoinFile(f);
				if (tmpDoin.getSuperClass() != null) {
					doinFiles.add(tmpDoin);
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
		return doinFiles;
	}

}
