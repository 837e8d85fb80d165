package com.mimetec.core.maven.utils;

import java.io.File;
import java.util.LinkedList;

/**
 * Holds the path of a project source folder and the files listed from it.
 */
public class SrcFiles{
    String path;
    LinkedList<File> files;

    public SrcFiles(String path, LinkedList<File> files)   {
        this.path = path;
        this.files = files;
    }
    public String getPath() {
        return path;
    }
    public LinkedList<File> getFiles() {
        return files;
    }
    public void setFiles(LinkedList<File> files) {
        this.files = files;
    }
}
