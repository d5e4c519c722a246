/*
 * Checks that moving a folder leaves the source file in place when one of its files cannot be
 * copied.
 */
package fr.zalritia.core.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void moveFolderKeepsSourceWhenAFileIsNotCopied() throws Exception {
        File src = tmp.newFolder("src");
        File dest = tmp.newFolder("dest");
        FileUtils.putContent(new File(src, "a.txt"), "a");
        // a folder already stands where a.txt should be copied
        FileUtils.putContent(new File(dest, "a.txt/b.txt"), "b");
        FileUtils.moveFolderAndContent(src.getPath(), dest.getPath());
        assertEquals("a", FileUtils.getFileContent(new File(src, "a.txt")));
    }
}
