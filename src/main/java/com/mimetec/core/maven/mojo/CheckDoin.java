package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.parser.DoinFile;
import com.mimetec.core.maven.utils.ClassData;
import com.mimetec.core.maven.utils.ModificationHelper;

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

	public CheckDoin() {
		super();
		// The table is created here, not in execute, so printHashTable never meets a null field.
		this.hashtable = new Hashtable<String, ClassData>();
	}

	public void execute() throws MojoExecutionException, MojoFailureException {
		this.getLog().info("'check-doin' is not implemented");
	}

	private void printHashTable() {
		for (String key : hashtable.keySet()) {
			logger.info(ModificationHelper.getLineFromHashTable(key, hashtable.get(key)));
		}
	}

	private void chechRegerence(DoinFile doinFile, LinkedList<File> oldProductDoinFiles, LinkedList<File> changedDoinFiles, LinkedList<File> projectDoFiles) {
	}

	/**
	 * Matches on the file name alone, ignoring directories, so the first equally named file wins.
	 * Returns null when none matches.
	 */
	private File locateFile(String path, LinkedList<File> oldProductDoinFiles) {
		for (File f : oldProductDoinFiles) {
			if (f.getName().equals(path))
				return f;
		}
		return null;
	}

	/**
	 * Keeps only files whose superclass is not null. A file that fails to parse is printed and
	 * skipped, so it never reaches the result.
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
