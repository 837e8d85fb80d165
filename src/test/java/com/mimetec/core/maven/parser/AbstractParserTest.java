/*
 * Checks how PromoFile, DoFile and DoinFile read their references from file text, each built over
 * a file written into the temp folder.
 */
package com.mimetec.core.maven.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractParserTest {
    @TempDir
    Path temp;

    /** Writes a file below the folder; JavaFileTest uses it too. */
    static File write(Path folder, String path, String content) throws IOException {
        Path file = folder.resolve(path);
        Files.createDirectories(file.getParent());
        // Files.write returns the written path, turned into a File for the parser constructors.
        return Files.write(file, content.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @Test
    void promoFileResolvesSuperClassByPackageAndImport() throws IOException {
        write(temp, "a/Base.promo", "Process Base\n");
        // Sibling has no import, so the bare name Base is placed in its own Package x.y, giving
        // /x/y/Base.promo; the imported case gets the same path from Import x.y.Base.
        PromoFile sibling = new PromoFile(write(temp, "a/Mine.promo", "Package x.y\nProcess Mine specializes Base\n"));
        PromoFile imported = new PromoFile(write(temp, "b/Mine.promo", "Import x.y.Base\nProcess Mine specializes Base\n"));

        assertEquals("/x/y/Base.promo", sibling.getSuperClass());
        assertEquals(Collections.singletonList("x.y.Base"), imported.getImports());
        assertEquals("/x/y/Base.promo", imported.getSuperClass());
        // A file whose first Process line has no specializes yields null, even though a later
        // Process line names Base.
        assertNull(new PromoFile(write(temp, "c/Alone.promo", "Process Alone\nProcess Next specializes Base\n")).getSuperClass());
    }

    @Test
    void doFileNamesItsMasterEntity() throws IOException {
        // The name after extends, plus the .do suffix, is taken as the superclass, here Base.do.
        assertEquals("Base.do", new DoFile(write(temp, "Item.do", "master entity Item extends Base\n")).getSuperClass());
    }

    @Test
    void doinFileCollectsEveryCollection() throws IOException {
        // The name line is ignored, and each collection type T becomes T_DO.do in file order.
        DoinFile doin = new DoinFile(write(temp, "Mine.doin", "collection Items : Base\nname Mine\ncollection More : Other\n"));

        assertEquals(Arrays.asList("Base_DO.do", "Other_DO.do"), doin.getReferences());
    }
}
