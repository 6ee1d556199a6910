/*
 * Extracts a zip archive into a target directory, creating that directory with a single mkdir if
 * it is absent. Each entry's path is checked against the target's canonical path before anything
 * is written. An entry that falls outside the target, or any I/O failure, is printed and ends
 * extraction, and entries already extracted stay on disk.
 */
package com.torromex.sqba.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {

    private static final int BUFFER_SIZE = 4096;

    public static void unzip(String zipPath, String targetDirPath) {

        File targetDir = new File(targetDirPath);

        if (!targetDir.exists())
            targetDir.mkdir();

        try {
            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry nextEntry = zipIn.getNextEntry();

            while (nextEntry != null) {
                String filePath = targetDirPath + File.separator + nextEntry.getName();
                ensureZipPathSafety(targetDir, filePath);

                // Since only mkdir is used, an entry's parent folders must already exist, made by
                // earlier directory entries, or writing the file fails with an IOException.
                if (!nextEntry.isDirectory()) {
                    // if the entry is a file, extracts it
                    extractFile(zipIn, filePath);
                } else {
                    // if the entry is a directory, make the directory
                    File dir = new File(filePath);
                    dir.mkdir();
                }
                zipIn.closeEntry();
                nextEntry = zipIn.getNextEntry();
            }
            zipIn.close();
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    private static void ensureZipPathSafety(final String outputFilePath) throws IOException {
        String canonicalPath = new File(outputFilePath).getCanonicalPath();
        if (!canonicalPath.startsWith(outputFilePath)) {
            throw new SecurityException(
                    String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath)
            );
        }
    }

    /**
     * Accepts the target itself or anything below it. Appending the separator stops a sibling such
     * as /data/out2 passing for /data/out. An entry ../x.txt under /data/out resolves to
     * /data/x.txt and is rejected.
     */
    private static void ensureZipPathSafety(final File targetDir, final String outputFilePath) throws IOException {
        String canonicalTarget = targetDir.getCanonicalPath();
        String canonicalPath = new File(outputFilePath).getCanonicalPath();
        if (!canonicalPath.equals(canonicalTarget)
                && !canonicalPath.startsWith(canonicalTarget + File.separator)) {
            throw new SecurityException(
                    String.format("Entry is outside of the target directory: %s", canonicalPath)
            );
        }
    }

    private static void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        File file = new File(filePath);

        // An existing file is overwritten from the start by the FileOutputStream; read returns -1
        // at the end of the current entry, not at the end of the whole archive.
        if (!file.exists()) {
            file.createNewFile();
        }

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        byte[] bytesIn = new byte[BUFFER_SIZE];
        int read;
        while ((read = zipIn.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }
        bos.close();
    }
}
