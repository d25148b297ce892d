/*
 * Packs a package's data directory into a zip, and unpacks a zip into a directory. Both stream
 * each file through AssetFileUtils.copy, and unzip stops on any entry whose path resolves outside
 * the target.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Makes outDir and writes the package's data directory into outDir/data.zip.
     */
    public static void zipPackageData(Context context, File outDir, String pkg)
            throws IOException, PackageManager.NameNotFoundException {
        outDir.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(outDir, "data.zip")));
        try {
            // Entry names are relative to the data directory, starting from an empty prefix, so
            // dataDir/files/a.txt is stored as files/a.txt.
            addToZip(zip, new File(PackageUtils.getDataDir(pkg)), "");
        } finally {
            zip.close();
        }
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable directory or a non-directory, and that
        // directory then adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Directories get no entries of their own, so an empty directory does not appear
                // in the zip.
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    AssetFileUtils.copy(in, zip);
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        }
    }

    public static void unzip(String destDir, String zipPath) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(destDir, entry.getName());
                // An entry named ../x resolves outside destDir, and isInside compares canonical
                // paths. The whole unzip then stops with an IOException, and files already written
                // stay in place.
                if (!AssetFileUtils.isInside(new File(destDir), file)) {
                    throw new IOException("entry outside " + destDir + ": " + entry.getName());
                }
                // A zip need not hold separate directory entries, so the parent directories are
                // made first.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // copy reads until the current entry ends, because ZipInputStream returns -1
                    // at the end of each entry.
                    AssetFileUtils.copy(zip, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
