package com.sun.web.admin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Copies the stand-in server root, stubs/server-root, into a test's own folder.
 */
public class ServerRootCopy {

    /**
     * Returns the absolute path of the copy, made in dir.
     */
    public static String make(File dir) throws IOException {
        // Resolved against the working folder, so tests must run from a folder that is a sibling
        // of stubs.
        Path src = Paths.get("../stubs/server-root");
        Path dst = dir.toPath().toAbsolutePath();
        try (Stream<Path> paths = Files.walk(src)) {
            for (Iterator it = paths.iterator(); it.hasNext(); ) {
                Path p = (Path) it.next();
                // The root of the walk relativizes to an empty path, which resolves to dst itself.
                // Going through a string lets dst resolve a path from src's file system.
                Path target = dst.resolve(src.relativize(p).toString());
                // Files.walk lists a folder before its contents, so each folder exists before its
                // files are copied. Files.copy throws if a target file already exists, so dst must
                // not already hold these files.
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target);
            }
        }
        return dst.toString();
    }

    /**
     * Moves the file's time on, so that AdminConfig reads the file again.
     */
    public static void touch(String path) {
        File file = new File(path);
        // Five seconds is enough for the time to differ even where the file system keeps times
        // only to the second.
        file.setLastModified(file.lastModified() + 5000);
    }
}
