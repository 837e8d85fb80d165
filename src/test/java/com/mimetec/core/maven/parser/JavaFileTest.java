/*
 * Checks how JavaFile turns ProductReference annotations and the extends clause into product paths
 * of the form /pkg/Name.java.
 */
package com.mimetec.core.maven.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaFileTest {
    @TempDir
    Path temp;

    @Test
    void collectsProductReferences() throws IOException {
        // The reference inside the block comment is skipped while the one after a line comment is
        // kept; annotations accept a quoted comma separated list or an unquoted name.
        JavaFile file = new JavaFile(AbstractParserTest.write(temp, "c/Mine.java", "package c;\n"
                + "/*\n@ProductReference(\"x.Hidden\")\n*/\n"
                + "// @ProductReference(p.Commented)\n"
                + "@ProductReference(\"p.A, p.B\")\n"
                + "@ProductReference(p.C)\n"
                + "public class Mine {\n}\n"));

        // Order follows the source text, and each dotted name becomes a slash path with .java
        // appended, e.g. p.C to /p/C.java.
        assertEquals(Arrays.asList("/p/Commented.java", "/p/A.java", "/p/B.java", "/p/C.java"), file.getReferences());
    }

    @Test
    void resolvesSuperClassPath() throws IOException {
        AbstractParserTest.write(temp, "a/b/Base.java", "package a.b;\npublic class Base {\n}\n");

        // A qualified superclass maps straight to its path; an unqualified one takes the file's
        // own package, or the package from a matching import.
        assertEquals("/q/Base.java", new JavaFile(AbstractParserTest.write(temp, "d/Dotted.java",
                "package d;\npublic class Dotted extends q.Base {\n}\n")).getSuperClass());
        assertEquals("/a/b/Base.java", new JavaFile(AbstractParserTest.write(temp, "a/b/Sibling.java",
                "package a.b;\npublic class Sibling extends Base {\n}\n")).getSuperClass());
        assertEquals("/z/Base.java", new JavaFile(AbstractParserTest.write(temp, "i/Imported.java",
                "package i;\nimport z.Base;\npublic class Imported extends Base {\n}\n")).getSuperClass());
    }

    @Test
    void findsSuperClassOfFinalGenericAndWrappedDeclarations() throws IOException {
        // Modifiers before class, type parameters whose bounds contain extends, type arguments on
        // the superclass and a line break before extends must not change the result.
        assertEquals("/q/Base.java", new JavaFile(AbstractParserTest.write(temp, "d/Final.java",
                "package d;\npublic final class Final extends q.Base {\n}\n")).getSuperClass());
        assertEquals("/q/Base.java", new JavaFile(AbstractParserTest.write(temp, "d/Generic.java",
                "package d;\npublic class Generic<T extends Comparable<T>> extends q.Base<T> {\n}\n")).getSuperClass());
        assertEquals("/q/Base.java", new JavaFile(AbstractParserTest.write(temp, "d/Wrapped.java",
                "package d;\npublic class Wrapped\n        extends q.Base {\n}\n")).getSuperClass());
    }
}
