/*
 * Checks check-classes against ProductReference annotations in project sources: a changed
 * superclass of a referenced product class, a changed referenced class and a referenced class
 * missing from the new tree are each logged, and the goal stops early when no .java file differs.
 */
package com.mimetec.core.maven.mojo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckClassesTest extends AbstractGoalTest {
    @Test
    void logsChangedSuperclassAndMissingReference() throws Exception {
        write("old/p/Base.java", "package p;\npublic class Base {\n}\n");
        write("new/p/Base.java", "package p;\npublic class Base {\n    int changed;\n}\n");
        write("old/p/Order.java", "package p;\npublic class Order extends Base {\n}\n");
        write("new/p/Order.java", "package p;\npublic class Order extends Base {\n    int changed;\n}\n");
        write("old/p/Gone.java", "package p;\npublic class Gone {\n}\n");
        // Mine references Order, whose superclass Base changed, and Gone, which exists only in the
        // old tree, in one comma separated annotation.
        write("src/main/java/c/Mine.java", "package c;\n@ProductReference(\"p.Order, p.Gone\")\npublic class Mine {\n}\n");

        String log = run(new CheckClasses(), "check-classes");

        // A change in Base is reported through the referenced Order that extends it, naming the
        // project file that holds the reference.
        assertTrue(log.contains("/p/Base.java - changed in NEW version -->\n \t/p/Order.java defined in /c/Mine.java"), log);
        assertTrue(log.contains("/p/Order.java - is changed in new version \n\t\t\t (defined in /c/Mine.java)"), log);
        assertTrue(log.contains("/p/Gone.java - does not exists in new version \n\t\t\t (defined in /c/Mine.java)"), log);
    }

    @Test
    void stopsWhenNoJavaFileChanged() throws Exception {
        // Only the text file differs between the trees, so the Java comparison finds nothing
        // changed.
        write("old/p/Base.java", "package p;\npublic class Base {\n}\n");
        write("new/p/Base.java", "package p;\npublic class Base {\n}\n");
        write("old/p/notes.txt", "old");
        write("new/p/notes.txt", "new");
        write("src/main/java/c/Mine.java", "package c;\n@ProductReference(\"p.Base\")\npublic class Mine {\n}\n");

        String log = run(new CheckClasses(), "check-classes");

        assertTrue(log.contains("There are no changed java files between product versions"), log);
    }
}
