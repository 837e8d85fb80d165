/*
 * Checks that check-promoj follows a chain through an unchanged product file to a changed one and
 * reports the change against the project file that started it.
 */
package com.mimetec.core.maven.mojo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckPromojTest extends AbstractGoalTest {
    @Test
    void logsChangedProductPromojInChain() throws Exception {
        write("src/main/resources/c/Mine.promoj", "Process Mine specializes p.Mid\n");
        // Mid is identical in both trees, so only Base, reached through it, counts as changed.
        write("old/p/Mid.promoj", "Process Mid specializes p.Base\n");
        write("new/p/Mid.promoj", "Process Mid specializes p.Base\n");
        write("old/p/Base.promoj", "Process Base\n");
        write("new/p/Base.promoj", "Process Base\nStep added\n");

        String log = run(new CheckPromoj(), "check-promoj");

        assertTrue(log.contains("/p/Base.promoj - changed in NEW version -->\n \t/c/Mine.promoj"), log);
    }
}
