/*
 * Converts between a folder on disk and a zip archive using java.util.zip streams. pack walks the
 * folder recursively and writes one entry per regular file. unpack reads the entries in sequence
 * and writes each one under the output folder. Both wrap any IOException in an
 * IllegalStateException that names the archive.
 */
package fr.zalritia.core.zeroturnaround.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder, and unzips an archive into a folder.
 */
public class ZipUtil {

    /**
     * Packs the content of rootDir (paths relative to it) into zip; a single file is packed
     * under its name.
     */
    public static void pack(File rootDir, File zip) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (rootDir.isFile()) {
                addFile(out, rootDir, rootDir.getName());
            } else {
                // Directory entries are never written, so empty folders are left out of the
                // archive. Entry names use "/" whatever the platform separator: rootDir/a/b.txt
                // becomes the entry "a/b.txt".
                addDir(out, rootDir, "");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Zip impossible : " + zip, e);
        }
    }

    private static void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder, which is then skipped without error.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                addDir(out, f, prefix + f.getName() + "/");
            } else {
                addFile(out, f, prefix + f.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * Extracts the archive into outputDir (created when missing); entries leaving the folder are
     * refused.
     */
    public static void unpack(File zip, File outputDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The trailing separator matters. With output "/data/out", a target under "/data/out2"
            // does not start with "/data/out/" and is refused. An entry such as "../x" resolves
            // outside the folder and is refused too.
            String root = outputDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outputDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entrée hors du dossier : " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        // Reads from the zip stream only up to the end of the current entry.
                        copy(in, out);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Dézippage impossible : " + zip, e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops when read returns -1 at the end of the stream or entry.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
