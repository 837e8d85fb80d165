package com.mimetec.core.maven.mojo;

/**
 * One product artifact of the artifactItems configuration, unpacked at its old and new version when
 * a product tree is missing.
 */
public class ArtifactItem {
    private String groupId;
    private String artifactId;
    private String classifier;
    private String oldVersion;
    private String newVersion;

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getClassifier() {
        return classifier;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }
}
