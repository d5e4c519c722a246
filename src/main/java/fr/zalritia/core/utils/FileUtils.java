/*
 * Filesystem helpers for creating, writing, reading, copying, deleting and zipping files and
 * folders. Most methods report failure by printing the stack trace and then returning false or
 * null, and do not throw. The private copy loop moves bytes for the file, stream and zip methods.
 * createFile is the common entry point for any write that must replace an existing file. The
 * folder copy, removal and zip methods all walk the tree recursively through listFiles.
 */
package fr.zalritia.core.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Fichiers et dossiers : création, contenu texte, déplacement, suppression, zip.
 */
public class FileUtils {

    public static File createDir(String path) {
        return createDir(new File(path));
    }

    /**
     * The mkdirs result is ignored, so the File comes back even when it could not be created.
     */
    public static File createDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Crée le fichier (et ses dossiers) ; avec replace, un fichier existant est vidé. */
    public static File createFile(String path, boolean replace) {
        // Parent folders are created first so that createNewFile does not fail on a missing path.
        // With replace, deleting before createNewFile leaves an empty file. An IOException is only
        // printed, and the File is still returned.
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            if (replace && file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Goes through createFile with replace, so any earlier content is dropped before writing.
     */
    public static void putContent(String path, String content) {
        putContent(createFile(path, true), content, false);
    }

    public static void putContent(File file, String content) {
        putContent(file, content, false);
    }

    /** Écrit le texte (UTF-8) dans le fichier, à la suite si append. */
    public static void putContent(File file, String content, boolean append) {
        // Creates the parent folders so that FileOutputStream can open a file in a folder that
        // does not exist yet.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Contenu texte du fichier (null s'il n'est pas lisible). */
    public static String getFileContent(File file) {
        // Lines are joined with a single '\n', so CRLF endings become LF and a trailing newline is
        // lost. An empty file gives "" and not null.
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }

    /** Supprime le fichier path, s'il se trouve dans un dossier nommé folderName. */
    public static boolean deleteFile(String path, String folderName) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent == null || !parent.getName().equals(folderName)) {
            return false;
        }
        return file.delete();
    }

    /**
     * Neither stream is closed here; the callers own both. An 8 KB buffer is refilled until read
     * returns -1.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    /** Copie le contenu du flux dans le fichier dest (remplacé). */
    public static boolean moveFileTo(InputStream in, String dest) {
        if (in == null) {
            return false;
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(createFile(dest, true))) {
            copy(input, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copie le fichier src vers dest (le fichier d'origine est gardé). */
    public static boolean moveFileTo(String src, String dest) {
        // A missing source raises FileNotFoundException, an IOException, so it also yields false.
        try {
            return moveFileTo(new FileInputStream(src), dest);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copie le contenu du dossier src dans dest (le dossier d'origine est gardé) ; false si un fichier n'est pas copié. */
    public static boolean moveFolderAndContent(String src, String dest) {
        // A missing source counts as success (true) because there is nothing to copy.
        File source = new File(src);
        if (!source.exists()) {
            return true;
        }
        return copyFolder(source, createDir(dest));
    }

    /**
     * The &= keeps copying the remaining children after a failure and reports false at the end.
     * listFiles gives null for something that is not a directory or cannot be read.
     */
    private static boolean copyFolder(File source, File dest) {
        File[] children = source.listFiles();
        if (children == null) {
            return false;
        }
        boolean copied = true;
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                target.mkdirs();
                copied &= copyFolder(child, target);
            } else {
                copied &= moveFileTo(child.getPath(), target.getPath());
            }
        }
        return copied;
    }

    public static void removeFolderAndContent(String path) {
        removeFolderAndContent(path, true, new String[0]);
    }

    /**
     * Supprime le contenu du dossier (sauf les fichiers nommés dans exclude), et le dossier
     * lui-même si removeRoot.
     */
    public static void removeFolderAndContent(String path, boolean removeRoot, String[] exclude) {
        File folder = new File(path);
        File[] children = folder.listFiles();
        if (children != null) {
            List<String> excluded = Arrays.asList(exclude);
            for (File child : children) {
                if (excluded.contains(child.getName())) {
                    continue;
                }
                if (child.isDirectory()) {
                    removeFolderAndContent(child.getPath(), true, exclude);
                } else {
                    child.delete();
                }
            }
        }
        if (removeRoot) {
            folder.delete();
        }
    }

    /** Décompresse l'archive dans le dossier dest ; renvoie les fichiers extraits (null en cas d'échec). */
    public static List<File> unzipFiles(File zip, String dest) {
        // Entries whose canonical path resolves outside destDir are skipped. Directory entries are
        // created but not added to the list. On an IOException, files already written stay on disk
        // and null is returned.
        List<File> files = new ArrayList<>();
        File destDir = createDir(dest);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalFile().toPath().startsWith(destDir.getCanonicalFile().toPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // ZipInputStream.read returns -1 at the end of the current entry, so copy
                    // writes exactly one entry.
                    copy(in, os);
                }
                files.add(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return files;
    }

    /** Archive zip du dossier (chemins relatifs au dossier). */
    public static File zipFolderAndContent(String folder, String zipPath) {
        // Returns null if writing fails; the zip file created by createFile then stays on disk.
        File zip = createFile(zipPath, true);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            File root = new File(folder);
            zipChildren(root, root, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return zip;
    }

    /**
     * Only files become entries, so empty folders are not stored. The URI relativize makes each
     * name relative to root: with root a/ and file a/c/d.txt the entry is "c/d.txt".
     */
    private static void zipChildren(File root, File folder, ZipOutputStream out) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                zipChildren(root, child, out);
            } else {
                out.putNextEntry(new ZipEntry(root.toURI().relativize(child.toURI()).getPath()));
                try (InputStream in = new FileInputStream(child)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    /** Retire d'un CSV (séparateur ;) la colonne d'en-tête column. */
    public static void deleteCsvColumn(File csv, String column) {
        // The column is looked up only in the first line, and only its first matching cell counts.
        // Example: header "a;b;c" with column "b" gives index 1, so the row "1;2;3" becomes "1;3".
        String content = getFileContent(csv);
        if (content == null) {
            return;
        }
        // A limit of -1 keeps trailing empty strings, so empty last cells and a final empty line
        // survive the round trip.
        String[] lines = content.split("\n", -1);
        int index = Arrays.asList(lines[0].split(";", -1)).indexOf(column);
        if (index < 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int l = 0; l < lines.length; l++) {
            List<String> cells = new ArrayList<>(Arrays.asList(lines[l].split(";", -1)));
            // Rows with fewer cells than the index are written back unchanged.
            if (index < cells.size()) {
                cells.remove(index);
            }
            sb.append(StringUtils.join(cells, ";"));
            if (l < lines.length - 1) {
                sb.append('\n');
            }
        }
        putContent(csv, sb.toString(), false);
    }
}
