/*
 * Serves as the base for Maven goals that compare an old and a new product tree against the
 * current project's source folders. Subclasses call checkProductData first: it normalises both
 * configured roots and, when a root is missing, unpacks every configured artifact into it through
 * the dependency plugin's unpack goal. The listing and comparison methods then read those roots.
 * Files are gathered by iterative depth-first walks over a stack, optionally filtered by include
 * suffixes and exclude patterns built by ModificationHelper. Changed-file detection keys files by
 * their path relative to each root and compares contents with FileUtils.contentEquals.
 */
package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.utils.ClassData;
import com.mimetec.core.maven.utils.ModificationHelper;
import com.mimetec.core.maven.utils.SrcFiles;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.BuildPluginManager;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.FileUtils;

import static org.twdata.maven.mojoexecutor.MojoExecutor.*;

public abstract class AbstractExecution extends AbstractMojo {

    /**
     * The injected current project; its build source directory is the anchor from which the
     * resources and do-model folders are derived.
     */
    @Parameter(defaultValue="${project}", required = true, readonly = true)
    MavenProject project;

    /**
     * Root of the old product tree. checkProductData rewrites it in place, so methods called
     * before that see the separators as configured.
     */
    @Parameter(required = true)
    private String oldVersionPath;

    @Parameter(required = true)
    private String newVersionPath;

    /**
     * Prefix for output names, read only through getOutput, which guarantees a trailing separator.
     */
    @Parameter(defaultValue = "")
    private String output;

    @Parameter(defaultValue = "${session}")
    private MavenSession session;

    @Component
    private BuildPluginManager buildPluginManager;

    /**
     * Artifacts to unpack into a product root that does not exist yet; each item carries both an
     * old and a new version, and one is chosen by the target root.
     */
    @Parameter ( property = "artifactItems" )
    private List<ArtifactItem> artifactItems;

    protected static final String javaSuffix = "java";
    protected static final String resourceSuffix = "resources";
    protected static final String doSuffix = "do-model";

    /**
     * Folder names substituted for the trailing "java" of the source directory; the order sets the
     * iteration order in checkProjectData and getAllSrcFiles.
     */
    private String[] projectSources = {javaSuffix, resourceSuffix, doSuffix} ;

    protected boolean checkProductData(){
        // Version paths are rewritten to the platform separator so that string-based prefix
        // stripping lines up with absolute paths, e.g. on Windows "C:/p/old" becomes "C:\p\old".
        oldVersionPath = oldVersionPath.replace("/", File.separator);
        newVersionPath = newVersionPath.replace("/", File.separator);

        return checkProductDataOnPath(oldVersionPath, true) &&
                checkProductDataOnPath(newVersionPath, false);
    }

    /**
     * Returns false only when the root is missing and no artifacts are configured, or when an
     * unpack throws; in that case the remaining items are not attempted. When the root already
     * exists, configured artifacts are ignored with a warning and the result is true. A true
     * result after downloading does not check that files actually arrived.
     */
    private boolean checkProductDataOnPath(String path, boolean isOldVersion){
        File product = new File(path);
        if(!product.exists()){
            if(artifactItems.size() < 1){
                getLog().error("Product was not found on path: " + path);
                getLog().warn("There are no defined artifacts");
                return false;
            }
            if(isOldVersion){
                getLog().info("Downloading old version of product");
            }else{
                getLog().info("Downloading new version of product");
            }
            getLog().info("---------------------------------------");
            // Every item is unpacked into the same root, so artifacts with overlapping entries
            // share one directory.
            for (ArtifactItem item : artifactItems) {
                try {
                    if(isOldVersion){
                        downloadArtifact(item.getGroupId(), item.getArtifactId(),
                                item.getClassifier(), item.getOldVersion(), path);
                    }else{
                        downloadArtifact(item.getGroupId(), item.getArtifactId(),
                                item.getClassifier(), item.getNewVersion(), path);
                    }
                } catch (MojoExecutionException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            System.out.println("\n");
        }else{
            if(artifactItems.size() > 0){
                if(isOldVersion) {
                    getLog().warn("Artifact defined in configuration are ignored" +
                            " because old product directory already exists.");
                }else{
                    getLog().warn("Artifact defined in configuration are ignored" +
                            " because new product directory already exists.");
                }
            }
        }
        return true;
    }

    /**
     * Sibling folders are derived by substituting the folder name for the last "java" in the
     * source directory, e.g. "src/main/java" gives "src/main/resources" and "src/main/do-model".
     */
    protected boolean checkProjectData(){
        LinkedList<String> srcPaths = new LinkedList<>();

        for (String path : projectSources) {
            // For the "java" entry the path is unchanged, so the source directory itself is
            // checked. If the source directory contains no "java", nothing is replaced and all
            // three entries test the same folder.
            String absPath = project.getBuild().getSourceDirectory().replaceFirst("(.*)" + javaSuffix, "$1" + path);
            File tmpSrcFile = new File(absPath);
            if(!tmpSrcFile.exists()){
                getLog().warn( path + " is missing");
            }else{
                srcPaths.add(absPath);
            }
        }

        // True when at least one of the three folders exists; missing ones only produce a warning.
        return srcPaths.size() != 0;
    }

    /**
     * Returns every non-directory reachable from parent, in stack order rather than sorted order.
     * Objects.requireNonNull throws NullPointerException when listFiles returns null for a
     * directory.
     */
    private LinkedList<File> listFilesFromFolder(File parent) {
        Stack<File> stack = new Stack<>();
        stack.push(parent);
        LinkedList<File> files = new LinkedList<>();

        while (!stack.isEmpty()) {
            File child = stack.pop();
            if(child.isDirectory()){
                for (File f : Objects.requireNonNull(child.listFiles())) {
                    stack.push(f);
                }
            }else{
                files.add(child);
            }
        }
        return files;
    }

    /**
     * Keeps a file when its name ends with one of the include suffixes and its absolute path is
     * not among the excludes.
     */
    private LinkedList<File> listFilesFromFolder(File parent, String includes, String excludes) {
        String[] regExcludes = ModificationHelper.excludesIntoPath(excludes);
        String[] includesSuffixes = ModificationHelper.strToRegex(includes);
        Stack<File> stack = new Stack<>();
        stack.push(parent);
        LinkedList<File> files = new LinkedList<>();

        while (!stack.isEmpty()) {
            File child = stack.pop();
            if(child.isDirectory()){
                for (File f : Objects.requireNonNull(child.listFiles())) {
                    stack.push(f);
                }
            }else{
                for (String suffix : includesSuffixes) {
                    if(child.getName().endsWith(suffix)){
                        if(!ModificationHelper.isAmongExcludes(regExcludes,
                                child.getAbsolutePath())){
                            files.add(child);
                        }
                        // Stops after the first matching suffix, so a file that matches several
                        // suffixes is still considered only once; an excluded match is not retried
                        // against later suffixes.
                        break;
                    }
                }
            }
        }
        return files;
    }

    private LinkedList<File> listFilesFromFolder(File parent, String includes) {
        String[] includesSuffixes = ModificationHelper.strToRegex(includes);
        Stack<File> stack = new Stack<>();
        stack.push(parent);
        LinkedList<File> files = new LinkedList<>();

        while (!stack.isEmpty()) {
            File child = stack.pop();
            if(child.isDirectory()){
                for (File f : Objects.requireNonNull(child.listFiles())) {
                    stack.push(f);
                }
            }else{
                for (String suffix : includesSuffixes) {
                    if(child.getName().endsWith(suffix)){
                        files.add(child);
                        break;
                    }
                }
            }
        }
        return files;
    }

    /**
     * Same walk with no include filter: every file whose absolute path is not excluded is kept.
     */
    private LinkedList<File> listFilesFromFolderExcludes(File parent, String excludes) {
        String[] regExcludes = ModificationHelper.excludesIntoPath(excludes);
        Stack<File> stack = new Stack<>();
        stack.push(parent);
        LinkedList<File> files = new LinkedList<>();

        while (!stack.isEmpty()) {
            File child = stack.pop();
            if(child.isDirectory()){
                for (File f : Objects.requireNonNull(child.listFiles())) {
                    stack.push(f);
                }
            }else{
                if(!ModificationHelper.isAmongExcludes(regExcludes,
                        child.getAbsolutePath())){
                    files.add(child);
                }
            }
        }
        return files;
    }

    /**
     * Includes of null or "*" with no excludes lists everything. Both set filters by both. Only
     * includes filters by suffix. Otherwise only the excludes apply. "*" means "all" only when
     * excludes is null; with excludes present it is handed to strToRegex like any other pattern.
     */
    private LinkedList<File> getFilesFromFolder(File folder, String includes, String excludes){
        if((includes == null || includes.compareTo("*") == 0)
        && excludes == null){
            return listFilesFromFolder(folder);
        }else{
            if(includes != null && excludes != null) {
                return listFilesFromFolder(folder, includes, excludes);
            }else{
                if(includes != null){
                    return listFilesFromFolder(folder, includes);
                }else{
                    return listFilesFromFolderExcludes(folder, excludes);
                }
            }
        }
    }

    /**
     * A null classifier defaults to "sources". Both unpacks target fixed folders named old and
     * new, passed as text containing the project.build.directory property expression.
     */
    protected boolean downloadArtifacts(String groupId, String artifactId, String classifier,
                                                                String oldVersion, String newVersion) {
        if(classifier == null){
            classifier = "sources";
        }

        try {
            // A failure in the old download skips the new one. The exception is printed and
            // false tells the caller that the artifacts were not unpacked.
            downloadArtifact(groupId, artifactId, classifier, oldVersion, "${project.build.directory}/old");
            downloadArtifact(groupId, artifactId, classifier, newVersion, "${project.build.directory}/new");
        } catch (MojoExecutionException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Runs the maven-dependency-plugin unpack goal inside the current project and session through
     * mojo-executor. With overWrite set to false, files already present at the location are kept.
     */
    private void downloadArtifact(String groupId, String artifactId, String classifier, String version, String location)
            throws MojoExecutionException {
        executeMojo(
                plugin(
                        groupId("org.apache.maven.plugins"),
                        artifactId("maven-dependency-plugin")
                ),
                goal("unpack"),
                configuration(
                        element("artifactItems",
                                element("artifactItem",
                                        element("groupId", groupId),
                                        element("artifactId", artifactId),
                                        element("version", version),
                                        element("classifier", classifier),
                                        element("overWrite", "false"),
                                        element("outputDirectory", location)
                                )
                        )
                ),
                executionEnvironment(
                        project,
                        session,
                        buildPluginManager
                )
        );
    }

    /**
     * Lists all files under the do-model sibling of the source directory, paired with that folder
     * path.
     */
    protected SrcFiles getDoModelFiles() {
        String doModelFolderPath = project.getBuild().getSourceDirectory();
        doModelFolderPath = doModelFolderPath.replaceFirst("(.*)" + javaSuffix, "$1" + doSuffix);
        return new SrcFiles(doModelFolderPath, listFilesFromFolder(new File(doModelFolderPath)));
    }

    /**
     * Unfiltered listing of the old root; the overloads that take includes and excludes go through
     * getFilesFromFolder instead.
     */
    protected LinkedList<File> getOldVersionFiles(){
        return listFilesFromFolder(new File(oldVersionPath));
    }

    protected LinkedList<File> getOldVersionFiles(String includes, String excludes){
        return getFilesFromFolder(new File(oldVersionPath), includes, excludes);
    }

    protected LinkedList<File> getNewVersionFiles(String includes, String excludes){
        return getFilesFromFolder(new File(newVersionPath), includes, excludes);
    }

    protected LinkedList<File> getNewVersionFiles(){
        return listFilesFromFolder(new File(newVersionPath));
    }

    /**
     * Lists all files under the source directory itself, paired with that path.
     */
    protected SrcFiles getProjectSrcFiles() {
        String path = project.getBuild().getSourceDirectory();
        return new SrcFiles(path, listFilesFromFolder(new File(path)));
    }

    /**
     * Returns old-tree files whose counterpart at the same relative path in the new tree has
     * different content; files present in only one tree are not returned.
     */
    protected LinkedList<File> getChangedProductFiles(){
        return findChangedProductFiles(new File(oldVersionPath), new File(newVersionPath));
    }

    protected SrcFiles getProjectResourceFiles(){

        String resourceFolderPath = project.getBuild().getSourceDirectory();
        resourceFolderPath = resourceFolderPath.replaceFirst("(.*)" + javaSuffix, "$1" + resourceSuffix);
        return new SrcFiles(resourceFolderPath, listFilesFromFolder(new File(resourceFolderPath)));
    }

    /**
     * Keys are absolute folder paths, and a missing folder gets no key. If the three derived paths
     * coincide because the source directory lacks "java", the map ends up with a single entry.
     */
    protected Hashtable<String,LinkedList<File>> getAllSrcFiles(){
        Hashtable<String,LinkedList<File>> files = new Hashtable<>();

        for (String path : projectSources) {
            String absPath = project.getBuild().getSourceDirectory().replaceFirst("(.*)" + javaSuffix, "$1" + path);
            File tmpSrcFile = new File(absPath);
            if(tmpSrcFile.exists()){
                files.put(absPath,listFilesFromFolder(tmpSrcFile));
            }
        }
        return files;
    }

    /**
     * Returns true and records the file in hashtable when it is missing from the new root or when
     * some changed old file ending with path differs from the new one, unless path is excluded.
     * Returns false when excluded, when no candidate differs, or when every comparison throws.
     * With several candidates, the first differing one decides.
     */
    protected boolean checkIfChanged(Hashtable<String, ClassData> hashtable, String prjFileRelativePath, String path, LinkedList<File> changedPromoFiles, String[] excludes){
        // Plain concatenation, so path must start with a separator: "/p/new" + "/a/B.java" gives
        // "/p/new/a/B.java".
        File newVFile = new File(getNewVersionPath() + path);
        if(!newVFile.exists()){
            if(!ModificationHelper.isAmongExcludes(excludes, path)){
                ModificationHelper.addToHashTable(hashtable, path, prjFileRelativePath,"does not exist in NEW version");
                return true;
            }else {
                return false;
            }
        }
        else{
            for (File f : changedPromoFiles) {
                if (f.getAbsolutePath().endsWith(path)) {
                    try {
                        // Equal content moves on to the next candidate. An IOException is logged
                        // as an error and the search continues.
                        if (!FileUtils.contentEquals(f, newVFile)) {
                            if(ModificationHelper.isAmongExcludes(excludes, path)){
                                return false;
                            }
                            ModificationHelper.addToHashTable(hashtable, path, prjFileRelativePath, "changed in NEW version");
                            return true;
                        }
                    } catch (IOException e) {
                        getLog().error("Error occurred while comparing files on path: " + path);
                    }
                }
            }
        }
        return false;
    }

    private LinkedList<File> findChangedProductFiles(File oldV, File newV){
        LinkedList<File> changedBetweenVersions = new LinkedList<>();
        // Each root path is passed as the prefix, so both maps are keyed by the same relative form
        // and can be matched by key.
        Hashtable<String, File> oldFiles = getFilesFromFolder(oldV, oldVersionPath);
        Hashtable<String, File> newFiles = getFilesFromFolder(newV, newVersionPath);

        for (String relativePath : oldFiles.keySet()) {
            if(newFiles.containsKey(relativePath)){
                try {
                    // On an IOException the pair is logged and skipped rather than counted as
                    // changed.
                    if(!FileUtils.contentEquals(oldFiles.get(relativePath),
                            newFiles.get(relativePath))){
                        changedBetweenVersions.add(oldFiles.get(relativePath));
                    }
                } catch (IOException e) {
                    getLog().error("Error occurred while comparing files on path: " + relativePath);
                }
            }
        }
        return changedBetweenVersions;
    }

    /**
     * Keys are absolute paths with the prefix removed by ModificationHelper.getPathFromString; if
     * two files produce the same key, the later one replaces the earlier.
     */
    private Hashtable<String, File> getFilesFromFolder(File parent, String prefix) {
        Stack<File> stack = new Stack<>();
        stack.push(parent);
        Hashtable<String, File> files = new Hashtable<>();

        while (!stack.isEmpty()) {
            File child = stack.pop();
            if(child.isDirectory()){
                for (File f : Objects.requireNonNull(child.listFiles())) {
                    stack.push(f);
                }
            }else{
                String relativePath = ModificationHelper.getPathFromString(child.getAbsolutePath(), prefix);
                files.put(relativePath, child);
            }
        }
        return files;
    }

    /**
     * Same derivation as the resources entry of projectSources, so it matches the folder listed by
     * getProjectResourceFiles.
     */
    public String getProjectResourcePath(){
        return project.getBuild().getSourceDirectory().replaceFirst("(.*)" + javaSuffix, "$1" + resourceSuffix);
    }

    public String getOldVersionPath(){
        return oldVersionPath;
    }

    public String getNewVersionPath(){
        return newVersionPath;
    }

    public String getOutput() {
        return checkOutput();
    }

    /**
     * A null output gives "/". A non-null value is returned with at most one separator appended.
     */
    private String checkOutput(){
        String tmpOutput = output;
        if(tmpOutput != null){
            // Either separator counts as a trailing separator, so "out/" is returned unchanged
            // while "target/out" gains File.separator.
            if(!tmpOutput.endsWith("/") && !tmpOutput.endsWith("\\")){
                tmpOutput += File.separator;
            }
            return tmpOutput;
        }
        return "/";
    }
}
