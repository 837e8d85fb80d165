/*
 * Checks that list-changed-do logs each .do file whose content differs between the old and new
 * trees or that is gone from the new tree, and leaves identical files out.
 */
package com.mimetec.core.maven.mojo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChangedDOTest extends AbstractGoalTest {
    @Test
    void logsChangedAndRemovedDoFiles() throws Exception {
        write("old/m/Changed.do", "master entity Changed");
        write("new/m/Changed.do", "master entity Changed extends Base");
        // Removed exists only in the old tree yet is reported under the same changed message.
        write("old/m/Removed.do", "master entity Removed");
        write("old/m/Same.do", "master entity Same");
        write("new/m/Same.do", "master entity Same");

        String log = run(new ChangedDO(), "list-changed-do");

        assertTrue(log.contains("changed do file between versions: /m/Changed.do"), log);
        assertTrue(log.contains("changed do file between versions: /m/Removed.do"), log);
        assertFalse(log.contains("Same.do"), log);
    }
}
