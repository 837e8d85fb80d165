/*
 * Exercises behaviour shared by the goals through CheckFolder and CheckPromo: include and exclude
 * filtering, excluded product paths, resource lookup for a project whose path contains java more
 * than once, and stopping when a product tree is missing. Each case writes fixtures under the temp
 * folder, runs a goal through run and inspects the returned log text.
 */
package com.mimetec.core.maven.mojo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;

class AbstractExecutionTest extends AbstractGoalTest {
    private static final String[] FILES = {"keep/A.java", "keep/B.txt", "skip/C.java"};

    /**
     * Runs check-folder with the given name and value pairs and returns, in FILES order and space
     * separated, the fixtures whose path appears after an arrow in the log.
     */
    private String listed(Object... parameters) throws Exception {
        String log = run(new CheckFolder(), "check-folder", parameters);
        StringBuilder listed = new StringBuilder();
        for (String file : FILES) {
            if (log.contains(" -> /" + file)) {
                listed.append(file).append(' ');
            }
        }
        return listed.toString().trim();
    }

    @Test
    void listingFollowsIncludesAndExcludes() throws Exception {
        for (String file : FILES) {
            write("old/" + file, "old");
            write("new/" + file, "new");
        }

        // Includes keep files by ending whatever their folder, excludes drop whole path parts, and
        // given together both apply.
        assertEquals("keep/A.java skip/C.java", listed("includes", "*.java"));
        assertEquals("keep/A.java keep/B.txt", listed("excludes", "skip"));
        assertEquals("keep/A.java", listed("includes", "*.java", "excludes", "skip"));
        assertEquals("keep/A.java keep/B.txt skip/C.java", listed("includes", "*"));
    }

    @Test
    void excludedProductPathsAreNotReported() throws Exception {
        // Mine points at p.Mid, which exists only in the old tree, so without excludes Mid is
        // reported missing; excluding p must also silence the change to Base.
        write("src/main/resources/c/Mine.promo", "Process Mine specializes p.Mid\n");
        write("old/p/Mid.promo", "Process Mid specializes p.Base\n");
        write("old/p/Base.promo", "Process Base\n");
        write("new/p/Base.promo", "Process Base\nStep added\n");

        assertEquals("", run(new CheckPromo(), "check-promo", "excludes", "p"));
        assertTrue(run(new CheckPromo(), "check-promo").contains("/p/Mid.promo - does not exist in NEW version"));
    }

    @Test
    void projectUnderFolderNamedJavaFindsItsResources() throws Exception {
        MavenProject project = new MavenProject();
        project.getBuild().setSourceDirectory(temp.resolve("java-app/src/main/java").toString());
        write("java-app/src/main/resources/c/Mine.promo", "Process Mine specializes p.Base\n");
        write("old/p/Base.promo", "Process Base\n");
        write("new/p/Base.promo", "Process Base\nStep added\n");

        String log = run(new CheckPromo(), "check-promo", "project", project);

        assertTrue(log.contains("/p/Base.promo - changed in NEW version -->\n \t/c/Mine.promo"), log);
    }

    @Test
    void missingProductWithoutArtifactsStopsTheGoal() throws Exception {
        write("new/a/Added.txt", "new");

        // Only the old path points at a folder that does not exist, and run leaves artifactItems
        // empty, so nothing can be unpacked and nothing may be logged.
        String log = run(new CheckFolder(), "check-folder", "oldVersionPath", temp.resolve("none").toString());

        assertEquals("", log);
    }
}
