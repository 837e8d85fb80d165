package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.utils.CustomConfigurationFactory;
import com.mimetec.core.maven.utils.ModificationHelper;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.util.FileUtils;

@Mojo(name = "check-folder", defaultPhase = LifecyclePhase.INSTALL)
public class CheckFolder extends AbstractExecution {

	@Parameter(required = false, defaultValue = "")
	// List of resources to include
	private String includes;

	@Parameter(required = false, defaultValue = "")
	// List of resources to exclude
	private String excludes;

	private static Logger logger;

	/**
	 * PLUGIN EXECUTION
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
		long startTime = System.nanoTime();

		logger = CustomConfigurationFactory.getLogger(this.getOutput() + "check-folder");

		// Checking values in product data
		if (!this.checkProductData()) {
			return;
		}

		// Getting files from old version product folder
		LinkedList<File> oldVersionFiles = this.getOldVersionFiles(includes, excludes);

		// Getting files from new version product folder
		LinkedList<File> newVersionFiles = this.getNewVersionFiles(includes, excludes);

		// Both lists are gathered before either emptiness check, so an empty old version stops the
		// goal even when the new one is full.
		if (oldVersionFiles.size() == 0) {
			this.getLog().error("There were not found any files in old version");
			return;
		}

		if (newVersionFiles.size() == 0) {
			this.getLog().error("There were not found any files in new version");
			return;
		}

		getLog().info("Old version files found: " + oldVersionFiles.size());
		getLog().info("New version files found: " + newVersionFiles.size());
		// Set input values are present write to log
		if (includes != null) {
			this.getLog().info("Set includes: " + includes);
		}

		if (excludes != null) {
			this.getLog().info("Set excludes: " + excludes);
		}
		int changedFiles = findOwFilesBetweenVersions(oldVersionFiles, newVersionFiles);
		this.getLog().info("There are " + changedFiles + " changed files in product folders");

		long endTime = (System.nanoTime() - startTime) / 1000000;
		this.getLog().info("Execution time: " + endTime + "ms");
	}

	/**
	 * @param oldProductFiles
	 * @param newProductFiles
	 * @return number of overwritten files between product versions
	 */
	private int findOwFilesBetweenVersions(LinkedList<File> oldProductFiles, LinkedList<File> newProductFiles) {

		int changedFiles = 0;

		// Creating hashtable with key as relative path from product version path
		Hashtable<String, File> oldF = this.getFilesOnRelativePath(oldProductFiles, this.getOldVersionPath());
		Hashtable<String, File> newF = this.getFilesOnRelativePath(newProductFiles, this.getNewVersionPath());

		logger.info("Changed files between versions: ");
		// An explicit iterator is used because entries are removed from oldF while it is
		// traversed. Removing through the map itself would fail the iteration.
		Iterator<Map.Entry<String, File>> it = oldF.entrySet().iterator();

		// Getting changed files and deleted files from old product folder
		while (it.hasNext()) {
			Map.Entry<String, File> entry = it.next();

			// If key is not found in new files, means that the files was
			// deleted
			if (newF.get(entry.getKey()) != null) {
				// Changed files
				try {
					if (!FileUtils.contentEquals(entry.getValue(), newF.get(entry.getKey()))) {
						logger.info("\t -> " + entry.getKey());
						changedFiles++;
					}
				} catch (IOException e) {
					logger.error("Error occurred while comparing files on path: " + entry.getKey());
					this.getLog().error("Error occurred while comparing files on path: " + entry.getKey());
				}
				// Every path present in both versions is removed from both maps, even when the
				// comparison threw. Afterwards oldF holds only deleted paths and newF only added
				// ones.
				newF.remove(entry.getKey());
				it.remove();
			}

		}

		this.getLog().info("There are " + oldF.keySet().size() + " deleted files");
		this.getLog().info("There are " + newF.keySet().size() + " added files");

		// Deleted files
		logger.info("\nDeleted files between versions: ");
		for (String path : oldF.keySet()) {
			logger.info("\t -> " + path);
		}

		// Added files
		logger.info("\nAdded files between versions: ");
		for (String path : newF.keySet()) {
			logger.info("\t -> " + path);
		}

		// Counts changed files only. Deleted and added files are logged and counted separately
		// above.
		return changedFiles;
	}

	/**
	 * @param files
	 * @param prefix
	 * @return hashtable with keys as relative path from prefix and values as files
	 */
	private Hashtable<String, File> getFilesOnRelativePath(LinkedList<File> files, String prefix) {
		String relativePath;
		Hashtable<String, File> newFiles = new Hashtable<String, File>();
		for (File f : files) {
			// Keys are relative to each version root, so the same file in both versions gets the
			// same key. Two files mapping to one key keep only the last.
			relativePath = ModificationHelper.getPathFromString(f.getAbsolutePath(), prefix);
			newFiles.put(relativePath, f);
		}
		return newFiles;
	}
}
