/*
 * Checks that check-folder sorts files into changed, deleted and added sections by comparing the
 * old and new trees, and omits identical files.
 */
package com.mimetec.core.maven.mojo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckFolderTest extends AbstractGoalTest {
    @Test
    void logsChangedDeletedAndAddedFiles() throws Exception {
        write("old/a/Changed.txt", "old");
        write("new/a/Changed.txt", "new");
        write("old/a/Same.txt", "same");
        write("new/a/Same.txt", "same");
        write("old/a/Deleted.txt", "old");
        write("new/a/Added.txt", "new");

        String log = run(new CheckFolder(), "check-folder");

        // The asserted text fixes the log layout: each section heading is followed on the next
        // line by an INFO line with a tab and arrow before the path relative to the tree root.
        assertTrue(log.contains("Changed files between versions: \n[INFO] CheckFolder -> \t -> /a/Changed.txt\n"), log);
        assertTrue(log.contains("Deleted files between versions: \n[INFO] CheckFolder -> \t -> /a/Deleted.txt\n"), log);
        assertTrue(log.contains("Added files between versions: \n[INFO] CheckFolder -> \t -> /a/Added.txt\n"), log);
        assertFalse(log.contains("Same.txt"), log);
    }
}
