package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.utils.CustomConfigurationFactory;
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
import org.codehaus.plexus.util.FileUtils;

/**
 * Checks whether project has some files of built-in layers
 */
@Mojo(name = "overwritten-files", defaultPhase = LifecyclePhase.INSTALL)
public class OverwrittenFiles extends AbstractExecution {
    @Parameter(required = false, defaultValue = "")
    private String includes;

    @Parameter(required = false, defaultValue = "")
    private String excludes;

    /**
     * When set, overwritten files whose product counterpart did not change are reported as well.
     */
    @Parameter
    private boolean showAllOverwritten;

    private String[] regExIncludes = null;
    private String[] regExExcludes = null;

    private static Logger logger;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // time of execution
        long startTime = System.nanoTime();
        // initialize logger
        logger = CustomConfigurationFactory.getLogger(this.getOutput() + "overwritten-files");
        // check product and project information
        if (!checkProductData() || !checkProjectData()) {
            return;
        }
        //convert includes into regexes and excludes into paths
        if (includes != null) regExIncludes = ModificationHelper.strToRegex(includes);
        if (excludes != null) regExExcludes = ModificationHelper.excludesIntoPath(excludes);
        // get list of old product files
        LinkedList<File> oldProductFiles = getOldVersionFiles();
        getLog().info("Number of old product files: " + oldProductFiles.size());
        // get list of new product files
        getLog().info("Number of new product files: " + getNewVersionFiles().size());
        // get list of project files
        Hashtable<String, LinkedList<File>> projectFiles = getAllSrcFiles();
        // Only values of existing keys are replaced, so the key set stays unchanged while it is
        // iterated.
        if (regExIncludes != null) {
            for (String key : projectFiles.keySet()) {
                projectFiles.put(key, ModificationHelper.filterFiles(projectFiles.get(key), regExIncludes));
            }
        }
        // filter out project files that overwrite files from product
        Hashtable<String, LinkedList<File>> owProjectFiles = findOwProjectFiles(projectFiles, oldProductFiles);
        LinkedList<File> changedProductFiles = getChangedProductFiles();
        getLog().info("Number of changed files between product versions: " + changedProductFiles.size());

        int owPrjFilesCount = solveOverwrittenFiles(owProjectFiles, changedProductFiles);
        // Individual files were already logged, so only the zero case also goes to the file
        // logger.
        if (owPrjFilesCount == 0) {
            getLog().info("There are no overwritten project files");
            logger.info("There are no overwritten project files");
        } else {
            getLog().info("There are " + owPrjFilesCount + " overwritten project files");
        }

        // execution time
        long endTime = (System.nanoTime() - startTime) / 1000000;
        getLog().info("Execution time: " + endTime + "ms");
    }

    /**
     * Check if overwritten file exists in the new version or if the corresponding file has been changed in the new version of the product
     *
     * @param owProjectFiles overwritten project files by source directory
     * @param changedProductFiles files changed between product versions
     * @return number of reported overwritten files
     */
    private int solveOverwrittenFiles(Hashtable<String, LinkedList<File>> owProjectFiles, LinkedList<File> changedProductFiles) {
        int owFilesCount = 0;
        for (String key : owProjectFiles.keySet()) {
            for (File owFile : owProjectFiles.get(key)) {
                String relativePath = ModificationHelper.getPathFromString(owFile.getAbsolutePath(), key);
                File newVFile = new File(getNewVersionPath() + relativePath);
                // A file removed in the new version is reported before any change check.
                if (!newVFile.exists()) {
                    if (!ModificationHelper.isAmongExcludes(regExExcludes, relativePath)) {
                        logger.info(relativePath + " - is overwritten and does not exists in new version");
                        owFilesCount++;
                    }
                } else {
                    boolean changedBool = false;
                    for (File changed : changedProductFiles) {
                        // Suffix match; the first changed file that matches ends the search.
                        if (changed.getAbsolutePath().endsWith(relativePath)) {
                            if (!ModificationHelper.isAmongExcludes(regExExcludes, relativePath)) {
                                logger.info(relativePath + " - is overwritten in changed product files");
                                owFilesCount++;
                            }
                            // Set even for excluded paths, so an excluded changed file is not
                            // reported again under showAllOverwritten.
                            changedBool = true;
                            break;
                        }
                    }
                    if (showAllOverwritten && !changedBool) {
                        if (!ModificationHelper.isAmongExcludes(regExExcludes, relativePath)) {
                            owFilesCount++;
                            logger.info(relativePath + " - is overwritten");
                        }
                    }
                }
            }
        }
        // Only reported, non-excluded files are counted.
        return owFilesCount;
    }

    /**
     * Finds project files that overwrites files from product
     *
     * @param projectFiles project files by source directory
     * @param oldProductFiles files of the old product version
     * @return project files differing from the product file on the same path, by source directory
     */
    private Hashtable<String, LinkedList<File>> findOwProjectFiles(Hashtable<String, LinkedList<File>> projectFiles,
                                                                   LinkedList<File> oldProductFiles) {
        Hashtable<String, LinkedList<File>> hashtable = new Hashtable<>();
        for (String key : projectFiles.keySet()) {
            for (File prjSrcF : projectFiles.get(key)) {
                String relativePrjPath = ModificationHelper.getPathFromString(prjSrcF.getAbsolutePath(), key);
                for (File oldF : oldProductFiles) {
                    // Matching is by path suffix, so a product file under any root with the same
                    // relative path matches. Each differing match adds the project file again, and
                    // duplicates are counted again later.
                    if (oldF.getAbsolutePath().endsWith(relativePrjPath)) {
                        try {
                            // A project file with content identical to the product file is not
                            // treated as overwritten.
                            if (!FileUtils.contentEquals(oldF, prjSrcF)) {
                                // Keys exist only for source directories with at least one
                                // overwritten file.
                                if (!hashtable.containsKey(key)) {
                                    hashtable.put(key, new LinkedList<>());
                                }
                                hashtable.get(key).add(prjSrcF);
                            }
                        } catch (IOException e) {
                            // An unreadable pair is skipped and its message goes to standard
                            // output.
                            System.out.println(e.getMessage());
                        }
                    }
                }
            }
        }
        return hashtable;
    }
}
