/*
 * Checks that overwritten-files, with showAllOverwritten set, reports project resources that
 * shadow product files, telling apart a product file that changed, one removed from the new tree
 * and one left as it was.
 */
package com.mimetec.core.maven.mojo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OverwrittenFilesTest extends AbstractGoalTest {
    @Test
    void logsOverwrittenProductFiles() throws Exception {
        // Each project file shares its path with an old product file; Gone then gets no new copy
        // and Changed gets new content.
        for (String name : new String[] {"Changed", "Gone", "Kept"}) {
            write("old/p/" + name + ".txt", "product");
            write("src/main/resources/p/" + name + ".txt", "project");
        }
        write("new/p/Changed.txt", "product changed");
        write("new/p/Kept.txt", "product");

        String log = run(new OverwrittenFiles(), "overwritten-files", "showAllOverwritten", true);

        assertTrue(log.contains("/p/Changed.txt - is overwritten in changed product files"), log);
        assertTrue(log.contains("/p/Gone.txt - is overwritten and does not exists in new version"), log);
        assertTrue(log.contains("/p/Kept.txt - is overwritten\n"), log);
    }
}
