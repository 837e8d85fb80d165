/*
 * Checks that check-xml-layout compares each configured layout between the old and new trees: it
 * logs changed layouts, skips identical ones and warns when a layout is absent from the old tree.
 * Layout names may be dotted without suffix, dotted with .xml, or slash separated with .xml.
 */
package com.mimetec.core.maven.mojo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CheckXmlLayoutTest extends AbstractGoalTest {
    @Test
    void logsChangedLayoutAndWarnsOfMissingOne() throws Exception {
        write("old/p/Changed.xml", "<panel/>");
        write("new/p/Changed.xml", "<panel><field/></panel>");
        write("old/p/Same.xml", "<panel/>");
        write("new/p/Same.xml", "<panel/>");
        // Missing exists only in the new tree, so it triggers the warning rather than a change.
        write("new/p/Missing.xml", "<panel/>");

        // Layouts are given as dotted names without suffix; each is looked up as a slash path
        // ending in .xml, e.g. p.Changed to p/Changed.xml.
        String log = run(new CheckXmlLayout(), "check-xml-layout",
                "layouts", Arrays.asList("p.Changed", "p.Same", "p.Missing"));

        assertTrue(log.contains("Changed layout found on path: 'p/Changed.xml'"), log);
        assertFalse(log.contains("Same.xml"), log);
        assertTrue(log.contains("[WARN] CheckXmlLayout -> Xml layout (p/Missing.xml) was not found in old product"), log);
    }

    @Test
    void layoutsGivenWithTheirSuffixAreCompared() throws Exception {
        write("old/p/Dotted.xml", "<panel/>");
        write("new/p/Dotted.xml", "<panel><field/></panel>");
        write("old/p/Slashed.xml", "<panel/>");
        write("new/p/Slashed.xml", "<panel><field/></panel>");

        // Both spellings must resolve to the same path shape as a bare dotted name, with the
        // suffix not doubled.
        String log = run(new CheckXmlLayout(), "check-xml-layout",
                "layouts", Arrays.asList("p.Dotted.xml", "p/Slashed.xml"));

        assertTrue(log.contains("Changed layout found on path: 'p/Dotted.xml'"), log);
        assertTrue(log.contains("Changed layout found on path: 'p/Slashed.xml'"), log);
    }
}
