/*
 * Checks that check-promo follows specializes chains through project .promo files to a changed
 * product file and reports a superclass found in neither tree.
 */
package com.mimetec.core.maven.mojo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckPromoTest extends AbstractGoalTest {
    @Test
    void followsChainThroughProjectToChangedProductPromo() throws Exception {
        // Mine specializes Mid in its own package c, and Mid imports p.Base, so the chain ends at
        // the product Base that changed.
        write("src/main/resources/c/Mine.promo", "Package c\nProcess Mine specializes Mid\n");
        write("src/main/resources/c/Mid.promo", "Package c\nImport p.Base\nProcess Mid specializes Base\n");
        // q.Nowhere has no file in the project or either product tree.
        write("src/main/resources/c/Lost.promo", "Package c\nProcess Lost specializes q.Nowhere\n");
        write("old/p/Base.promo", "Process Base\n");
        write("new/p/Base.promo", "Process Base\nStep added\n");

        String log = run(new CheckPromo(), "check-promo");

        // Mid.promo, itself a project file with a superclass, is listed under the same entry.
        assertTrue(log.contains("/p/Base.promo - changed in NEW version -->"), log);
        assertTrue(log.contains(" \t/c/Mine.promo"), log);
        assertTrue(log.contains("/q/Nowhere.promo - file not found -->\n \t/c/Lost.promo"), log);
    }
}
