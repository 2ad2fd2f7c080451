package com.example.utils;

import java.io.File;

public class FileNames {
    /**
     * Returns dest, or when another file already holds its name, the first free 1_name, 2_name ...
     * in the same folder, so the file there is kept. The source itself (a move or copy into its own
     * folder) is not numbered; pass null where the source can't be in that folder.
     */
    public static File freeFile(File dest, File source) {
        File free = dest;
        for (int n = 1; free.exists() && !free.equals(source); n++)
            free = new File(dest.getParentFile(), n + "_" + dest.getName());
        return free;
    }
}
