package com.mimetec.core.maven.mojo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.ReflectionUtils;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs a goal as Maven would: the old and new product trees are "old" and "new" under a temp
 * folder, the project's source directory is "src/main/java" there, and no artifactItems are set.
 */
abstract class AbstractGoalTest {
    @TempDir
    Path temp;

    private int runs = 0;

    void write(String path, String content) throws IOException {
        Path file = temp.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets the parameters, then the given name and value pairs, runs the goal and returns what it
     * wrote to its log, in a fresh output folder each run since loggers are keyed by that path.
     */
    String run(AbstractExecution goal, String name, Object... parameters) throws Exception {
        MavenProject project = new MavenProject();
        project.getBuild().setSourceDirectory(temp.resolve("src/main/java").toString());
        Path output = temp.resolve("out" + runs++);
        set(goal, "project", project);
        set(goal, "oldVersionPath", temp.resolve("old").toString());
        set(goal, "newVersionPath", temp.resolve("new").toString());
        set(goal, "output", output.toString() + File.separator);
        set(goal, "artifactItems", new ArrayList<ArtifactItem>());
        for (int i = 0; i < parameters.length; i += 2) {
            set(goal, (String) parameters[i], parameters[i + 1]);
        }
        goal.execute();
        Path log = output.resolve(name + ".log");
        return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
    }

    private void set(Object goal, String field, Object value) throws IllegalAccessException {
        ReflectionUtils.setVariableValueInObject(goal, field, value);
    }
}
