package com.mimetec.core.maven.utils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Path strings built here use the platform separator (File.separator).
 */
public class ModificationHelper {
    /**
     * This function returns relative path of the file from given folder, where the absolute path of the file is given.
     * @param fileFullPath is absolute path to the file.
     * @param fileDirectory is absolute path to the folder.
     * @return Return relative path of the file from folder.
     */
    public static Path getRelativePath(String fileFullPath, String fileDirectory){
        Path filePath = Paths.get(fileFullPath);
        Path directoryPath = Paths.get(fileDirectory);
        // Both paths must be absolute or both relative. For example, "/a/b/C.java" from "/a" gives
        // "b/C.java", and a file outside the folder gives "..".
        return directoryPath.relativize(filePath);
    }

    /**
     * Finds out whether some given string is between excludes which are string as well
     * @param excludes are strings to be excluded
     * @param path is a path candidate to be in exlusion
     * @return whether the path is excluded or not
     */
    public static boolean isAmongExcludes(String[] excludes, String path){
        if(excludes == null){return false;}
        for(String exclude : excludes){
            // Plain substring match with no wildcards. An empty exclude matches every path.
            if(path.contains(exclude)){return true;}
        }
        return false;
    }

    public static String[] excludesIntoPath(String exclude){
        String tokens[] = exclude.split(",");
        for(int i = 0; i < tokens.length; i++){
            tokens[i] = tokens[i].trim();
            // For example, "com.x, org.y" becomes "\com\x" and "\org\y".
            tokens[i] = File.separator+tokens[i].replace(".", File.separator);
        }
        return tokens;
    }

    /**
     * Splits string into array and removes "*" from the beginning of each element.
     * @param attribute is string to be converted.
     * @return Converted array of strings.
     */
    public static String[] strToRegex(String attribute){
        String tokens[] = attribute.split(",");
        for(int i = 0; i < tokens.length; i++){
            tokens[i] = tokens[i].trim();
            // An empty token, as in "a,,b", throws here. Only one leading '*' is removed, so
            // "*.java" becomes ".java".
            if(tokens[i].charAt(0) == '*'){
                tokens[i] = tokens[i].substring(1);
            }
        }
        return tokens;
    }

    public static String getPathFromPackage(String packagePath){
        return File.separator+packagePath.replace(".",File.separator);
    }
    public static String getPathFromPackage(String packagePath, String suffix){
        return File.separator+packagePath.replace(".",File.separator) + suffix;
    }
    public static String getPathFromPackage(String packagePath, String prefix, String suffix){
        // For example, prefix "src", "com.x.Foo" and suffix "java" give "src\com\x\Foo.java".
        return prefix+ File.separator+packagePath.replace(".",File.separator)+"."+suffix;
    }

    /**
     * Returns filtered files, which end with ending.
     * @param files to be filtered
     * @param ending determines after what the string ends on.
     * @return filtered files.
     */
    public static LinkedList<File> filterFiles(LinkedList<File> files, String ending){
        LinkedList<File> filteredFiles = new LinkedList<>();
        for(File f : files){
            if(f.getAbsolutePath().endsWith(ending)){filteredFiles.add(f);}
        }
        return filteredFiles;
    }
    public static LinkedList<File> filterFiles(LinkedList<File> files, String[] ending){
        LinkedList<File> filteredFiles = new LinkedList<>();
        for(File f : files){
            for(String s : ending){
                if(f.getAbsolutePath().endsWith(s)){
                    filteredFiles.add(f);
                    // Stops at the first match, so a file matching several endings is added only
                    // once.
                    break;
                }
            }
        }
        return filteredFiles;
    }

    public static String getPathFromString(String absolutePath, String splitFrom){
        // Removes every occurrence, not only a leading one.
        return absolutePath.replace(splitFrom,"");
    }

    public static String getLineFromHashTable(String key, ClassData classData){
        StringBuilder sb = new StringBuilder();
        for(String s : classData.getClasses()){
            // For example, classes A and B give "key - msg -->\n \tA\n \tB".
            sb.append("\n \t");
            sb.append(s);
        }
        return key+" - "+classData.getMessage() +" -->"+sb.toString();
    }

    public static void addToHashTable(Hashtable<String, ClassData> hashtable, String key, String value, String message){
        // The message is kept from the first add only. Later messages for the same key are
        // ignored, and duplicate values are kept.
        if(!hashtable.containsKey(key)){
            hashtable.put(key, new ClassData(message, value));
        } else {
            hashtable.get(key).getClasses().add(value);
        }
    }

}
