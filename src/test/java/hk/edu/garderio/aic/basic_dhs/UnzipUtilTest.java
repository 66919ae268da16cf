/*
 * Builds a small zip by hand, unpacks it with UnzipUtil into a temporary short_case folder, and
 * checks where each of its entries ends up.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import hk.edu.garderio.aic.basic_dhs.SupportClass.UnzipUtil;

/**
 * The unzip that content updates rest on: it keeps to its folder and leaves out __MACOSX.
 */
@RunWith(RobolectricTestRunner.class)
public class UnzipUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void extractsIntoItsFolderOnlyAndSkipsMacMetadata() throws Exception {
        File zip = temp.newFile("content.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The five entries cover each case the unzip must handle: Mac metadata, a name that
            // climbs out of the target with ../, an explicit directory entry, a nested file and a
            // top-level file.
            for (String name : new String[]{"__MACOSX/._page.html", "../outside.txt", "pages/", "pages/page.html", "top.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Directory entries carry no data; each file's content is its own entry name,
                // which the content check below relies on.
                if (!name.endsWith("/")) out.write(name.getBytes());
                out.closeEntry();
            }
        }
        File target = temp.newFolder("short_case");
        new UnzipUtil(zip.getPath(), target.getPath()).unzip();

        assertEquals("pages/page.html", new String(Files.readAllBytes(new File(target, "pages/page.html").toPath())));
        assertTrue(new File(target, "top.txt").exists());
        assertFalse(new File(target, "__MACOSX").exists());
        // If the ../ entry were followed, outside.txt would land in the temporary root beside
        // short_case.
        assertFalse(new File(temp.getRoot(), "outside.txt").exists());
    }
}
