/*
 * Pairs a message with a list of strings seeded with one value; getClasses returns the stored list
 * itself, so callers can append to it.
 */
package com.mimetec.core.maven.utils;

import java.util.ArrayList;

public class ClassData{
    String message;
    ArrayList<String> classes;

    public ClassData(String message, String value)   {
        this.message = message;
        classes = new ArrayList<>();
        classes.add(value);
    }
    public String getMessage() {
        return message;
    }
    public ArrayList<String> getClasses() {
        return classes;
    }
}
