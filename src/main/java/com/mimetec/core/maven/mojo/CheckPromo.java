/*
 * Finds project .promo resource files that declare a superclass and follows each one's superclass
 * chain to see whether any ancestor changed in the product or is missing. execute reads the promo
 * files from the project resources, keeps those with a superclass and collects the changed product
 * promo files, then calls checkPromoReference for each file. Each ancestor is looked up first
 * under the old product version, where it is checked with checkIfChanged, and otherwise under the
 * project resources, where the chain is only followed. Hits are counted in possibleError and the
 * hashtable is logged at the end.
 */
package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.parser.PromoFile;
import com.mimetec.core.maven.utils.ClassData;
import com.mimetec.core.maven.utils.CustomConfigurationFactory;
import com.mimetec.core.maven.utils.ModificationHelper;
import com.mimetec.core.maven.utils.SrcFiles;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Stack;

import org.apache.logging.log4j.Logger;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "check-promo", defaultPhase = LifecyclePhase.INSTALL)
public class CheckPromo extends AbstractExecution {
	@Parameter(required = false, defaultValue = "")
	private String excludes;

	private static final String suffix = ".promo";

	private static Logger logger;

	private String[] regExExcludes = null;

	private int possibleError = 0;

	private Hashtable<String, ClassData> hashtable;

	public CheckPromo() {
		super();
		this.hashtable = new Hashtable<String, ClassData>();
	}

	public void execute() throws MojoExecutionException, MojoFailureException {
		long startTime = System.nanoTime();
		logger = CustomConfigurationFactory.getLogger(this.getOutput() + "check-promo");

		if (!this.checkProductData()) {
			return;
		}

		if (!this.checkProjectData()) {
			return;
		}
		if (excludes != null) {
			regExExcludes = ModificationHelper.excludesIntoPath(excludes);
		}

		// GETTING LIST OF PROMO FILES FROM PROJECT
		SrcFiles projectPromoFiles = this.getProjectResourceFiles();
		// FILTERING -.PROMO FILES
		projectPromoFiles.setFiles(ModificationHelper.filterFiles(projectPromoFiles.getFiles(), suffix));
		this.getLog().info("Promo files count: " + projectPromoFiles.getFiles().size());

		// DETERMINATING THE FILES THAT REFERENCES ANOTHER PROMO
		LinkedList<PromoFile> promoFiles = this.getPromoWithSuperClass(projectPromoFiles.getFiles());
		// Only promo files with a superclass can depend on the product, so without any the run
		// ends before reading the changed product files.
		if (promoFiles.size() == 0) {
			logger.info("There were not found any promo files with superclass");
			this.getLog().info("There were not found any promo files with superclass");
			return;
		}
		this.getLog().info("Number of project promo files with superclass: " + promoFiles.size());

		// GET LIST OF CHANGED FILES FROM PRODUCT
		LinkedList<File> changedPromoFiles = ModificationHelper.filterFiles(this.getChangedProductFiles(), suffix);
		this.getLog().info("Number of changed product promo files " + changedPromoFiles.size());

		for (PromoFile pFile : promoFiles) {
			this.checkPromoReference(pFile, changedPromoFiles);
		}

		this.getLog().info("Number of promo files that can be influenced by some change in product: " + possibleError);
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
	 * The stack holds superclass paths still to visit; the first push is never null because
	 * getPromoWithSuperClass filtered such files out.
	 */
	private void checkPromoReference(PromoFile pFile, LinkedList<File> changedPromoFiles) {
		Stack<String> stack = new Stack<String>();
		stack.push(pFile.getSuperClass());
		// Taken relative to the project resource root, this path names the referencing file in
		// every entry this walk records.
		String promoRelativePath = ModificationHelper.getPathFromString(pFile.getFile().getAbsolutePath(),
				this.getProjectResourcePath());

		while (!stack.empty()) {
			String path = stack.pop();
			File oldFile = new File(this.getOldVersionPath() + path);
			if (!oldFile.exists()) {
				File projectFile = new File(this.getProjectResourcePath() + path);
				// An ancestor missing in both places ends the chain; it is recorded unless an
				// exclude pattern matches.
				if (!projectFile.exists()) {
					//FILE WAS NOT FOUND IN OLD PRODUCT PROMO FILE FOLDER NEITHER IN PROJECT PROMO FILE FOLDER
					if (!ModificationHelper.isAmongExcludes(regExExcludes, path)) {
						ModificationHelper.addToHashTable(hashtable, path, promoRelativePath, "file not found");
						possibleError++;
					}
				} else {
					// A project copy of the ancestor is not compared with the product; only its
					// own superclass is followed, and a read error ends the chain there.
					try {
						PromoFile tmpPromoFile = new PromoFile(projectFile);
						if (tmpPromoFile.getSuperClass() != null) {
							stack.add(tmpPromoFile.getSuperClass());
						}
					} catch (IOException e) {
						logger.error("Error occurred while reading file on path: " + path);
						this.getLog().error("Error occurred while reading file on path: " + path);
					}
				}

			} else {
				//FILE IS FOUND IN OLD PRODUCT PROMO FILE FOLDER
				if (this.checkIfChanged(hashtable, promoRelativePath, path, changedPromoFiles,
						regExExcludes)) {
					possibleError++;
				}
				// The walk continues from the old product copy whether or not it changed, so later
				// ancestors are checked too. Example: A extends B in the old product and B extends
				// C, which exists only in the project; B is checked, C is followed, and the stack
				// empties when C has no superclass.
				try {
					PromoFile tmpPromoFile = new PromoFile(oldFile);
					if (tmpPromoFile.getSuperClass() != null) {
						stack.add(tmpPromoFile.getSuperClass());
					}
				} catch (IOException e) {
					logger.error("Error occurred while reading file on path: " + path);
					this.getLog().error("Error occurred while reading file on path: " + path);
				}
			}

		}
	}

	/**
	 * Keeps files whose superclass is non-null; unreadable files are skipped and their message is
	 * printed.
	 */
	private LinkedList<PromoFile> getPromoWithSuperClass(LinkedList<File> projectPromoFiles) {
		LinkedList<PromoFile> promoFiles = new LinkedList<PromoFile>();
		PromoFile tmpPromoFile;
		for (File f : projectPromoFiles) {
			try {
				tmpPromoFile = new PromoFile(f);
				if (tmpPromoFile.getSuperClass() != null) {
					promoFiles.add(tmpPromoFile);
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
		return promoFiles;
	}

}
