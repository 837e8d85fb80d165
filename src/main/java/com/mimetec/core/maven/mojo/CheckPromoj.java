package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.parser.PromoJFile;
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

/**
 * Mojo that follows the superclass chain of each project promoj file through the old product and
 * project resources. It counts links that changed in the product or cannot be found anywhere.
 */
@Mojo(name = "check-promoj", defaultPhase = LifecyclePhase.INSTALL)
public class CheckPromoj extends AbstractExecution {

    private String[] regExExcludes = null;
    /**
     * Accumulates over every project file and every link in each chain, so one file can add more
     * than one.
     */
    private int possibleError = 0;

    /**
     * Collects findings from checkIfChanged and from missing superclasses; it is logged at the end
     * by printHashTable.
     */
    private Hashtable<String, ClassData> hashtable = new Hashtable<>();

    @Parameter(required = false, defaultValue = "")
    private String excludes;

    private static final String suffix = ".promoj";

    private static Logger logger;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // time of execution
        long startTime = System.nanoTime();
        // initialize logger
        logger = CustomConfigurationFactory.getLogger(this.getOutput() + "check-promoj");
        // check product and project information
        if (!checkProductData() || !checkProjectData()) {
            return;
        }
        //convert excludes into paths
        if (excludes != null) regExExcludes = ModificationHelper.excludesIntoPath(excludes);
        //get promoj files from bundles
        SrcFiles projectPromojFiles = getProjectResourceFiles();
        projectPromojFiles.setFiles(ModificationHelper.filterFiles(projectPromojFiles.getFiles(), suffix));
        getLog().info("Promoj files count: " + projectPromojFiles.getFiles().size());
        //get promoj files with specified superclass
        LinkedList<PromoJFile> promojFiles = getPromoJWithSuperClass(projectPromojFiles.getFiles());
        // With no candidates the run ends here, so the summary and table are not logged.
        if (promojFiles.size() == 0) {
            logger.info("There were not found any promoj files with superclass");
            getLog().info("There were not found any promoj files with superclass");
            return;
        }
        getLog().info("Number of project promoj files with superclass: " + promojFiles.size());
        //get changed promoj files by product
        LinkedList<File> changedPromojFiles = ModificationHelper.filterFiles(getChangedProductFiles(), suffix);
        //iterate promoj files and look for changes made in bundle
        for (PromoJFile pFile : promojFiles) {
            checkPromoReference(pFile, changedPromojFiles);
        }
        getLog().info("Number of promoj files that can be influenced by some change in product: " + possibleError);
        printHashTable();
        // execution time
        long endTime = (System.nanoTime() - startTime) / 1000000;
        getLog().info("Execution time: " + endTime + "ms");
    }

    /**
     * Searches for promoj files in project which have super class specified
     * @param projectPromoFiles list of project promoj files
     * @return list of promoj files which have super class specified
     */
    private LinkedList<PromoJFile> getPromoJWithSuperClass(LinkedList<File> projectPromoFiles) {
        LinkedList<PromoJFile> promojFiles = new LinkedList<>();
        for (File f : projectPromoFiles) {
            try {
                PromoJFile tmpPromoFile = new PromoJFile(f);
                // Files without a superclass are dropped, and unreadable files are skipped after
                // printing their message.
                if (tmpPromoFile.getSuperClass() != null) promojFiles.add(tmpPromoFile);
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
        return promojFiles;
    }

    /**
     * Prints hashtables 'key' and 'value'
     */
    private void printHashTable() {
        for (String key : hashtable.keySet()) {
            logger.info(ModificationHelper.getLineFromHashTable(key, hashtable.get(key)));
        }
    }

    /**
     * Checks, if a modification in the super class chain can affect the project promoj configuration
     * @param pFile project promoj file
     * @param changedPromoFiles list of changed promoj files inside of product
     */
    private void checkPromoReference(PromoJFile pFile, LinkedList<File> changedPromoFiles) {
        Stack<String> stack = new Stack<>();
        stack.push(pFile.getSuperClass());
        // Relative path of the project file, stored with every finding of its chain.
        String promoRelativePath = ModificationHelper.getPathFromString(pFile.getFile().getAbsolutePath(), getProjectResourcePath());
        // if there is some reference to another promoj, look in changed promoj of product
        while (!stack.empty()) {
            String path = stack.pop();
            // The superclass value is appended as is to the root, so it must be a path relative to
            // that root, like those from getPromoJWithSuperClass.
            File oldFile = new File(getOldVersionPath() + path);
            // A copy in the old product takes precedence over a project file on the same path, and
            // the chain then continues from the old product copy.
            if (oldFile.exists()) {
                if (checkIfChanged(hashtable, promoRelativePath, path, changedPromoFiles, regExExcludes)) {
                    possibleError++;
                }
                // An unreadable file ends this branch of the chain; only its message is printed.
                try {
                    PromoJFile tmpPromoFile = new PromoJFile(oldFile);
                    if (tmpPromoFile.getSuperClass() != null) stack.add(tmpPromoFile.getSuperClass());
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            } else {
                File projectFile = new File(getProjectResourcePath() + path);
                if (projectFile.exists()) {
                    try {
                        PromoJFile tmpPromoFile = new PromoJFile(projectFile);
                        if (tmpPromoFile.getSuperClass() != null) stack.add(tmpPromoFile.getSuperClass());
                    } catch (IOException e) {
                        System.out.println(e.getMessage());
                    }
                } else {
                    // A link found in neither the old product nor the project is recorded as "file
                    // not found" and counted, unless it matches an exclude.
                    if (!ModificationHelper.isAmongExcludes(regExExcludes, path)) {
                        ModificationHelper.addToHashTable(hashtable, path, promoRelativePath, "file not found");
                        possibleError++;
                    }
                }
            }
        }
    }
}
