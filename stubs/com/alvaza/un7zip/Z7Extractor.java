/*
 * Stand-in for a native 7-zip library (com.alvaza.un7zip), which is not in this project: only
 * what OnAppClicked calls, the work handed to Apache Commons Compress.
 */
package com.alvaza.un7zip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Z7Extractor {
    public static final int ERROR_IO = 1;
    public static final int ERROR_ENTRY_OUTSIDE = 2;

    /**
     * Extracts every entry of the archive under outDir, reporting each entry's name and size as
     * it is written. Returns only when done; an error is reported and stops the extraction.
     */
    public static boolean extractFile(String archivePath, String outDir, ExtractCallback callback) {
        try (SevenZFile archive = new SevenZFile(new File(archivePath))) {
            String base = new File(outDir).getCanonicalPath();
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(base, entry.getName());
                if (!target.getCanonicalPath().startsWith(base + File.separator)) {
                    callback.onError(ERROR_ENTRY_OUTSIDE, "invalid entry: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                callback.onProgress(entry.getName(), entry.getSize());
            }
            return true;
        } catch (IOException e) {
            callback.onError(ERROR_IO, e.toString());
            return false;
        }
    }
}
