/*
 * Checks the ModificationHelper statics that turn comma lists into exclude paths and file endings,
 * filter by them, and collect one message per product path in a Hashtable of ClassData.
 */
package com.mimetec.core.maven.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

class ModificationHelperTest {
    @Test
    void excludesMatchAsPathParts() {
        // Dots become slashes and each entry gets a leading slash, with the space after the comma
        // dropped.
        String[] excludes = ModificationHelper.excludesIntoPath("com.x, org");

        assertArrayEquals(new String[] {"/com/x", "/org"}, excludes);
        // A match needs the whole /com/x part in the path; /a/com/Y.java shares only com and is
        // not excluded.
        assertTrue(ModificationHelper.isAmongExcludes(excludes, "/a/com/x/Y.java"));
        assertFalse(ModificationHelper.isAmongExcludes(excludes, "/a/com/Y.java"));
        // A null exclude array excludes nothing.
        assertFalse(ModificationHelper.isAmongExcludes(null, "/org/Y.java"));
    }

    @Test
    void includesFilterFilesByEnding() {
        // The leading star is removed, so *.java becomes .java, while xml stays as given.
        String[] endings = ModificationHelper.strToRegex("*.java, xml");
        LinkedList<File> files = new LinkedList<>(Arrays.asList(new File("/a/B.java"), new File("/a/c.xml"), new File("/a/d.txt")));

        assertArrayEquals(new String[] {".java", "xml"}, endings);
        assertEquals(Arrays.asList(new File("/a/B.java"), new File("/a/c.xml")), ModificationHelper.filterFiles(files, endings));
        // Two endings that both match B.java still return it once.
        assertEquals(1, ModificationHelper.filterFiles(files, new String[] {"java", ".java"}).size());
    }

    @Test
    void hashTableKeepsFirstMessage() {
        Hashtable<String, ClassData> hashtable = new Hashtable<>();
        // Both calls add to the same key; the second message is dropped and only its referencing
        // path is appended.
        ModificationHelper.addToHashTable(hashtable, "/p/Base.java", "/A.java", "changed in NEW version");
        ModificationHelper.addToHashTable(hashtable, "/p/Base.java", "/B.java", "file not found");

        // The line is the key, the first message and an arrow, then each referencing path on its
        // own line after a space and tab.
        assertEquals("/p/Base.java - changed in NEW version -->\n \t/A.java\n \t/B.java",
                ModificationHelper.getLineFromHashTable("/p/Base.java", hashtable.get("/p/Base.java")));
    }
}
