/*
 * Checks that check-doin turns each collection type in a project .doin file into a Type_DO.do name
 * and logs those changed in the product or found nowhere.
 */
package com.mimetec.core.maven.mojo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CheckDoinTest extends AbstractGoalTest {
    @Test
    void logsChangedAndMissingReferencedDoFiles() throws Exception {
        // Base is a changed product file, Missing exists nowhere and Local lives in the project's
        // own do-model folder, so Local must not be reported.
        write("src/main/do-model/Mine.doin", "collection Items : Base\ncollection More : Missing\ncollection Own : Local\n");
        write("src/main/do-model/Local_DO.do", "master entity Local\n");
        write("old/m/Base_DO.do", "master entity Base\n");
        write("new/m/Base_DO.do", "master entity Base extends Root\n");

        String log = run(new CheckDoin(), "check-doin");

        assertTrue(log.contains("/m/Base_DO.do - changed in NEW version -->\n \t/Mine.doin"), log);
        assertTrue(log.contains("Missing_DO.do - file not found -->\n \t/Mine.doin"), log);
        assertFalse(log.contains("Local_DO.do"), log);
    }
}
