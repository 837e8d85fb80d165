/*
 * Counts .do files that differ between the old and new product roots, a deprecated goal that still
 * runs fully, and writes each hit to a log4j logger named from the output prefix. It creates the
 * logger, checks or downloads both roots, builds exclude patterns, lists both trees filtered to
 * ".do", then matches files by relative path. An old file with no new counterpart counts as
 * changed; files present only in the new tree are never counted. Execution returns early, without
 * failing the build, when the product check fails or the old tree has no .do files.
 */
package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.utils.CustomConfigurationFactory;
import com.mimetec.core.maven.utils.ModificationHelper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.logging.log4j.Logger;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.util.FileUtils;

/**
 * Class is finding `.do` files that are changed between old and new product. If the file exists only in the old
 * version, the file is also counted as changed.
 */
@Mojo( name = "list-changed-do", defaultPhase = LifecyclePhase.INSTALL)
public class ChangedDO extends AbstractExecution{

    @Parameter (required = false, defaultValue = "")
    private String excludes;

    /**
     * Static, so it is reassigned by every execute call and shared by all instances.
     */
    private static Logger logger;
    /**
     * Stays null when no excludes are configured, and is passed on to isAmongExcludes as it is.
     */
    private String[] regExExcludes = null;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        long startTime = System.nanoTime();

        getLog().warn("'list-changed-do' is deprecated mojo");
        getLog().warn("Please use 'check-folder' execution with includes set to '*.do'");
        getLog().warn("'check-folder' is implemented from version 1.7.");
        // With output null, getOutput returns "/", so the name becomes "/list-changed-do".
        logger = CustomConfigurationFactory.getLogger(getOutput() + "list-changed-do");

        if(!checkProductData()){
            return;
        }

        if(excludes != null){
            regExExcludes = ModificationHelper.excludesIntoPath(excludes);
        }

        LinkedList<File> oldProductFiles = ModificationHelper.filterFiles(getOldVersionFiles(), ".do");
        if(oldProductFiles.size() == 0){
            getLog().info("There are no old product '.do' files");
            logger.info("There are no old product '.do' files");
            return;
        }else{
            getLog().info("Number of old version do files: " + oldProductFiles.size());
        }
        // An empty new list does not stop the run; every non-excluded old file is then counted as
        // changed.
        LinkedList<File> newProductFiles = ModificationHelper.filterFiles(getNewVersionFiles(), ".do");
        if(newProductFiles.size() == 0){
            getLog().info("There are no new product '.do' files");
            logger.info("There are no new product '.do' files");
        }else{
            getLog().info("Number of new version '.do' files: " + newProductFiles.size());
        }

        int changedFiles = findOwFilesBetweenVersions(oldProductFiles, newProductFiles);

        if(changedFiles == 0){
            getLog().info("There are no changes among '.do' files");
            logger.info("There are no changes among '.do' files");
        }else{
            getLog().info("There are " + changedFiles + " changed files among '.do' product files");
        }

        // The nanoTime difference divided by 1,000,000 gives milliseconds.
        long endTime = (System.nanoTime() -startTime) / 1000000;
        getLog().info("Execution time: " + endTime + "ms");
    }

    /**
     * Quadratic matching that empties both lists as pairs are found, so callers must pass lists
     * they no longer need. A matched pair counts only when the contents differ and the path is not
     * excluded.
     */
    private int findOwFilesBetweenVersions(LinkedList<File> oldProductFiles, LinkedList<File> newProductFiles){
        boolean foundFilesOnSamePath = false;
        int changedFiles = 0;

        for(int i = 0; i < oldProductFiles.size(); i++){
            File oldFile = oldProductFiles.get(i);
            String relativeOldPath = getPathFromString(oldFile.getAbsolutePath(), getOldVersionPath());

            for(int j = 0; j < newProductFiles.size(); j++){
                File newFile = newProductFiles.get(j);
                String relativeNewPath = getPathFromString(newFile.getAbsolutePath(), getNewVersionPath());

                if(relativeNewPath.equals(relativeOldPath)){
                    foundFilesOnSamePath = true;
                    try {
                        if(!FileUtils.contentEquals(oldFile, newFile)){
                            // if is file between versions different
                            if(!ModificationHelper.isAmongExcludes(regExExcludes, relativeOldPath)){
                                logger.info("changed do file between versions: " + relativeOldPath);
                                changedFiles++;
                            }
                        }
                        // Removal shifts later elements left, so the decrements make the loops
                        // revisit the same index. With old list [a, b] and a matched at i = 0, i
                        // becomes -1 and then 0, which now holds b.
                        oldProductFiles.remove(i); i--;
                        newProductFiles.remove(j); j--;
                        break;
                    } catch (IOException e) {
                        logger.error("Error occurred while comparing files on path: " + relativeOldPath);
                        getLog().error("Error occurred while comparing files on path: " + relativeOldPath);
                    }
                }
            }
            if(!foundFilesOnSamePath){
                // new file is not present
                if(!ModificationHelper.isAmongExcludes(regExExcludes, relativeOldPath)){
                    logger.info("changed do file between versions: " + relativeOldPath);
                    changedFiles++;
                }
            }else{
                // Reset for the next old file, since the flag is shared across iterations of the
                // outer loop.
                foundFilesOnSamePath = false;
            }
        }

        return changedFiles;
    }

    /**
     * Removes every occurrence of splitFrom, not only a leading one; for example, "/p/old/a/x.do"
     * with "/p/old" gives "/a/x.do".
     */
    private String getPathFromString(String absolutePath, String splitFrom){
        return absolutePath.replace(splitFrom, "");
    }
}
