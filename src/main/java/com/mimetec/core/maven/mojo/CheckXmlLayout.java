/*
 * Checks whether the XML layouts named in the plugin configuration changed between the old and new
 * product versions. execute() first validates the product data and the layout list, getLayouts()
 * turns each configured name into a leading-slash path, and compareLayouts() resolves that path
 * under both version roots. It logs a warning when a layout is missing from either version and an
 * info line when the contents differ. It reports only through the logs and does not fail the
 * build.
 */
package com.mimetec.core.maven.mojo;

import com.mimetec.core.maven.utils.CustomConfigurationFactory;
import com.mimetec.core.maven.utils.ModificationHelper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.util.FileUtils;

@Mojo(name = "check-xml-layout", defaultPhase = LifecyclePhase.INSTALL)
public class CheckXmlLayout extends AbstractExecution {


    /**
     * Entries may be dotted class-style names or slash paths, with or without the '.xml' suffix;
     * getLayouts() normalises both forms to the same path.
     */
    @Parameter(property = "layouts")
    private List<String> layouts;

    private static final String xmlSuffix = ".xml";

    private static Logger logger;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // time of execution
        long startTime = System.nanoTime();
        // initialize logger
        logger = CustomConfigurationFactory.getLogger(this.getOutput() + "check-xml-layout");
        // check product information
        if (!checkProductData()) {
            return;
        }
        // An absent or empty list ends the goal with an error log before any file is touched.
        if(layouts == null || layouts.size() == 0){
            getLog().error("Layouts were not found in configuration");
            return;
        }
        //get layouts from configuration properly formatted as path
        LinkedList<String> layoutPaths = getLayouts();

        compareLayouts(layoutPaths);

        // execution time
        long endTime = (System.nanoTime() - startTime) / 1000000;
        getLog().info("Execution time: " + endTime + "ms");
    }

    /**
     * Compare layouts between old and new product version
     *
     * @param layoutPaths find layouts to following paths
     */
    private void compareLayouts(LinkedList<String> layoutPaths) {
        // Counts only layouts whose contents differ, so "No changed layouts found" is still logged
        // when every layout was missing or failed to compare.
        int owFound = 0;
        for (String path : layoutPaths) {
            File oldLayout = new File(getOldVersionPath() + path);
            File newLayout = new File(getNewVersionPath() + path);

            // The old version is tested first, so a layout missing from both versions produces
            // only the old-product warning.
            if (!oldLayout.exists()) {
                logger.warn("Xml layout (" + ModificationHelper.getRelativePath(oldLayout.getAbsolutePath(), getOldVersionPath()) + ") was not found in old product");
                getLog().warn("Xml layout (" + ModificationHelper.getRelativePath(oldLayout.getAbsolutePath(), getOldVersionPath()) + ") was not found in old product");
            } else if (!newLayout.exists()) {
                logger.warn("Xml layout (" + ModificationHelper.getRelativePath(newLayout.getAbsolutePath(), getNewVersionPath()) + ") was not found in new product");
                getLog().warn("Xml layout (" + ModificationHelper.getRelativePath(newLayout.getAbsolutePath(), getNewVersionPath()) + ") was not found in new product");
            } else {
                try {
                    // A change in whitespace or formatting alone also counts as a changed layout
                    // here.
                    if (!FileUtils.contentEquals(oldLayout, newLayout)) {
                        logger.info("Changed layout found on path: '" + ModificationHelper.getRelativePath(oldLayout.getAbsolutePath(), getOldVersionPath()) + "'");
                        owFound++;
                    }
                } catch (IOException e) {
                    // A read failure is only logged, and the loop carries on with the next layout.
                    logger.error("Error occurred while comparing files on path: '" + ModificationHelper.getRelativePath(oldLayout.getAbsolutePath(), getOldVersionPath()) + "'");
                    getLog().error("Error occurred while comparing files on path: '" + ModificationHelper.getRelativePath(oldLayout.getAbsolutePath(), getOldVersionPath()) + "'");
                }
            }
        }
        if (owFound == 0) {
            logger.info("No changed layouts found");
            getLog().info("No changed layouts found");
        }
    }

    /**
     * Convert layouts from configuration into their paths:
     * dots are replaced by slashes, the '.xml' suffix is appended if missing
     * and a leading slash is prepended,
     * e.g. 'com.example.param.XmlFormPanel' -> /com/example/param/XmlFormPanel.xml
     *
     * @return paths for xml layouts
     */
    private LinkedList<String> getLayouts() {
        LinkedList<String> layoutPaths = new LinkedList<>();
        for (int i = 0; i < layouts.size(); i++) {
            String layout = layouts.get(i);
            // A given suffix is cut off before the dots are replaced, so 'a.b.xml' and 'a/b.xml'
            // both become '/a/b.xml'.
            if (layout.endsWith(xmlSuffix)) {
                layout = layout.substring(0, layout.length() - xmlSuffix.length());
            }
            // Every dot becomes a slash, so 'a/b.c' turns into 'a/b/c' and ends as '/a/b/c.xml'.
            if (layout.contains(".")) {
                layout = layout.replace(".", "/");
            }
            // No dots remain at this point, so the layout never already ends with '.xml' and the
            // suffix is always appended.
            if (!layout.endsWith(xmlSuffix)) {
                layout = layout + xmlSuffix;
            }
            // The result is joined directly onto getOldVersionPath() and getNewVersionPath() in
            // compareLayouts, so this slash is the separator between the root and the layout path.
            layout = "/" + layout;
            layoutPaths.add(layout);
        }
        return layoutPaths;
    }
}
